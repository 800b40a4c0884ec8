/*
 * Shows one stored wrong-answer note at a time and lets the user edit its text, subject, reason,
 * tags, star rating, question picture and answer picture. GetInfro reads the note at `position`
 * through UseDatabase, fills the views and keeps each loaded value in the matching view's tag.
 * Back, the toolbar arrow, the done toggle or a vertical swipe call ReadyForSave. That starts a
 * ReSetNote thread, which compares the views with those tags, writes the changed columns and may
 * start UploadIntentService. When the thread finishes it posts to the handler, and CHANGE decides
 * whether the activity closes or reloads the neighbouring note. Picture changes go through
 * ChangePhoto and onActivityResult, with whichOne naming the target picture.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class Note extends AppCompatActivity implements OnClickListener {

    private CardView addAnswerPic;
    private ImageView notePhoto, answerPhoto;
    private LinearLayout tips, tips0;
    private EditText noteText;
    private TextView noteTime, noteTag, noteReason, seeMore;
    private NestedScrollView scrollView;
    private RatingBar ratingBar;
    /**
     * theNoteTime also serves as the key of the note's row in the answer table. picPath and
     * picPath2 use the empty string for "no picture".
     */
    private String theClass,  theNoteTime, picPath, picPath2, userID;
    private String userTags = "";
    private SwipyRefreshLayout swipyrefreshlayout;
    /**
     * position indexes the list of notes filtered by subject, star level and finished state;
     * isFinished is 0 or 1 and the done menu item flips it.
     */
    private int position, isUploaded, isFinished;
    private FloatingActionButton shareButton;
    private TagGroup tagGroup;
    private AboutNotes aboutNotes;
    /**
     * Count of notes in the filtered list, refreshed by each GetInfro; the swipe handler uses it
     * as the upper bound for position.
     */
    private int allNum;
    /**
     * Created on the main thread, so the background save and delete threads reach the views and
     * finish() through this handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reload after a swipe save: the star level was parked in the share button's tag
                // by initVal, and position has already been moved by the swipe handler.
                case 11://重设页面
                    hasAnswerPic=false;
                    GetInfro((int) shareButton.getTag());
                    break;
                // 111 closes the screen after a plain save and 333 after a delete; both use the
                // same exit animation.
                case 111:
                    finish();
                    overridePendingTransition(0, R.anim.zoomout_turnright);
                    break;
                case 333:
                    finish();
                    overridePendingTransition(0, R.anim.zoomout_turnright);
                    break;
            }
        }
    };
    /**
     * Primary key of the displayed note, used by both the save and the delete.
     */
    private int note_id;
    /**
     * CHANGE picks the message sent after saving: false closes the activity, true reloads at the
     * new position.
     */
    private boolean hasAnswerPic = false, CHANGE = false;
    /**
     * 1 targets the note picture and 2 the answer picture; ChangePhoto's camera path and
     * onActivityResult both read it.
     */
    private int whichOne = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued finish or reload messages so they are not handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not close the screen directly: it starts a save, and the activity finishes
        // only when the save thread posts 111.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CHANGE = false;
            ReadyForSave();
            return false;
        }
        return false;
    }

    private void ReadyForSave() {
        // alwaysBackup 0 (the default) means upload only over Wi-Fi, any other value means upload
        // on any connection, and only notes with isUploaded 0 are sent. Example: alwaysBackup 0,
        // Wi-Fi off, isUploaded 0 gives no upload.
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        final int alwaysBackup = settings.getInt("alwaysBackup", 0);

        // The ReSetNote constructor runs here on the calling thread and rebuilds userTags, which
        // StartUploadService puts in its bundle, so this line has to come before the upload is
        // started.
        new Thread(new ReSetNote(alwaysBackup)).start();
        //判断存储
        if (alwaysBackup == 0) {
            if (isWifiConnected(this)
                    && this.isUploaded == 0)
                StartUploadService();
        } else {
            if (this.isUploaded == 0)
                StartUploadService();
        }
    }

    private void StartUploadService() {
        // Values are read from the views at call time, so the service receives the current edits
        // even if the database write has not yet run.
        Bundle bundle = new Bundle();
        bundle.putString("userID", this.userID);
        bundle.putString("noteText", this.noteText.getText().toString());
        bundle.putString("theNoteTime", this.theNoteTime);
        bundle.putString("picPath", this.picPath);
        bundle.putString("noteTag", this.noteTag.getText().toString());
        bundle.putString("noteReason", this.noteReason.getText().toString());
        bundle.putString("userTags", this.userTags);
        bundle.putString("picPath2", this.picPath2);
        bundle.putInt("isFinished", this.isFinished);
        Intent intent = new Intent(this, UploadIntentService.class);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Background save: it writes the text columns that differ from their loaded values, writes
     * pic, finish and starNum every time, and sets upload when the same test as ReadyForSave
     * passes.
     */
    private class ReSetNote implements Runnable {
        private int alwaysBackup;

        /**
         * Joins the chips as comma-terminated text into userTags, e.g. chips [a, b] give "a,b,".
         * The save thread compares the result with the loaded string kept in the tagGroup tag.
         */
        public ReSetNote(int alwaysBackup) {
            this.alwaysBackup = alwaysBackup;
            String[] theTags = tagGroup.getTags();
            userTags = "";
            for (int i = 0; i < theTags.length; i++)
                userTags += theTags[i] + ",";
        }

        @Override
        public void run() {

            // The answer picture lives in the answer table keyed by note time, not in the note
            // row, so it gets its own update whenever an answer path is set and hasAnswerPic is
            // false.
            if (!hasAnswerPic && !picPath2.equals("")) {
                ContentValues values = new ContentValues();
                values.put("pic", picPath2);
                UseDatabase.update(values, "answer", "noteTime", theNoteTime);
            }
            String newNoteText = noteText.getText().toString();
            ContentValues newValue = new ContentValues();

            // The tag holds the raw string loaded by GetInfro. Example: loaded "0" with no chips
            // rebuilds to "", which differs, so userTag is written as "".
            String userTagsBefore = (String) tagGroup.getTag();

            if (!userTags.equals(userTagsBefore))
                newValue.put("userTag", userTags);
            // noteText's tag was set to the loaded text, so an untouched note leaves the content
            // column alone.
            String oldNoteText = (String) noteText.getTag();
            if (!oldNoteText.equals(newNoteText)) {
                newValue.put("content", newNoteText);
            }
            // pic is written unconditionally, so an emptied path is stored as "" as well.
            newValue.put("pic", picPath);
            String tagB = (String) noteTag.getTag();
            if (!tagB.equals(noteTag.getText().toString()))
                newValue.put("tag", noteTag.getText().toString());
            String reasonB = (String) noteReason.getTag();
            if (!reasonB.equals(noteReason.getText().toString()))
                newValue.put("reason", noteReason.getText().toString());
            // finish is written on every save, which is how the done menu toggle persists.
            newValue.put("finish", isFinished);
            //判断存储
            if (this.alwaysBackup == 0) {
                if (isWifiConnected(Note.this)
                        && isUploaded == 0)
                    newValue.put("upload", 1);
            } else {
                if (isUploaded == 0)
                    newValue.put("upload", 1);
            }
            // The rating listener keeps the tag as the int rating, and GetInfro seeds it with the
            // loaded value.
            newValue.put("starNum", (int) ratingBar.getTag());
            // note_id still names the note being left even after a swipe has moved position,
            // because it changes only when GetInfro reloads.
            UseDatabase.update(newValue, "note", "_noteId", note_id + "");
            // The outcome is posted to the main thread so finish() or the reload runs there.
            if (!CHANGE) {
                Message message = Message.obtain();
                message.what = 111;
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 11;
                handler.sendMessage(message);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        CollapsingToolbarLayout collapsing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsing_toolbar.setTitle("错题");
        collapsing_toolbar.setContentScrimColor(Color.TRANSPARENT);
        initView();
        // Extras default to star level 3, position 0 and unfinished. They must be read before
        // initVal, because initVal loads the note from them.
        Bundle bundle = getIntent().getExtras();
        int starLevel = bundle.getInt("starLevel", 3);
        this.position = bundle.getInt("position", 0);
        this.theClass = bundle.getString("class");
        this.userID = bundle.getString("userID");
        this.isUploaded = bundle.getInt("isUploaded");
        this.isFinished = bundle.getInt("isFinish", 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The navigation bar colour is set only on Lollipop and later, where the method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(0xff2196f3);
        initVal(starLevel);
        ShowIntroduce();

    }
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onKeyDown, so it saves and closes exactly as Back does.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onKeyDown(KeyEvent.KEYCODE_BACK,null);
            }
        });
        notePhoto = (ImageView) findViewById(R.id.notePhoto);
        answerPhoto = (ImageView) findViewById(R.id.answerPhoto);
        tips = (LinearLayout) findViewById(R.id.tips);
        tips0 = (LinearLayout) findViewById(R.id.tips0);
        noteText = (EditText) findViewById(R.id.noteText);
        noteTime = (TextView) findViewById(R.id.noteTime);
        noteTag = (TextView) findViewById(R.id.noteTag);
        noteReason = (TextView) findViewById(R.id.noteReason);
        addAnswerPic = (CardView) findViewById(R.id.addAnswerPic);
        tagGroup = (TagGroup) findViewById(R.id.tagGroup);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        seeMore = (TextView) findViewById(R.id.seeMore);
        shareButton = (FloatingActionButton) findViewById(R.id.shareButton);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
    }
    private void initVal(int starLevel) {
        // Obtained with this context before the first database read in GetInfro below.
        UseDatabase.getInstance(this);
        tips.setOnClickListener(this);
        tips0.setOnClickListener(this);
        noteReason.setOnClickListener(this);
        noteTag.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The share button's tag keeps the star level for the reload triggered by handler message
        // 11.
        shareButton.setTag(starLevel);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    // Pulling down moves to the previous note. Example: position 3 saves note 3,
                    // then position becomes 2 and the save thread's message 11 reloads index 2. At
                    // position 0 the spinner is stopped and nothing is saved.
                    case TOP:
                        if (position > 0) {
                            CHANGE = true;
                            // Saves like Back does: the upload flag is set only when the note is
                            // also sent to the backup server.
                            ReadyForSave();
                            position--;
                            Toast.makeText(Note.this, "加载上一篇", Toast.LENGTH_SHORT).show();
                        } else {
                            swipyrefreshlayout.setRefreshing(false);
                            Toast.makeText(Note.this, "已经是第一篇", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case BOTTOM:
                        // Pulling up moves to the next note. With allNum 5, position 4 is the last
                        // one, so the swipe only stops the spinner.
                        if (position < allNum - 1) {
                            CHANGE = true;
                            ReadyForSave();
                            position++;
                            // The next note is shown from the top; the previous-note branch keeps
                            // the scroll offset.
                            scrollView.scrollTo(0,0);
                            Toast.makeText(Note.this, "加载下一篇", Toast.LENGTH_SHORT).show();
                        } else {
                            swipyrefreshlayout.setRefreshing(false);
                            Toast.makeText(Note.this, "已经是最后一篇", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        // The bar is editable, and the listener stores the truncated int in its tag, so a rating
        // of 3.5 would be saved as 3.
        ratingBar.setIsIndicator(false);
        ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingBar.setTag((int) rating);
            }
        });
        // The spinner shows while the first note loads, and GetInfro turns it off at its end.
        swipyrefreshlayout.setRefreshing(true);
        GetInfro(starLevel);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The "free" setting picks which subject picker opens; both use request 0, and
            // onActivityResult accepts their answer only with result code 1.
            case R.id.noteTag:
                SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                int free = settings.getInt("free", 0);
                //如果是免费用户
                if (free == 0) {
                    Intent intent = new Intent(Note.this, ChoseExamChart.class);
                    intent.putExtra("request", 0);
                    this.startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(Note.this, CloseClass.class);
                    intent.putExtra("request", 0);
                    this.startActivityForResult(intent, 0);
                }
                break;
            case R.id.tips0:
                // tips0 is the placeholder shown where the note picture goes, and tips is the one
                // for the answer picture.
                whichOne = 1;
                ChangePhoto();
                break;
            case R.id.tips:
                whichOne = 2;
                ChangePhoto();
                break;
            // Request 9 is shared with the reason picker. The tag result is told apart by result
            // code 1 with a "tags" extra, the reason result by a "theNum" extra.
            case R.id.seeMore:
                Intent intent = new Intent(Note.this, AllTags.class);
                intent.putExtra("userID", this.userID);
                this.startActivityForResult(intent, 9);
                overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                break;
            case R.id.noteReason:
                Intent reasonIntent = new Intent(Note.this, SetReason.class);
                reasonIntent.putExtra("reason", noteReason.getText().toString());
                this.startActivityForResult(reasonIntent, 9);
                overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                break;
            case R.id.notePhoto:
                // The path is kept under its own key (Glide owns the plain tag) and is set only
                // once a picture is shown, so a tap on an empty image does nothing.
                if (notePhoto.getTag(R.id.pic_path) != null) {
                    Intent intent3 = new Intent(Note.this, NoteImg.class);
                    intent3.putExtra("url", this.picPath);
                    intent3.putExtra("url2", this.picPath2);
                    intent3.putExtra("notePic", 1);
                    this.startActivity(intent3);
                }
                break;
            case R.id.answerPhoto:
                if (answerPhoto.getTag(R.id.pic_path) != null) {
                    Intent intent3 = new Intent(Note.this, NoteImg.class);
                    intent3.putExtra("url", this.picPath);
                    intent3.putExtra("url2", this.picPath2);
                    intent3.putExtra("notePic", 0);
                    this.startActivity(intent3);
                }
                break;
            // The floating button and the share menu item share the same path.
            case R.id.shareButton:
                ShareNote();
                break;
            default:
                break;

        }

    }

    private void ShowIntroduce() {
        // The sequence ID makes the showcase library play this two-step guide only once.
        final ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200);
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "SHOW_ID_note");
        sequence.setConfig(config);
        sequence.addSequenceItem(tagGroup, "输入标签，之后可按照标签搜索", "知道喽");
        sequence.addSequenceItem(noteReason, "选择自己的错误原因，易于管理", "知道喽");
        sequence.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //当原因改变
        if (requestCode == 9 && intent != null)
            switch (intent.getIntExtra("theNum", 0)) {
                case 1:
                    noteReason.setText("粗心大意");
                    break;
                case 2:
                    noteReason.setText("概念不清");
                    break;
                case 3:
                    noteReason.setText("思路错误");
                    break;
                case 4:
                    noteReason.setText("审题错误");
                    break;
                case 5:
                    noteReason.setText(intent.getStringExtra("theOtherReason"));
                    break;
            }
        // For the camera (request 1) the target path was stored before launch. With RESULT_OK this
        // branch redraws from that path, otherwise it drops the path, and whichOne picks the note
        // picture (1) or the answer picture (2).
        if (requestCode == 1 && resultCode != RESULT_OK) {
            if (whichOne == 1)
                picPath = "";
            else
                picPath2 = "";
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (whichOne == 1) {
                notePhoto.setImageBitmap(null);
                Glide.with(getApplicationContext())
                        .load(picPath)
                        .centerCrop()
                        .placeholder(R.mipmap.app_icon_line)
                        .crossFade()
                        .into(notePhoto);
                aboutNotePic();
            } else {
                answerPhoto.setImageBitmap(null);
                Glide.with(getApplicationContext())
                        .load(picPath2)
                        .centerCrop()
                        .placeholder(R.mipmap.app_icon_line)
                        .crossFade()
                        .into(answerPhoto);
                aboutAnswerPic();
            }
        }
        // The gallery returns a content URI, which is resolved to a file path through the
        // MediaStore DATA column. An empty or null cursor leaves the picture unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK && intent != null) {
            Uri selectedImage = intent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int colunmnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (whichOne == 1) {
                    notePhoto.setImageBitmap(null);
                    this.picPath = cursor.getString(colunmnIndex);
                    Glide.with(getApplicationContext())
                            .load(picPath)
                            .centerCrop()
                            .placeholder(R.mipmap.app_icon_line)
                            .crossFade()
                            .into(notePhoto);
                    aboutNotePic();
                } else {
                    answerPhoto.setImageBitmap(null);
                    this.picPath2 = cursor.getString(colunmnIndex);
                    Glide.with(getApplicationContext())
                            .load(picPath2)
                            .centerCrop()
                            .placeholder(R.mipmap.app_icon_line)
                            .crossFade()
                            .into(answerPhoto);
                    aboutAnswerPic();
                }
            }
            if (cursor != null)
                cursor.close();
        }
        // The subject picker answers with result code 1 and the chosen subject in "class".
        if (resultCode == 1 && requestCode == 0 && intent != null)
            noteTag.setText(intent.getStringExtra("class"));
        // Merges the picked tags into the current chips without duplicates, keeping existing chips
        // first. Example: chips [a, b] and picked [b, c] give [a, b, c].
        if (requestCode == 9 && resultCode == 1 && intent != null) {
            String[] choseTags = intent.getStringArrayExtra("tags");
            List<String> tags = Arrays.asList(choseTags);
            List<String> already = new ArrayList<String>(Arrays.asList(tagGroup
                    .getTags()));
            for (int i = 0; i < tags.size(); i++)
                if (!already.contains(tags.get(i)))
                    already.add(tags.get(i));
            tagGroup.setTags(already);
        }
    }

    private void ChangePhoto() {
        // Bottom dialog that offers taking a photo or picking one from the gallery for the picture
        // named by whichOne.
        View dailog = LayoutInflater.from(Note.this).inflate(R.layout.activity_chose_method, null);
        Builder builder = new Builder(this);
        builder.setView(dailog);
        final AlertDialog alertDialog1 = builder.show();
        TextView takePhoto1 = (TextView) dailog.findViewById(R.id.takePhoto);
        TextView chosePhoto1 = (TextView) dailog.findViewById(R.id.chosePhoto);
        takePhoto1.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                try {
                    // The photo goes to a Demo/note folder on external storage. Its path is stored
                    // before launch because the camera result carries no path back and
                    // onActivityResult loads from this field.
                    String path = Environment.getExternalStorageDirectory()
                            .toString() + "/Demo/note"; // 储存路径
                    File pathDir = new File(path);
                    if (!pathDir.exists()) {
                        pathDir.mkdirs();
                    }
                    // getTime gives a 14-digit timestamp, so each photo file is named after the
                    // second it was taken.
                    File photoFile = new File(path + "/" + getTime() + ".jpg");// 以当前时间命名文件
                    if (whichOne == 1)
                        picPath = "" + photoFile;
                    else
                        picPath2 = "" + photoFile;
                    Intent intent2 = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    Note.this
                            .startActivityForResult(intent2, 1);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(Note.this, "SD卡不可用",
                            Toast.LENGTH_SHORT).show();
                }
                alertDialog1.dismiss();
            }
        });
        chosePhoto1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Request 2 marks a gallery pick, handled by the MediaStore lookup in
                // onActivityResult.
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                Note.this.startActivityForResult(i, 2); // 回调
                alertDialog1.dismiss();
            }
        });
        // Anchors the chooser dialog to the bottom of the screen.
        Window window = alertDialog1.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(wl);
    }

    private void aboutNotePic() {
        // The pic_path tag enables the viewer on tap. Showing the addAnswerPic card here means the
        // answer picture slot appears only once a note picture exists.
        notePhoto.setTag(R.id.pic_path, picPath);
        notePhoto.setVisibility(View.VISIBLE);
        tips0.setVisibility(View.GONE);
        notePhoto.setOnClickListener(this);
        addAnswerPic.setVisibility(View.VISIBLE);
    }

    private void aboutAnswerPic() {
        // Same as aboutNotePic for the answer picture, without touching the answer card.
        answerPhoto.setTag(R.id.pic_path, picPath2);
        answerPhoto.setOnClickListener(this);
        tips.setVisibility(View.GONE);
        answerPhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads every view from the database for the current position and resets each view tag that
     * ReSetNote later compares against.
     */
    private void GetInfro(int starLevel) {
        //若是游客，则去掉“查看更多”按钮
        if (userID.equals("0")) {
            seeMore.setVisibility(View.GONE);
            seeMore.setOnClickListener(null);
        } else {
            seeMore.setVisibility(View.VISIBLE);
            seeMore.setOnClickListener(this);
        }
        // getNote takes the subject, star level and finished filters plus the position, and is
        // handed the previous result object.
        aboutNotes = UseDatabase.getNote(theClass, starLevel,
                isFinished, position, aboutNotes);
        allNum = aboutNotes.getAllNum();
        note_id = aboutNotes.getNoteID();
        //笔记内容
        String oldNoteText = aboutNotes.getNoteContent();
        // The box always holds the loaded text, so an empty note shows the hint and not the text
        // of the note shown before. The tag stores it too, so an untouched note counts as
        // unchanged when saved.
        if (oldNoteText.equals(""))
            noteText.setHint("记个笔记呗..");
        noteText.setText(oldNoteText);
        noteText.setTag(oldNoteText);
        //记录笔记时间
        theNoteTime = aboutNotes.getNoteTime();
        noteTime.setText(theNoteTime);
        //记录笔记原因
        String noteReasonBefore = aboutNotes.getNoteReason();

        // The tag keeps the loaded reason so the save writes it only if the user picked another.
        noteReason.setText(noteReasonBefore);
        noteReason.setTag(noteReasonBefore);
        //记录笔记所属科目
        noteTag.setText(theClass);
        noteTag.setTag(theClass);
        // Clears the chips first so tags of the previously shown note do not carry over after a
        // swipe.
        tagGroup.setTags();
        String userTagsBefore = aboutNotes.getUserTags();
        tagGroup.setTag(userTagsBefore);
        //1为教程
        if (userTagsBefore.equals("1"))
            tagGroup.setTags("点击即可编辑删除","输入标签后按回车即可添加");
            //0为无标签，空字符串为未设置
        else if (!userTagsBefore.equals("0")
                && !userTagsBefore.equals("")) {
            // String.split drops trailing empty strings, so a stored "a,b," gives the chips [a,
            // b].
            String[] theNoteTags = userTagsBefore.split(",");
            tagGroup.setTags(theNoteTags);
        }
        //笔记图片地址
        this.picPath = aboutNotes.getNotePic();
        // A null or empty path is normalized to "" so later equals calls work, and the answer card
        // is hidden along with the note picture.
        if (this.picPath == null || this.picPath.equals("")) {
            picPath = "";
            notePhoto.setImageBitmap(null);
            tips0.setVisibility(View.VISIBLE);
            notePhoto.setVisibility(View.GONE);
            //删除占位
            addAnswerPic.setVisibility(View.GONE);
        } else {
            Glide.with(getApplicationContext())
                    .load(picPath)
                    .centerCrop()
                    .placeholder(R.mipmap.app_icon_line)
                    .crossFade()
                    .into(notePhoto);
            aboutNotePic();
        }
        //设置星级
        int theRating = aboutNotes.getNoteRating();
        ratingBar.setRating(theRating);
        // The tag is what the save writes, so it must match the bar when a note loads.
        ratingBar.setTag(theRating);
        //答案图片地址
        picPath2 = aboutNotes.getNoteAnswerPic();
        // Empty answer picture: the tip for adding one is shown and the answer image is hidden.
        if (picPath2 == null || picPath2.equals("")) {
            picPath2 = "";
            answerPhoto.setImageBitmap(null);
            tips.setVisibility(View.VISIBLE);
            answerPhoto.setVisibility(View.GONE);
            hasAnswerPic = false;
        } else {
            tips.setVisibility(View.GONE);
            answerPhoto.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(picPath2)
                    .centerCrop()
                    .placeholder(R.mipmap.app_icon_line)
                    .crossFade()
                    .into(answerPhoto);
            aboutAnswerPic();
        }
        swipyrefreshlayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note, menu);
        // A finished note shows the undo title on the same item.
        if (isFinished == 1) {
            MenuItem menuItem = menu.findItem(R.id.action_done);
            menuItem.setTitle("撤销已完成");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Delete asks for confirmation in a custom dialog; only the confirm button starts the
            // background delete.
            case R.id.action_delete:
                View dailog2 = LayoutInflater.from(this).inflate(R.layout.activity_delete_note, null);
                Builder builder2 = new Builder(this);
                builder2.setView(dailog2);
                final AlertDialog alertDialog1 = builder2.show();
                TextView confirm = (TextView) dailog2.findViewById(R.id.deleteConfirm);
                TextView cancel = (TextView) dailog2.findViewById(R.id.deleteCancel);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog1.dismiss();
                    }
                });
                confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog1.dismiss();
                        new Thread(new DeleteRunnable()).start();
                    }
                });
                break;
            case R.id.action_share:
                ShareNote();
                break;
            case R.id.action_done:
                // Flips the finished state, then saves and closes through the Back path, so the
                // new finish value is written.
                if (isFinished == 1)
                    isFinished = 0;
                else
                    isFinished = 1;
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShareNote() {
        // Only the note picture is shared, as a local file path to QQ; with no note picture a
        // toast is shown instead.
        if (!picPath.equals("")) {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            Bundle bundle = new Bundle();
            //分享本地图片
            bundle.putString("imageLocalUrl",picPath);

            bundle.putString("appName", "StudyMan");
            bundle.putInt("req_type", 5);
            mTencent.shareToQQ(Note.this, bundle, new BaseUiListener());
            Toast.makeText(Note.this, "分享至QQ", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(Note.this, "没有图片可以分享", Toast.LENGTH_SHORT).show();
    }


    /**
     * Local time down to the second, used only for photo file names.
     */
    private String getTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date());
    }


    /**
     * Reports whether the Wi-Fi network is connected, not merely available. Returns false for a
     * null context or when there is no Wi-Fi info.
     */
    public boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null)
                return mWiFiNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Deletes the note row by id and its answer row by note time, then posts 333 so the main
     * thread closes the screen.
     */
    private class DeleteRunnable implements Runnable {

        @Override
        public void run() {
            UseDatabase.delete("note", "_noteId", note_id + "");
            UseDatabase.delete("answer", "noteTime", theNoteTime);

            Message message = Message.obtain();
            message.what = 333;
            handler.sendMessage(message);

        }

    }

}
