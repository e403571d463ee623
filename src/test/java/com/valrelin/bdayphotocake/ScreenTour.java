/*
 * Walks the app's screens the way a user would and writes a PNG of each one into target/screens;
 * the class asserts nothing itself. Each test starts from a launcher activity. next() turns the
 * newest started intent into a built activity, idleUntil waits for background loading, and shot()
 * idles the main looper before drawing a root view into a bitmap. Native graphics mode and the
 * fixed 360x640 dp xhdpi qualifiers make the drawn pixels real and the same size on every run.
 * homeFlow relies on helpers from HomeFlowTest, HomeListsTest and the cut-out flow tests, and
 * stops the content server in its finally block.
 */
package com.valrelin.bdayphotocake;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.valrelin.bdayphotocake.background.BackgrondFragment;
import com.valrelin.bdayphotocake.background.backgroundchanger.BackgroundChangerActivity;
import com.valrelin.bdayphotocake.background.blend.BlendActivity;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutActivity;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutFlowTest;
import com.valrelin.bdayphotocake.cutout.CutOutActivity;
import com.valrelin.bdayphotocake.cutout.CutOutFlowTest;
import com.valrelin.bdayphotocake.myalbum.MyAlbumActivity;
import com.valrelin.bdayphotocake.myalbum.PreviewActivity;
import com.valrelin.bdayphotocake.photoframe.BirthdayPhotoFrameActivity;
import com.valrelin.bdayphotocake.photoframe.FrameFragment;
import com.valrelin.bdayphotocake.template.TemplateFragment;
import com.valrelin.bdayphotocake.template.TemplateMakerActivity;
import com.valrelin.contentserver.ContentServer;
import com.squareup.picasso.PicassoProvider;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Screen tour, run only when asked (its name is outside surefire's default patterns):
 * {@code mvn -B -ntp test -Dtest=ScreenTour}. Starts each launcher activity and follows the screens
 * a user opens, saving a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenTour {
    /**
     * A relative path, resolved against the working directory of the test process.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Granted together in startFlow and denied together in splashDenied. The three-entry result
     * array there must line up with this array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Gives each test its own media provider and resets FileProvider's roots and Glide, which
     * static fields would otherwise carry across tests.
     */
    @Rule
    public StorageRule storage = new StorageRule();

    /**
     * Idles the main looper first so posted layout and image work lands before drawing. The bitmap
     * takes the view's current size, so the view must already be laid out; a zero width or height
     * makes createBitmap throw.
     */
    private static void shot(View root, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        TestUtil.writePng(bitmap, new File(SCREENS, name + ".png"));
    }

    /**
     * Drawing the decor view captures the toolbar and window background along with the content.
     */
    private static void shot(Activity activity, String name) throws IOException {
        shot(activity.getWindow().getDecorView(), name);
    }

    /**
     * The screen of {@code type}, created once the last one has started it (after background work, too) and the
     * messages already queued have run, as on a device. Earlier started intents stay in the list, so the wait
     * checks the newest one's component.
     */
    private static <T extends Activity> T next(Class<T> type) {
        TestUtil.idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return started != null && started.getComponent() != null && started.getComponent().getClassName().equals(type.getName());
        });
        // Removes that newest intent from the recorded list, so a later next() waits for a newer
        // start instead of matching this one again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs the activity through create, start and resume and makes it visible, so it
        // is laid out before shot() draws it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Splash (launcher) without permissions: Dexter asks, the user denies, the dialog shows. */
    @Test
    public void splashDenied() throws Exception {
        // Without granted permissions, Splash starts Dexter's request activity. Building that
        // activity from the recorded intent lets the test answer the request.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get()
                .onRequestPermissionsResult(42, PERMISSIONS, new int[]{-1, -1, -1});
        // The dialog has its own window, so its decor view is drawn rather than the activity's.
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "a0-splash-permission-dialog");
    }

    /** A picture as the picker hands it over: a file the user picks. */
    private static File picture(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(3, 169, 244));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(255, 193, 7));
        // For a 600x800 picture the circle sits at (300, 400) with radius 200, a third of the
        // shorter side, so crops and frames have visible content.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        return TestUtil.writePng(bitmap, new File(RuntimeEnvironment.getApplication().getFilesDir(), name));
    }

    /** Presses the crop stand-in's done button; returns its result. */
    private static Intent cropDone(UCropActivity crop) {
        ArrayList<View> done = new ArrayList<>();
        // Finds the done control by its visible label, read from the crop library's string
        // resource, and clicks the first match.
        crop.getWindow().getDecorView().findViewsWithText(done, crop.getString(com.yalantis.ucrop.R.string.ucrop_done), View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        // The crop activity records its result on its shadow, where the test reads it back.
        return shadowOf(crop).getResultIntent();
    }

    /**
     * Splash (launcher) → StartActivity → PhotoFrame: picker → crop → frame editor → save screen,
     * which saves the photo → My Album → Preview.
     */
    @Test
    public void startFlow() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shot(splash, "a1-splash");
        // Moves the main looper's clock three seconds ahead so any delayed work Splash posted in
        // that time runs before next() waits for StartActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StartActivity start = next(StartActivity.class);
        shot(start, "a2-start");

        start.findViewById(R.id.PhotoFrame).performClick();
        Intent picker = shadowOf(start).getNextStartedActivityForResult().intent;
        // Answers the picker with a file URI of a generated 600x800 picture, as a real picker
        // would.
        shadowOf(start).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png", 600, 800))));
        // That result makes StartActivity start the cropper for a result. The crop screen is built
        // from that intent, and its own result is fed back to StartActivity.
        Intent cropIntent = shadowOf(start).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        shot(crop, "a3-crop");
        shadowOf(start).receiveResult(cropIntent, Activity.RESULT_OK, cropDone(crop));
        PhotoFrameActivity editor = next(PhotoFrameActivity.class);
        // Waits until the static photoImage and the editor's frame both have drawables, since they
        // load asynchronously.
        TestUtil.idleUntil(() -> PhotoFrameActivity.photoImage != null && PhotoFrameActivity.photoImage.getDrawable() != null
                && editor.frameImage.getDrawable() != null);
        shot(editor, "a4-frame-editor");

        editor.toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        SaveActivity save = next(SaveActivity.class);
        shot(save, "a5-save");
        ((Toolbar) save.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_save, 0);
        // Each path handed to the scanner becomes a row in StorageRule's provider, as a real scan
        // would add, so My Album can find the saved photo.
        TestUtil.idleUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            StorageRule.scan(new File(path));
        }

        // StartActivity is still alive, so its album button is pressed directly.
        start.findViewById(R.id.ImageSaveFile).performClick();
        MyAlbumActivity album = next(MyAlbumActivity.class);
        // Exactly one row, because the photo saved above is the only one in this test's storage.
        TestUtil.idleUntil(() -> album.recyclerView.getChildCount() == 1);
        MyAlbumActivity.PhotoAdapter.PhotoViewHolder row = (MyAlbumActivity.PhotoAdapter.PhotoViewHolder) album.recyclerView.findViewHolderForAdapterPosition(0);
        TestUtil.idleUntil(() -> row.thumbnail.getDrawable() != null);
        shot(album, "a6-album");

        row.thumbnail.performClick();
        PreviewActivity preview = next(PreviewActivity.class);
        // The pager fills its first page only after layout, and its image loads later still.
        TestUtil.idleUntil(() -> preview.pager.getChildCount() > 0 && ((ImageView) preview.pager.getChildAt(0)).getDrawable() != null);
        shot(preview, "a7-preview");
    }

    /** Lets pictures that load in the background arrive (about a second). */
    private static void settle() {
        // Wall-clock time rather than looper time: idleUntil keeps running queued work until a
        // real second has passed.
        long end = System.currentTimeMillis() + 1000;
        TestUtil.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The user picks {@code photo} in the picker that {@code activity} opens at last; screens started without a result are in that list too. */
    private static void pick(Activity activity, File photo) {
        // Matching on ACTION_PICK skips entries that belong to other screens; HomeFlowTest.pick
        // then delivers the file as the user's choice.
        TestUtil.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                && Intent.ACTION_PICK.equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getAction()));
        HomeFlowTest.pick(activity, photo);
    }

    /** The lists of HomeFragment's tab {@code tab}, once its thumbnails are in. */
    private static RecyclerView list(HomeActivity home, int tab, Class<? extends Fragment> page, int entries) {
        RecyclerView list = HomeListsTest.list(home, tab, page, entries);
        // Waits until every laid-out row's thumb_view has a drawable. With no children the loop
        // finds nothing missing, so the wait ends at once.
        TestUtil.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.thumb_view)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return list;
    }

    /**
     * HomeActivity (launcher) with the content server: the Frame, Template and Background lists,
     * My Album; a frame → picker → crop → frame editor; a template → picker → cut-out → template
     * maker; a background → cut-out or crop → background changer / blend.
     */
    @Test
    public void homeFlow() throws Exception {
        // The try/finally stops the server even when a step throws.
        TestUtil.startServer();
        try {
            // Makes lookups of public directories return the external storage root.
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            // Registers AlbumMediaStore under the media authority for this test.
            Robolectric.setupContentProvider(AlbumMediaStore.class, MediaStore.AUTHORITY);
            // A 300x1000 saved picture for the album tab to list.
            HomeFlowTest.saved("saved.png", 300, 1000);
            HomeActivity home = HomeFlowTest.startHome();
            File photo = picture("picked.png", 600, 800);
            // Each of the three tabs is expected to list three entries.
            RecyclerView frames = list(home, 0, FrameFragment.class, 3);
            shot(home, "b1-home-frames");
            RecyclerView templates = list(home, 1, TemplateFragment.class, 3);
            shot(home, "b2-home-templates");
            RecyclerView backgrounds = list(home, 2, BackgrondFragment.class, 3);
            shot(home, "b3-home-backgrounds");
            HomeFlowTest.album(home);
            settle();
            shot(home, "b4-home-album");
            home.findViewById(R.id.ll_birthday).performClick();

            // Waits for the frames tab again before tapping, because the list must be loaded and
            // laid out for tap() to find its first row.
            list(home, 0, FrameFragment.class, 3);
            HomeListsTest.tap(frames, 0);
            pick(home, photo);
            ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
            // Feeds the crop result back to HomeActivity, which then opens the frame editor.
            shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, HomeFlowTest.crop(crop));
            BirthdayPhotoFrameActivity frameEditor = next(BirthdayPhotoFrameActivity.class);
            // Waits for both the frame image and the strip of frame choices before settling and
            // drawing.
            TestUtil.idleUntil(() -> frameEditor.imgFrame.getDrawable() != null && frameEditor.framesImages.getChildCount() > 0);
            settle();
            shot(frameEditor, "b5-frame-editor");
            frameEditor.findViewById(R.id.top_bar_next_button).performClick();
            // The next button opens a dialog, and its save button leads to ShareActivity.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
            shot(next(ShareActivity.class), "b6-share");

            list(home, 1, TemplateFragment.class, 3);
            HomeListsTest.tap(templates, 0);
            pick(home, photo);
            ShadowActivity.IntentForResult cut = shadowOf(home).getNextStartedActivityForResult();
            CutOutActivity cutOut = CutOutFlowTest.start(cut.intent);
            shot(cutOut, "b7-cut-out");
            cutOut.findViewById(R.id.top_bar_next_button).performClick();
            // The cut-out screen finishes once it has set its result. The result code and intent
            // are then relayed to HomeActivity as the system would relay them.
            TestUtil.idleUntil(cutOut::isFinishing);
            shadowOf(home).receiveResult(cut.intent, shadowOf(cutOut).getResultCode(), shadowOf(cutOut).getResultIntent());
            TemplateMakerActivity templateMaker = next(TemplateMakerActivity.class);
            settle();
            shot(templateMaker, "b8-template-maker");

            list(home, 2, BackgrondFragment.class, 3);
            HomeListsTest.tap(backgrounds, 0);
            // Tapping a background opens a dialog that offers cut-out or crop. The wait lasts
            // until that dialog exists and has the cut-out option.
            TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_cutout) != null);
            Dialog cutOrCrop = ShadowDialog.getLatestDialog();
            shot(cutOrCrop.getWindow().getDecorView(), "b9-cut-out-or-crop");
            cutOrCrop.findViewById(R.id.ll_cutout).performClick();
            pick(home, photo);
            cut = shadowOf(home).getNextStartedActivityForResult();
            BackgroundCutOutActivity backgroundCutOut = BackgroundCutOutFlowTest.start(cut.intent);
            shot(backgroundCutOut, "b10-background-cut-out");
            backgroundCutOut.findViewById(R.id.top_bar_next_button).performClick();
            TestUtil.idleUntil(backgroundCutOut::isFinishing);
            shadowOf(home).receiveResult(cut.intent, shadowOf(backgroundCutOut).getResultCode(), shadowOf(backgroundCutOut).getResultIntent());
            BackgroundChangerActivity changer = next(BackgroundChangerActivity.class);
            settle();
            shot(changer, "b11-background-changer");

            HomeListsTest.tap(backgrounds, 0);
            // The second tap must open a new dialog, so the wait rejects the earlier one by
            // identity before looking for the crop option.
            TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != cutOrCrop && ShadowDialog.getLatestDialog().findViewById(R.id.ll_crop) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_crop).performClick();
            pick(home, photo);
            crop = shadowOf(home).getNextStartedActivityForResult();
            shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, HomeFlowTest.crop(crop));
            BlendActivity blend = next(BlendActivity.class);
            settle();
            shot(blend, "b12-blend");
        } finally {
            // Stops the content server whether or not the tour finished.
            ContentServer.stop();
        }
    }
}
