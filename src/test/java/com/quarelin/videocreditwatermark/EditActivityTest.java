/*
 * Drives EditActivity under Robolectric with a file URI and path for one clip. The tests check its
 * preview, credit text, panel placement, colour and opacity controls, exit confirmation, banner
 * visibility and the hand-off to ProgressActivity. Each test builds a fresh activity through
 * start, which runs the full lifecycle up to visible. Four panels, a corner one and a centre one
 * each with a demo copy, must stay in step, so the helpers check all four at once. The done helper
 * presses the done item and returns the credit image that the next activity would receive.
 */
package com.quarelin.videocreditwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private static final String PATH = "/sdcard/clip.mp4";
    /**
     * Indexed in parallel with TEXTS: assertPanels checks the panel at i together with the text
     * view at i.
     */
    private static final int[] PANELS = {R.id.lyout_pannel, R.id.lyout_pannel_demo, R.id.lyout_pannel_center, R.id.lyout_pannel_center_demo};
    private static final int[] TEXTS = {R.id.txt_name, R.id.txt_name_demo, R.id.txt_name2, R.id.txt_name2_demo};

    private EditActivity start() {
        Intent intent = new Intent().putExtra("uri", "file://" + PATH).putExtra("path", PATH);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private static String text(EditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertPanels(EditActivity activity, int background, int textColor, int alpha) {
        for (int i = 0; i < 4; i++) {
            // Each panel background must be a ColorDrawable, or the cast fails the test.
            ColorDrawable drawable = (ColorDrawable) activity.findViewById(PANELS[i]).getBackground();
            assertEquals(alpha, drawable.getAlpha());
            // The colour is compared with its alpha byte masked off because alpha is checked on
            // its own line. For example, white at alpha 177 must read 0xffffff and 177.
            assertEquals(background, drawable.getColor() & 0xffffff);
            assertEquals(textColor, ((TextView) activity.findViewById(TEXTS[i])).getCurrentTextColor());
        }
    }

    private static Bitmap done(EditActivity activity) {
        // Pressing done must start ProgressActivity with the original uri and path, the activity's
        // current position, and a credit PNG in the app's temporary folder, and it must finish the
        // editor.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file://" + PATH, next.getStringExtra("uri"));
        assertEquals(PATH, next.getStringExtra("path"));
        assertEquals(activity.position, next.getIntExtra("position", -1));
        assertTrue(next.getStringExtra("credit").endsWith(".VideoCreditWatermark_tmp/creditimage.png"));
        assertTrue(activity.isFinishing());
        // The PNG is read back from disk so tests can check its size and that text was drawn on
        // it.
        return BitmapFactory.decodeFile(next.getStringExtra("credit"));
    }

    /**
     * Counts pixels whose red channel is below 240, anything clearly darker than white. On the
     * default white panel these are the drawn letters.
     */
    private static int darkPixels(Bitmap bmp) {
        int dark = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if (Color.red(bmp.getPixel(x, y)) < 240) {
                    dark++;
                }
            }
        }
        return dark;
    }

    @Test
    public void opensFullScreenWithToolbarPreviewAndCounter() {
        EditActivity activity = start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Credit Video", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_preview));
        assertEquals("file://" + PATH, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        // 345 / 60 is integer division, so the demo line must be 5 sp and the second demo line one
        // sp larger, 6 sp.
        assertEquals(345 / 60 * sp, ((TextView) activity.findViewById(R.id.txt_name_demo)).getTextSize(), 0.01);
        assertEquals(345 / 60 * sp + sp, ((TextView) activity.findViewById(R.id.txt_name2_demo)).getTextSize(), 0.01);
        // The counter reads typed length over 25, so an empty field shows 0.
        assertEquals("0/25", text(activity, R.id.txt_count));
        // Defaults: white panels, semi-transparent black text and alpha 177.
        assertPanels(activity, 0xffffff, 0x8a000000, 177);
    }

    @Test
    public void textSizeFollowsTheVideoWidth() {
        // Registering a width only for this path makes the editor size text from it: 1280 / 60 =
        // 21 in whole numbers, giving 21 sp, which fits the same width-over-60 rule as the first
        // test.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(PATH), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        EditActivity activity = start();
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(21 * sp, ((TextView) activity.findViewById(R.id.txt_name_demo)).getTextSize(), 0.01);
    }

    @Test
    public void typingCopiesTheCreditToAllPanels() {
        EditActivity activity = start();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Jane Doe");
        // One edit must reach all four text views, not just the one beside the field.
        for (int id : TEXTS) {
            assertEquals("Jane Doe", text(activity, id));
        }
        // An eight-character entry gives 8/25.
        assertEquals("8/25", text(activity, R.id.txt_count));
    }

    @Test
    public void theInputDialogPutsItsTextEverywhere() {
        EditActivity activity = start();
        // Clicking the field opens an input dialog. Its positive button must copy the entry into
        // the field and all four views, and the counter must follow, showing 3/25 for three
        // characters.
        activity.findViewById(R.id.edit_name).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Credit Video", dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText("Bob");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        for (int id : TEXTS) {
            assertEquals("Bob", text(activity, id));
        }
        assertEquals("Bob", text(activity, R.id.edit_name));
        assertEquals("3/25", text(activity, R.id.txt_count));
    }

    @Test
    public void positionButtonsMoveAndSwapThePanels() {
        EditActivity activity = start();
        View corner = activity.findViewById(R.id.lyout_pannel);
        View centre = activity.findViewById(R.id.lyout_pannel_center);
        // Each pair is a corner button and the gravity it must give the corner panel.
        int[][] buttons = {{R.id.img_rb, Gravity.BOTTOM | Gravity.RIGHT}, {R.id.img_tl, Gravity.TOP | Gravity.LEFT},
                {R.id.img_tr, Gravity.TOP | Gravity.RIGHT}, {R.id.img_lb, Gravity.BOTTOM | Gravity.LEFT}};
        for (int[] button : buttons) {
            // Centre is chosen before every corner button, so each round also checks that leaving
            // centre hides the centre panel and shows the corner one.
            activity.findViewById(R.id.img_center).performClick();
            assertEquals(View.VISIBLE, centre.getVisibility());
            assertEquals(View.INVISIBLE, corner.getVisibility());
            activity.findViewById(button[0]).performClick();
            assertEquals(button[1], ((FrameLayout.LayoutParams) corner.getLayoutParams()).gravity);
            assertEquals(View.VISIBLE, corner.getVisibility());
            assertEquals(View.INVISIBLE, centre.getVisibility());
        }
    }

    @Test
    public void colourButtonTogglesAllPanels() {
        EditActivity activity = start();
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(40);
        activity.findViewById(R.id.img_color).performClick();
        assertPanels(activity, 0x000000, Color.WHITE, 140);
        activity.findViewById(R.id.img_color).performClick();
        assertPanels(activity, 0xffffff, 0x8a000000, 140);
        // After a third toggle back to dark, moving to a corner and then to centre must keep the
        // dark colours and the slider's alpha.
        activity.findViewById(R.id.img_color).performClick();
        activity.findViewById(R.id.img_tr).performClick();
        activity.findViewById(R.id.img_center).performClick();
        assertPanels(activity, 0x000000, Color.WHITE, 140);
    }

    @Test
    public void opacitySliderSetsAlphaOnAllPanels() {
        EditActivity activity = start();
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(120);
        assertPanels(activity, 0xffffff, 0x8a000000, 220);
    }

    @Test
    public void playButtonShowsAtTheEndAndRestarts() {
        EditActivity activity = start();
        VideoView video = activity.findViewById(R.id.video_preview);
        View play = activity.findViewById(R.id.img_play);
        // The play button is hidden while the preview is running.
        assertEquals(View.GONE, play.getVisibility());
        video.pause();
        // The completion listener is fired by hand to simulate reaching the end; the button must
        // then appear, and clicking it must hide it and restart the preview.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void doneRendersTheCornerCreditAndStartsCrediting() {
        EditActivity activity = start();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Jane Doe");
        Bitmap credit = done(activity);
        View panel = activity.findViewById(R.id.lyout_pannel_demo);
        // The corner credit matches the corner demo panel's measured width and is narrower than
        // the centre panel, so done renders the panel for the current position.
        assertEquals(panel.getMeasuredWidth(), credit.getWidth());
        assertTrue(credit.getWidth() < activity.findViewById(R.id.lyout_pannel_center_demo).getWidth());
        assertTrue(darkPixels(credit) > 10);
    }

    @Test
    public void doneWithAnEmptyCreditUsesTheAppNameInTheCentre() {
        EditActivity activity = start();
        // With no text entered and centre chosen, done must fill every text view with the app's
        // handle before rendering.
        activity.findViewById(R.id.img_center).performClick();
        Bitmap credit = done(activity);
        for (int id : TEXTS) {
            assertEquals("@Video Credit Watermark", text(activity, id));
        }
        View panel = activity.findViewById(R.id.lyout_pannel_center_demo);
        // Here the image must match the centre demo panel's full size.
        assertEquals(panel.getWidth(), credit.getWidth());
        assertEquals(panel.getHeight(), credit.getHeight());
        assertTrue(darkPixels(credit) > 10);
    }

    @Test
    public void backAndUpAskBeforeLeaving() {
        EditActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are You Sure?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button only dismisses the dialog. The looper is idled so the dismissal is
        // processed before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // By the time leaving is confirmed, the interstitial must already report loaded.
        assertTrue(activity.interstitialAd.isLoaded());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsOnceItsAdHasLoaded() {
        Intent intent = new Intent().putExtra("uri", "file://" + PATH).putExtra("path", PATH);
        // Only create has run, so the banner must still be hidden.
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).create();
        View banner = controller.get().findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        controller.start().resume().visible();
        // Idling runs the posted load callback, after which the banner must be shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
