package com.valrelin.bdayphotocake.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TestUtil;
import com.valrelin.bdayphotocake.TextStickerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** State and gestures shared by the background-changer and blend flow tests. */
public final class BackgroundFlowTestSupport {
    private BackgroundFlowTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A picture: the left half {@code left}, the right half {@code right}. */
    public static Bitmap picture(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        return bitmap;
    }

    /** A fetched background's png: {@code name}/{@code name}.png under the backgrounds folder. */
    public static File background(String name) {
        return new File(MyApplication.background_path + "/" + name + "/" + name + ".png");
    }

    /** What a tap on a background in the Background tab leaves: FilePath "Background" = its png (b9, 480 x 360). */
    public static void chooseBackground() throws Exception {
        File png = TestUtil.writePng(picture(480, 360, GREEN, GREEN), background("b9"));
        MyApplication.FilePath.put("Background", png.getPath());
    }

    public static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Asserts that {@code view} shows {@code source} fitted into boxWidth x boxHeight and returns what it shows.
     * Legacy graphics keep no pixels through a scaling Matrix, so the size tells the pictures apart
     * (b9 480 x 360, b1 360 x 480, bg.png 360 x 640).
     */
    public static Bitmap assertShowsFitted(Bitmap source, ImageView view, int boxWidth, int boxHeight) {
        Bitmap shown = bitmapOf(view);
        float scale = Math.min((float) boxWidth / source.getWidth(), (float) boxHeight / source.getHeight());
        assertEquals(Math.round(source.getWidth() * scale), shown.getWidth());
        assertEquals(Math.round(source.getHeight() * scale), shown.getHeight());
        return shown;
    }

    /** Whether {@code drawn} (e.g. a picture made from relSave's drawing cache) records that {@code bitmap} was drawn into it. */
    public static boolean drewInto(Bitmap drawn, Bitmap bitmap) {
        return shadowOf(drawn).getDescription().contains(shadowOf(bitmap).getDescription());
    }

    public static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens the background panel, taps the first tile and waits for b1 to be fetched and applied. */
    public static void pickFirstBackground(Activity activity, View button) {
        button.performClick();
        RecyclerView grid = activity.findViewById(R.id.rvbackground);
        assertTrue(TestUtil.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_video_thumb).performClick();
        assertTrue(TestUtil.idleUntil(() -> MyApplication.FilePath.get("Background").endsWith("/b1/b1.png")));
    }

    /** With b1's zip served broken ({@link TestUtil#serveHalfZip}): tapping b1 in the panel is told, closes {@code download}, leaves no zip or png. */
    public static void brokenBackgroundIsTold(Activity activity, View button, Dialog download) {
        button.performClick();
        RecyclerView grid = activity.findViewById(R.id.rvbackground);
        assertTrue(TestUtil.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_video_thumb).performClick();
        assertTrue(TestUtil.idleUntil(() -> "Failed to unpack the download".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(download.isShowing());
        assertFalse(new File(MyApplication.background_path + "/b1/b1.zip").exists());
        assertFalse(background("b1").exists());
    }

    /** Opens the sticker panel, taps the first sticker and waits until a view of {@code type} joins {@code canvas}. */
    public static View addFirstSticker(Activity activity, View button, android.view.ViewGroup canvas, Class<?> type) {
        button.performClick();
        assertTrue(TestUtil.idleUntil(() -> {
            RecyclerView grid = activity.findViewById(R.id.rv_sticker);
            return grid != null && grid.findViewHolderForAdapterPosition(0) != null;
        }));
        RecyclerView grid = activity.findViewById(R.id.rv_sticker);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
        assertTrue(TestUtil.idleUntil(() -> lastChild(canvas, type) != null));
        return lastChild(canvas, type);
    }

    /** Opens the text editor, types "Happy Birthday", taps its Next and returns the text added to {@code canvas}. */
    public static View addText(Activity activity, ViewGroup canvas) {
        activity.findViewById(R.id.ll_text).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.findViewById(R.id.etForText) != null));
        ((EditText) activity.findViewById(R.id.etForText)).setText("Happy Birthday");
        activity.findViewById(R.id.fl_texteditorfragment).findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.findViewById(R.id.etForText) == null));
        View text = lastChild(canvas, TextStickerView.class);
        assertNotNull(text);
        return text;
    }

    /** Back asks before leaving without saving; yes closes the screen. */
    public static void backAsksThenLeaves(Activity activity) {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit without save changes?", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        dialog.findViewById(R.id.btn_rate_as).performClick();
        assertTrue(activity.isFinishing());
    }

    public static View lastChild(android.view.ViewGroup parent, Class<?> type) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(parent.getChildAt(i))) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    /** One finger drags the layer by (30, 20), then two fingers spread apart and turn; checks it moved, grew and turned. */
    public static void assertDragAndPinchMoveScaleAndTurn(View view) {
        float dx = 30, dy = 20;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        t += 100;
        view.dispatchTouchEvent(TestUtil.fingers(t, t, MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(TestUtil.fingers(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        view.dispatchTouchEvent(TestUtil.fingers(t, t, MotionEvent.ACTION_MOVE, 100, 100, 300, 200));
        view.dispatchTouchEvent(TestUtil.fingers(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 200));
        view.dispatchTouchEvent(TestUtil.fingers(t, t, MotionEvent.ACTION_UP, 100, 100));
        assertTrue(view.getScaleX() > 1.5f);
        assertTrue(view.getRotation() > 10);
        assertTrue(view.getTranslationX() != 0 && view.getTranslationY() != 0);
    }

    /** Taps Next; checks that Share opens with the saved png, of {@code relSave}'s size; returns the picture handed to Share. */
    public static Bitmap saveOpensShare(Activity activity, View relSave) throws Exception {
        activity.findViewById(R.id.top_bar_next_button).performClick();
        File saved = TestUtil.awaitShare(activity);
        assertEquals("RealBdayPhotoFrame", saved.getParentFile().getName());
        Bitmap png = TestUtil.readPng(saved);
        assertEquals(relSave.getWidth(), png.getWidth());
        assertEquals(relSave.getHeight(), png.getHeight());
        return MyApplication.Bitmap.get("ShareBitmap");
    }

    /** The intent the activity started last (through any context). */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;
}
