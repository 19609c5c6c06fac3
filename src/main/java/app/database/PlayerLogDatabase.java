/*
 * Remembers a playback position for each imdb value, together with the millisecond time it was
 * last saved, in a table without a primary key. savePosition inserts a row for an unseen imdb or
 * overwrites the position and time of the existing row. getPosition reads the position back, and 0
 * means none is saved. After an insert pushes the count past 100, the entry with the oldest time
 * is deleted.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayerLogDatabase extends SQLiteOpenHelper {

    public PlayerLogDatabase(Context context) {
        super(context, context.getApplicationContext().getPackageName() + "_playerLogDB.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "playerlog" + "("
                + "imdb TEXT,"
                + "position INTEGER,"
                + "time INTEGER"
                + ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "playerlog");
    }

    public void savePosition(String imdb, Long position) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteDatabase dbw = this.getWritableDatabase();
            // The existence check decides between inserting a new row and updating the stored one.
            if (!containsImdb(db, imdb)) {
                ContentValues values = new ContentValues();
                values.put("imdb", imdb);
                values.put("position", position);
                values.put("time", System.currentTimeMillis());
                db.insert("playerlog", null, values);
                // For example, an insert that makes 101 rows triggers one trim.
                if (count(db) > 100) {
                    trimOldest(dbw);
                }
            } else {
                updatePosition(dbw, imdb, position);
            }
        } catch (SQLException ignore) {
        }
    }

    public Long getPosition(String imdb) {
        // A null imdb returns 0 without querying.
        if (imdb == null) return 0L;
        SQLiteDatabase db = this.getReadableDatabase();
        if (containsImdb(db, imdb)) {
            String query = "SELECT position FROM " + "playerlog" + " WHERE " + "imdb" + " = ?" + " LIMIT 1";
            try (Cursor cursor = db.rawQuery(query, new String[]{imdb})) {
                // The getCount check guards moveToFirst; a match already confirmed by containsImdb
                // normally makes this true.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getLong(cursor.getColumnIndex("position"));
                }
            }
        }
        return 0L;
    }

    private int count(SQLiteDatabase db) {
        try {
            return (int) DatabaseUtils.queryNumEntries(db, "playerlog");
        } catch (SQLException ignore) {
            return 0;
        }
    }

    private void trimOldest(SQLiteDatabase db) {
        // The delete matches by imdb value, so every row sharing the oldest entry's imdb is
        // removed together.
        db.execSQL("DELETE FROM playerlog WHERE imdb IN (SELECT imdb FROM playerlog ORDER BY time ASC LIMIT 1)");
    }

    private boolean containsImdb(SQLiteDatabase db, String imdb) {
        // The position column is read only to test whether a row exists.
        String query = "SELECT position FROM " + "playerlog" + " WHERE " + "imdb" + " = ?" + " LIMIT 1";
        try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(imdb)})) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updatePosition(SQLiteDatabase db, String imdb, Long position) {
        // Refreshing time along with position makes the entry count as newest, so trimOldest
        // removes it last.
        String query = "UPDATE " + "playerlog" + " SET " + "time" + " = " + "'" + System.currentTimeMillis() + "', " + "position" + " = " + "'" + position + "'" + " WHERE " + "imdb" + " = ?";
        db.execSQL(query, new Object[]{String.valueOf(imdb)});
    }

}
