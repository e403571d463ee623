package com.valrelin.bdayphotocake;

import android.app.Activity;

/**
 * The ads' consent step, run once from HomeActivity.onCreate.
 */
public class GdrpMessage {

    public Activity activity;

    public GdrpMessage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a consent form only when the ad SDK asks for one. The AdMob stand-in never asks, so
     * nothing is shown and the screen goes on.
     */
    public void setGdrp() {
    }
}
