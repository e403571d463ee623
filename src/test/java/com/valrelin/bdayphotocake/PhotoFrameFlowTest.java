package com.valrelin.bdayphotocake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.FrameLayout;


import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoFrameFlowTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The crop StartActivity hands over: a picture in cache/SampleCropImage, sent as IMAGE_URI. */
    private Intent cropIntent(int width, int height, int color) throws Exception {
        File crop = new File(context.getCacheDir(), "SampleCropImage");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(crop)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(context, PhotoFrameActivity.class).putExtra("IMAGE_URI", Uri.fromFile(crop).toString());
    }

    private PhotoFrameActivity start() throws Exception {
        PhotoFrameActivity activity = Robolectric.buildActivity(PhotoFrameActivity.class, cropIntent(300, 200, Color.BLUE)).setup().get();
        TestUtil.idleUntil(() -> PhotoFrameActivity.photoImage != null && PhotoFrameActivity.photoImage.getDrawable() != null);
        return activity;
    }

    @Test
    public void photoSitsInTheHoleOfTheFittedFrame() throws Exception {
        PhotoFrameActivity activity = start();
        // frame0 is 600 x 800 with its hole at 100,120 (400 x 520): birthday.json "frame0"
        float scale = Math.min(activity.canvasWidth / 600f, activity.canvasHeight / 800f);
        assertEquals(Math.round(600 * scale), activity.canvasLayout.getLayoutParams().width);
        assertEquals(Math.round(800 * scale), activity.canvasLayout.getLayoutParams().height);
        assertEquals(Math.round(600 * scale), FrameApplication.instance.layoutWidth);
        assertNotNull(activity.frameImage.getDrawable());
        int w = activity.frameImage.getWidth(), h = activity.frameImage.getHeight();
        FrameLayout.LayoutParams hole = (FrameLayout.LayoutParams) ((FrameLayout) PhotoFrameActivity.photoImage.getParent()).getLayoutParams();
        assertEquals(100 * w / 600, hole.leftMargin);
        assertEquals(120 * h / 800, hole.topMargin);
        assertEquals(400 * w / 600, PhotoFrameActivity.photoImage.getLayoutParams().width);
        assertEquals(520 * h / 800, PhotoFrameActivity.photoImage.getLayoutParams().height);
        assertTrue(w > 0);
    }
}
