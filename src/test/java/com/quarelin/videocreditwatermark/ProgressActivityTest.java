/*
 * Runs ProgressActivity end to end under Robolectric on MP4 files in external storage, with a
 * solid red 16x8 PNG as the credit. The tests decode the output to check where red appears and
 * that frame and audio track counts survive, and they check that a non-video leaves no output.
 * credit waits for the background thread by polling the status text while idling the main looper,
 * and output then turns the final message back into a file.
 */
package com.quarelin.videocreditwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    private final File dir = Environment.getExternalStorageDirectory();
    private ProgressActivity activity;

    private File creditPng() throws Exception {
        // An opaque red credit on blue video reduces inside-or-outside checks to red versus blue.
        Bitmap bmp = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        File png = new File(dir, "credit.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Runs ProgressActivity to its end and returns its closing message. */
    private String credit(File video, int position) throws Exception {
        Intent intent = new Intent().putExtra("uri", "file://" + video).putExtra("position", position)
                .putExtra("path", video.getPath()).putExtra("credit", creditPng().getPath());
        activity = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.txt_status);
        // Up to 3000 rounds of 20 ms, about a minute, idling the main looper each time so the
        // posted UI updates, including the final message, are applied.
        for (int i = 0; i < 3000 && status.getText().toString().startsWith("Crediting"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    private File output(String message) {
        // Takes everything after the success prefix; a failure message would yield a wrong path
        // and fail the folder check.
        File out = new File(message.substring("Video saved to ".length()));
        assertEquals(new File(dir, "VideoCreditWatermark"), out.getParentFile());
        return out;
    }

    /** The RGB of the output frame's pixel at x, y. */
    private static int[] rgb(Picture frame, int x, int y) {
        // Converts the whole frame to packed RGB, then reads three bytes at 3·(y·width + x),
        // adding 128 to undo jcodec's signed storage.
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        byte[] data = rgb.getPlaneData(0);
        int i = 3 * (y * rgb.getWidth() + x);
        return new int[]{data[i] + 128, data[i + 1] + 128, data[i + 2] + 128};
    }

    private static void assertRed(int[] c) {
        // Wide thresholds leave room for lossy H.264 colour error while still telling red from
        // blue.
        assertTrue(c[0] + "," + c[1] + "," + c[2], c[0] > 200 && c[2] < 60);
    }

    private static void assertBlue(int[] c) {
        assertTrue(c[0] + "," + c[1] + "," + c[2], c[2] > 200 && c[0] < 60);
    }

    @Test
    public void creditsEveryFrameInTheCornerAndKeepsTheSound() throws Exception {
        File video = new File(dir, "blue_sound.mp4");
        try (InputStream in = getClass().getResourceAsStream("/blue_sound.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File out = output(credit(video, 1));
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // The source has 10 frames, so the bar must end at 10 of 10.
        assertEquals(10, bar.getMax());
        assertEquals(10, bar.getProgress());
        SeekableByteChannel channel = NIOUtils.readableChannel(out);
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
        assertEquals(10, demuxer.getVideoTrack().getMeta().getTotalFrames());
        // The single audio track must survive alongside the re-encoded video.
        assertEquals(1, demuxer.getAudioTracks().size());
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(out));
        for (int i = 0; i < 10; i++) {
            Picture frame = grab.getNativeFrame();
            // Position 1 is bottom-right: (90,60) must fall inside the credit, (70,60) to its left
            // and (90,50) above it, and (4,4) is a far corner.
            assertRed(rgb(frame, 90, 60));
            assertBlue(rgb(frame, 70, 60));
            assertBlue(rgb(frame, 90, 50));
            assertBlue(rgb(frame, 4, 4));
        }
        channel.close();
    }

    @Test
    public void creditsTheCentreOfAVideoWithoutSound() throws Exception {
        File video = new File(dir, "blue.mp4");
        SequenceEncoder encoder = SequenceEncoder.create25Fps(video);
        // Builds a 4-frame, 96x64, solid blue clip with no audio track.
        for (int i = 0; i < 4; i++) {
            Picture frame = Picture.create(96, 64, ColorSpace.RGB);
            byte[] data = frame.getPlaneData(0);
            for (int j = 0; j < data.length; j += 3) {
                // Channel bytes are stored minus 128, as jcodec expects, so 0 and 255 become -128
                // and 127.
                data[j] = (byte) (0 - 128);
                data[j + 1] = (byte) (0 - 128);
                data[j + 2] = (byte) (255 - 128);
            }
            encoder.encodeNativeFrame(frame);
        }
        encoder.finish();
        File out = output(credit(video, 4));
        assertEquals(4, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(out)).getVideoTrack().getMeta().getTotalFrames());
        Picture frame = FrameGrab.getFrameFromFile(out, 3);
        // Centred on 96x64, the credit spans x 40..55 and y 28..35. So (48,32) is inside, while
        // (48,20) above it and (30,32) to its left stay blue.
        assertRed(rgb(frame, 48, 32));
        assertBlue(rgb(frame, 48, 20));
        assertBlue(rgb(frame, 30, 32));
    }

    @Test
    public void aFileThatIsNotAVideoGivesAMessage() throws Exception {
        File notVideo = new File(dir, "notes.mp4");
        Files.write(notVideo.toPath(), "not a video".getBytes());
        assertEquals("Sorry, this video could not be credited.", credit(notVideo, 0));
        // The output folder exists but must be empty, confirming the output file was deleted on
        // failure.
        assertEquals(0, new File(dir, "VideoCreditWatermark").list().length);
    }
}
