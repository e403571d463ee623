package com.valrelin.bdayphotocake.background.backgroundchanger;

import static com.valrelin.bdayphotocake.background.BackgroundFlowTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.ShareActivity;
import com.valrelin.bdayphotocake.TestUtil;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutActivity;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutFlowTest;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.valrelin.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundChangerFlowTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    /** The state HomeActivity leaves: a chosen background, and the cut-out's result "cutcutimage.png". */
    private BackgroundChangerActivity start(Bitmap cutOut) throws Exception {
        chooseBackground(GREEN);
        writePng(cutOut, app().openFileOutput("cutcutimage.png", 0));
        Intent intent = new Intent(app(), BackgroundChangerActivity.class).putExtra("imageUri", "cutcutimage.png");
        BackgroundChangerActivity activity = Robolectric.buildActivity(BackgroundChangerActivity.class, intent).setup().get();
        assertTrue(TestUtil.idleUntil(() -> activity.relSave.getWidth() == activity.relSave.getLayoutParams().width));
        return activity;
    }

    /** Runs the cut-out screen the activity started for request 50 and hands its result back. */
    private Intent runCutOut(BackgroundChangerActivity activity, Intent started) throws Exception {
        BackgroundCutOutActivity cutOut = BackgroundCutOutFlowTest.start(started);
        int w = cutOut.workBitmap.getWidth(), h = cutOut.workBitmap.getHeight();
        BackgroundCutOutFlowTest.stroke(cutOut, w / 2, h / 4, 3 * h / 4);
        cutOut.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(cutOut::isFinishing));
        Intent result = shadowOf(cutOut).getResultIntent();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void cutOutSitsOverTheChosenBackground() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        assertEquals(GREEN, centre(bitmapOf(activity.frameImage)));
        // relSave takes the background fitted into the editor area (360 x 480 kept in proportion)
        float scale = Math.min(activity.layoutWidth / 360f, activity.layoutHeight / 480f);
        assertEquals(Math.round(360 * scale), activity.relSave.getLayoutParams().width, 1);
        assertEquals(Math.round(480 * scale), activity.relSave.getLayoutParams().height, 1);
        assertEquals(1, activity.stickerLayouts.size());
        assertSame(activity.selectedLayout, activity.relSave.getChildAt(1));
        assertEquals(RED, centre(bitmapOf(activity.foregroundView)));
    }

    @Test
    public void withoutAChosenBackgroundTheBundledOneIsShown() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        MyApplication.FilePath.remove("Background");
        activity.SetBackground(MyApplication.MyApp().GetFilePath("Background"));
        assertEquals(0xFF90CAF9, centre(bitmapOf(activity.frameImage)));
    }

    @Test
    public void backgroundPanelFetchesAndAppliesABackground() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        pickFirstBackground(activity, activity.llbackground);
        assertEquals(View.VISIBLE, activity.rl_background_layout.getVisibility());
        File b1 = new File(MyApplication.background_path + "/b1/b1.png");
        assertEquals(centre(readPng(b1)), centre(bitmapOf(activity.frameImage)));
        assertFalse(new File(MyApplication.background_path + "/b1/b1.zip").exists());
        // once on disk, a background is applied at once, without a download
        String b9 = MyApplication.background_path + "/b9/b9.png";
        MyApplication.FilePath.put("Background", b9);
        activity.SetBackground(b9);
        assertEquals(GREEN, centre(bitmapOf(activity.frameImage)));
        activity.rvbackground.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_video_thumb).performClick();
        assertFalse(activity.background_dialog.isShowing());
        assertEquals(b1.getPath(), MyApplication.FilePath.get("Background"));
        assertEquals(centre(readPng(b1)), centre(bitmapOf(activity.frameImage)));
    }

    @Test
    public void addImagePicksAPhotoAndReplacesTheLayerWithItsCutOut() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        activity.lladdimage.performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = writePng(picture(200, 150, BLUE, BLUE), new File(app().getCacheDir(), "gallery.png"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cutOut = nextStarted();
        assertEquals(BackgroundCutOutActivity.class.getName(), cutOut.getComponent().getClassName());
        assertTrue(cutOut.getStringExtra("imageUri").startsWith("file:"));
        runCutOut(activity, cutOut);
        assertEquals(1, activity.stickerLayouts.size());
        Bitmap layer = bitmapOf(activity.foregroundView);
        assertEquals(BLUE, layer.getPixel(2, 2));
        assertEquals(0, centre(layer));
    }

    @Test
    public void editorReEditsTheLayerInTheCutOutScreen() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        View layer = activity.selectedLayout;
        activity.lleditor.performClick();
        assertTrue(TestUtil.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent edit = nextStarted();
        assertEquals("editcutcutimage.png", edit.getStringExtra("imageUri"));
        assertTrue(edit.getBooleanExtra("isFromEdit", false));
        assertTrue(edit.getBooleanExtra("isCutCutImage", false));
        assertTrue(new File(app().getFilesDir(), "editcutcutimage.png").exists());
        runCutOut(activity, edit);
        assertSame(layer, activity.selectedLayout);
        assertEquals(1, activity.stickerLayouts.size());
        assertEquals(0, centre(bitmapOf(activity.foregroundView)));
        assertEquals(RED, bitmapOf(activity.foregroundView).getPixel(2, 2));
    }

    @Test
    public void flipMirrorsTheLayer() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, BLUE));
        activity.llflip.performClick();
        Bitmap layer = bitmapOf(activity.foregroundView);
        assertEquals(BLUE, layer.getPixel(1, layer.getHeight() / 2));
        assertEquals(RED, layer.getPixel(layer.getWidth() - 2, layer.getHeight() / 2));
    }

    @Test
    public void layerIsDraggedPinchedAndTurned() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        View layer = activity.selectedLayout;
        dragThenPinch(layer, 30, 20);
        assertTrue(layer.getScaleX() > 1.5f);
        assertTrue(layer.getRotation() > 10);
        assertTrue(layer.getTranslationX() != 0 && layer.getTranslationY() != 0);
    }

    @Test
    public void stickerPanelAddsAStickerOnTheCanvas() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        View sticker = addFirstSticker(activity, activity.findViewById(R.id.ll_sticker), activity.relSave, StickerView.class);
        assertSame(activity.mCurrentView, sticker);
        assertEquals(View.GONE, activity.rl_sticker_layout.getVisibility());
    }

    @Test
    public void textEditorPutsTheTextOnTheCanvas() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        activity.findViewById(R.id.ll_text).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.findViewById(R.id.etForText) != null));
        ((EditText) activity.findViewById(R.id.etForText)).setText("Happy Birthday");
        View editor = activity.findViewById(R.id.fl_texteditorfragment);
        editor.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(() -> activity.findViewById(R.id.etForText) == null));
        View text = lastChild(activity.relSave, TextStickerView.class);
        assertNotNull(text);
        // the host's cancelTextEdit reaches the text just added (D4 #1)
        assertSame(text, BackgroundChangerActivity.currentTextSticker);
    }

    @Test
    public void backClosesAnOpenPanelFirstThenAsksBeforeLeaving() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        activity.findViewById(R.id.ll_sticker).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.rl_sticker_layout.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit without save changes?", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        dialog.findViewById(R.id.btn_rate_as).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesThePictureAndOpensShare() throws Exception {
        BackgroundChangerActivity activity = start(picture(100, 150, RED, RED));
        activity.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(TestUtil.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("filepath"));
        assertEquals("RealBdayPhotoFrame", saved.getParentFile().getName());
        Bitmap png = readPng(saved);
        assertEquals(activity.relSave.getWidth(), png.getWidth());
        assertEquals(GREEN, png.getPixel(1, 1));
        assertEquals(RED, centre(png));
        assertNotNull(MyApplication.Bitmap.get("ShareBitmap"));
    }
}
