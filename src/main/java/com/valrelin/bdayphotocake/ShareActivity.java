/*
 * Shows the bitmap stored under "ShareBitmap" in MyApplication and shares the file named by the
 * "filepath" intent extra. The bitmap has to be stored before this activity starts, because
 * onCreate reads it right away to size the frame and fill the ImageView. The share buttons either
 * send the file to one installed app by package name or open a chooser. The file Uri is built the
 * same way in both cases: a plain file Uri before Android N, a FileProvider content Uri from N on.
 */
package com.valrelin.bdayphotocake;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent; every share button builds its File from this path.
     */
    String filepath;
    public FrameLayout llTop;
    public ImageView imgFrame;
    public LinearLayout mBannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        mBannerAdView = findViewById(R.id.ll_banner_adview);
        BannerAdsUtils.BannerKey().Installation(this, mBannerAdView, MyApplication.MyApp().firebaseRemoteConfig.getString("BannerKey"));

        filepath = getIntent().getStringExtra("filepath");

        llTop = (FrameLayout) findViewById(R.id.llTop);
        imgFrame = (ImageView) findViewById(R.id.imgFrame);
        // The cast requires llTop's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
        // The frame takes the bitmap's size in pixels, so a 1080×1080 bitmap gives a 1080×1080 px
        // frame whatever the screen density.
        params.width = MyApplication.MyApp().GetBitmap("ShareBitmap").getWidth();
        params.height = MyApplication.MyApp().GetBitmap("ShareBitmap").getHeight();
        llTop.setLayoutParams(params);
        imgFrame.setImageBitmap(MyApplication.MyApp().GetBitmap("ShareBitmap"));

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_home_button).setOnClickListener(this);
        findViewById(R.id.ll_whatsapp).setOnClickListener(this);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_instagram).setOnClickListener(this);
        findViewById(R.id.ll_twitter).setOnClickListener(this);
        findViewById(R.id.ll_messenger).setOnClickListener(this);
        findViewById(R.id.ll_other).setOnClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Unlike the preview screen, no check runs before sharing; every button uses the single
        // file passed in.
        switch (v.getId()) {
            case R.id.top_bar_back_button:
                onBackPressed();
                break;
            case R.id.top_bar_home_button:
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                break;
            case R.id.ll_whatsapp:
                // An installed target gets an explicit share intent; a missing one gets a toast.
                if (verifyPackage("com.whatsapp")) {
                    shareToPackage(new File(filepath), "com.whatsapp");
                    break;
                } else {
                    Toast.makeText(ShareActivity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_facebook:
                if (verifyPackage("com.facebook.katana")) {
                    shareToPackage(new File(filepath), "com.facebook.katana");
                    break;
                } else {
                    Toast.makeText(ShareActivity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_instagram:
                if (verifyPackage("com.instagram.android")) {
                    shareToPackage(new File(filepath), "com.instagram.android");
                    break;
                } else {
                    Toast.makeText(ShareActivity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_twitter:
                if (verifyPackage("com.twitter.android")) {
                    shareToPackage(new File(filepath), "com.twitter.android");
                    break;
                } else {
                    Toast.makeText(ShareActivity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_messenger:
                if (verifyPackage("com.facebook.orca")) {
                    shareToPackage(new File(filepath), "com.facebook.orca");
                    break;
                } else {
                    Toast.makeText(ShareActivity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            // Both share paths clear these two AppOpenManager statics before handing off to
            // another app.
            case R.id.ll_other:
                AppOpenManager.isShowingAd=false;
                AppOpenManager.appOpenAd=null;
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // The Uri type depends on the Android version. From N on, the FileProvider
                    // authority must match the declared provider. An IllegalArgumentException from
                    // getUriForFile is caught below.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.valrelin.bdayphotocake.provider", new File(filepath)));
                    }
                    share.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                    startActivity(Intent.createChooser(share, "Share"));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
        }
    }

    /**
     * Returns false only when the package manager reports NameNotFoundException for the package.
     */
    private boolean verifyPackage(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * setPackage limits the intent to one app. If it cannot be started, the exception shows a
     * toast instead of crashing.
     */
    public void shareToPackage(File file, String packageName) {
        AppOpenManager.isShowingAd=false;
        AppOpenManager.appOpenAd=null;
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            Uri photoUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(this, "com.valrelin.bdayphotocake.provider", file);
            share.setPackage(packageName);
            share.putExtra(Intent.EXTRA_STREAM, photoUri);
            share.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
            startActivity(share);
        } catch (Exception e) {
            Toast.makeText(this, "This app is not installed", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


}
