package com.valrelin.bdayphotocake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valrelin.contentserver.ContentServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Shared test helpers: waiting for work on other threads, the content server, touches, pictures and the share hand-over. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Idles the main looper (delayed messages too) until {@code done} holds or about 10 s pass. */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Starts the content server stand-in at the address the app reads (firebase_database_url). */
    public static void startServer() throws Exception {
        ContentServer.start(RuntimeEnvironment.getApplication().getString(R.string.firebase_database_url));
    }

    /** Restarts the content server with {@code zip} (a path in its data folder) cut to half its bytes, as a broken download leaves it. */
    public static void serveHalfZip(String zip) throws Exception {
        Path data = Paths.get("stubs/com/valrelin/contentserver/data"), copy = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(data.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        byte[] bytes = Files.readAllBytes(data.resolve(zip));
        Files.write(copy.resolve(zip), Arrays.copyOf(bytes, bytes.length / 2));
        ContentServer.stop();
        System.setProperty("contentserver.data", copy.toString());
        try {
            startServer();
        } finally {
            System.clearProperty("contentserver.data");
        }
    }

    /** Checks that {@code shown} was made from {@code crop} mirrored left to right (x -> -x). */
    public static void assertMirrorOf(Bitmap crop, Bitmap shown) {
        assertSame(crop, shadowOf(shown).getCreatedFromBitmap());
        float[] point = {10, 5};
        shadowOf(shown).getCreatedFromMatrix().mapPoints(point);
        assertEquals(-10, point[0], 0.01);
        assertEquals(5, point[1], 0.01);
    }

    /** The first text that {@code sticker} draws on a canvas of its own size. */
    public static ShadowCanvas.TextHistoryEvent drawnText(View sticker) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888));
        sticker.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0);
    }

    /** A rule that runs the content server for each test. */
    public static ExternalResource contentServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                startServer();
            }

            @Override
            protected void after() {
                ContentServer.stop();
            }
        };
    }

    /** A touch of one finger per (x, y) pair, pressure and size 1, down at {@code downTime} and sent at {@code time}. */
    public static MotionEvent fingers(long downTime, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** {@link #fingers} down and sent now. */
    public static MotionEvent touch(int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        return fingers(now, now, action, xy);
    }

    /** A picture of one colour. */
    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static void writePng(Bitmap bitmap, OutputStream out) throws IOException {
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    public static File writePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        writePng(bitmap, new FileOutputStream(file));
        return file;
    }

    public static Bitmap readPng(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Waits until {@code activity} opens the share screen and returns the saved file it hands over ("filepath"). */
    public static File awaitShare(Activity activity) {
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return new File(share.getStringExtra("filepath"));
    }

    /**
     * The state a tap on frame f1 (360 x 480, hole 60,80 240 x 280) in the Frame tab leaves: its png
     * under frame_path, {@code frame} fitted to the screen between both bars, and its hole.
     */
    public static void chooseFrameF1(Bitmap frame) {
        Context context = RuntimeEnvironment.getApplication();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels - 2 * Math.round(context.getResources().getDimension(R.dimen.fivezero));
        MyApplication.Bitmap.put("FrameBitmap", Util.ResizeBitmap(frame, width, height));
        MyApplication.FilePath.put("Frame", MyApplication.frame_path + "/f1/f1.png");
        MyApplication.X.put("X", 60);
        MyApplication.Y.put("Y", 80);
        MyApplication.W.put("W", 240);
        MyApplication.H.put("H", 280);
        MyApplication.Width.put("Width", 360);
        MyApplication.Height.put("Height", 480);
    }
}
