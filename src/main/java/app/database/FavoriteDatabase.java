/*
 * Stores favorite titles in a SQLite table. Each row has an auto-increment id, an imdb string, and
 * the title serialized as JSON by Gson. add and remove change the table and then rewrite a JSON
 * backup file in the public Movies folder, so the file follows the table. restoreFromFile reads
 * that file back when the table is empty. getAll returns titles newest first, and contains checks
 * for a row by imdb value. Backup errors are swallowed, so a failed file write does not change
 * what add or remove return.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.guava.model.imdb.Title;
import com.google.guava.utility.AppUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FavoriteDatabase extends SQLiteOpenHelper {

    public FavoriteDatabase(Context context) {
        // The file name is built from the package name, so each app gets its own database; schema
        // version 1.
        super(context, context.getApplicationContext().getPackageName() + "_favoriteDB.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // imdb has no unique constraint, so repeated adds of the same value create separate rows.
        db.execSQL("CREATE TABLE " + "favorite" + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "imdb TEXT,"
                + "movie TEXT"
                + ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a version change the favorite table and all its rows are dropped.
        db.execSQL("DROP TABLE IF EXISTS " + "favorite");
    }

    // Mirrors all favorites into the JSON backup file, or deletes it when there are none
    private void saveToFile() {
        // Any exception, for example from storage access, ends the backup quietly and leaves the
        // table as it is.
        try {
            File file = getBackupFile();
            if (file == null) return;
            // An empty table deletes the backup instead of writing an empty list, so a later
            // restoreFromFile finds no file.
            if (count() <= 0) {
                FileUtils.deleteQuietly(file);
                return;
            }
            SQLiteDatabase db = getReadableDatabase();
            List<Title> titleList = new ArrayList<>();
            // Ascending id puts the backup in insertion order, so a restore re-inserts oldest
            // first and the new ids keep that order.
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + "favorite" + " ORDER BY " + "id" + " ASC", null)) {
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
            // The old file is removed and the full current list is written in its place.
            FileUtils.deleteQuietly(file);
            FileUtils.writeStringToFile(file, new Gson().toJson(titleList), "utf-8");
        } catch (Exception ignore) {
        }
    }

    @Nullable
    private File getBackupFile() {
        // Returns null when the public Movies directory does not exist, and both backup paths then
        // do nothing. The file name includes AppUtils.revision, so each revision value reads and
        // writes its own file.
        File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (moviesDir.exists()) {
            return new File(moviesDir.getAbsolutePath() + "/" + "example_favorite" + "_" + AppUtils.revision + ".json");
        } else {
            return null;
        }
    }


    /**
     * movie must be Gson JSON of a Title, since getAll and the backup parse it back that way.
     * Returns true once insert runs without an SQLException; the backup outcome does not affect
     * the result.
     */
    public boolean add(String imdb, String movie) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("imdb", imdb);
            values.put("movie", movie);
            db.insert("favorite", null, values);
            saveToFile();
            return true;
        } catch (SQLException ignore) {
            return false;
        }
    }


    /**
     * Deletes every row with this imdb value, including duplicates, and then refreshes the backup.
     */
    public boolean remove(String imdb) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DELETE FROM " + "favorite" + " WHERE " + "imdb" + " = ?";
            db.execSQL(query, new Object[]{String.valueOf(imdb)});
            saveToFile();
            return true;
        } catch (SQLException ignore) {
            return false;
        }
    }

    public boolean contains(String imdb) {
        SQLiteDatabase db = this.getReadableDatabase();
        // LIMIT 1 because only the existence of a row matters, not how many match.
        String query = "SELECT id FROM " + "favorite" + " WHERE " + "imdb" + " = ?" + " LIMIT 1";
        try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(imdb)})) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Title> getAll() {
        SQLiteDatabase db = getReadableDatabase();
        List<Title> titleList = new ArrayList<>();
        // Descending id puts the most recently added favorite first, the reverse of the backup's
        // order.
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + "favorite" + " ORDER BY " + "id" + " DESC", null)) {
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

    // Refills an empty table from the JSON backup file
    public void restoreFromFile() {
        try {
            // Restores only into an empty table, so repeated calls never duplicate rows already
            // present.
            if (count() != 0) return;
            File file = getBackupFile();
            if (file == null) return;
            List<Title> titleList;
            Type type = new TypeToken<List<Title>>() {
            }.getType();
            // A missing or unreadable file throws here, and the outer catch ends the restore with
            // the table unchanged.
            String json = FileUtils.readFileToString(file, "utf-8");
            titleList = new Gson().fromJson(json, type);
            // title.id fills the imdb column and the title is serialized again for movie. A row
            // that raises an SQLException is skipped and the rest continue.
            for (Title title : titleList) {
                try {
                    SQLiteDatabase db = this.getReadableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("imdb", title.id);
                    values.put("movie", new Gson().toJson(title));
                    db.insert("favorite", null, values);
                } catch (SQLException ignore) {
                }
            }
        } catch (Exception ignore) {
        }
    }


    public int count() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            // An SQLException is reported as 0, which makes saveToFile delete the backup and lets
            // restoreFromFile proceed.
            return (int) DatabaseUtils.queryNumEntries(db, "favorite");
        } catch (SQLException ignore) {
            return 0;
        }
    }


}
