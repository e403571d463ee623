/*
 * Tests the background cut-out screen under Robolectric by sending touches computed from bitmap
 * pixels through the screen's own transform, zoom and offsets, so the assertions can be stated in
 * bitmap pixels. start() builds the activity and idles until three things hold: the image is
 * shown, segmentation is done (unless the intent marks a cut-out re-edit), and the loading dialog
 * is gone. stroke() and tap() then feed erase, restore and target-area input into the path, type
 * and width histories. Next writes cutcutimage.png into the files directory and finishes with a
 * result naming that file. The helpers are public and static so other tests can drive the same
 * screen.
 */
package com.valrelin.bdayphotocake.cutout;

import static com.valrelin.bdayphotocake.TestUtil.fingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valrelin.bdayphotocake.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCutOutFlowTest {

    /**
     * The picked photo as HomeActivity hands it over: "imageUri" = a file Uri string. 160 x 320: its long side is
     * the screen width, so the Glide transform and the fit keep it as is and legacy graphics keep its pixels.
     */
    public static Intent pickedPhoto(Context context) throws Exception {
        // A solid blue 160 x 320 PNG, so any pixel the cut-out keeps must read back exactly BLUE.
        File file = TestUtil.writePng(TestUtil.solid(160, 320, Color.BLUE), new File(context.getCacheDir(), "picked.png"));
        return new Intent(context, BackgroundCutOutActivity.class).putExtra("imageUri", Uri.fromFile(file).toString());
    }

    /** Runs the screen until its picture is segmented (or, for a cut-out re-edit, just loaded). */
    public static BackgroundCutOutActivity start(Intent intent) {
        BackgroundCutOutActivity activity = Robolectric.buildActivity(BackgroundCutOutActivity.class, intent).setup().get();
        // isCutCutImage marks a re-edit of an existing cut-out. That path skips segmentation, so
        // the wait must not require hasSegmentation.
        boolean segment = !intent.getBooleanExtra("isCutCutImage", false);
        // Input is sent only once the drawable is set, segmentation is done where expected, and
        // the dialog has been dismissed.
        assertTrue(TestUtil.idleUntil(() -> activity.drawingImageView.getDrawable() != null && (!segment || activity.hasSegmentation) && !activity.dialog.isShowing()));
        return activity;
    }

    /** Drags a finger over bitmap pixels (x, y0) .. (x, y1) through the screen's own mapping. */
    public static void stroke(BackgroundCutOutActivity activity, int x, int y0, int y1) {
        // Screen x = translate + bitmap x * zoom. For example, translate 20, zoom 2 and bitmap x
        // 80 give 180.
        PointF t = activity.getImageTransform();
        float zoom = activity.getZoomScale();
        float sx = t.x + x * zoom;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            // Eleven evenly spaced points from y0 to y1. offsetValue is added because the brush
            // draws that far above the finger, so the drawn point lands on the wanted bitmap row.
            float sy = t.y + (y0 + (y1 - y0) * i / 10f) * zoom + activity.offsetValue;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            activity.drawingImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, sx, sy, 0));
            // The up event repeats the last point, so the path ends at y1.
            if (i == 10) {
                activity.drawingImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_UP, sx, sy, 0));
            }
        }
    }

    /** A target-area tap on bitmap pixel (x, y), read topOffset above the finger; waits for the fill. */
    public static void tap(BackgroundCutOutActivity activity, int x, int y) {
        // Switches to the target-area tool first, then adds topOffset to sy because the tap is
        // read that far above the finger.
        activity.targetAreaBtn.performClick();
        PointF t = activity.getImageTransform();
        float zoom = activity.getZoomScale();
        long now = SystemClock.uptimeMillis();
        float sx = t.x + x * zoom, sy = t.y + y * zoom + activity.topOffset;
        activity.drawingImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
        activity.drawingImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_UP, sx, sy, 0));
        // The wait ends when the threshold bar is enabled again, the sign the screen gives once
        // the fill is done.
        assertTrue(TestUtil.idleUntil(activity.thresholdSeekBar::isEnabled));
    }

    static Bitmap savedCutOut(Context context) throws Exception {
        // The screen writes this PNG on Next, in the app's files directory under the name the
        // result intent carries.
        return TestUtil.readPng(new File(context.getFilesDir(), "cutcutimage.png"));
    }

    @Test
    public void eraseUndoRedoThenNextWritesTheCutOutAndReturnsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackgroundCutOutActivity activity = start(pickedPhoto(context));
        // the offset bar shows the offset the strokes and the ring use
        assertEquals(activity.offsetValue, activity.offsetSeekBar.getProgress());
        int w = activity.workBitmap.getWidth(), h = activity.workBitmap.getHeight();

        // an erase stroke (type 1) in bitmap pixels, as wide as the brush on screen; undo and redo move it
        stroke(activity, w / 2, h / 4, 3 * h / 4);
        // One stroke gives one history entry of type 1 (erase) whose width is the screen brush
        // divided by the zoom. A 60 px brush at zoom 2 is stored as 30.
        assertEquals(1, activity.pathHistory.size());
        assertEquals(1, (int) activity.typeHistory.get(0));
        assertEquals((int) (activity.brushWidth / activity.getZoomScale()), (int) activity.widthHistory.get(0));
        RectF bounds = new RectF();
        // The recorded path is in bitmap pixels: its bounds give back the stroke's column and row
        // range within 1 px.
        activity.pathHistory.get(0).computeBounds(bounds, true);
        assertEquals(w / 2, bounds.centerX(), 1);
        assertEquals(h / 4, bounds.top, 1);
        assertEquals(3 * h / 4, bounds.bottom, 1);
        // Undo moves the path into redoPaths, and redo moves it back.
        activity.undoBtn.performClick();
        assertEquals(0, activity.pathHistory.size());
        assertEquals(1, activity.redoPaths.size());
        activity.redoBtn.performClick();
        assertEquals(1, activity.pathHistory.size());
        assertEquals(0, activity.redoPaths.size());

        // Next saves and finishes with RESULT_OK. The result carries only the file name, with
        // isFromEdit false and isFromCutCut true.
        activity.findViewById(com.valrelin.bdayphotocake.R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("cutcutimage.png", result.getStringExtra("imageUri"));
        assertFalse(result.getBooleanExtra("isFromEdit", true));
        assertTrue(result.getBooleanExtra("isFromCutCut", false));
        Bitmap saved = savedCutOut(context);
        // The saved cut-out keeps the work bitmap's size, and a corner pixel far from the stroke
        // is still blue.
        assertEquals(w, saved.getWidth());
        assertEquals(h, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(2, 2));
    }

    @Test
    public void aCutOutThatCannotBeWrittenSaysSoAndStays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackgroundCutOutActivity activity = start(pickedPhoto(context));
        // a folder where the cut-out file goes: the PNG cannot be written
        assertTrue(new File(context.getFilesDir(), "cutcutimage.png").mkdirs());
        activity.findViewById(com.valrelin.bdayphotocake.R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoreTargetAreaBrushBarAndZoomTools() throws Exception {
        BackgroundCutOutActivity activity = start(pickedPhoto(RuntimeEnvironment.getApplication()));
        int w = activity.workBitmap.getWidth(), h = activity.workBitmap.getHeight();
        stroke(activity, w / 2, h / 4, 3 * h / 4);
        // A restore stroke over the same line records type 2 after the earlier type 1. Switching
        // back to erase adds no entry.
        activity.restoreBtn.performClick();
        stroke(activity, w / 2, h / 4, 3 * h / 4);
        activity.eraseBtn.performClick();
        assertEquals(Arrays.asList(1, 2), activity.typeHistory);

        // Bar 100 sets a 120 px brush and a ring of radius 60, half the brush width.
        activity.widthSeekBar.setProgress(100);
        assertEquals(120, activity.brushWidth, 0);
        assertEquals(60, activity.brushContainingView.ringRadius, 0);

        // a target-area tap clears the tapped colour (a fill, type 6)
        tap(activity, w / 4, h / 4);
        // The whole solid blue picture matches the tapped colour, so both the corner and the
        // centre clear.
        assertEquals(Color.TRANSPARENT, activity.workBitmap.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, activity.workBitmap.getPixel(w / 2, h / 2));
        // the fill reaches both edge columns
        assertEquals(Color.TRANSPARENT, activity.workBitmap.getPixel(0, h / 4));
        assertEquals(Color.TRANSPARENT, activity.workBitmap.getPixel(w - 1, 3 * h / 4));
        assertEquals(6, (int) activity.typeHistory.lastElement());

        // two fingers zoom the picture instead of drawing
        int strokes = activity.pathHistory.size();
        float zoom = activity.getZoomScale();
        long now = SystemClock.uptimeMillis();
        View v = activity.drawingImageView;
        v.dispatchTouchEvent(fingers(now, now, MotionEvent.ACTION_DOWN, 60, 150));
        // The second finger goes down at 260,150, with pointer index 1 shifted into the action's
        // index bits.
        v.dispatchTouchEvent(fingers(now + 10, now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 150, 260, 150));
        // Each move spreads the fingers 12 px further apart, so the span grows from 200 px to 440,
        // 2.2 times, past the 1.5 times checked.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(fingers(now + 10 + 10 * i, now + 10 + 10 * i, MotionEvent.ACTION_MOVE, 60 - 12 * i, 150, 260 + 12 * i, 150));
        }
        v.dispatchTouchEvent(fingers(now + 120, now + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -60, 150, 380, 150));
        v.dispatchTouchEvent(fingers(now + 130, now + 130, MotionEvent.ACTION_UP, -60, 150));
        assertTrue(activity.getZoomScale() > zoom * 1.5f);
        assertEquals(strokes, activity.pathHistory.size());
    }
}
