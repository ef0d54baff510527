/*
 * Checks MainActivity's round trip through the video picker under Robolectric: the request it
 * sends, and the extras it gives EditActivity for file: and MediaStore content: URIs. It also
 * checks that a cancelled pick finishes without opening anything. pick feeds a result straight
 * back through the shadow and returns whatever was started next.
 */
package com.quarelin.videocreditwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the launcher, checks that it asks for a video and answers with uri; returns the editor's intent. */
    private static Intent pick(MainActivity activity, int result, Uri uri) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        // A null uri sends no data intent, as a cancelled picker would.
        shadowOf(activity).receiveResult(request, result, uri == null ? null : new Intent().setData(uri));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pickingAFileOpensTheEditorOnIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent edit = pick(activity, Activity.RESULT_OK, Uri.parse("file:///sdcard/Movies/clip.mp4"));
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("file:///sdcard/Movies/clip.mp4", edit.getStringExtra("uri"));
        assertEquals("/sdcard/Movies/clip.mp4", edit.getStringExtra("path"));
        // The editor is then built from that very intent, to show it reads both extras as sent.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertEquals("file:///sdcard/Movies/clip.mp4", shadowOf((VideoView) editor.findViewById(R.id.video_preview)).getVideoURIString());
        assertEquals("/sdcard/Movies/clip.mp4", editor.filepath);
    }

    @Test
    public void aContentUriIsResolvedToItsFilePath() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "picked.mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        // The inserted row gives a content: URI, so getPath must go through the DATA column. Only
        // the path's shape is checked, since the stored name may gain extra characters.
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent edit = pick(activity, Activity.RESULT_OK, uri);
        assertEquals(uri.toString(), edit.getStringExtra("uri"));
        String path = edit.getStringExtra("path");
        assertTrue(path, path.matches("/.*/Movies/picked.*\\.mp4"));
    }

    @Test
    public void aCancelledPickEndsTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After a cancel, finish runs but nothing else is started, so the next started activity is
        // null.
        assertNull(pick(activity, Activity.RESULT_CANCELED, null));
    }
}
