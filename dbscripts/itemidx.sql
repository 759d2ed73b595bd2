CREATE INDEX itemidx ON itemlist (eqid)
