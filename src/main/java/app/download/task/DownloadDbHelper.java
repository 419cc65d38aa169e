/*
 * Creates the SQLite file for download records at schema version 1, with one table holding each
 * download's id, sizes, url, directory, file name and status code.
 */
package app.download.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    public DownloadDbHelper(Context context) {
        super(context, "file_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The database is new when onCreate runs, so the table is created without IF NOT EXISTS.
        createTable(database, "table_download", false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void createTable(SQLiteDatabase database, String tableName, boolean ifNotExists) {
        // DOWNLOAD_ID is the primary key, so a second row with an existing id is rejected by
        // SQLite.
        database.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + tableName + "(DOWNLOAD_ID TEXT PRIMARY KEY NOT NULL ,TOTAL_SIZE INTEGER,COMPLETED_SIZE INTEGER,URL TEXT,SAVE_DIR_PATH TEXT,FILE_NAME TEXT,DOWNLOAD_STATUS INTEGER);");
    }
}
