package core.event.listener;

import android.content.DialogInterface;

import com.valrelin.bdayphotocake.Splash;

/**
 * CANCEL button of the Splash permission dialog: closes the dialog.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public Splash splash;

    public CancelClickListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
