/*
 * Loads the list of templates from the "Template" node of the Firebase database and shows the
 * visible ones in a two-column staggered grid. When GeneralValues.NativeAdsSucessFailed is set,
 * placeholder entries whose thumb is "nads" are mixed in, and the adapter draws them as native ad
 * cells. Tapping a template stores its id and zip URL in templateDetails and then calls
 * DownloadDone. DownloadDone uses back.png and front.png from the template's folder if they are
 * there; otherwise it downloads and extracts the zip while a progress dialog is open. It then
 * hands front.png, resized, and the folder path to MyApplication and opens the gallery.
 */
package com.valrelin.bdayphotocake.template;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.model.TemplateDetails;
import com.valrelin.bdayphotocake.model.TemplateModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class TemplateFragment extends Fragment implements View.OnClickListener {

    public RecyclerView rvimage;
    /**
     * layoutWidth and layoutHeight are the target size for the front image; they are computed in
     * onCreateView and used by DownloadDone.
     */
    public int displayWidth, displayHeight, layoutWidth, layoutHeight;
    /**
     * Set by a thumbnail tap just before DownloadDone runs; DownloadDone reads the id and zip URL
     * from it.
     */
    TemplateDetails templateDetails;
    public TextView progress_txt;
    public LinearLayout progressbar, no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;
    /**
     * A single progress dialog, built in onCreateView and reused for every download; the download
     * callbacks dismiss it.
     */
    public Dialog dialog;
    int downloadId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_frame_background_template, container, false);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;
        // The screen height minus two rounded copies of the same dimension. For example, on a 1920
        // px screen with the dimension at 150 px, this gives 1920 - 300 = 1620.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        layoutWidth = displayWidth;

        rvimage = view.findViewById(R.id.rvimage);
        progressbar = view.findViewById(R.id.progressbar);
        no_internet_fragment = view.findViewById(R.id.no_internet_fragment);

        TextView taptoretry = view.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = view.findViewById(R.id.rl_tab_viewpager);

        // The dialog and its progress_txt are created again each time the view is created, before
        // LoadData can start any download.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_zip_file, null);
        dialog.setContentView(dialogView);
        // The user cannot close the dialog while a download runs; only the code dismisses it.
        dialog.setCancelable(false);
        progress_txt = dialogView.findViewById(R.id.progress_txt);

        // Runs on every view creation, so coming back to the fragment queries the database again.
        LoadData();

        return view;
    }

    /**
     * Also called by the retry tap. Online, it shows the progress bar and hides both the grid and
     * the retry panel until data arrives. Offline, only the no-internet panel is shown.
     */
    public final void LoadData() {

        if (GeneralValues.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            // Reads the node once, so later database changes do not refresh the list. On failure
            // onCancelled hides the progress bar, as an empty node does.
            FirebaseDatabase.getInstance().getReference("Template")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            ArrayList<TemplateModel> templateList = new ArrayList();
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                TemplateModel model = data.getValue(TemplateModel.class);
                                // Only entries whose hide value is exactly 0 are listed; any other
                                // value leaves the entry out.
                                if (model.getHide() == 0)
                                    templateList.add(model);
                            }

                            // With no visible entries, only the progress bar is hidden; the grid
                            // container stays invisible and no message is shown.
                            if (templateList.size() >= 1) {
                                showTemplates(templateList);
                            } else
                                progressbar.setVisibility(View.INVISIBLE);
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

    /**
     * Reveals the grid and sets a new layout manager and adapter on each call.
     */
    public final void showTemplates(ArrayList<TemplateModel> templateList) {

        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Cells have different heights, set in onBindViewHolder, and the staggered layout packs
        // them into two columns.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);
        // Connectivity is checked again here; if it was lost, the container shows but no adapter
        // is set.
        if (templateList.size() >= 1 && GeneralValues.isOnline(getActivity())) {
            if (GeneralValues.NativeAdsSucessFailed) {
                ArrayList<TemplateModel> rowsWithAds = new ArrayList<>();
                int j = 0;

                // j counts templates since the last ad. When it reaches
                // GeneralValues.CountnativeAd, an ad entry is appended after the template just
                // added, and j restarts at -1.
                for (int i = 0; i < templateList.size(); i++) {
                    // Worked example with CountnativeAd = 2: j goes 0, 1, 2, so the first ad
                    // follows the third template. After that, j goes from -1 to 2 over four more
                    // templates, so the next ad follows the seventh. The first ad comes after
                    // CountnativeAd + 1 templates, and later ones after every CountnativeAd + 2
                    // templates.
                    rowsWithAds.add(templateList.get(i));

                    if (j == GeneralValues.CountnativeAd) {
                        TemplateModel nativeAdAillModel = new TemplateModel();
                        // The adapter treats an entry as an ad only by this exact thumb string;
                        // the entry's other fields stay at their defaults.
                        nativeAdAillModel.setThumb("nads");
                        rowsWithAds.add(nativeAdAillModel);
                        j = -1;
                    } else {
                        j = j + 1;
                    }
                }
                TemplateAdapter adapter = new TemplateAdapter(rowsWithAds);
                rvimage.setAdapter(adapter);

            } else {
                TemplateAdapter adapter = new TemplateAdapter(templateList);
                rvimage.setAdapter(adapter);

            }

        }
    }


    /**
     * Only the retry text is wired to this listener; clicks on any other id fall through the
     * switch with no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.taptoretry:
                if (GeneralValues.isOnline(getActivity())) {
                    LoadData();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Has two view types: 0 is a template thumbnail, 1 is a native ad cell for entries whose thumb
     * is "nads".
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<TemplateModel> template_list;

        public TemplateAdapter(ArrayList template_list) {
            // Keeps the caller's list reference, so the item count includes any ad placeholders.
            this.template_list = template_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ViewHolder(inflateItem(parent, R.layout.item_frame_background_template, parent, false));
            }
            return new NativeHolder(inflateItem(parent, R.layout.nativeviewtemplate, parent, false));
        }


        @Override
        public int getItemViewType(int position) {
            // Any thumb that is not exactly "nads" is drawn as a template cell.
            if (!template_list.get(position).getThumb().equals("nads")) {
                return 0;
            }
            return 1;
        }

        public View inflateItem(@NonNull ViewGroup parent, @LayoutRes int res, ViewGroup layout, boolean autoAddToContainer) {
            // The parent only provides the context. Passing it as root with attach false gives the
            // view layout params from the parent without adding it.
            return LayoutInflater.from(parent.getContext()).inflate(res, layout, autoAddToContainer);
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // Half the system screen width, one column's share. The height keeps the
                // template's ratio in integer math: a 1080 px screen gives 540, and a 600x800
                // template gives 540 * 800 / 600 = 720.
                int width = (Resources.getSystem().getDisplayMetrics().widthPixels) / 2;
                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(width, (width * template_list.get(viewHolder.getAdapterPosition()).getHeight()) / template_list.get(viewHolder.getAdapterPosition()).getWidth());
                viewHolder.thumb_view.setLayoutParams(layoutParam);
                viewHolder.thumb_view.setImageURI(template_list.get(viewHolder.getAdapterPosition()).getThumb());
                // A new random tint is picked on each bind, so a cell's background colour changes
                // whenever it is bound again while scrolling.
                viewHolder.fl_video_thumb.setBackgroundColor(randomTintColor());

                // The position is read at tap time, so the listener acts on whatever item the
                // holder shows when it is clicked.
                viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GeneralValues.isOnline(getActivity())) {

                            if (template_list != null) {
                                // A new details object replaces the fragment field each tap, and
                                // DownloadDone reads it on the next line.
                                templateDetails = new TemplateDetails();
                                templateDetails.setTemplateID(template_list.get(viewHolder.getAdapterPosition()).getId());
                                templateDetails.setZipURLs(template_list.get(viewHolder.getAdapterPosition()).getZip());
                                DownloadDone();
                            }

                        } else {
                            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else if (holder instanceof NativeHolder) {
                NativeHolder h = (NativeHolder) holder;
                // Every ad cell shows the same single shared ad; while it is null, the cell keeps
                // its inflated layout with no ad content.
                NativeAd nativeAd = GeneralValues.mNativeAd;
                if (nativeAd != null) {
                    NativeAdView adView = h.nativeAdView;
                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    adView.getCallToActionView().setVisibility(View.VISIBLE);

                    NativeAd.Image icon = nativeAd.getIcon();
                    // If there is a main image, the static image view shows it and the media view
                    // is hidden; otherwise the media content goes into the MediaView and the image
                    // view is hidden.
                    if (nativeAd.getMediaContent().getMainImage() != null) {
                        ((ImageView) adView.getImageView()).setImageDrawable(nativeAd.getMediaContent().getMainImage());
                        adView.getMediaView().setVisibility(View.GONE);
                        adView.getImageView().setVisibility(View.VISIBLE);
                    } else {
                        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                        adView.getMediaView().setVisibility(View.VISIBLE);
                        adView.getImageView().setVisibility(View.GONE);
                    }
                    if (icon == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }
                    // Called after all asset views are filled, so the ad SDK registers the view
                    // with its content in place.
                    adView.setNativeAd(nativeAd);

                }
            }

        }

        /**
         * Builds a translucent random background shown behind a template thumbnail. Each channel
         * is the mean of the base and a random value; the generator is unseeded, so thumbnails
         * bound within one millisecond differ.
         */
        public int randomTintColor() {
            int baseColor = Color.WHITE;

            float baseRed = Color.red(baseColor);
            float baseGreen = Color.green(baseColor);
            float baseBlue = Color.blue(baseColor);

            final Random generator = new Random();
            int red = generator.nextInt(256);
            int green = generator.nextInt(256);
            int blue = generator.nextInt(256);

            int alpha = 50;//0 fully transparent, 255 opaque

            // Averaging with white keeps each channel between 127 and 255. For example, a random
            // red of 100 gives (100 + 255) / 2 = 177. Alpha 50 of 255 keeps the colour faint.
            return Color.argb(alpha, (red + (int) baseRed) / 2, (green + (int) baseGreen) / 2, (blue + (int) baseBlue) / 2);

        }

        @Override
        public int getItemCount() {
            return template_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;

            public ViewHolder(View itemView) {
                super(itemView);
                thumb_view = itemView.findViewById(R.id.thumb_view);
                fl_video_thumb = itemView.findViewById(R.id.fl_video_thumb);
            }
        }

        /**
         * Registers the asset views with the NativeAdView once, when the holder is created, so
         * onBindViewHolder can fetch them through its getters.
         */
        public class NativeHolder extends RecyclerView.ViewHolder {
            public NativeAdView nativeAdView;

            public NativeHolder(View view) {
                super(view);
                nativeAdView = view.findViewById(R.id.ad_view);
                // Both an image view and a media view are registered; onBindViewHolder shows one
                // and hides the other.
                nativeAdView.setImageView(view.findViewById(R.id.ad_media_image));
                nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs templateDetails set first. The template folder is MyApplication.template_path + "/" +
     * the template id.
     */
    public void DownloadDone() {

        StringBuilder dir_path = new StringBuilder();
        GeneralValues.appendStrings(dir_path, MyApplication.template_path, "/");
        dir_path.append(templateDetails.getTemplateID());

        // A download starts only when neither back.png nor front.png exists; if either file is
        // there, the folder counts as cached.
        if (!GeneralValues.fileExists(dir_path.toString() + "/back.png") && !GeneralValues.fileExists(dir_path.toString() + "/front.png")) {
            // Offline, this branch does nothing and shows no message; the tap handler has already
            // checked connectivity before calling here.
            if (GeneralValues.isOnline(getActivity())) {
                // The dialog is reused, so its text is reset to 0 % before each download.
                progress_txt.setText("0 %");
                dialog.show();

                // The same folder and "<id>.zip" name that the download writes to; the completion
                // callback captures this path to extract and delete the file.
                String zipfilepath = GeneralValues.Generate_Real_Path(dir_path.toString(), templateDetails.getTemplateID() + ".zip");

                downloadId = PRDownloader.download(templateDetails.getZipURLs(), dir_path.toString(), templateDetails.getTemplateID() + ".zip")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Integer percentage: 3,000,000 of 12,000,000 bytes gives
                                // 300,000,000 / 12,000,000 = 25.
                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                progress_txt.setText((int) progressPercent + " %");
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                // Builds a 7-Zip command from GeneralValues that extracts the zip
                                // into the template folder; the code treats only a result of 0 as
                                // success.
                                String command = GeneralValues.ZiptoUnZip(zipfilepath, dir_path.toString());
                                final int result = P7ZipApi.executeCommand(command);

                                if (result == 0) {

                                    // The zip is removed after extraction, leaving only the
                                    // extracted files that the cached check looks for.
                                    File zipFile = new File(zipfilepath);
                                    if (zipFile.exists()) {
                                        zipFile.delete();
                                    }
                                    dialog.dismiss();
                                    // front.png is decoded and resized to the layout size, then
                                    // stored under "FrameBitmap", with the folder path stored
                                    // under "Filepath", for code outside this class.
                                    Bitmap frameBitmap = Util.CreateFilePathBitmap(dir_path.toString() + "/front.png", -1);
                                    frameBitmap = Util.ResizeBitmap(frameBitmap, layoutWidth, layoutHeight);
                                    MyApplication.Bitmap.put("FrameBitmap", frameBitmap);
                                    MyApplication.FilePath.put("Filepath", dir_path.toString());


                                    // The app-open ad state is cleared before the app leaves for
                                    // the gallery.
                                    AppOpenManager.isShowingAd = false;
                                    AppOpenManager.appOpenAd = null;

                                    // Fragment_position is set to 0 before the gallery opens
                                    // through HomeActivity's easyImage; the picked image is
                                    // handled outside this class.
                                    GeneralValues.Fragment_position = 0;
                                    HomeActivity.easyImage.openGallery(getActivity());

                                } else {
                                    // On failed extraction the dialog closes with a message. Partly
                                    // extracted images are deleted, so the next tap downloads
                                    // again instead of taking them as cached.
                                    File zipFile = new File(zipfilepath);
                                    if (zipFile.exists()) {
                                        zipFile.delete();
                                    }
                                    GeneralValues.unpackFailed(getActivity(), dialog, dir_path.toString() + "/back.png", dir_path.toString() + "/front.png");
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // The message is the connection exception joined with an empty
                                // string, which reads "null" when there is none. Closing the
                                // dialog lets the user tap again.
                                Toast.makeText(getActivity(), error.getConnectionException() + "", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });

            }
        } else {

            // Cached path: the same hand-off as after a successful extraction, with no dialog.
            Bitmap frameBitmap = Util.CreateFilePathBitmap(dir_path.toString() + "/front.png", -1);
            frameBitmap = Util.ResizeBitmap(frameBitmap, layoutWidth, layoutHeight);
            MyApplication.Bitmap.put("FrameBitmap", frameBitmap);
            MyApplication.FilePath.put("Filepath", dir_path.toString());

            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;

            GeneralValues.Fragment_position = 0;
            HomeActivity.easyImage.openGallery(getActivity());

        }
    }
}
