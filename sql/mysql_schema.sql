-- Schema of the card index for MySQL/MariaDB (database Mbeya2), the same tables as the
-- embedded database in syndb/. Load it with: mysql -u synapsen -psynapsen Mbeya2 < sql/mysql_schema.sql
CREATE TABLE desc_biblio (
  n_id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
  keyword VARCHAR(255) UNIQUE, type VARCHAR(32), author VARCHAR(1024), title VARCHAR(2048),
  booktitle VARCHAR(2048), editor VARCHAR(1024), journal VARCHAR(1024), volume VARCHAR(255),
  enumero VARCHAR(255), month VARCHAR(255), publisher VARCHAR(1024), address VARCHAR(1024),
  series VARCHAR(1024), edition VARCHAR(255), pages VARCHAR(255), url VARCHAR(2048),
  annote TEXT, location VARCHAR(1024), year VARCHAR(64), shorttitle VARCHAR(1024),
  translator VARCHAR(1024), maintitle VARCHAR(2048), report LONGTEXT, bericht LONGTEXT,
  etext INTEGER, datum DATE, bes SMALLINT
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE prefs (project VARCHAR(255), keyword VARCHAR(1024), address VARCHAR(2048),
  bibform VARCHAR(255), ArchivN INTEGER, cordy INTEGER) DEFAULT CHARSET=utf8mb4;
CREATE TABLE desc_conns (headword VARCHAR(1024), keyword VARCHAR(255)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE etexte (keyword VARCHAR(255), uri VARCHAR(2048), texte LONGTEXT) DEFAULT CHARSET=utf8mb4;
INSERT INTO prefs (project, keyword, address, ArchivN) VALUES ('library', 'Eigenes Archiv', 'EA ', 1);
INSERT INTO prefs (project, keyword, address, ArchivN) VALUES ('library', 'Own archive', 'OA ', 1);
