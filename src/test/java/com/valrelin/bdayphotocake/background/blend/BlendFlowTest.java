/*
 * Drives the blend screen end to end under Robolectric. start() rebuilds the state the home screen
 * leaves: a chosen background, plus a red 200 x 150 crop passed as an "imageUri" string extra. It
 * then builds the activity and waits for the layer and the sized save canvas, and each test acts
 * through real clicks, touch events and activity results. Helpers from the background test support
 * pick backgrounds, stickers and text and check saving. slide() turns a fraction into a finger
 * drag on a seek bar, and featheredBy() reads the feather radius back from the path Robolectric
 * logs on a bitmap.
 */
package com.valrelin.bdayphotocake.background.blend;

import static com.valrelin.bdayphotocake.background.BackgroundFlowTestSupport.*;
import static com.valrelin.bdayphotocake.TestUtil.readPng;
import static com.valrelin.bdayphotocake.TestUtil.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TestUtil;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlendFlowTest {

    /**
     * JUnit starts this rule before each test and ends it after, so every test's background
     * downloads are answered by the content server.
     */
    @Rule
    public ExternalResource server = TestUtil.contentServer();

    /** The state HomeActivity leaves: a chosen background, and the crop as "imageUri" (crop Uri string). */
    private BlendActivity start() throws Exception {
        // Must run before the activity is built; it leaves the chosen background that the first
        // test expects on screen at start, b9.
        chooseBackground();
        // A solid red crop named SampleCropImage in the cache, so the layer's centre reads exactly
        // RED until another photo replaces it.
        File crop = writePng(picture(200, 150, RED, RED), new File(app().getCacheDir(), "SampleCropImage"));
        // The crop Uri travels as a string extra, not as Intent data.
        Intent intent = new Intent(app(), BlendActivity.class).putExtra("imageUri", Uri.fromFile(crop).toString());
        BlendActivity activity = Robolectric.buildActivity(BlendActivity.class, intent).setup().get();
        // setup() only runs the lifecycle, and the layer and canvas size arrive later. The test
        // idles until borderImage exists and relSave has been laid out at the width its layout
        // params ask for. Tests that read sizes or bitmaps would otherwise see zero or null.
        assertTrue(TestUtil.idleUntil(() -> activity.borderImage != null && activity.relSave.getWidth() == activity.relSave.getLayoutParams().width));
        return activity;
    }

    /** A finger puts the bar's thumb at {@code fraction} of its track. */
    private static void slide(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings. For example, width 300 with
        // paddings 20 and 20 at fraction 0.5 gives x = 20 + 0.5 * 260 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // Down, move and up at one point, 10 ms apart, so the bar handles it as a user drag rather
        // than a programmatic setProgress.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Whether the layer was feathered by {@code radius}: legacy graphics draw no blur, but the bitmap records the mask
     * path GeneralValues.createRoundedBitmap inset by the radius.
     */
    private static boolean featheredBy(Bitmap layer, int radius) {
        // For radius 25 the searched text is "Point(25.0,25.0,MOVE_TO)". The coordinates are
        // written as floats because the recorded path holds float points.
        return shadowOf(layer).getDescription().contains("Point(" + radius + ".0," + radius + ".0,MOVE_TO)");
    }

    @Test
    public void croppedPhotoShowsWithSoftEdgesOverTheBackground() throws Exception {
        BlendActivity activity = start();
        // The background must fill the frame view fitted to the layout size the activity computed,
        // not the picture's own size.
        assertShowsFitted(readPng(background("b9")), activity.frameImage, activity.layoutWidth, activity.layoutHeight);
        assertEquals(1, activity.imageLayouts.size());
        // Only one layer is on the canvas at start, and its bitmap is what the feather and colour
        // checks read.
        Bitmap layer = bitmapOf(activity.borderImage);
        assertEquals(RED, centre(layer));
        // the feather is a sixth of the shorter side
        int edge = layer.getHeight() / 3 / 2;
        // The activity keeps the current feather radius as the layer's content description, which
        // the tests parse back. For a layer 150 px tall that is 150 / 3 / 2 = 25.
        assertEquals("" + edge, activity.borderImage.getContentDescription());
        assertTrue(featheredBy(layer, edge));
    }

    @Test
    public void blendBarsSetTransparencyAndEdgeSoftness() throws Exception {
        BlendActivity activity = start();
        // Opening the blend panel lays out its bars. They have zero width until then, and slide()
        // needs a real width to place the finger.
        activity.findViewById(R.id.llblendimage).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.borderSeekbar.getWidth() > 0));
        assertEquals(View.VISIBLE, activity.ll_blendoption.getVisibility());
        assertTrue(activity.opacitySeekbar.isEnabled());

        // Transparency runs against the bar: alpha = max - progress. With a max of 255 and
        // progress 128, alpha is 127, below the 200 checked.
        slide(activity.borderSeekbar, 0.5f);
        assertTrue(activity.borderImage.getImageAlpha() < 200);
        assertEquals(activity.borderSeekbar.getMax() - activity.borderSeekbar.getProgress(), activity.borderImage.getImageAlpha());

        // The radius before the change, read from the content description the activity keeps up to
        // date.
        int edge = Integer.parseInt(activity.borderImage.getContentDescription().toString());
        // Five percent of the track gives a radius above zero but below the start radius, so the
        // new feather can be told apart from both no feather and the old one.
        slide(activity.opacitySeekbar, 0.05f);
        int radius = activity.opacitySeekbar.getProgress();
        assertTrue(radius > 0 && radius < edge);
        // The re-feathered layer arrives asynchronously, so the test idles until the content
        // description shows the new radius.
        assertTrue(TestUtil.idleUntil(() -> activity.borderImage.getContentDescription().toString().equals("" + radius)));
        // the layer is feathered again from the photo, by the new radius
        assertTrue(featheredBy(bitmapOf(activity.borderImage), radius));
    }

    @Test
    public void backgroundPanelFetchesAndAppliesABackground() throws Exception {
        BlendActivity activity = start();
        // The panel's first tile is b1, which must then replace b9 behind the layer, fitted the
        // same way.
        pickFirstBackground(activity, activity.findViewById(R.id.llbackground));
        assertShowsFitted(readPng(background("b1")), activity.frameImage, activity.layoutWidth, activity.layoutHeight);
    }

    @Test
    public void aBackgroundThatFailsToUnpackIsTold() throws Exception {
        // Set before start(): only half of b1.zip is served, so unpacking fails when the panel
        // picks it and the background dialog must report it.
        TestUtil.serveHalfZip("Background/b1.zip");
        BlendActivity activity = start();
        brokenBackgroundIsTold(activity, activity.findViewById(R.id.llbackground), activity.background_dialog);
    }

    @Test
    public void addImageCropsAPhotoAndReplacesTheLayer() throws Exception {
        BlendActivity activity = start();
        // Kept to prove the layer is rebuilt: afterwards borderImage must sit in a different
        // selectedLayout.
        View oldLayer = activity.selectedLayout;
        activity.findViewById(R.id.lladdimage).performClick();
        // The first activity started is the gallery pick; its result comes back below with a blue
        // 200 x 150 photo.
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = writePng(picture(200, 150, BLUE, BLUE), new File(app().getCacheDir(), "gallery.png"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = nextStarted();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen really runs under Robolectric. A click on its toolbar's second child
        // ends it, and its result code and intent are handed back to the blend screen unchanged.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        toolbar.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Waits until the layer sits in a fresh layout; imageLayouts still holds one entry, so the
        // old layer was replaced, not added to.
        assertTrue(TestUtil.idleUntil(() -> activity.selectedLayout != oldLayer && activity.borderImage.getParent() == activity.selectedLayout));
        assertEquals(1, activity.imageLayouts.size());
        int centre = centre(bitmapOf(activity.borderImage));
        // The centre must be mostly blue and hardly red, so the new photo, not the red crop, is on
        // the layer.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
    }

    @Test
    public void layerIsDraggedPinchedAndTurned() throws Exception {
        BlendActivity activity = start();
        assertDragAndPinchMoveScaleAndTurn(activity.selectedLayout);
    }

    @Test
    public void stickerPanelAddsAStickerOnTheCanvas() throws Exception {
        BlendActivity activity = start();
        View sticker = addFirstSticker(activity, activity.findViewById(R.id.ll_sticker), activity.relSave, StickerView.class);
        // The added sticker becomes mCurrentView, and the sticker panel closes.
        assertSame(activity.mCurrentView, sticker);
        assertEquals(View.GONE, activity.rl_sticker_layout.getVisibility());
    }

    @Test
    public void textEditorPutsTheTextOnTheCanvas() throws Exception {
        BlendActivity activity = start();
        View text = addText(activity, activity.relSave);
        // currentTextSticker is a static field, so the new text is shared across every
        // BlendActivity instance.
        assertSame(text, BlendActivity.currentTextSticker);
    }

    @Test
    public void backClosesTheBlendPanelFirstThenAsksBeforeLeaving() throws Exception {
        BlendActivity activity = start();
        // The first back press closes the open blend panel and keeps the screen;
        // backAsksThenLeaves then checks the exit dialog on the next press.
        activity.findViewById(R.id.llblendimage).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.ll_blendoption.getVisibility());
        assertFalse(activity.isFinishing());
        backAsksThenLeaves(activity);
    }

    @Test
    public void saveWritesThePictureAndOpensShare() throws Exception {
        BlendActivity activity = start();
        // saveOpensShare taps save, waits for the share screen and returns the bitmap handed to
        // it.
        Bitmap shared = saveOpensShare(activity, activity.relSave);
        // the picture handed to Share was drawn from the background and the layer
        assertTrue(drewInto(shared, bitmapOf(activity.frameImage)));
        assertTrue(drewInto(shared, bitmapOf(activity.borderImage)));
    }

    @Test
    public void saveKeepsThePictureOnScreenAtTheTap() throws Exception {
        BlendActivity activity = start();
        List<Runnable> held = new ArrayList<>();
        // The save task's background step is held instead of run, so the test can change the
        // canvas between the tap and the write.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        activity.findViewById(R.id.top_bar_next_button).performClick();
        Bitmap layer = bitmapOf(activity.borderImage);
        // the UI thread changes the canvas before the save task's background step runs
        activity.relSave.removeView(activity.selectedLayout);
        // The held step runs on a worker thread, as the task's executor would run it.
        new Thread(held.get(0)).start();
        TestUtil.awaitShare(activity);
        // ShareBitmap is read from the application's static bitmap map, where the save leaves the
        // picture for the share screen.
        assertTrue(drewInto(MyApplication.Bitmap.get("ShareBitmap"), layer));
    }
}
