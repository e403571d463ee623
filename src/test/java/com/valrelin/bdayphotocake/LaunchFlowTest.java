/*
 * Tests follow the launch path under Robolectric. First is MyApplication's setup of shared
 * singletons, Fresco, remote config and content folders. Next, Splash checks permissions through
 * Dexter: when they are granted it starts StartActivity after a delay; when they are denied it
 * shows a dialog offering to cancel or to open the app settings. Last are StartActivity's buttons,
 * covering the pick, uCrop and editor chain, the ad fallback, sharing, rating and the back dialog.
 * The helpers move the main looper's virtual clock and take started intents off the activity's
 * shadow queue.
 */
package com.valrelin.bdayphotocake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.karumi.dexter.DexterActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The launch path: application start, Splash, and the start screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    /**
     * StorageRule runs around each test method.
     */
    @Rule
    public StorageRule storage = new StorageRule();

    /**
     * The three permissions Splash asks for; deny() answers for them in this order and the granted
     * tests grant all of them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Store link that both the share and rate actions must carry.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.valrelin.bdayphotocake";

    /**
     * Advances the main looper's virtual clock by millis, running every task posted or delayed
     * within that span, with no real sleep.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next started intent off the queue and returns its target class name, or null when
     * nothing was started.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Dexter asks through its own activity and the user denies: the Splash dialog shows. */
    private static AlertDialog deny(Splash splash) {
        // Dexter asks through its own DexterActivity; the helper builds that activity from the
        // captured intent and reports all three permissions denied (-1 is PERMISSION_DENIED).
        Intent dexter = shadowOf(splash).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        Robolectric.buildActivity(DexterActivity.class, dexter).setup().get()
                .onRequestPermissionsResult(42, PERMISSIONS, new int[]{-1, -1, -1});
        // A short idle lets the denial reach Splash and its dialog appear.
        idleFor(10);
        shadowOf(splash).clearNextStartedActivities(); // Dexter's system request
        // The latest dialog is the one Splash shows after the denial.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void applicationStartSetsUpRemoteConfigFrescoFoldersAndCaches() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // MyApplication.MyApp() returns the running application object itself.
        assertSame(app, MyApplication.MyApp());
        assertNotNull(FrameApplication.instance);
        assertNotNull(FrameApplication.bitmapCache);
        assertNotNull(MyApplication.Bitmap);
        assertNotNull(MyApplication.FilePath);
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(new File(MyApplication.frame_path).isDirectory());
        assertTrue(new File(MyApplication.template_path).isDirectory());
        assertTrue(new File(MyApplication.background_path).isDirectory());
        // Remote config holds the value 60000 under "Interval" once the application has started.
        assertEquals(60000, MyApplication.firebaseRemoteConfig.getLong("Interval"));
    }

    @Test
    public void grantedSplashOpensStartActivityAfterThreeSeconds() {
        // With the permissions granted up front, Splash goes straight to its delayed start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Nothing is started at 2900 ms, and StartActivity is started by 3100 ms, so the delay
        // lies between the two.
        idleFor(2900);
        assertNull(nextStarted(splash));
        idleFor(200);
        assertEquals(StartActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedSplashDialogCancelCloses() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = deny(splash);
        // Cancel closes the dialog, and nothing is started even after the three-second delay has
        // passed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(3100);
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(splash));
    }

    @Test
    public void deniedSplashSettingsOpensAppSettingsAndChecksAgainOnReturn() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = deny(splash);
        assertEquals("SETTINGS", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // The settings screen is opened for a result, so Splash is called back on return.
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.valrelin.bdayphotocake", settings.getDataString());

        // granted in the settings screen, then back: request 123
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Delivering the result on that same intent routes it to Splash's onActivityResult, which
        // checks the permissions again; now granted, it starts StartActivity after the usual
        // delay.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        idleFor(3100);
        assertEquals(StartActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void photoFramePicksCropsAndOpensTheFrameEditor() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.PhotoFrame).performClick();
        Intent picker = shadowOf(start).getNextStartedActivityForResult().intent;
        // PhotoFrame opens a chooser for a result.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // An 80 x 60 magenta PNG stands in for the picked photo.
        File picked = TestUtil.writePng(TestUtil.solid(80, 60, Color.MAGENTA), new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png"));
        shadowOf(start).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image goes to uCrop, whose output is the file SampleCropImage in the cache
        // folder.
        Intent cropIntent = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(start.getCacheDir(), "SampleCropImage")), cropIntent.getParcelableExtra("com.yalantis.ucrop.OutputUri"));

        // The real UCropActivity runs; its done action is found by its text and clicked, and the
        // crop result is passed back to StartActivity.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        ArrayList<View> cropButton = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(cropButton, crop.getString(com.yalantis.ucrop.R.string.ucrop_done), View.FIND_VIEWS_WITH_TEXT);
        cropButton.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(start).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // After the crop, StartActivity opens PhotoFrameActivity with the output URI as the string
        // extra IMAGE_URI, and the crop file holds data.
        Intent editor = shadowOf(start).getNextStartedActivity();
        assertEquals(PhotoFrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(start.getCacheDir(), "SampleCropImage")).toString(), editor.getStringExtra("IMAGE_URI"));
        assertTrue(new File(start.getCacheDir(), "SampleCropImage").length() > 0);
    }

    @Test
    public void startScreenShowsBackgroundWhenNoNativeAdLoads() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // After a short idle with no native ad loaded, the ad container is gone and the square
        // main frame with its background image shows instead.
        idleFor(10);
        assertEquals(View.GONE, start.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.VISIBLE, start.mainFrameLayout.getVisibility());
        assertEquals(start.mainFrameLayout.getWidth(), start.mainFrameLayout.getHeight());
        assertNotNull(((ImageView) start.findViewById(R.id.bg)).getDrawable());
    }

    @Test
    public void shareAppAndRateUsSendTheStoreLink() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Share sends text ending in the store link.
        start.findViewById(R.id.ShareApp).performClick();
        Intent share = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        // Rate Us views the store link itself.
        start.findViewById(R.id.RateUs).performClick();
        Intent rate = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
    }

    @Test
    public void backShowsRateAndFeedbackDialog() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Back does not close the screen; it asks for a rating or feedback.
        start.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your Feedback", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the store link and leaves StartActivity running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(STORE, shadowOf(start).getNextStartedActivity().getDataString());
        assertFalse(start.isFinishing());
    }
}
