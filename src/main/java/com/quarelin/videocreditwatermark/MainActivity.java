/*
 * Launches the system picker for any video and, once it answers, starts the editor with the picked
 * URI as a string and a file path resolved from it. The activity then finishes whatever the
 * result, so this screen never stays open behind the editor.
 */
package com.quarelin.videocreditwatermark;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    static final int PICK_VIDEO = 1;

    // The file path of a picked video: a file: URI's own path, else the MediaStore DATA column.
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        // With no cursor or no row, the path stays null and is passed on as a null extra.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance already has its picker request outstanding, so only a fresh start
        // launches one and no second picker opens.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, PICK_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an answer without a URI skips the editor and falls straight through
        // to finish.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent i = new Intent(MainActivity.this, EditActivity.class);
            // Concatenating with the empty string turns the Uri into its string form for the
            // extra.
            i.putExtra("uri", "" + data.getData());
            i.putExtra("path", getPath(data.getData()));
            startActivity(i);
        }
        finish();
    }
}
