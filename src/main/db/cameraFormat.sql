-- Built-in camera formats, turned into the asset "cameraFormat" by the build
-- (sqlite3 target/assets/cameraFormat < cameraFormat.sql). viewfinder/util/dbHelper copies it on first start.
-- Columns are read by position, in this order:
--   _id           1..53; 23 is the first-start and reset default (Super 35, 1.78:1)
--   Name          shown as "Name - AspectRatio"; no '-' or '"' (the list's menu header cuts the text at '-')
--   ShortName     used when the name does not fit on the format button
--   AspectRatio   width * Anamorphic / height, written "%.2f:1" as CameraFormatChangeActivity computes it
--   Anamorphic    squeeze factor: 1 (spherical), 1.33, 1.5 or 2, the values the format editor offers
--   FormatWidth, FormatHeight   gate (aperture) or sensor area in mm
--   FormatStatus  0 built-in, 1 added by the user, 2 built-in edited by the user
-- Re-running the script on an existing file rebuilds the same content.

DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS cameraformattable;

BEGIN TRANSACTION;
-- The helpers open the database with localized collators, which need this table.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE cameraformattable (_id INTEGER PRIMARY KEY, Name TEXT, ShortName TEXT, AspectRatio TEXT,
  Anamorphic REAL, FormatWidth REAL, FormatHeight REAL, FormatStatus INTEGER);

INSERT INTO cameraformattable VALUES (1, 'Academy 35mm', 'Acad', '1.37:1', 1, 21.95, 16.00, 0);
INSERT INTO cameraformattable VALUES (2, 'Academy 35mm', 'Acad', '1.66:1', 1, 21.95, 13.22, 0);
INSERT INTO cameraformattable VALUES (3, 'Academy 35mm', 'Acad', '1.85:1', 1, 21.95, 11.86, 0);
INSERT INTO cameraformattable VALUES (4, 'Super 35', 'S35', '1.33:1', 1, 24.89, 18.66, 0);
INSERT INTO cameraformattable VALUES (5, 'Super 35', 'S35', '1.85:1', 1, 24.89, 13.45, 0);
INSERT INTO cameraformattable VALUES (6, 'Super 35', 'S35', '2.39:1', 1, 24.89, 10.41, 0);
INSERT INTO cameraformattable VALUES (7, 'Super 35 3 perf', 'S35 3p', '1.79:1', 1, 24.89, 13.87, 0);
INSERT INTO cameraformattable VALUES (8, 'Techniscope 2 perf', '2 perf', '2.32:1', 1, 22.00, 9.47, 0);
INSERT INTO cameraformattable VALUES (9, 'Anamorphic 35mm 4 perf', 'Scope', '2.36:1', 2, 21.95, 18.59, 0);
INSERT INTO cameraformattable VALUES (10, 'Anamorphic 35mm 4 perf', 'Scope', '2.39:1', 2, 20.96, 17.53, 0);
INSERT INTO cameraformattable VALUES (11, 'VistaVision 8 perf', 'VV', '1.51:1', 1, 37.72, 24.92, 0);
INSERT INTO cameraformattable VALUES (12, '65mm 5 perf', '65mm', '2.28:1', 1, 52.48, 23.01, 0);
INSERT INTO cameraformattable VALUES (13, 'IMAX 15/70', 'IMAX', '1.34:1', 1, 70.41, 52.63, 0);
INSERT INTO cameraformattable VALUES (14, 'Super 16', 'S16', '1.69:1', 1, 12.52, 7.41, 0);
INSERT INTO cameraformattable VALUES (15, 'Super 16', 'S16', '1.78:1', 1, 12.52, 7.04, 0);
INSERT INTO cameraformattable VALUES (16, '16mm', '16mm', '1.37:1', 1, 10.26, 7.49, 0);
INSERT INTO cameraformattable VALUES (17, 'Super 8', 'S8', '1.44:1', 1, 5.79, 4.01, 0);
INSERT INTO cameraformattable VALUES (18, 'Standard 8mm', '8mm', '1.33:1', 1, 4.88, 3.68, 0);
INSERT INTO cameraformattable VALUES (19, 'Full Frame 36x24', 'FF', '1.50:1', 1, 36.00, 24.00, 0);
INSERT INTO cameraformattable VALUES (20, 'Full Frame 16:9', 'FF', '1.78:1', 1, 36.00, 20.25, 0);
INSERT INTO cameraformattable VALUES (21, 'Full Frame Anamorphic 1.5x', 'FF Ana', '2.25:1', 1.5, 36.00, 24.00, 0);
INSERT INTO cameraformattable VALUES (22, 'APS C Nikon/Sony', 'APSC', '1.51:1', 1, 23.50, 15.60, 0);
INSERT INTO cameraformattable VALUES (23, 'Super 35', 'S35', '1.78:1', 1, 24.89, 14.00, 0);
INSERT INTO cameraformattable VALUES (24, 'APS C Canon', 'APSC', '1.50:1', 1, 22.30, 14.90, 0);
INSERT INTO cameraformattable VALUES (25, 'APS H', 'APSH', '1.50:1', 1, 27.90, 18.60, 0);
INSERT INTO cameraformattable VALUES (26, 'Micro Four Thirds', 'MFT', '1.33:1', 1, 17.30, 13.00, 0);
INSERT INTO cameraformattable VALUES (27, 'Micro Four Thirds 16:9', 'MFT', '1.78:1', 1, 17.30, 9.73, 0);
INSERT INTO cameraformattable VALUES (28, 'Micro Four Thirds Anamorphic 2x', 'MFT Ana', '2.66:1', 2, 17.30, 13.00, 0);
INSERT INTO cameraformattable VALUES (29, '1 inch sensor', '1 inch', '1.50:1', 1, 13.20, 8.80, 0);
INSERT INTO cameraformattable VALUES (30, 'Medium Format 44x33', 'MF 44x33', '1.33:1', 1, 43.80, 32.90, 0);
INSERT INTO cameraformattable VALUES (31, 'Medium Format 6x4.5', '645', '1.35:1', 1, 56.00, 41.50, 0);
INSERT INTO cameraformattable VALUES (32, 'Medium Format 6x6', '6x6', '1.00:1', 1, 56.00, 56.00, 0);
INSERT INTO cameraformattable VALUES (33, 'Medium Format 6x7', '6x7', '1.25:1', 1, 70.00, 56.00, 0);
INSERT INTO cameraformattable VALUES (34, 'Large Format 4x5', '4x5', '1.25:1', 1, 121.00, 97.00, 0);
INSERT INTO cameraformattable VALUES (35, 'ARRI Alexa 16:9 HD', 'Alexa HD', '1.78:1', 1, 23.76, 13.37, 0);
INSERT INTO cameraformattable VALUES (36, 'ARRI Alexa 16:9 Anamorphic 1.3x', 'Alexa Ana', '2.36:1', 1.33, 23.76, 13.37, 0);
INSERT INTO cameraformattable VALUES (37, 'ARRI Alexa 4:3', 'Alexa 4:3', '1.33:1', 1, 23.76, 17.82, 0);
INSERT INTO cameraformattable VALUES (38, 'ARRI Alexa 4:3 Anamorphic 2x', 'Alexa Ana', '2.67:1', 2, 23.76, 17.82, 0);
INSERT INTO cameraformattable VALUES (39, 'ARRI Alexa Open Gate', 'Alexa OG', '1.55:1', 1, 28.25, 18.17, 0);
INSERT INTO cameraformattable VALUES (40, 'ARRI Alexa 35 Open Gate', 'Alexa 35', '1.46:1', 1, 27.99, 19.22, 0);
INSERT INTO cameraformattable VALUES (41, 'ARRI Alexa LF Open Gate', 'LF OG', '1.44:1', 1, 36.70, 25.54, 0);
INSERT INTO cameraformattable VALUES (42, 'ARRI Alexa LF 16:9 UHD', 'LF UHD', '1.78:1', 1, 31.68, 17.82, 0);
INSERT INTO cameraformattable VALUES (43, 'ARRI Alexa 65 Open Gate', 'Alexa 65', '2.12:1', 1, 54.12, 25.58, 0);
INSERT INTO cameraformattable VALUES (44, 'RED Monstro 8K VV', 'Monstro', '1.90:1', 1, 40.96, 21.60, 0);
INSERT INTO cameraformattable VALUES (45, 'RED Helium 8K S35', 'Helium', '1.90:1', 1, 29.90, 15.77, 0);
INSERT INTO cameraformattable VALUES (46, 'RED Dragon 6K', 'Dragon', '1.94:1', 1, 30.70, 15.80, 0);
INSERT INTO cameraformattable VALUES (47, 'RED Komodo 6K', 'Komodo', '1.90:1', 1, 27.03, 14.26, 0);
INSERT INTO cameraformattable VALUES (48, 'Sony Venice 6K 3:2', 'Venice', '1.50:1', 1, 35.90, 24.00, 0);
INSERT INTO cameraformattable VALUES (49, 'Sony Venice 6K 17:9', 'Venice', '1.90:1', 1, 35.90, 18.90, 0);
INSERT INTO cameraformattable VALUES (50, 'Sony Venice 4K S35 17:9', 'Venice S35', '1.90:1', 1, 24.30, 12.80, 0);
INSERT INTO cameraformattable VALUES (51, 'Canon C300 Mark II UHD', 'C300', '1.78:1', 1, 24.60, 13.80, 0);
INSERT INTO cameraformattable VALUES (52, 'Blackmagic Pocket 4K', 'BMPCC 4K', '1.90:1', 1, 18.96, 10.00, 0);
INSERT INTO cameraformattable VALUES (53, 'Blackmagic Pocket 6K', 'BMPCC 6K', '1.78:1', 1, 23.10, 12.99, 0);
COMMIT;

PRAGMA user_version = 1;
