package com.calmezo.demo;

import android.content.Intent;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Crops the image at the "picUrl" path and writes the result back to the same file as a PNG.
 */
public class CropImg extends AppCompatActivity {
    private CropImageView cropImageView;
    private Toolbar toolbar;
    Bitmap croppedImage;
    private Bitmap bitmap;
    private String mPhotoPath;
    private LinearLayout cropLayout;
    private static final String ASPECT_RATIO_X =
            "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y =
            "ASPECT_RATIO_Y";
    /**
     * 10:10 is a square crop frame.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
    private static final int ON_TOUCH = 1;
    private static final int ROTATE_NINETY_DEGREES = 90;
    private LoadToast loadToast = null;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The ratio fields survive activity recreation through the saved-state bundle.
        bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
        bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
        mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_img);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置透明底部导航栏
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("剪裁");
        toolbar.setBackgroundColor(0xFF343434);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit animation must be set around finish() to take effect when this screen
                // closes.
                overridePendingTransition(0, R.anim.zoomout_turnright);
                finish();
            }
        });

        Intent intent = getIntent();
        // This path is both source and destination, so saving overwrites the original file.
        mPhotoPath = intent.getStringExtra("picUrl");

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
                DEFAULT_ASPECT_RATIO_VALUES);
        cropLayout = (LinearLayout) findViewById(R.id.cropLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Decoding runs off the main thread, and on a resume only while no picture was decoded, so
        // returning to this screen keeps the rotation and never reads the file mid-save.
        if (bitmap == null)
            new Thread(new GetImg()).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop_img, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rotate:
                // A non-null loadToast means a save has started. Only a failed save resets it, so
                // until then further rotate or save requests only show the Snackbar.
                if (loadToast == null) {
                    cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
                } else {
                    Snackbar.make(cropLayout, "别急..正在储存",Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.action_save:
                if (loadToast == null) {
                    loadToast = new LoadToast(this);
                    loadToast.setText("正在储存..");
                    loadToast.setTranslationY(100);
                    loadToast.show();
                    // The crop is read from the view on the main thread before the worker starts.
                    // The worker touches only the resulting bitmap.
                    croppedImage = cropImageView.getCroppedImage();
                    new Thread(new SaveImg()).start();
                } else {
                    Snackbar.make(cropLayout, "别急..正在储存",Snackbar.LENGTH_LONG).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SaveImg implements Runnable {

        @Override
        public void run() {
            File photoFile = new File(mPhotoPath);
            boolean saved = false;
            try {
                FileOutputStream out = new FileOutputStream(photoFile);
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                saved = croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Message 2 is sent once the whole crop is written, so the activity finishes; when
            // opening, writing or closing the file failed, 3 reports it and keeps the screen.
            Message message = new Message();
            message.what = saved ? 2 : 3;
            handler.sendMessage(message);
        }
    }

    private class GetImg implements Runnable {

        @Override
        public void run() {
            // Catching OutOfMemoryError lets a too-large file leave bitmap null. The handler then
            // skips showing it.
            try {
                bitmap = BitmapFactory.decodeFile(mPhotoPath);
            } catch (OutOfMemoryError e) {

            }
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the main thread. Message 1 means decoding finished, 2 means saving finished and 3
     * means saving failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The view stays gone until it holds the picture: laid out without one, it
                    // would set its fixed frame ratio from an empty picture and lose the 10:10.
                    if (bitmap != null) {
                        cropImageView.setImageBitmap(bitmap);
                        cropImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    loadToast.success();
                    // The crop is recycled to free its pixel memory before finishing. Nothing may
                    // draw it afterwards; the picture the view may still draw waits for onDestroy.
                    croppedImage.recycle();
                    croppedImage = null;
                    finish();
                    break;
                case 3:
                    loadToast.error();
                    // Lets the user rotate or save again.
                    loadToast = null;
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
