/*
 * Shows the images saved under the app's folder as a two-column grid with share and delete buttons
 * on each item, plus a banner ad. onCreate starts LoadPhotosTask, which queries the media store
 * off the main thread through queryImages, using the folder path that StartActivity set. When the
 * task finishes, it either builds the grid with a PhotoAdapter or shows the empty-state layout.
 * The adapter loads an interstitial ad whose dismissal opens PreviewActivity, and onDestroy
 * releases that ad together with the banner.
 */
package com.valrelin.bdayphotocake.myalbum;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.StartActivity;

import common.photo.album.PhotoItem;
import common.photo.album.adapter.DeleteClickListener;
import common.photo.album.adapter.ShareClickListener;
import common.photo.album.adapter.SpacingItemDecoration;
import common.photo.album.adapter.ThumbnailClickListener;

import java.util.ArrayList;

public class MyAlbumActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    /**
     * Filled on the background thread by LoadPhotosTask and read in onPostExecute; it stays null
     * if the query threw a SecurityException.
     */
    public ArrayList<PhotoItem> photos;
    /**
     * Static, so it holds the most recently created activity's view until that activity is
     * destroyed.
     */
    public static RelativeLayout noDataLayout;
    public Toolbar toolbar;
    public AdView bannerAdView;


    // Loads the saved images whose path starts with the given folder.
    public static ArrayList<PhotoItem> queryImages(Context context, String folder) {

        // The folder plus "%" makes the LIKE a prefix match on the file path; for example,
        // "/storage/emulated/0/Birthday Photo Frame%" matches every image stored under that
        // folder.
        String[] whereVal = {
                folder + "%"
        };
        // The isEmpty test is on a non-empty constant, so the second clause is the one used: a
        // non-empty display name, a non-empty title and the DATA prefix match.
        String where = TextUtils.isEmpty(MediaStore.Images.Media.DATA + " LIKE ?") ? MediaStore.Images.Media.DISPLAY_NAME + " != ''" + " AND " + MediaStore.Images.Media.TITLE + " != ''" : MediaStore.Images.Media.DISPLAY_NAME + " != ''" + " AND " + MediaStore.Images.Media.TITLE + " != ''" + " AND " + MediaStore.Images.Media.DATA + " LIKE ?";
        System.gc();
        // The columns are read below by index in this order, 0 = _ID, 1 = DATA (the path) and 2 =
        // TITLE, and the rows come back in descending title order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE}, where, whereVal, MediaStore.Images.ImageColumns.TITLE + " DESC");
        ArrayList<PhotoItem> result = new ArrayList();
        // A null cursor or an empty result gives an empty list, and the cursor is still closed
        // when it exists.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return result;
        } else {
            do {
                result.add(new PhotoItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            } while (cursor.moveToNext());
            cursor.close();
            return result;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through the dispatcher, so any registered back callbacks run before the default
        // back behaviour.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        toolbar = findViewById(R.id.toolbar);
        TextView toolText = toolbar.findViewById(R.id.toolbar_title);
        toolText.setText("My Photo");

        toolbar.inflateMenu(R.menu.menu_rateus);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        MenuItem itemRate = toolbar.getMenu().findItem(R.id.item_rateus);
        itemRate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.valrelin.bdayphotocake");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MyAlbumActivity.this, "unable to find market app", Toast.LENGTH_LONG).show();
                }
                // Returning false lets the menu system go on to its default handling of the item.
                return false;
            }
        });
        this.recyclerView = (RecyclerView) findViewById(R.id.song_recycler);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_relative);
        // The string argument is not used by doInBackground.
        new LoadPhotosTask().execute(new String[]{""});

        bannerAdView = new AdView(this, getString(R.string.Facebook_BannerAd), AdSize.BANNER_HEIGHT_50);
        ((FrameLayout) findViewById(R.id.ad_view_container)).addView(bannerAdView);
        bannerAdView.loadAd();

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        // The adapter is set only when photos were found, so it can be null here; the cast relies
        // on this being the only adapter type set.
        PhotoAdapter adapter = (PhotoAdapter) recyclerView.getAdapter();
        if (adapter != null && adapter.interstitialAd != null) {
            adapter.interstitialAd.destroy();
        }
        // Clears the static reference so it does not keep this destroyed activity's view alive.
        noDataLayout = null;
        super.onDestroy();
    }

    public class LoadPhotosTask extends AsyncTask<String, Integer, String> {
        private LoadPhotosTask() {
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // The folder comes from StartActivity's static field, so the query depends on
                // StartActivity.onCreate having run first.
                photos = queryImages(MyAlbumActivity.this, StartActivity.appFolderPath);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // The return value is ignored by onPostExecute, which reads the photos field instead.
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {
            // Null means the query failed; the list is hidden, but unlike the empty case the
            // no-data layout is not shown.
            if (photos == null) {
                recyclerView.setVisibility(View.GONE);
                return;
            } else if (photos.size() != 0) {
                // Layout manager, animator and spacing are set here and not in onCreate, so they
                // are applied only when there is something to show.
                recyclerView.setLayoutManager(new GridLayoutManager(MyAlbumActivity.this, 2));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.spacing)));
                recyclerView.setAdapter(new PhotoAdapter(MyAlbumActivity.this, photos));
                return;
            } else {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

        @Override
        public void onPreExecute() {
        }

    }

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        public Context context;
        public ArrayList<PhotoItem> items;
        public InterstitialAd interstitialAd;
        public InterstitialAdListener interstitialListener;

        public PhotoAdapter(Context context, ArrayList<PhotoItem> items) {
            this.items = items;
            this.context = context;

            // The interstitial is loaded as soon as the adapter is built, which is only when
            // photos exist; the item click listeners receive this adapter and a position.
            interstitialAd = new InterstitialAd(context, getString(R.string.Facebook_InterstitialAd));
            interstitialListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissing the ad opens PreviewActivity; the intent carries no extras.
                    Intent goToNextActivity = new Intent(MyAlbumActivity.this, PreviewActivity.class);
                    startActivity(goToNextActivity);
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
            if (!interstitialAd.isAdLoaded()){
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.myphoto_row_adapter, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
            // Glide loads each thumbnail from the item's file path.
            Glide.with(this.context).asDrawable().load(this.items.get(position).path).into(holder.thumbnail);
            // Each listener is given the adapter and the bound position, so the position is fixed
            // at bind time and holds only until the items are rebound.
            holder.thumbnail.setOnClickListener(new ThumbnailClickListener(this, position));
            holder.shareButton.setOnClickListener(new ShareClickListener(this, position));
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }


        public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public LinearLayout shareButton;
            public LinearLayout deleteButton;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                // The thumbnail, share and delete views are looked up once per holder and reused
                // whenever the holder is rebound.
                this.thumbnail = (ImageView) itemView.findViewById(R.id.list_item_video_thumb);
                this.shareButton = (LinearLayout) itemView.findViewById(R.id.btnshare);
                this.deleteButton = (LinearLayout) itemView.findViewById(R.id.btndelete);
            }
        }
    }

}
