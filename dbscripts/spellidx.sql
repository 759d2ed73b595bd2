CREATE INDEX spellidx ON spelllist (eqid)
