// Stand-in for Google AdMob: an app-open ad (never made: no ad loads).
package com.google.android.gms.ads.appopen;

public abstract class AppOpenAd {
}
