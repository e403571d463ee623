/*
 * Tests the cut-out editor under Robolectric with a banded 160 x 320 photo whose colours are
 * picked so that the threshold decides which bands a target-area fill clears. start() opens the
 * editor with the photo's file Uri as Intent data and idles until segmentation has filled the mask
 * and the dialog is gone. touch() maps bitmap pixels to screen points through getZoom() and
 * getImageOffset(), plus a vertical lift, because both the brush and the tap act above the finger.
 * The tests cover stroke history with undo and redo, the threshold fill and its refill, the brush
 * bars, two-finger zoom, the trimmed result of Next and the ten-entry history cap.
 */
package com.valrelin.bdayphotocake.cutout;

import static com.valrelin.bdayphotocake.TestUtil.fingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The cut-out editor as HomeActivity and TemplateMakerActivity start it: a picked photo's file Uri as data, request 100. */
@RunWith(RobolectricTestRunner.class)
public class CutOutFlowTest {
    /**
     * From A, B differs by at most 20 in each channel (20, 10, 10), while C differs by 40 in red.
     * A threshold between those values separates the two bands, and D is far from all three.
     */
    static final int A = Color.rgb(200, 100, 50), B = Color.rgb(220, 90, 60), C = Color.rgb(240, 100, 50), D = Color.BLUE;

    /** 160x320 photo: rows 0-159 A (with a D square at 40-99), 160-239 B, 240-319 C. */
    public static File photo() throws Exception {
        // The D square at x 40-99, y 40-99 lies inside the A band, with A on every side of it.
        Bitmap photo = Bitmap.createBitmap(160, 320, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 320; y++) {
                boolean square = x >= 40 && x < 100 && y >= 40 && y < 100;
                photo.setPixel(x, y, square ? D : y < 160 ? A : y < 240 ? B : C);
            }
        }
        return TestUtil.writePng(photo, new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
    }

    static CutOutActivity start() throws Exception {
        // The photo goes in as Intent data, not as an extra, the way this editor receives it.
        return start(new Intent(RuntimeEnvironment.getApplication(), CutOutActivity.class).setData(Uri.fromFile(photo())));
    }

    /** Starts the editor and waits until the segmented photo is in the mask. */
    public static CutOutActivity start(Intent intent) {
        CutOutActivity activity = Robolectric.buildActivity(CutOutActivity.class, intent).setup().get();
        // Input is sent only once fromSegmentation is set and the dialog has been dismissed.
        assertTrue(TestUtil.idleUntil(() -> activity.fromSegmentation && !activity.dialog.isShowing()));
        return activity;
    }

    static void touch(CutOutActivity a, int action, float bx, float by, float lift) {
        PointF t = a.getImageOffset();
        // Screen point = bitmap point * zoom + offset, plus the lift on y. For example, zoom 2,
        // offset (10, 30), bitmap (20, 200) and lift 50 give (50, 480).
        MotionEvent e = MotionEvent.obtain(0, 0, action, bx * a.getZoom() + t.x, by * a.getZoom() + t.y + lift, 0);
        a.drawingImageView.dispatchTouchEvent(e);
        // Recycled because obtain() takes the event from a shared pool.
        e.recycle();
    }

    /** A brush stroke from (x0, y) to (x1, y) in bitmap pixels; the brush draws offset px above the finger. */
    static void stroke(CutOutActivity a, float x0, float x1, float y) {
        touch(a, MotionEvent.ACTION_DOWN, x0, y, a.offset);
        // Four moves at quarter steps from x0 to x1, all on row y, before the up at x1.
        for (int i = 1; i <= 4; i++) touch(a, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, a.offset);
        touch(a, MotionEvent.ACTION_UP, x1, y, a.offset);
    }

    /** A target-area tap on bitmap pixel (x, y); taps are read touchYOffset px above the finger. */
    static void tap(CutOutActivity a, float x, float y) {
        touch(a, MotionEvent.ACTION_DOWN, x, y, a.touchYOffset);
        touch(a, MotionEvent.ACTION_UP, x, y, a.touchYOffset);
        // Waits for the fill to finish: the progress bar is hidden again and the threshold bar
        // re-enabled.
        TestUtil.idleUntil(() -> a.progressBar.getVisibility() == View.INVISIBLE && a.thresholdSeekBar.isEnabled());
    }

    static int drawableRes(android.widget.ImageView v) {
        // Robolectric records which resource each drawable was made from, which tells the selected
        // and unselected icons apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickedPhotoIsSegmentedIntoTheEditableMask() throws Exception {
        CutOutActivity a = start();
        // The view shows the mask bitmap itself, and the mask still holds the photo's own colours
        // after segmentation.
        assertEquals(a.maskBitmap, ((android.graphics.drawable.BitmapDrawable) a.drawingImageView.getDrawable()).getBitmap());
        assertEquals(A, a.maskBitmap.getPixel(20, 20));
        assertEquals(D, a.maskBitmap.getPixel(50, 50));
        assertEquals(C, a.maskBitmap.getPixel(80, 300));
        // erase is the tool at start; undo can go back to the unsegmented photo
        assertEquals(R.drawable.icon_erase_selected, drawableRes(a.iveraseBtn));
        assertEquals(R.drawable.icon_restore_unselected, drawableRes(a.ivrestoreBtn));
        assertTrue(a.undoBtn.isEnabled());
        assertFalse(a.redoBtn.isEnabled());
    }

    @Test
    public void eraseAndRestoreStrokesGoIntoTheHistoryAndUndoRedoReplayThem() throws Exception {
        CutOutActivity a = start();
        // An erase stroke along row 200 in the B band, then a restore stroke along row 250 in the
        // C band.
        stroke(a, 20, 120, 200);
        a.restoreBtn.performClick();
        assertEquals(R.drawable.icon_restore_selected, drawableRes(a.ivrestoreBtn));
        assertEquals(R.drawable.icon_erase_unselected, drawableRes(a.iveraseBtn));
        stroke(a, 30, 60, 250);
        // Modes record the tools in order: 1 for erase, 2 for restore.
        assertEquals(2, a.paths.size());
        assertEquals(1, (int) a.modes.get(0));
        assertEquals(2, (int) a.modes.get(1));
        // the path is in bitmap pixels, the width is the brush divided by the zoom
        RectF bounds = new RectF();
        a.paths.get(0).computeBounds(bounds, true);
        assertEquals(20, bounds.left, 1);
        assertEquals(120, bounds.right, 1);
        assertEquals(200, bounds.top, 1);
        assertEquals((int) (a.brushSize / a.getZoom()), (int) a.strokeWidths.get(0));

        // Undo drops the last path and enables redo; redo puts it back with its mode.
        a.undoBtn.performClick();
        assertEquals(1, a.paths.size());
        assertTrue(a.redoBtn.isEnabled());
        a.redoBtn.performClick();
        assertEquals(2, a.paths.size());
        assertEquals(2, (int) a.modes.get(1));
        // a new stroke drops what could be redone
        a.undoBtn.performClick();
        stroke(a, 30, 60, 280);
        // The new stroke clears redoPaths and disables redo.
        assertEquals(0, a.redoPaths.size());
        assertFalse(a.redoBtn.isEnabled());
    }

    @Test
    public void targetAreaClearsTheTappedColourWithinTheThresholdAndTheBarRedoesIt() throws Exception {
        CutOutActivity a = start();
        // Target-area mode shows the threshold bar and hides the width bar.
        a.targetAreaBtn.performClick();
        assertEquals(View.VISIBLE, a.thresholdcontainer.getVisibility());
        assertEquals(View.INVISIBLE, a.widthcontainer.getVisibility());
        tap(a, 20, 20);
        // A and B (each channel within 25 of A) are cleared, D and C (red 40 off) stay
        assertEquals(Color.TRANSPARENT, a.maskBitmap.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, a.maskBitmap.getPixel(80, 200));
        assertEquals(D, a.maskBitmap.getPixel(50, 50));
        assertEquals(C, a.maskBitmap.getPixel(80, 300));
        // The whole fill is recorded as a single history path.
        assertEquals(1, a.paths.size());
        // the fill reaches both edge columns
        assertEquals(Color.TRANSPARENT, a.maskBitmap.getPixel(0, 20));
        assertEquals(Color.TRANSPARENT, a.maskBitmap.getPixel(159, 200));

        // releasing the bar at 50 replaces that fill by one with the new threshold
        a.thresholdSeekBar.setProgress(50);
        // The refill is driven by the listener's stop-tracking callback, which is called here
        // through the shadow because no finger releases the bar.
        shadowOf(a.thresholdSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(a.thresholdSeekBar);
        // At threshold 50, C's red difference of 40 is inside the range, so C clears too. D is
        // still left, and the history still holds one path.
        TestUtil.idleUntil(() -> a.thresholdSeekBar.isEnabled() && a.maskBitmap.getPixel(80, 300) == Color.TRANSPARENT);
        assertEquals(Color.TRANSPARENT, a.maskBitmap.getPixel(80, 300));
        assertEquals(D, a.maskBitmap.getPixel(50, 50));
        assertEquals(1, a.paths.size());

        // a tap on what is already cleared adds nothing; undo gives the fill's pixels back
        tap(a, 20, 20);
        // With nothing left to clear, the tap records no new path.
        assertEquals(1, a.paths.size());
        // Undoing the fill gives back A, including its edge column, and C.
        a.undoBtn.performClick();
        assertEquals(A, a.maskBitmap.getPixel(20, 20));
        assertEquals(A, a.maskBitmap.getPixel(0, 20));
        assertEquals(C, a.maskBitmap.getPixel(80, 300));
    }

    @Test
    public void brushBarsSetSizeAndOffsetOfTheBrushRing() throws Exception {
        CutOutActivity a = start();
        // the offset bar shows the offset the strokes use
        assertEquals(a.offset, a.offsetSeekBar.getProgress());
        // While the finger is down, the ring centre minus ringOffset must land on bitmap row 150
        // mapped to the screen.
        touch(a, MotionEvent.ACTION_DOWN, 50, 150, a.offset);
        float ringY = a.brushContainingView.centerY - a.brushContainingView.ringOffset;
        touch(a, MotionEvent.ACTION_UP, 50, 150, a.offset);
        // Within half a pixel, to allow for float rounding in the mapping.
        assertEquals(150 * a.getZoom() + a.getImageOffset().y, ringY, 0.5);

        // Width bar 100 gives a 120 px brush and a ring of radius 60. Offset bar 100 gives an
        // offset of 100 px, which the ring uses as well.
        a.widthSeekBar.setProgress(100);
        assertEquals(120, a.brushSize, 0);
        assertEquals(60, a.brushContainingView.ringRadius, 0);
        a.offsetSeekBar.setProgress(100);
        assertEquals(100, a.offset);
        assertEquals(100, a.brushContainingView.ringOffset, 0);
    }

    @Test
    public void brushStartsAtItsDefaultPlace() {
        // A bare BrushView with no layout: its centre starts at (166, 200) multiplied by the
        // view's density.
        BrushView brush = new BrushView(RuntimeEnvironment.getApplication(), null);
        assertEquals(166 * brush.density, brush.centerX, 0);
        assertEquals(200 * brush.density, brush.centerY, 0);
    }

    @Test
    public void twoFingersZoomAndPanThePictureInsteadOfDrawing() throws Exception {
        CutOutActivity a = start();
        float zoom = a.getZoom();
        PointF t = a.getImageOffset();
        View v = a.drawingImageView;
        // The first finger goes down, then the second at index 1. Each move spreads them 12 px
        // apart and drifts both 3 px down, so the picture both zooms (span 200 to 440) and pans.
        v.dispatchTouchEvent(fingers(0, 0, MotionEvent.ACTION_DOWN, 60, 150));
        v.dispatchTouchEvent(fingers(0, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 150, 260, 150));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(fingers(0, 10 + 10 * i, MotionEvent.ACTION_MOVE, 60 - 12 * i, 150 + 3 * i, 260 + 12 * i, 150 + 3 * i));
        }
        v.dispatchTouchEvent(fingers(0, 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -60, 180, 380, 180));
        v.dispatchTouchEvent(fingers(0, 130, MotionEvent.ACTION_UP, -60, 180));
        assertTrue(a.getZoom() > zoom * 1.5f);
        assertTrue(a.getImageOffset().y != t.y);
        // No path is recorded, and touchState is back to 0 after both fingers lift.
        assertEquals(0, a.paths.size());
        assertEquals(0, a.touchState);
    }

    @Test
    public void nextStoresTheTrimmedCutOutAndReturnsOk() throws Exception {
        CutOutActivity a = start();
        // A fill at threshold 50 clears A, B and C, leaving only the D square.
        a.targetAreaBtn.performClick();
        tap(a, 20, 20);
        a.thresholdSeekBar.setProgress(50);
        shadowOf(a.thresholdSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(a.thresholdSeekBar);
        TestUtil.idleUntil(() -> a.maskBitmap.getPixel(80, 300) == Color.TRANSPARENT && a.thresholdSeekBar.isEnabled());

        a.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // only the D square is left: the cut-out is exactly its 60x60 pixels
        Bitmap cutout = MyApplication.MyApp().GetBitmap("Cutout");
        // The result is kept in the application's bitmap map under "Cutout", trimmed to the D
        // square with D at both corners.
        assertEquals(60, cutout.getWidth());
        assertEquals(60, cutout.getHeight());
        assertEquals(D, cutout.getPixel(0, 0));
        assertEquals(D, cutout.getPixel(59, 59));
    }

    @Test
    public void historyKeepsTenEntriesAndBakesTheOldestIntoTheBase() throws Exception {
        CutOutActivity a = start();
        // Eleven strokes in all; the history keeps ten, so the first path is no longer in the
        // list.
        stroke(a, 20, 60, 120);
        android.graphics.Path first = a.paths.get(0);
        for (int i = 1; i <= 10; i++) stroke(a, 20, 60, 120 + 10 * i);
        assertEquals(10, a.paths.size());
        assertFalse(a.paths.contains(first));
        // Ten undos empty the history and put all ten into redoPaths; the first stroke cannot be
        // undone.
        for (int i = 0; i < 10; i++) a.undoBtn.performClick();
        assertEquals(0, a.paths.size());
        assertEquals(10, a.redoPaths.size());
    }
}
