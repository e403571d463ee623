/*
 * Manages one shared interstitial ad: loading it, showing it no more often than a remote-config
 * Interval, and preloading the next one. InterstitialKey returns the single instance and refreshes
 * the ad unit keys from Firebase Remote Config. InterstitialAdsLoad fetches an ad into
 * mInterstitialAd, and the Installation overloads decide whether to show it. Each caller passes an
 * AdsCallback whose onAdClosed is the signal to carry on. It is called right away when no ad is
 * shown, or from the full-screen callbacks after a shown ad closes or fails. The static
 * mAdsLoadTime ties the spacing together across calls.
 */
package com.valrelin.bdayphotocake;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialAdsUtils {

    /**
     * Held statically so every caller of InterstitialKey shares one loaded ad and one set of
     * flags.
     */
    public static InterstitialAdsUtils mInterstitialUtils;

    public static String mInterstitialKey;
    public static String mInterstitialTestKey;

    public AdsCallback mAdsCallback;
    public InterstitialAd mInterstitialAd;

    /**
     * Limits the fallback to one retry. It is set on the first load failure and cleared only when
     * an ad is about to show.
     */
    public boolean FailedAdsLoad = false;
    public boolean RepeatAdsLoad = false;
    /**
     * Time, in epoch milliseconds, of the call that last led to a shown ad; the Installation
     * methods compare the elapsed time since it with Interval.
     */
    public static  long mAdsLoadTime;

    public static InterstitialAdsUtils InterstitialKey() {

        MyApplication.MyApp();
        // Both keys are re-read on every call, so a changed remote value takes effect at the next
        // lookup, while the instance and mAdsLoadTime are set up only once.
        mInterstitialKey = MyApplication.firebaseRemoteConfig.getString("InterstitialKey");

        MyApplication.MyApp();
        mInterstitialTestKey = MyApplication.firebaseRemoteConfig.getString("InterstitialKey");

        if (mInterstitialUtils == null) {
            mInterstitialUtils = new InterstitialAdsUtils();
            long currentTimeMillis = System.currentTimeMillis();
            MyApplication.MyApp();
            // Backdating by one Interval lets the first Installation call show an ad at once. With
            // Interval 60000 and now T, mAdsLoadTime is T-60000, so elapsed is already at least 60000.
            mAdsLoadTime = currentTimeMillis - MyApplication.firebaseRemoteConfig.getLong("Interval");
        }
        return mInterstitialUtils;
    }

    public static void AdsLoadingTimer(final InterstitialAdsUtils interstitialAdsUtils, final Context context, final String Key) {
        MyApplication.MyApp();
        // Preload the next ad 20 seconds before the interval ends
        long Interval = MyApplication.firebaseRemoteConfig.getLong("Interval") - 20000;
        // With Interval 60000 the timer runs 40000 ms. onTick does nothing, and onFinish starts
        // the load with the key captured when the timer was scheduled.
        new CountDownTimer(Interval, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                interstitialAdsUtils.InterstitialAdsLoad(context, Key);
            }
        }.start();
    }

    public void InterstitialAdsLoad(final Context context, final String key) {
        // Loading is skipped while an ad is held, so once a load has succeeded, later calls
        // neither replace the unshown ad nor start another request.
        if (mInterstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, key, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mInterstitialAd = null;
                    // On the first failure the load is retried once with mInterstitialTestKey. A
                    // second failure stops here, leaving mInterstitialAd null until a later call.
                    if (FailedAdsLoad == false) {
                        FailedAdsLoad = true;
                        InterstitialAdsLoad(context, mInterstitialTestKey);
                    }
                }

                @Override
                public final void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }
            });
        }
    }

    public void Installation(final Activity activity, final AdsCallback adsCallback, final boolean RepeatAdsLoad) {
        final long currentTimeMillis = System.currentTimeMillis();
        // Worked case: with Interval 60000, a show recorded at T and a call at T+30000, elapsed is
        // 30000, which is below 60000, so no ad shows and the caller continues at once. The same
        // skip happens whenever MyApplication.initialized is true.
        final long elapsed = currentTimeMillis - mAdsLoadTime;
        MyApplication.MyApp();
        if (elapsed < MyApplication.firebaseRemoteConfig.getLong("Interval") || MyApplication.initialized) {
            mAdsCallback = adsCallback;
            adsCallback.onAdClosed();
            return;
        }

        InterstitialAd interstitialAd = mInterstitialAd;
        if (interstitialAd != null) {
            FailedAdsLoad = false;
            // The argument is copied into the field so the dismiss callback, which runs later,
            // knows whether to schedule the next preload.
            this.RepeatAdsLoad = RepeatAdsLoad;
            mAdsCallback = adsCallback;
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public final void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                    if (mAdsCallback != null) {
                        mAdsCallback.onAdClosed();
                    }
                    if (InterstitialAdsUtils.this.RepeatAdsLoad) {
                        InterstitialAdsUtils.AdsLoadingTimer(InterstitialAdsUtils.this, activity, mInterstitialKey);
                    }
                }

                @Override
                public final void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mInterstitialAd = null;
                    if (mAdsCallback != null) {
                        mAdsCallback.onAdClosed();
                    }
                    // A failed show always schedules a preload, while dismissal does so only when
                    // RepeatAdsLoad was requested.
                    AdsLoadingTimer(InterstitialAdsUtils.this, activity, mInterstitialKey);
                }

                @Override
                public final void onAdShowedFullScreenContent() {
                    // The recorded time is when Installation was called, not when the ad appeared,
                    // so the next interval counts from the call.
                    mAdsLoadTime = currentTimeMillis;
                }
            });
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            // No onAdClosed here: the caller resumes from the dismiss or show-failure callback.
            mInterstitialAd.show(activity);
            return;
        }
        // With no ad ready, a load starts for a later call, and the caller is released now without
        // waiting for it.
        InterstitialAdsLoad(activity, mInterstitialKey);
        adsCallback.onAdClosed();
    }

    /**
     * Follows the same rules as the three-argument form but adds an IsAds switch; false skips
     * every check and goes straight to onAdClosed. Here the interval and initialized checks run
     * one after the other rather than as one condition, with the same result.
     */
    public void Installation(final Activity activity, final AdsCallback adsCallback, final boolean IsAds, final boolean RepeatAdsLoad) {

        if (IsAds) {
            final long currentTimeMillis = System.currentTimeMillis();
            final long elapsed = currentTimeMillis - mAdsLoadTime;
            MyApplication.MyApp();
            if (elapsed < MyApplication.firebaseRemoteConfig.getLong("Interval")) {
                mAdsCallback = adsCallback;
                adsCallback.onAdClosed();
                return;
            }

            MyApplication.MyApp();
            if (MyApplication.initialized) {
                mAdsCallback = adsCallback;
                adsCallback.onAdClosed();
                return;
            }

            InterstitialAd interstitialAd = mInterstitialAd;
            if (interstitialAd != null) {
                FailedAdsLoad = false;
                this.RepeatAdsLoad = RepeatAdsLoad;

                mAdsCallback = adsCallback;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public final void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        if (mAdsCallback != null) {
                            mAdsCallback.onAdClosed();
                        }
                        if (InterstitialAdsUtils.this.RepeatAdsLoad) {
                            InterstitialAdsUtils.AdsLoadingTimer(InterstitialAdsUtils.this, activity, mInterstitialKey);
                        }
                    }

                    @Override
                    public final void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        mInterstitialAd = null;
                        if (mAdsCallback != null) {
                            mAdsCallback.onAdClosed();
                        }
                        AdsLoadingTimer(InterstitialAdsUtils.this, activity, mInterstitialKey);
                    }

                    @Override
                    public final void onAdShowedFullScreenContent() {
                        mAdsLoadTime = currentTimeMillis;
                    }
                });
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                mInterstitialAd.show(activity);
                return;
            }
            // Falls through to the onAdClosed below, so the caller is released while the load
            // proceeds.
            InterstitialAdsLoad(activity, mInterstitialKey);
        }
        adsCallback.onAdClosed();
    }


    /**
     * The continue-signal that each Installation path delivers, either directly or from a
     * full-screen callback.
     */
    public interface AdsCallback {
        void onAdClosed();
    }
}
