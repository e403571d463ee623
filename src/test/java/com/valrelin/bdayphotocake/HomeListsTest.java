/*
 * Tests drive the Frame, Template and Background tabs of HomeActivity against the content server
 * that the rule wraps. Each test starts the screen with HomeFlowTest.startHome() and calls list()
 * to select a tab and wait until that page's RecyclerView has bound the expected rows. It then
 * taps a row and checks the results. These are the files unpacked under MyApplication's folders,
 * the values stored in MyApplication's static maps and GeneralValues, and the toasts and progress
 * dialog shown. A last check is whether a photo picker was started. Some tests stop the server
 * halfway, so that a second tap shows what the app does without the network.
 */
package com.valrelin.bdayphotocake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valrelin.bdayphotocake.background.BackgrondFragment;
import com.valrelin.bdayphotocake.background.BackgroundFlowTestSupport;
import com.valrelin.bdayphotocake.model.BackgroundModel;
import com.valrelin.bdayphotocake.photoframe.FrameFragment;
import com.valrelin.bdayphotocake.template.TemplateFragment;
import com.valrelin.contentserver.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The Frame, Template and Background lists of HomeFragment, fed by the content server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * ExternalResource rule built by TestUtil.contentServer(); its before and after steps run
     * around each test method.
     */
    @Rule
    public ExternalResource server = TestUtil.contentServer();

    /** The list of {@code page}, on tab {@code tab} of HomeFragment, once its entries are bound. */
    static RecyclerView list(HomeActivity home, int tab, Class<? extends Fragment> page, int entries) {
        ((TabLayout) home.findViewById(R.id.tabs_my_profile)).getTabAt(tab).select();
        // A one-element array lets the polling lambda hand back the list it finds, since a
        // captured local must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        // TestUtil.idleUntil keeps idling until the condition holds, and the assertion requires
        // that it ended with the condition met.
        assertTrue(TestUtil.idleUntil(() -> {
            // Pages are children of the top-level host fragments, so both fragment managers are
            // scanned; a page whose view is not created yet is skipped.
            for (Fragment host : home.getSupportFragmentManager().getFragments()) {
                for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(fragment) && fragment.getView() != null) {
                        list[0] = fragment.getView().findViewById(R.id.rvimage);
                    }
                }
            }
            // The item count must equal entries exactly; a list still loading, or one holding a
            // different number of rows, keeps the wait going.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == entries;
        }));
        // A page that ViewPager2 prefetched may come back attached without a layout pass under
        // Robolectric; ask for the pass a scroll of the list would make.
        if (!list[0].isLaidOut()) {
            list[0].requestLayout();
        }
        // Row views exist only after layout, and tap() needs a bound view holder at the tapped
        // position.
        assertTrue(TestUtil.idleUntil(() -> list[0].getChildCount() == entries));
        return list[0];
    }

    /**
     * Clicks the fl_video_thumb view inside the row at position; the row must already be bound,
     * which list() waits for.
     */
    static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fl_video_thumb).performClick();
    }

    /** Waits for the photo picker that a tap opens at last. */
    static void pickerOpens(HomeActivity home) {
        // Peeking leaves the intent queued; the next line takes it off, so a later call waits only
        // for an activity started after this one.
        assertTrue(TestUtil.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
    }

    /**
     * Returns the text of the first recorded dialog that has a progress_txt view and asserts that
     * this dialog is already closed, or returns null when no such dialog was shown.
     */
    static String progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView progress = dialog.findViewById(R.id.progress_txt);
            if (progress != null) {
                assertFalse(dialog.isShowing());
                return progress.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void frameTapDownloadsAndUnzipsOnce_storesWhatTheEditorReads_opensThePicker() {
        // Frame row 0 is f1, which the server supplies as a zip holding f1.png.
        HomeActivity home = HomeFlowTest.startHome();
        RecyclerView frames = list(home, 0, FrameFragment.class, 3);
        View thumb = frames.getChildAt(0).findViewById(R.id.thumb_view);
        // The thumbnail keeps the frame's 360 x 480 aspect: a width of 180 gives a height of 180 *
        // 480 / 360 = 240.
        assertEquals(thumb.getLayoutParams().width * 480 / 360, thumb.getLayoutParams().height);

        tap(frames, 0);
        pickerOpens(home);
        // The dialog had reached full progress before it closed.
        assertEquals("100 %", progressShown());
        File dir = new File(MyApplication.frame_path, "f1");
        assertTrue(new File(dir, "f1.png").isFile());
        // The downloaded zip is deleted once it is unpacked.
        assertFalse(new File(dir, "f1.zip").exists());
        // Path, bitmap, hole rectangle and frame size are what the editor reads from
        // MyApplication's static maps.
        assertEquals(new File(dir, "f1.png").getPath(), MyApplication.FilePath.get("Frame"));
        assertNotNull(MyApplication.Bitmap.get("FrameBitmap"));
        assertEquals(60, (int) MyApplication.X.get("X"));
        assertEquals(80, (int) MyApplication.Y.get("Y"));
        assertEquals(240, (int) MyApplication.W.get("W"));
        assertEquals(280, (int) MyApplication.H.get("H"));
        assertEquals(360, (int) MyApplication.Width.get("Width"));
        assertEquals(480, (int) MyApplication.Height.get("Height"));
        // Frames set Fragment_position to 1; templates set 0 and backgrounds set 2 in the tests
        // below.
        assertEquals(1, GeneralValues.Fragment_position);

        // With the server stopped and X cleared, a second tap still opens the picker and restores
        // X, so it is served from the unpacked files without a second download.
        ContentServer.stop();
        MyApplication.X.remove("X");
        tap(frames, 0);
        pickerOpens(home);
        assertEquals(60, (int) MyApplication.X.get("X"));
    }

    @Test
    public void templateListHidesHiddenEntries_tapFetchesFrontAndBack() {
        HomeActivity home = HomeFlowTest.startHome();
        RecyclerView templates = list(home, 1, TemplateFragment.class, 3);

        // With the hidden entry left out, three rows show and position 1 is t2.
        tap(templates, 1);
        pickerOpens(home);
        File dir = new File(MyApplication.template_path, "t2");
        assertTrue(new File(dir, "front.png").isFile());
        assertTrue(new File(dir, "back.png").isFile());
        assertFalse(new File(dir, "t2.zip").exists());
        // A template stores its folder, not a single image, under the key "Filepath".
        assertEquals(dir.getPath(), MyApplication.FilePath.get("Filepath"));
        assertNotNull(MyApplication.Bitmap.get("FrameBitmap"));
        assertEquals(0, GeneralValues.Fragment_position);
    }

    @Test
    public void aTemplateThatFailsToUnpackIsToldAndFetchedAgainOnTheNextTap() throws Exception {
        // TestUtil.serveHalfZip makes the server send a t2.zip that cannot be unpacked.
        TestUtil.serveHalfZip("Template/t2.zip");
        HomeActivity home = HomeFlowTest.startHome();
        RecyclerView templates = list(home, 1, TemplateFragment.class, 3);
        tap(templates, 1);
        assertTrue(TestUtil.idleUntil(() -> "Failed to unpack the download".equals(ShadowToast.getTextOfLatestToast())));
        // No partial front.png is left behind after the failure.
        assertFalse(new File(MyApplication.template_path, "t2/front.png").exists());
        tap(templates, 1);
        // A second tap gives a second toast, so the failed download is tried again rather than
        // treated as present, and still no picker opens.
        assertTrue(TestUtil.idleUntil(() -> ShadowToast.shownToastCount() == 2));
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
    }

    @Test
    public void backgroundTapAsksCutOutOrCropBeforeThePicker() {
        HomeActivity home = HomeFlowTest.startHome();
        RecyclerView backgrounds = list(home, 2, BackgrondFragment.class, 3);

        tap(backgrounds, 2);
        // The tap shows a choice dialog, and the test waits until its crop option exists.
        assertTrue(TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_crop) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_crop).performClick();
        pickerOpens(home);
        // Choosing crop sets Cut_Crop to 2; the cut-out choice below sets 1.
        assertEquals(2, GeneralValues.Cut_Crop);
        assertEquals(2, GeneralValues.Fragment_position);
        assertEquals(new File(MyApplication.background_path, "b3/b3.png").getPath(), MyApplication.FilePath.get("Background"));

        // No wait here: the choice dialog must be the latest one right after the tap.
        tap(backgrounds, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cutout).performClick();
        pickerOpens(home);
        assertEquals(1, GeneralValues.Cut_Crop);
    }

    @Test
    public void backgroundAdCellsKeepTheBackgroundsInOrder() {
        // These GeneralValues fields make the background adapter mix in ad entries; the finally
        // block sets them back to false and 3 for later tests.
        GeneralValues.NativeAdsSucessFailed = true;
        GeneralValues.CountnativeAd = 1;
        try {
            HomeActivity home = HomeFlowTest.startHome();
            ((TabLayout) home.findViewById(R.id.tabs_my_profile)).getTabAt(2).select();
            // list() is not used here, because with the ad mixed in the adapter holds four entries
            // rather than three.
            BackgrondFragment[] page = new BackgrondFragment[1];
            assertTrue(TestUtil.idleUntil(() -> {
                home.getSupportFragmentManager().getFragments().forEach(host -> host.getChildFragmentManager().getFragments()
                        .forEach(f -> page[0] = f instanceof BackgrondFragment ? (BackgrondFragment) f : page[0]));
                return page[0] != null && page[0].rvimage != null && page[0].rvimage.getAdapter() != null;
            }));
            String order = "";
            for (BackgroundModel model : ((BackgrondFragment.BackgroundAdapter) page[0].rvimage.getAdapter()).background_list) {
                // An entry whose thumb is "nads" is an ad cell; every other entry is recorded by
                // its id.
                order += model.getThumb().equals("nads") ? "ad " : model.getId() + " ";
            }
            // Expected order is b1, b2, one ad, then b3; each entry adds a trailing space.
            assertEquals("b1 b2 ad b3 ", order);
        } finally {
            GeneralValues.NativeAdsSucessFailed = false;
            GeneralValues.CountnativeAd = 3;
        }
    }

    @Test
    public void aBackgroundThatFailsToUnpackIsToldAndClosesItsDialog() throws Exception {
        // b1.zip is served so that it cannot be unpacked.
        TestUtil.serveHalfZip("Background/b1.zip");
        HomeActivity home = HomeFlowTest.startHome();
        tap(list(home, 2, BackgrondFragment.class, 3), 0);
        assertTrue(TestUtil.idleUntil(() -> "Failed to unpack the download".equals(ShadowToast.getTextOfLatestToast())));
        // Progress reached 100 % before the unpack failed and the dialog closed.
        assertEquals("100 %", progressShown());
        // Both the zip and any unpacked image are gone after the failure.
        assertFalse(new File(MyApplication.background_path, "b1/b1.zip").exists());
        assertFalse(new File(MyApplication.background_path, "b1/b1.png").exists());
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
    }

    @Test
    public void offlineShowsTheRetryPanel_aFailedDownloadIsToldAndClosesItsDialog() {
        // The current network is saved so it can be restored, then cleared so the app sees no
        // connection at start.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = HomeFlowTest.startHome();
        View offline = home.findViewById(R.id.no_internet_fragment);
        // Tapping retry while still offline only toasts, and the panel stays up.
        assertTrue(offline.isShown());
        offline.findViewById(R.id.taptoretry).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // Once the network is back, retry loads the frame list and hides the panel.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.findViewById(R.id.taptoretry).performClick();
        RecyclerView frames = list(home, 0, FrameFragment.class, 3);
        assertFalse(offline.isShown());

        // Frame row 2 was never downloaded, so with the server stopped its download fails with a
        // toast naming ConnectException, progress stays at 0 % and no picker opens.
        ContentServer.stop();
        tap(frames, 2);
        assertTrue(TestUtil.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("ConnectException")));
        assertEquals("0 %", progressShown());
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
    }
}
