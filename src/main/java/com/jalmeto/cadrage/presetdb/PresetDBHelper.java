/*
 * Keeps camera presets in a SQLite database shipped as an app asset: createDataBase copies the
 * asset into DB_PATH once, when no readable copy is there. Each preset is a row in presets, with
 * its prime lens focal lengths in primlenses linked by presetid. savePreset writes the preset and
 * then its lenses, getPresets reads both back, and deletePreset removes the lenses first. onCreate
 * and onUpgrade are empty, so the tables come only from the asset.
 */
package com.jalmeto.cadrage.presetdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalmeto.cadrage.viewfinder.objects.CadragePreset;
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.objects.LensAdapter;
import com.jalmeto.cadrage.viewfinder.util.DataBaseUtil;
import com.jalmeto.cadrage.viewfinder.util.PresetPatchObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PresetDBHelper extends SQLiteOpenHelper implements IPresetDBHelper {

	// Path of the directory holding the application database.
	private String DB_PATH = null;

	private static final String DB_NAME = "presetdb";

	/**
	 * Set only by openDataBase and released in close(); the query and write methods never use it.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * These must match the column names inside the asset database, since nothing here creates
	 * tables.
	 */
	private static final String ID = "id";
	private static final String CURRENT_ADAPTER = "currentadapter";
	private static final String ZOOM_MAX = "zoomlensmax";
	private static final String ZOOM_MIN = "zoomlensmin";
	private static final String PRIMELENS = "lens";
	private static final String MODUS = "modus";
	private static final String FORMAT_NAME = "formatname";
	private static final String FORMAT_ID = "formatid";
	private static final String PRESET_ID = "presetid";
	private static final String PRESETS_TABLE_NAME = "presets";
	private static final String PRIMELENS_TABLE_NAME = "primlenses";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */

	public PresetDBHelper(Context context) {
		// Version 1 with an empty onUpgrade, so a changed asset never replaces a copy that already
		// exists.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		this.DB_PATH = DataBaseUtil.getDatabasePath(myContext);
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			// Opening and closing first lets SQLiteOpenHelper create its file before the asset
			// bytes overwrite DB_PATH/DB_NAME.
			this.getReadableDatabase().close();
			try {
				copyDataBase();
			} catch (IOException e) {
				// The copy failure is rethrown as an unchecked Error, so callers never see the
				// declared IOException from here.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + File.separator + DB_NAME;
			// Any SQLiteException, even one from an unreadable file, counts as a missing database
			// and triggers a fresh copy.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {
		String outFileName = DB_PATH + File.separator + DB_NAME;
		try (InputStream myInput = myContext.getAssets().open(DB_NAME);
				OutputStream myOutput = new FileOutputStream(outFileName)) {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; try-with-resources closes both streams even if a
			// write fails.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
	}

	public void openDataBase() throws SQLException {
		String myPath = DB_PATH + File.separator + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {
		// Also closes the separate handle from openDataBase, if one was opened.
		super.close();
		if (myDataBase != null) {
			myDataBase.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public long savePreset(CadragePreset cadragePreset) {
		SQLiteDatabase db = getWritableDatabase();
		// The next id is the largest existing id plus one, e.g. ids 3 and 7 give 8; an empty table
		// gives 1.
		Cursor cursor = db
				.rawQuery("SELECT id from presets order by id DESC limit 1",
						null);
		long id = 0;
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getLong(0);
		}
		++id;
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(FORMAT_ID, cadragePreset.getFormatID());
		values.put(FORMAT_NAME, cadragePreset.getCamFormatName());
		values.put(MODUS, cadragePreset.getModus());
		// Both getLensAdapter() and getFreeZoomLens() must be non-null.
		values.put(CURRENT_ADAPTER, cadragePreset.getLensAdapter()
				.getCurrentAdapter());
		values.put(ZOOM_MAX, cadragePreset.getFreeZoomLens().getMaxfln());
		values.put(ZOOM_MIN, cadragePreset.getFreeZoomLens().getMinFln());

		cursor.close();
		db.insert(PRESETS_TABLE_NAME, null, values);
		// Closing here means savePrimelenses reopens the helper; the lens rows reuse the returned
		// id as their presetid.
		close();

		savePrimelenses(id, cadragePreset.getPrimeLensesList());
		return id;
	}

	private void savePrimelenses(long id, ArrayList<Float> primeLensesList) {
		SQLiteDatabase db = getWritableDatabase();
		// Inserts one row per focal length; an empty list inserts nothing, and duplicate values
		// become separate rows.
		for (Float lense : primeLensesList) {
			ContentValues values = new ContentValues();
			values.put(PRESET_ID, id);
			values.put(PRIMELENS, lense);
			db.insert(PRIMELENS_TABLE_NAME, null, values);
		}
		close();
	}

	@Override
	public void deletePreset(long id) {
		// Lens rows are removed before the preset row, and each delete reopens the helper after
		// the previous close().
		getWritableDatabase().delete(
				PRIMELENS_TABLE_NAME,
				PRESET_ID + " = ?",
				new String[] { id + "" });
		close();
		getWritableDatabase().delete(PRESETS_TABLE_NAME,
				ID + " = ?",
				new String[] { id + "" });
		close();
	}

	@Override
	public ArrayList<CadragePreset> getPresets() {
		ArrayList<CadragePreset> cadragePresets = new ArrayList<CadragePreset>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(PRESETS_TABLE_NAME, null,
				null, null, null, null, FORMAT_NAME);
		if (cursor != null) {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and the list stays empty.
			cursor.moveToFirst();
		} else {
			return cadragePresets;
		}

		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			// Columns are read by position, so the asset table must hold them in this order: the
			// id, a string, two ints and the adapter value, with columns 6 and then 5 passed to
			// FreeZoomLense. The same open db serves the getPrimelenses query for each row.
			cadragePresets.add(new CadragePreset(id, cursor.getString(1), cursor
					.getInt(2), cursor.getInt(3), new LensAdapter(cursor
					.getFloat(4)), new FreeZoomLense(cursor.getFloat(6), cursor
					.getFloat(5)), getPrimelenses(id, db)));
			cursor.moveToNext();
		}
		cursor.close();
		return cadragePresets;
	}

	private ArrayList<Float> getPrimelenses(int presetID, SQLiteDatabase db) {
		ArrayList<Float> prime = new ArrayList<Float>();
		// Reads column 1 of each lens row for this preset as its focal length; a preset with no
		// lens rows gives an empty list.
		Cursor cursor = db.query(PRIMELENS_TABLE_NAME, null,
				PRESET_ID + " = ?", new String[] { presetID + "" }, null,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		} else {
			return prime;
		}

		while (!cursor.isAfterLast()) {
			float lense = cursor.getFloat(1);
			prime.add(new Float(lense));
			cursor.moveToNext();
		}
		cursor.close();
		return prime;
	}
	
	/**
	 * Logs each preset's id and second column, then the first two columns of each lens row.
	 */
	public void printDB() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(PRESETS_TABLE_NAME, null,
				null, null, null, null, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Log.d("PresetTable", cursor.getInt(0) + " - " + cursor.getString(1));
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		cursor = db.query(PRIMELENS_TABLE_NAME, null,
				null, null, null, null, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Log.d("PrimeLense", cursor.getInt(0) + " - " + cursor.getFloat(1));
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
	
	/**
	 * Updates only the row whose id equals patch.pid, then closes the SQLiteDatabase directly
	 * instead of through close().
	 */
	public void patchFormatNameAspectratio(PresetPatchObject patch){
		SQLiteDatabase mysdb = this.getWritableDatabase();
		String strFilter = "id = "+patch.pid;
		ContentValues args = new ContentValues();
		args.put(FORMAT_NAME, patch.formatName);
		mysdb.update(PRESETS_TABLE_NAME, args, strFilter, null);
		mysdb.close();
	}
}
