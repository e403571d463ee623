/*
 * Drives the save path end to end under Robolectric. The editor's save item must cache the
 * rendered canvas under "SavedFinal" and start SaveActivity. SaveActivity shows that bitmap,
 * writes a PNG into StartActivity.appFolderPath, hands the path to the media scanner and sends
 * share intents through a chooser. Both appFolderPath and the bitmap cache are static, so each
 * test sets them before it builds any activity. The failure test turns the folder path into an
 * ordinary file, or gives the frame zero size, and expects a "Save failed" toast with nothing
 * scanned and nothing started.
 */
package com.valrelin.bdayphotocake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Start flow save: PhotoFrameActivity's save menu, then SaveActivity's save and share. */
@RunWith(RobolectricTestRunner.class)
public class SaveFlowTest {
    /**
     * Before each test it clears FileProvider's cached roots, tears down Glide and registers a
     * fresh in-memory media provider, so no state from an earlier test's application reaches this
     * one.
     */
    @Rule
    public StorageRule storage = new StorageRule();

    /**
     * Clicks a share button, then waits with idleUntil until an activity start is recorded instead
     * of checking right after the click. The recorded intent must be a chooser, and the intent it
     * wraps in EXTRA_INTENT is returned for inspection.
     */
    private static Intent share(SaveActivity activity, int button) {
        activity.findViewById(button).performClick();
        TestUtil.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void savedCanvasIsShownSavedAsPngScannedAndShared() throws Exception {
        // Registers Picasso's own provider so Picasso has a context when the activities under test
        // use it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The share check below expects this same folder name in the FileProvider path.
        StartActivity.appFolderPath = Environment.getExternalStorageDirectory() + File.separator + "Birthday Photo Frame";
        PhotoFrameActivity editor = PhotoFrameFlowTest.start(RuntimeEnvironment.getApplication());
        // Fires the save item as a menu tap would; the outcome shows up only as the started intent
        // and the cached bitmap.
        editor.toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        TestUtil.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // The cached result must have the canvas layout's exact width and height in pixels.
        Bitmap saved = FrameApplication.bitmapCache.get("SavedFinal");
        assertEquals(editor.canvasLayout.getLayoutParams().width, saved.getWidth());
        assertEquals(editor.canvasLayout.getLayoutParams().height, saved.getHeight());

        // Built from the exact intent the editor started, so any extras it carries reach
        // SaveActivity.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        // assertSame rather than equality: the screen must show the very bitmap that was cached,
        // and rlMainTop must be sized to it.
        assertSame(saved, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivFrame)).getDrawable()).getBitmap());
        assertEquals(saved.getWidth(), activity.findViewById(R.id.rlMainTop).getLayoutParams().width);
        assertEquals(saved.getHeight(), activity.findViewById(R.id.rlMainTop).getLayoutParams().height);

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_save, 0);
        // The scanner's recorded paths are the signal that the save has finished. The wait's
        // result is asserted so that a wait that ends with no scan fails the test here.
        assertTrue(TestUtil.idleUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty()));
        // Exactly one file must exist before sharing; the temp.png that sharing uses is checked
        // only after the share below.
        File[] files = new File(StartActivity.appFolderPath).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png") && files[0].length() > 0);
        assertEquals(files[0].getPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());

        Intent send = share(activity, R.id.ivShare);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // With no package set, the chooser offers every app that accepts images.
        assertNull(send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a file URI.
        assertEquals("com.valrelin.bdayphotocake.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Birthday Photo Frame/temp.png"));

        // One target app: only when it is installed.
        activity.findViewById(R.id.ivWhats).performClick();
        // Without the target package installed, the button only shows a toast and starts nothing.
        // Once a PackageInfo for it is installed, the same button shares with the intent
        // restricted to that package.
        assertEquals("Application not found!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertEquals("com.whatsapp", share(activity, R.id.ivWhats).getPackage());
    }

    /**
     * Used for both failing buttons: the toolbar item goes through the menu, and any other id is
     * clicked as a view. Toasts are reset first so one left by an earlier call cannot satisfy the
     * wait. A failed save must neither reach the scanner nor start a share.
     */
    private static void saveFails(SaveActivity activity, int button) {
        ShadowToast.reset();
        if (button == R.id.item_save) {
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(button, 0);
        } else {
            activity.findViewById(button).performClick();
        }
        assertTrue(TestUtil.idleUntil(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pngThatIsNotWrittenIsReportedAsFailedAndNotScannedOrShared() throws Exception {
        // An ordinary file where the folder belongs leaves no directory for the PNG to be written
        // into.
        File notAFolder = new File(Environment.getExternalStorageDirectory(), "Birthday Photo Frame");
        assertTrue(notAFolder.createNewFile());
        StartActivity.appFolderPath = notAFolder.getPath();
        // Seeds what the editor would have left behind, a cached 120x90 result and a matching
        // layout size, so SaveActivity can start without the editor.
        FrameApplication.bitmapCache.put("SavedFinal", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
        FrameApplication.instance.layoutWidth = 120;
        FrameApplication.instance.layoutHeight = 90;
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        saveFails(activity, R.id.item_save);
        // Sharing also writes the picture first, so it must fail the same way.
        saveFails(activity, R.id.ivShare);

        // A frame of no size has no drawing cache to write.
        assertTrue(notAFolder.delete());
        // With the blocking file deleted, only the zero layout size is left to make this save
        // fail.
        FrameApplication.instance.layoutWidth = 0;
        FrameApplication.instance.layoutHeight = 0;
        saveFails(Robolectric.buildActivity(SaveActivity.class).setup().get(), R.id.item_save);
    }
}
