-- Database of one host, copied for each host created; at the current version, 1.0.5.
CREATE TABLE Song (File TEXT NOT NULL, Artist TEXT, Album TEXT, Title TEXT NOT NULL, Genre TEXT, Time NUMBER NOT NULL, Track TEXT, Date NUMBER, Rating NUMBER, Art TEXT, CONSTRAINT pkHost_Song PRIMARY KEY (File));
CREATE TABLE Statistic (Key TEXT NOT NULL, Value TEXT, CONSTRAINT pkHost_Statistic PRIMARY KEY (Key));
CREATE TABLE Audit (File TEXT NOT NULL, Action TEXT NOT NULL, Stamp TEXT NOT NULL);
CREATE INDEX idxAudit_File ON Audit (File);
CREATE TABLE Playlist (Name TEXT NOT NULL, CONSTRAINT pkHost_Playlist PRIMARY KEY (Name));
CREATE TABLE PlaylistSong (Name TEXT NOT NULL, File TEXT NOT NULL);
CREATE INDEX idxPlaylistSong_Name ON PlaylistSong (Name);
-- A deleted playlist takes its songs with it.
CREATE TRIGGER trPlaylist_Delete AFTER DELETE ON Playlist BEGIN DELETE FROM PlaylistSong WHERE Name = OLD.Name; END;
-- Smart playlists: songs by decade, and favourites from the plays, additions and ratings.
CREATE VIEW Decades AS SELECT File AS File, CAST(SUBSTR(Date, 1, 4) AS INTEGER) / 10 * 10 AS Decade FROM Song WHERE Date IS NOT NULL;
CREATE VIEW favArtist AS SELECT so.Artist AS Artist FROM Song so JOIN Audit au ON so.File = au.File WHERE UPPER(au.Action) IN ('ADDED','PLAY') AND so.Artist IS NOT NULL GROUP BY so.Artist ORDER BY COUNT(*) DESC LIMIT 10;
CREATE VIEW favAlbum AS SELECT so.Album AS Album FROM Song so JOIN Audit au ON so.File = au.File WHERE UPPER(au.Action) IN ('ADDED','PLAY') AND so.Album IS NOT NULL GROUP BY so.Album ORDER BY COUNT(*) DESC LIMIT 10;
CREATE VIEW favGenre AS SELECT so.Genre AS Genre FROM Song so JOIN Audit au ON so.File = au.File WHERE UPPER(au.Action) IN ('ADDED','PLAY') AND so.Genre IS NOT NULL GROUP BY so.Genre ORDER BY COUNT(*) DESC LIMIT 5;
CREATE VIEW favSongs AS SELECT so.File AS File FROM Song so JOIN Audit au ON so.File = au.File WHERE UPPER(au.Action) IN ('ADDED','PLAY') GROUP BY so.File ORDER BY COUNT(*) DESC LIMIT 150;
CREATE VIEW favRating AS SELECT File AS File, Rating AS Rating FROM Song WHERE Rating IS NOT NULL AND Rating > 0 ORDER BY Rating DESC LIMIT 150;
INSERT INTO Statistic (Key, Value) VALUES ('program_version', '1.0.5');
INSERT INTO Statistic (Key, Value) VALUES ('artists', '0');
INSERT INTO Statistic (Key, Value) VALUES ('albums', '0');
INSERT INTO Statistic (Key, Value) VALUES ('songs', '0');
INSERT INTO Statistic (Key, Value) VALUES ('uptime', '0');
INSERT INTO Statistic (Key, Value) VALUES ('playtime', '0');
INSERT INTO Statistic (Key, Value) VALUES ('db_playtime', '0');
INSERT INTO Statistic (Key, Value) VALUES ('db_update', '0');
