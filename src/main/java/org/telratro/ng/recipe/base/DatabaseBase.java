/*
 * Wraps an existing SQLite file in Environment's database directory. openDatabase opens it
 * read-only on a background thread and stores the handle, which getSqliteDatabase, isDatabaseOpen
 * and closeDatabase then share. Callers learn the result through a DatabaseLoadListener called on
 * the main thread, and must wait for it before using the handle. The SQLiteOpenHelper create and
 * upgrade callbacks are empty; the file is opened directly with SQLiteDatabase.openDatabase rather
 * than through the helper's getters.
 */
package org.telratro.ng.recipe.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.io.File;

import org.telratro.ng.recipe.environment.Environment;

public class DatabaseBase extends SQLiteOpenHelper {
    
	// sql sugar
	
	public static final String CLAUSE_BETWEEN = " BETWEEN ";
	/**
	 * Each fragment carries its own surrounding spaces so that pieces can be concatenated straight
	 * into SQL text.
	 */
	public static final String CLAUSE_AND = " AND ";
    public static final String CLAUSE_SELECT = "SELECT ";    
    public static final String CLAUSE_FROM = " FROM ";
    public static final String CLAUSE_WHERE = " WHERE ";
    public static final String CLAUSE_LIKE = " LIKE ";
    public static final String CLAUSE_OR = " OR ";
    public static final String CLAUSE_NOT_LIKE = " NOT LIKE ";
    
    public static interface DatabaseLoadListener {
    	void databaseLoaded(SQLiteDatabase database);
    }
    
    protected static final char DBO = 0X00A0;
    
    private Context context;
    private String databaseName;
    
    /**
     * Null until the background open finishes, after a failed open, and after closeDatabase.
     */
    private SQLiteDatabase sqliteDatabase;
    
    
    /**
     * The factory argument is not passed on; the helper always receives null.
     */
    public DatabaseBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
        databaseName = name;
        this.context = context;
    }

    

    /***************************************************************************
     * Async task definitions...
     **************************************************************************/
    
    /**
     * Re-opens the database, initial version is to simply use openDatabase (see 
     * SQLiteDatabase)
     * @param listener
     */
    public void openDatabase(final DatabaseLoadListener listener) {
        AsyncTask<Void, Void, SQLiteDatabase> at = new AsyncTask<Void, Void, SQLiteDatabase>() {
            
            @Override
            protected SQLiteDatabase doInBackground(Void... params) {
            	// Stays null if opening throws, and the listener is then handed null.
            	SQLiteDatabase database = null;
                try {
                	File databaseFile = new File(
                    		Environment.getDatabaseDirectory(), databaseName);
                    database = SQLiteDatabase.openDatabase(
                    		databaseFile.getAbsolutePath(), null, 
                    		SQLiteDatabase.OPEN_READONLY);
                } catch (Throwable t) {
                    Environment.logError(Environment.APPLICATION_LOG_TAG, t);
                }
                return database;
            }
            
            @Override
            protected void onPostExecute(SQLiteDatabase result) {
                // Runs on the main thread, so the field is written there and the listener receives
                // the same handle that the getter returns.
                sqliteDatabase = result; 
                if (null != listener) {
                    listener.databaseLoaded(sqliteDatabase);
                }
            }            
        };
        at.execute((Void[])null);
    }

    /**
     * If nothing was opened, the close call throws on the null field; that is caught and logged,
     * and the field stays null.
     */
    public void closeDatabase() {
        try {
        	sqliteDatabase.close();
        	sqliteDatabase = null;
        } catch (Throwable t) {
            Environment.logError(Environment.APPLICATION_LOG_TAG, t);
        }
    }
    
    /**
     * False both before the async open completes and after it failed.
     */
    public boolean isDatabaseOpen() {
    	return sqliteDatabase != null ? sqliteDatabase.isOpen() : false;
    }
    


    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase) {
    	// do nothing...
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
    	// do nothing...
    }
    

	
	/**
	 * Returns the opened database, or null if it is not open.
	 * 
	 * @return
	 */
	public SQLiteDatabase getSqliteDatabase() {
		return sqliteDatabase;
	}    
}
