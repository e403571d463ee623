/*
 * Drives the template editor through Robolectric the way a user would, starting from the state the
 * Template tab and the cut-out leave in MyApplication's maps. start() writes a landscape template,
 * stores the fitted front bitmap, folder path and a green cut-out, then launches
 * TemplateMakerActivity and waits for its loading view to go away. layers(), map(), scale() and
 * angle() read the template view's drawing back through a recording Canvas, so the tests can check
 * each bitmap's stacking order, position, size and rotation. The remaining tests cover the
 * editor's panels, back-button handling, saving, and the failure paths for a failed write, a
 * broken download and a missing cut-out.
 */
package com.valrelin.bdayphotocake.template;

import static com.valrelin.bdayphotocake.TestUtil.fingers;
import static com.valrelin.bdayphotocake.TestUtil.solid;
import static com.valrelin.bdayphotocake.TestUtil.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.bdayphotocake.HomeListsTest;
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TestUtil;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.cutout.CutOutActivity;
import com.valrelin.bdayphotocake.cutout.CutOutFlowTest;
import com.valrelin.bdayphotocake.keyboard.KeyboardVisibilityDetector;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.valrelin.contentserver.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The template editor from the state a tap in the Template tab and the cut-out leave: FilePath
 * "Filepath" = a template folder with front.png and back.png, Bitmap "FrameBitmap" = front.png
 * fitted to the editor area, Bitmap "Cutout" = the cut-out photo.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateFlowTest {
    /**
     * Runs a content server for each test, so the template and sticker panels have something to
     * fetch.
     */
    @Rule
    public ExternalResource server = TestUtil.contentServer();
    /**
     * The cut-out that start() stores, kept so tests can compare the drawn photo layer with it by
     * identity.
     */
    Bitmap cutout;

    /** A landscape template t9: back.png blue, front.png red with a transparent hole in the middle. */
    TemplateMakerActivity start(boolean withBack) throws Exception {
        // Each call rewrites t9 under the shared template path, so every test starts from the same
        // files.
        String dir = MyApplication.template_path + "/t9";
        Bitmap back = solid(480, 360, Color.BLUE);
        Bitmap front = solid(480, 360, Color.RED);
        // Clears the 240 by 180 block from (120, 90) to (359, 269), which is centred in the 480 by
        // 360 front, so the photo under it shows through.
        for (int x = 120; x < 360; x++) for (int y = 90; y < 270; y++) front.setPixel(x, y, Color.TRANSPARENT);
        // Removed first so that a back.png left by an earlier start(true) cannot leak into a
        // start(false) run.
        new File(dir + "/back.png").delete();
        if (withBack) writePng(back, new File(dir + "/back.png"));
        writePng(front, new File(dir + "/front.png"));
        // as TemplateFragment: front.png fitted to the screen less two bars
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels - 2 * 50;
        // The same -1 as TemplateFragment passes, fitted into a 320 px wide box whose height is
        // the screen less the two 50 px bars.
        MyApplication.Bitmap.put("FrameBitmap", Util.ResizeBitmap(Util.CreateFilePathBitmap(dir + "/front.png", -1), 320, height));
        MyApplication.FilePath.put("Filepath", dir);
        cutout = solid(100, 150, Color.GREEN);
        MyApplication.Bitmap.put("Cutout", cutout);
        // setup() runs the activity through create, start and resume, so its views are laid out
        // before the test touches them.
        TemplateMakerActivity activity = Robolectric.buildActivity(TemplateMakerActivity.class).setup().get();
        // The editor loads its layers in the background, and the layers can only be read once
        // view_loading is GONE.
        assertTrue(TestUtil.idleUntil(() -> activity.findViewById(R.id.view_loading).getVisibility() == View.GONE));
        return activity;
    }

    static View templateView(TemplateMakerActivity a) {
        // The editor adds its template view as the first child of effect_view, so tests reach it
        // here.
        return a.effect_view.getChildAt(0);
    }

    /** The bitmaps the template view draws, bottom first, each with its matrix. */
    static List<Object[]> layers(TemplateMakerActivity a) {
        // Each entry is {Bitmap, Matrix}, in draw order, so index 0 is the bottom layer.
        List<Object[]> drawn = new ArrayList<>();
        // Only the drawBitmap(Bitmap, Matrix, Paint) overload is recorded. Bitmaps drawn another
        // way, and any other drawing, are ignored.
        templateView(a).draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                // The matrix is copied so the entry keeps its value at draw time even if the view
                // reuses and changes the one it passed.
                drawn.add(new Object[]{bitmap, new Matrix(matrix)});
            }
        });
        return drawn;
    }

    static float[] map(Object[] layer, float x, float y) {
        // Maps a point in bitmap pixels to view coordinates. For example, (480, 360) on a fitted
        // back is the view's bottom-right corner.
        float[] p = {x, y};
        ((Matrix) layer[1]).mapPoints(p);
        return p;
    }

    static float scale(Object[] layer) {
        // Maps the unit x vector, whose length is the layer's scale when the matrix scales evenly
        // and has no skew.
        float[] v = {1, 0};
        ((Matrix) layer[1]).mapVectors(v);
        return (float) Math.hypot(v[0], v[1]);
    }

    static float angle(Object[] layer) {
        float[] v = {1, 0};
        ((Matrix) layer[1]).mapVectors(v);
        // The direction of the mapped unit x vector is the layer's rotation in degrees,
        // counter-clockwise from x in screen coordinates, where y points down.
        return (float) Math.toDegrees(Math.atan2(v[1], v[0]));
    }

    @Test
    public void photoSitsBetweenBackAndFrontSizedToTheTemplate() throws Exception {
        TemplateMakerActivity a = start(true);
        Bitmap frame = MyApplication.MyApp().GetBitmap("FrameBitmap");
        // relSave takes exactly the fitted frame's size, so the saved picture has the template's
        // shape.
        assertEquals(frame.getWidth(), a.relSave.getWidth());
        assertEquals(frame.getHeight(), a.relSave.getHeight());
        assertEquals(View.VISIBLE, a.effect_view.getVisibility());
        List<Object[]> layers = layers(a);
        // Bottom to top: back.png, then the cut-out itself, then front.png with its hole.
        assertEquals(3, layers.size());
        assertEquals(Color.BLUE, ((Bitmap) layers.get(0)[0]).getPixel(240, 180));
        assertSame(cutout, layers.get(1)[0]);
        Bitmap front = (Bitmap) layers.get(2)[0];
        assertEquals(Color.RED, front.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, front.getPixel(240, 180));
        // back and front fill the view; the photo is centred in it
        View view = templateView(a);
        // Mapping the far corner tests both scale and offset: the back's (480, 360) must land on
        // the view's right edge, and the front's on its bottom edge.
        assertEquals(view.getWidth(), map(layers.get(0), 480, 360)[0], 1);
        assertEquals(view.getHeight(), map(layers.get(2), 480, 360)[1], 1);
        // (50, 75) is the centre of the 100 by 150 cut-out.
        float[] centre = map(layers.get(1), 50, 75);
        assertEquals(view.getWidth() / 2f, centre[0], 1);
        assertEquals(view.getHeight() / 2f, centre[1], 1);
    }

    @Test
    public void dragPinchAndTurnMoveThePhoto() throws Exception {
        TemplateMakerActivity a = start(true);
        View view = templateView(a);
        Object[] before = layers(a).get(1);
        view.dispatchTouchEvent(fingers(0, 0, MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(fingers(0, 0, MotionEvent.ACTION_MOVE, 140, 120));
        view.dispatchTouchEvent(fingers(0, 0, MotionEvent.ACTION_UP, 140, 120));
        Object[] dragged = layers(a).get(1);
        // the drag is damped to 65 % of the finger's way
        assertEquals(map(before, 0, 0)[0] + 26, map(dragged, 0, 0)[0], 0.5);
        assertEquals(map(before, 0, 0)[1] + 13, map(dragged, 0, 0)[1], 0.5);

        view.dispatchTouchEvent(fingers(0, 0, MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index shifted into the action marks finger 1 as the one going down.
        view.dispatchTouchEvent(fingers(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 110));
        view.dispatchTouchEvent(fingers(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 200, 110));
        // Finger 1 moves from (200, 110) to (250, 200). The span from finger 0 grows from
        // hypot(100, 10) ≈ 100.5 to hypot(150, 100) ≈ 180.3, so the scale rises about 1.79 times.
        // The span turns from atan2(10, 100) ≈ 5.7° to atan2(100, 150) ≈ 33.7°, a 28° turn.
        view.dispatchTouchEvent(fingers(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 250, 200));
        Object[] pinched = layers(a).get(1);
        assertEquals(scale(dragged) * Math.hypot(150, 100) / Math.hypot(100, 10), scale(pinched), 0.01);
        assertEquals(Math.toDegrees(Math.atan2(100, 150) - Math.atan2(10, 100)), angle(pinched), 0.5);
    }

    @Test
    public void flipMirrorsThePhoto() throws Exception {
        TemplateMakerActivity a = start(true);
        a.findViewById(R.id.ll_flip).performClick();
        Bitmap flipped = (Bitmap) layers(a).get(1)[0];
        // Robolectric's shadow records the source and matrix of a bitmap made by
        // createBitmap(source, …, matrix, …), so the flip is checked on those rather than on
        // pixels.
        assertSame(cutout, shadowOf(flipped).getCreatedFromBitmap());
        float[] v = {1, 1};
        // Mapping (1, 1) to (-1, 1) means x is mirrored and y is kept.
        shadowOf(flipped).getCreatedFromMatrix().mapVectors(v);
        assertEquals(-1, v[0], 0);
        assertEquals(1, v[1], 0);
    }

    @Test
    public void galleryPicksAPhotoThatGoesThroughTheCutOut() throws Exception {
        TemplateMakerActivity a = start(true);
        ShadowActivity shadow = shadowOf(a);
        a.findViewById(R.id.ll_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands back a picked photo as the gallery would. The editor must then pass it to the
        // cut-out instead of using it directly.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(CutOutFlowTest.photo())));
        ShadowActivity.IntentForResult cut = shadow.getNextStartedActivityForResult();
        // The editor starts CutOutActivity with request code 100.
        assertEquals(100, cut.requestCode);
        assertEquals(CutOutActivity.class.getName(), cut.intent.getComponent().getClassName());

        CutOutActivity cutOut = CutOutFlowTest.start(cut.intent);
        cutOut.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(cutOut::isFinishing));
        // Returns the cut-out's own result code and intent to the editor, so the photo layer comes
        // from whatever the cut-out really produced.
        shadow.receiveResult(cut.intent, shadowOf(cutOut).getResultCode(), shadowOf(cutOut).getResultIntent());
        Bitmap photo = (Bitmap) layers(a).get(1)[0];
        assertSame(MyApplication.MyApp().GetBitmap("Cutout"), photo);
        assertEquals(160, photo.getWidth());
        assertEquals(320, photo.getHeight());
    }

    @Test
    public void templatePanelFetchesAnotherTemplateAndRelSaveTakesItsShape() throws Exception {
        TemplateMakerActivity a = start(true);
        a.findViewById(R.id.ll_template).performClick();
        assertEquals(View.VISIBLE, a.rl_template_layout.getVisibility());
        RecyclerView grid = a.rvtemplate;
        // The grid fills in asynchronously, so the test waits until the second cell exists.
        assertTrue(TestUtil.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null));
        // t4 is hidden
        assertEquals(3, grid.getAdapter().getItemCount());
        // Position 1 is t2, which the server has as a zip. Tapping it downloads and unpacks t2,
        // with template_dialog showing meanwhile.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_video_thumb).performClick();
        String t2 = MyApplication.template_path + "/t2";
        assertTrue(TestUtil.idleUntil(() -> t2.equals(MyApplication.MyApp().GetFilePath("Filepath")) && !a.template_dialog.isShowing()));
        // The zip is deleted once it has been unpacked.
        assertFalse(new File(t2 + "/t2.zip").exists());
        assertEquals(View.GONE, a.rl_template_layout.getVisibility());

        // the portrait template gets a portrait relSave, filled by the template view
        Bitmap frame = MyApplication.MyApp().GetBitmap("FrameBitmap");
        assertTrue(frame.getHeight() > frame.getWidth());
        View view = templateView(a);
        // relSave and the template view are resized after a layout pass, so the test waits for
        // both instead of reading them at once.
        assertTrue(TestUtil.idleUntil(() -> a.relSave.getWidth() == frame.getWidth() && view.getWidth() == frame.getWidth()));
        assertEquals(frame.getHeight(), a.relSave.getHeight());
        assertEquals(frame.getHeight(), view.getHeight());
        Bitmap back = BitmapFactory.decodeFile(t2 + "/back.png");
        assertEquals(back.getPixel(180, 240), ((Bitmap) layers(a).get(0)[0]).getPixel(180, 240));

        // a template already fetched is loaded from its folder without a download
        ContentServer.stop();
        MyApplication.FilePath.put("Filepath", "");
        a.findViewById(R.id.ll_template).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_video_thumb).performClick();
        assertFalse(a.template_dialog.isShowing());
        assertEquals(t2, MyApplication.MyApp().GetFilePath("Filepath"));
        // The server is restarted for whatever runs after this test.
        TestUtil.startServer();
    }

    @Test
    public void stickerPanelAddsAStickerOnRelSave() throws Exception {
        TemplateMakerActivity a = start(true);
        a.findViewById(R.id.ll_sticker).performClick();
        assertEquals(View.VISIBLE, a.rl_sticker_layout.getVisibility());
        assertTrue(TestUtil.idleUntil(() -> {
            RecyclerView grid = a.findViewById(R.id.rv_sticker);
            return grid != null && grid.findViewHolderForAdapterPosition(0) != null;
        }));
        // The sticker panel shows two category tabs.
        assertEquals(2, a.tab_sticker.getTabCount());
        RecyclerView grid = a.findViewById(R.id.rv_sticker);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
        assertTrue(TestUtil.idleUntil(() -> a.relSave.getChildAt(a.relSave.getChildCount() - 1) instanceof StickerView));
        // The added sticker also becomes mCurrentView, the view the editor treats as selected.
        assertSame(a.mCurrentView, a.relSave.getChildAt(a.relSave.getChildCount() - 1));
        assertEquals(View.GONE, a.rl_sticker_layout.getVisibility());
    }

    @Test
    public void textEditorNextPutsTheTextOnRelSave() throws Exception {
        TemplateMakerActivity a = start(true);
        a.findViewById(R.id.ll_text).performClick();
        // The text editor fragment is added asynchronously, and etForText only appears once it is
        // attached.
        TestUtil.idleUntil(() -> a.findViewById(R.id.etForText) != null);
        ((EditText) a.findViewById(R.id.etForText)).setText("Happy Birthday");
        // Searched inside fl_texteditorfragment because the activity's own top bar has another
        // top_bar_next_button.
        a.findViewById(R.id.fl_texteditorfragment).findViewById(R.id.top_bar_next_button).performClick();
        TestUtil.idleUntil(() -> a.findViewById(R.id.etForText) == null);
        View last = a.relSave.getChildAt(a.relSave.getChildCount() - 1);
        assertTrue(last instanceof TextStickerView);
        assertSame(TemplateMakerActivity.textStickerView, last);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        last.draw(canvas);
        // The shadow canvas records drawText calls, so the test can check the text and its paint
        // colour without reading pixels.
        assertEquals("Happy Birthday", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals(Color.WHITE, shadowOf(canvas).getDrawnTextEvent(0).paint.getColor());
    }

    @Test
    public void closingTheTextEditorReleasesItsKeyboardWatch() throws Exception {
        TemplateMakerActivity a = start(true);
        // Reads the application's private lifecycle-callback list, so a callback left behind by
        // each opening of the editor would show up as growth.
        List<?> callbacks = ReflectionHelpers.getField(a.getApplication(), "mActivityLifecycleCallbacks");
        int before = callbacks.size();
        // Opened and closed twice, so a watch that was only released on the first close would
        // still be caught.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.ll_text).performClick();
            TestUtil.idleUntil(() -> a.findViewById(R.id.etForText) != null);
            a.onBackPressed();
            assertTrue(TestUtil.idleUntil(() -> a.findViewById(R.id.etForText) == null));
        }
        assertEquals(before, callbacks.size());
        // mOnGlobalLayoutListeners is a private wrapper whose mData list holds the registered
        // listeners.
        Object layoutListeners = ReflectionHelpers.getField(a.relSave.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        for (Object l : (List<?>) ReflectionHelpers.getField(layoutListeners, "mData")) assertFalse(l instanceof KeyboardVisibilityDetector);
    }

    @Test
    public void backClosesPanelsThenTheTextEditorThenAsksBeforeLeaving() throws Exception {
        TemplateMakerActivity a = start(true);
        a.findViewById(R.id.ll_template).performClick();
        // Back first closes an open panel, then the text editor. Only when neither is open does it
        // show the leave dialog.
        a.onBackPressed();
        assertEquals(View.GONE, a.rl_template_layout.getVisibility());
        a.findViewById(R.id.ll_text).performClick();
        TestUtil.idleUntil(() -> a.findViewById(R.id.etForText) != null);
        a.onBackPressed();
        assertTrue(TestUtil.idleUntil(() -> a.findViewById(R.id.etForText) == null));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel dismisses the dialog and keeps the editor open. Confirm finishes the activity.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        TemplateMakerActivity a = start(true);
        a.findViewById(R.id.top_bar_next_button).performClick();
        // Waits for the share screen and returns the PNG the editor wrote.
        File png = TestUtil.awaitShare(a);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RealBdayPhotoFrame"), png.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertEquals(a.relSave.getWidth(), saved.getWidth());
        assertEquals(a.relSave.getHeight(), saved.getHeight());
        assertNotNull(MyApplication.MyApp().GetBitmap("ShareBitmap"));
        assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCapturesRelSaveOnTheUiThread() throws Exception {
        TemplateMakerActivity a = start(true);
        List<Thread> drawnOn = new ArrayList<>();
        // A probe child that records the thread of every draw, so capturing relSave off the main
        // thread would fail the test.
        a.relSave.addView(new View(a) {
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                drawnOn.add(Thread.currentThread());
            }
        }, new ViewGroup.LayoutParams(10, 10));
        a.findViewById(R.id.top_bar_next_button).performClick();
        TestUtil.awaitShare(a);
        assertFalse(drawnOn.isEmpty());
        // Every recorded draw must be on the main looper's thread.
        for (Thread t : drawnOn) assertSame(Looper.getMainLooper().getThread(), t);
    }

    @Test
    public void aFailedWriteIsToldAndOpensNoShareScreen() throws Exception {
        TemplateMakerActivity a = start(true);
        // a file where the folder should be, so the PNG cannot be written
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RealBdayPhotoFrame");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        a.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aTemplateThatFailsToUnpackIsToldAndNotKept() throws Exception {
        // Must be called before start(), so the t2 download the panel triggers receives a
        // truncated zip.
        TestUtil.serveHalfZip("Template/t2.zip");
        TemplateMakerActivity a = start(true);
        a.findViewById(R.id.ll_template).performClick();
        RecyclerView grid = a.rvtemplate;
        assertTrue(TestUtil.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_video_thumb).performClick();
        assertTrue(TestUtil.idleUntil(() -> "Failed to unpack the download".equals(ShadowToast.getTextOfLatestToast())));
        // Nothing from the broken archive is kept, and the editor stays on t9.
        assertFalse(new File(MyApplication.template_path, "t2/front.png").exists());
        assertEquals(MyApplication.template_path + "/t9", MyApplication.MyApp().GetFilePath("Filepath"));
    }

    @Test
    public void withoutBackPngTheFrontIsStillFittedToTheView() throws Exception {
        TemplateMakerActivity a = start(false);
        List<Object[]> layers = layers(a);
        Object[] front = layers.get(layers.size() - 1);
        assertEquals(Color.RED, ((Bitmap) front[0]).getPixel(10, 10));
        // centred in the view at the largest size that fits, as back.png would be
        View view = templateView(a);
        // Without back.png, the front is scaled by the smaller of the two ratios. For example, a
        // 320 by 480 view gives min(0.667, 1.333) = 0.667.
        float fit = Math.min(view.getWidth() / 480f, view.getHeight() / 360f);
        assertEquals(fit, scale(front), 0.01);
        // (240, 180) is the centre of the 480 by 360 front.
        assertEquals(view.getWidth() / 2f, map(front, 240, 180)[0], 1);
        assertEquals(view.getHeight() / 2f, map(front, 240, 180)[1], 1);
    }

    @Test
    public void withoutACutOutTheEditorAsksToPickAgainAndCloses() throws Exception {
        // No cut-out under "Cutout", a blank frame and a folder that doesn't exist: the editor
        // should show please_reselect_photo_tip and finish.
        MyApplication.Bitmap.remove("Cutout");
        MyApplication.Bitmap.put("FrameBitmap", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        MyApplication.FilePath.put("Filepath", MyApplication.template_path + "/none");
        TemplateMakerActivity a = Robolectric.buildActivity(TemplateMakerActivity.class).setup().get();
        assertTrue(TestUtil.idleUntil(a::isFinishing));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_reselect_photo_tip), ShadowToast.getTextOfLatestToast());
    }
}
