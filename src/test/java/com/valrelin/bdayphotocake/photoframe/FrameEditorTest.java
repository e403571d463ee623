/*
 * Robolectric tests of the photo frame editor, BirthdayPhotoFrameActivity, and of the Frame tab's
 * handling of downloaded frames. Each editor test first puts into MyApplication the shared state
 * the editor reads: an unpacked frame f1 and a cropped photo. It then starts the activity with no
 * extras and waits until photoView has been laid out. The frame and sticker panels list and fetch
 * from the content rule. The tests cover the photo's place in the frame's hole, touch gestures,
 * flip, and gallery pick with uCrop. They also cover the frame and sticker panels, the text
 * editor, layered back handling, saving, failed unpacks and retry after going offline.
 */
package com.valrelin.bdayphotocake.photoframe;

import static com.valrelin.bdayphotocake.TestUtil.readPng;
import static com.valrelin.bdayphotocake.TestUtil.solid;
import static com.valrelin.bdayphotocake.TestUtil.touch;
import static com.valrelin.bdayphotocake.TestUtil.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hzy.libp7zip.P7ZipApi;
import com.valrelin.bdayphotocake.GeneralValues;
import com.valrelin.bdayphotocake.HomeActivity;
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TestUtil;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.model.FrameDetails;
import com.valrelin.bdayphotocake.photoframe.text.TextEditorFragment;
import com.valrelin.bdayphotocake.sticker.StickerFragment;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {
    /**
     * ExternalResource starts before and stops after each test; the frame and sticker panels fetch
     * their lists and files from it.
     */
    @Rule
    public ExternalResource server = TestUtil.contentServer();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The state a tap on frame f1 in the Frame tab (FrameFragment) and the crop (HomeActivity)
     * leave in MyApplication: f1 unpacked under frame_path, resized to the screen between both
     * bars, its hole, and the cropped photo; then pf is started with no extras.
     */
    private BirthdayPhotoFrameActivity start(Bitmap crop) {
        // f1 is unpacked from the zip under the stubs content folder, so the files on disk match
        // those a download of f1 leaves.
        String dir = MyApplication.frame_path + "/f1";
        // GeneralValues.ZiptoUnZip builds the command string that P7ZipApi runs to extract the
        // archive into dir.
        P7ZipApi.executeCommand(GeneralValues.ZiptoUnZip(new File("stubs/com/valrelin/contentserver/data/Frame/f1.zip").getAbsolutePath(), dir));
        // chooseFrameF1 records f1's bitmap and hole as tapping f1 in the Frame tab would. The
        // checks below rely on that hole: 60,80, 240 x 280, in a 360 x 480 frame.
        TestUtil.chooseFrameF1(Util.CreateFilePathBitmap(dir + "/f1.png", -1));
        // The editor reads its photo from this shared map under CropBitmap, so the key must be
        // filled before the activity is built.
        MyApplication.Bitmap.put("CropBitmap", crop);
        BirthdayPhotoFrameActivity activity = Robolectric.buildActivity(BirthdayPhotoFrameActivity.class).setup().get();
        // Layout is not finished when setup() returns. Waiting for a non-zero photoView width lets
        // the tests compare margins and sizes.
        TestUtil.idleUntil(() -> activity.photoView != null && activity.photoView.getWidth() > 0);
        return activity;
    }

    private static Bitmap photo(int color) {
        // A 300 x 200 solid picture, wider than tall, so a mirror or a crop of another size is
        // easy to tell apart.
        return solid(300, 200, color);
    }

    @Test
    public void photoSitsInTheFramesHole() {
        Bitmap crop = photo(Color.BLUE);
        BirthdayPhotoFrameActivity activity = start(crop);
        // FrameBitmap is the frame already sized to the space between the bars, so llTop takes
        // exactly its size.
        Bitmap frame = MyApplication.MyApp().GetBitmap("FrameBitmap");
        assertEquals(frame.getWidth(), activity.llTop.getWidth());
        assertEquals(frame.getHeight(), activity.llTop.getHeight());
        assertSame(frame, ((BitmapDrawable) activity.imgFrame.getDrawable()).getBitmap());
        assertSame(crop, ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap());
        int w = activity.imgFrame.getWidth(), h = activity.imgFrame.getHeight();
        FrameLayout.LayoutParams hole = (FrameLayout.LayoutParams) activity.photoHolder.getLayoutParams();
        // The hole scales with the shown frame. With imgFrame 720 wide, for instance, the left
        // margin is 720 * 60 / 360 = 120. The expected values use integer division, so they round
        // down just as int margins do.
        assertEquals(w * 60 / 360, hole.leftMargin);
        assertEquals(h * 80 / 480, hole.topMargin);
        assertEquals(w * 240 / 360, activity.photoView.getWidth());
        assertEquals(h * 280 / 480, activity.photoView.getHeight());
    }

    @Test
    public void dragPinchAndRotateMoveThePhoto() {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        View photo = activity.photoView;
        // A one-finger drag from (10,10) to (30,25) moves the photo by the difference, 20 and 15.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
        assertEquals(20f, photo.getTranslationX(), 0.01f);
        assertEquals(15f, photo.getTranslationY(), 0.01f);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 25));
        // two fingers 50 px apart side by side, then 100 px apart one above the other
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // The second finger goes down at pointer index 1, which is packed into the action by
        // shifting the index by ACTION_POINTER_INDEX_SHIFT.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 100, 50));
        // Both fingers move from 50 px apart on a horizontal line to 100 px apart on a vertical
        // one. The distance ratio 100 / 50 gives scale 2, and the line turns from 0 to 90 degrees.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 25, 75, 125));
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
        assertEquals(90f, photo.getRotation(), 0.01f);
    }

    @Test
    public void flipMirrorsThePhoto() {
        Bitmap crop = photo(Color.BLUE);
        BirthdayPhotoFrameActivity activity = start(crop);
        activity.findViewById(R.id.ll_flip).performClick();
        // the photo shown is the crop mirrored (x -> -x); the crop itself stays as it was
        Bitmap shown = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
        TestUtil.assertMirrorOf(crop, shown);
        // The shared map still holds the very same crop instance.
        assertSame(crop, MyApplication.MyApp().GetBitmap("CropBitmap"));
    }

    @Test
    public void galleryPicksAndCropsANewPhoto() throws Exception {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        activity.findViewById(R.id.ll_gallery).performClick();
        // The gallery tap starts ACTION_PICK for a result; receiveResult hands back the written
        // file as the picked item.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = writePng(photo(Color.GREEN), new File(context.getCacheDir(), "picked.png"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A successful pick leads straight into uCrop, started for a result with REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // uCrop writes the cropped picture to the output Uri it was given
        Uri output = crop.intent.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        writePng(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888), new File(output.getPath()));
        // The result carries the same output Uri. The editor then loads that file into CropBitmap
        // and shows it; this ends off the current call, so the test waits for a width of 120.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", output));
        TestUtil.idleUntil(() -> MyApplication.MyApp().GetBitmap("CropBitmap").getWidth() == 120);
        Bitmap shown = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
        assertSame(MyApplication.MyApp().GetBitmap("CropBitmap"), shown);
        assertEquals(80, shown.getHeight());
    }

    @Test
    public void framePanelListsTheFramesAndATapDownloadsAndAppliesOne() {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        activity.findViewById(R.id.ll_frame).performClick();
        assertEquals(View.VISIBLE, activity.rl_frame_layout.getVisibility());
        // The list comes from the content rule, so the test waits until all three frames are laid
        // out.
        assertTrue(TestUtil.idleUntil(() -> activity.rvframe.getAdapter() != null && activity.rvframe.getChildCount() == 3));
        // Position 1 is f2, which is not yet on disk, so the tap shows frame_dialog while f2 is
        // fetched and unpacked.
        activity.rvframe.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_video_thumb).performClick();
        assertTrue(activity.frame_dialog.isShowing());
        // f2: hole 40,40 280 x 300 of 360 x 480
        assertTrue(TestUtil.idleUntil(() -> ((FrameLayout.LayoutParams) activity.photoHolder.getLayoutParams()).leftMargin == activity.imgFrame.getWidth() * 40 / 360));
        // After unpacking, the frame's path, bitmap and hole in MyApplication are replaced and the
        // panel closes.
        assertEquals(MyApplication.frame_path + "/f2/f2.png", MyApplication.MyApp().GetFilePath("Frame"));
        assertTrue(new File(MyApplication.frame_path + "/f2/f2.png").exists());
        assertEquals(View.GONE, activity.rl_frame_layout.getVisibility());
        assertSame(MyApplication.MyApp().GetBitmap("FrameBitmap"), ((BitmapDrawable) activity.imgFrame.getDrawable()).getBitmap());
        assertEquals(activity.imgFrame.getWidth() * 280 / 360, activity.photoView.getWidth());
        assertEquals(activity.imgFrame.getHeight() * 300 / 480, activity.photoView.getHeight());
        // The stored height is f2's own 480, in the frame's units, not a screen size.
        assertEquals(480, MyApplication.MyApp().GetHeight("Height"));
    }

    @Test
    public void stickerPanelShowsACategoryPerTabAndATapAddsAStickerThatCanBeDeleted() {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        activity.findViewById(R.id.ll_sticker).performClick();
        // The sticker panel appears once the categories load. Each category becomes one tab whose
        // custom view shows the name in tv_tab.
        assertTrue(TestUtil.idleUntil(() -> activity.rl_tab_vp.getVisibility() == View.VISIBLE));
        assertEquals(2, activity.tab_sticker.getTabCount());
        assertEquals("Balloons", ((TextView) activity.tab_sticker.getTabAt(0).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        assertEquals("Gifts", ((TextView) activity.tab_sticker.getTabAt(1).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        BirthdayPhotoFrameActivity.StickerAdapter pages = (BirthdayPhotoFrameActivity.StickerAdapter) activity.vp_sticker.getAdapter();
        // fragmentCache holds the pager's fragments by position; the test waits until page 0's
        // grid shows its three stickers.
        assertTrue(TestUtil.idleUntil(() -> pages.fragmentCache.get(0) != null && ((StickerFragment) pages.fragmentCache.get(0)).rv_sticker.getChildCount() == 3));
        RecyclerView grid = ((StickerFragment) pages.fragmentCache.get(0)).rv_sticker;
        // Tapping the first sticker adds a StickerView to llTop as mCurrentView and hides the
        // sticker panel.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.mCurrentView != null && activity.mCurrentView.getWidth() > 0));
        StickerView sticker = activity.mCurrentView;
        assertSame(activity.llTop, sticker.getParent());
        assertEquals(View.GONE, activity.rl_sticker_layout.getVisibility());
        // the red delete handle sits on the top-left corner of the centred sticker
        Bitmap balloon = BitmapFactory.decodeFile("stubs/com/valrelin/contentserver/data/Sticker/balloon_red.png");
        // The image is drawn centred, scaled so its longer side is half the view's shorter side.
        // For example, a 400 x 600 view and a 100 x 50 image give scale 200 / 100 = 2. The image's
        // top-left then sits at ((400 - 200) / 2, (600 - 100) / 2) = (100, 250).
        float scale = Math.min(sticker.getWidth(), sticker.getHeight()) / 2f / Math.max(balloon.getWidth(), balloon.getHeight());
        sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, (sticker.getWidth() - balloon.getWidth() * scale) / 2, (sticker.getHeight() - balloon.getHeight() * scale) / 2));
        // Touching that corner hits the delete handle, which removes the sticker from its parent.
        assertNull(sticker.getParent());
    }

    @Test
    public void textEditorNextAddsTheTextInTheChosenFontAndColour() {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        // ll_text puts TextEditorFragment into fl_texteditorfragment; idling the looper runs the
        // pending transaction.
        activity.findViewById(R.id.ll_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextEditorFragment editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        editor.etForText.setText("Happy Birthday");
        editor.ll_font.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks font position 1; the check below expects its typeface family to be fonts/ plus
        // entry 1 of the fontcategory array.
        editor.rvAssestText.findViewHolderForAdapterPosition(1).itemView.performClick();
        editor.ll_color.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks colour position 16 of the normal colour list, which the check below expects to
        // draw as #00008B.
        editor.rvnormaltbgText.findViewHolderForAdapterPosition(16).itemView.findViewById(R.id.imageView).performClick();
        // Next removes the editor and adds a TextStickerView to llTop, reachable through the
        // static currentTextSticker.
        editor.getView().findViewById(R.id.top_bar_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
        TextStickerView text = BirthdayPhotoFrameActivity.currentTextSticker;
        assertSame(activity.llTop, text.getParent());
        // drawnText reads what ShadowCanvas recorded when the sticker drew, giving both the text
        // and the Paint used.
        ShadowCanvas.TextHistoryEvent drawn = TestUtil.drawnText(text);
        assertEquals("Happy Birthday", drawn.text);
        assertEquals(Color.parseColor("#00008B"), drawn.paint.getColor());
        assertSame(editor.typeface, drawn.paint.getTypeface());
        assertEquals("fonts/" + activity.getResources().getStringArray(R.array.fontcategory)[1], shadowOf(editor.typeface).getFontDescription().getFamilyName());
    }

    @Test
    public void backClosesThePanelThenTheTextEditorThenAsksBeforeLeaving() {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        View back = activity.findViewById(R.id.top_bar_back_button);
        // Opening the frame panel and the text editor together gives back three layers to close,
        // one per press.
        activity.findViewById(R.id.ll_frame).performClick();
        activity.findViewById(R.id.ll_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back closes only the panel; the editor stays.
        back.performClick();
        assertEquals(View.GONE, activity.rl_frame_layout.getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
        // With nothing left open, back shows an exit dialog instead of finishing, and only its
        // confirm button finishes the activity.
        back.performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesThePictureAndOpensShare() throws Exception {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        // Next shows a dialog offering save; save writes llTop's picture as a PNG, then starts
        // share.
        activity.findViewById(R.id.top_bar_next_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        // awaitShare returns the saved file once the share screen has been started.
        File saved = TestUtil.awaitShare(activity);
        // Saves go to RealBdayPhotoFrame under the public Pictures folder, at llTop's full size.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RealBdayPhotoFrame"), saved.getParentFile());
        Bitmap png = readPng(saved);
        assertEquals(activity.llTop.getWidth(), png.getWidth());
        assertEquals(activity.llTop.getHeight(), png.getHeight());
        assertNotNull(MyApplication.MyApp().GetBitmap("ShareBitmap"));
    }

    @Test
    public void saveDrawsTheEditorOnTheMainThread() {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        // A concurrent set, because onDraw may run on whichever thread the save draws from.
        Set<Thread> drawnOn = ConcurrentHashMap.newKeySet();
        // This child of llTop records the thread of every draw. The set must end up holding only
        // the main thread, which is where Android views belong.
        activity.llTop.addView(new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOn.add(Thread.currentThread());
            }
        }, new FrameLayout.LayoutParams(10, 10));
        // Lets the view's first ordinary draw happen before saving.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.top_bar_next_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        TestUtil.awaitShare(activity);
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawnOn);
    }

    @Test
    public void aSaveThatCannotWriteIsToldAndOpensNoShare() throws Exception {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creating the album folder fails while a plain file has its name, so the save cannot
        // write.
        pictures.mkdirs();
        // a file where the album folder goes
        assertTrue(new File(pictures, "RealBdayPhotoFrame").createNewFile());
        activity.findViewById(R.id.top_bar_next_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        // The latest dialog is now the saving dialog, which must close when the save fails.
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(TestUtil.idleUntil(() -> !saving.isShowing()));
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        // Peeks instead of taking, to show that no activity at all, share included, was started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * Builds a FrameDetails whose zip URL is the app's base URL string resource plus a path served
     * by the content rule.
     */
    private static FrameDetails frame(String id, String zip) {
        FrameDetails details = new FrameDetails();
        details.setFrameID(id);
        details.setZipURLs(RuntimeEnvironment.getApplication().getString(R.string.firebase_database_url) + zip);
        return details;
    }

    /** A download that is not a zip, in the editor's frame panel and in the Frame tab. */
    @Test
    public void anArchiveThatFailsToUnpackIsToldAndClosesItsDialog() {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        // f8 points at a PNG, so the fetched file is not an archive.
        activity.frameDetails = frame("f8", "/Frame/f3_thumb.png");
        // DownloadDone is called directly, so only the unpack step and its failure path run.
        activity.DownloadDone(1, 2, 3, 4, 5, 6);
        assertTrue(activity.frame_dialog.isShowing());
        assertTrue(TestUtil.idleUntil(() -> !activity.frame_dialog.isShowing()));
        assertEquals("Failed to unpack the download", ShadowToast.getTextOfLatestToast());
        // The failed zip is removed, and f1 stays the chosen frame.
        assertFalse(new File(MyApplication.frame_path, "f8/f8.zip").exists());
        assertEquals(MyApplication.frame_path + "/f1/f1.png", MyApplication.MyApp().GetFilePath("Frame"));

        ShadowToast.reset();
        // The same failure goes through the Frame tab. FrameFragment lives in a child fragment
        // manager of one of HomeActivity's fragments, so the search goes through each host's
        // children for one that has a view.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A one-element array lets the lambda store the fragment it finds.
        FrameFragment[] tab = new FrameFragment[1];
        assertTrue(TestUtil.idleUntil(() -> (tab[0] = (FrameFragment) home.getSupportFragmentManager().getFragments().stream()
                .flatMap(host -> host.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof FrameFragment && f.getView() != null).findFirst().orElse(null)) != null));
        tab[0].frameDetails = frame("f7", "/Frame/f3_thumb.png");
        tab[0].DownloadDone(1, 2, 3, 4, 5, 6);
        assertTrue(tab[0].dialog.isShowing());
        assertTrue(TestUtil.idleUntil(() -> !tab[0].dialog.isShowing()));
        assertEquals("Failed to unpack the download", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(MyApplication.frame_path, "f7/f7.zip").exists());
        // No activity is started for a result after the failure.
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
    }

    @Test
    public void framesAlreadyUnpackedAreNotFetchedAgainAndAFailedFetchKeepsTheFrame() {
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        Bitmap f1 = MyApplication.MyApp().GetBitmap("FrameBitmap");
        activity.findViewById(R.id.ll_frame).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.rvframe.getChildCount() == 3));
        // f1 is already on disk, so tapping it applies it without showing frame_dialog. Its bitmap
        // is decoded again, so the path is unchanged but the instance is new.
        activity.rvframe.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_video_thumb).performClick();
        assertFalse(activity.frame_dialog.isShowing());
        assertEquals(View.GONE, activity.rl_frame_layout.getVisibility());
        assertEquals(MyApplication.frame_path + "/f1/f1.png", MyApplication.MyApp().GetFilePath("Frame"));
        assertNotSame(f1, MyApplication.MyApp().GetBitmap("FrameBitmap"));

        // f9's zip is requested from the content rule and cannot be unpacked.
        activity.frameDetails = new FrameDetails();
        activity.frameDetails.setFrameID("f9");
        activity.frameDetails.setZipURLs(context.getString(R.string.firebase_database_url) + "/Frame/f9.zip");
        // The dialog closes and f1's path and hole stay as they were.
        activity.DownloadDone(1, 2, 3, 4, 5, 6);
        assertTrue(activity.frame_dialog.isShowing());
        assertTrue(TestUtil.idleUntil(() -> !activity.frame_dialog.isShowing()));
        assertEquals(MyApplication.frame_path + "/f1/f1.png", MyApplication.MyApp().GetFilePath("Frame"));
        // 60 is f1's hole left edge in frame units.
        assertEquals(60, MyApplication.MyApp().GetX("X"));
    }

    @Test
    public void offlinePanelsOfferARetryThatLoadsOnceOnline() {
        // The current network is kept so it can be put back later in the test.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network at launch, both panels show their no-internet views instead of
        // loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BirthdayPhotoFrameActivity activity = start(photo(Color.BLUE));
        assertEquals(View.VISIBLE, activity.frame_no_internet.getVisibility());
        assertEquals(View.VISIBLE, activity.sticker_no_internet.getVisibility());
        // Retrying while still offline only shows a toast.
        activity.findViewById(R.id.frame_taptoretry).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // Once the network is back, retrying each panel loads three frames and two sticker tabs
        // and hides both no-internet views as INVISIBLE.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.ll_frame).performClick();
        activity.findViewById(R.id.frame_taptoretry).performClick();
        activity.findViewById(R.id.sticker_taptoretry).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.rvframe.getChildCount() == 3 && activity.tab_sticker.getTabCount() == 2));
        assertEquals(View.INVISIBLE, activity.frame_no_internet.getVisibility());
        assertEquals(View.INVISIBLE, activity.sticker_no_internet.getVisibility());
    }
}
