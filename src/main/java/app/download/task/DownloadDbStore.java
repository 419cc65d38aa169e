/*
 * Keeps every download record both in the table_download SQLite table and in an in-memory
 * SparseArray, so lookups never touch the database. The constructor opens a writable database and
 * copies every row into memory. Each write changes the map first and then the table, and both are
 * keyed by the record's id. Single-record and list updates replace a known id or insert a new one,
 * and the list form runs inside one transaction.
 */
package app.download.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

public class DownloadDbStore {
    public SQLiteDatabase database;
    /**
     * The key is the String hashCode of the record id; find, update and delete all compute the
     * same key.
     */
    public final SparseArray<DownloadRecord> entries = new SparseArray<>();

    public DownloadDbStore(Context context) {
        database = new DownloadDbHelper(context).getWritableDatabase();

        loadAll();
    }

    public void insert(DownloadRecord downloadRecord) {
        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, and the
        // map entry is stored either way.
        this.entries.put(downloadRecord.getId().hashCode(), downloadRecord);

        database.insert("table_download", null, toValues(downloadRecord));
    }

    /**
     * Rows are added to the existing map without clearing it first, and a row whose id is already
     * mapped replaces that entry.
     */
    public final void loadAll() {
        long currentTimeMillis = System.currentTimeMillis();

        Cursor cursor = database.rawQuery("SELECT * FROM table_download", null);

        try {
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();

                record.setId(cursor.getString(cursor.getColumnIndex("DOWNLOAD_ID")));
                record.setTotalSize(cursor.getLong(cursor.getColumnIndex("TOTAL_SIZE")));
                record.setCompletedSize(cursor.getLong(cursor.getColumnIndex("COMPLETED_SIZE")));
                record.setSaveDir(cursor.getString(cursor.getColumnIndex("SAVE_DIR_PATH")));
                record.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                record.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
                record.setStatus(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATUS")));

                this.entries.put(record.getId().hashCode(), record);
            }
        } finally {
            cursor.close();

            // Being in finally, the elapsed milliseconds are logged even when reading a row
            // throws.
            Log.i("WMNBVCYJA", String.format("检索时间为：%d 毫秒", Long.valueOf(System.currentTimeMillis() - currentTimeMillis)));
        }
    }

    public DownloadRecord find(String id) {
        // Returns null for an unknown id; a null id throws on hashCode.
        return entries.get(id.hashCode());
    }

    public void update(DownloadRecord downloadRecord) {
        if (downloadRecord == null) {
            return;
        }
        // A known id replaces the map entry and updates the row that matches DOWNLOAD_ID; an
        // unknown id goes through insert instead.
        if (find(downloadRecord.getId()) != null) {
            this.entries.remove(downloadRecord.getId().hashCode());
            this.entries.put(downloadRecord.getId().hashCode(), downloadRecord);

            database.update("table_download", toValues(downloadRecord), "DOWNLOAD_ID = ? ", new String[]{downloadRecord.getId()});
        } else {
            insert(downloadRecord);
        }
    }

    /**
     * Used by every insert and update, so all seven columns are written each time, including
     * unchanged ones.
     */
    public final ContentValues toValues(DownloadRecord downloadRecord) {
        ContentValues values = new ContentValues();

        values.put("DOWNLOAD_ID", downloadRecord.getId());
        values.put("COMPLETED_SIZE", Long.valueOf(downloadRecord.getCompletedSize()));
        values.put("TOTAL_SIZE", Long.valueOf(downloadRecord.getTotalSize()));
        values.put("SAVE_DIR_PATH", downloadRecord.getSaveDir());
        values.put("URL", downloadRecord.getUrl());
        values.put("FILE_NAME", downloadRecord.getFileName());
        values.put("DOWNLOAD_STATUS", Integer.valueOf(downloadRecord.getStatus()));

        return values;
    }

    public boolean delete(DownloadRecord downloadRecord) {
        this.entries.remove(downloadRecord.getId().hashCode());

        // Returns true when at least one row was deleted; the map entry is removed whether or not
        // a row matched.
        return database.delete("table_download", "DOWNLOAD_ID = ?", new String[]{downloadRecord.getId()}) != 0;
    }

    public void update(List<DownloadRecord> list) {
        if (list == null) {
            return;
        }
        // All rows of the list are written in one transaction, so the table gets either every
        // change or none.
        database.beginTransaction();
        try {
            for (DownloadRecord record : list) {
                if (find(record.getId()) != null) {
                    this.entries.remove(record.getId().hashCode());
                    this.entries.put(record.getId().hashCode(), record);
                    this.database.update("table_download", toValues(record), "DOWNLOAD_ID = ? ", new String[]{record.getId()});
                } else {
                    this.entries.put(record.getId().hashCode(), record);
                    this.database.insert("table_download", null, toValues(record));
                }
            }
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, which needs the
            // whole loop to finish; a throw inside the loop rolls the table back.
            this.database.endTransaction();
        }
    }
}
