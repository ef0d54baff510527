/*
 * Burns a prepared credit image into every frame of a video on a background thread and writes the
 * result as a new MP4 in the app's folder on external storage. Progress and the outcome are shown
 * on the UI thread. onCreate reads the video path, the credit image path and the corner code from
 * the intent. creditVideo then loads the image into YUV and alpha arrays, counts frames to size
 * the progress bar, and runs a jcodec transcode whose filter calls drawCredit on each decoded
 * frame. Any exception deletes the output file and shows an apology instead of the saved path.
 */
package com.quarelin.videocreditwatermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.jcodec.api.transcode.Filter;
import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.SourceImpl;
import org.jcodec.api.transcode.Transcoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.Tuple;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.RgbToYuv420p;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class ProgressActivity extends AppCompatActivity {
    ProgressBar progress_bar;
    TextView txt_status;
    int position; // 0 bottom-left, 1 bottom-right, 2 top-left, 3 top-right, 4 centre
    String filepath, creditpath;
    /**
     * Read and written only inside UI-thread runnables, so the background thread never touches it
     * directly.
     */
    int frames_done = 0;

    // The credit image as Y, U, V (each value - 128, as jcodec keeps them) and alpha per pixel.
    int credit_width, credit_height;
    int[][] credit_yuv;
    int[] credit_alpha;

    private File getDEST() {
        // The folder is created on demand; a later failure deletes only the file inside it, so the
        // folder itself remains.
        File root = new File(Environment.getExternalStorageDirectory(), getString(R.string.launch_name) + "/");
        if (!root.exists()) {
            root.mkdirs();
        }
        // Year, day, hour and minute as EditActivity's getDEST names its file.
        String timeStamp = "VID_" + new Random().nextInt(100) + new SimpleDateFormat("yyyydhm").format(Calendar.getInstance().getTime());
        return new File(root, timeStamp + ".mp4");
    }

    private void loadCredit() {
        Bitmap bmp = BitmapFactory.decodeFile(creditpath);
        credit_width = bmp.getWidth();
        credit_height = bmp.getHeight();
        int[] pixels = new int[credit_width * credit_height];
        bmp.getPixels(pixels, 0, credit_width, 0, 0, credit_width, credit_height);
        bmp.recycle();
        credit_yuv = new int[3][pixels.length];
        credit_alpha = new int[pixels.length];
        byte[] yuv = new byte[3];
        for (int i = 0; i < pixels.length; i++) {
            // rgb2yuv fills yuv with Y, U, V in that order, matching the plane indices 0–2 that
            // drawCredit reads.
            RgbToYuv420p.rgb2yuv((byte) (Color.red(pixels[i]) - 128), (byte) (Color.green(pixels[i]) - 128),
                    (byte) (Color.blue(pixels[i]) - 128), yuv);
            for (int p = 0; p < 3; p++) {
                credit_yuv[p][i] = yuv[p];
            }
            // Alpha stays in 0..255 and serves as the per-pixel weight that drawCredit divides by
            // 255.
            credit_alpha[i] = Color.alpha(pixels[i]);
        }
    }

    /**
     * Alpha-blends the credit into the frame's planes in place. A chroma sample covers a 2x2 block
     * of pixels, so it takes the block's average alpha.
     */
    private void drawCredit(Picture pic) {
        int width = pic.getCroppedWidth();
        int height = pic.getCroppedHeight();
        // Positions 1 and 3 put the credit's right edge on the frame's, 4 centres it, and the
        // others use the left edge. For example, a 96-wide frame and a 16-wide credit give x0 = 80
        // for 1 or 3, and 40 for 4.
        int x0 = (position == 1 || position == 3) ? width - credit_width : position == 4 ? (width - credit_width) / 2 : 0;
        int y0 = (position == 0 || position == 1) ? height - credit_height : position == 4 ? (height - credit_height) / 2 : 0;
        for (int p = 0; p < 3; p++) {
            // s is the subsampling shift: luma is full size, and both chroma planes are half size
            // each way, as YUV420 lays them out.
            int s = p == 0 ? 0 : 1;
            byte[] plane = pic.getPlaneData(p);
            int stride = pic.getPlaneWidth(p);
            // Rows span the credit's footprint clipped to the frame and shifted into plane
            // coordinates. For y0 = 28 and an 8-high credit, the luma rows are 28..35 and the
            // chroma rows 14..17. A negative offset, from a credit larger than the frame, is
            // clamped to 0.
            for (int py = Math.max(0, y0 >> s); py <= (Math.min(height, y0 + credit_height) - 1) >> s; py++) {
                for (int px = Math.max(0, x0 >> s); px <= (Math.min(width, x0 + credit_width) - 1) >> s; px++) {
                    int alpha = 0, sum = 0;
                    // Visits the single luma pixel, or the 2x2 block, behind this sample. It stays
                    // inside the frame for odd sizes, and pixels outside the credit add nothing to
                    // alpha or sum.
                    for (int fy = py << s; fy < (py + 1) << s && fy < height; fy++) {
                        for (int fx = px << s; fx < (px + 1) << s && fx < width; fx++) {
                            int cx = fx - x0, cy = fy - y0;
                            if (cx >= 0 && cy >= 0 && cx < credit_width && cy < credit_height) {
                                int i = cy * credit_width + cx;
                                alpha += credit_alpha[i];
                                sum += credit_alpha[i] * credit_yuv[p][i];
                            }
                        }
                    }
                    int old = plane[py * stride + px];
                    // The blend is old + (sum − old·alpha) / (255·pixels), truncated toward zero.
                    // A fully opaque 2x2 block gives alpha = 1020, and the sample becomes the
                    // block's average. Only two opaque pixels give alpha = 510, moving the sample
                    // halfway toward their average.
                    plane[py * stride + px] = (byte) (old + (sum - old * alpha) / (255 << (2 * s)));
                }
            }
        }
    }

    private int getFrameCount() throws IOException {
        // The file is opened just to read the video track's frame total and is closed whether or
        // not parsing throws.
        SeekableByteChannel channel = NIOUtils.readableChannel(new File(filepath));
        try {
            return MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta().getTotalFrames();
        } finally {
            channel.close();
        }
    }

    private void creditVideo() {
        final File dest = getDEST();
        try {
            // drawCredit reads the arrays filled here, so this must finish before the transcoder
            // delivers any frame.
            loadCredit();
            final int frames = getFrameCount();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The maximum is the demuxer's frame total, and each filtered frame adds one,
                    // so a finished run shows a full bar.
                    progress_bar.setMax(frames);
                }
            });
            Transcoder.newTranscoder()
                    .addSource(new SourceImpl(filepath, Format.MOV, new Tuple._3<>(0, 0, Codec.H264), new Tuple._3<>(0, 0, Codec.AAC)))
                    .addSink(new SinkImpl(dest.getPath(), Format.MOV, Codec.H264, Codec.AAC))
                    .setVideoMapping(0, 0, false)
                    .setAudioMapping(0, 0, true)
                    .addFilter(0, new Filter() {
                        @Override
                        public PixelStore.LoanerPicture filter(Picture picture, PixelStore store) {
                            // The picture is edited in place and null is returned, so no
                            // replacement picture is taken from the store.
                            drawCredit(picture);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress_bar.setProgress(++frames_done);
                                }
                            });
                            return null;
                        }

                        @Override
                        public ColorSpace getInputColor() {
                            // Asks for YUV420 input, the layout whose half-size chroma planes
                            // drawCredit's shift of 1 assumes.
                            return ColorSpace.YUV420;
                        }

                        @Override
                        public ColorSpace getOutputColor() {
                            return ColorSpace.SAME;
                        }
                    })
                    .create()
                    .transcode();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txt_status.setText("Video saved to " + dest.getPath());
                }
            });
        } catch (Exception e) {
            // Failures from reading the image, demuxing or transcoding all land here, and the
            // output file is removed so a failed run leaves no video behind.
            Log.e("credit", "" + e, e);
            dest.delete();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txt_status.setText("Sorry, this video could not be credited.");
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        progress_bar = findViewById(R.id.progress_bar);
        txt_status = findViewById(R.id.txt_status);
        position = getIntent().getIntExtra("position", 0);
        filepath = getIntent().getStringExtra("path");
        creditpath = getIntent().getStringExtra("credit");
        txt_status.setText("Crediting video...");
        // Transcoding runs off the main thread, and every view update it makes goes through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                creditVideo();
            }
        }).start();
    }
}
