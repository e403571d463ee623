package common.photo.album.adapter;

import android.media.MediaScannerConnection;
import android.view.View;

import com.valrelin.bdayphotocake.myalbum.MyAlbumActivity;

import java.io.File;

/**
 * Deletes the row's photo, tells the media store through a scan of its path and drops the row;
 * the empty-album view shows when no photo is left.
 */
public class DeleteClickListener implements View.OnClickListener {
    public MyAlbumActivity.PhotoAdapter adapter;
    public int position;

    public DeleteClickListener(MyAlbumActivity.PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String path = adapter.items.get(position).path;
        new File(path).delete();
        MediaScannerConnection.scanFile(adapter.context, new String[]{path}, null, adapter.new MediaScanListener());
        adapter.items.remove(position);
        // Rebinds every row, so each listener gets its new position.
        adapter.notifyDataSetChanged();
        if (adapter.items.isEmpty()) {
            MyAlbumActivity.noDataLayout.setVisibility(View.VISIBLE);
        }
    }
}
