package com.valrelin.bdayphotocake;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Process-wide holder for one preloaded native ad. NativeKey() returns the single shared instance.
 */
public final class NativeAdsUtils {
    public static String mNativeKey;
    public static String mNativeTestKey;
    public static NativeAdsUtils mNativeUtils = null;
    public AdLoader mAdLoader;
    public boolean mAdFailedToLoad = false;
    public boolean mWaitingToShow = false;
    public AdsCallback mAdsCallback;
    public NativeAd mNativeAd;

    /**
     * Re-reads both ad-unit keys from remote config on every call. The instance is created lazily
     * on the first call.
     */
    public static NativeAdsUtils NativeKey() {
        mNativeKey = MyApplication.MyApp().firebaseRemoteConfig.getString("NativeKey");
        mNativeTestKey = MyApplication.MyApp().firebaseRemoteConfig.getString("NativeKey");
        if (mNativeUtils == null) {
            mNativeUtils = new NativeAdsUtils();
        }
        return mNativeUtils;
    }

    /**
     * Starts a native ad request. A loaded ad is cached in mNativeAd. If a caller is waiting, the
     * ad is handed over at once, leaves the cache, and another is requested so the next caller
     * finds one ready.
     */
    public void NativeAdLoad(final Context context, String Nativekey) {
        AdLoader.Builder adloader = new AdLoader.Builder(context, Nativekey);
        adloader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                mNativeAd = nativeAd;
                if (mAdsCallback != null && mWaitingToShow) {
                    mAdFailedToLoad = false;
                    mWaitingToShow = false;
                    mAdsCallback.onAdShow(nativeAd);
                    mNativeAd = null;
                    NativeAdLoad(context, mNativeKey);
                }
            }
        });
        mAdLoader = adloader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Allows one retry with mNativeTestKey. A second failure stops, because the flag
                // is reset only by a delivered ad or by Installation.
                if (!mAdFailedToLoad) {
                    mAdFailedToLoad = true;
                    NativeAdLoad(context, mNativeTestKey);
                }
            }
        }).build();
        if (mAdLoader != null && !mAdLoader.isLoading()) {
            mAdLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * With a cached ad, shows it (it leaves the cache) and preloads another. Without one, marks the caller as waiting so
     * onNativeAdLoaded delivers the first ad.
     */
    public void Installation(Context context, AdsCallback adsCallback) {
        this.mAdsCallback = adsCallback;
        if (mNativeAd != null) {
            mAdFailedToLoad = false;
            mWaitingToShow = false;
            mAdsCallback.onAdShow(mNativeAd);
            mNativeAd = null;
            NativeAdLoad(context, mNativeKey);
        } else {
            mAdFailedToLoad = false;
            mWaitingToShow = true;
            NativeAdLoad(context, mNativeKey);
        }
    }

    /**
     * When showAd is false, nothing is shown or requested. mWaitingToShow is still set, so an ad
     * from an earlier request reaches this callback.
     */
    public void Installation(Context context, AdsCallback adsCallback, Boolean showAd) {
        this.mAdsCallback = adsCallback;
        if (mNativeAd != null) {
            mAdFailedToLoad = false;
            mWaitingToShow = false;
            if (showAd) {
                mAdsCallback.onAdShow(mNativeAd);
                mNativeAd = null;
                NativeAdLoad(context, mNativeKey);
            }
        } else {
            mAdFailedToLoad = false;
            mWaitingToShow = true;
            if (showAd) {
                NativeAdLoad(context, mNativeKey);
            }
        }
    }


    public interface AdsCallback {
        void onAdShow(NativeAd nativeAd);


    }
}
