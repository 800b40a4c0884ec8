/*
 * Opens notes.db, schema version 1, through one helper per process, built from the application
 * context. getInstance must run before the static getNote, update and delete, which all use that
 * shared instance. The two tables are linked only by equal noteTime text, so two notes with the
 * same time would share an answer row.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own notes database. Table note holds one row per note, its tag being the subject;
 * table answer holds the answer picture of the note with the same noteTime.
 */
public class UseDatabase extends SQLiteOpenHelper {
    /**
     * getInstance assigns this. The static helpers below read it directly.
     */
    private static UseDatabase instance;

    private UseDatabase(Context context) {
        super(context, "notes.db", null, 1);
    }

    public static synchronized UseDatabase getInstance(Context context) {
        if (instance == null)
            instance = new UseDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tag holds the subject and userTag the comma-joined user tags. starNum, finish and upload
        // are integers that getNote and the callers filter on.
        db.execSQL("create table note (_noteId integer primary key autoincrement, noteTime text,"
                + " content text, pic text, tag text, reason text, userTag text,"
                + " starNum integer, finish integer, upload integer)");
        db.execSQL("create table answer (noteTime text, pic text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Takes the note at position among the notes of theClass with that star level and finished
     * state, in _noteId order, and reports how many such notes there are.
     */
    public static AboutNotes getNote(String theClass, int starLevel, int isFinished,
                                     int position, AboutNotes aboutNotes) {
        if (aboutNotes == null)
            aboutNotes = new AboutNotes();
        SQLiteDatabase db = instance.getReadableDatabase();
        // The numbers are bound as text. The columns' integer affinity converts "3" to 3 before
        // comparing, so the match still works. Sorting by _noteId makes the position stable in
        // creation order.
        Cursor cursor = db.query("note", null, "tag = ? and starNum = ? and finish = ?",
                new String[]{theClass, starLevel + "", isFinished + ""}, null, null, "_noteId");
        // The count is set even when the position is out of range, so callers can compare the
        // position with allNum. For example, with 3 matches, position 3 leaves the note fields
        // untouched and allNum is 3.
        aboutNotes.allNum = cursor.getCount();
        if (cursor.moveToPosition(position)) {
            aboutNotes.noteID = cursor.getInt(cursor.getColumnIndex("_noteId"));
            aboutNotes.noteContent = cursor.getString(cursor.getColumnIndex("content"));
            aboutNotes.noteTime = cursor.getString(cursor.getColumnIndex("noteTime"));
            aboutNotes.noteReason = cursor.getString(cursor.getColumnIndex("reason"));
            aboutNotes.userTags = cursor.getString(cursor.getColumnIndex("userTag"));
            aboutNotes.notePic = cursor.getString(cursor.getColumnIndex("pic"));
            aboutNotes.noteRating = cursor.getInt(cursor.getColumnIndex("starNum"));
            // If several answer rows share this time, the first row the query returns is used.
            Cursor answer = db.query("answer", new String[]{"pic"}, "noteTime = ?",
                    new String[]{aboutNotes.noteTime}, null, null, null);
            aboutNotes.noteAnswerPic = answer.moveToFirst() ? answer.getString(0) : "";
            answer.close();
        }
        cursor.close();
        return aboutNotes;
    }

    /**
     * Updates every row of table whose column equals value. Only the value is bound, so column
     * must be a fixed column name.
     */
    public static void update(ContentValues values, String table, String column, String value) {
        instance.getWritableDatabase().update(table, values, column + " = ?", new String[]{value});
    }

    public static void delete(String table, String column, String value) {
        // Deletes every row whose column equals value, with the same binding rule as update.
        instance.getWritableDatabase().delete(table, column + " = ?", new String[]{value});
    }
}
