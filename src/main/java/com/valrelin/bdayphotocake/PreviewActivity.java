/*
 * Lists the app's saved photos and lets the user page through them and share the one on screen.
 * onCreate starts LoadVideo, which fills photoslist in the background: on Android Q and later from
 * the MediaStore bucket "RealBdayPhotoFrame", earlier from the folder returned by
 * GeneralValues.GetPhoto(). Back on the UI thread, the list is handed to an ImageAdapter inside
 * the ViewPager. The static GeneralValues.imagepostion is shared state: it is seeded from the
 * "position" extra, clamped by the pager, updated on each page change, and read by onClick to pick
 * the file to share.
 */
package com.valrelin.bdayphotocake;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sort code passed to queryPhotoCursor; 3 maps to DATE_ADDED DESC, so the newest photo comes
     * first.
     */
    public int sortOrder = 3;
    ProgressBar progressbar;
    ViewPager pager;
    /**
     * Written by LoadVideo.doInBackground and stays null until then; onClick checks for null
     * before any share button indexes it.
     */
    ArrayList<PhotoData> photoslist;
    public LinearLayout mBannerAdView;
    /**
     * Only page selection matters here: it keeps the shared index on the visible page so the share
     * buttons send the image the user is looking at.
     */
    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int imagepostion) {
            GeneralValues.imagepostion = imagepostion;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);

        mBannerAdView = findViewById(R.id.ll_banner_adview);
        BannerAdsUtils.BannerKey().Installation(this, mBannerAdView, MyApplication.MyApp().firebaseRemoteConfig.getString("BannerKey"));

        // The index is replaced only when the intent carries extras, with 0 if "position" is
        // absent; otherwise the earlier static value is kept.
        if (getIntent().getExtras() != null) {
            GeneralValues.imagepostion = getIntent().getIntExtra("position", 0);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Loading runs off the UI thread; until onPostExecute finishes, photoslist may still be
        // null.
        new LoadVideo().execute("");

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_home_button).setOnClickListener(this);
        findViewById(R.id.ll_whatsapp).setOnClickListener(this);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_instagram).setOnClickListener(this);
        findViewById(R.id.ll_twitter).setOnClickListener(this);
        findViewById(R.id.ll_messenger).setOnClickListener(this);
        findViewById(R.id.ll_other).setOnClickListener(this);
    }

    /**
     * Maps the sort code to an ORDER BY clause (0 title, 1 title DESC, 2 oldest first, 3 newest
     * first, anything else title). The bucket name is passed as a bound selection argument. The
     * projection puts _ID at index 0 and DATA at index 1, and readPhotoList reads columns by those
     * indexes.
     */
    private Cursor queryPhotoCursor(Context context, String bucket, int sort) {
        System.gc();
        String orderBy;
        switch (sort) {
            case 0:
                orderBy = MediaStore.Images.Media.TITLE;
                break;
            case 1:
                orderBy = MediaStore.Images.Media.TITLE + " DESC";
                break;
            case 2:
                orderBy = MediaStore.Images.Media.DATE_ADDED + " ASC";
                break;
            case 3:
                orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
                break;
            default:
                orderBy = MediaStore.Images.Media.TITLE;
                break;
        }
        Uri uri;
        // Must stay the same base Uri that readPhotoList appends row ids to, or the built content
        // Uris would point into another collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        return context.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[] {bucket}, orderBy);
    }

    /**
     * Turns cursor rows into PhotoData in cursor order and closes the cursor on every path. A null
     * or empty cursor gives an empty list. Rows whose DATA path no longer exists on disk are
     * skipped, so the list can be shorter than the cursor.
     */
    private ArrayList<PhotoData> readPhotoList(Cursor cursor) {
        Uri uri;
        long id;
        ArrayList<PhotoData> photoDatas = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            do {
                // Column 1 is DATA, the file path, as set by the projection in queryPhotoCursor.
                File file = new File(cursor.getString(1));
                if (file.exists()) {
                    id = cursor.getLong(0);
                    // Appends the row id as the last path segment of the collection Uri; for
                    // example, id 42 becomes the collection Uri followed by "/42".
                    photoDatas.add(new PhotoData(cursor.getString(1), ContentUris.withAppendedId(uri, id)));
                }
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
        }
        return photoDatas;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The share buttons act only once the list has loaded and holds the current index.
        if (v.getId() != R.id.top_bar_back_button && v.getId() != R.id.top_bar_home_button
                && (photoslist == null || GeneralValues.imagepostion >= photoslist.size())) {
            return;
        }
        switch (v.getId()) {
            case R.id.top_bar_back_button:
                onBackPressed();
                break;
            case R.id.top_bar_home_button:
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                break;
            case R.id.ll_whatsapp:
                // Each named-app button first checks that the package is installed, so the user
                // gets a toast instead of a failed explicit intent.
                if (verifyPackage("com.whatsapp")) {
                    shareToPackage(new File(photoslist.get(GeneralValues.imagepostion).Data), "com.whatsapp");
                    break;
                } else {
                    Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_facebook:
                if (verifyPackage("com.facebook.katana")) {
                    shareToPackage(new File(photoslist.get(GeneralValues.imagepostion).Data), "com.facebook.katana");
                    break;
                } else {
                    Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_instagram:
                if (verifyPackage("com.instagram.android")) {
                    shareToPackage(new File(photoslist.get(GeneralValues.imagepostion).Data), "com.instagram.android");
                    break;
                } else {
                    Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_twitter:
                if (verifyPackage("com.twitter.android")) {
                    shareToPackage(new File(photoslist.get(GeneralValues.imagepostion).Data), "com.twitter.android");
                    break;
                } else {
                    Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_messenger:
                if (verifyPackage("com.facebook.orca")) {
                    shareToPackage(new File(photoslist.get(GeneralValues.imagepostion).Data), "com.facebook.orca");
                    break;
                } else {
                    Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.ll_other:
                // Both share paths clear these two AppOpenManager statics before leaving for
                // another app.
                AppOpenManager.isShowingAd=false;
                AppOpenManager.appOpenAd=null;
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // Before Android N a plain file Uri is sent. From N on, a FileProvider content
                    // Uri is used instead, and its authority must match the provider declared for
                    // the app. getUriForFile throws IllegalArgumentException for a file outside
                    // the provider's paths, and the catch below absorbs it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoslist.get(GeneralValues.imagepostion).Data)));
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.valrelin.bdayphotocake.provider", new File(photoslist.get(GeneralValues.imagepostion).Data)));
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
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, so
     * reaching the return means it is present.
     */
    private boolean verifyPackage(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the spinner
     * shows while the list is built and the pager appears once it is ready.
     */
    private class LoadVideo extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        }

        protected String doInBackground(String... voids) {
            // Only on Android Q and later is the list read through MediaStore. Earlier versions
            // read the folder directly, in the order File.listFiles returns, which is not sorted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Cursor imagecursor = queryPhotoCursor(PreviewActivity.this, "RealBdayPhotoFrame", sortOrder);
                photoslist = readPhotoList(imagecursor);
            } else {
                photoslist = new ArrayList<>();
                File[] listfile = GeneralValues.GetPhoto().listFiles();
                for (int i = 0; i < listfile.length; i++) {
                    // Uses the two-argument constructor, so Width and Height stay 0.
                    photoslist.add(new PhotoData(listfile[i].getAbsolutePath(), Uri.fromFile(listfile[i])));
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty list leaves the spinner showing and the pager hidden.
                if (photoslist.size() != 0) {
                    pager.setAdapter(new ImageAdapter(PreviewActivity.this, photoslist));
                    pager.setCurrentItem(GeneralValues.imagepostion);
                    // setCurrentItem keeps the page within the list, so a stale index follows it.
                    GeneralValues.imagepostion = pager.getCurrentItem();
                    pager.setOnPageChangeListener(myOnPageChangeListener);
                    pager.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one ImageView per page on demand, and Glide loads it from the file path. saveState
     * returns null, so the pager keeps no adapter state across recreation.
     */
    private static class ImageAdapter extends PagerAdapter {
        private ArrayList<PhotoData> mVideoDatas;
        private Context mContext;

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        ImageAdapter(Context context, ArrayList<PhotoData> list) {
            this.mVideoDatas = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return this.mVideoDatas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            Glide.with(mContext).load(this.mVideoDatas.get(position).Data).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself is the page key that isViewFromObject compares and destroyItem
            // removes.
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
