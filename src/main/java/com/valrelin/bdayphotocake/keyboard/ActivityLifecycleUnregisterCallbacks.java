package com.valrelin.bdayphotocake.keyboard;

import android.app.Activity;

import net.yslibrary.android.keyboardvisibilityevent.AutoActivityLifecycleCallback;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * Registered on the Application for one activity: when that activity is destroyed, it removes
 * itself and unregisters the keyboard layout listener.
 */
public class ActivityLifecycleUnregisterCallbacks extends AutoActivityLifecycleCallback {
    private final Unregistrar unregistrar;

    public ActivityLifecycleUnregisterCallbacks(Activity activity, Unregistrar unregistrar) {
        super(activity);
        this.unregistrar = unregistrar;
    }

    @Override
    protected void onTargetActivityDestroyed() {
        unregistrar.unregister();
    }
}
