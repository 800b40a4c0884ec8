/*
 * Robolectric tests for the parts around notes: the countdown widget and its service, CountTime's
 * countdown and buckets, Edit's stroke merge, and the collection and comment list adapters. Native
 * graphics mode is on so that bitmaps hold real pixels for the Edit checks. The helpers lay lists
 * out at a fixed size so that rows exist, and they read the widget's views by reflection. Polling
 * reuses NoteTest.waitFor.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.calmezo.demo.NoteTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest {
    /**
     * Robolectric supplies a new application for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Click listeners store their arguments here. JUnit builds a new test instance per test, so
     * the array starts empty each time.
     */
    private final Object[] clicked = new Object[4];


    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Counts whole days between now and local midnight of the date, without sign, so past dates
     * count up. For example, if now is 10:00 and the date's midnight is 1 day 14 h away, toDays
     * truncates to 1.
     */
    private static long daysTo(int year, int month, int day) {
        return Math.abs(Duration.between(ZonedDateTime.now(),
                LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault())).toDays());
    }

    private String inDays(int days) {
        // The L makes the multiplication long, so large day counts do not overflow int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /**
     * A RecyclerView creates row views only after an exact measure and layout. Without this,
     * getChildCount would be 0.
     */
    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** What the service sends the widget: the shadow of AppWidgetManager keeps no update by provider. */
    private View widget(CountTimeService service) {
        try {
            Field views = CountTimeService.class.getDeclaredField("remoteViews");
            views.setAccessible(true);
            // apply inflates the RemoteViews into real views so that their text can be read.
            return ((RemoteViews) views.get(service)).apply(app, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void widgetCountsToTheExamOrSinceCollegeStart() throws Exception {
        int year = LocalDate.now().getYear();
        // This grade makes the service count down to the exam. Commit writes the preference before
        // the service reads it.
        app.getSharedPreferences("User", 0).edit().putString("Grade", "高二").commit();
        // Adding the widget sends its provider the update, as a launcher does.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidgetTime.class, R.layout.app_widget_time);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CountTimeService.class.getName(), started.getComponent().getClassName());
        // The service fills the widget text off the main thread, hence the polling with waitFor
        // below.
        CountTimeService exam = Robolectric.buildService(CountTimeService.class, started).create().startCommand(0, 1).get();
        waitFor(() -> text(widget(exam), R.id.countName).equals("距 高考 还有:"));
        // For this grade the exam is June 7 two years on. The text starts with the day count
        // followed by "D ".
        assertTrue(text(widget(exam), R.id.appwidget_text).startsWith(daysTo(year + 2, 6, 7) + "D "));

        // With a college grade and userYear 2015, the widget counts up from September 1 of that
        // year.
        app.getSharedPreferences("User", 0).edit().putString("Grade", "大学党").putInt("userYear", 2015).commit();
        // A second start id on the same intent lets the new service read the changed preferences.
        CountTimeService college = Robolectric.buildService(CountTimeService.class, started).create().startCommand(0, 2).get();
        waitFor(() -> text(widget(college), R.id.countName).equals("大学 已经度过了:"));
        assertTrue(text(widget(college), R.id.appwidget_text).startsWith(daysTo(2015, 9, 1) + "D "));
    }

    @Test
    public void countTimeShowsTheLargestUnitAndBucketsTheTimeLeft() throws Exception {
        TextView count = new TextView(app), unit = new TextView(app);
        count.setTag(4);
        // The target is midnight three days on, which is between 2 and 3 days away, so the count
        // shows 2 with unit D.
        CountTime countTime = new CountTime(inDays(3), count, unit, 4);
        countTime.getTime();
        waitFor(() -> unit.getText().length() > 0);
        assertEquals("2", count.getText().toString());
        assertEquals("D", unit.getText().toString());
        // Stopped, as when its screen closes, it shows no more.
        countTime.stopTime();
        // Each sleep passes a one-second tick, and idling runs anything the countdown posted.
        // Blanking the text in between shows that no later tick wrote it again.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        count.setText("");
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", count.getText().toString());

        // A date d days on is between d - 1 and d days away.
        int[] days = {-1, 1, 3, 5, 7, 30};
        int[] buckets = new int[days.length];
        for (int i = 0; i < days.length; i++)
            buckets[i] = new CountTime(inDays(days[i]), count, unit, 4).getLastTime();
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5}, buckets);
    }

    @Test
    public void editMergesTheStrokesIntoThePicture() throws Exception {
        File file = new File(app.getFilesDir(), "edit.png");
        Bitmap white = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        FileOutputStream out = new FileOutputStream(file);
        white.compress(Bitmap.CompressFormat.PNG, 100, out);
        // A 60 by 60 white PNG is written to the files dir as the picture to draw on.
        out.close();
        Edit edit = new Edit(app);
        // The 60 px picture is centred in 120 px, 30 px from the left.
        edit.setUrl(file.getPath(), 120, 60);
        edit.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 120, 60);
        edit.cleanPaint(0, 3);
        // A horizontal stroke from x 40 to x 50 at y 30 in view coordinates lands at x 10 to 20 in
        // the picture after the 30 px offset. That is why pixel 15 reads black and pixel 45 stays
        // white.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 30, 0));
        edit.draw(new Canvas(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888)));
        Bitmap merged = edit.saveBitmap();
        assertEquals(Color.BLACK, merged.getPixel(15, 30));
        assertEquals(Color.WHITE, merged.getPixel(45, 30));
        // The file on disk still decodes white after saveBitmap.
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(file.getPath()).getPixel(30, 30));
    }

    @Test
    public void collectionRowsReportTheirArticle() {
        CollectionAdapter adapter = new CollectionAdapter(Arrays.asList(
                new UsersLove("Title one", "数学", "http://one", 11),
                new UsersLove("Title two", "物理", "http://two", 22)));
        // The listener receives the url, title, id and tag of the clicked row, in that order.
        adapter.setOnItemClickListener((view, position, url, title, articleID, tag) -> {
            clicked[0] = url;
            clicked[1] = title;
            clicked[2] = articleID;
            clicked[3] = tag;
        });
        RecyclerView list = list(adapter);
        // Both rows fit within the 800 px height, so both are laid out.
        assertEquals(2, list.getChildCount());
        assertEquals("Title one", text(list.getChildAt(0), R.id.urlTitle));
        list.getChildAt(1).findViewById(R.id.collectionLayout).performClick();
        assertEquals(Arrays.asList("http://two", "Title two", 22, "物理"), Arrays.asList(clicked));
    }

    @Test
    public void commentRowsShowWhomTheyAnswerAndReportTheWriter() {
        // Ann's comment has no replyUserName and an empty headUrl. Bob's comment replies to Ann
        // and has an avatar link.
        CommentRecyclerViewAdapter adapter = new CommentRecyclerViewAdapter(app, Arrays.asList(
                new CommentBmob("Ann", "u1", "2016-06-01", null, "Nice", ""),
                new CommentBmob("Bob", "u2", "2016-06-02", "Ann", "Thanks", "http://head/bob.png")));
        adapter.setOnItemClickListener((view, position, userName, userId) -> {
            clicked[0] = userName;
            clicked[1] = userId;
        });
        RecyclerView list = list(adapter);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // A null reply target shows the author form, while Bob's row names Ann.
        assertEquals("reply to author", text(first, R.id.replyTo));
        assertEquals("reply to Ann", text(second, R.id.replyTo));
        // An empty headUrl shows the app icon resource instead of loading an image.
        assertEquals(R.mipmap.app_icon,
                shadowOf(((ImageView) first.findViewById(R.id.headIcon)).getDrawable()).getCreatedFromResId());
        // The reply button reports the writer's name and id, not those of the person replied to.
        second.findViewById(R.id.reply).performClick();
        assertEquals("Bob", clicked[0]);
        assertEquals("u2", clicked[1]);
    }
}
