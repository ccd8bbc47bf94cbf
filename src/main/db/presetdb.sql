-- Preset database "presetdb" (presetdb/PresetDBHelper), empty. savePreset assigns presets.id itself
-- (max(id)+1). getPresets reads presets by position 0..6 and getPrimelenses reads primlenses.lens at
-- position 1, so the column orders are fixed.

DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS presets;
DROP TABLE IF EXISTS primlenses;

BEGIN TRANSACTION;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE presets (id INTEGER PRIMARY KEY, formatname TEXT, formatid INTEGER, modus INTEGER,
  currentadapter REAL, zoomlensmax REAL, zoomlensmin REAL);

CREATE TABLE primlenses (presetid INTEGER, lens REAL);
COMMIT;

PRAGMA user_version = 1;
