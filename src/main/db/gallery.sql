-- Gallery database "gallery" (gallery/DBase/dbaseGalleryConnection). All tables start empty; the code
-- assigns every _id itself as max(_id)+1, so the "default" project that it inserts after the first copy gets
-- _id 0 (pictures and projectpics start at 1).
-- pictures is read by position (getPicInfos 0..17, getString(1) = filename), so the column order is fixed.
-- comments, adapters, isvideo and duration are the columns that createDataBase adds to older files by
-- ALTER TABLE; here they are already in place at positions 14..17.

DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS pictures;
DROP TABLE IF EXISTS projects;
DROP TABLE IF EXISTS projectpics;

BEGIN TRANSACTION;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE pictures (_id INTEGER PRIMARY KEY, filename TEXT, caption TEXT, formatName TEXT,
  focalLength TEXT, data TEXT, orientation TEXT, horAngle TEXT, verAngle TEXT, longitude TEXT,
  latitude TEXT, thump BLOB, origimageheight INTEGER, origimagewidth INTEGER,
  comments TEXT, adapters TEXT, isvideo TEXT, duration TEXT);

CREATE TABLE projects (_id INTEGER PRIMARY KEY, Name TEXT);

CREATE TABLE projectpics (_id INTEGER PRIMARY KEY, projid INTEGER, imageid INTEGER, position INTEGER);
COMMIT;

PRAGMA user_version = 1;
