package com.valrelin.bdayphotocake;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.karumi.dexter.DexterActivity;
import com.valrelin.bdayphotocake.myalbum.MyAlbumActivity;
import com.valrelin.bdayphotocake.myalbum.PreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Screen tour, run only when asked (its name is outside surefire's default patterns):
 * {@code mvn -B -ntp test -Dtest=ScreenTour}. Starts each launcher activity and follows the screens
 * a user opens, saving a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenTour {
    private static final File SCREENS = new File("target/screens");
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Rule
    public StorageRule storage = new StorageRule();

    private static void shot(View root, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void shot(Activity activity, String name) throws IOException {
        shot(activity.getWindow().getDecorView(), name);
    }

    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Splash (launcher) without permissions: Dexter asks, the user denies, the dialog shows. */
    @Test
    public void splashDenied() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get()
                .onRequestPermissionsResult(42, PERMISSIONS, new int[]{-1, -1, -1});
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "a0-splash-permission-dialog");
    }

    /** Splash (launcher) → StartActivity → My Album → Preview. */
    @Test
    public void startFlow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shot(splash, "a1-splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StartActivity start = next(StartActivity.class);
        shot(start, "a2-start");

        StorageRule.savePhoto("photo_a", Color.rgb(255, 193, 7));
        StorageRule.savePhoto("photo_b", Color.rgb(3, 169, 244));
        start.findViewById(R.id.ImageSaveFile).performClick();
        MyAlbumActivity album = next(MyAlbumActivity.class);
        TestUtil.idleUntil(() -> album.recyclerView.getChildCount() == 2);
        TestUtil.idleUntil(() -> ((MyAlbumActivity.PhotoAdapter.PhotoViewHolder) album.recyclerView
                .findViewHolderForAdapterPosition(1)).thumbnail.getDrawable() != null);
        shot(album, "a3-album");

        ((MyAlbumActivity.PhotoAdapter.PhotoViewHolder) album.recyclerView.findViewHolderForAdapterPosition(1)).thumbnail.performClick();
        PreviewActivity preview = next(PreviewActivity.class);
        TestUtil.idleUntil(() -> preview.pager.getChildCount() > 0);
        TestUtil.idleUntil(() -> ((android.widget.ImageView) preview.pager.getChildAt(0)).getDrawable() != null);
        shot(preview, "a4-preview");
    }
}
