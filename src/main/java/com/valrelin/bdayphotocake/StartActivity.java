/*
 * Runs the home screen of a photo-frame app, whose four buttons lead to picking and cropping a
 * photo, the saved album, sharing the app and rating it. Picking a photo runs as a chain of
 * results. A click on the photo button shows an interstitial ad if one has loaded and opens the
 * EasyImage chooser when the ad is dismissed; otherwise it opens the chooser at once. The picked
 * file goes to UCropActivity, and the cropped image's URI is passed on to PhotoFrameActivity.
 * onCreate also loads a native ad that replaces the square background frame, and sets the static
 * storage paths that MyAlbumActivity reads.
 */
package com.valrelin.bdayphotocake;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.valrelin.bdayphotocake.myalbum.MyAlbumActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongConstant")

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built in onCreate; it opens the chooser and must also see every activity result so it can
     * turn picker results into callbacks.
     */
    public EasyImage easyImage;
    /**
     * Holds the URI read from the most recent successful crop result, which is the one forwarded
     * to PhotoFrameActivity.
     */
    public Uri outputUri;

    /**
     * Static and set in onCreate, so other activities can read it only after this activity has
     * been created in the same process; for example "/storage/emulated/0/" with a trailing
     * separator.
     */
    public static String sdCardPath;
    /**
     * The sd card path plus "Birthday Photo Frame" with no trailing separator; MyAlbumActivity
     * uses it as the prefix for its image query.
     */
    public static String appFolderPath;

    /**
     * Stays hidden until the native ad loads, and then takes the place of mainFrameLayout.
     */
    public NativeAdLayout nativeAdContainer;
    public NativeAdLayout nativeAdUnitLayout;
    public FrameLayout mainFrameLayout;
    public ImageView bgImage;

    /**
     * The listener compares loaded ads against this field, so a callback for any other ad object
     * is ignored.
     */
    public NativeAd nativeAd;
    public NativeAdListener nativeAdListener;
    public InterstitialAd interstitialAd;
    public InterstitialAdListener interstitialAdListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to EasyImage first, including crop results; a result that does not
        // belong to the picker is then handled by the crop check below.
        this.easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Throwable e, MediaSource source) {
                e.printStackTrace();
            }

            @Override
            public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                // Several files may be picked, but only the first one is cropped; an empty array
                // only shows a toast.
                if (files.length > 0) {
                    Uri inputUri = Uri.fromFile(new File(files[0].getFile().toString()));
                    // Every crop writes to the same file in the cache directory, so each new crop
                    // replaces the previous output.
                    Uri outputUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage"));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // These string keys are the extras UCropActivity reads for its input, its
                    // output and its colours, so the crop screen is launched directly rather than
                    // through a builder.
                    bundle.putParcelable("com.yalantis.ucrop.InputUri", inputUri);
                    bundle.putParcelable("com.yalantis.ucrop.OutputUri", outputUri);
                    Bundle colorBundle = new Bundle();
                    colorBundle.putInt("com.yalantis.ucrop.ToolbarColor", getResources().getColor(R.color.colorPrimary));
                    colorBundle.putInt("com.yalantis.ucrop.StatusBarColor", getResources().getColor(R.color.colorPrimary));
                    colorBundle.putInt("com.yalantis.ucrop.UcropRootViewBackgroundColor", getResources().getColor(R.color.white));
                    bundle.putAll(colorBundle);
                    intent.setClass(StartActivity.this, UCropActivity.class);
                    intent.putExtras(bundle);
                    // The request code must match the check below, or the cropped image is never
                    // passed on.
                    StartActivity.this.startActivityForResult(intent, UCrop.REQUEST_CROP);
                }
                else {
                    Toast.makeText(StartActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCanceled(MediaSource source) {
            }
        });
        // Runs after the EasyImage call above; only a successful crop passes, so a cancelled crop
        // does nothing.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                // If the crop result carries no output URI, the check below stops the flow, and
                // any exception is only logged.
                outputUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");

                if (outputUri != null) {
                    Intent frameIntent = new Intent(getApplicationContext(), PhotoFrameActivity.class);
                    frameIntent.putExtra("IMAGE_URI", outputUri.toString());
                    startActivity(frameIntent);
                }
            }
            catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {

        String app_Name = getString(R.string.app_name);

        // Neither super.onBackPressed() nor finish() is called here, so Back alone does not close
        // this screen; it only shows this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the app's Play Store page; if no app can handle the link, the catch shows
                // a toast instead.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.valrelin.bdayphotocake");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(StartActivity.this, "unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        })
                .setNegativeButton("Your Feedback", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String myEmailAddress = "feedback@mail.example";
                        String message = "Add your feedback..!";
                        String subject = "Feedback For : \"" + getPackageName() + "\"";
                        // The message/rfc822 type limits the chooser to email apps; the subject
                        // includes the package name.
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{myEmailAddress});
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                        email.putExtra(Intent.EXTRA_TEXT, message);
                        email.setType("message/rfc822");
                        startActivity(Intent.createChooser(email, "Choose an Email client"));                    }
                })
                .setMessage("If you like our app, please take a moment to rate it in play store!").setTitle(app_Name).show();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.start_activity);

        // The returned typeface is not kept or applied to any view.
        Typeface.createFromAsset(getApplicationContext().getAssets(), "ProductSansBold.ttf");

        // All four buttons share this activity as their click listener, and onClick tells them
        // apart by view id.
        findViewById(R.id.PhotoFrame).setOnClickListener(this);
        findViewById(R.id.ImageSaveFile).setOnClickListener(this);
        findViewById(R.id.ShareApp).setOnClickListener(this);
        findViewById(R.id.RateUs).setOnClickListener(this);
        
        sdCardPath = Environment.getExternalStorageDirectory() + File.separator;
        appFolderPath = sdCardPath + "Birthday Photo Frame";
        // Picked images are not copied to the public gallery; multiple selection is allowed,
        // although only the first file is used.
        EasyImage.Builder builder = new EasyImage.Builder(this);
        builder.setCopyImagesToPublicGalleryFolder(false);
        builder.setFolderName("EasyImage sample");
        builder.allowMultiple(true);
        easyImage = builder.build();


        //Native Ad
        mainFrameLayout = findViewById(R.id.mainframelayout);
        // The background frame is made square at the display width, so a display 1080 px wide
        // gives a 1080 × 1080 frame.
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        parms.width=getWindowManager().getDefaultDisplay().getWidth();
        parms.height=getWindowManager().getDefaultDisplay().getWidth();
        mainFrameLayout.setLayoutParams(parms);
        bgImage = findViewById(R.id.bg);
        bgImage.setImageResource(R.mipmap.bg);

        nativeAdContainer = findViewById(R.id.native_ad_container);
        nativeAd = new NativeAd(this, getString(R.string.Facebook_NativeAd));
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // If the ad fails, the plain background frame stays visible in its place.
                nativeAdContainer.setVisibility(View.GONE);
                mainFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A callback for an ad other than the current nativeAd object returns early.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Clears any previous view registration before the new layout is bound to the ad.
                nativeAd.unregisterView();

                // The unit layout is inflated without being attached and is then added by hand;
                // the adChoices lookup below goes through the whole activity, so it only finds
                // views that are already in the hierarchy.
                nativeAdUnitLayout = (NativeAdLayout) LayoutInflater.from(StartActivity.this).inflate(R.layout.native_ad_unit, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdUnitLayout);

                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                // The options view is put first in its container after the container is cleared,
                // so no earlier copy is left behind.
                AdOptionsView adOptionsView = new AdOptionsView(StartActivity.this, nativeAd, nativeAdContainer);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                MediaView nativeAdIcon = nativeAdUnitLayout.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeAdUnitLayout.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = nativeAdUnitLayout.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = nativeAdUnitLayout.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = nativeAdUnitLayout.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = nativeAdUnitLayout.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = nativeAdUnitLayout.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Only the title and the button take clicks for the ad; the media and icon views
                // are passed to the registration call separately.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(
                        nativeAdUnitLayout,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
                // A loaded ad swaps with the background frame; onError does the opposite swap.
                nativeAdContainer.setVisibility(View.VISIBLE);
                mainFrameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());


        interstitialAd = new InterstitialAd(this, getString(R.string.Facebook_InterstitialAd));
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing the interstitial continues the photo flow by opening the chooser, so
                // the ad sits between the button click and the picker.
                easyImage.openChooser(StartActivity.this);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            
        };
        // The ad is created new just above, so this check only guards the load call.
        if (!interstitialAd.isAdLoaded()){
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        }

    }

    @Override
    protected void onDestroy() {
        // Both ads are released before the activity is torn down; either one may be null if
        // onCreate did not reach it.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        
        // Each case returns, and a view id that matches no case does nothing.
        switch (view.getId()) {
            
            case R.id.ShareApp:
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.valrelin.bdayphotocake";
                // The Play Store link is appended after the promotional text, and the text goes
                // out through a plain-text share intent.
                shareBody = "Hey!Check Out Birthday Cake Photo Frame," +
                         "Specially created beautiful Birthday Cakes HD frames," +
                        "." + shareBody;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sendIntent);
                return;

            case R.id.ImageSaveFile:
                startActivity(new Intent(getApplicationContext(), MyAlbumActivity.class));
                return;

            case R.id.RateUs:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.valrelin.bdayphotocake");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "unable to find market app", Toast.LENGTH_LONG).show();
                }
                return;

            case R.id.PhotoFrame:
                // If the interstitial has not loaded yet, the chooser opens at once, so the photo
                // flow never waits for the ad.
                if (interstitialAd!=null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    easyImage.openChooser(StartActivity.this);
                }
                return;
        }
    }

}
