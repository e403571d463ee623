/*
 * Tests drive PhotoFrameActivity as it is opened after the crop. start() writes a 300 x 200 blue
 * crop to cache/SampleCropImage, passes it as IMAGE_URI, and waits for both the frame and the
 * photo to load. Each frame load creates a new static PhotoFrameActivity.photoImage, so awaitPhoto
 * compares against the previous holder to detect a reload. The tests check that the canvas fits
 * the frame's size, that the photo lands in the frame's hole, the drag, pinch and rotate gestures,
 * the sticker list and the text editor. They also cover changing the photo through the picker and
 * uCrop, and that birthday.json agrees with the frame and cake drawables.
 */
package com.valrelin.bdayphotocake;

import static com.valrelin.bdayphotocake.TestUtil.solid;
import static com.valrelin.bdayphotocake.TestUtil.touch;
import static com.valrelin.bdayphotocake.TestUtil.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.editor.tools.AppUtils;
import com.editor.tools.text.TextEditorFragment;
import com.squareup.picasso.PicassoProvider;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;

/** Start flow editor: PhotoFrameActivity from the crop StartActivity hands over. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFrameFlowTest {
    @Rule
    public StorageRule storage = new StorageRule();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Sets up Picasso's content provider, which Picasso takes its context from, before any
        // activity loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** StartActivity's hand-over: the crop in cache/SampleCropImage, sent as the string IMAGE_URI. */
    static PhotoFrameActivity start(Context context) throws Exception {
        // The crop is written where StartActivity's hand-over would put it.
        File crop = writePng(solid(300, 200, Color.BLUE), new File(context.getCacheDir(), "SampleCropImage"));
        Intent intent = new Intent(context, PhotoFrameActivity.class).putExtra("IMAGE_URI", Uri.fromFile(crop).toString());
        PhotoFrameActivity activity = Robolectric.buildActivity(PhotoFrameActivity.class, intent).setup().get();
        // null as the previous holder means any loaded photo holder counts.
        awaitPhoto(null);
        assertTrue(TestUtil.idleUntil(() -> activity.frameImage.getDrawable() != null));
        return activity;
    }

    /** Waits for a new photo holder (each frame load makes one) with its picture loaded. */
    static ImageView awaitPhoto(ImageView old) {
        // photoImage is static and replaced on each frame load, so a holder differing from old
        // with a drawable set means the reload has finished.
        assertTrue(TestUtil.idleUntil(() -> PhotoFrameActivity.photoImage != null && PhotoFrameActivity.photoImage != old
                && PhotoFrameActivity.photoImage.getDrawable() != null));
        return PhotoFrameActivity.photoImage;
    }

    static View cell(RecyclerView list, int position) {
        // Waits for the row to be bound, then returns the image view inside it.
        TestUtil.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivImage);
    }

    private void assertCanvasFits(PhotoFrameActivity activity, int width, int height) {
        // Expected canvas is the frame scaled to fit inside canvasWidth x canvasHeight, keeping
        // its aspect: for a 1000 x 1000 area and a 600 x 800 frame the scale is min(1.667, 1.25) =
        // 1.25, which gives 750 x 1000.
        float scale = Math.min(activity.canvasWidth / (float) width, activity.canvasHeight / (float) height);
        assertEquals(Math.round(width * scale), activity.canvasLayout.getLayoutParams().width);
        assertEquals(Math.round(height * scale), activity.canvasLayout.getLayoutParams().height);
    }

    @Test
    public void photoSitsInTheHoleOfTheFittedFrame() throws Exception {
        PhotoFrameActivity activity = start(context);
        // frame0 is 600 x 800 with its hole at 100,120 (400 x 520): birthday.json "frame0"
        assertCanvasFits(activity, 600, 800);
        // FrameApplication.instance.layoutWidth records the fitted canvas width.
        assertEquals(activity.canvasLayout.getLayoutParams().width, FrameApplication.instance.layoutWidth);
        assertNotNull(activity.frameImage.getDrawable());
        int w = activity.frameImage.getWidth(), h = activity.frameImage.getHeight();
        assertTrue(w > 0);
        // The photo's parent is placed in the hole, and the hole's frame-pixel values are scaled
        // to the shown size with integer division: for w = 750 the left margin is 100 * 750 / 600
        // = 125.
        FrameLayout.LayoutParams hole = (FrameLayout.LayoutParams) ((View) PhotoFrameActivity.photoImage.getParent()).getLayoutParams();
        assertEquals(100 * w / 600, hole.leftMargin);
        assertEquals(120 * h / 800, hole.topMargin);
        assertEquals(400 * w / 600, PhotoFrameActivity.photoImage.getLayoutParams().width);
        assertEquals(520 * h / 800, PhotoFrameActivity.photoImage.getLayoutParams().height);
    }

    @Test
    public void cakeTapReloadsTheCanvasWithThatCake() throws Exception {
        PhotoFrameActivity activity = start(context);
        // lFrame opens the frame options, and the cake button shows the cake list while making the
        // frame list invisible.
        activity.findViewById(R.id.lFrame).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_frameoption).getVisibility());
        activity.findViewById(R.id.txt_cake_btn).performClick();
        assertEquals(View.VISIBLE, activity.cakeList.getVisibility());
        assertEquals(View.INVISIBLE, activity.frameList.getVisibility());

        cell(activity.cakeList, 1);
        PhotoFrameActivity.CakeAdapter.CakeViewHolder holder =
                (PhotoFrameActivity.CakeAdapter.CakeViewHolder) activity.cakeList.findViewHolderForAdapterPosition(1);
        // The row's progress bar is gone once its thumbnail has loaded.
        assertTrue(TestUtil.idleUntil(() -> holder.progressBar.getVisibility() == View.GONE));
        assertNotNull(holder.thumbnail.getDrawable());

        ImageView old = PhotoFrameActivity.photoImage;
        // Tapping the cake loads a new photo holder and refits the canvas to that cake's size.
        holder.thumbnail.performClick();
        awaitPhoto(old);
        assertCanvasFits(activity, 600, 600); // cake1
    }

    @Test
    public void photoIsDraggedPinchedAndRotated() throws Exception {
        start(context);
        ImageView photo = PhotoFrameActivity.photoImage;
        // A one-finger drag from (10,10) to (30,15) moves the photo by (20,5).
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 15));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 15));
        assertEquals(20, photo.getTranslationX(), 0.01);
        assertEquals(5, photo.getTranslationY(), 0.01);

        // Two fingers 40 px apart along x, then 80 px apart along y: twice the size, a quarter turn.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // The second pointer goes down at index 1, encoded in the action's pointer-index bits; the
        // pointers then move from 40 px apart along x to 80 px apart along y.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 50, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10, 10, 90));
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(2, photo.getScaleY(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
    }

    @Test
    public void stickersAreAddedBroughtToTopAndDeleted() throws Exception {
        PhotoFrameActivity activity = start(context);
        // lSticker shows the sticker options; each tapped cell adds one sticker to the canvas.
        activity.findViewById(R.id.lSticker).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_stickeroption).getVisibility());
        cell(activity.stickerList, 0).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.stickerViews.size() == 1));
        cell(activity.stickerList, 1).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.stickerViews.size() == 2));
        StickerView first = (StickerView) activity.stickerViews.get(0), second = (StickerView) activity.stickerViews.get(1);
        assertSame(activity.canvasLayout, first.getParent());
        // The sticker added last is the one in edit.
        assertSame(second, activity.editingView);

        // Both start centred; a touch on the first makes it the one in edit and the top one.
        TestUtil.idleUntil(() -> first.getWidth() > 0);
        // Touching the first sticker's centre selects it and moves it to the end of stickerViews,
        // the top of the stack.
        float cx = first.getWidth() / 2f, cy = first.getHeight() / 2f;
        assertTrue(first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy)));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy));
        assertSame(first, activity.editingView);
        assertSame(first, activity.stickerViews.get(1));

        // The delete handle sits on the top-left corner: sticker0 is 160 px, shown at half the shorter side.
        float side = Math.min(first.getWidth(), first.getHeight()) / 2f;
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - side / 2, cy - side / 2));
        assertEquals(1, activity.stickerViews.size());
        assertNull(first.getParent());
        assertSame(activity.canvasLayout, second.getParent());
    }

    @Test
    public void textEditorAddsATextStickerInTheChosenFontAndColour() throws Exception {
        PhotoFrameActivity activity = start(context);
        // lText opens TextEditorFragment in fl_texteditorfragment; font row 1 and colour cell 2
        // are then chosen.
        activity.findViewById(R.id.lText).performClick();
        TestUtil.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) != null);
        TextEditorFragment editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        ((EditText) activity.findViewById(R.id.etForText)).setText("Happy Birthday");
        activity.findViewById(R.id.ll_font).performClick();
        RecyclerView fonts = activity.findViewById(R.id.rvAssestText);
        TestUtil.idleUntil(() -> fonts.findViewHolderForAdapterPosition(1) != null);
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.ll_color).performClick();
        RecyclerView colours = activity.findViewById(R.id.rvnormaltbgText);
        TestUtil.idleUntil(() -> colours.findViewHolderForAdapterPosition(2) != null);
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView).performClick();
        // The next button closes the editor and places the text sticker.
        activity.findViewById(R.id.top_bar_next_button).performClick();
        TestUtil.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) == null);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));

        // touchedView is the text sticker just placed, and its drawn text is read from the canvas
        // history the shadow records.
        TextStickerView sticker = PhotoFrameActivity.touchedView;
        assertSame(activity.canvasLayout, sticker.getParent());
        ShadowCanvas.TextHistoryEvent text = TestUtil.drawnText(sticker);
        assertEquals("Happy Birthday", text.text);
        // Colour cell 2 gives red, and the sticker's paint uses the editor's chosen typeface.
        assertEquals(Color.parseColor("#FF0000"), text.paint.getColor());
        assertSame(editor.typeface, text.paint.getTypeface());
        assertNotNull(editor.typeface);
    }
    /**
     * Depth-first search for the first Button in a view tree, or null when there is none.
     */
    static View button(View view) {
        if (view instanceof android.widget.Button) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void changedPhotoGoesIntoTheFrameShownBefore() throws Exception {
        PhotoFrameActivity activity = start(context);
        ImageView first = PhotoFrameActivity.photoImage;
        activity.findViewById(R.id.lFrame).performClick();
        // Picking frame 1 loads a new photo holder.
        cell(activity.frameList, 1).performClick();
        ImageView second = awaitPhoto(first);
        // Only opening the cake list picks no cake (frame 1 stays, not cake 1).
        activity.findViewById(R.id.txt_cake_btn).performClick();

        // lChange opens a picker for a result; the 120 x 240 green PNG stands in for the new
        // photo.
        activity.findViewById(R.id.lChange).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        File picked = writePng(solid(120, 240, Color.GREEN), new File(context.getCacheDir(), "picked.png"));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // 69 is uCrop's UCrop.REQUEST_CROP request code.
        assertEquals(69, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The first Button in uCrop's content view is clicked, and its result code and intent are
        // passed back.
        button(cropper.findViewById(android.R.id.content)).performClick();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Drawable photo = awaitPhoto(second).getDrawable();
        // The canvas still fits frame 1 at 800 x 600 after the new photo arrives.
        assertCanvasFits(activity, 800, 600); // frame1
        // the new crop, written over the same cache file, not the first one from a cache
        assertEquals(120, photo.getIntrinsicWidth());
        assertEquals(240, photo.getIntrinsicHeight());
    }
    @Test
    public void everyFrameAndCakeHasItsOwnHoleInBirthdayJson() throws Exception {
        // The "dimensions" object holds one array per picture, keyed by type and index, such as
        // frame0 or cake1.
        JSONObject dimensions = new JSONObject(PhotoFrameActivity.readBirthdayJson(context)).getJSONObject("dimensions");
        for (String type : new String[]{"frame", "cake"}) {
            int[] pictures = type.equals("frame") ? AppUtils.frames : AppUtils.cakes;
            for (int i = 0; i < pictures.length; i++) {
                // The hole is the first object of each picture's array.
                JSONObject hole = dimensions.getJSONArray(type + i).getJSONObject(0);
                Bitmap picture = BitmapFactory.decodeResource(context.getResources(), pictures[i]);
                // The hole's frame size must match the drawable's pixel size.
                assertEquals(picture.getWidth(), hole.getInt("Frame_Width"));
                assertEquals(picture.getHeight(), hole.getInt("Frame_Height"));
                int x = hole.getInt("x"), y = hole.getInt("y");
                // The hole's centre must be transparent and the pixel just above and left of it
                // opaque: for frame0's hole at 100,120 (400 x 520) these are (300,380) and
                // (99,119).
                assertEquals(0, Color.alpha(picture.getPixel(x + hole.getInt("w") / 2, y + hole.getInt("h") / 2)));
                assertEquals(255, Color.alpha(picture.getPixel(x - 1, y - 1)));
            }
        }
    }
}
