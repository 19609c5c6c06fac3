/*
 * Keeps a capped list of recently viewed titles in SQLite, with one row per imdb value holding a
 * millisecond date and the title as Gson JSON. add inserts an unseen imdb or refreshes the date of
 * an existing one, so getAll, which sorts by date descending, lists the most recent view first.
 * After an insert pushes the count past 100, the row with the oldest date is deleted.
 * SQLExceptions in add are ignored, and in clear they are reported as false.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.guava.model.imdb.Title;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabase extends SQLiteOpenHelper {

    public HistoryDatabase(Context context) {
        super(context, context.getApplicationContext().getPackageName() + "_historyDB.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "history" + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "date INTEGER,"
                + "imdb TEXT,"
                + "movie TEXT"
                + ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "history");
    }

    private void trimOldest(SQLiteDatabase db) {
        // Deletes the single row with the smallest date; each add inserts at most one row, so one
        // delete brings 101 rows back to 100.
        db.execSQL("DELETE FROM history WHERE id IN (SELECT id FROM history ORDER BY date ASC LIMIT 1)");
    }

    /**
     * The existence check decides between inserting a new row and updating the date of the
     * existing one.
     */
    public void add(String imdb, String movie) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteDatabase dbw = this.getWritableDatabase();
            if (!containsImdb(db, imdb)) {
                ContentValues values = new ContentValues();
                values.put("imdb", imdb);
                values.put("movie", movie);
                values.put("date", System.currentTimeMillis());
                db.insert("history", null, values);
                // For example, with 100 rows an insert makes 101, which exceeds the cap, so the
                // oldest row is removed.
                if (count(db) > 100) {
                    trimOldest(dbw);
                }
            } else {
                updateWatchTime(dbw, imdb);
            }
        } catch (SQLException ignore) {
        }
    }

    /**
     * Rows are parsed one by one from the movie column, newest date first.
     */
    public List<Title> getAll() {
        SQLiteDatabase db = getReadableDatabase();
        List<Title> titleList = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + "history" + " ORDER BY " + "date" + " DESC", null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String movie = cursor.getString(cursor.getColumnIndex("movie"));
                        titleList.add(new Gson().fromJson(movie, Title.class));
                        cursor.moveToNext();
                    }
                }
            }
        }
        return titleList;
    }

    private void updateWatchTime(SQLiteDatabase db, String imdb) {
        // The current time is placed into the SQL text, and imdb is bound as a parameter; every
        // row with that imdb gets the new date.
        db.execSQL("UPDATE history SET date = '" + System.currentTimeMillis() + "' WHERE imdb = ?",
                new Object[]{String.valueOf(imdb)});
    }

    /**
     * Takes the caller's database handle, so add can reuse the handle it already opened.
     */
    public int count(SQLiteDatabase db) {
        try {
            return (int) DatabaseUtils.queryNumEntries(db, "history");
        } catch (SQLException ignore) {
            return 0;
        }
    }

    /**
     * LIMIT 1 because only the existence of a row matters.
     */
    public boolean containsImdb(SQLiteDatabase db, String imdb) {
        String query = "SELECT id FROM " + "history" + " WHERE " + "imdb" + " = ?" + " LIMIT 1";
        try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(imdb)})) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean clear() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes every row but keeps the table, so add works again right away.
            db.execSQL("delete from history");
            return true;
        } catch (SQLException ignore) {
            return false;
        }
    }


}
