package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

/**
 * Picks the reason of a mistake for Note: "theNum" 1 to 4 is one of the fixed reasons, 5 a typed
 * one in "theOtherReason". The result code is RESULT_OK, since Note reads result code 1 on the
 * same request as a tag pick.
 */
public class SetReason extends AppCompatActivity {
    private EditText otherReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reason);
        otherReason = (EditText) findViewById(R.id.otherReason);
        // The current reason is offered for editing when it is none of the fixed ones.
        String reason = getIntent().getStringExtra("reason");
        String[] reasons = getResources().getStringArray(R.array.reasons);
        if (reason != null && !Arrays.asList(reasons).contains(reason))
            otherReason.setText(reason);
        ListView reasonList = (ListView) findViewById(R.id.reasonList);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendBack(new Intent().putExtra("theNum", position + 1));
            }
        });
        findViewById(R.id.reasonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = otherReason.getText().toString().trim();
                if (!typed.equals(""))
                    sendBack(new Intent().putExtra("theNum", 5).putExtra("theOtherReason", typed));
            }
        });
    }

    private void sendBack(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.zoomout_turnright);
    }
}
