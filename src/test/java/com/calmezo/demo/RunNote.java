/*
 * A hand-run Robolectric program that writes rows straight into the "note" table of the app's
 * database, then starts Note with the extras that pick one of those rows. It reads the resulting
 * views back by id and renders the window's decor view into a bitmap on disk.
 */
package com.calmezo.demo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app the way its list screen would: not a test, run it with
 * mvn -q test -Dtest=RunNote
 * It puts two notes of one subject into the app's database, opens the first in Note, prints what
 * the screen shows and saves it as target/note.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunNote {

    @Test
    public void run() throws Exception {
        // Using the app's own UseDatabase helper puts the rows in the database that Note opens.
        SQLiteDatabase db = UseDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase();
        // Each row is time, content, reason and user tags. The first row has two comma-separated
        // tags with a trailing comma; the second has empty content and a single tag.
        String[][] notes = {{"2016-06-01 08:30", "二次函数的最值要先看对称轴", "概念不清", "函数,最值,"},
                {"2016-06-02 21:10", "", "粗心大意", "1"}};
        for (String[] note : notes) {
            ContentValues values = new ContentValues();
            values.put("noteTime", note[0]);
            values.put("content", note[1]);
            // An empty pic column means these notes name no picture file.
            values.put("pic", "");
            values.put("tag", "数学");
            values.put("reason", note[2]);
            values.put("userTag", note[3]);
            // Subject, star count and the finish and upload flags are the same in both rows, and
            // the intent below names the same values.
            values.put("starNum", 3);
            values.put("finish", 0);
            values.put("upload", 0);
            db.insert("note", null, values);
        }
        // position 0 asks for the first of the notes the other extras describe.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Note.class)
                .putExtra("class", "数学").putExtra("userID", "1").putExtra("starLevel", 3)
                .putExtra("position", 0).putExtra("isUploaded", 0).putExtra("isFinish", 0);
        // setup() takes the activity through create, start and resume, so the views hold their
        // data before they are read.
        Activity note = Robolectric.buildActivity(Note.class, intent).setup().get();

        System.out.println("subject: " + text(note, R.id.noteTag));
        System.out.println("time:    " + text(note, R.id.noteTime));
        System.out.println("text:    " + text(note, R.id.noteText));
        System.out.println("reason:  " + text(note, R.id.noteReason));
        System.out.println("tags:    "
                + Arrays.toString(((TagGroup) note.findViewById(R.id.tagGroup)).getTags()));
        System.out.println("rating:  " + ((RatingBar) note.findViewById(R.id.ratingBar)).getRating());

        // After setup, the decor view has been laid out, so its width and height give the bitmap a
        // real size; native graphics mode makes the drawing produce real pixels.
        View screen = note.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which under mvn is the project
        // folder holding target.
        FileOutputStream out = new FileOutputStream("target/note.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved as target/note.png");
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
