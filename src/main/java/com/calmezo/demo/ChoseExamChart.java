/*
 * Works as a subject picker whose list entries are not filled in by this code. A tap returns the
 * tapped entry as a string under "class" with result code 1 and closes. CloseClass inherits all of
 * this unchanged.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lists the exam subjects; a tap sends the subject back as "class" with result code 1.
 */
public class ChoseExamChart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_exam_chart);
        ListView classList = (ListView) findViewById(R.id.classList);
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The cast assumes that every list item is a String. Result code 1, not RESULT_OK,
                // is what the caller checks for a subject.
                intent.putExtra("class", (String) parent.getItemAtPosition(position));
                setResult(1, intent);
                finish();
            }
        });
    }
}
