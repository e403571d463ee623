package common.photo.album.adapter;

import android.content.Intent;
import android.view.View;

import com.valrelin.bdayphotocake.myalbum.MyAlbumActivity;
import com.valrelin.bdayphotocake.myalbum.PreviewActivity;

import common.photo.album.PhotoItem;

/**
 * Opens the preview at the tapped photo, after the adapter's interstitial when one has loaded.
 */
public class ThumbnailClickListener implements View.OnClickListener {
    public MyAlbumActivity.PhotoAdapter adapter;
    public int position;

    public ThumbnailClickListener(MyAlbumActivity.PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PhotoItem.currentPosition = position;
        // The interstitial's dismiss callback opens the preview.
        if (adapter.interstitialAd != null && adapter.interstitialAd.isAdLoaded()) {
            adapter.interstitialAd.show();
        } else {
            adapter.context.startActivity(new Intent(adapter.context, PreviewActivity.class));
        }
    }
}
