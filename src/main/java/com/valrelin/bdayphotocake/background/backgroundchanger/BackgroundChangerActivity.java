/*
 * Runs a photo editor screen. A photo is scaled and placed as a movable layer inside relSave, over
 * a background image whose size sets relSave's size, and stickers and text can be laid on top.
 * Background and sticker catalogues are read once from Firebase. A tapped background is downloaded
 * as a zip, unpacked with 7-Zip and applied. Photos go to and from BackgroundCutOutActivity as
 * files in app-private storage under request code 50, and come back through SetImage or
 * updateCutout. Saving captures relSave on the UI thread, writes a PNG on a worker thread, then
 * opens ShareActivity after an interstitial callback.
 */
package com.valrelin.bdayphotocake.background.backgroundchanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hzy.libp7zip.P7ZipApi;
import com.valrelin.bdayphotocake.AppOpenManager;
import com.valrelin.bdayphotocake.GeneralValues;
import com.valrelin.bdayphotocake.InterstitialAdsUtils;
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.ShareActivity;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.background.backgroundchanger.text.TextEditorFragment;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutActivity;
import com.valrelin.bdayphotocake.model.BackgroundDetails;
import com.valrelin.bdayphotocake.model.BackgroundModel;
import com.valrelin.bdayphotocake.model.WidthHeightModel;
import com.valrelin.bdayphotocake.sticker.CategorySticker;
import com.valrelin.bdayphotocake.sticker.HomeStickerModel;
import com.valrelin.bdayphotocake.sticker.StickerModel;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

/**
 * Serves as the click listener for the toolbar buttons and retry links registered in onCreate.
 * onClick dispatches on the view id.
 */
public class BackgroundChangerActivity extends AppCompatActivity implements View.OnClickListener {
    public ProgressBar progressbar;
    public RelativeLayout llTop;
    public ImageView frameImage;
    public RelativeLayout relSave;

    public LinearLayout llbackground;
    public LinearLayout lladdimage;
    public LinearLayout lleditor;
    public LinearLayout llflip;
    public RelativeLayout rlTopView;

    private EasyImage easyImage;
    /**
     * The RelativeLayout of the current photo layer. It is null until selectStickerLayout first
     * runs, and again just after onActivityResult removes a replaced layer.
     */
    public RelativeLayout selectedLayout = null;
    /**
     * Stays -1 until a layer is selected. After that it is the layer's index into layoutSizes, not
     * its position in stickerLayouts.
     */
    public int selectedLayoutIndex = -1;
    public int currentLayoutIndex = 0;
    public int currentWidth = 0, currentHeight = 0, layoutId = 1;
    /**
     * Photo layers, newest first, because SetImage inserts each new layer at index 0.
     */
    public ArrayList<View> stickerLayouts;
    /**
     * Indexed by the Integer tag on each layer's thumb view. Entries are appended and never
     * removed in this class, so the tag of an older layer keeps pointing at its own size after
     * newer layers are added or layers are dropped.
     */
    public ArrayList<WidthHeightModel> layoutSizes;
    /**
     * foregroundView, thumbView and cutCutView are children 1, 0 and 2 of the selected layer: the
     * visible, possibly rounded photo, the hidden plain bitmap, and the hidden source that the
     * edit and reset paths read from.
     */
    public ImageView foregroundView = null;
    public ImageView thumbView = null;
    public ImageView cutCutView = null;
    public Bitmap currentBitmap = null;
    /**
     * Corner size given to createRoundedBitmap. It is 1 for a cut-out photo and otherwise a sixth
     * of the shorter side, and it is also written into the foreground's content description.
     */
    public int cutoutMargin;
    /**
     * Read in EditCutout.onPostExecute to choose between UCrop and BackgroundCutOutActivity. The
     * editor button sets it to false before starting the task.
     */
    public boolean needsCrop = false;
    public boolean allowTouch = true;
    public boolean isProcessing = false;
    /**
     * Bounds that every background bitmap is resized into. They are set in onCreate before the
     * first background is applied.
     */
    public int layoutHeight, layoutWidth;
    public int displayHeight, displayWidth;

    public RelativeLayout rl_background_layout;
    public RelativeLayout rl_background;
    public LinearLayout background_progressbar;
    public LinearLayout background_no_internet;
    public RecyclerView rvbackground;
    BackgroundDetails backgroundDetails;
    int downloadId;
    public Dialog background_dialog;
    public TextView background_progress_txt;

    /**
     * Static text sticker that cancelTextEdit sends a cancel event to. While it is null,
     * cancelTextEdit returns at once.
     */
    public static TextStickerView currentTextSticker;
    public ArrayList<CategorySticker> cat_list = null;
    public RelativeLayout rl_sticker_layout;
    public LinearLayout sticker_progressbar;
    public LinearLayout sticker_no_internet;
    public ViewPager vp_sticker;
    public RelativeLayout rl_tab_vp;
    /**
     * Maps each child name of the Sticker node other than "Category" to its sticker list.
     * StickerAdapter looks pages up here by category name.
     */
    public HashMap<String, ArrayList<StickerModel>> cat_sticker_list;
    public TabLayout tab_sticker;
    /**
     * StickerViews added to relSave, in insertion order. onTop moves one to the end and
     * onDeleteClick removes it.
     */
    private ArrayList<View> mViews;
    /**
     * The sticker currently in edit mode. It is null until addStickerView runs for the first time.
     */
    public StickerView mCurrentView;

    public static int pendingTextIndex;
    public String stickerText;
    public Typeface textTypeface;
    public int textColor;
    public int textBackgroundColor;
    /**
     * The capture of relSave that SavePhoto.onPreExecute hands to createfinalbitmap on the worker
     * thread.
     */
    Bitmap relativelayoutbitmap = null;
    private InterstitialAd mInterstitialAd;
    /**
     * The intent PassIntent starts, either when the interstitial is dismissed or at once when no
     * ad is loaded.
     */
    Intent ActivityIntent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_changer);
        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Sticker edit mode and any text gesture are ended before SavePhoto captures relSave, so
        // the capture reflects the state after both calls.
        findViewById(R.id.top_bar_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerEdit();
                cancelTextEdit();
                new SavePhoto().execute("");
            }
        });

        // The chooser offers camera and gallery and allows several picks, but onActivityResult
        // only uses the first picked file.
        easyImage = new EasyImage.Builder(this)
                .setChooserTitle("Pick media")
                .setCopyImagesToPublicGalleryFolder(false)
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();

        // Both lists and the display size must be ready before SetImage runs further down, since
        // SetImage appends to them and scales by the display size.
        stickerLayouts = new ArrayList<>();
        layoutSizes = new ArrayList<>();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;
        MyApplication.MyApp().displayWidth = displayWidth;


        progressbar = findViewById(R.id.progressbar);
        llTop = findViewById(R.id.llTop);
        frameImage = (ImageView) findViewById(R.id.frameImage);
        relSave = findViewById(R.id.relSave);

        llbackground = findViewById(R.id.llbackground);
        lladdimage = findViewById(R.id.lladdimage);
        lleditor = findViewById(R.id.lleditor);
        llflip = findViewById(R.id.llflip);

        findViewById(R.id.ll_sticker).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);

        rlTopView = findViewById(R.id.rlTopView);
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        // The editing area is the full screen width by the screen height minus R.dimen.fivezero
        // taken twice. SetBackground resizes into these bounds, so they must be computed before it
        // is called below.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        layoutWidth = displayWidth;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutParams.height = layoutHeight;
        llTop.setLayoutParams(layoutParams);
        llTop.requestLayout();

        LoadInterstitialAd();

        // The "imageUri" extra is a file name in app-private storage, read through openFileInput.
        // A missing file yields a null bitmap, which SetImage ignores without showing the toast.
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                SetImage(CreateURIBitmap(getIntent().getStringExtra("imageUri")), true);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_SHORT).show();
            }
        }

        // Applies the stored background path. Inside SetBackground, any failure falls back to the
        // bundled bg.png asset.
        SetBackground(MyApplication.MyApp().GetFilePath("Background"));

        llbackground.setOnClickListener(this);
        lladdimage.setOnClickListener(this);
        lleditor.setOnClickListener(this);
        llflip.setOnClickListener(this);

        // Any touch on relSave that reaches this listener ends sticker edit mode first.
        relSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onRelSaveTouch(v, event);
            }
        });


        rl_background_layout = findViewById(R.id.rl_background_layout);
        rl_background = findViewById(R.id.rl_background);
        rvbackground = findViewById(R.id.rvbackground);
        background_progressbar = findViewById(R.id.background_progressbar);
        background_no_internet = findViewById(R.id.background_no_internet);
        findViewById(R.id.background_taptoretry).setOnClickListener(this);

        // One non-cancelable dialog is reused for every background zip download. DownloadDone
        // resets its text to 0 % before showing it.
        background_dialog = new Dialog(BackgroundChangerActivity.this);
        background_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View dialog = getLayoutInflater().inflate(R.layout.dialog_download_zip_file, null);
        background_dialog.setContentView(dialog);
        background_dialog.setCancelable(false);
        background_progress_txt = dialog.findViewById(R.id.progress_txt);
        LoadBackgroundData();

        // mViews must exist before addStickerView appends to it.
        mViews = new ArrayList<View>();
        rl_sticker_layout = findViewById(R.id.rl_sticker_layout);
        sticker_progressbar = findViewById(R.id.sticker_progressbar);
        sticker_no_internet = findViewById(R.id.sticker_no_internet);
        findViewById(R.id.sticker_taptoretry).setOnClickListener(this);
        rl_tab_vp = findViewById(R.id.rl_tab_vp);
        vp_sticker = findViewById(R.id.vp_sticker);
        tab_sticker = findViewById(R.id.tab_sticker);
        LoadStickerData();
    }

    /**
     * Decodes an asset, resizes it into the layout bounds, and sizes relSave to the result, so a
     * saved capture has the background's dimensions. On IOException nothing is applied and the
     * progress bar stays visible.
     */
    public void SetOfflineBackground(String path) {
        try {
            progressbar.setVisibility(View.VISIBLE);
            frameImage.setBackground(null);
            Bitmap resizebitmap = Util.ResizeBitmap(BitmapFactory.decodeStream(getAssets().open(path)), layoutWidth, layoutHeight);
            setRelSaveSize(resizebitmap.getWidth(), resizebitmap.getHeight());
            frameImage.setImageBitmap(resizebitmap);
            progressbar.setVisibility(View.INVISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like SetOfflineBackground but decodes from a file path. Any exception while decoding,
     * resizing or applying falls back to the asset bg.png.
     */
    public void SetBackground(String path) {
        try {
            progressbar.setVisibility(View.VISIBLE);
            frameImage.setBackground(null);
            Bitmap resizebitmap = Util.ResizeBitmap(Util.CreateFilePathBitmap(path, -1), layoutWidth, layoutHeight);
            setRelSaveSize(resizebitmap.getWidth(), resizebitmap.getHeight());
            frameImage.setImageBitmap(resizebitmap);
            progressbar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            SetOfflineBackground("bg.png");
        }
    }

    /**
     * The argument is opened with openFileInput, so it must be a plain file name in this app's
     * private files directory, whatever the parameter name says. Returns null when the file is
     * missing or cannot be read.
     */
    public final Bitmap CreateURIBitmap(String imageUri) {
        Bitmap bitmap = null;
        try {
            FileInputStream fs = openFileInput(imageUri);
            bitmap = BitmapFactory.decodeStream(fs);
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Gives a touch listener only to the layer at layout_index, through selectStickerLayout, and
     * clears the listener of every other layer. Because SetImage inserts at 0, index 0 is the
     * newest layer.
     */
    public final void selectLayout(int layout_index) {
        currentLayoutIndex = layout_index;
        for (int i = 0; i < stickerLayouts.size(); i++) {
            if (layout_index == i) {
                selectStickerLayout(stickerLayouts.get(i));
            } else {
                stickerLayouts.get(i).setOnTouchListener(null);
            }
        }
    }

    /**
     * Builds a photo layer: a RelativeLayout holding three ImageViews in a fixed order that
     * selectStickerLayout reads by position (0 hidden thumb, 1 visible foreground, 2 hidden
     * cut-out source). The layer is added to relSave and to the front of stickerLayouts, then
     * selected. A null bitmap does nothing.
     */
    public void SetImage(Bitmap bitmap, boolean iscutcut) {
        if (bitmap != null) {
            Bitmap finalBitmap = bitmap;
            int targetScreenWidth = displayWidth, deviceHeight = displayHeight;
            float bitmapWidthF = finalBitmap.getWidth();
            float bitmapHeightF = finalBitmap.getHeight();
            float widthRatio = bitmapWidthF / bitmapHeightF;
            float heightRatio = bitmapHeightF / bitmapWidthF;
            // The height budget is the screen height minus 120 px, while the width budget is the
            // full screen width.
            float calculatedHeight = deviceHeight - 120;
            float calculatedWidth = targetScreenWidth;

            // Fits by width unless the bitmap is narrower than the screen and taller than the
            // budget. On a 1080x1920 screen, 2000x1500 becomes 1080x810. 600x400 is scaled up to
            // 1080x720. 800x3000 fits by height and becomes 480x1800, since 1800 * 800 / 3000 =
            // 480.
            if (bitmapWidthF > targetScreenWidth || bitmapHeightF <= calculatedHeight) {
                calculatedHeight = targetScreenWidth * heightRatio;
            } else {
                calculatedWidth = calculatedHeight * widthRatio;
            }

            finalBitmap = Bitmap.createScaledBitmap(finalBitmap, (int) calculatedWidth, (int) calculatedHeight, false);

            int targetMask;
            int w = finalBitmap.getWidth();
            int h = finalBitmap.getHeight();

            WidthHeightModel widthHeightModel = new WidthHeightModel();
            widthHeightModel.height = h;
            widthHeightModel.width = w;

            // The size is appended, and the thumb's tag set below is its position in layoutSizes.
            // That tag is what links this layer to its size later.
            layoutSizes.add(widthHeightModel);

            RelativeLayout layout = new RelativeLayout(getApplicationContext());
            layout.setId(layoutId);

            ImageView thumb_photo = new ImageView(getApplicationContext());
            thumb_photo.setImageBitmap(finalBitmap);
            thumb_photo.setTag(layoutSizes.size() - 1);
            thumb_photo.setVisibility(View.INVISIBLE);
            layout.addView(thumb_photo);

            ImageView sticker_photo = new ImageView(getApplicationContext());
            ImageView sticker_cutcut = new ImageView(getApplicationContext());

            FrameLayout.LayoutParams back_layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            back_layout.gravity = Gravity.CENTER;
            sticker_photo.setLayoutParams(back_layout);

            // A cut-out photo is shown as it is, with a margin of 1. Any other photo gets rounded
            // corners of a sixth of its shorter side. For example, 1080x810 gives (810 / 3) / 2 =
            // 135, and a square uses its width.
            if (iscutcut) {
                // The flag is stored as a String tag here. EditCutout compares it through
                // toString, which also matches the Integer tags that updateCutout writes.
                sticker_cutcut.setTag("1");
                sticker_photo.setImageBitmap(finalBitmap);
                cutoutMargin = 1;
            } else {
                sticker_cutcut.setTag("0");
                if (h < w) {
                    targetMask = (h / 3) / 2;
                } else {
                    if (w < h) {
                        targetMask = (w / 3) / 2;
                    } else {
                        targetMask = (w / 3) / 2;
                    }
                }
                cutoutMargin = targetMask;
                sticker_photo.setImageBitmap(GeneralValues.createRoundedBitmap(finalBitmap, targetMask, w, h));
                sticker_photo.setImageAlpha(255);
            }

            // The foreground tag is "0" on every new layer. The editor button calls
            // resetCutCutPreview only when this tag reads "1".
            sticker_photo.setTag("0");
            sticker_photo.setContentDescription(cutoutMargin + "");

            layout.addView(sticker_photo);

            sticker_cutcut.setImageBitmap(finalBitmap);
            sticker_cutcut.setVisibility(View.INVISIBLE);
            layout.addView(sticker_cutcut);

            // These fields are set to the new layer's views before selectLayout(0) reads the same
            // views back from the layer.
            foregroundView = sticker_photo;
            thumbView = thumb_photo;
            cutCutView = sticker_cutcut;

            stickerLayouts.add(0, layout);
            relSave.addView(layout);

            selectLayout(0);
        }
    }

    /**
     * Centres relSave and sets its size to the background bitmap's size. The width is stored in
     * MyApp's displayHeight field and the height in its displayOffset field, in that order.
     */
    public final void setRelSaveSize(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relSave.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.width = width;
        layoutParams.height = height;
        MyApplication.MyApp().displayHeight = width;
        MyApplication.MyApp().displayOffset = height;
        relSave.setLayoutParams(layoutParams);
        relSave.requestLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                // Only the first picked file is sent on, even though multiple selection is
                // enabled.
                if (imageFiles.length > 0) {
                    if (imageFiles[0].getFile() != null) {
                        Intent intent = new Intent(getApplicationContext(), BackgroundCutOutActivity.class);
                        intent.putExtra("imageUri", Uri.fromFile(imageFiles[0].getFile()).toString());
                        startActivityForResult(intent, 50);
                    }
                } else {
                    Toast.makeText(BackgroundChangerActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onImagePickerError(@NonNull Throwable error, @NonNull MediaSource source) {
                error.printStackTrace();
            }

            @Override
            public void onCanceled(@NonNull MediaSource source) {

            }
        });
        if (requestCode == 50 && resultCode == Activity.RESULT_OK && data != null) {
            // isFromEdit comes from EditCutout's launch, so the returned file replaces the current
            // layer's images in place, with no new layer.
            if (data.getBooleanExtra("isFromEdit", false)) {
                updateCutout(CreateURIBitmap(data.getStringExtra("imageUri")), true);
            } else {
                // The layer whose thumb tag equals the current thumb's tag is dropped from the
                // list and its view is removed from relSave. The last list entry, which is the
                // oldest remaining layer, is selected. SetImage then adds the returned photo and
                // selects it.
                for (int i = 0; i < stickerLayouts.size(); i++) {
                    if ((int) ((RelativeLayout) stickerLayouts.get(i)).getChildAt(0).getTag() == (int) thumbView.getTag()) {
                        stickerLayouts.remove(i);
                        break;
                    }
                }
                relSave.removeView(selectedLayout);
                selectedLayout = null;
                if (stickerLayouts.size() != 0) {
                    selectStickerLayout(stickerLayouts.get(stickerLayouts.size() - 1));
                }
                // isFromCutCut defaults to true when the extra is absent, which shows the photo
                // without rounding.
                SetImage(CreateURIBitmap(data.getStringExtra("imageUri")), data.getBooleanExtra("isFromCutCut", true));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (rl_background_layout.getVisibility() == View.VISIBLE) {
            hidePanel(rl_background_layout);
        } else if (rl_sticker_layout.getVisibility() == View.VISIBLE) {
            hidePanel(rl_sticker_layout);
        } else {
            // textfragmentopen is raised by the text button. popBackStack removes the fragment
            // that openTextEditor added to the back stack.
            if (GeneralValues.textfragmentopen) {
                GeneralValues.textfragmentopen = false;
                getSupportFragmentManager().popBackStack();
            } else {
                final Dialog dialog = new Dialog(this, R.style.DarkDialogTheme);
                dialog.setContentView(R.layout.dialog_exit_app);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
                // The exit dialog layout's two buttons are relabelled: btn_later becomes NO, which
                // only dismisses, and btn_rate_as becomes YES.
                text_title.setText("Are you sure you want to exit without save changes?");
                TextView textView_later = (TextView) dialog.findViewById(R.id.btn_later);
                textView_later.setText("NO");
                TextView textView_rateus = (TextView) dialog.findViewById(R.id.btn_rate_as);
                textView_rateus.setText("YES");
                textView_later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                textView_rateus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        currentBitmap = null;
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lladdimage:
                clearStickerEdit();
                cancelTextEdit();
                // Both AppOpenManager static fields are reset before the gallery opens.
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                easyImage.openGallery(BackgroundChangerActivity.this);
                break;
            case R.id.llbackground:
                clearStickerEdit();
                cancelTextEdit();
                toggleSlidePanel(rl_background_layout);
                break;
            case R.id.lleditor:
                clearStickerEdit();
                cancelTextEdit();
                // With needsCrop false, EditCutout goes to BackgroundCutOutActivity, not UCrop.
                needsCrop = false;
                if (foregroundView != null) {
                    if (foregroundView.getTag().toString().equals("1")) {
                        resetCutCutPreview();
                    }
                    new EditCutout().execute();
                }
                break;
            case R.id.llflip:
                clearStickerEdit();
                cancelTextEdit();
                if (foregroundView != null) {
                    // preScale(-1, 1) mirrors the image horizontally. The flipped bitmap replaces
                    // the foreground and thumb images and becomes currentBitmap. Selecting the
                    // layer again refreshes the shared fields from its children.
                    Bitmap foregroundBitmap = ((BitmapDrawable) foregroundView.getDrawable()).getBitmap();
                    final Matrix matrix = new Matrix();
                    matrix.preScale(-1.0f, 1.0f);
                    Bitmap flippedBitmap = Bitmap.createBitmap(foregroundBitmap, 0, 0, foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), matrix, true);
                    if (flippedBitmap != null && foregroundView != null) {
                        foregroundView.setImageBitmap(flippedBitmap);
                        thumbView.setImageBitmap(flippedBitmap);
                        currentBitmap = flippedBitmap;
                        selectStickerLayout(selectedLayout);
                    }
                }
                break;
            case R.id.ll_sticker:
                clearStickerEdit();
                cancelTextEdit();
                toggleSlidePanel(rl_sticker_layout);
                break;
            case R.id.ll_text:
                clearStickerEdit();
                cancelTextEdit();
                // The flag is set before the fragment opens, so the next back press pops the
                // fragment instead of showing the exit dialog.
                GeneralValues.textfragmentopen = true;
                openTextEditor(false);
                break;
            case R.id.background_taptoretry:
                // Retry reloads only when a connection is available; otherwise a toast explains
                // why nothing happened.
                if (GeneralValues.isOnline(BackgroundChangerActivity.this)) {
                    LoadBackgroundData();
                } else {
                    Toast.makeText(BackgroundChangerActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sticker_taptoretry:
                if (GeneralValues.isOnline(BackgroundChangerActivity.this)) {
                    LoadStickerData();
                } else {
                    Toast.makeText(BackgroundChangerActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Adds a TextEditorFragment into fl_texteditorfragment, passing isEditNot in its arguments,
     * and records it on the back stack that onBackPressed pops.
     */
    public final void openTextEditor(boolean isEditNot) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            TextEditorFragment textEditorFragment = new TextEditorFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isEditNot", isEditNot);
            textEditorFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.fl_texteditorfragment, textEditorFragment);
            fragmentTransaction.addToBackStack(TextEditorFragment.class.getName());
            fragmentTransaction.commit();
        }
    }

    public final void cancelTextEdit() {
        if (currentTextSticker == null) return;
        // A cancel event ends any touch gesture in progress on the text sticker
        currentTextSticker.dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100,
                MotionEvent.ACTION_CANCEL,
                0f, 0f, 0));
    }

    /**
     * A hidden panel slides up from one parent height below over 500 ms. A visible panel gets the
     * 200 ms slide-down from createSlideOutAnimation. Visibility changes at once; only the motion
     * is animated.
     */
    public final void toggleSlidePanel(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            Animation anim = createSlideOutAnimation();
            panel.startAnimation(anim);
            panel.setVisibility(View.GONE);
        } else {
            TranslateAnimation inAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
            inAnim.setDuration(500);
            inAnim.setInterpolator(new AccelerateInterpolator());
            panel.startAnimation(inAnim);
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves from the panel's own position down by one parent height. toggleSlidePanel and
     * hidePanel both use it.
     */
    public final Animation createSlideOutAnimation() {
        TranslateAnimation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        outAnim.setDuration(200);
        outAnim.setInterpolator(new AccelerateInterpolator());
        return outAnim;
    }

    /**
     * Does nothing when the panel is already hidden, so onBackPressed can use it as a check as
     * well as an action.
     */
    public final void hidePanel(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideOutAnimation());
            panel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Makes a layer current. It reads the layer's three children by position, looks up its size by
     * the thumb's Integer tag (using entry 0 if the tag is past the end), copies the thumb's
     * bitmap into currentBitmap, and attaches a new MultiTouchListener1. Nothing happens while
     * layoutSizes is empty.
     */
    public final void selectStickerLayout(View view) {
        if (layoutSizes != null && layoutSizes.size() > 0) {
            selectedLayout = (RelativeLayout) view;
            thumbView = (ImageView) selectedLayout.getChildAt(0);
            foregroundView = (ImageView) selectedLayout.getChildAt(1);
            cutCutView = (ImageView) selectedLayout.getChildAt(2);
            int layoutIndex = (Integer) thumbView.getTag();
            WidthHeightModel widthHeightModel;
            if (layoutSizes.size() > layoutIndex) {
                selectedLayoutIndex = layoutIndex;
                widthHeightModel = layoutSizes.get(layoutIndex);
            } else {
                selectedLayoutIndex = 0;
                widthHeightModel = layoutSizes.get(0);
            }
            currentHeight = widthHeightModel.height;
            currentWidth = widthHeightModel.width;
            currentBitmap = ((BitmapDrawable) thumbView.getDrawable()).getBitmap();
            view.setOnTouchListener(new MultiTouchListener1(this));
        }
    }

    /**
     * Rebuilds the layer's look from the plain bitmap in cutCutView. The thumb gets it unchanged.
     * The foreground gets a rounded copy at alpha 230, with its margin stored in the content
     * description. For a 900x1200 bitmap, w < h gives (900 / 3) / 2 = 150.
     */
    public void resetCutCutPreview() {
        Bitmap finalBitmap;
        finalBitmap = ((BitmapDrawable) cutCutView.getDrawable()).getBitmap();
        if (finalBitmap != null && foregroundView != null && thumbView != null) {
            foregroundView.setTag("0");
            int w = finalBitmap.getWidth();
            int h = finalBitmap.getHeight();
            if (h < w) {
                cutoutMargin = (h / 3) / 2;
            } else {
                if (w < h) {
                    cutoutMargin = (w / 3) / 2;
                } else {
                    cutoutMargin = (w / 3) / 2;
                }
            }
            thumbView.setImageBitmap(finalBitmap);
            Bitmap roundedBitmap = GeneralValues.createRoundedBitmap(finalBitmap, cutoutMargin, w, h);
            foregroundView.setContentDescription(cutoutMargin + "");
            foregroundView.setImageAlpha(230);
            foregroundView.setImageBitmap(roundedBitmap);
            currentBitmap = ((BitmapDrawable) thumbView.getDrawable()).getBitmap();
            selectStickerLayout(selectedLayout);
        }
    }

    /**
     * Puts the edited bitmap into all three views of the selected layer and writes its size into
     * that layer's layoutSizes entry, so the reselection at the end reports the new size. Does
     * nothing for a null bitmap or when no layer exists yet.
     */
    public final void updateCutout(Bitmap bitmap, boolean iscutcut) {
        if (bitmap != null && foregroundView != null) {
            foregroundView.setImageBitmap(bitmap);
            thumbView.setImageBitmap(bitmap);
            cutCutView.setImageBitmap(bitmap);
            // The cut-out flag is written here as an Integer tag, while SetImage writes Strings.
            // EditCutout reads it through toString, so both forms work.
            if (iscutcut) {
                foregroundView.setContentDescription("1");
                cutCutView.setTag(1);
            } else {
                cutCutView.setTag(0);
            }
            int index = (Integer) thumbView.getTag();
            layoutSizes.get(index).height = bitmap.getHeight();
            layoutSizes.get(index).width = bitmap.getWidth();
            currentBitmap = bitmap;
            selectStickerLayout(selectedLayout);
        }
    }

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
        super.onDestroy();
    }

    /**
     * Writes the capture of relSave that SavePhoto took on the UI thread, at relSave's size, which
     * is the background size. A copy resized to the layout bounds is shared under "ShareBitmap"
     * before the PNG is written to path. Returns null when the PNG could not be written.
     */
    public Bitmap createfinalbitmap(String path) {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            MyApplication.Bitmap.put("ShareBitmap", Util.ResizeBitmap(relativelayoutbitmap, layoutWidth, layoutHeight));
            relativelayoutbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        relativelayoutbitmap.recycle();
        System.gc();
        return relativelayoutbitmap;
    }

    /**
     * Reads the Background node once and keeps only entries whose hide value is 0. If none remain,
     * the progress bar is hidden and the grid stays invisible. Offline, the no-internet view and
     * its retry link are shown instead.
     */
    public final void LoadBackgroundData() {
        if (GeneralValues.isOnline(BackgroundChangerActivity.this)) {
            background_no_internet.setVisibility(View.INVISIBLE);
            background_progressbar.setVisibility(View.VISIBLE);
            rl_background.setVisibility(View.INVISIBLE);

            DatabaseReference backgroundRef = FirebaseDatabase.getInstance().getReference().child("Background");
            backgroundRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    ArrayList<BackgroundModel> backgrounds = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        BackgroundModel background = child.getValue(BackgroundModel.class);
                        if (background.getHide() == 0) {
                            backgrounds.add(background);
                        }
                    }
                    if (backgrounds.size() >= 1) {
                        showBackgrounds(backgrounds);
                    } else {
                        background_progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    background_progressbar.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            rl_background.setVisibility(View.INVISIBLE);
            background_progressbar.setVisibility(View.INVISIBLE);
            background_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays the backgrounds out in a four-column vertical staggered grid. The adapter is set only
     * for a non-empty list.
     */
    public final void showBackgrounds(ArrayList<BackgroundModel> backgrounds) {
        background_progressbar.setVisibility(View.INVISIBLE);
        rl_background.setVisibility(View.VISIBLE);
        rvbackground.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        rvbackground.setHasFixedSize(true);
        if (backgrounds.size() >= 1) {
            BackgroundAdapter backgroundAdapter = new BackgroundAdapter(backgrounds);
            rvbackground.setAdapter(backgroundAdapter);
        }
    }

    /**
     * Applies the background in backgroundDetails. Its PNG lives at background_path/ID/ID.png. If
     * that file exists it is applied at once; otherwise ID.zip is downloaded into the same folder
     * behind the progress dialog, unpacked and applied. The path is stored under "Background", the
     * key onCreate passes to GetFilePath.
     */
    public void DownloadDone() {
        StringBuilder backgroundPath = new StringBuilder();
        backgroundPath.append(MyApplication.background_path).append("/").append(backgroundDetails.getBackgroundID());
        if (GeneralValues.fileExists(backgroundPath + "/" + backgroundDetails.getBackgroundID() + ".png")) {
            MyApplication.FilePath.put("Background", backgroundPath + "/" + backgroundDetails.getBackgroundID() + ".png");
            SetBackground(backgroundPath + "/" + backgroundDetails.getBackgroundID() + ".png");
        } else {
            // With no cached PNG and no connection, this method does nothing.
            if (GeneralValues.isOnline(BackgroundChangerActivity.this)) {
                background_progress_txt.setText("0 %");
                background_dialog.show();
                String zipfilepath = GeneralValues.Generate_Real_Path(backgroundPath.toString(), backgroundDetails.getBackgroundID() + ".zip");
                downloadId = PRDownloader.download(backgroundDetails.getZipURLs(), backgroundPath.toString(), backgroundDetails.getBackgroundID() + ".zip")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(com.downloader.Progress progress) {
                                // Whole-percent progress. For example, 512000 of 2048000 bytes
                                // gives 51200000 / 2048000 = 25 %.
                                long progressPercent = (progress.currentBytes * 100) / progress.totalBytes;
                                background_progress_txt.setText((int) progressPercent + " %");
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Only a 0 result from the 7-Zip command applies the background;
                                // either way the zip is deleted and the dialog closed.
                                int result = P7ZipApi.executeCommand(GeneralValues.ZiptoUnZip(zipfilepath, backgroundPath.toString()));
                                if (result == 0) {
                                    if (new File(zipfilepath).exists()) {
                                        new File(zipfilepath).delete();
                                    }
                                    background_dialog.dismiss();
                                    MyApplication.FilePath.put("Background", backgroundPath + "/" + backgroundDetails.getBackgroundID() + ".png");
                                    SetBackground(backgroundPath + "/" + backgroundDetails.getBackgroundID() + ".png");
                                } else {
                                    // A failed unpack leaves neither the zip nor a half-written
                                    // png, so the next tap downloads again.
                                    GeneralValues.unpackFailed(BackgroundChangerActivity.this, background_dialog, zipfilepath, backgroundPath + "/" + backgroundDetails.getBackgroundID() + ".png");
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // A download error shows the connection exception's text and
                                // closes the dialog. The next tap starts over, because no PNG
                                // exists yet.
                                Toast.makeText(BackgroundChangerActivity.this, "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                                background_dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Reads the Sticker node once. The child named "Category" becomes the list of tab categories,
     * and every other child becomes a StickerModel list named by its key. showStickers runs only
     * when the node has at least one child.
     */
    public final void LoadStickerData() {
        if (GeneralValues.isOnline(BackgroundChangerActivity.this)) {
            sticker_no_internet.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.VISIBLE);
            rl_tab_vp.setVisibility(View.INVISIBLE);

            DatabaseReference sticker = FirebaseDatabase.getInstance().getReference().child("Sticker");
            sticker.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    sticker_no_internet.setVisibility(View.INVISIBLE);
                    sticker_progressbar.setVisibility(View.VISIBLE);
                    ArrayList<HomeStickerModel> homeStickerModels = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        HomeStickerModel homeStickerModel = new HomeStickerModel();
                        homeStickerModel.setName(child.getKey());
                        if (homeStickerModel.getName().equals("Category")) {
                            ArrayList<CategorySticker> categoryStickers = new ArrayList<>();
                            for (DataSnapshot categorySnapshot : child.getChildren()) {
                                CategorySticker categorySticker = categorySnapshot.getValue(CategorySticker.class);
                                categoryStickers.add(categorySticker);
                            }
                            homeStickerModel.setCategoryBackgrounds(categoryStickers);
                        } else {
                            ArrayList<StickerModel> stickerModels = new ArrayList<>();
                            for (DataSnapshot stickerSnapshot : child.getChildren()) {
                                StickerModel stickerModel = stickerSnapshot.getValue(StickerModel.class);
                                stickerModels.add(stickerModel);
                            }
                            homeStickerModel.setBackgroundModels(stickerModels);
                        }
                        homeStickerModels.add(homeStickerModel);
                    }
                    if (homeStickerModels.size() >= 1) {
                        showStickers(homeStickerModels);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });

        } else {
            rl_tab_vp.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.INVISIBLE);
            sticker_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the models into cat_list and the name-keyed cat_sticker_list, then builds one pager
     * page per category. Each tab gets a custom label, and TabColorListener keeps the label
     * colours in step with selection afterwards.
     */
    public final void showStickers(ArrayList<HomeStickerModel> homeStickerModels) {
        cat_sticker_list = new HashMap<>();
        for (int i = 0; i < homeStickerModels.size(); i++) {
            if (homeStickerModels.get(i).getName().equals("Category")) {
                cat_list = homeStickerModels.get(i).getCategoryBackgrounds();
            } else {
                cat_sticker_list.put(homeStickerModels.get(i).getName(), homeStickerModels.get(i).getBackgroundModels());
            }
        }
        StickerAdapter stickerFragmentPagerAdapter = new StickerAdapter(getSupportFragmentManager(), cat_list);
        tab_sticker.setupWithViewPager(vp_sticker, false);
        vp_sticker.setAdapter(stickerFragmentPagerAdapter);
        // Tabs are styled by index, so the order of cat_list decides which tab starts in the
        // accent colour. The rest start gray.
        for (int i = 0; i < cat_list.size(); i++) {
            TabLayout.Tab tab = tab_sticker.getTabAt(i);
            if (tab != null) {
                View customView = LayoutInflater.from(tab_sticker.getContext()).inflate(R.layout.sticker_item_tab_layout, null);
                TextView tabTextView = customView.findViewById(R.id.tv_tab);
                tabTextView.setText(cat_list.get(i).getName());
                if (i == 0) {
                    tabTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tabTextView.setTextColor(getResources().getColor(R.color.colorgray));
                }
                tab.setCustomView(customView);
            }
        }
        tab_sticker.addOnTabSelectedListener(new TabColorListener(cat_list));
        sticker_progressbar.setVisibility(View.INVISIBLE);
        rl_tab_vp.setVisibility(View.VISIBLE);
    }

    /**
     * Grid adapter for the background catalogue. A tap copies the item's id and zip URL into
     * backgroundDetails and calls DownloadDone.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<BackgroundModel> background_list;

        public BackgroundAdapter(ArrayList background_list) {
            this.background_list = background_list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItem(parent, R.layout.item_frame_background_template, parent, false));
        }

        public View inflateItem(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Each cell is a quarter of the screen width and keeps the item's aspect ratio. On a
            // 1080 px screen the width is 270, and an item of 400x600 gets 270 * 600 / 400 = 405
            // px high, with integer division.
            int newWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
            int newHeight = (newWidth * background_list.get(viewHolder.getAdapterPosition()).getHeight()) / background_list.get(viewHolder.getAdapterPosition()).getWidth();

            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(newWidth, newHeight));
            // The thumb value is passed to the Fresco SimpleDraweeView as a URI string, and the
            // view loads it itself.
            viewHolder.thumb_view.setImageURI(background_list.get(viewHolder.getAdapterPosition()).getThumb());

            viewHolder.fl_video_thumb.setBackgroundColor(randomColorTint());


            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A download is only started when a connection is available. The position is
                    // read at click time, so it matches the item currently bound to this holder.
                    if (GeneralValues.isOnline(BackgroundChangerActivity.this)) {
                        if (background_list != null) {
                            backgroundDetails = new BackgroundDetails();
                            backgroundDetails.setBackgroundID(background_list.get(viewHolder.getAdapterPosition()).getId());
                            backgroundDetails.setZipURLs(background_list.get(viewHolder.getAdapterPosition()).getZip());
                            DownloadDone();
                        }
                    }else {
                        Toast.makeText(BackgroundChangerActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * The generator is unseeded, so cells bound within the same millisecond get different
         * tints. Alpha 50 keeps the tint faint.
         */
        public int randomColorTint() {
            int r = Color.red(Color.WHITE), g = Color.green(Color.WHITE), b = Color.blue(Color.WHITE);
            //Create a new instance of Random
            Random rand = new Random();
            //Mix each of the r, g, b values with a random value between 0-255.
            r = (r + rand.nextInt(256)) / 2;
            g = (g + rand.nextInt(256)) / 2;
            b = (b + rand.nextInt(256)) / 2;
            // White's channels are 255, so each averaged channel falls between 127 and 255. For
            // example, a draw of 101 gives (255 + 101) / 2 = 178.
            int finalColor = Color.argb(50, r, g, b);
            return finalColor;
        }

        @Override
        public int getItemCount() {
            return background_list.size();
        }

        /**
         * Holds the cell's frame, which takes the tint and the click, and the Fresco thumb view
         * inside it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final FrameLayout fl_video_thumb;
            public final SimpleDraweeView thumb_view;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                thumb_view = itemView.findViewById(R.id.thumb_view);
                fl_video_thumb = itemView.findViewById(R.id.fl_video_thumb);
            }
        }
    }

    /**
     * Wraps the bitmap in a StickerView that fills relSave, appends it to mViews, and makes it the
     * sticker in edit mode. As a child of relSave, it becomes part of the saved capture.
     */
    public void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                try {
                    mViews.remove(stickerView);
                    relSave.removeView(stickerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                try {
                    StickerView stickerTemp = (StickerView) mViews.remove(position);
                    mViews.add(mViews.size(), stickerTemp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        relSave.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Switches a tab's label to the accent colour on selection and back to gray on deselection.
     * Tabs without a custom view are left alone.
     */
    class TabColorListener implements TabLayout.OnTabSelectedListener {

        final ArrayList<CategorySticker> categories;

        TabColorListener(ArrayList<CategorySticker> categories) {
            this.categories = categories;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tabTextView = customView.findViewById(R.id.tv_tab);
                tabTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tabTextView = customView.findViewById(R.id.tv_tab);
                tabTextView.setTextColor(getResources().getColor(R.color.colorgray));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /**
     * One BCStickerFragment page per category, built from the category name, the display width and
     * that category's sticker list taken from cat_sticker_list. fragmentCache records the fragment
     * last instantiated at each position.
     */
    public class StickerAdapter extends FragmentStatePagerAdapter {
        public final ArrayList<CategorySticker> categories;

        public StickerAdapter(FragmentManager fm, ArrayList<CategorySticker> categories) {
            super(fm);
            this.categories = categories;
        }

        public SparseArray<Fragment> fragmentCache = new SparseArray<>();

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Fragment getItem(int position) {
            String catMode = categories.get(position).getName();
            int size = displayWidth;
            BCStickerFragment sticker = new BCStickerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cat_name", catMode);
            bundle.putInt("deviceWidth", size);
            bundle.putSerializable("data", cat_sticker_list.get(categories.get(position).getName()));
            sticker.setArguments(bundle);
            return sticker;
        }
    }

    /**
     * Ends edit mode on the previous sticker, if any, before the given one takes it.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            try {
                mCurrentView.setInEdit(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Returns false, so this listener never consumes the event and relSave's normal touch handling
     * still runs.
     */
    public boolean onRelSaveTouch(View v, MotionEvent event) {
        clearStickerEdit();
        return false;
    }

    public void clearStickerEdit() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    public void LoadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id is read from the "InterstitialKey" remote config key. Once the ad is
        // dismissed, ActivityIntent is started.
        InterstitialAd.load(this, MyApplication.MyApp().firebaseRemoteConfig.getString("InterstitialKey"), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        PassIntent();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // After a failed load mInterstitialAd stays null, so ShowInterstitial starts
                // ActivityIntent directly.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Resets the AppOpenManager statics before showing the ad. Without a loaded ad it goes
     * straight to PassIntent.
     */
    private void ShowInterstitial() {
        if (mInterstitialAd != null) {
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            mInterstitialAd.show(this);
        } else {
            PassIntent();
        }
    }

    private void PassIntent() {
        startActivity(ActivityIntent);
    }
    /**
     * Saves the composition in three steps: dialog and capture in onPreExecute on the UI thread,
     * PNG write and media registration in doInBackground, and the move to ShareActivity in
     * onPostExecute. The file field is the success signal between the last two steps.
     */
    private class SavePhoto extends AsyncTask<String, Void, String> {
        Dialog dialog;
        File file;
        @Override
        protected void onPreExecute() {
            dialog = new Dialog(BackgroundChangerActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            View view = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
            // relSave is captured here on the UI thread; doInBackground only writes the copy.
            relativelayoutbitmap = GeneralValues.drawingCacheCopy(relSave);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The file name is the current local time, formatted with a 12-hour clock and an AM/PM
            // marker, followed by .png.
            String timeStamp = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault()).format(Calendar.getInstance().getTime());
            String fname = timeStamp + ".png";
            // Output goes to a subfolder of the shared Pictures directory, which is created when
            // missing.
            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RealBdayPhotoFrame");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            if (createfinalbitmap(direct + File.separator + fname) == null) {
                // file stays null, so onPostExecute reports the failure.
                return null;
            }
            file = new File(direct + File.separator + fname);
            try {
                // Broadcast the file
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } else {
                    long fileSize = new File(file.getAbsolutePath()).length();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.SIZE, fileSize);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                    values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    // Broadcast the file
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            if (file == null) {
                Toast.makeText(BackgroundChangerActivity.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            // The share screen opens from the ad helper's onAdClosed callback. MainActivityRestart
            // is raised and the success toast is shown just before ShareActivity starts with the
            // file path.
            InterstitialAdsUtils.InterstitialKey().Installation(BackgroundChangerActivity.this, new InterstitialAdsUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    GeneralValues.MainActivityRestart = true;
                    Toast.makeText(BackgroundChangerActivity.this, "Save Successfully", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                    intent.putExtra("filepath", file.getAbsolutePath());
                    startActivity(intent);
                }
            }, true);
        }
    }
    /**
     * Sends the selected layer's cutCutView bitmap to an editor. The bitmap is read on the UI
     * thread and written as editcutcutimage.png in private files off it. It then goes to UCrop
     * when needsCrop is set, or otherwise to BackgroundCutOutActivity under request 50, whose
     * result reaches updateCutout.
     */
    public class EditCutout extends AsyncTask<String, Void, Boolean> {
        public String imageFileName;
        public Bitmap cutoutBitmap;
        public boolean isCutCut = false;

        @Override
        public void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            cutoutBitmap = ((BitmapDrawable) cutCutView.getDrawable()).getBitmap();
            // Any tag other than "0" or Integer 0 counts as a cut-out image.
            isCutCut = !cutCutView.getTag().toString().equals("0");
        }

        @Override
        public Boolean doInBackground(String... params) {
            boolean result;
            try {
                imageFileName = "editcutcutimage.png";

                // MODE_PRIVATE replaces the file's contents, so each edit overwrites the previous
                // edit file.
                FileOutputStream fs = openFileOutput(imageFileName, Context.MODE_PRIVATE);
                cutoutBitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
                fs.close();

                result = true;
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            progressbar.setVisibility(View.INVISIBLE);
            BackgroundChangerActivity activity = BackgroundChangerActivity.this;

            if (activity.needsCrop) {
                // UCrop reads the private edit file and writes its output to BlendCropImage.png in
                // the cache directory. UCrop.start(activity) reports back under UCrop's own
                // request code, not 50.
                Uri cropSourceUri = Uri.fromFile(activity.getFileStreamPath(imageFileName));
                UCrop uCrop = UCrop.of(cropSourceUri, Uri.fromFile(new File(activity.getCacheDir(), "BlendCropImage.png")));
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(activity.getResources().getColor(R.color.colorPrimary));
                options.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
                options.setRootViewBackgroundColor(activity.getResources().getColor(R.color.white));
                options.setCompressionQuality(100);
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                uCrop.withOptions(options);
                uCrop.start(activity);
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), BackgroundCutOutActivity.class);
                // The extra holds a bare file name, matching how CreateURIBitmap opens it when the
                // result returns with isFromEdit set.
                intent.putExtra("imageUri", imageFileName);
                intent.putExtra("isCutCutImage", isCutCut);
                intent.putExtra("isFromEdit", true);
                activity.startActivityForResult(intent, 50);
            }
        }
    }
}
