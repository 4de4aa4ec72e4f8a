/*
 * Provides one shared SQLite helper whose database file path comes from a value saved in shared
 * preferences, not from a fixed name. getsInstance builds the helper on first use, creating the
 * parent directories of that path when needed, and then returns the same object until reset closes
 * and clears it. onCreate and onUpgrade create or change no tables. Each time the database is
 * opened, the SQLite library version is logged.
 */
package br.com.midatec.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

@SuppressWarnings("deprecation")
public class DbHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DbHelper"; //nome que sera dado as mensagens LOG.d

	// Database Version
	private static final int DATABASE_VERSION = 1;

	private static DbHelper sInstance;

    public static final String EXTRA_DB_PATH = "extra_db_path";
	
	// Database Name
	private static final String DATABASE_NAME = "bancomovel";

	public DbHelper(Context context, String dbpath) {
		super(context, dbpath,  null, DATABASE_VERSION);
	}
	
	/**
	 * Synchronized so that two threads cannot both see a null instance and build two helpers. The
	 * stored path is read only here on first creation, and the application context is kept rather
	 * than the caller's.
	 */
	public static synchronized DbHelper getsInstance(Context context){
		if(sInstance == null){
			SharedPreferences _prefs = context.getSharedPreferences("aeeee", Context.MODE_PRIVATE);

            String dbpath = _prefs.getString(EXTRA_DB_PATH, "");

            if(dbpath != null && !dbpath.isEmpty())
                if(new File(dbpath).getParentFile()!=null) {
                    if (!new File(dbpath).getParentFile().exists())
                        new File(dbpath).getParentFile().mkdirs();
                }
            sInstance = new DbHelper(context.getApplicationContext(), dbpath);
		}
		return sInstance;
	}

	private void logSqliteVersion(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select sqlite_version()", null);
			if (cursor.moveToFirst()) {
				Log.i(TAG, "SQLite version: " + cursor.getString(0));
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not read sqlite_version()", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * This closes the old helper and drops the reference.
	 */
	public static void reset(){
		// After this, the next getsInstance call reads the stored path again, so a changed path
		// takes effect only after reset.
		if(sInstance!=null) {
			sInstance.close();
			sInstance = null;
		}
	}



	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		logSqliteVersion(db);
	}
}
