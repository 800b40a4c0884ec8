/*
 * An activity that loads a picture file, lets the user draw on it in a DrawImg and writes the
 * result back over the same file. onCreate reads the path from the intent extra "url" and starts a
 * background decode. Both that thread and the save thread report to the handler with what 0 for a
 * loaded picture, 1 for a finished save and 2 for a failed one. The menu picks pen colors, the
 * eraser or saving, and back or the up arrow asks for confirmation before leaving without saving.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.steamcrafted.loadtoast.LoadToast;

public class EditImg extends AppCompatActivity {

    private Bitmap bitmap;
    private String url;
    private AlertDialog alertDialog;
    private LoadToast loadToast;
    /**
     * Written by the loader thread and read by the save thread.
     */
    private boolean isIcon = false;

    private LinearLayout editLayout;
    private Toolbar toolbar;
    private DrawImg drawImg;

    /**
     * The handler is created on the main thread, so handleMessage runs there and can update views,
     * which the worker threads must not do.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The view shows bitmap itself, while SetBitmap keeps a mutable copy that
                    // saving draws into.
                    drawImg.setImageBitmap(bitmap);
                    drawImg.SetBitmap(bitmap);
                    break;
                case 1:
                    // The save succeeded, so the toast shows success and the editor closes with
                    // the same exit animation as a confirmed discard.
                    loadToast.success();
                    finish();
                    overridePendingTransition(0, R.anim.zoomout_turnright);
                    break;
                case 2:
                    loadToast.error();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View deleteView = LayoutInflater.from(EditImg.this).inflate(R.layout.activity_delete_note, null);
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
            deleteDialog.setView(deleteView);
            alertDialog = deleteDialog.show();

            TextView text = (TextView) deleteView.findViewById(R.id.deleteText);
            text.setText("放弃编辑？");

            TextView deleteOK = (TextView) deleteView.findViewById(R.id.deleteConfirm);
            deleteOK.setText("放弃");
            TextView deleteNO = (TextView) deleteView.findViewById(R.id.deleteCancel);
            deleteNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            deleteOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                    overridePendingTransition(0, R.anim.zoomout_turnright);
                }
            });
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_img);

        editLayout = (LinearLayout) findViewById(R.id.editLayout);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("涂鸦");
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        url = getIntent().getStringExtra("url");
        drawImg = (DrawImg) findViewById(R.id.drawImg);

        // The picture appears in the view only once message 0 arrives from this thread.
        new Thread(new GetNoteImg()).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_img, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_save:

                // DrawImg now refuses new gestures, and nothing turns drawing back on after a
                // failed save.
                drawImg.finishDraw(false);

                // A new toast is made for each save, and the handler's success or error call
                // updates this one.
                loadToast = new LoadToast(EditImg.this);
                loadToast.setText("正在储存..");
                loadToast.setTranslationY(100);
                loadToast.show();

                new Thread(new SaveImg()).start();

                break;

            case R.id.action_pen_black:
                // Each tool tints the toolbar and sets DrawImg through cleanPaint, where model 0
                // with color 1, 2 or 3 is the black, blue or red pen and model 1 is the eraser. A
                // snackbar then names the chosen tool.
                toolbar.setBackgroundColor(0xff343434);
                drawImg.cleanPaint(0, 1);

                Snackbar.make(editLayout, "黑笔", Snackbar.LENGTH_SHORT).show();

                break;
            case R.id.action_pen_blue:
                toolbar.setBackgroundColor(0xff2980b9);
                drawImg.cleanPaint(0, 2);

                Snackbar.make(editLayout, "蓝笔", Snackbar.LENGTH_SHORT).show();

                break;
            case R.id.action_pen_red:
                toolbar.setBackgroundColor(0xffc0392b);
                drawImg.cleanPaint(0, 3);

                Snackbar.make(editLayout, "红笔", Snackbar.LENGTH_SHORT).show();

                break;
            case R.id.action_eraser:
                toolbar.setBackgroundColor(0xffbdc3c7);
                drawImg.cleanPaint(1, 0);

                Snackbar.make(editLayout, "橡皮", Snackbar.LENGTH_SHORT).show();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private class GetNoteImg implements Runnable {

        @Override
        public void run() {

            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);

            // The display size sets the target. A 4000x3000 file on a 1080x1920 display gives
            // 4000/1080 = 3 against 3000/1920 = 1, so the factor is 3. A file smaller than the
            // display gives 0, which decodes at full size.
            options.inSampleSize = (options.outWidth / width > options.outHeight / height) ?
                    (options.outWidth / width):(options.outHeight / height);

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            // An out-of-memory error leaves bitmap null and falls through to the icon below, which
            // saving never writes over the file.
            try {
                bitmap = BitmapFactory.decodeFile(url, options);
            }

            catch (OutOfMemoryError e) {}

            if (bitmap == null) {
                isIcon = true;
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
            }

            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    }

    private class SaveImg implements Runnable {

        @Override
        public void run() {
            // Merges the overlay into the view's image copy on this worker thread, and that copy,
            // strokes included, is what gets written to the original path.
            Bitmap sBitmap = drawImg.saveBitmap();
            File photo = new File(url);
            FileOutputStream fos = null;

            Message msg = new Message();

            try {
                if (isIcon)
                    throw new FileNotFoundException(url);
                fos = new FileOutputStream(photo);
                // PNG is lossless, so the quality of 100 has no effect. The file at url is
                // replaced.
                // 1 only once the file opened and the whole picture was written; a missing file,
                // a failed write or the icon gives 2 instead.
                msg.what = sBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos) ? 1 : 2;
            }

            catch (FileNotFoundException e) {
                e.printStackTrace();
                msg.what = 2;
            }

            // the stream stays null when the file could not be opened
            if (fos != null) {
                try {
                    fos.flush();
                }

                catch (IOException e) {
                    e.printStackTrace();
                    msg.what = 2;
                }

                try {
                    fos.close();
                }

                catch (IOException e) {
                    e.printStackTrace();
                    msg.what = 2;
                }
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees both bitmaps held by the view, so the view must not be drawn again afterwards.
        drawImg.recycleBitmap();
        System.gc();
    }
}
