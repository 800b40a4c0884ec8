/*
 * Shows one picture full screen. onCreate chooses the path once from the intent extras and keeps
 * it in picUrl. Every onResume loads it again. The menu hands that same path to the doodle editor
 * and to the cropper, and each of them expects it under a different extra key. Nothing here writes
 * the file, so any change seen on return comes from those screens.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows the note picture ("url", when "notePic" is 1) or the answer picture ("url2") full screen,
 * and opens EditImg or CropImg on it.
 */
public class NoteImg extends AppCompatActivity {
    private ImageView noteImg;
    private String picUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_img);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // A missing "notePic" extra defaults to 1 and picks "url". Any other value, such as 0,
        // picks "url2", which may be null if that extra is absent.
        picUrl = intent.getIntExtra("notePic", 1) == 1 ? intent.getStringExtra("url")
                : intent.getStringExtra("url2");
        noteImg = (ImageView) findViewById(R.id.noteImg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read from the file each time, so a doodle or crop saved over it shows.
        Glide.with(this).load(picUrl).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(noteImg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note_img, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // EditImg reads the path under "url", while CropImg below reads it under "picUrl".
                startActivity(new Intent(this, EditImg.class).putExtra("url", picUrl));
                break;
            case R.id.action_crop:
                startActivity(new Intent(this, CropImg.class).putExtra("picUrl", picUrl));
                break;
        }
        // Both menu cases break here and do not return true, so super still sees the item.
        return super.onOptionsItemSelected(item);
    }
}
