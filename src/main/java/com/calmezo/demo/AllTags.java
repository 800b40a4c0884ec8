/*
 * Builds a multiple-choice list of the distinct user tags across all note rows, once in onCreate.
 * The confirm button returns the ticked tags to the caller. The set keeps the order in which each
 * tag first appears, and rows come in _noteId order, so the list follows note creation order. For
 * example, rows "a," and "b,c," list a, b, c.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists every tag used in the notes; the ticked ones go back to Note as "tags" with result code 1.
 */
public class AllTags extends AppCompatActivity {
    private ListView tagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tags);
        // userTag holds "a,b," for tags; "" is unset, "0" no tags and "1" the tutorial.
        Set<String> tags = new LinkedHashSet<String>();
        // The sort by _noteId, together with the LinkedHashSet, fixes the order in which the tags
        // are shown.
        Cursor cursor = UseDatabase.getInstance(this).getReadableDatabase()
                .query("note", new String[]{"userTag"}, null, null, null, null, "_noteId");
        while (cursor.moveToNext()) {
            String userTag = cursor.getString(0);
            // A null column is skipped. split drops trailing empties, so "b,c," gives b and c. An
            // unset "" still yields one empty piece, which the check below drops.
            if (userTag != null)
                for (String tag : userTag.split(","))
                    if (!tag.equals("") && !tag.equals("0") && !tag.equals("1"))
                        tags.add(tag);
        }
        cursor.close();
        tagList = (ListView) findViewById(R.id.tagList);
        tagList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>(tags)));
        findViewById(R.id.tagsConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> chosen = new ArrayList<String>();
                // Positions that were never ticked read as false from this sparse array.
                SparseBooleanArray checked = tagList.getCheckedItemPositions();
                for (int i = 0; i < tagList.getCount(); i++)
                    if (checked.get(i))
                        chosen.add((String) tagList.getItemAtPosition(i));
                Intent intent = new Intent();
                // The array follows list order, not the order of ticking, so ticking c and then a
                // still sends a, c.
                intent.putExtra("tags", chosen.toArray(new String[0]));
                // The result code is 1 and not RESULT_OK (-1), because the caller tells this
                // result apart by that code.
                setResult(1, intent);
                finish();
                // This must follow finish() so that the exit animation replaces the default one.
                overridePendingTransition(0, R.anim.zoomout_turnright);
            }
        });
    }
}
