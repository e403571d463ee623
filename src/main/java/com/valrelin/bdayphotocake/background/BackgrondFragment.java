/*
 * Shows backgrounds read once from the Firebase "Background" node in a two-column staggered grid,
 * optionally with native ad cells mixed in, and on tap makes that background's PNG available on
 * disk before asking the user to pick crop or cutout from the gallery. onCreateView builds the
 * views and one reusable progress dialog, then calls LoadData, which drops hidden entries and
 * passes the rest to showBackgrounds to build the adapter. A tap in BackgroundAdapter stores the
 * chosen id and zip URL in the shared backgroundDetails field and calls DownloadDone, which either
 * uses a PNG already under MyApplication.background_path or downloads and unpacks the zip first.
 * Both paths record the PNG path under the "Background" key of MyApplication.FilePath and set
 * GeneralValues.Cut_Crop from the user's choice before opening the gallery.
 */
package com.valrelin.bdayphotocake.background;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hzy.libp7zip.P7ZipApi;
import com.valrelin.bdayphotocake.AppOpenManager;
import com.valrelin.bdayphotocake.GeneralValues;
import com.valrelin.bdayphotocake.HomeActivity;
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.model.BackgroundDetails;
import com.valrelin.bdayphotocake.model.BackgroundModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class BackgrondFragment extends Fragment implements View.OnClickListener {
    public RecyclerView rvimage;
    /**
     * progressbar, no_internet_fragment and rl_tab_viewpager are toggled so that only one of
     * loading, offline and list states is visible at a time.
     */
    public LinearLayout progressbar, no_internet_fragment;
    /**
     * Download progress dialog, built once in onCreateView and reused for every download that
     * DownloadDone starts.
     */
    public Dialog dialog;
    public RelativeLayout rl_tab_viewpager;
    /**
     * Set by a cell's click listener just before DownloadDone runs; DownloadDone and its download
     * callbacks read the id and zip URL from here rather than from parameters.
     */
    BackgroundDetails backgroundDetails;
    public TextView progress_txt;
    /**
     * Id returned by PRDownloader for the most recent download.
     */
    int downloadId;

    public BackgrondFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog and progress_txt must be built before LoadData, because a tap on a loaded
        // cell can reach DownloadDone, which shows that dialog and writes to that text view.
        View v = inflater.inflate(R.layout.fragment_list_frame_background_template, container, false);

        rvimage = (RecyclerView) v.findViewById(R.id.rvimage);
        progressbar = (LinearLayout) v.findViewById(R.id.progressbar);
        no_internet_fragment = (LinearLayout) v.findViewById(R.id.no_internet_fragment);

        TextView taptoretry = (TextView) v.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = (RelativeLayout) v.findViewById(R.id.rl_tab_viewpager);


        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_zip_file, null);
        dialog.setContentView(dialogView);
        // Not cancelable, so the user cannot back out of the dialog while a download or unpack is
        // running; it is dismissed by the download callbacks.
        dialog.setCancelable(false);
        progress_txt = dialogView.findViewById(R.id.progress_txt);

        LoadData();
        return v;
    }

    public final void LoadData() {
        // Offline shows only the retry panel and makes no Firebase request; online hides it and
        // shows the spinner until the single read returns.
        if (GeneralValues.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            FirebaseDatabase.getInstance().getReference("Background").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<BackgroundModel> courses_array = new ArrayList<>();

                    // Only entries with hide equal to 0 are kept, in the order Firebase returns
                    // the children.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        BackgroundModel course = snapshot.getValue(BackgroundModel.class);
                        if (course.getHide() == 0) {
                            courses_array.add(course);
                        }
                    }

                    // With no visible entries, or on a cancelled read, the spinner is hidden but
                    // the list container stays invisible, so the screen is left blank.
                    if (courses_array.size() >= 1) {
                        showBackgrounds(courses_array);
                    } else {
                        progressbar.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressbar.setVisibility(View.INVISIBLE);
                }
            });

        } else {
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }
    }

    public final void showBackgrounds(ArrayList<BackgroundModel> backgroundModels) {
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two equal columns; cell heights vary per item as computed in onBindViewHolder.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);

        if (backgroundModels.size() >= 1) {
            // The adapter is set only when the device is still online at this point; otherwise the
            // container is shown with no adapter.
            if (GeneralValues.isOnline(getActivity())) {

                // When the native ad flag is set, a placeholder model whose thumb is "nads" is
                // inserted into a copy of the list; getItemViewType turns it into an ad cell.
                if (GeneralValues.NativeAdsSucessFailed) {
                    ArrayList<BackgroundModel> nativeback = new ArrayList<>();
                    int count = 0;
                    for (int i = 0; i < backgroundModels.size(); i++) {

                        nativeback.add(backgroundModels.get(i));

                        // count restarts at -1 after each ad, so groups after the first are one
                        // item longer. With CountnativeAd of 2: items 0 to 2, an ad, items 3 to 6,
                        // an ad, and so on.
                        if (count == GeneralValues.CountnativeAd) {

                            BackgroundModel backgroundModel = new BackgroundModel();
                            backgroundModel.setThumb("nads");

                            nativeback.add(backgroundModel);

                            count = -1;

                        } else {
                            count++;
                        }


                    }
                    BackgroundAdapter nativebackgroundAdapter = new BackgroundAdapter(nativeback);
                    rvimage.setAdapter(nativebackgroundAdapter);
                } else {
                    BackgroundAdapter backgroundAdapter = new BackgroundAdapter(backgroundModels);
                    rvimage.setAdapter(backgroundAdapter);
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked here as well as in LoadData, so an offline tap only shows a
        // toast and leaves the offline panel as it is.
        if (view.getId() == R.id.taptoretry) {
            if (GeneralValues.isOnline(getActivity()))
                LoadData();
            else
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds either the plain list or the list with "nads" placeholders; view type 0 is a
     * background cell and 1 is a native ad cell.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<BackgroundModel> background_list;

        public BackgroundAdapter(ArrayList background_viewlist) {
            background_list = background_viewlist;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 0 inflates a background thumbnail cell; every other type inflates the native ad
            // template.
            if (viewType == 0) {

                return new ViewHolder(inflateView(parent, R.layout.item_frame_background_template, parent, false));
            } else {
                return new NativeHolder(inflateView(parent, R.layout.nativeviewtemplate, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {

            // The "nads" thumb value is the only marker for an ad slot, matching the placeholders
            // built in showBackgrounds.
            if (background_list.get(position).getThumb().equals("nads")) {
                return 1;
            } else {
                return 0;
            }

        }

        public View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

            if (holder instanceof ViewHolder) {

                ViewHolder viewHolder = (ViewHolder) holder;

                // Each cell is half the screen width, and its height keeps the model's aspect
                // ratio. A 1080 px screen gives width 540, and a 1000 by 1500 model gives 1500 *
                // 540 / 1000 = 810 px. Multiplying before dividing keeps integer precision.
                int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, background_list.get(viewHolder.getAdapterPosition()).getHeight() * width / background_list.get(viewHolder.getAdapterPosition()).getWidth()));

                viewHolder.thumb_view.setImageURI(background_list.get(viewHolder.getAdapterPosition()).getThumb());

                // A new random tint on every bind, so a recycled cell may change colour when it is
                // scrolled back into view.
                viewHolder.fl_video_thumb.setBackgroundColor(randomTintColor());


                // The listener reads getAdapterPosition at click time, so it uses the item at the
                // cell's current position rather than the one it was first bound to.
                viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (GeneralValues.isOnline(getActivity())) {

                            if (background_list != null) {

                                // backgroundDetails has to be filled before DownloadDone runs,
                                // because DownloadDone reads this field.
                                backgroundDetails = new BackgroundDetails();

                                backgroundDetails.setBackgroundID(background_list.get(viewHolder.getAdapterPosition()).getId());
                                backgroundDetails.setZipURLs(background_list.get(viewHolder.getAdapterPosition()).getZip());

                                DownloadDone();

                            }

                        } else {
                            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else if (holder instanceof NativeHolder) {

                NativeHolder viewHolder = (NativeHolder) holder;

                // Every ad cell binds the same shared GeneralValues.mNativeAd; when it is null the
                // cell keeps its inflated template with no ad content.
                NativeAd mNativeAd = GeneralValues.mNativeAd;


                if (mNativeAd != null) {

                    NativeAdView adView = viewHolder.nativeAdView;

                    ((TextView) adView.getHeadlineView()).setText(mNativeAd.getHeadline());
                    ((TextView) adView.getBodyView()).setText(mNativeAd.getBody());

                    ((Button) adView.getCallToActionView()).setText(mNativeAd.getCallToAction());
                    adView.getCallToActionView().setVisibility(View.VISIBLE);

                    NativeAd.Image icon = mNativeAd.getIcon();


                    if (mNativeAd.getMediaContent().getMainImage() != null) {

                        // if main image is available make it visible and
                        // hide media view by setting its visibility to Gone

                        ((ImageView) adView.getImageView()).setImageDrawable(mNativeAd.getMediaContent().getMainImage());

                        adView.getMediaView().setVisibility(View.GONE);

                        adView.getImageView().setVisibility(View.VISIBLE);

                    } else {

                        // if main image not available, make image view hide
                        // and show media view

                        adView.getMediaView().setMediaContent(mNativeAd.getMediaContent());

                        adView.getMediaView().setVisibility(View.VISIBLE);

                        adView.getImageView().setVisibility(View.GONE);

                    }

                    // Without an icon asset the icon view is hidden instead of left empty.
                    if (icon == null) {

                        adView.getIconView().setVisibility(View.GONE);

                    } else {

                        ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());

                        adView.getIconView().setVisibility(View.VISIBLE);

                    }
                    // set native ad to native ad view
                    adView.setNativeAd(mNativeAd);


                }
            }

        }

        /**
         * Each channel averages 255 with a random 0 to 255 value, so it lands in 127 to 255; for
         * example, a delta of 100 gives (255 + 100) / 2 = 177. Alpha 50 of 255 keeps the wash
         * faint behind the thumbnail.
         */
        public int randomTintColor() {
            // Opaque white, so each channel mixes 255 with a random value.
            int rgb_r = Color.red(Color.WHITE);
            int rgb_g = Color.green(Color.WHITE);
            int rgb_b = Color.blue(Color.WHITE);

            // Unseeded, so cells bound within the same millisecond get different tints.
            Random random = new Random();
            int alpha = 50;
            int delta_r = random.nextInt(256);
            int delta_g = random.nextInt(256);
            int delta_b = random.nextInt(256);
            return Color.argb(alpha, (rgb_r + delta_r) / 2, (rgb_g + delta_g) / 2, (rgb_b + delta_b) / 2);
        }

        @Override
        public int getItemCount() {
            return background_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;

            public ViewHolder(View v) {
                super(v);
                this.thumb_view = (SimpleDraweeView) v.findViewById(R.id.thumb_view);
                this.fl_video_thumb = (FrameLayout) v.findViewById(R.id.fl_video_thumb);
            }
        }

        public class NativeHolder extends RecyclerView.ViewHolder {

            public NativeAdView nativeAdView;


            /**
             * The asset views are registered with the NativeAdView once, when the holder is
             * created, so onBindViewHolder only fills them and calls setNativeAd.
             */
            public NativeHolder(View view) {

                super(view);

                nativeAdView = (NativeAdView) view.findViewById(R.id.ad_view);

                nativeAdView.setImageView(view.findViewById(R.id.ad_media_image));

                nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));

                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));

                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));

                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));

                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));


            }
        }
    }

    /**
     * The background's folder is background_path/<id>, and the image inside it is <id>.png. A PNG
     * already present there skips the download entirely.
     */
    public void DownloadDone() {

        StringBuilder FilePath = new StringBuilder();

        FilePath.append(MyApplication.background_path).append("/");
        FilePath.append(backgroundDetails.getBackgroundID());


        // The PNG path is recorded under "Background" before the choice dialog opens, so either
        // choice can use it after the gallery returns.
        if (GeneralValues.fileExists(FilePath.toString() + "/" + backgroundDetails.getBackgroundID() + ".png")) {

            MyApplication.FilePath.put("Background", FilePath.toString() + "/" + backgroundDetails.getBackgroundID() + ".png");

            // This local dialog shadows the progress dialog field for the rest of this branch.
            final Dialog dialog;

            dialog = new Dialog(getActivity(), R.style.DarkDialogTheme);

            dialog.setContentView(R.layout.dialog_crop_cutout);

            dialog.setCancelable(false);

            dialog.setCanceledOnTouchOutside(true);

            RelativeLayout ll_cutout = (RelativeLayout) dialog.findViewById(R.id.ll_cutout);

            RelativeLayout ll_crop = (RelativeLayout) dialog.findViewById(R.id.ll_crop);

            ll_cutout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Cut_Crop 1 is set for the cutout choice and 2 for the crop choice;
                    // Fragment_position is set to 2, and the AppOpenManager fields are cleared
                    // before the gallery opens.
                    GeneralValues.Cut_Crop = 1;
                    GeneralValues.Fragment_position = 2;
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    HomeActivity.easyImage.openGallery(getActivity());
                }
            });

            ll_crop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    GeneralValues.Cut_Crop = 2;
                    GeneralValues.Fragment_position = 2;
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    HomeActivity.easyImage.openGallery(getActivity());
                }
            });

            dialog.show();

        } else if (GeneralValues.isOnline(getActivity())) {

            // The shared progress text is reset because it still shows the last value from any
            // earlier download.
            progress_txt.setText("0 %");

            dialog.show();


            // The zip is saved into the background's own folder as <id>.zip and is later unpacked
            // into the same folder.
            String zipfilepath = GeneralValues.Generate_Real_Path(FilePath.toString(), backgroundDetails.getBackgroundID() + ".zip");


            downloadId = PRDownloader.download(backgroundDetails.getZipURLs(), FilePath.toString(), backgroundDetails.getBackgroundID() + ".zip")
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {

                            // Integer percent: 512000 of 2048000 bytes gives 51200000 / 2048000 =
                            // 25, shown as "25 %".
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;


                            progress_txt.setText((int) progressPercent + " %");


                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {


                            // An exit code of 0 from the unpack command counts as success; any
                            // other value goes to GeneralValues.unpackFailed.
                            if (P7ZipApi.executeCommand(GeneralValues.ZiptoUnZip(zipfilepath, FilePath.toString())) == 0) {

                                if (new File(zipfilepath).exists()) {
                                    // The archive is deleted once it is extracted.
                                    new File(zipfilepath).delete();
                                }


                                // The local dialog declared below is not yet in scope, so this
                                // dismisses the progress dialog field.
                                dialog.dismiss();
                                GeneralValues.Fragment_position = 2;
                                AppOpenManager.isShowingAd = false;
                                AppOpenManager.appOpenAd = null;
                                // The same "Background" entry is stored as in the cached branch,
                                // so the crop and cutout flow sees no difference between a fresh
                                // and a cached background.
                                MyApplication.FilePath.put("Background", FilePath.toString() + "/" + backgroundDetails.getBackgroundID() + ".png");

                                final Dialog dialog;

                                dialog = new Dialog(getActivity(), R.style.DarkDialogTheme);

                                dialog.setContentView(R.layout.dialog_crop_cutout);

                                dialog.setCancelable(false);

                                dialog.setCanceledOnTouchOutside(true);

                                RelativeLayout ll_cutout = (RelativeLayout) dialog.findViewById(R.id.ll_cutout);

                                RelativeLayout ll_crop = (RelativeLayout) dialog.findViewById(R.id.ll_crop);

                                ll_cutout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                        GeneralValues.Cut_Crop = 1;
                                        // Unlike the cached branch, these handlers set only
                                        // Cut_Crop, because Fragment_position and the
                                        // AppOpenManager fields were already set above when the
                                        // progress dialog closed.
                                        HomeActivity.easyImage.openGallery(getActivity());
                                    }
                                });

                                ll_crop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();

                                        GeneralValues.Cut_Crop = 2;
                                        HomeActivity.easyImage.openGallery(getActivity());
                                    }
                                });

                                dialog.show();

                            } else {
                                // A failed unpack leaves neither the zip nor a half-written png, so
                                // the next tap downloads again.
                                GeneralValues.unpackFailed(getActivity(), dialog, zipfilepath, FilePath.toString() + "/" + backgroundDetails.getBackgroundID() + ".png");
                            }

                        }

                        @Override
                        public void onError(com.downloader.Error error) {

                            // The connection exception is shown as text, then the progress dialog
                            // is closed; no partial-file cleanup happens here.
                            Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();

                            dialog.dismiss();

                        }
                    });

        }


    }

    /**
     * Nothing is reloaded on resume; the list is fetched only from onCreateView and the retry tap.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

}
