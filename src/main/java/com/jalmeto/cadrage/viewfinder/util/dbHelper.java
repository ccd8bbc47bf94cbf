package com.jalmeto.cadrage.viewfinder.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmeto.cadrage.viewfinder.adapter.objects.CameraFormat4Lister;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Works on a database copied from the assets, not one built by SQL, so onCreate and onUpgrade stay
 * empty and version 1 never triggers an upgrade.
 */
public class dbHelper extends SQLiteOpenHelper { 
 
	//The Android's default system path of your application database.
    private  String DB_PATH = "";
	 
    private static final String DB_NAME = "cameraFormat";
    private static final String DB_NAME1 = "cameraFormat_tmp"; //temporary database used while resetting the actual DB
 
    private SQLiteDatabase myDataBase; 
    private static final String TABLE_NAME = "cameraformattable";
    private static final String ID = "_id";
    private static final String NAME = "Name";
    private static final String SHORT_NAME = "ShortName";
    private static final String ASPECT_RATIO = "AspectRatio";
    private static final String ANAMORPHIC = "Anamorphic";
    private static final String FORMAT_WIDTH = "FormatWidth";
    private static final String FORMAT_HEIGHT = "FormatHeight";
    private static final String FORMAT_STATUS = "FormatStatus";
 
    private final Context myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public dbHelper(Context context) {
        super(context, DB_NAME, null, 1); 
        this.myContext = context;
        DB_PATH = DataBaseUtil.getDatabasePath(myContext);
    }	
 
	public void createDataBase(boolean resetting) throws IOException {
    	boolean dbExist = checkDataBase();
    	
    	if (dbExist) {
    		if (resetting) {
    	    	resetDBase();
    		}
    	} 
        else {
        	//this will overwrite the hidden local database
        	this.getReadableDatabase().close(); //reads the database.
        	try { 
                copyDataBase(); 
        	}
    		catch (IOException e) { 
                throw e; 
        	}
    	}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try{
    		String myPath = DB_PATH +File.separator+ DB_NAME;
    		// A read-only open throws SQLiteException when the file is missing, which leaves
    		// checkDB null. A found database is closed right away.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}
    	catch(SQLiteException e){ 
    		//database does't exist yet.
    	} 
    	if(checkDB != null){ checkDB.close(); }
    	return checkDB != null ? true : false;
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException { 
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	// Path to the just created empty db
    	String outFileName = DB_PATH +File.separator+ DB_NAME;
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the input file to the output file
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, which ends the loop.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	//Close the streams
        myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
    
    /**
     * Deleting the file first makes createDataBase see no database, so it copies the asset again.
     * An IOException is only printed.
     */
    public void resetDataBaseCopy() {
    	(new File(DB_PATH+File.separator+DB_NAME)).delete();
    	try {
			this.createDataBase(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void openDataBase() throws SQLException { 
    	//Open the database
        String myPath = DB_PATH +File.separator+ DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }
 
    /**
     * super.close() only closes the helper's own database. myDataBase is opened separately in
     * openDataBase, so it is closed here as well.
     */
    @Override
	public synchronized void close() { 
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
    
    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryCameraFormats() {
    	SQLiteDatabase mDB = getWritableDatabase();
    	return mDB.query(TABLE_NAME, null, null, null, null, null, NAME + " COLLATE NOCASE");
    }
    
    public ArrayList<CameraFormat4Lister> queryCameraFormats2() {
    	SQLiteDatabase mDB = getWritableDatabase();
    	Cursor mcursor = mDB.query(TABLE_NAME, null, null, null, null, null, NAME + " COLLATE NOCASE");
    	mcursor.moveToFirst(); 
    	ArrayList<CameraFormat4Lister> cfsList = new ArrayList<CameraFormat4Lister>();
    	while (mcursor.isAfterLast() == false) {
    	  // Columns are read by position, assumed to follow the order of the constants above.
    	  // Quotes are stripped, giving labels like "Name - AspectRatio".
    	  CameraFormat4Lister cf = new CameraFormat4Lister(mcursor.getString(1).replace("\"", "") + " - " + mcursor.getString(3).replace("\"", ""), mcursor.getLong(0));
    	  cfsList.add(cf);
  	      mcursor.moveToNext();
    	}
    	mcursor.close();
    	return cfsList;
    }
    
    public Cursor queryCameraFormatswithConstraint(CharSequence constraint) {
    	SQLiteDatabase mDB = getWritableDatabase();
    	// A null or empty constraint returns every row. Otherwise the name is matched as a
    	// substring, and % or _ in the constraint act as wildcards.
    	if (constraint != null && constraint.length() != 0) {
    	  String filterStr = "%" + constraint.toString() + "%";
    	  return mDB.query(TABLE_NAME, null, NAME + " like ? ", new String[] {filterStr}, null, null, NAME + " COLLATE NOCASE");
    	} else {
    	  return mDB.query(TABLE_NAME, null, null, null, null, null, NAME + " COLLATE NOCASE");
    	}
    }	
    
    public CameraFormat getCameraFormat(long id) {
    	SQLiteDatabase mDB = getWritableDatabase(); 
    	Cursor mCursor = mDB.query(TABLE_NAME, null, ID + " = ?", new String[] {Long.toString(id)}, null, null, null);
    	CameraFormat cf;
    	if (mCursor != null) {
    	    mCursor.moveToFirst();
    	}
    	// An unknown id gives a count of 0 and returns null. The database is closed in both cases.
    	if (mCursor.getCount() < 1) {
    		cf = null;
    	} else { 
    	cf = new CameraFormat(mCursor.getInt(0),
    	                      mCursor.getString(1),
    	                      mCursor.getString(2),
    	                      mCursor.getString(3),
    	                      mCursor.getFloat(4),
    	                      mCursor.getFloat(5),
    	                      mCursor.getFloat(6),
    	                      mCursor.getInt(7));
    	}
    	mCursor.close();
    	mDB.close();
    	return cf;
    }
    
	public long delete(long id) {
    	SQLiteDatabase mDB = getWritableDatabase();
    	// The last format is kept, so that there is always one left to be the current format.
    	if (DatabaseUtils.queryNumEntries(mDB, TABLE_NAME) > 1)
    		mDB.delete(TABLE_NAME, ID + " = ?", new String[] {Long.toString(id)});
		// Returns the _id of the first row in name order after the deletion, not the deleted id.
		Cursor mCursor = queryCameraFormats();
		mCursor.moveToFirst();
		long firstId = mCursor.getInt(0);
		mCursor.close();
		return firstId;
	}

	
	public void insert(CameraFormat cf) {
		long id = 0;
    	SQLiteDatabase mDB = getWritableDatabase();
		Cursor mCursor = mDB.rawQuery("SELECT "+ ID +" from " + TABLE_NAME + " order by " + ID + " DESC limit 1", null);
    	// The new id is the highest _id plus one. An empty table gives id 2, not 1, because the
    	// fallback 1 is also incremented.
    	if (mCursor != null && mCursor.moveToFirst()) {
    	  id = mCursor.getLong(0);
    	} else {
    		id = 1;
    	}
    	id ++;
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(NAME, cf.getFormatName());
        values.put(SHORT_NAME, cf.getFormatNameShort());
        values.put(ASPECT_RATIO, cf.getFormatAspectRatio());
        values.put(ANAMORPHIC, cf.getFormatAnamorphic());
        values.put(FORMAT_WIDTH, cf.getFormatWidth());
        values.put(FORMAT_HEIGHT, cf.getFormatHeight());
        values.put(FORMAT_STATUS, cf.getFormatStatus());
        // The lookup cursor is closed before inserting. The column values do not depend on it.
        mCursor.close();
        mDB.insert(TABLE_NAME, null, values);
    }
    
    public void update(CameraFormat cf, long id) {
    	SQLiteDatabase mDB = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, cf.getFormatName());
        values.put(SHORT_NAME, cf.getFormatNameShort());
        values.put(ASPECT_RATIO, cf.getFormatAspectRatio());
        values.put(ANAMORPHIC, cf.getFormatAnamorphic());
        values.put(FORMAT_WIDTH, cf.getFormatWidth());
        values.put(FORMAT_HEIGHT, cf.getFormatHeight());
        values.put(FORMAT_STATUS, cf.getFormatStatus());
        // Only the columns listed are changed; _id stays as it is.
        mDB.update(TABLE_NAME, values, ID + " = ?", new String[] {Long.toString(id)});
    }
    
    public void resetDBase() {
    	// the strategy to reset DB is to save all user added formats from the existing database into the tmp database,
    	// restore the original database from the assets and then insert the saved entries one by one
    	
    	String myPath1 = DB_PATH + File.separator + DB_NAME1;

    	try {
			createtmpDatabase();
            SQLiteDatabase mdb_old = getWritableDatabase();
	    	// Rows with FormatStatus 1 are the user-added formats that must survive the reset. All
	    	// other rows come back from the asset.
	    	Cursor mCursor = mdb_old.query(TABLE_NAME, null, FORMAT_STATUS + " = ?",  new String[] {Long.toString(1)}, null, null, null);  // 1 is for the new format entires 
	    	// The temporary database has just been recreated from its asset, so it starts with
	    	// that asset's content before the saved rows go in.
	    	SQLiteDatabase mdb_new = SQLiteDatabase.openDatabase(myPath1, null, SQLiteDatabase.OPEN_READWRITE);
	    	mCursor.moveToFirst();
	    	
	        while (mCursor.isAfterLast() == false) {
		    	CameraFormat cf_new = new CameraFormat(mCursor.getInt(0),
		                mCursor.getString(1),
		                mCursor.getString(2),
		                mCursor.getString(3),
		                mCursor.getFloat(4),
		                mCursor.getFloat(5),
		                mCursor.getFloat(6),
		                mCursor.getInt(7));  // no need to consider that the format is user user added
		    	ContentValues values = new ContentValues();
		        values.put(ID, cf_new.getFormatid());
		        values.put(NAME, cf_new.getFormatName());
		        values.put(SHORT_NAME, cf_new.getFormatNameShort());
		        values.put(ASPECT_RATIO, cf_new.getFormatAspectRatio());
		        values.put(ANAMORPHIC, cf_new.getFormatAnamorphic());
		        values.put(FORMAT_WIDTH, cf_new.getFormatWidth());
		        values.put(FORMAT_HEIGHT, cf_new.getFormatHeight());
		        values.put(FORMAT_STATUS, cf_new.getFormatStatus());
		        mdb_new.insert(TABLE_NAME, null, values);
	        	
	      	    mCursor.moveToNext();
	    	} 
	        mCursor.close();
	        // The old database must be closed before resetDataBaseCopy deletes and replaces its
	        // file.
	        mdb_old.close();
	        mdb_new.close();
	        
	        //Now restore the original database and insert all formats from the tmp database (created in createtmpDatabase()) one by one
	        resetDataBaseCopy();
	        
	    	mdb_new = SQLiteDatabase.openDatabase(myPath1, null, SQLiteDatabase.OPEN_READWRITE);
	    	mCursor = mdb_new.query(TABLE_NAME, null, null, null, null, null, null);
	    	mCursor.moveToFirst();
	        while (mCursor.isAfterLast() == false) {
		    	CameraFormat cf_new = new CameraFormat(mCursor.getInt(0),
		                mCursor.getString(1),
		                mCursor.getString(2),
		                mCursor.getString(3),
		                mCursor.getFloat(4),
		                mCursor.getFloat(5),
		                mCursor.getFloat(6),
		                mCursor.getInt(7));  // no need to consider that the format is user user added
		    	// insert assigns a fresh id above the highest restored id, so user formats do not
		    	// keep their former ids.
		    	insert(cf_new);
		      	    mCursor.moveToNext();
		    	} 
	        mCursor.close();
	        mdb_new.close();
	        deletetmpDatabase();
	    	
		} catch (IOException e) {
	        // An IOException from creating the temporary copy becomes an unchecked Error.
	        throw new Error("Error resetting database");
		}
    }

    /**
     * Each call overwrites the temporary file with the asset named DB_NAME1.
     */
    private void createtmpDatabase() throws IOException { 
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME1);
    	// Path to the just created empty db
    	String outFileName = DB_PATH +File.separator+ DB_NAME1;
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the input file to the output file
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	//Close the streams
        myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
    
    public void deletetmpDatabase() {
    	(new File(DB_PATH+File.separator+DB_NAME1)).delete();
    }

}
