/*
 * Runs on the IntentService worker thread, which handles one intent at a time. It reads the server
 * address, opens a POST connection and writes the parts in a fixed order: the nine text fields,
 * then each picture path that names an existing file, then the closing boundary. Reading the
 * response code completes the exchange. Any IOException ends the backup and is only logged, so
 * nothing goes back to the sender and no retry happens.
 */
package com.calmezo.demo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Backs a note up: posts the extras Note hands over, and the note and answer pictures, to the
 * backup server as one multipart/form-data request. The server is the "Settings" preference
 * "backupServer", by default the string resource backup_server.
 */
public class UploadIntentService extends IntentService {
    /**
     * Each part starts with "--" plus this string, and the body ends with "--" plus it plus "--".
     * Its value must match the one in the Content-Type header.
     */
    private static final String BOUNDARY = "----NoteBackupBoundary";
    /**
     * Every listed name is sent, even when the extra is absent, and an absent extra is sent as an
     * empty value. The picture paths go out here as text as well as file parts below.
     */
    private static final String[] TEXT_PARTS = {"userID", "noteText", "theNoteTime", "picPath",
            "noteTag", "noteReason", "userTags", "picPath2", "isFinished"};

    public UploadIntentService() {
        super("UploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        String server = getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("backupServer", getString(R.string.backup_server));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (String name : TEXT_PARTS) {
                // Bundle.get accepts any type, and the string concatenation below uses toString.
                // For example, an int extra of 0 is sent as "0".
                Object value = bundle.get(name);
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
                        + "\"\r\n\r\n" + (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
            }
            // Each pair maps an extra key to its form field name, so picPath is sent as notePic
            // and picPath2 as answerPic.
            String[][] pictures = {{"picPath", "notePic"}, {"picPath2", "answerPic"}};
            for (String[] picture : pictures) {
                String path = bundle.getString(picture[0]);
                // A null path, or a path that is not a regular file, skips that part entirely. A
                // note without pictures therefore sends only the text parts.
                if (path == null || !new File(path).isFile())
                    continue;
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + picture[1]
                        + "\"; filename=\"" + new File(path).getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(path);
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the file, which stops the loop. A non-empty buffer
                // never reads 0.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                in.close();
                // The CRLF ends the file bytes before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            // getResponseCode waits for the server's reply, so the request is finished before
            // disconnect.
            Log.i("UploadIntentService", "backup answered " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Log.w("UploadIntentService", "backup failed", e);
        }
    }
}
