package com.valrelin.bdayphotocake;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds the app-open ad state. Screens reset both fields before handing off to another app, so
 * that coming back does not show an app-open ad. No app-open ad is ever loaded.
 */
public class AppOpenManager {
    public static boolean isShowingAd = false;
    public static AppOpenAd appOpenAd = null;
    private final MyApplication myApplication;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
    }
}
