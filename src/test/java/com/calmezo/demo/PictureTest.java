/*
 * Robolectric tests, run with native graphics, for two picture screens: EditImg, where strokes are
 * drawn onto a picture, and CropImg, which crops it. Each test writes a PNG with picture() and
 * opens a screen on that path through the "url" or "picUrl" extra. It waits with NoteTest.waitFor
 * until the image view has a drawable, then clicks menu items through the activity's shadow and
 * decodes the file that the save writes back in place. The failure cases make the path unwritable
 * or unreadable as a picture, then expect the saving label to turn to "✗" while the screen stays
 * open.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calmezo.demo.NoteTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {

    /** A white picture with a black left half. */
    private static File picture(int width, int height) throws Exception {
        // The name is always picture.png in the files directory, so every call overwrites the
        // last; cropIsSquareAndRotated relies on this when it reuses the path of its first
        // picture.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Integer division blackens columns 0 to width/2 - 1: for width 60 that is 0..29, so pixel
        // (45, 15) starts white. With an odd width, the middle column stays white.
        for (int x = 0; x < width / 2; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, Color.BLACK);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality argument, so every pixel reads back exactly as
        // set.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }


    /** Opens the screen on the picture and waits until it shows. */
    private static EditImg doodle(File file) throws Exception {
        EditImg editImg = Robolectric.buildActivity(EditImg.class,
                new Intent().putExtra("url", file.getPath())).setup().get();
        // Waiting for the drawable means the image matrix the test maps through belongs to the
        // loaded picture.
        waitFor(() -> ((DrawImg) editImg.findViewById(R.id.drawImg)).getDrawable() != null);
        return editImg;
    }

    private static CropImg crop(File file) throws Exception {
        CropImg cropImg = Robolectric.buildActivity(CropImg.class,
                new Intent().putExtra("picUrl", file.getPath())).setup().get();
        // The shown image sits inside the cropper library's view, so its id comes from that
        // library's R class, not the app's.
        ImageView shown = cropImg.findViewById(com.edmodo.cropper.R.id.ImageView_image);
        waitFor(() -> shown.getDrawable() != null);
        return cropImg;
    }

    /**
     * Takes the text of the decor view's last child; the tests treat it as the save status,
     * "正在储存.." while saving and "✗" after a failure.
     */
    private static String savingLabel(Activity activity) {
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        return ((TextView) window.getChildAt(window.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void doodleIsSavedOverThePicture() throws Exception {
        File file = picture(60, 60);
        EditImg editImg = doodle(file);
        DrawImg drawImg = editImg.findViewById(R.id.drawImg);
        shadowOf(editImg).clickMenuItem(R.id.action_pen_red);
        // Where the picture's pixel (45, 15) is shown on the screen.
        float[] shown = {45, 15};
        // mapPoints rewrites the array in place from picture to view coordinates, so the touches
        // below hit that pixel however the view scales it.
        drawImg.getImageMatrix().mapPoints(shown);
        // The stroke runs from 3 view pixels left of the mapped point to 3 right, so it passes
        // over the point; no ACTION_UP is sent.
        drawImg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown[0] - 3, shown[1], 0));
        drawImg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, shown[0] + 3, shown[1], 0));
        // Drawing once into a throwaway bitmap runs the view's drawing with the stroke before the
        // relayout and the save.
        drawImg.draw(new Canvas(Bitmap.createBitmap(drawImg.getWidth(), drawImg.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // Measured again, as a layout change does, the view keeps the strokes.
        drawImg.forceLayout();
        drawImg.measure(View.MeasureSpec.makeMeasureSpec(drawImg.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(drawImg.getHeight(), View.MeasureSpec.EXACTLY));
        shadowOf(editImg).clickMenuItem(R.id.action_save);
        assertEquals("正在储存..", savingLabel(editImg));
        // The test takes the screen finishing as the sign that the file has been written.
        waitFor(editImg::isFinishing);
        // 0xffff0000 is opaque red, from the red pen; the pixel started white, so red shows that
        // the save replaced the file at its own path.
        assertEquals(0xffff0000, BitmapFactory.decodeFile(file.getPath()).getPixel(45, 15));
    }

    /**
     * After a failed save, the screen must stay open;
     * cropSaveThatCannotOpenTheFileFailsAndMayBeTriedAgain relies on this to save a second time.
     */
    private static void saveFails(Activity screen) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> savingLabel(screen).equals("✗"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void doodleSaveThatCannotWriteThePictureFails() throws Exception {
        // A file that is no picture shows the app icon, which is never written over it.
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "text.png");
        Files.write(text.toPath(), "no picture".getBytes());
        saveFails(doodle(text));
        // The bytes are unchanged, so a failed save leaves the file as it was.
        assertEquals("no picture", new String(Files.readAllBytes(text.toPath())));

        File file = picture(60, 60);
        EditImg editImg = doodle(file);
        // A full disk takes no picture.
        file.delete();
        // The file is deleted first because createSymbolicLink throws if the path exists. On
        // Linux, writes to /dev/full fail with no space left, so opening succeeds but the write
        // fails.
        Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));
        saveFails(editImg);
    }

    @Test
    public void backAsksBeforeDiscardingTheDoodle() throws Exception {
        EditImg editImg = Robolectric.buildActivity(EditImg.class,
                new Intent().putExtra("url", picture(60, 60).getPath())).setup().get();
        // Back goes straight to onKeyDown with no event object; instead of finishing, the screen
        // must ask first.
        editImg.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("放弃编辑？", ((TextView) dialog.findViewById(R.id.deleteText)).getText().toString());
        assertFalse(editImg.isFinishing());
        // Only confirming the dialog finishes the screen.
        dialog.findViewById(R.id.deleteConfirm).performClick();
        assertTrue(editImg.isFinishing());
    }

    @Test
    public void cropIsSquareAndRotated() throws Exception {
        // An 80 by 40 picture: columns 0..39 are black, the rest white.
        File file = picture(80, 40);
        CropImg cropImg = crop(file);
        // Rotation is applied before the save, so the saved crop is the rotated one.
        shadowOf(cropImg).clickMenuItem(R.id.action_rotate);
        shadowOf(cropImg).clickMenuItem(R.id.action_save);
        assertEquals("正在储存..", savingLabel(cropImg));
        waitFor(cropImg::isFinishing);
        Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // Turned a quarter to the right, the black half is on top.
        assertEquals(Color.BLACK, cropped.getPixel(1, 1));
        // The test checks one pixel inside each corner on the left side, away from the border
        // rows: black near the top and white near the bottom, as a left half turned right would
        // be.
        assertEquals(Color.WHITE, cropped.getPixel(1, cropped.getHeight() - 2));

        // The screen is laid out while the decode still waits for the file, a pipe written after.
        byte[] photo = Files.readAllBytes(picture(400, 240).toPath());
        file.delete();
        // mkfifo needs that command on the system; reading a named pipe blocks until a writer
        // opens it, so the screen is laid out before any picture bytes exist.
        new ProcessBuilder("mkfifo", file.getPath()).start().waitFor();
        CropImg later = Robolectric.buildActivity(CropImg.class,
                new Intent().putExtra("picUrl", file.getPath())).setup().get();
        // Opening a pipe for writing blocks until the screen's reader has it open, so the bytes
        // reach the decode rather than a plain file.
        Files.write(file.toPath(), photo);
        // Removing the pipe after the bytes pass lets the save create an ordinary file at that
        // path.
        file.delete();
        ImageView shown = later.findViewById(com.edmodo.cropper.R.id.ImageView_image);
        waitFor(() -> shown.getDrawable() != null);
        // The crop frame is read after the late decode and must be square to within one pixel, so
        // it fits the picture that arrived after layout.
        RectF frame = ((CropImageView) later.findViewById(R.id.CropImageView)).getActualCropRect();
        assertEquals(frame.width(), frame.height(), 1);
        shadowOf(later).clickMenuItem(R.id.action_save);
        waitFor(later::isFinishing);
        cropped = BitmapFactory.decodeFile(file.getPath());
        // This save must also come out square.
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    @Test
    public void cropSaveThatCannotOpenTheFileFailsAndMayBeTriedAgain() throws Exception {
        File file = picture(80, 40);
        CropImg cropImg = crop(file);
        file.delete();
        // A directory with the picture's name cannot be opened as a file to write, so the save
        // fails.
        file.mkdir();
        saveFails(cropImg);
        // With the directory gone, the same screen's second save can create the file.
        file.delete();
        shadowOf(cropImg).clickMenuItem(R.id.action_save);
        waitFor(cropImg::isFinishing);
        // The test expects a square crop of the 80 by 40 picture to be 40 wide, its shorter side.
        assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
        // Until it is gone, the closing screen still draws the picture.
        cropImg.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }
}
