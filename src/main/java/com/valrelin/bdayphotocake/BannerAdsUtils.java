package com.valrelin.bdayphotocake;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Process-wide singleton that puts an AdMob banner into a screen's container.
 */
public final class BannerAdsUtils {

    public static BannerAdsUtils mBannerUtils;

    public static BannerAdsUtils BannerKey() {
        if (mBannerUtils == null) {
            mBannerUtils = new BannerAdsUtils();
        }
        return mBannerUtils;
    }

    /**
     * Replaces whatever the container holds with a new adaptive banner for the given unit id. If
     * the container has not been laid out yet, the full screen width is used.
     */
    public void Installation(final Activity activity, final LinearLayout adContainerView, final String key) {
        AdView mAdView = new AdView(activity);
        mAdView.setAdUnitId(key);
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / outMetrics.density);
        mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth));
        mAdView.loadAd(new AdRequest.Builder().build());
    }
}
