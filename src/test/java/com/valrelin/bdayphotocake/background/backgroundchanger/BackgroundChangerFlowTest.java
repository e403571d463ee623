/*
 * Robolectric flow tests for BackgroundChangerActivity. A per-test rule runs the content server,
 * and start seeds a chosen background png plus the cut-out file "cutcutimage.png", builds the
 * activity and waits for its canvas to be laid out. Tests then drive clicks, touches and activity
 * results, and check the views, the MyApplication maps, files on disk and started intents.
 * runCutOut chains in the real cut-out screen from the intent the changer started and feeds that
 * screen's result back, so it must only be called after the changer has started that intent.
 */
package com.valrelin.bdayphotocake.background.backgroundchanger;

import static com.valrelin.bdayphotocake.background.BackgroundFlowTestSupport.*;
import static com.valrelin.bdayphotocake.TestUtil.readPng;
import static com.valrelin.bdayphotocake.TestUtil.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TestUtil;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutActivity;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutFlowTest;
import com.valrelin.bdayphotocake.sticker.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundChangerFlowTest {

    /**
     * ExternalResource starts the server before each test and stops it after, even when a test has
     * restarted it through serveHalfZip, so no server outlives a test.
     */
    @Rule
    public ExternalResource server = TestUtil.contentServer();

    /** The state HomeActivity leaves: a chosen background, and the cut-out's result "cutcutimage.png". */
    private BackgroundChangerActivity start(Bitmap cutOut) throws Exception {
        // The background png and the FilePath entry, and the cut-out file written next, are put in
        // place before the activity is built so its setup finds them; mode 0 of openFileOutput is
        // MODE_PRIVATE in the app's files folder, the place the bare name in "imageUri" points to.
        chooseBackground();
        writePng(cutOut, app().openFileOutput("cutcutimage.png", 0));
        Intent intent = new Intent(app(), BackgroundChangerActivity.class).putExtra("imageUri", "cutcutimage.png");
        BackgroundChangerActivity activity = Robolectric.buildActivity(BackgroundChangerActivity.class, intent).setup().get();
        // The activity sizes relSave's layout params from the fitted background, but the measured
        // width only follows after later looper passes; without this wait, size checks in the
        // tests would see the old layout.
        assertTrue(TestUtil.idleUntil(() -> activity.relSave.getWidth() == activity.relSave.getLayoutParams().width));
        return activity;
    }

    /** Runs the cut-out screen the activity started for request 50, clears the picture's left half, hands the result back. */
    private Intent runCutOut(BackgroundChangerActivity activity, Intent started) throws Exception {
        // The cut-out activity is built from the very intent the changer started, so any extras
        // the changer put on it (such as isFromEdit) reach it unchanged.
        BackgroundCutOutActivity cutOut = BackgroundCutOutFlowTest.start(started);
        int w = cutOut.workBitmap.getWidth(), h = cutOut.workBitmap.getHeight();
        // A tap at a quarter of the width and half the height lands inside the left half of the
        // work picture, the region the tests later expect to be transparent.
        BackgroundCutOutFlowTest.tap(cutOut, w / 4, h / 2);
        cutOut.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(cutOut::isFinishing));
        Intent result = shadowOf(cutOut).getResultIntent();
        // receiveResult answers the changer's pending request with RESULT_OK, so its own result
        // handling replaces or updates the layer as it would in the app.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void cutOutSitsOverTheChosenBackground() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        // relSave takes the background fitted into the editor area
        Bitmap frame = assertShowsFitted(readPng(background("b9")), activity.frameImage, activity.layoutWidth, activity.layoutHeight);
        assertEquals(frame.getWidth(), activity.relSave.getLayoutParams().width);
        assertEquals(frame.getHeight(), activity.relSave.getLayoutParams().height);
        assertEquals(1, activity.stickerLayouts.size());
        // The layer built from the cut-out is selected and sits as relSave's child at index 1.
        assertSame(activity.selectedLayout, activity.relSave.getChildAt(1));
        // An all-red picture makes the centre red whatever scaling the layer applied, so this only
        // checks that the cut-out's pixels reached the layer.
        assertEquals(RED, centre(bitmapOf(activity.foregroundView)));
    }

    @Test
    public void withoutAChosenBackgroundTheBundledOneIsShown() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        // With the entry removed, SetBackground is given GetFilePath's answer for a missing key
        // and falls back to the bundled asset bg.png (360 x 640), told apart from b9 by its fitted
        // size.
        MyApplication.FilePath.remove("Background");
        activity.SetBackground(MyApplication.MyApp().GetFilePath("Background"));
        assertShowsFitted(BitmapFactory.decodeStream(app().getAssets().open("bg.png")), activity.frameImage, activity.layoutWidth, activity.layoutHeight);
    }

    @Test
    public void backgroundPanelFetchesAndAppliesABackground() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        pickFirstBackground(activity, activity.llbackground);
        assertEquals(View.VISIBLE, activity.rl_background_layout.getVisibility());
        File b1 = background("b1");
        assertShowsFitted(readPng(b1), activity.frameImage, activity.layoutWidth, activity.layoutHeight);
        // After unpacking b1, the downloaded zip is deleted and only the png stays.
        assertFalse(new File(MyApplication.background_path + "/b1/b1.zip").exists());
        // once on disk, a background is applied at once, without a download
        String b9 = background("b9").getPath();
        // b9 is reapplied by hand so that the next tap on b1, already on disk, must swap the
        // picture back, and the closed download dialog shows that no fetch happened.
        MyApplication.FilePath.put("Background", b9);
        activity.SetBackground(b9);
        assertShowsFitted(readPng(background("b9")), activity.frameImage, activity.layoutWidth, activity.layoutHeight);
        activity.rvbackground.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_video_thumb).performClick();
        assertFalse(activity.background_dialog.isShowing());
        assertEquals(b1.getPath(), MyApplication.FilePath.get("Background"));
        assertShowsFitted(readPng(b1), activity.frameImage, activity.layoutWidth, activity.layoutHeight);
    }

    @Test
    public void aBackgroundThatFailsToUnpackIsTold() throws Exception {
        // The broken zip is served before the activity starts, so the first tap on b1 downloads
        // the half-length file.
        TestUtil.serveHalfZip("Background/b1.zip");
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        brokenBackgroundIsTold(activity, activity.llbackground, activity.background_dialog);
    }

    @Test
    public void addImagePicksAPhotoAndReplacesTheLayerWithItsCutOut() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        activity.lladdimage.performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // 160 x 320, as the cut-out keeps it (see BackgroundCutOutFlowTest.pickedPhoto)
        File photo = writePng(picture(160, 320, BLUE, GREEN), new File(app().getCacheDir(), "gallery.png"));
        // Returning a file Uri from the picker makes the activity start the cut-out screen with
        // that Uri as a string in "imageUri".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cutOut = nextStarted();
        assertEquals(BackgroundCutOutActivity.class.getName(), cutOut.getComponent().getClassName());
        assertTrue(cutOut.getStringExtra("imageUri").startsWith("file:"));
        runCutOut(activity, cutOut);
        assertEquals(1, activity.stickerLayouts.size());
        Bitmap layer = bitmapOf(activity.foregroundView);
        // Pixel value 0 is fully transparent: the tapped left (blue) half was cleared, while the
        // right half keeps its green.
        assertEquals(0, layer.getPixel(layer.getWidth() / 4, layer.getHeight() / 2));
        assertEquals(GREEN, layer.getPixel(3 * layer.getWidth() / 4, layer.getHeight() / 2));
    }

    @Test
    public void editorReEditsTheLayerInTheCutOutScreen() throws Exception {
        // shown 320 x 400: short enough for the cut-out to keep it as is (and its pixels)
        BackgroundChangerActivity activity = start(picture(100, 125, RED, BLUE));
        View layer = activity.selectedLayout;
        activity.lleditor.performClick();
        // The edit intent does not appear straight from the click, so the test idles until one has
        // been started.
        assertTrue(TestUtil.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent edit = nextStarted();
        assertEquals("editcutcutimage.png", edit.getStringExtra("imageUri"));
        assertTrue(edit.getBooleanExtra("isFromEdit", false));
        assertTrue(edit.getBooleanExtra("isCutCutImage", false));
        // The layer's picture is written to "editcutcutimage.png" in the files folder for the
        // cut-out screen to open.
        assertTrue(new File(app().getFilesDir(), "editcutcutimage.png").exists());
        runCutOut(activity, edit);
        // The edited result updates the selected layout in place instead of adding a second layer.
        assertSame(layer, activity.selectedLayout);
        assertEquals(1, activity.stickerLayouts.size());
        Bitmap edited = bitmapOf(activity.foregroundView);
        assertEquals(0, edited.getPixel(edited.getWidth() / 4, edited.getHeight() / 2));
        assertEquals(BLUE, edited.getPixel(3 * edited.getWidth() / 4, edited.getHeight() / 2));
    }

    @Test
    public void editorWithoutALayerDoesNothing() throws Exception {
        chooseBackground();
        // no cut-out file: the screen opens without a layer
        Intent intent = new Intent(app(), BackgroundChangerActivity.class).putExtra("imageUri", "cutcutimage.png");
        BackgroundChangerActivity activity = Robolectric.buildActivity(BackgroundChangerActivity.class, intent).setup().get();
        activity.lleditor.performClick();
        assertTrue(activity.stickerLayouts.isEmpty());
        // With no layer, the editor button starts no activity and adds nothing.
        assertNull(nextStarted());
    }

    @Test
    public void flipMirrorsTheLayer() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, BLUE));
        Bitmap before = bitmapOf(activity.foregroundView);
        activity.llflip.performClick();
        // legacy graphics keep no pixels through a Matrix: the flipped layer records its source and mirror matrix
        Bitmap flipped = bitmapOf(activity.foregroundView);
        assertSame(before, shadowOf(flipped).getCreatedFromBitmap());
        // mapVectors ignores translation, so (1, 1) turning into (-1, 1) shows a pure left-right
        // mirror whatever shift the matrix also carries.
        float[] v = {1, 1};
        shadowOf(flipped).getCreatedFromMatrix().mapVectors(v);
        assertEquals(-1, v[0], 0);
        assertEquals(1, v[1], 0);
    }

    @Test
    public void layerIsDraggedPinchedAndTurned() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        // The pinch widens the fingers from 100 px apart to about 224 px (from (100,100) to
        // (300,200)), a ratio near 2.24 above the 1.5 checked, and turns them about 26.6 degrees,
        // above the 10 checked.
        assertDragAndPinchMoveScaleAndTurn(activity.selectedLayout);
    }

    @Test
    public void stickerPanelAddsAStickerOnTheCanvas() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        View sticker = addFirstSticker(activity, activity.findViewById(R.id.ll_sticker), activity.relSave, StickerView.class);
        // The new sticker becomes the current view and the sticker panel closes once it is added.
        assertSame(activity.mCurrentView, sticker);
        assertEquals(View.GONE, activity.rl_sticker_layout.getVisibility());
    }

    @Test
    public void textEditorPutsTheTextOnTheCanvas() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        View text = addText(activity, activity.relSave);
        // the host's cancelTextEdit reaches the text just added
        assertSame(text, BackgroundChangerActivity.currentTextSticker);
    }

    /** How many global layout listeners the window of {@code activity} holds. */
    private static int layoutListeners(Activity activity) {
        // The observer's listener list is private and stays null until a listener is first added,
        // which counts as 0 here.
        Object listeners = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void closedTextEditorsLeaveNoListenersBehind() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        List<?> callbacks = ReflectionHelpers.getField(app(), "mActivityLifecycleCallbacks");
        // Counts are taken before two full open-type-close rounds of the text editor; equal counts
        // after them show each round removes the global layout listener and lifecycle callback it
        // added.
        int listeners = layoutListeners(activity), callbacksBefore = callbacks.size();
        addText(activity, activity.relSave);
        addText(activity, activity.relSave);
        assertEquals(listeners, layoutListeners(activity));
        assertEquals(callbacksBefore, callbacks.size());
    }

    @Test
    public void backClosesAnOpenPanelFirstThenAsksBeforeLeaving() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        activity.findViewById(R.id.ll_sticker).performClick();
        // With the sticker panel open, the first back press only hides the panel; the exit
        // question comes on the next press.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.rl_sticker_layout.getVisibility());
        assertFalse(activity.isFinishing());
        backAsksThenLeaves(activity);
    }

    @Test
    public void saveWritesThePictureAndOpensShare() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        Bitmap shared = saveOpensShare(activity, activity.relSave);
        // the picture handed to Share was drawn from the background and the layer
        assertTrue(drewInto(shared, bitmapOf(activity.frameImage)));
        assertTrue(drewInto(shared, bitmapOf(activity.foregroundView)));
    }

    @Test
    public void aSaveThatCannotWriteIsToldAndOpensNoShare() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        // a file where the album folder goes: the png cannot be written
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RealBdayPhotoFrame");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast())));
        // The latest dialog is closed after the failure, and no Share screen was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
