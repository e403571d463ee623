/*
 * Shows the media-store images whose file path matches a pattern built from the app's folder in a
 * swipeable pager, and shares the image on screen. onCreate sets up the toolbar and share action,
 * starts LoadImagesTask and adds a banner ad. The task queries the media store off the main thread
 * into photos, then on the main thread hands that list to an ImagePagerAdapter. The static
 * PhotoItem.currentPosition ties these together: it picks the first page shown, the page listener
 * updates it, and the share action reads it to choose the file.
 */
package com.valrelin.bdayphotocake.myalbum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.StartActivity;

import com.valrelin.bdayphotocake.background.outline;
import common.photo.album.PhotoItem;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity {

    public ViewPager pager;
    /**
     * Null until LoadImagesTask assigns it; both the share action and the adapter read this list.
     */
    public ArrayList<PhotoItem> photos;
    public Toolbar toolbar;
    public static final int FIRST_INDEX=0;
    public AdView adView;

    // Keeps the shared position in step with the pager
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            PhotoItem.currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onBackPressed() {
        // The dispatcher runs any registered back callbacks and otherwise falls back to the
        // default behaviour, which closes the activity.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_preview_share);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

       TextView   toolbar_text_view = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_text_view.setText("Preview");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.inflateMenu(R.menu.menu_share);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        MenuItem sharemenuitem = toolbar.getMenu().findItem(R.id.item_share);
        sharemenuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");

                    Uri photoURI;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // If photos is still null or the position is out of range, the exception
                        // is caught below and nothing is shared.
                        photoURI = Uri
                                .fromFile(new File(photos.get(PhotoItem.currentPosition).path));
                    } else {
                        photoURI = FileProvider.getUriForFile(
                                PreviewActivity.this,
                                "com.valrelin.bdayphotocake.provider", new File(
                                        photos.get(PhotoItem.currentPosition).path));
                    }

                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

                    shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "Hey!Check Out Birthday Cake Photo Frame,Specially created beautiful Birthday Cakes HD frames,."
                                    + " " + "https://play.google.com/store/apps/details?id=com.valrelin.bdayphotocake");

                    startActivity(Intent.createChooser(shareIntent, "Share"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the click unconsumed, so the menu's usual handling still
                // runs after the chooser starts.
                return false;
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);

        // The media query runs on a worker thread while onCreate continues; its result reaches the
        // pager only in onPostExecute.
        new LoadImagesTask().execute("");
        this.adView = new AdView(this, getString(R.string.Facebook_BannerAd), AdSize.BANNER_HEIGHT_50);
        ((FrameLayout) findViewById(R.id.ad_view_container)).addView(this.adView);
        adView.loadAd();

    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onResume() {
        super.onResume();
    }

    public class LoadImagesTask extends AsyncTask<String, String, Object> {

        public LoadImagesTask() {
        }

        @Override
        public Object doInBackground(String... param) {

            // Fills the single ? in the selection; the pattern is built by outline.concat from
            // StartActivity.appFolderPath and "%", and in LIKE a trailing % matches any path
            // starting with the text before it.
            final String[] selectionArgs = {

                    outline
                            .concat(StartActivity.appFolderPath,
                                    "%")
            };
            // The isEmpty test checks a fixed non-empty string, so the first branch is used: rows
            // need a non-empty display name and title and a DATA path matching the LIKE pattern.
            final String selection = !TextUtils.isEmpty(MediaStore.Images.Media.DATA + " LIKE ?")
                    ? MediaStore.Images.Media.DISPLAY_NAME + " != ''"
                    + " AND " + MediaStore.Images.Media.TITLE + " != ''"
                    + " AND " + MediaStore.Images.Media.DATA + " LIKE ?" : MediaStore.Images.Media.DISPLAY_NAME
                    + " != ''" + " AND " + MediaStore.Images.Media.TITLE + " != ''";

            final String orderBy = MediaStore.Images.Media.TITLE + " DESC";

            // Column order fixes the cursor indexes read below: 0 is the id, 1 the file path, 2
            // the title.
            String[] projection = new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
            System.gc();

            final Cursor imagecursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, orderBy);
            ArrayList<PhotoItem> galleryList = new ArrayList<PhotoItem>();
            // A null or empty cursor leaves the list empty, which makes onPostExecute hide the
            // pager.
            if (imagecursor != null && imagecursor.moveToFirst()) {
                do {
                    PhotoItem png = new PhotoItem(imagecursor.getLong(0),
                            imagecursor.getString(1),
                            imagecursor.getString(2));
                    galleryList.add(png);
                } while (imagecursor.moveToNext());
                imagecursor.close();
            } else {
                if (imagecursor != null) {
                    imagecursor.close();
                }
            }
            // Written on the worker thread and first read in onPostExecute, which AsyncTask runs
            // on the main thread after this returns.
            photos = galleryList;
            return "Executed";
        }

        @Override
        public void onPostExecute(Object result) {
            if (photos == null || photos.size() == 0) {
                pager.setVisibility(View.GONE);
            } else {
                pager.setAdapter(new ImagePagerAdapter(PreviewActivity.this, photos));
                // Restores the shared position, then takes back the page the pager settled on (it
                // clamps a position past the list's end). The listener is attached afterwards, so it
                // only tracks later page changes.
                pager.setCurrentItem(PhotoItem.currentPosition);
                PhotoItem.currentPosition = pager.getCurrentItem();
                pager.setOnPageChangeListener(pageChangeListener);
            }
        }

        @Override
        public void onPreExecute() {
        }

    }


    /**
     * Builds each page on demand as a fresh ImageView that Glide fills from the photo's path; the
     * view itself is the page key, so isViewFromObject is an equality test and destroyItem just
     * removes it.
     */
    public static class ImagePagerAdapter extends PagerAdapter {
        public ArrayList<PhotoItem> photos;
        public Context context;

        public ImagePagerAdapter(Context context, ArrayList<PhotoItem> photos) {
            this.photos = photos;
            this.context = context;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            Glide.with(context).load(photos.get(position).path).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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


    @Override
    public void onDestroy() {
        // The null check covers an activity destroyed before the banner was created.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
