package core.event.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valrelin.bdayphotocake.Splash;

/**
 * SETTINGS button of the Splash permission dialog: opens this app's settings screen with request
 * code 123, so Splash checks the permissions again on return.
 */
public class SettingsClickListener implements DialogInterface.OnClickListener {
    public Splash splash;

    public SettingsClickListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", splash.getPackageName(), null));
        splash.startActivityForResult(intent, 123);
    }
}
