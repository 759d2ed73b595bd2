CREATE INDEX itemdbidx ON itemdb (eqid)
