/*
 * Shows the finished image from the shared cache, sized to the stored layout dimensions, and lets
 * the user save it or share it. SaveImageTask and ShareTask run the same three steps: onPreExecute
 * captures frameLayout into drawingBitmap on the UI thread, doInBackground writes it as PNG
 * through saveLayoutAsPng, and onPostExecute reports the result or sends it. Saves get a random
 * file name and are passed to the media scanner. Shares overwrite temp.png and go out through a
 * FileProvider URI, limited to targetPackage when onClick set one. drawingBitmap and shareFile are
 * activity fields shared by both tasks and the helper.
 */
package com.valrelin.bdayphotocake;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import core.event.listener.ScanCompletedListener;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

@SuppressLint("WrongConstant")
public class SaveActivity extends AppCompatActivity implements View.OnClickListener {
    public AdView adView;
    public FrameLayout frameLayout;
    public ImageView frameImage;
    public RelativeLayout.LayoutParams layoutParams;
    /**
     * Set by ShareTask.doInBackground and read in its onPostExecute; null means the last write
     * failed.
     */
    public File shareFile;
    public Bitmap savedBitmap;
    /**
     * Set in onClick before each ShareTask starts; an empty string means any app from the chooser,
     * otherwise only that package.
     */
    public String targetPackage;
    /**
     * Each capture is used once: saveLayoutAsPng recycles it after writing, and the next task
     * captures a new one.
     */
    public Bitmap drawingBitmap = null;

    public class SaveImageTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;
        public File savedFile;

        public void onPostExecute(String result) {
            progressDialog.dismiss();
            // savedFile is assigned in doInBackground, which always finishes before onPostExecute
            // runs on the UI thread; it stays null when writing the PNG failed.
            if (savedFile == null) {
                Toast.makeText(SaveActivity.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(SaveActivity.this, "" + savedFile.toString(), Toast.LENGTH_LONG).show();
        }

        public void onPreExecute() {
            progressDialog = new ProgressDialog(SaveActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            // The layout is captured here on the UI thread; doInBackground only writes the copy,
            // which is null when the layout is too large or has no size to draw.
            drawingBitmap = GeneralValues.drawingCacheCopy(frameLayout);
        }

        public String doInBackground(String... params) {
            // A random UUID name makes each save a new file, so earlier saves are never
            // overwritten.
            String fileName = UUID.randomUUID().toString() + ".png";
            if (saveLayoutAsPng(StartActivity.appFolderPath + File.separator + fileName) != null) {
                savedFile = new File(StartActivity.appFolderPath + File.separator + fileName);
                // Scanning makes the new PNG visible to gallery apps; the listener is given this
                // task.
                MediaScannerConnection.scanFile(SaveActivity.this, new String[]{savedFile.toString()}, null, new ScanCompletedListener(this));
            }
            // The return value is unused; the outcome is passed to onPostExecute through
            // savedFile.
            return "";
        }
    }
    public class ShareTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;

        public void onPostExecute(String result) {
            progressDialog.dismiss();
            // shareFile is null when writing the PNG failed; nothing is sent then.
            if (shareFile == null) {
                Toast.makeText(SaveActivity.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            // targetPackage is empty only when the generic share button was pressed.
            if (targetPackage.equals("")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.setType("image/*");
                    // The authority string must match the provider this app declares; a content
                    // URI is needed because passing file URIs to other apps throws on API 24 and
                    // later.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SaveActivity.this, "com.valrelin.bdayphotocake.provider", shareFile));
                    intent.putExtra(Intent.EXTRA_TEXT, "Hey!Check Out Birthday Cake Photo Frame,Specially created beautiful Birthday Cakes HD frames,." + " " + "https://play.google.com/store/apps/details?id=com.valrelin.bdayphotocake");
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.setType("image/*");
                // Restricts the intent to the chosen app, so the chooser lists only that app's
                // activities.
                intent.setPackage(targetPackage);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SaveActivity.this, "com.valrelin.bdayphotocake.provider", shareFile));
                intent.putExtra(Intent.EXTRA_TEXT, "Hey!Check Out Birthday Cake Photo Frame,Specially created beautiful Birthday Cakes HD frames,." + " " + "https://play.google.com/store/apps/details?id=com.valrelin.bdayphotocake");
                startActivity(Intent.createChooser(intent, "Share Image"));
            }
        }

        public void onPreExecute() {
            progressDialog = new ProgressDialog(SaveActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            // The layout is captured here on the UI thread; doInBackground only writes the copy,
            // which is null when the layout is too large or has no size to draw.
            drawingBitmap = GeneralValues.drawingCacheCopy(frameLayout);
        }

        public String doInBackground(String... params) {
            // A fixed name means each share replaces the previous temp.png instead of adding
            // files.
            shareFile = saveLayoutAsPng(StartActivity.appFolderPath + File.separator + "temp.png") == null ? null : new File(StartActivity.appFolderPath + File.separator + "temp.png");
            return "";
        }
    }

    @SuppressLint("NewApi")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_save);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Share");
        toolbar.inflateMenu(R.menu.menu_download_image);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SaveActivity.this.onBackPressed();
            }
        });
        toolbar.getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false leaves the click unconsumed, so other menu handling can still
                // run.
                new SaveImageTask().execute(new String[]{""});
                return false;
            }
        });
        ((LinearLayout) findViewById(R.id.ivWhats)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ivstory)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ivfacebook)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ivShare)).setOnClickListener(this);
        frameLayout = (FrameLayout) findViewById(R.id.rlMainTop);
        frameImage = (ImageView) findViewById(R.id.ivFrame);
        // Throws at once if the application has not set its static instance, rather than failing
        // later when its fields are read.
        Objects.requireNonNull(FrameApplication.instance);
        // Null when the entry was never stored or was evicted by the LRU cache; the frame then
        // keeps its layout size and shows no image.
        savedBitmap = FrameApplication.bitmapCache.get("SavedFinal");
        if (savedBitmap != null) {
            // The cast requires frameLayout's parent to be a RelativeLayout; centring keeps the
            // resized frame in the middle of that parent.
            layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layoutParams.width = FrameApplication.instance.layoutWidth;
            layoutParams.height = FrameApplication.instance.layoutHeight;
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.requestLayout();
            frameImage.setImageBitmap(savedBitmap);
        }
        // Builds a 50dp banner from the placement id in resources; it is attached to its container
        // before the ad is loaded.
        adView = new AdView(this, getString(R.string.Facebook_BannerAd), AdSize.BANNER_HEIGHT_50);
        ((FrameLayout) findViewById(R.id.ad_view_container)).addView(adView);
        adView.loadAd();
    }

    /**
     * Each button sets targetPackage first and, for a specific app, checks that the app is
     * installed; if it is missing, only a toast is shown and no task starts.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivShare:
                targetPackage = "";
                new ShareTask().execute(new String[]{""});
                return;
            case R.id.ivWhats:
                targetPackage = "com.whatsapp";
                if (isPackageInstalled("com.whatsapp")) {
                    new ShareTask().execute(new String[]{""});
                    return;
                } else {
                    Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivfacebook:
                targetPackage = "com.facebook.katana";
                if (isPackageInstalled("com.facebook.katana")) {
                    new ShareTask().execute(new String[]{""});
                    return;
                } else {
                    Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivstory:
                targetPackage = "com.instagram.android";
                if (isPackageInstalled("com.instagram.android")) {
                    new ShareTask().execute(new String[]{""});
                    return;
                } else {
                    Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                return;
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    @SuppressLint("WrongConstant")
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes the layout's drawing cache, captured in onPreExecute, as PNG; quality 100 is ignored
     * because PNG is lossless. Returns null when there is no capture or the file was not written.
     */
    public Bitmap saveLayoutAsPng(String path) {
        try {
            // Creates the app folder if it is absent; the result is ignored, and a failure shows
            // up as an exception from FileOutputStream below.
            new File(StartActivity.appFolderPath + File.separator).mkdirs();
            // try-with-resources closes the stream on every path, including the early return when
            // compress fails.
            try (OutputStream fileOutputStream = new FileOutputStream(path)) {
                // compress returns false when the stream could not take the PNG.
                if (!drawingBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                    return null;
                }
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Frees the pixel memory; the returned reference only serves as a non-null success marker,
        // since callers here only compare it to null.
        drawingBitmap.recycle();
        System.gc();
        return drawingBitmap;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not visible on the
     * device, which becomes false here.
     */
    public final boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
