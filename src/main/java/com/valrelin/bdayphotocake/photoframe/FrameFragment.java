/*
 * Lists frames read once from the Firebase "Frame" node in a two-column grid, optionally with
 * native-ad placeholders, and prepares the chosen frame for editing. LoadData checks connectivity,
 * maps each child to a FrameModel and passes a non-empty list to showFrames, which attaches the
 * adapter. Tapping a tile copies its id and zip URL into the shared frameDetails field, then calls
 * DownloadDone with its X, Y, W, H, width and height. DownloadDone reuses the unpacked PNG or
 * downloads and extracts the zip behind a non-cancelable progress dialog. It then stores the path,
 * a resized bitmap and the six values in MyApplication's static maps and opens the gallery.
 */
package com.valrelin.bdayphotocake.photoframe;

import android.app.Dialog;
import android.content.res.Resources;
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
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.model.FrameDetails;
import com.valrelin.bdayphotocake.model.FrameModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class FrameFragment extends Fragment implements View.OnClickListener {

    public RecyclerView rvimage;
    public LinearLayout progressbar, no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;
    public int displayHeight, layoutHeight, displayWidth, layoutWidth;

    /**
     * Set on each tap and read by DownloadDone and its download callbacks, so it must not change
     * while a download runs.
     */
    FrameDetails frameDetails;
    public Dialog dialog;
    int downloadId;
    public TextView progress_txt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_frame_background_template, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayHeight = metrics.heightPixels;
        displayWidth = metrics.widthPixels;
        // getDimension returns pixels as a float, so each copy is rounded before both are
        // subtracted: a 2000 px screen with a 150 px dimension gives 2000 - 300 = 1700, the height
        // every frame bitmap is resized to.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        layoutWidth = displayWidth;

        rvimage = v.findViewById(R.id.rvimage);

        progressbar = v.findViewById(R.id.progressbar);
        no_internet_fragment = v.findViewById(R.id.no_internet_fragment);
        TextView taptoretry = v.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = v.findViewById(R.id.rl_tab_viewpager);
        // One dialog per view, reused for every download; its progress_txt is rewritten by the
        // progress callback.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = getLayoutInflater().inflate(R.layout.dialog_download_zip_file, null);
        dialog.setContentView(contentView);
        // The back key cannot close it, so it stays until code dismisses it.
        dialog.setCancelable(false);
        progress_txt = contentView.findViewById(R.id.progress_txt);
        // Must run last, since LoadData uses the views assigned above.
        LoadData();
        return v;
    }

    /**
     * Online, it shows the spinner and hides the grid while the node is read; offline, it shows
     * the retry panel and makes no request.
     */
    public final void LoadData() {
        if (GeneralValues.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            // A single-value listener fires once and is then removed, so later database changes do
            // not refresh the grid.
            FirebaseDatabase.getInstance().getReference("Frame").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    ArrayList<FrameModel> frame_list = new ArrayList<>();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        FrameModel frameModel = child.getValue(FrameModel.class);
                        frame_list.add(frameModel);
                    }
                    if (frame_list.size() >= 1) {
                        showFrames(frame_list);
                    } else {
                        // With no children the spinner goes away but the grid and retry panel both
                        // stay hidden, leaving a blank area.
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read only hides the spinner; the retry panel is not shown.
                    progressbar.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }
    }

    public final void showFrames(ArrayList<FrameModel> frame_list) {
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two columns match the half-screen tile width used in onBindViewHolder.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);

        if (frame_list.size() >= 1) {
            // Connectivity is checked again; if it dropped since the read, the grid is visible but
            // no adapter is attached.
            if (GeneralValues.isOnline(getActivity())) {
                if (GeneralValues.NativeAdsSucessFailed) {
                    // The reset to -1 costs one extra frame per later cycle: with CountnativeAd 2,
                    // placeholders land at index 3 and then 8, after frames 3 to 6.
                    int count = 0;
                    ArrayList<FrameModel> newlist = new ArrayList<>();
                    for (int j = 0; j < frame_list.size(); j++) {
                        FrameModel frame = frame_list.get(j);
                        newlist.add(frame);
                        // Each time count reaches CountnativeAd, a placeholder whose thumb is
                        // "nads" is appended after the frame just added. Resetting count to -1
                        // makes the next increment restart at 0. With CountnativeAd 2, the first
                        // placeholder lands at index 3, after three frames.
                        if (count == GeneralValues.CountnativeAd) {
                            FrameModel adSlot = new FrameModel();
                            adSlot.setThumb("nads");
                            newlist.add(adSlot);
                            count = -1;
                        } else {
                            count++;
                        }
                    }
                    // getItemViewType tells placeholders apart only by that "nads" thumb.
                    FrameAdapter frameAdapter = new FrameAdapter(newlist);
                    rvimage.setAdapter(frameAdapter);
                } else {
                    FrameAdapter frameAdapter = new FrameAdapter(frame_list);
                    rvimage.setAdapter(frameAdapter);
                }
            }
        }
    }

    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<FrameModel> frame_list;

        public FrameAdapter(ArrayList<FrameModel> frame_list) {
            this.frame_list = frame_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 0 gets the ad layout.
            if (viewType == 0) {
                View normal_view = inflateItem(parent, R.layout.item_frame_background_template, parent, false);
                return new ViewHolder(normal_view);
            } else {
                View native_view = inflateItem(parent, R.layout.nativeviewtemplate, parent, false);
                return new NativeHolder(native_view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                int tileWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                // Tile width is half the system display width and the height keeps the frame's
                // ratio in integer arithmetic: on a 1080 px screen a 600 x 900 frame gets 540 x
                // 540*900/600 = 810. getWidth must be non-zero.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tileWidth, tileWidth * frame_list.get(viewHolder.getAdapterPosition()).getHeight() / frame_list.get(viewHolder.getAdapterPosition()).getWidth());
                viewHolder.thumb_view.setLayoutParams(layoutParams);
                viewHolder.thumb_view.setImageURI(frame_list.get(viewHolder.getAdapterPosition()).getThumb());

                // A new tint is drawn on every bind, so a tile's background color changes when it
                // is rebound.
                int color = randomTint();
                viewHolder.fl_video_thumb.setBackgroundColor(color);
                viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener reads getAdapterPosition at click time, so it acts on the
                        // item now at that holder's position.
                        if (GeneralValues.isOnline(getActivity())) {
                            if (frame_list != null) {
                                frameDetails = new FrameDetails();
                                frameDetails.setFrameID(frame_list.get(viewHolder.getAdapterPosition()).getId());
                                frameDetails.setZipURLs(frame_list.get(viewHolder.getAdapterPosition()).getZip());
                                DownloadDone(frame_list.get(viewHolder.getAdapterPosition()).getX(), frame_list.get(viewHolder.getAdapterPosition()).getY(), frame_list.get(viewHolder.getAdapterPosition()).getW(), frame_list.get(viewHolder.getAdapterPosition()).getH(), frame_list.get(viewHolder.getAdapterPosition()).getWidth(), frame_list.get(viewHolder.getAdapterPosition()).getHeight());
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (holder instanceof NativeHolder) {
                NativeHolder nativeHolder = (NativeHolder) holder;
                // The one shared ad in GeneralValues.mNativeAd is bound into every placeholder;
                // when it is null the card keeps its inflated content.
                NativeAd nativeAd = GeneralValues.mNativeAd;
                if (nativeAd != null) {
                    NativeAdView adView = nativeHolder.nativeAdView;
                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    NativeAd.Image icon = nativeAd.getIcon();
                    // With a main image, the ImageView shows it and the MediaView is hidden;
                    // without one, the MediaView renders the media content, so only one of the two
                    // is visible.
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
                    // Called after every asset view is filled, so the ad is registered with the
                    // finished view.
                    adView.setNativeAd(nativeAd);
                }
            }
        }

        public View inflateItem(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
            // attachToRoot is false here because RecyclerView adds item views itself.
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the exact string "nads" marks a placeholder; any other thumb is a frame tile.
            if (!frame_list.get(position).getThumb().equals("nads")) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return frame_list.size();
        }

        public class NativeHolder extends RecyclerView.ViewHolder {
            public NativeAdView nativeAdView;

            public NativeHolder(View view) {
                super(view);
                // Registers each asset view so onBindViewHolder can fetch it through the
                // NativeAdView getters; the R.id.ad_media view must be a MediaView or the cast
                // throws.
                nativeAdView = (NativeAdView) view.findViewById(R.id.ad_view);
                nativeAdView.setImageView(view.findViewById(R.id.ad_media_image));
                nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
            }
        }

        /**
         * Starts from white's channels, adds nextInt(256) to each and fixes alpha at 50; seeding
         * from the current millisecond gives tiles bound in the same millisecond the same color.
         */
        public int randomTint() {
            int r = Color.red(Color.WHITE);
            int g = Color.green(Color.WHITE);
            int b = Color.blue(Color.WHITE);

            Random rnd = new Random(System.currentTimeMillis());
            r = r + rnd.nextInt(256);
            g = g + rnd.nextInt(256);
            b = b + rnd.nextInt(256);
            int alpha = 50;
            return Color.argb(alpha, r, g, b);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;

            public ViewHolder(View itemView) {
                super(itemView);
                this.thumb_view = itemView.findViewById(R.id.thumb_view);
                this.fl_video_thumb = itemView.findViewById(R.id.fl_video_thumb);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only the retry text is handled: it reloads when online, otherwise it toasts and leaves
        // the retry panel as it is.
        if (view.getId() == R.id.taptoretry) {
            if (GeneralValues.isOnline(getActivity())) {
                LoadData();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reuses an unpacked frame when <frame_path>/<id>/<id>.png exists. Otherwise it downloads
     * <id>.zip into that folder, extracts it there and deletes the zip. Either way, once the PNG
     * is there, it stores the frame path, a bitmap resized to layoutWidth x layoutHeight and the
     * six placement values in MyApplication, then opens the gallery.
     */
    public void DownloadDone(int X, int Y, int W, int H, int Width, int Height) {
        // Files live under frame_path/<id>, and the PNG named after the id marks an unpacked
        // frame: id f12 is looked for at <frame_path>/f12/f12.png.
        String dir_path = new StringBuilder().append(MyApplication.frame_path).append("/").append(frameDetails.getFrameID()).toString();
        if (!GeneralValues.fileExists(new StringBuilder().append(dir_path).append("/").append(frameDetails.getFrameID()).append(".png").toString())) {
            // Offline at this point, nothing happens: no dialog and no toast.
            if (GeneralValues.isOnline(getActivity())) {
                // Reset because the dialog still shows the last download's percentage.
                progress_txt.setText("0 %");
                dialog.show();
                final String zipfilepath = GeneralValues.Generate_Real_Path(dir_path, frameDetails.getFrameID() + ".zip");
                downloadId = PRDownloader.download(frameDetails.getZipURLs(), dir_path, frameDetails.getFrameID() + ".zip").build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        long per;
                        // Integer percent, multiplied before dividing: 2,500,000 of 10,000,000
                        // bytes gives 250,000,000 / 10,000,000 = 25 %.
                        per = progress.currentBytes * 100 / progress.totalBytes;
                        progress_txt.setText((int) per + " %");
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Only a 0 result from P7ZipApi continues. Either way the zip is deleted,
                        // since later taps look for the PNG instead.
                        int result_val = P7ZipApi.executeCommand(GeneralValues.ZiptoUnZip(zipfilepath, dir_path));
                        if (result_val == 0) {
                            if (new File(zipfilepath).exists()) {
                                new File(zipfilepath).delete();
                            }
                            // The dialog closes before the bitmap is decoded and resized.
                            dialog.dismiss();
                            try {
                                // Stored first, because the next line reads it back through
                                // GetFilePath("Frame") to decode the bitmap.
                                MyApplication.FilePath.put("Frame", dir_path + "/" + frameDetails.getFrameID() + ".png");
                                MyApplication.Bitmap.put("FrameBitmap", Util.ResizeBitmap(Util.CreateFilePathBitmap(MyApplication.MyApp().GetFilePath("Frame"), -1), layoutWidth, layoutHeight));
                                MyApplication.Width.put("Width", Width);
                                MyApplication.Height.put("Height", Height);
                                MyApplication.X.put("X", X);
                                MyApplication.Y.put("Y", Y);
                                MyApplication.W.put("W", W);
                                MyApplication.H.put("H", H);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            GeneralValues.Fragment_position = 1;
                            HomeActivity.easyImage.openGallery(getActivity());
                        } else {
                            // A partly unpacked png would pass for an unpacked frame on the next tap.
                            GeneralValues.unpackFailed(getActivity(), dialog, zipfilepath, dir_path + "/" + frameDetails.getFrameID() + ".png");
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Shows the connection exception as text and closes the dialog; nothing is
                        // stored, so a later tap starts the download again.
                        Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        } else {
            // Reuse path: no dialog or download, and the same values a fresh unpack stores are
            // stored at once.
            try {
                MyApplication.FilePath.put("Frame", dir_path + "/" + frameDetails.getFrameID() + ".png");
                MyApplication.Bitmap.put("FrameBitmap", Util.ResizeBitmap(Util.CreateFilePathBitmap(MyApplication.MyApp().GetFilePath("Frame"), -1), layoutWidth, layoutHeight));
                MyApplication.Width.put("Width", Width);
                MyApplication.Height.put("Height", Height);
                MyApplication.X.put("X", X);
                MyApplication.Y.put("Y", Y);
                MyApplication.W.put("W", W);
                MyApplication.H.put("H", H);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            GeneralValues.Fragment_position = 1;
            HomeActivity.easyImage.openGallery(getActivity());
        }
    }

}
