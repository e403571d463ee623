/*
 * Robolectric tests drive the album from the start screen. Each test saves PNGs through
 * StorageRule, clicks the start screen's button, and builds MyAlbumActivity from the intent that
 * click started. It then waits until the album's query has either set an adapter or shown the
 * no-data view. Rows are reached through RecyclerView view holders after idling the main looper.
 * Shares are checked by unwrapping the chooser intent to its inner ACTION_SEND and reading the
 * stream Uri. Preview paging, deletion with a media-scan request, the empty state and the rate
 * action are each checked through activity shadows.
 */
package com.valrelin.bdayphotocake.myalbum;

import static com.valrelin.bdayphotocake.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valrelin.bdayphotocake.StorageRule;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.StartActivity;

import common.photo.album.PhotoItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/** The start screen's album: photos saved as SaveActivity saves them, grid, preview, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFlowTest {
    /**
     * Runs around every test; the tests save photos with its static savePhoto and the album reads
     * them back.
     */
    @Rule
    public StorageRule storage = new StorageRule();

    private StartActivity start;

    /** The app's start screen, which sets the album folder. */
    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // onCreate work is done before a test clicks.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** The start screen's ImageSaveFile button opens the album; waits for its query. */
    private MyAlbumActivity openAlbum() {
        start.findViewById(R.id.ImageSaveFile).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // here and passed to buildActivity; the album gets exactly what the start screen sent.
        Intent intent = shadowOf(start).getNextStartedActivity();
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class, intent).setup().get();
        // Either outcome ends the wait: photos make an adapter appear, none make noDataLayout
        // visible. noDataLayout is read through the class because it is static.
        assertTrue(idleUntil(() -> album.recyclerView.getAdapter() != null || MyAlbumActivity.noDataLayout.getVisibility() == View.VISIBLE));
        return album;
    }

    private static MyAlbumActivity.PhotoAdapter.PhotoViewHolder row(MyAlbumActivity album, int position) {
        // Pending layout must run first, because findViewHolderForAdapterPosition returns null for
        // a position that has not been laid out yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (MyAlbumActivity.PhotoAdapter.PhotoViewHolder) album.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static Uri sharedStream(android.app.Activity activity) {
        // Share actions start a chooser; the real send intent rides inside it as EXTRA_INTENT, and
        // the photo's Uri is its EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void tappedThumbnailOpensPreviewThatPagesAndSharesTheShownPhoto() throws Exception {
        StorageRule.savePhoto("photo_a", Color.RED);
        StorageRule.savePhoto("photo_b", Color.BLUE);
        MyAlbumActivity album = openAlbum();
        assertEquals(2, album.recyclerView.getAdapter().getItemCount());
        MyAlbumActivity.PhotoAdapter.PhotoViewHolder second = row(album, 1);
        // Waits until the second row's thumbnail has been decoded and set before tapping it.
        assertTrue(idleUntil(() -> second.thumbnail.getDrawable() != null));

        second.thumbnail.performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> preview.pager.getAdapter() != null));
        // The pager opens on the tapped row's position, 1 here.
        assertEquals(1, preview.pager.getCurrentItem());
        assertTrue(idleUntil(() -> preview.pager.getChildCount() > 0 && ((ImageView) preview.pager.getChildAt(0)).getDrawable() != null));

        preview.pager.setCurrentItem(0);
        // The static PhotoItem.currentPosition follows the pager, so share reads the page now
        // shown rather than the one first tapped.
        assertEquals(0, PhotoItem.currentPosition);
        preview.toolbar.getMenu().performIdentifierAction(R.id.item_share, 0);
        // titles sort descending: page 0 is photo_b
        assertEquals("photo_b.png", sharedStream(preview).getLastPathSegment());
    }

    @Test
    public void rowSharesItsPhotoAndDeleteEmptiesTheAlbum() throws Exception {
        File a = StorageRule.savePhoto("photo_a", Color.RED);
        File b = StorageRule.savePhoto("photo_b", Color.GREEN);
        MyAlbumActivity album = openAlbum();

        // Row 1 is photo_a because rows are ordered by title, descending.
        row(album, 1).shareButton.performClick();
        assertEquals("photo_a.png", sharedStream(album).getLastPathSegment());

        // Deleting row 0 removes photo_b's file and passes its path to the media scanner so
        // galleries drop it. One row remains, so the empty view stays hidden.
        row(album, 0).deleteButton.performClick();
        assertFalse(b.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(b.getPath()));
        assertEquals(1, album.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, MyAlbumActivity.noDataLayout.getVisibility());

        // Deleting the last photo flips the album to its empty state.
        row(album, 0).deleteButton.performClick();
        assertFalse(a.exists());
        assertEquals(0, album.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, MyAlbumActivity.noDataLayout.getVisibility());
    }

    @Test
    public void emptyAlbumShowsItsNoDataViewAndRatesTheApp() {
        MyAlbumActivity album = openAlbum();
        assertEquals(View.VISIBLE, MyAlbumActivity.noDataLayout.getVisibility());
        assertEquals(View.GONE, album.recyclerView.getVisibility());

        // performIdentifierAction runs the menu item's handler as a tap would; rating starts an
        // ACTION_VIEW intent for the app's own store page.
        album.toolbar.getMenu().performIdentifierAction(R.id.item_rateus, 0);
        Intent rate = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valrelin.bdayphotocake", rate.getDataString());
    }
}
