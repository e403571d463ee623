/*
 * Tests the cut-out package's birthday photo frame screen under Robolectric. The screen starts
 * without an intent after setUp() has put a red 200 x 200 crop and frame f1 into the application's
 * shared state. start() idles until the photo view is attached to its holder. The tests then check
 * how the photo fits the frame's hole, its touch gestures, the gallery-and-crop path, flipping,
 * the frame, sticker and text panels, back handling, saving and the offline retry. A content
 * server rule answers the frame and sticker downloads; single tests stop it, point a download at a
 * non-archive or put a file where the album folder goes, to force the offline, unpack and save
 * failures.
 */
package com.valrelin.bdayphotocake.cutout;

import static com.valrelin.bdayphotocake.TestUtil.solid;
import static com.valrelin.bdayphotocake.TestUtil.touch;
import static com.valrelin.bdayphotocake.TestUtil.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TestUtil;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.cutout.text.TextEditorFragment;
import com.valrelin.bdayphotocake.model.FrameDetails;
import com.valrelin.contentserver.ContentServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** cutout.BirthdayPhotoFrameActivity, started directly with the state FrameFragment and HomeActivity leave. */
@RunWith(RobolectricTestRunner.class)
public class OtherFrameEditorTest {
    /**
     * Held by JUnit around each test, so every test's panel downloads reach the content server.
     */
    @Rule
    public ExternalResource server = TestUtil.contentServer();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // HomeActivity: the crop; FrameFragment: frame f1 (360 x 480, hole 60,80 240 x 280) fitted to the work area
        MyApplication.Bitmap.put("CropBitmap", solid(200, 200, Color.RED));
        TestUtil.chooseFrameF1(solid(360, 480, Color.TRANSPARENT));
    }

    private BirthdayPhotoFrameActivity start() {
        // Built without an intent; the crop and the frame come from MyApplication's shared maps.
        BirthdayPhotoFrameActivity activity = Robolectric.buildActivity(BirthdayPhotoFrameActivity.class).setup().get();
        // The photo view is added asynchronously, so the test idles until it has a parent.
        TestUtil.idleUntil(() -> activity.photoView != null && activity.photoView.getParent() != null);
        return activity;
    }

    @Test
    public void photoSitsInTheHoleAndFollowsDragPinchAndRotate() {
        BirthdayPhotoFrameActivity activity = start();
        int w = activity.imgFrame.getWidth(), h = activity.imgFrame.getHeight();
        // The frame view is as wide as the frame bitmap, so hole positions scale by w / 360 and h
        // / 480. For example, w 720 gives a left margin of 60 * 720 / 360 = 120.
        assertEquals(MyApplication.MyApp().GetBitmap("FrameBitmap").getWidth(), w);
        FrameLayout.LayoutParams hole = (FrameLayout.LayoutParams) activity.photoHolder.getLayoutParams();
        assertEquals(60 * w / 360, hole.leftMargin);
        assertEquals(80 * h / 480, hole.topMargin);
        assertEquals(240 * w / 360, activity.photoView.getLayoutParams().width);
        assertEquals(280 * h / 480, activity.photoView.getLayoutParams().height);
        View photo = activity.photoView;
        // A one-finger drag of (20, 15) must move the photo by exactly that much.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 25));
        assertEquals(20, photo.getTranslationX(), 0.01);
        assertEquals(15, photo.getTranslationY(), 0.01);
        // second finger 40 px to the right, then straight below the first at 80 px: twice the span, turned 90 degrees
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // The second finger goes down 40 px to the right, with pointer index 1 in the action's
        // index bits.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 50, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10, 10, 90));
        assertEquals(2, photo.getScaleX(), 0.01);
        // Absolute value, because only the size of the turn is checked, not its direction.
        assertEquals(90, Math.abs(photo.getRotation()), 0.5);
        // the AdMob banner stand-in sits in its container; no ad loads
        assertTrue(((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void galleryPickIsCroppedIntoThePhoto() throws Exception {
        BirthdayPhotoFrameActivity activity = start();
        activity.findViewById(R.id.ll_gallery).performClick();
        // The first started activity is the gallery pick; a green 100 x 50 PNG comes back as its
        // data.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = writePng(solid(100, 50, Color.GREEN), new File(context.getCacheDir(), "picked.png"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // uCrop (69) crops into cache/SampleCropImage
        Intent crop = shadowOf(activity).getNextStartedActivity();
        Uri output = crop.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        assertEquals(new File(context.getCacheDir(), "SampleCropImage").getPath(), output.getPath());
        // The crop screen is not run. The picked file is moved to uCrop's output path and answered
        // with RESULT_OK and that Uri, so the crop is the full 100 x 50 picture.
        assertTrue(new File(crop.<Uri>getParcelableExtra("com.yalantis.ucrop.InputUri").getPath()).renameTo(new File(output.getPath())));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", output));
        // The screen reloads CropBitmap from the output, and width 100 shows the new picture
        // arrived. The photo view must show it too.
        TestUtil.idleUntil(() -> MyApplication.MyApp().GetBitmap("CropBitmap").getWidth() == 100);
        assertEquals(100, ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void flipMirrorsThePhoto() {
        BirthdayPhotoFrameActivity activity = start();
        // Kept before the flip so the shown bitmap can be compared with it.
        Bitmap crop = MyApplication.MyApp().GetBitmap("CropBitmap");
        activity.findViewById(R.id.ll_flip).performClick();
        // the photo shown is a mirror image of the crop (x -> -x, shifted back into the bitmap)
        Bitmap shown = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
        TestUtil.assertMirrorOf(crop, shown);
    }

    private RecyclerView.ViewHolder frameTile(BirthdayPhotoFrameActivity activity, int position) {
        // Opens the frame panel and waits until the tile at position is bound, so its views can be
        // clicked.
        activity.findViewById(R.id.ll_frame).performClick();
        assertEquals(View.VISIBLE, activity.rl_frame_layout.getVisibility());
        TestUtil.idleUntil(() -> activity.rvframe.findViewHolderForAdapterPosition(position) != null);
        return activity.rvframe.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void framePanelDownloadsTheTappedFrameAndRefitsThePhoto() {
        BirthdayPhotoFrameActivity activity = start();
        View oldPhoto = activity.photoView;
        // Tile 1 is frame f2, which is not on disk yet, so the tap starts a download.
        frameTile(activity, 1).itemView.findViewById(R.id.fl_video_thumb).performClick();
        // f2: zip fetched with PRDownloader from the loopback server, unzipped with P7Zip
        TestUtil.idleUntil(() -> activity.photoView != oldPhoto && activity.photoView.getParent() != null);
        // The archive is unpacked into frame_path/f2 and the zip is removed. The png path is
        // stored under "Frame" for later use.
        String png = MyApplication.frame_path + "/f2/f2.png";
        assertTrue(new File(png).exists());
        assertFalse(new File(MyApplication.frame_path + "/f2/f2.zip").exists());
        assertEquals(png, MyApplication.MyApp().GetFilePath("Frame"));
        assertEquals(View.GONE, activity.rl_frame_layout.getVisibility());
        // The work area takes the new frame bitmap's width, and the photo is refitted to f2's
        // hole: left 40 and width 280 out of 360.
        assertEquals(MyApplication.MyApp().GetBitmap("FrameBitmap").getWidth(), activity.llTop.getLayoutParams().width);
        int w = activity.imgFrame.getWidth();
        assertEquals(40 * w / 360, ((FrameLayout.LayoutParams) activity.photoHolder.getLayoutParams()).leftMargin);
        assertEquals(280 * w / 360, activity.photoView.getLayoutParams().width);
    }

    @Test
    public void aDownloadThatDoesNotUnpackClosesTheDialogAndSaysSo() {
        BirthdayPhotoFrameActivity activity = start();
        // Calls the download callback directly, with f2's geometry and a zip URL that points at a
        // PNG.
        activity.frameDetails = new FrameDetails();
        activity.frameDetails.setFrameID("f2");
        // what arrives is no zip archive, so 7-Zip fails on it
        activity.frameDetails.setZipURLs(context.getString(R.string.firebase_database_url) + "/Frame/f2_thumb.png");
        activity.DownloadDone(40, 60, 280, 320, 360, 480);
        // The dialog shows while the download runs and closes on the unpack failure with a toast.
        // Neither the zip nor the png is left in f2's folder.
        assertTrue(activity.frame_dialog.isShowing());
        assertTrue(TestUtil.idleUntil(() -> !activity.frame_dialog.isShowing()));
        assertEquals("Failed to unpack the download", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(MyApplication.frame_path + "/f2/f2.zip").exists());
        assertFalse(new File(MyApplication.frame_path + "/f2/f2.png").exists());
    }

    @Test
    public void stickerPanelPutsTheTappedStickerOnTheFrame() {
        BirthdayPhotoFrameActivity activity = start();
        activity.findViewById(R.id.ll_sticker).performClick();
        assertEquals(View.VISIBLE, activity.rl_sticker_layout.getVisibility());
        // Waits for both tabs and the first cell of the first page. The grid lives in a fragment
        // cached by the pager adapter.
        TestUtil.idleUntil(() -> activity.tab_sticker.getTabCount() == 2 && firstSticker(activity) != null);
        firstSticker(activity).performClick();
        TestUtil.idleUntil(() -> activity.mCurrentView != null);
        assertTrue(activity.mCurrentView.getParent() == activity.llTop);
        assertEquals(View.GONE, activity.rl_sticker_layout.getVisibility());
    }

    private static View firstSticker(BirthdayPhotoFrameActivity activity) {
        // Each step can be null while pages are still loading; null makes the waiting loop try
        // again.
        Object page = ((BirthdayPhotoFrameActivity.StickerAdapter) activity.vp_sticker.getAdapter()).fragmentCache.get(0);
        RecyclerView grid = page == null ? null : ((com.valrelin.bdayphotocake.sticker.StickerFragment) page).rv_sticker;
        RecyclerView.ViewHolder cell = grid == null ? null : grid.findViewHolderForAdapterPosition(0);
        return cell == null ? null : cell.itemView.findViewById(R.id.ivImage);
    }

    private TextEditorFragment openTextEditor(BirthdayPhotoFrameActivity activity) {
        activity.findViewById(R.id.ll_text).performClick();
        // The editor fragment is added asynchronously into fl_texteditorfragment, so the test
        // idles until it is found.
        TestUtil.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) != null);
        return (TextEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
    }

    @Test
    public void textEditorPutsTheTextOnTheFrame() {
        BirthdayPhotoFrameActivity activity = start();
        // Counts the application's lifecycle callbacks by reflection before the editor opens, so a
        // listener it leaves behind would show as one more.
        List<?> callbacks = ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks");
        int registered = callbacks.size();
        TextEditorFragment editor = openTextEditor(activity);
        editor.etForText.setText("Happy Birthday");
        editor.getView().findViewById(R.id.ll_color).performClick();
        assertEquals(View.VISIBLE, editor.rlColor.getVisibility());
        TestUtil.idleUntil(() -> editor.rvnormaltbgText.findViewHolderForAdapterPosition(2) != null);
        // The third colour cell sets textColor to #C34A2C.
        editor.rvnormaltbgText.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView).performClick();
        assertEquals(Color.parseColor("#C34A2C"), editor.textColor);
        // The editor's own Next button closes it, puts the text on the frame as the static
        // currentTextSticker, and resets textfragmentopen.
        editor.getView().findViewById(R.id.top_bar_next_button).performClick();
        TestUtil.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) == null);
        TextStickerView text = BirthdayPhotoFrameActivity.currentTextSticker;
        assertTrue(text.getParent() == activity.llTop);
        assertFalse(com.valrelin.bdayphotocake.GeneralValues.textfragmentopen);
        // the closed editor let go of its keyboard listener
        assertEquals(registered, callbacks.size());
    }

    @Test
    public void backClosesPanelsAndTheEditorThenAsksBeforeLeaving() {
        BirthdayPhotoFrameActivity activity = start();
        activity.findViewById(R.id.ll_frame).performClick();
        // The top bar's back button closes the open frame panel.
        activity.findViewById(R.id.top_bar_back_button).performClick();
        assertEquals(View.GONE, activity.rl_frame_layout.getVisibility());
        openTextEditor(activity);
        // Back with the editor open closes only the editor, with no exit dialog; the next back
        // press asks.
        activity.onBackPressed();
        TestUtil.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) == null);
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps the screen; confirm on the next dialog finishes the
        // activity.
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesThePictureAndOpensShareAfterTheInterstitial() {
        BirthdayPhotoFrameActivity activity = start();
        List<Runnable> writer = new ArrayList<>();
        // The save task's background step is held, so the test can check what was captured before
        // the write runs.
        ShadowPausedAsyncTask.overrideExecutor(writer::add);
        activity.findViewById(R.id.top_bar_next_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        // the picture is taken at the tap, on the UI thread; the task only writes it
        assertNotNull(activity.relativelayoutbitmap);
        // The drawing cache is off again once the bitmap has been taken.
        assertFalse(activity.llTop.isDrawingCacheEnabled());
        // Runs the held write on this thread; awaitShare then waits for the share screen and
        // returns the saved file.
        writer.forEach(Runnable::run);
        // no interstitial loads (stand-in): the share screen follows at once
        File saved = TestUtil.awaitShare(activity);
        // The file goes into a RealBdayPhotoFrame folder, and ShareBitmap has the work area's
        // width.
        assertEquals("RealBdayPhotoFrame", saved.getParentFile().getName());
        assertTrue(saved.length() > 0);
        Bitmap shareBitmap = MyApplication.MyApp().GetBitmap("ShareBitmap");
        assertEquals(activity.llTop.getWidth(), shareBitmap.getWidth());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStays() throws Exception {
        BirthdayPhotoFrameActivity activity = start();
        // a file where the album folder goes: the PNG cannot be written
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // createNewFile puts a plain file named RealBdayPhotoFrame where the album folder goes, so
        // the write fails.
        assertTrue(new File(pictures, "RealBdayPhotoFrame").createNewFile());
        activity.findViewById(R.id.top_bar_next_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(TestUtil.idleUntil(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast())));
        // The saving dialog closes, the toast reports the failure, and no share screen starts.
        assertFalse(saving.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFrameAlreadyOnDiskIsUsedWithoutDownloading() throws Exception {
        BirthdayPhotoFrameActivity activity = start();
        RecyclerView.ViewHolder tile = frameTile(activity, 2);
        // The server is stopped after the panel has loaded, so a download would fail; success
        // means f3 is read from disk.
        ContentServer.stop();
        // A transparent 360 x 480 f3.png is written where an unpacked download would be.
        writePng(solid(360, 480, Color.TRANSPARENT), new File(MyApplication.frame_path + "/f3/f3.png"));
        tile.itemView.findViewById(R.id.fl_video_thumb).performClick();
        // No download dialog shows, the frame's geometry is applied, and the panel closes.
        assertFalse(activity.frame_dialog.isShowing());
        assertEquals(90, MyApplication.MyApp().GetX("X"));
        assertEquals(View.GONE, activity.rl_frame_layout.getVisibility());
    }

    @Test
    public void offlinePanelsOfferARetryThatLoadsThemOnceOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network before the screen starts, so both panels show their no-internet views.
        shadowOf(manager).setActiveNetworkInfo(null);
        BirthdayPhotoFrameActivity activity = start();
        assertEquals(View.VISIBLE, activity.frame_no_internet.getVisibility());
        assertEquals(View.VISIBLE, activity.sticker_no_internet.getVisibility());
        // A retry while still offline keeps the no-internet view.
        activity.findViewById(R.id.frame_taptoretry).performClick();
        assertEquals(View.VISIBLE, activity.frame_no_internet.getVisibility());
        shadowOf(manager).setActiveNetworkInfo(network);
        activity.findViewById(R.id.frame_taptoretry).performClick();
        // With the network back, a retry loads the frame list, three frames from the server, and
        // shows the panel.
        TestUtil.idleUntil(() -> activity.rvframe.getAdapter() != null);
        assertEquals(3, activity.rvframe.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.rl_frame.getVisibility());
    }
}
