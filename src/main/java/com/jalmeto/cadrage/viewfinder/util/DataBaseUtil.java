/*
 * Resolves the directory that holds the app's SQLite databases. A fixed legacy path is used when a
 * "gallery" database there opens read-only. Otherwise a "TestDB" database is made sure to exist,
 * and its parent folder is returned.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class DataBaseUtil
{


    /**
     * A read-only open tests whether TestDB exists; on failure an empty one is created and closed,
     * so its directory exists.
     */
    private static void checkDataBase(Context context)
    {
        try
        {
            SQLiteDatabase checkDB;
            String path = context.getDatabasePath("TestDB").getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        }
        catch (SQLiteException e)
        {
            context.openOrCreateDatabase("TestDB", Context.MODE_PRIVATE, null).close();
        }
    }

    /**
     * Returns true only when the legacy gallery file opens read-only; any SQLiteException means
     * false.
     */
    private static boolean checkDataBasePathOLD(Context context)
    {
        SQLiteDatabase checkDB;
        String path = "/data/data/com.jalmeto.cadrage/databases/gallery";
        try
        {
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
            return true;
        }
        catch (SQLiteException e)
        {
            return false;
        }
    }

    public static String getDatabasePath(Context context)
    {
        if (checkDataBasePathOLD(context))
        {
            return "/data/data/com.jalmeto.cadrage/databases";
        }
        else
        {
            Log.d("Dada", "Did the new stuff");
            DataBaseUtil.checkDataBase(context);
            // TestDB's parent is the context's database directory.
            return context.getDatabasePath("TestDB").getParentFile().getAbsolutePath();
        }
    }
}
