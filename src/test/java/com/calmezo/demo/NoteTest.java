/*
 * Robolectric tests that drive Note through its database rows and the screens it opens. They cover
 * loading by position, saving on back and on swipes, results from SetReason, the subject pickers
 * and AllTags, gallery and camera pictures, delete, finish toggling, sharing and backup upload.
 * Each test resets the UseDatabase singleton and inserts rows directly. The helpers open screens,
 * read columns back, poll background work and answer screens that were started for a result. The
 * nested Media provider answers picture Uri lookups.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sun.net.httpserver.HttpServer;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This handle comes from the same helper Note uses, so rows inserted here are the ones Note
     * reads.
     */
    private SQLiteDatabase db;

    @Before
    public void freshDatabase() throws Exception {
        // UseDatabase keeps its helper in a static field, while each test has a new app.
        Field instance = UseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Once this is cleared, getInstance builds a helper bound to the current test's app.
        instance.set(null, null);
        db = UseDatabase.getInstance(app).getWritableDatabase();
    }

    /**
     * Every note gets the subject, star level 3, finish 0 and upload 0 that intent() filters on,
     * so each inserted note is in the list. Autoincrement ids make position equal to insertion
     * order. The method returns the row id.
     */
    private long note(String time, String content, String userTag, String pic) {
        ContentValues values = new ContentValues();
        values.put("noteTime", time);
        values.put("content", content);
        values.put("pic", pic);
        values.put("tag", "数学");
        values.put("reason", "粗心大意");
        values.put("userTag", userTag);
        values.put("starNum", 3);
        values.put("finish", 0);
        values.put("upload", 0);
        return db.insert("note", null, values);
    }

    /**
     * An answer row joins its note only through the same noteTime.
     */
    private void answer(String time, String pic) {
        ContentValues values = new ContentValues();
        values.put("noteTime", time);
        values.put("pic", pic);
        db.insert("answer", null, values);
    }

    /**
     * Integer columns come back as text, for example starNum 5 as "5". The result is null when no
     * row has that id, which the delete check relies on.
     */
    private String row(long id, String column) {
        Cursor cursor = db.rawQuery("select " + column + " from note where _noteId = ?",
                new String[]{id + ""});
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /**
     * Position indexes the notes inserted by note(). isUploaded 1 means leaving the screen starts
     * no backup unless a test overrides it.
     */
    private Intent intent(int position) {
        return new Intent(app, Note.class).putExtra("class", "数学").putExtra("userID", "7")
                .putExtra("starLevel", 3).putExtra("position", position)
                .putExtra("isUploaded", 1).putExtra("isFinish", 0);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the screen's worker threads and the main looper run until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, running main-looper tasks each round. The
        // final assert then fails instead of letting the test hang.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Writes a small 20 by 10 PNG so that the file exists for checks and uploads.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static void back(Activity activity) throws InterruptedException {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Polls until the activity has called finish.
        waitFor(activity::isFinishing);
    }

    /** Hands the screen started for a result the answer it would send back. */
    private static Intent answerWith(Activity from, Class<? extends Activity> screen, int resultCode,
                                     Intent data) {
        // Takes the next activity started for a result, checks that it targets the expected
        // screen, and delivers the given result to from.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        shadowOf(from).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    @Test
    public void opensTheNoteAtItsPosition() {
        note("t1", "first", "a,b,", "");
        // The second note has empty content and userTag "1", so opening it shows the hint and the
        // tutorial chips.
        note("t2", "", "1", "");
        answer("t2", "/sdcard/answer.png");
        // Position 1 picks t2, the second inserted note.
        Note note = open(Note.class, intent(1));
        assertEquals("", text(note, R.id.noteText));
        assertEquals("记个笔记呗..", ((EditText) note.findViewById(R.id.noteText)).getHint());
        assertEquals("t2", text(note, R.id.noteTime));
        assertEquals("粗心大意", text(note, R.id.noteReason));
        assertEquals("数学", text(note, R.id.noteTag));
        assertEquals(3f, ((RatingBar) note.findViewById(R.id.ratingBar)).getRating(), 0);
        assertArrayEquals(new String[]{"点击即可编辑删除", "输入标签后按回车即可添加"},
                ((TagGroup) note.findViewById(R.id.tagGroup)).getTags());
        // The answer picture path is kept in the view's pic_path tag. The empty note pic hides
        // notePhoto.
        assertEquals("/sdcard/answer.png", note.findViewById(R.id.answerPhoto).getTag(R.id.pic_path));
        assertEquals(View.GONE, note.findViewById(R.id.notePhoto).getVisibility());

        Note first = open(Note.class, intent(0).putExtra("userID", "0"));
        assertEquals("first", text(first, R.id.noteText));
        // The stored "a,b," becomes two chips.
        assertArrayEquals(new String[]{"a", "b"}, ((TagGroup) first.findViewById(R.id.tagGroup)).getTags());
        // With userID "0" the see-more button is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.seeMore).getVisibility());
    }

    @Test
    public void backSavesTheChangesAndCloses() throws Exception {
        // A userTag of "0" means the note starts with no tags.
        long id = note("t1", "old", "0", "");
        Note note = open(Note.class, intent(0));
        ((EditText) note.findViewById(R.id.noteText)).setText("new text");
        ((TextView) note.findViewById(R.id.noteReason)).setText("审题错误");
        ((TextView) note.findViewById(R.id.noteTag)).setText("物理");
        ((TagGroup) note.findViewById(R.id.tagGroup)).setTags("x", "y");
        ((RatingBar) note.findViewById(R.id.ratingBar)).setRating(5);
        // Going back saves every edited field. Tags are joined with a trailing comma, so "x" and
        // "y" become "x,y,", and a rating of 5 is stored as 5.
        back(note);
        assertEquals("new text", row(id, "content"));
        assertEquals("审题错误", row(id, "reason"));
        assertEquals("物理", row(id, "tag"));
        assertEquals("x,y,", row(id, "userTag"));
        assertEquals("5", row(id, "starNum"));
    }

    private static SwipyRefreshLayout.OnRefreshListener swipeListener(Note note) throws Exception {
        // The listener is read from the library's private field so that the test can call it
        // directly instead of faking a swipe gesture.
        Field field = SwipyRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipyRefreshLayout.OnRefreshListener) field.get(note.findViewById(R.id.swipyrefreshlayout));
    }

    @Test
    public void swipingSavesAndLoadsTheNextAndPreviousNote() throws Exception {
        String notePic = picture("a.png").getPath();
        String answerPic = picture("b.png").getPath();
        // The first of the three notes has both pictures and the second has empty content.
        long first = note("t1", "one", "a,", notePic);
        answer("t1", answerPic);
        long empty = note("t2", "", "b,", "");
        note("t3", "three", "c,", "");
        Note note = open(Note.class, intent(0));
        SwipyRefreshLayout.OnRefreshListener listener = swipeListener(note);

        // A top swipe at position 0 only shows the first-note toast.
        listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
        assertEquals("已经是第一篇", ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.noteText)).setText("one, edited");
        // A bottom swipe saves the edited text and loads t2 in the background, so the test polls
        // for t2 before checking the saved row.
        listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("加载下一篇", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(note, R.id.noteTime).equals("t2"));
        assertEquals("", text(note, R.id.noteText));
        assertEquals("one, edited", row(first, "content"));
        // The first note's tags are saved unchanged along with the new text.
        assertEquals("a,", row(first, "userTag"));
        listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor(() -> text(note, R.id.noteText).equals("three"));
        listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // At the last note, a bottom swipe only shows the last-note toast.
        assertEquals("已经是最后一篇", ShadowToast.getTextOfLatestToast());
        listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> text(note, R.id.noteTime).equals("t2"));
        assertEquals("", text(note, R.id.noteText));
        listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> text(note, R.id.noteText).equals("one, edited"));
        // Moving back through the empty note keeps its content as "".
        assertEquals("", row(empty, "content"));
        assertArrayEquals(new String[]{"a"}, ((TagGroup) note.findViewById(R.id.tagGroup)).getTags());
        assertEquals(notePic, note.findViewById(R.id.notePhoto).getTag(R.id.pic_path));
        // Returning to the first note reloads its tags and both picture paths.
        assertEquals(answerPic, note.findViewById(R.id.answerPhoto).getTag(R.id.pic_path));
    }

    @Test
    public void reasonComesBackFromSetReason() {
        note("t1", "x", "0", "");
        Note note = open(Note.class, intent(0));
        note.findViewById(R.id.noteReason).performClick();
        Intent started = shadowOf(note).peekNextStartedActivityForResult().intent;
        // Note hands SetReason the current reason, so a fixed reason leaves the typed box empty.
        assertEquals("粗心大意", started.getStringExtra("reason"));
        SetReason setReason = open(SetReason.class, started);
        ListView reasons = setReason.findViewById(R.id.reasonList);
        // Item position 1 sends theNum 2, so Note shows the second fixed reason.
        reasons.performItemClick(null, 1, 1);
        // SetReason's own result code and data are passed on, which is RESULT_OK here.
        answerWith(note, SetReason.class, shadowOf(setReason).getResultCode(),
                shadowOf(setReason).getResultIntent());
        assertEquals("概念不清", text(note, R.id.noteReason));

        note.findViewById(R.id.noteReason).performClick();
        SetReason typed = open(SetReason.class, shadowOf(note).peekNextStartedActivityForResult().intent);
        ((EditText) typed.findViewById(R.id.otherReason)).setText("没复习");
        // A typed reason comes back as theNum 5 together with its text.
        typed.findViewById(R.id.reasonConfirm).performClick();
        answerWith(note, SetReason.class, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
        assertEquals("没复习", text(note, R.id.noteReason));
    }

    @Test
    public void subjectComesBackFromThePicker() {
        note("t1", "x", "0", "");
        Note note = open(Note.class, intent(0));
        note.findViewById(R.id.noteTag).performClick();
        ChoseExamChart chart = open(ChoseExamChart.class,
                shadowOf(note).peekNextStartedActivityForResult().intent);
        ((ListView) chart.findViewById(R.id.classList)).performItemClick(null, 3, 3);
        assertEquals(1, shadowOf(chart).getResultCode());
        answerWith(note, ChoseExamChart.class, 1, shadowOf(chart).getResultIntent());
        assertEquals("物理", text(note, R.id.noteTag));

        // A non-zero "free" makes the subject click open CloseClass, whose answer is given here
        // directly.
        app.getSharedPreferences("Settings", 0).edit().putInt("free", 1).commit();
        note.findViewById(R.id.noteTag).performClick();
        answerWith(note, CloseClass.class, 1, new Intent().putExtra("class", "化学"));
        assertEquals("化学", text(note, R.id.noteTag));
    }

    @Test
    public void tagsPickedInAllTagsJoinTheChipsOnce() {
        note("t1", "x", "a,", "");
        note("t2", "y", "b,c,", "");
        // userTag "1" adds nothing, so AllTags lists a, b and c.
        note("t3", "z", "1", "");
        Note note = open(Note.class, intent(0));
        note.findViewById(R.id.seeMore).performClick();
        Intent started = shadowOf(note).peekNextStartedActivityForResult().intent;
        // Note passes its userID on to AllTags.
        assertEquals("7", started.getStringExtra("userID"));
        AllTags allTags = open(AllTags.class, started);
        ListView tags = allTags.findViewById(R.id.tagList);
        assertEquals(3, tags.getCount());
        tags.setItemChecked(0, true);
        // Ticking positions 0 and 2 returns a and c.
        tags.setItemChecked(2, true);
        allTags.findViewById(R.id.tagsConfirm).performClick();
        assertArrayEquals(new String[]{"a", "c"}, shadowOf(allTags).getResultIntent().getStringArrayExtra("tags"));
        answerWith(note, AllTags.class, shadowOf(allTags).getResultCode(), shadowOf(allTags).getResultIntent());
        // The note already had a, and it is not added twice.
        assertArrayEquals(new String[]{"a", "c"}, ((TagGroup) note.findViewById(R.id.tagGroup)).getTags());
    }

    /** The device's media provider: a picture's path is its Uri's; a scan keeps the path. */
    public static class Media extends ContentProvider {
        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // call returns a media Uri built from the path argument, whatever the method name.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + path));
            return out;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void pictureFromGalleryOrCameraShows() throws Exception {
        note("t1", "x", "0", "");
        Note note = open(Note.class, intent(0));
        // The add-answer button stays hidden until the note has a picture.
        assertEquals(View.GONE, note.findViewById(R.id.addAnswerPic).getVisibility());
        note.findViewById(R.id.tips0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chosePhoto).performClick();
        String path = picture("picked.png").getPath();
        // Registering under authority "media" lets the picked content Uri resolve through Media.
        Robolectric.setupContentProvider(Media.class, "media");
        Uri picked = Uri.parse("content://media" + path);
        IntentForResult gallery = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery result carries the Uri as data. Note shows the resolved path and reveals the
        // add-answer button.
        shadowOf(note).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(path, note.findViewById(R.id.notePhoto).getTag(R.id.pic_path));
        assertEquals(View.VISIBLE, note.findViewById(R.id.notePhoto).getVisibility());
        assertEquals(View.VISIBLE, note.findViewById(R.id.addAnswerPic).getVisibility());

        note.findViewById(R.id.tips).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.takePhoto).performClick();
        IntentForResult camera = shadowOf(note).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write under Demo/note in external storage.
        assertTrue(output.getPath().startsWith(Environment.getExternalStorageDirectory() + "/Demo/note/"));
        // The camera result carries no data, so Note uses the output path it chose for
        // answerPhoto.
        shadowOf(note).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), note.findViewById(R.id.answerPhoto).getTag(R.id.pic_path));
        assertEquals(View.GONE, note.findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void cancelledCameraLeavesThePictureAreasEmpty() throws Exception {
        long id = note("t1", "x", "0", "");
        // The answer row exists with an empty pic, so the answer area starts empty.
        answer("t1", "");
        Note note = open(Note.class, intent(0));
        Robolectric.setupContentProvider(Media.class, "media");
        for (int area : new int[]{R.id.tips0, R.id.tips}) {
            note.findViewById(area).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.takePhoto).performClick();
            // Each cancelled camera result must leave its area unchanged.
            shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivityForResult().intent,
                    Activity.RESULT_CANCELED, null);
        }
        back(note);
        // The note pic stays "", and reopening shows both tip areas again.
        assertEquals("", row(id, "pic"));
        Note again = open(Note.class, intent(0));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tips0).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void shownPictureOpensInNoteImgForDoodleAndCrop() {
        note("t1", "x", "0", "/pics/note.png");
        answer("t1", "/pics/answer.png");
        Note note = open(Note.class, intent(0));
        note.findViewById(R.id.notePhoto).performClick();
        // Tapping the note picture sends notePic 1.
        assertEquals(1, shadowOf(note).getNextStartedActivity().getIntExtra("notePic", -1));
        note.findViewById(R.id.answerPhoto).performClick();
        Intent started = shadowOf(note).getNextStartedActivity();
        assertEquals("/pics/note.png", started.getStringExtra("url"));
        // Tapping the answer picture sends notePic 0 with the note path in "url". NoteImg then
        // shows "url2", the answer path.
        assertEquals(0, started.getIntExtra("notePic", -1));
        NoteImg noteImg = open(NoteImg.class, started);
        shadowOf(noteImg).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(noteImg).getNextStartedActivity();
        assertEquals(EditImg.class.getName(), edit.getComponent().getClassName());
        assertEquals("/pics/answer.png", edit.getStringExtra("url"));
        shadowOf(noteImg).clickMenuItem(R.id.action_crop);
        Intent crop = shadowOf(noteImg).getNextStartedActivity();
        assertEquals(CropImg.class.getName(), crop.getComponent().getClassName());
        // Both editors receive the answer path under their own extra keys.
        assertEquals("/pics/answer.png", crop.getStringExtra("picUrl"));
    }

    @Test
    public void deleteRemovesTheNoteAndItsAnswer() throws Exception {
        long id = note("t1", "x", "0", "");
        answer("t1", "/pics/answer.png");
        Note note = open(Note.class, intent(0));
        shadowOf(note).clickMenuItem(R.id.action_delete);
        // Confirming the dialog removes the note row and its answer row, then finishes.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deleteConfirm).performClick();
        waitFor(note::isFinishing);
        assertNull(row(id, "_noteId"));
        assertEquals(0, db.rawQuery("select * from answer", null).getCount());
    }

    @Test
    public void doneAndUndoFlipTheFinishedFlag() throws Exception {
        long id = note("t1", "x", "0", "");
        Note note = open(Note.class, intent(0));
        shadowOf(note).clickMenuItem(R.id.action_done);
        waitFor(note::isFinishing);
        // Done on an unfinished note sets finish to 1.
        assertEquals("1", row(id, "finish"));

        // isFinish 1 makes Note list finished notes, and done sets finish back to 0.
        Note finished = open(Note.class, intent(0).putExtra("isFinish", 1));
        assertEquals("x", text(finished, R.id.noteText));
        shadowOf(finished).clickMenuItem(R.id.action_done);
        waitFor(finished::isFinishing);
        assertEquals("0", row(id, "finish"));
    }

    @Test
    public void shareHandsOnTheNotePicture() throws Exception {
        File pic = picture("share.png");
        note("t1", "x", "0", "");
        note("t2", "y", "0", pic.getPath());
        Note none = open(Note.class, intent(0));
        none.findViewById(R.id.shareButton).performClick();
        // A note without a picture only shows a toast and starts nothing.
        assertEquals("没有图片可以分享", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());

        Note note = open(Note.class, intent(1));
        note.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent carries the picture as a file Uri.
        assertEquals(Uri.fromFile(pic), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingBacksUpANoteNotYetUploaded() throws Exception {
        File dir = Files.createTempDirectory("backup").toFile();
        // Port 0 lets the system choose a free port. Received parts are stored under dir.
        HttpServer server = backup.BackupServer.start(0, dir);
        // alwaysBackup 1 enables backups, and backupServer points the upload at the local server.
        app.getSharedPreferences("Settings", 0).edit().putInt("alwaysBackup", 1)
                .putString("backupServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .commit();
        File pic = picture("note.png");
        File pic2 = picture("answer.png");
        note("t1", "backed up", "p,q,", pic.getPath());
        answer("t1", pic2.getPath());
        back(open(Note.class, intent(0).putExtra("isUploaded", 1)));
        // An already uploaded note starts no upload service when left.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        back(open(Note.class, intent(0).putExtra("isUploaded", 0)));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        UploadIntentService service = Robolectric.buildService(UploadIntentService.class, upload).create().get();
        // The service's work runs directly on the test thread, so the files exist when this
        // returns.
        service.onHandleIntent(upload);
        server.stop(0);
        // The server stores each note under its noteTime. Text parts are named by field, and files
        // are named field-filename.
        File stored = new File(dir, "t1");
        assertEquals("backed up", new String(Files.readAllBytes(new File(stored, "noteText").toPath()), "UTF-8"));
        assertEquals("p,q,", new String(Files.readAllBytes(new File(stored, "userTags").toPath()), "UTF-8"));
        assertArrayEquals(Files.readAllBytes(pic.toPath()),
                Files.readAllBytes(new File(stored, "notePic-note.png").toPath()));
        assertArrayEquals(Files.readAllBytes(pic2.toPath()),
                Files.readAllBytes(new File(stored, "answerPic-answer.png").toPath()));
    }

    @Test
    public void swipingAwayBacksUpANoteNotYetUploaded() throws Exception {
        app.getSharedPreferences("Settings", 0).edit().putInt("alwaysBackup", 1).commit();
        long first = note("t1", "x", "0", "");
        note("t2", "y", "0", "");
        Note note = open(Note.class, intent(0).putExtra("isUploaded", 0));
        swipeListener(note).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor(() -> text(note, R.id.noteTime).equals("t2"));
        // Swiping away from a note that is not uploaded marks it uploaded and starts the service
        // for that note.
        assertEquals("1", row(first, "upload"));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("t1", upload.getStringExtra("theNoteTime"));
    }

    @Test
    public void tipsShowOnceInTurn() {
        note("t1", "x", "0", "");
        Note note = open(Note.class, intent(0));
        // Runs main-looper tasks that are due within 300 ms, which shows the first tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("输入标签，之后可按照标签搜索", shadowOf(tags).getMessage());
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择自己的错误原因，易于管理", shadowOf(reason).getMessage());
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After both tips are accepted, no dialog is showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        open(Note.class, intent(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A second opening shows no tips, so having seen them was stored.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
