/*
 * Keeps a single SQLite file named "gallery" holding pictures, projects and a projectpics link
 * table that ties a picture to a project at a numbered position. createDataBase has to run first.
 * If no file exists at DB_PATH, it copies a prepared database out of the app assets and adds a
 * "default" project. It then adds the comments, adapters, isvideo and duration columns to pictures
 * whenever a probe SELECT on them throws. The other methods fetch a database from the helper, read
 * rows into cursors or gallery objects, and usually close it before returning; the three
 * cursor-returning queries leave it open. New row ids come from the current highest _id plus one,
 * and validateConsistency drops picture rows whose files are gone from disk.
 */
package com.jalmeto.cadrage.gallery.DBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalmeto.cadrage.gallery.DragNDropListView.DADListObject;
import com.jalmeto.cadrage.gallery.objects.PictureFilename;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.gallery.objects.PictureObject;
import com.jalmeto.cadrage.gallery.objects.ProjectObject;
import com.jalmeto.cadrage.viewfinder.util.DataBaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * getInstance hands out one shared helper built on the application context, while
 * validateConsistency builds private instances of its own.
 */
public class dbaseGalleryConnection extends SQLiteOpenHelper implements
		GalleryDBaseConnection {

	//path to the Database
	private String DB_PATH;

	/**
	 * Serves as the asset name read by copyDataBase, the file name on disk and the name given to
	 * SQLiteOpenHelper, so all three must match.
	 */
	private static final String DB_NAME = "gallery";

	/**
	 * Set only by openDataBase, as a read-only handle; the query methods never use it, and close()
	 * releases it.
	 */
	private SQLiteDatabase myDataBase;

	/**
	 * Used by copyDataBase to reach the assets.
	 */
	private final Context myContext;

	/**
	 * Column names of the pictures table. getFileNameForPic, getFileNameList and getPicInfos read
	 * SELECT * rows by position, so they rely on the table's column order: filename at index 1,
	 * and comments, adapters, isvideo, duration at 14 to 17, the order in which createDataBase
	 * appends them.
	 */
	private static final String PICTURES_ID = "_id";
	private static final String PICTURES_FILENAME = "filename";
	private static final String PICTURES_FORMATNAME = "formatName";
	private static final String PICTURES_CAPTION = "caption";
	private static final String PICTURES_FOCALLENGTH = "focalLength";
	private static final String PICTURES_DATA = "data";
	private static final String PICTURES_ORIENTATION = "orientation";
	private static final String PICTURES_HORANGLE = "horAngle";
	private static final String PICTURES_VERANGLE = "verAngle";
	private static final String PICTURES_LONGITUDE = "longitude";
	private static final String PICTURES_LATITUDE = "latitude";
	private static final String PICTURES_ORIGIMAGEHEIGHT = "origimageheight";
	private static final String PICTURES_ORIGIMAGEWIDTH = "origimagewidth";
	private static final String PICTURES_COMMENTS = "comments";
	private static final String PICTURES_ADAPTER = "adapters";
	/**
	 * Holds image bytes as a blob; getThumpForPID decodes it with BitmapFactory.
	 */
	private static final String PICTURES_THUMP = "thump";
	/**
	 * Written as "video" or as an empty string; readers treat any value containing "video" as a
	 * video and null or anything else as a picture.
	 */
	private static final String PICTURES_ISVIDEO = "isvideo";
	/**
	 * Read back as "00:00" when null or empty.
	 */
	private static final String PICTURES_VIDEODURATION = "duration";
	private static final String TABLE_NAME = "pictures";

	/**
	 * Columns of the projects table; readers take the id at index 0 and Name at index 1.
	 */
	private static final String PROJECT_ID = "_id";
	private static final String PROJECT_NAME = "Name";
	private static final String TABLE_NAME1 = "projects";

	/**
	 * Link table columns: the project id, the picture id and a position that grows per project.
	 * Project listings sort it descending, so the last picture added shows first.
	 */
	private static final String PROJECTPICS_PID = "projid";
	private static final String PROJECTPICS_IID = "imageid";
	private static final String PROJECTPICS_POS = "position";
	private static final String TABLE_NAME2 = "projectpics";

	private static final String PROJECTPICS_ID = "_id";

	private static dbaseGalleryConnection sInstance;

	/**
	 * Synchronized so two threads cannot both see null and build two helpers; the application
	 * context keeps the helper from holding on to a short-lived context.
	 */
	public static synchronized dbaseGalleryConnection getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new dbaseGalleryConnection(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	private dbaseGalleryConnection(Context context) {

		// Version 1 with the default cursor factory. Because onCreate and onUpgrade are empty, the
		// helper itself creates no tables, and the schema comes from the copied asset.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = DataBaseUtil.getDatabasePath(myContext);
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{

		// Decides whether the asset copy is needed; an existing file is never overwritten.
		boolean dbExist = checkDataBase();

		if(!dbExist){

			//By calling this method and empty database will be created into the default system path
			//               of your application so we are going to be able to overwrite that database with our database.
			SQLiteDatabase db = this.getReadableDatabase();
			// Closed so that nothing holds the empty file open while copyDataBase replaces its
			// bytes.
			db.close();


			try {

				copyDataBase();
				// Runs after the copy, so it writes into the copied file. It inserts nothing and
				// returns false if the asset already has a project named "default".
				insertProject("default");

			} catch (IOException e) {

				// Rethrown to the caller, which also skips the column checks below for this call.
				throw e;

			}
		}
		// The three column checks run on every call, for a fresh copy and for an existing file
		// alike, so an older file is brought up to the current column set. Each check and each
		// ALTER opens and closes its own database.
		if(checkIfAdapterColumnExists()){
			Log.d("GalleryDatabse","Colums exists");
		}
		else{
			Log.d("GalleryDatabse","Colums doesn'T exist");
			insertNewColumsAdapterComments();
		}
		if(checkIfVideoColumnExists()){
			Log.d("GalleryDatabse","Video Colums exists");
		}
		else{
			Log.d("GalleryDatabse","Video Colums doesn't exist");
			insertNewColumVideoComments();
		}
		if(checkIfVideoDurationColumnExists()){
			Log.d("GalleryDatabse","VideoDuration Colums exists");
		}
		else{
			Log.d("GalleryDatabse","VideoDuration Colums doesn't exist");
			insertNewVideoDurationColum();
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){

		SQLiteDatabase checkDB = null;

		try{
			String myPath = DB_PATH + File.separator + DB_NAME;
			// A missing or unreadable file makes openDatabase throw SQLiteException, which leaves
			// checkDB null.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		}catch(SQLiteException e){

			//database does't exist yet.

		}

		if(checkDB != null){

			checkDB.close();

		}

		// True only when the read-only open succeeded; the handle has already been closed either
		// way.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException{

		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + File.separator + DB_NAME;

		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset. Each chunk of up to 1024 bytes is written with
		// its real length, so a short last chunk adds no padding; a 2500-byte asset goes out as
		// 1024, 1024 and 452.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Opens a separate read-only handle into myDataBase; it does not change what the helper's
	 * getReadableDatabase or getWritableDatabase return.
	 */
	public void openDataBase() throws SQLException{

		//Open the database
		String myPath = DB_PATH + File.separator + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	}

	/**
	 * Releases the extra handle from openDataBase first, then the helper's cached database.
	 */
	@Override
	public synchronized void close() {

		if(myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Left empty because the tables come from the copied asset file instead of from CREATE
	 * statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * return all projects
	 */
	public Cursor getProjects()
	{
		// Returns all projects in table order. The database stays open for the cursor, and the
		// caller closes the cursor.
		SQLiteDatabase theDb = this.getWritableDatabase();

		String orderBy = null;

		return theDb.query(TABLE_NAME1, null, null,
				null, null, null, orderBy);

	}

	/**
	 * delete the project with id
	 * @param id
	 */
	public boolean delProject(long id)
	{
		// Id 0 is refused and returns false. When the projects table is empty, insertProject gives
		// its first row id 0 (-1 plus one), so this guard keeps that row. Link rows stay in
		// projectpics; delProjectRefs removes them.
		if (id != 0)
		{
			SQLiteDatabase theDb = this.getWritableDatabase();
			theDb.delete(TABLE_NAME1, PROJECT_ID + " = ?", new String[]{Long.toString(id)});
			theDb.close();
			return true;
		}
		else
			return false;
	}

	/**
	 * inserts a new project if is not exists
	 * @param ProjectName
	 * @return false if the project already exists
	 */
	public boolean insertProject(String ProjectName)
	{
		ContentValues values;
		SQLiteDatabase theDb = this.getWritableDatabase();

		Cursor cursor = theDb.query(TABLE_NAME1, null,
				PROJECT_NAME + " = ?", new String[] { ProjectName }, null, null, null);
		// Any matching row sets exists, so a name already present ends the call with false and
		// inserts nothing.
		cursor.moveToFirst();
		boolean exists = false;
		while (!cursor.isAfterLast())
		{
			exists = true;
			cursor.moveToNext();
		}
		cursor.close();
		if (exists == true)
			return false;
		// insert new Project
		Cursor idCursor = theDb.rawQuery(
				"SELECT _id from projects order by _id DESC limit 1", null);
		// Starts at -1 so that an empty table yields id 0; otherwise the highest id plus one, e.g.
		// highest 4 gives 5.
		long id=-1;
		if (idCursor != null && idCursor.moveToFirst())
			id = idCursor.getLong(0);
		id++;

		values = new ContentValues();
		values.put(PROJECT_ID, id);
		values.put(PROJECT_NAME, ProjectName);
		idCursor.close();

		theDb.insert(TABLE_NAME1, null, values);
		theDb.close();
		return true;
	}

	/**
	 * Search all pictures in the database
	 * @return all pictures
	 */
	public Cursor getAllPictures()
	{
		// Newest picture id first. The cursor keeps the database open, and the caller closes it.
		SQLiteDatabase theDb = this.getReadableDatabase();

		return theDb.query(TABLE_NAME, null, null,
				null, null, null, "_id DESC");
	}

	/**
	 * Search all pics in a defined project with the dbase id
	 * @param projectId
	 * @return
	 */
	public Cursor getAllPicturesForProject(long projectId)
	{
		SQLiteDatabase theDb = this.getReadableDatabase();

		// Implicit join that keeps only pictures linked to this project. It yields _id, caption,
		// data, thump and position, ordered by position descending. The id is joined into the SQL
		// text as a number.
		String command = "SELECT " + TABLE_NAME + "."+PICTURES_ID+"," + TABLE_NAME + "."+PICTURES_CAPTION
				+ "," + TABLE_NAME + "."+PICTURES_DATA
				+ "," + TABLE_NAME + "."+PICTURES_THUMP
				+ "," + TABLE_NAME2 + "."+ PROJECTPICS_POS + " FROM "+ TABLE_NAME+"," + TABLE_NAME2 +
				" WHERE " + TABLE_NAME + "."+PICTURES_ID +" = " + TABLE_NAME2+"."+PROJECTPICS_IID +
				" AND " + TABLE_NAME2+"."+PROJECTPICS_PID+" = "+ Long.toString(projectId)+
				" ORDER BY position DESC";
		Cursor cursor = theDb.rawQuery(command, null);
		return cursor;
	}

	/**
	 * Insert a new Image in the dbase
	 * @param image
	 * @return dbase id of the inserted object
	 */
	public long insertImage(PictureObject image)
	{
		SQLiteDatabase theDb = this.getWritableDatabase();

		Cursor idCursor = theDb.rawQuery(
				"SELECT _id from pictures order by _id DESC limit 1", null);
		// Starts at 0, so the first picture gets id 1; with a highest id of 12 the new row gets
		// 13.
		long id=0;
		if (idCursor != null && idCursor.moveToFirst())
			id = idCursor.getLong(0);
		id++;
		ContentValues cValues = new ContentValues();

		cValues.put(PICTURES_ID,id);

		cValues.put(PICTURES_FILENAME, image.getFileName());

		cValues.put(PICTURES_THUMP, image.getThump());
		cValues.put(PICTURES_FORMATNAME, image.getPicINfos().getFormatName());
		cValues.put(PICTURES_CAPTION, image.getPicINfos().getCpation());
		cValues.put(PICTURES_FOCALLENGTH, image.getPicINfos().getFocalLength());
		cValues.put(PICTURES_DATA, image.getPicINfos().getCaptureDate());
		cValues.put(PICTURES_ORIENTATION, image.getPicINfos().getOrientation());
		cValues.put(PICTURES_HORANGLE, image.getPicINfos().getHorAngel());
		cValues.put(PICTURES_VERANGLE, image.getPicINfos().getVerAngle());
		cValues.put(PICTURES_LONGITUDE, image.getPicINfos().getLongitude());
		cValues.put(PICTURES_LATITUDE, image.getPicINfos().getLatitude());
		cValues.put(PICTURES_ORIGIMAGEHEIGHT, image.getPicINfos().getOriImageHeight());
		cValues.put(PICTURES_ORIGIMAGEWIDTH, image.getPicINfos().getOrigImageWidth());
		cValues.put(PICTURES_COMMENTS, image.getPicINfos().getComment());
		cValues.put(PICTURES_ADAPTER, image.getPicINfos().getAdapterName());
		// Stores "video" for videos and an empty string otherwise, matching the contains("video")
		// test used when reading.
		String videoStatus = "";
		if(image.isVideo)
			videoStatus = "video";
		cValues.put(PICTURES_ISVIDEO, videoStatus);
		cValues.put(PICTURES_VIDEODURATION, image.videoDuration);
		idCursor.close();

		// Returns what SQLiteDatabase.insert reports, which is -1 when the row could not be
		// inserted.
		id =  theDb.insert(TABLE_NAME, null, cValues);
		theDb.close();
		return id;
	}

	/**
	 * delete the image with id
	 * @param id
	 */
	public void delImage(long id)
	{
		// Removes only the pictures row; its project links remain until delImageRefs is called.
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME, PICTURES_ID + " = ?", new String[]{Long.toString(id)});
		db.close();
	}

	/**
	 * get ProjectObject with projectid
	 * @param projectId
	 * @return
	 */
	public ProjectObject getProject(long projectId)
	{
		ProjectObject tempObj = null;
		SQLiteDatabase theDb = this.getWritableDatabase();

		Cursor cursor = theDb.query(TABLE_NAME1, null,
				PROJECT_ID + " = ?", new String[] { Long.toString(projectId) }, null, null, null);

		if (cursor != null)
		{
			cursor.moveToFirst();
			// The project id at column 0 is read as an int, and the name at column 1.
			tempObj = new ProjectObject(cursor.getInt(0), cursor.getString(1));
			cursor.close();
		}
		theDb.close();

		return tempObj;
	}

	/**
	 * get a ProjectObject by project name
	 * @param projectName
	 * @return
	 */
	public ProjectObject getProject(String projectName)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.query(TABLE_NAME1, null,
				PROJECT_NAME + " = ?", new String[] { projectName }, null, null, null);

		if (cursor != null)
			cursor.moveToFirst();
		// Returns the first project with this exact name, or null when none matches.
		if (cursor.getCount() > 0) {
			ProjectObject tempObj = new ProjectObject(cursor.getInt(0), cursor.getString(1));
			cursor.close();
			db.close();
			return tempObj;
		}
		else
		{
			cursor.close();
			db.close();
			return null;
		}

	}

	/**
	 * get the filename for picture with id
	 * @param id
	 * @return filename
	 */
	public String getFileNameForPic(long id)
	{
		// Stays "" when no picture has this id; otherwise the loop keeps the filename at column 1
		// of the last matching row.
		String returnString = "";
		SQLiteDatabase theDB = this.getWritableDatabase();
		Cursor cursor = theDB.query(TABLE_NAME, null,
				PICTURES_ID + " = ?", new String[] { Long.toString(id) }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			returnString = cursor.getString(1);
			cursor.moveToNext();
		}
		cursor.close();
		theDB.close();
		return returnString;
	}

	/**
	 * return all pictures for the gallery
	 * @return
	 */
	public ArrayList<PictureFilename> getFileNameList()
	{
		ArrayList<PictureFilename> fileNameList = new ArrayList<PictureFilename>();
		SQLiteDatabase theDB = this.getWritableDatabase();

		// Pairs each id with the filename at column 1, newest id first.
		Cursor cursor = theDB.query(TABLE_NAME, null, null, null, null,
				null, "_id DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			PictureFilename myFilename = new PictureFilename(cursor.getLong(0), cursor.getString(1));
			fileNameList.add(myFilename);
			cursor.moveToNext();
		}
		cursor.close();
		theDB.close();
		return fileNameList;
	}

	/**
	 * get all pictures for project with id
	 * @param projectId
	 * @return
	 */
	public ArrayList<PictureFilename> getFileNameListForProject(long projectId)
	{
		ArrayList<PictureFilename> fileNameList = new ArrayList<PictureFilename>();
		SQLiteDatabase theDb = this.getWritableDatabase();

		// Same join as getAllPicturesForProject, but reduced to id and filename and returned as a
		// list in descending position order.
		String command = "SELECT " + TABLE_NAME + "."+PICTURES_ID+"," + TABLE_NAME + "."+PICTURES_FILENAME
				+ " FROM "+ TABLE_NAME+"," + TABLE_NAME2 +
				" WHERE " + TABLE_NAME + "."+PICTURES_ID +" = " + TABLE_NAME2+"."+PROJECTPICS_IID +
				" AND " + TABLE_NAME2+"."+PROJECTPICS_PID+" = "+ Long.toString(projectId)+
				" ORDER BY position DESC";
		Cursor cursor = theDb.rawQuery(command, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			PictureFilename myFilename = new PictureFilename(cursor.getLong(0), cursor.getString(1));
			fileNameList.add(myFilename);
			cursor.moveToNext();
		}
		cursor.close();
		theDb.close();
		return fileNameList;
	}

	/**
	 * returns Picture specific infos
	 * @param imageId
	 * @return
	 */
	public PictureInfos getPicInfos(long imageId)
	{
		PictureInfos returnObject = null;
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null,
				PICTURES_ID + " = ?", new String[] { Long.toString(imageId) }, null, null, null);

		if (cursor != null)
			cursor.moveToFirst();
		// Reads the four appended columns by position with defaults: comment "", adapter "None",
		// isVideo only when the text contains "video", duration "00:00".
		String cmt = "";
		if (cursor.getString(14) != null)
		{
			if (cursor.getString(14).length() > 0)
				cmt = cursor.getString(14);
		}

		String adapter = "None";
		if (cursor.getString(15) != null)
		{
			if (cursor.getString(15).length() > 0)
				adapter = cursor.getString(15);
		}
		boolean isVideo = false;
		if (cursor.getString(16) != null)
		{
			if ((cursor.getString(16).length() > 0)&&(cursor.getString(16).contains("video")))
				isVideo = true;
		}
		String duration = "00:00";
		if (cursor.getString(17) != null)
		{
			if (cursor.getString(17).length() > 0)
				duration = cursor.getString(17);
		}
		// The constructor receives the columns in its own argument order, not the table order. For
		// example, the two ints are origimagewidth at 13 and origimageheight at 12, and the id
		// comes last before the appended fields.
		returnObject = new PictureInfos(cursor.getString(3), cursor.getString(4),
				"", cursor.getString(7), cursor.getString(8),
				cursor.getString(9), cursor.getString(10), cursor.getString(6),
				cursor.getString(5), cursor.getString(2), cursor.getInt(13), cursor.getInt(12), cursor.getLong(0)
				,cmt, adapter, isVideo, duration);
		// A "*" in the stored focal length marks a lens adapter. It is stripped, and the adapter
		// name is replaced, so "35*" reads back as "35" with "Lens Adapter".
		if(returnObject.getFocalLength().contains("*"))
		{
			returnObject.setFocalLength(returnObject.getFocalLength().replace("*", ""));
			returnObject.setAdapterName("Lens Adapter");
		}
		cursor.close();
		db.close();
		return returnObject;
	}

	/**
	 * delete all project references of the picture
	 * @param imageId
	 */
	public void delImageRefs(long imageId)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// Removes every link of this picture, from all projects.
		db.delete(TABLE_NAME2, PROJECTPICS_IID + " = ?", new String[]{Long.toString(imageId)});
		db.close();
	}

	/**
	 * delete all picture references of a project
	 * @param projectId
	 */
	public void delProjectRefs(long projectId)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// Removes every link of this project; the picture rows themselves stay.
		db.delete(TABLE_NAME2, PROJECTPICS_PID + " = ?", new String[]{Long.toString(projectId)});
		db.close();
	}

	/**
	 * insert a pic to a project
	 * @param fileId
	 * @param projectId
	 */
	public void insertImageRef(long fileId, long projectId)
	{
		SQLiteDatabase theDb = this.getWritableDatabase();
		Cursor cursor = theDb.rawQuery(
				"SELECT _id from projectpics order by _id DESC limit 1", null);
		// Link ids start at 1 for an empty table, otherwise the highest plus one.
		long id=0;
		if (cursor != null && cursor.moveToFirst())
			id = cursor.getLong(0);
		id++;
		cursor.close();

		// "limit 1" rides along in the orderBy argument, so only the row with the highest position
		// in this project comes back.
		Cursor cursor1 = theDb.query(TABLE_NAME2, new String[] { PROJECTPICS_POS },
				PROJECTPICS_PID + " = ?", new String[] { Long.toString(projectId) }, null, null, "position DESC limit 1");

		// Gives the first picture in a project position 1; with positions 1 to 3 present, the new
		// link gets 4. Nothing checks for an existing link, so adding the same picture twice
		// creates two rows.
		long position = 0;
		if (cursor1 != null && cursor1.moveToFirst())
			position = cursor1.getLong(0);
		position++;
		ContentValues cValues = new ContentValues();
		cValues.put(PROJECTPICS_ID,id);
		cValues.put(PROJECTPICS_PID, projectId);
		cValues.put(PROJECTPICS_IID, fileId);
		cValues.put(PROJECTPICS_POS, position);
		theDb.insert(TABLE_NAME2, null, cValues);
		cursor1.close();
		theDb.close();


	}

	/**
	 * return all project names
	 * @return
	 */
	public ArrayList<String> getProjectNames()
	{
		// Lists every name, "default" included, in table order.
		ArrayList<String> projektNames = new ArrayList<String>();
		SQLiteDatabase theDB = this.getWritableDatabase();

		Cursor cursor = theDB.query(TABLE_NAME1, null, null, null, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			projektNames.add(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		theDB.close();
		return projektNames;
	}

	/**
	 * return all pics of a project for drag 'n' drop list view
	 * @param projectId
	 * @return
	 */
	public ArrayList<DADListObject> getProjektPics(long projectId)
	{
		SQLiteDatabase theDb = this.getWritableDatabase();
		// Selected columns by index: 0 id, 1 caption, 2 focalLength, 3 data, 4 formatName, 5
		// adapters, 6 position, 7 isvideo, 8 duration. The loop below reads them by these numbers.
		String command = "SELECT " + TABLE_NAME + "."+PICTURES_ID+"," + TABLE_NAME + "."+PICTURES_CAPTION
				+ "," + TABLE_NAME + "."+PICTURES_FOCALLENGTH
				+ "," + TABLE_NAME + "."+PICTURES_DATA
				+ "," + TABLE_NAME + "."+PICTURES_FORMATNAME
				+ "," + TABLE_NAME + "."+PICTURES_ADAPTER
				+ "," + TABLE_NAME2 + "."+ PROJECTPICS_POS + ","
				+ TABLE_NAME + "."+PICTURES_ISVIDEO
				+ "," + TABLE_NAME + "." +PICTURES_VIDEODURATION
				+ " FROM "+ TABLE_NAME+"," + TABLE_NAME2 +
				" WHERE " + TABLE_NAME + "."+PICTURES_ID +" = " + TABLE_NAME2+"."+PROJECTPICS_IID +
				" AND " + TABLE_NAME2+"."+PROJECTPICS_PID+" = "+ Long.toString(projectId)+
				" ORDER BY position DESC";
		ArrayList<DADListObject> returnList = new ArrayList<DADListObject>();
		Cursor cursor = theDb.rawQuery(command, null);
		cursor.moveToFirst();
		DADListObject tempObj;
		while (!cursor.isAfterLast())
		{
			// Null or empty adapter text becomes "None", and null or empty duration becomes
			// "00:00".
			String adapterName = "None";
			if (cursor.getString(5) != null)
			{
				if (cursor.getString(5).length() > 0)
					adapterName = cursor.getString(5);
			}
			boolean isVideo = false;
			if (cursor.getString(7) != null)
			{
				if ((cursor.getString(7).length() > 0)&&(cursor.getString(7).contains("video")))
					isVideo = true;
			}
			String duration = "00:00";
			if (cursor.getString(8) != null)
			{
				if (cursor.getString(8).length() > 0)
					duration = cursor.getString(8);
			}

			// Columns 4, 3, 2 and 1 are passed in that order, followed by the id, the project id
			// and the position as an int.
			tempObj = new DADListObject(null, cursor.getString(4),cursor.getString(3),
					cursor.getString(2),cursor.getString(1), cursor.getLong(0), projectId,
					cursor.getInt(6), adapterName, false, isVideo,duration);
			// Same "*" handling as getPicInfos: the marker is removed and the adapter shows "Lens
			// Adapter".
			if(tempObj.getFocalLength().contains("*"))
			{
				tempObj.setLensAdapter("Lens Adapter");
				tempObj.setFocalLength(tempObj.getFocalLength().replace("*", ""));
			}
			returnList.add(tempObj);
			cursor.moveToNext();
		}
		cursor.close();
		theDb.close();

		return returnList;
	}

	/**
	 * @param newCaption
	 * @param fileId
	 */
	public void alterImageName(long fileId, String newCaption)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is joined into the WHERE text. An id that matches no row changes nothing, and no
		// result is returned.
		String strFilter = "_id = " + fileId;
		ContentValues args = new ContentValues();
		args.put(PICTURES_CAPTION, newCaption);
		db.update(TABLE_NAME, args, strFilter, null);
		db.close();
	}

	/**
	 * @param comment
	 * @param fileId
	 */
	public void alterImageComment(long fileId, String comment)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Replaces the comments column only; the other columns keep their values.
		String strFilter = "_id = " + fileId;
		ContentValues args = new ContentValues();
		args.put(PICTURES_COMMENTS, comment);
		db.update(TABLE_NAME, args, strFilter, null);
		db.close();
	}

	/**
	 * returns the number of pics for a project
	 * @param projectId
	 * @return
	 */
	public long getPicCountForProject(long projectId)
	{
		// Counts rows of the join, so links whose picture row has been deleted are not counted.
		String command = "SELECT COUNT (*) FROM " + TABLE_NAME + "," + TABLE_NAME2 +
				" WHERE " + TABLE_NAME + "."+PICTURES_ID +" = " + TABLE_NAME2+"."+PROJECTPICS_IID +
				" AND " + TABLE_NAME2+"."+PROJECTPICS_PID+" = "+ Long.toString(projectId)+
				" ORDER BY position DESC";
		// COUNT DATA
		SQLiteDatabase theDB = this.getReadableDatabase();
		Cursor cursor = theDB.rawQuery(command, null);
		// Stays 0 when the query returns no row.
		long anzahl = 0;
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			anzahl = cursor.getInt(0);
		}
		cursor.close();
		theDB.close();
		return anzahl;
	}

	/**
	 * returns the number of total  stored pics
	 * @return
	 */
	public long getPicCountForAllPics()
	{
		// COUNT DATA
		SQLiteDatabase theDB = this.getReadableDatabase();
		// Counts picture rows whether or not a project links them.
		Cursor cursor = theDB.rawQuery("SELECT COUNT (*) FROM " + TABLE_NAME, null);
		long anzahl = 0;
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			anzahl = cursor.getInt(0);
		}
		cursor.close();
		theDB.close();
		return anzahl;
	}

	/**
	 * return bitmap for pid
	 * @param imageId
	 * @return
	 */
	public Bitmap getThumpForPID(long imageId)
	{
		SQLiteDatabase theDb = this.getWritableDatabase();
		String command = "SELECT " + TABLE_NAME + "."+PICTURES_THUMP
				+ " FROM "+ TABLE_NAME +
				" WHERE " +TABLE_NAME +"."+PICTURES_ID + " = " + Long.toString(imageId);

		ArrayList<DADListObject> returnList = new ArrayList<DADListObject>();
		Cursor cursor = theDb.rawQuery(command, null);
		cursor.moveToFirst();
		// Stays null when no picture has this id; BitmapFactory also returns null for bytes it
		// cannot decode.
		Bitmap myBitmap = null;
		while (!cursor.isAfterLast())
		{
			byte[] bb = cursor.getBlob(0);
			myBitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
			cursor.moveToNext();
		}
		cursor.close();
		theDb.close();

		return myBitmap;
	}

	/**
	 * return all pictures for the gallery
	 * @return
	 */
	public ArrayList<DADListObject> getAllPicsForGrid()
	{
		SQLiteDatabase theDb = this.getWritableDatabase();
		// Same columns as getProjektPics minus position, taken from all pictures, newest id first;
		// isvideo and duration move to indexes 6 and 7.
		String command = "SELECT " + TABLE_NAME + "."+PICTURES_ID+"," + TABLE_NAME + "."+PICTURES_CAPTION
				+ "," + TABLE_NAME + "."+PICTURES_FOCALLENGTH
				+ "," + TABLE_NAME + "."+PICTURES_DATA
				+ "," + TABLE_NAME + "."+PICTURES_FORMATNAME
				+ "," + TABLE_NAME + "."+PICTURES_ADAPTER
				+ "," + TABLE_NAME + "."+PICTURES_ISVIDEO
				+ "," + TABLE_NAME + "." +PICTURES_VIDEODURATION
				+ " FROM "+ TABLE_NAME +
				" ORDER BY _id DESC";

		ArrayList<DADListObject> returnList = new ArrayList<DADListObject>();
		Cursor cursor = theDb.rawQuery(command, null);
		cursor.moveToFirst();
		DADListObject tempObj;
		while (!cursor.isAfterLast())
		{
			String adapterName = "None";
			if (cursor.getString(5) != null)
			{
				if (cursor.getString(5).length() > 0)
					adapterName = cursor.getString(5);
			}
			boolean isVideo = false;
			if (cursor.getString(6) != null)
			{
				if ((cursor.getString(6).length() > 0)&&(cursor.getString(6).contains("video")))
					isVideo = true;
			}
			String duration = "00:00";
			if (cursor.getString(7) != null)
			{
				if (cursor.getString(7).length() > 0)
					duration = cursor.getString(7);
			}
			// Project id and position are passed as 0 because these rows are not read through a
			// project link.
			tempObj = new DADListObject(null, cursor.getString(4),cursor.getString(3),
					cursor.getString(2),cursor.getString(1), cursor.getLong(0), 0,
					0, adapterName, false, isVideo,duration);
			if(tempObj.getFocalLength().contains("*"))
			{
				tempObj.setLensAdapter("Lens Adapter");
				tempObj.setFocalLength(tempObj.getFocalLength().replace("*", ""));
			}
			returnList.add(tempObj);
			cursor.moveToNext();
		}
		cursor.close();
		theDb.close();

		return returnList;
	}

	/**
	 * return all projects
	 * @return
	 */
	public ArrayList<ProjectObject> getAllProjects()
	{
		SQLiteDatabase theDB = this.getWritableDatabase();

		Cursor cursor = theDB.query(TABLE_NAME1, null, null, null, null,
				null, "_id DESC");
		ArrayList<ProjectObject> allProjects = new ArrayList<ProjectObject>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			// Leaves out the row named "default", so callers of this list only see user projects,
			// newest id first.
			if (!cursor.getString(1).equals("default"))
			{
				// Narrows the stored long id to int for ProjectObject.
				ProjectObject myProject = new ProjectObject((int)cursor.getLong(0), cursor.getString(1));
				allProjects.add(myProject);
			}
			cursor.moveToNext();
		}
		cursor.close();
		theDB.close();
		return allProjects;
	}

	/**
	 * @param fileId
	 * @param projectName
	 */
	public boolean alterProjectName(long fileId, String projectName)
	{
		// Rejects any name already in use, including the project's own current name, and returns
		// false without writing.
		if (!checkProjectNameExists(projectName))
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String strFilter = "_id = " + fileId;
			ContentValues args = new ContentValues();
			args.put(PROJECT_NAME, projectName);
			db.update(TABLE_NAME1, args, strFilter, null);
			db.close();
			return true;
		}
		else
			return false;
	}

	//check if a projectname exists
	private boolean checkProjectNameExists(String ProjectName)
	{
		SQLiteDatabase theDb = this.getWritableDatabase();

		// Exact match on Name. Any returned row counts, and the database is closed before
		// returning.
		Cursor cursor = theDb.query(TABLE_NAME1, null,
				PROJECT_NAME + " = ?", new String[] { ProjectName }, null, null, null);
		cursor.moveToFirst();
		boolean exists = false;
		while (!cursor.isAfterLast())
		{
			exists = true;
			cursor.moveToNext();
		}
		cursor.close();
		theDb.close();
		return exists;
	}

	//check if the old dbase has the comment and adapters colums
	private boolean checkIfAdapterColumnExists()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		boolean check = true;
		{
			try {
				// Selecting a missing column makes rawQuery throw SQLiteException, which marks it
				// absent. Only comments is probed, because adapters is always added together with
				// it.
				db.rawQuery( "SELECT " + PICTURES_COMMENTS + " FROM " + TABLE_NAME, null ).close();
			}
			catch( SQLiteException e )
			{
				e.printStackTrace();
				check = false;
			}
		}
		db.close();
		return check;
	}

	//check if the old dbase has the isVideo colum
	private boolean checkIfVideoColumnExists()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		boolean check = true;
		{
			try {
				// Same probe for the isvideo column.
				db.rawQuery( "SELECT " + PICTURES_ISVIDEO + " FROM " + TABLE_NAME, null ).close();
			}
			catch( SQLiteException e )
			{
				e.printStackTrace();
				check = false;
			}
		}
		db.close();
		return check;
	}

	//check if the old dbase has the duration colum
	private boolean checkIfVideoDurationColumnExists()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		boolean check = true;
		{
			try {
				// Same probe for the duration column.
				db.rawQuery( "SELECT " + PICTURES_VIDEODURATION + " FROM " + TABLE_NAME, null ).close();
			}
			catch( SQLiteException e )
			{
				e.printStackTrace();
				check = false;
			}
		}
		db.close();
		return check;
	}

	//insert new colum in dbse
	private void insertNewVideoDurationColum()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		{
			try {
				// Existing rows get NULL here, which the readers show as "00:00".
				db.execSQL("ALTER TABLE pictures ADD COLUMN "+
						PICTURES_VIDEODURATION +" TEXT");
				db.close();
			}
			catch( SQLiteException e )
			{
				e.printStackTrace();
			}
		}

	}

	//insert new colum in dbse
	private void insertNewColumsAdapterComments()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		{
			try {
				// Adds both columns one after another. If the second ALTER throws, the first
				// column stays, and a later createDataBase will see comments present and skip
				// both.
				db.execSQL("ALTER TABLE pictures ADD COLUMN "+
						PICTURES_COMMENTS+" TEXT");
				db.execSQL("ALTER TABLE pictures ADD COLUMN "+
						PICTURES_ADAPTER+" TEXT");
				db.close();
			}
			catch( SQLiteException e )
			{
				e.printStackTrace();
			}
		}

	}

	//insert new colum in dbse
	private void insertNewColumVideoComments()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		{
			try {
				// Existing rows get NULL here, which the readers treat as not a video.
				db.execSQL("ALTER TABLE pictures ADD COLUMN "+
						PICTURES_ISVIDEO+" TEXT");
				db.close();
			}
			catch( SQLiteException e )
			{
				e.printStackTrace();
			}
		}

	}


	//check the database with existing pictures
	public static boolean validateConsistency(Context context)
	{
		// Builds its own helpers from the passed context instead of using getInstance. The first
		// one reads the full filename list and is closed before the deletes start.
		dbaseGalleryConnection getFileNames = new dbaseGalleryConnection(context);
		ArrayList<PictureFilename> fileNameList = getFileNames.getFileNameList();
		getFileNames.close();

		dbaseGalleryConnection dBase = new dbaseGalleryConnection(context);
		boolean arrayOk = true;
		// An empty list leaves arrayOk true.
		for (PictureFilename myFilename : fileNameList)
		{
			File myFile = new File(myFilename.getFilename());
			// A file that is no longer on disk gets its picture row deleted and then all its
			// project links. The method then returns false to tell the caller that rows were
			// removed.
			if (!myFile.exists())
			{
				arrayOk = false;
				dBase.delImage(myFilename.getId());
				dBase.delImageRefs(myFilename.getId());
			}
		}
		dBase.close();
		fileNameList.clear();
		return arrayOk;
	}
}
