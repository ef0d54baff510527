/*
 * Lets the user design a text credit for a video and hands the result to ProgressActivity. The
 * starting intent supplies the video's URI, which is played in a preview, and its file path, whose
 * frame width sets the credit's text size. Taps, the text box, an input dialog and the opacity bar
 * update a shared position (0 to 4), colour flag, name and bar progress, and these are mirrored
 * onto visible panels and their "_demo" twins. On Done, the matching "_demo" panel is drawn to a
 * PNG, and that file's path goes out with the URI, path and position.
 */
package com.quarelin.videocreditwatermark;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class EditActivity extends AppCompatActivity {
    /**
     * In declaration order, clicks on img_lb, img_rb, img_tl, img_tr and img_center select
     * positions 0 to 4; img_color toggles the colour scheme and img_play resumes playback.
     */
    ImageView img_lb, img_rb, img_tl, img_tr, img_center, img_color;
    /**
     * txt_name and txt_name2 show the credit on the preview panels, the "_demo" views hold the
     * same text for the image that is saved, and txt_count shows the length out of 25.
     */
    TextView txt_name, txt_name2, txt_name_demo, txt_name2_demo, txt_count;
    EditText edit_name;
    /**
     * Latest credit text from the text watcher or the dialog; it stays null until the first edit.
     */
    CharSequence name;
    SeekBar seekOpacity;
    private Uri fileUri; // uri of the video to credit
    /**
     * lyout_pannel is the corner panel moved by Changeposition and lyout_pannel2 is the centre
     * panel; the "_demo" pair is what getCredituri renders to a bitmap.
     */
    RelativeLayout lyout_pannel, lyout_pannel2, lyout_pannel_demo, lyout_pannel2_demo;
    File file, root;
    String filepath; // file path of the video to credit
    /**
     * 0 bottom-left, 1 bottom-right, 2 top-left, 3 top-right, 4 centre; it is sent to
     * ProgressActivity as the "position" extra.
     */
    int position = 0;
    /**
     * 0 means a white background with semi-transparent black text, and 1 means a black background
     * with white text.
     */
    int color = 0;
    VideoView vid_preview;
    ImageView img_play;
    FrameLayout lyout_binder, lyout_parent_panel;
    InterstitialAd interstitialAd;
    /**
     * Set by getDEST from the current year, day, hour and minute.
     */
    String formattedDate, formattedTime, formattedDate1, formattedTime1;

    /**
     * Shows the corner panel and hides the centre one, then reapplies the current colour scheme
     * and opacity to the corner panel and its demo twin before moving it. Only lyout_pannel gets
     * the new gravity.
     */
    private void Changeposition(int position) {

        lyout_pannel2.setVisibility(View.INVISIBLE);
        lyout_pannel.setVisibility(View.VISIBLE);
        if (color == 1) {
            lyout_pannel.setBackgroundColor(Color.parseColor("#000000"));
            lyout_pannel_demo.setBackgroundColor(Color.parseColor("#000000"));
            txt_name.setTextColor(Color.parseColor("#ffffff"));
            txt_name_demo.setTextColor(Color.parseColor("#ffffff"));

            // setBackgroundColor installs a new background drawable, so the alpha has to be set
            // again afterwards or the panel turns opaque; for example, progress 77 gives alpha
            // 177.
            int progress = seekOpacity.getProgress() + 100;
            lyout_pannel.getBackground().setAlpha(progress);
            lyout_pannel_demo.getBackground().setAlpha(progress);
        }
        else
        {
            lyout_pannel.setBackgroundColor(Color.parseColor("#ffffff"));
            lyout_pannel_demo.setBackgroundColor(Color.parseColor("#ffffff"));
            txt_name.setTextColor(Color.parseColor("#8a000000"));
            txt_name_demo.setTextColor(Color.parseColor("#8a000000"));
            int progress = seekOpacity.getProgress() + 100;
            lyout_pannel.getBackground().setAlpha(progress);
            lyout_pannel_demo.getBackground().setAlpha(progress);
        }
        // Fresh params on each call; only values 0 to 3 set a gravity, and the click handlers pass
        // exactly those.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (position) {

            case 0:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;

                break;
            case 1:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 2:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        lyout_pannel.setLayoutParams(params);
    }

    /**
     * Initialises the mobile ads SDK, preloads an interstitial for ShowConfirmation to use, and
     * requests a banner for R.id.adView; setContentView must already have run so that findViewById
     * can locate it.
     */
    private void LoadAdd() {
        MobileAds.initialize(getApplicationContext(),
                getString(R.string.APP_ID));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.INT_ID));
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getString(R.string.TEST_DEVICE_ID)).build());
        final AdView adview = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.TEST_DEVICE_ID))
                .build();
        adview.loadAd(adRequest);

        // The banner becomes visible only after a successful load.
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adview.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

        });
    }

    /**
     * Back-navigation prompt: "Yes" shows the interstitial if it has finished loading and then
     * finishes the activity, while "No" only closes the dialog.
     */
    private void ShowConfirmation() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Are You Sure?");
        alert.setMessage("Are you sure want to back without save media?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // When the ad isn't ready yet, the activity simply finishes without one.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                EditActivity.this.finish();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    /**
     * Position 4 draws the centre demo panel at its current on-screen size, and any other position
     * measures the corner demo panel afresh; the bitmap is then written by convertBitmaptoFile,
     * whose path (or null) is returned.
     */
    private String getCredituri() {
        Bitmap bmp = null;
        if (position == 4) {
            Log.i("pos", "layout_pannel2");
            bmp = viewToBitmap_center(lyout_pannel2_demo);
        } else {
            Log.i("pos", "lyout_pannel_demo");
            bmp = viewToBitmap(lyout_pannel_demo);
        }

        return convertBitmaptoFile(bmp);
    }

    /**
     * Ensures a folder named after R.string.launch_name exists in external storage and returns a
     * .jpg File inside it, built from a random number and the current time; it also stores root
     * and the formatted fields.
     */
    private File getDEST() {
        root = new File(Environment.getExternalStorageDirectory(), getString(R.string.launch_name) + "/");
        if (!root.exists()) {
            root.mkdirs();
        }

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("d");
        SimpleDateFormat df2 = new SimpleDateFormat("h");
        SimpleDateFormat df3 = new SimpleDateFormat("m");
        formattedDate = df.format(c.getTime());
        formattedTime = df2.format(c.getTime());
        formattedDate1 = df1.format(c.getTime());

        formattedTime1 = df3.format(c.getTime());
        // Concatenates "IMG_", a random value from 0 to 99, the four-digit year, the day of the
        // month, the 12-hour hour and the minute, none of them padded.
        String timeStamp = "IMG_" + new Random().nextInt(100) + formattedDate + formattedDate1 + formattedTime + formattedTime1;
        return new File(root, timeStamp + ".jpg");
    }

    /**
     * A keyboard is assumed when the view's bottom lies more than 100dp below the visible frame's
     * bottom; at density 2.0 the threshold is 200 pixels.
     */
    private boolean keyboardShown(View v) {
        Rect r = new Rect();
        v.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = v.getResources().getDisplayMetrics();
        return v.getBottom() - r.bottom > metrics.density * 100.0f;
    }

    /**
     * Attaches playback controls anchored to the preview and starts playing fileUri straight away.
     */
    private void previewCapturedImage() {
        MediaController mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(vid_preview);
        vid_preview.setMediaController(mediacontroller);
        vid_preview.setVideoURI(fileUri);

        vid_preview.requestFocus();
        vid_preview.start();
        // When playback ends, the play overlay reappears; its click handler hides it again and
        // restarts the video.
        vid_preview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                img_play.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the video's pixel width from filepath and sizes the demo text from it, so the saved
     * credit scales with the video. A read failure falls back to a width of 345.
     */
    private void setpannel() {
        int bmpWidth = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filepath);
            retriever.getFrameAtTime(1000);
            // The width comes back as a string; a null or non-numeric value throws and lands in
            // the fallback below.
            bmpWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

        } catch (Exception ex) {
            // fall back to a default width when the video can't be read
            bmpWidth = 345;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        Log.i("bmpWidth", "" + bmpWidth);

        // Integer division: a width of 1280 gives 21sp for txt_name_demo and 22sp for
        // txt_name2_demo, and the fallback of 345 gives 5sp and 6sp.
        final int text_size = bmpWidth / 60;
        Log.i("text_size", "" + text_size);
        // Every branch applies the same WRAP_CONTENT params and the same two text sizes; only the
        // logged tag differs.
        if (bmpWidth < 320) {
            Log.i("bmp", "< 320");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyout_pannel_demo.setLayoutParams(params);
            txt_name_demo.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
            txt_name2_demo.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size + 1);
        } else if (bmpWidth >= 320 && bmpWidth <= 480) {
            Log.i("bmp", "< 480");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyout_pannel_demo.setLayoutParams(params);
            txt_name_demo.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
            txt_name2_demo.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size + 1);

        } else {
            Log.i("bmp", "< 720");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyout_pannel_demo.setLayoutParams(params);
            txt_name_demo.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
            txt_name2_demo.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size + 1);
        }
    }

    /**
     * Writes the bitmap as a PNG to a dot-prefixed "_tmp" folder in external storage and returns
     * its path. Because the file name is fixed, each call replaces the previous credit image.
     */
    public String convertBitmaptoFile(Bitmap bitpam) {

        File root = new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.launch_name) + "_tmp");
        if (!root.exists()) {
            root.mkdir();
        }

        // The leading slash in the child name still resolves inside root.
        File file1 = new File(root, "/creditimage.png");
        try {
            if (!file1.exists()) {
                boolean is_create = file1.createNewFile();
                Log.d("fileCreation", "" + is_create);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Android ignores the quality value for PNG, which is lossless and keeps the panel's
        // alpha.
        bitpam.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        //write the bytes in file
        byte[] bitmapdata = bytes.toByteArray();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file1);
            fos.write(bitmapdata);
            fos.flush();
            bytes.flush();
            fos.close();
            bytes.close();
            // The bitmap is recycled here, so callers must not draw or reuse it after this call.
            bitpam.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            // No path on a failed write, so no missing or stale credit image is used.
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file1.toString();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the confirmation dialog instead of closing immediately.
        ShowConfirmation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Credit Video");
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needs setContentView first, because LoadAdd looks up the banner view.
        LoadAdd();
        //Find resources
        lyout_binder = findViewById(R.id.lyout_binder);
        lyout_parent_panel = findViewById(R.id.lyout_parent_panel);
        lyout_pannel = findViewById(R.id.lyout_pannel);
        lyout_pannel2 = findViewById(R.id.lyout_pannel_center);
        lyout_pannel2_demo = findViewById(R.id.lyout_pannel_center_demo);
        lyout_pannel_demo = findViewById(R.id.lyout_pannel_demo);

        txt_name = findViewById(R.id.txt_name);
        txt_name2 = findViewById(R.id.txt_name2);
        txt_name2_demo = findViewById(R.id.txt_name2_demo);
        txt_name_demo = findViewById(R.id.txt_name_demo);

        txt_count = findViewById(R.id.txt_count);
        vid_preview = findViewById(R.id.video_preview);
        img_lb = findViewById(R.id.img_lb);
        img_rb = findViewById(R.id.img_rb);
        img_tl = findViewById(R.id.img_tl);
        img_tr = findViewById(R.id.img_tr);
        img_center = findViewById(R.id.img_center);
        img_color = findViewById(R.id.img_color);
        img_play = findViewById(R.id.img_play);


        edit_name = findViewById(R.id.edit_name);
        seekOpacity = findViewById(R.id.seekbar);

        //Intialize components

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lyout_pannel.setLayoutParams(params);
        // 177 equals the initial bar progress of 77 plus the 100 offset the handlers add, so both
        // paths start at the same opacity.
        lyout_pannel.getBackground().setAlpha(177);
        lyout_pannel2.getBackground().setAlpha(177);
        lyout_pannel2_demo.getBackground().setAlpha(177);
        lyout_pannel_demo.getBackground().setAlpha(177);
        seekOpacity.setProgress(77);
        txt_count.setText(edit_name.getText().toString().length() + "/" + 25);
        // The launching intent must carry "uri" and "path" extras; Uri.parse throws on a null
        // string.
        fileUri = Uri.parse(getIntent().getStringExtra("uri"));
        filepath = getIntent().getStringExtra("path");
        Log.i("fileuri", "" + fileUri);
        // Playback starts first, then setpannel reads the file at filepath to size the demo text.
        previewCapturedImage();
        setpannel();
        img_lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-selecting the current corner does nothing.
                if (position != 0) {
                    position = 0;
                    Changeposition(position);
                }
            }
        });
        img_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != 1) {
                    position = 1;
                    Changeposition(position);
                }
            }
        });


        img_tl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != 2) {
                    position = 2;
                    Changeposition(position);
                }

            }
        });


        img_tr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != 3) {
                    position = 3;
                    Changeposition(position);
                }
            }
        });

        img_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Centre mode: shows lyout_pannel2, hides the corner panel and restyles only the
                // centre pair with the current colour and opacity.
                if (position != 4) {
                    position = 4;
                    lyout_pannel2.setVisibility(View.VISIBLE);
                    lyout_pannel.setVisibility(View.INVISIBLE);
                    if (color == 1) {
                        lyout_pannel2.setBackgroundColor(Color.parseColor("#000000"));
                        txt_name2.setTextColor(Color.parseColor("#ffffff"));
                        lyout_pannel2_demo.setBackgroundColor(Color.parseColor("#000000"));
                        txt_name2_demo.setTextColor(Color.parseColor("#ffffff"));

                        int progress = seekOpacity.getProgress() + 100;
                        lyout_pannel2.getBackground().setAlpha(progress);
                        lyout_pannel2_demo.getBackground().setAlpha(progress);
                    }
                    else
                    {
                        lyout_pannel2.setBackgroundColor(Color.parseColor("#ffffff"));
                        txt_name2.setTextColor(Color.parseColor("#8a000000"));
                        lyout_pannel2_demo.setBackgroundColor(Color.parseColor("#ffffff"));
                        txt_name2_demo.setTextColor(Color.parseColor("#8a000000"));

                        int progress = seekOpacity.getProgress() + 100;
                        lyout_pannel2.getBackground().setAlpha(progress);
                        lyout_pannel2_demo.getBackground().setAlpha(progress);
                    }
                }
            }
        });
        // Mirrors each edit onto the preview texts and name; afterTextChanged also updates the
        // demo texts that are rendered on Done.
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                txt_name.setText(charSequence);
                txt_name2.setText(charSequence);
                name = charSequence;
                txt_count.setText(name.length() + "/" + 25);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses name, which onTextChanged has just set for this edit.
                txt_name.setText(name);
                txt_name_demo.setText(name);
                txt_name2.setText(name);
                txt_name2_demo.setText(name);
                txt_count.setText(name.length() + "/" + 25);
            }
        });
        edit_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Gives a dialog as a second way to enter the credit; alwaysCallInputCallback
                // makes onInput fire on every keystroke, not just on Done.
                new MaterialDialog.Builder(EditActivity.this)
                        .title("Credit Video")
                        .content("Enter text to credit video.")
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                        .positiveText("Done")
                        .alwaysCallInputCallback()
                        .input("", txt_name.getText().toString(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                                Log.i("input", "" + charSequence);
                                name = charSequence;
                                // This setText also triggers the text watcher above, which repeats
                                // the same view updates.
                                edit_name.setText(name);
                                txt_name.setText(name);
                                txt_name2.setText(name);
                                txt_count.setText(name.length() + "/" + 25);
                                txt_name_demo.setText(name);
                                txt_name2_demo.setText(name);

                            }


                        }).show();

            }
        });

        // Opacity applies to all four panels whatever the position, so a hidden panel already
        // matches when it is switched in.
        seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress plus 100, as after a colour or position change.
                int progress = i + 100;
                try {
                    lyout_pannel.getBackground().setAlpha(progress);
                    lyout_pannel_demo.getBackground().setAlpha(progress);
                    lyout_pannel2.getBackground().setAlpha(progress);
                    lyout_pannel2_demo.getBackground().setAlpha(progress);
                } catch (Exception e) {
                    Log.i("errrr", "" + e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Toggles color between 0 and 1, recolours all four panels and texts, then reapplies the
        // bar opacity, since setBackgroundColor replaced each background drawable.
        img_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (color == 0) {
                    color = 1;
                    lyout_pannel.setBackgroundColor(Color.parseColor("#000000"));
                    lyout_pannel_demo.setBackgroundColor(Color.parseColor("#000000"));
                    lyout_pannel2.setBackgroundColor(Color.parseColor("#000000"));
                    lyout_pannel2_demo.setBackgroundColor(Color.parseColor("#000000"));
                    txt_name.setTextColor(Color.parseColor("#ffffff"));
                    txt_name_demo.setTextColor(Color.parseColor("#ffffff"));
                    txt_name2.setTextColor(Color.parseColor("#ffffff"));
                    txt_name2_demo.setTextColor(Color.parseColor("#ffffff"));
                    int progress = seekOpacity.getProgress() + 100;
                    lyout_pannel.getBackground().setAlpha(progress);
                    lyout_pannel_demo.getBackground().setAlpha(progress);
                    lyout_pannel2.getBackground().setAlpha(progress);
                    lyout_pannel2_demo.getBackground().setAlpha(progress);

                } else {
                    color = 0;
                    lyout_pannel.setBackgroundColor(Color.parseColor("#ffffff"));
                    lyout_pannel_demo.setBackgroundColor(Color.parseColor("#ffffff"));
                    lyout_pannel2.setBackgroundColor(Color.parseColor("#ffffff"));
                    lyout_pannel2_demo.setBackgroundColor(Color.parseColor("#ffffff"));
                    txt_name.setTextColor(Color.parseColor("#8a000000"));
                    txt_name_demo.setTextColor(Color.parseColor("#8a000000"));
                    txt_name2.setTextColor(Color.parseColor("#8a000000"));
                    txt_name2_demo.setTextColor(Color.parseColor("#8a000000"));
                    int progress = seekOpacity.getProgress() + 100;
                    lyout_pannel.getBackground().setAlpha(progress);
                    lyout_pannel_demo.getBackground().setAlpha(progress);
                    lyout_pannel2.getBackground().setAlpha(progress);
                    lyout_pannel2_demo.getBackground().setAlpha(progress);
                }
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the overlay and resumes the preview.
                img_play.setVisibility(View.GONE);
                vid_preview.start();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // With no text typed, the credit defaults to "@" plus the app name; the text is
                // set on all four views before getCredituri so the saved image shows it.
                if (txt_name.getText().toString().length() > 0) {
                    Intent i = new Intent(EditActivity.this, ProgressActivity.class);
                    i.putExtra("uri", "" + fileUri);
                    i.putExtra("position", position);
                    i.putExtra("path", "" + filepath);
                    // getCredituri writes the PNG synchronously here, before ProgressActivity
                    // starts.
                    i.putExtra("credit", "" + getCredituri());
                    startActivity(i);
                    finish();
                } else {
                    txt_name.setText("@" + getString(R.string.app_name));
                    txt_name_demo.setText("@" + getString(R.string.app_name));
                    txt_name2.setText("@" + getString(R.string.app_name));
                    txt_name2_demo.setText("@" + getString(R.string.app_name));
                    Intent i = new Intent(EditActivity.this, ProgressActivity.class);
                    i.putExtra("uri", "" + fileUri);
                    i.putExtra("position", position);
                    i.putExtra("path", "" + filepath);
                    i.putExtra("credit", "" + getCredituri());
                    startActivity(i);
                    finish();

                }
                break;

            case android.R.id.home:
                // The toolbar's up arrow goes through the same confirmation as the back key.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Measures the view with UNSPECIFIED specs so that it reports its natural wrap-content size,
     * lays it out at the origin with that size, and draws it into an ARGB_8888 bitmap that keeps
     * the panel's transparency.
     */
    public Bitmap viewToBitmap(View view) {

        Log.i("width", "" + view.getWidth());
        int measureSpec = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas c = new Canvas(returnedBitmap);
        view.draw(c);
        return returnedBitmap;

    }


    /**
     * Draws the view at its current laid-out size; createBitmap throws if that width or height is
     * 0, so the view must already have been laid out.
     */
    public Bitmap viewToBitmap_center(View view) {
        Log.i("width", "" + view.getWidth());
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }
}
