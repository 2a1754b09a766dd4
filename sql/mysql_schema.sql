-- Schema of the card index for MySQL/MariaDB (database Mbeya2), the same tables as the
-- embedded database in syndb/. Load it with: mysql -u synapsen -psynapsen Mbeya2 < sql/mysql_schema.sql
CREATE TABLE desc_biblio (
  n_id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
  keyword VARCHAR(255) UNIQUE, type VARCHAR(32), author TEXT, title TEXT,
  booktitle TEXT, editor TEXT, journal TEXT, volume VARCHAR(255),
  enumero VARCHAR(255), month VARCHAR(255), publisher TEXT, address TEXT,
  series TEXT, edition VARCHAR(255), pages VARCHAR(255), url TEXT,
  annote TEXT, location TEXT, year VARCHAR(64), shorttitle TEXT,
  translator TEXT, maintitle TEXT, report LONGTEXT, bericht LONGTEXT,
  etext INTEGER, datum DATE, bes SMALLINT
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE prefs (project VARCHAR(255), keyword TEXT, address TEXT,
  bibform VARCHAR(255), ArchivN INTEGER, cordy INTEGER) DEFAULT CHARSET=utf8mb4;
CREATE TABLE desc_conns (headword TEXT, keyword VARCHAR(255)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE etexte (keyword VARCHAR(255), uri TEXT, texte LONGTEXT) DEFAULT CHARSET=utf8mb4;
INSERT INTO prefs (project, keyword, address, ArchivN) VALUES ('library', 'Eigenes Archiv', 'EA', 1);
INSERT INTO prefs (project, keyword, address, ArchivN) VALUES ('library', 'Own archive', 'OA', 1);
