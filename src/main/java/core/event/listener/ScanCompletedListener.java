package core.event.listener;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.valrelin.bdayphotocake.SaveActivity;

/**
 * Media scan callback of a saved PNG; nothing waits for it.
 */
public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public ScanCompletedListener(SaveActivity.SaveImageTask task) {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
