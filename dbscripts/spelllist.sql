CREATE TABLE spelllist (
	name VARCHAR(255),
	category VARCHAR(64),
	classes VARCHAR(512),
	desc1 VARCHAR(1024),
	eqid INT NOT NULL
)
