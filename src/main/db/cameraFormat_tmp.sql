-- Scratch database "cameraFormat_tmp" for dbHelper.resetDBase: the user's formats are parked here while
-- cameraFormat is restored from its asset, then every row of this table is inserted back. It must stay empty.
-- Same table as cameraFormat.sql.

DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS cameraformattable;

BEGIN TRANSACTION;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE cameraformattable (_id INTEGER PRIMARY KEY, Name TEXT, ShortName TEXT, AspectRatio TEXT,
  Anamorphic REAL, FormatWidth REAL, FormatHeight REAL, FormatStatus INTEGER);
COMMIT;

PRAGMA user_version = 1;
