/*
 * Sends the row's photo file to an app the user picks from a share chooser, as a content URI that
 * FileProvider builds.
 */
package common.photo.album.adapter;

import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.valrelin.bdayphotocake.myalbum.MyAlbumActivity;

import java.io.File;

/**
 * Shares the row's photo through the app's FileProvider.
 */
public class ShareClickListener implements View.OnClickListener {
    public MyAlbumActivity.PhotoAdapter adapter;
    public int position;

    public ShareClickListener(MyAlbumActivity.PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // configured to serve the file's folder.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(adapter.context, "com.valrelin.bdayphotocake.provider", new File(adapter.items.get(position).path)));
        adapter.context.startActivity(Intent.createChooser(intent, "Share"));
    }
}
