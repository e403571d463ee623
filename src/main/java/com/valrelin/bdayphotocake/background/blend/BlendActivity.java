/*
 * Builds one composed picture on a single screen and saves it. The picture has a background bitmap
 * fitted to the work area, photos the user picks and crops stacked as layers, stickers from a
 * Firebase-backed pager, and text from an editor fragment. onCreate sizes the work area, loads the
 * first photo from the "imageUri" extra through Glide into SetImage, applies the stored
 * background, and starts the Firebase reads for the background grid and the sticker tabs. Each
 * photo lives in its own RelativeLayout inside relSave, and selectImageLayout copies the chosen
 * layout's views and size into the shared selected* fields that the seekbars and OpacityAsyncTask
 * read. Saving runs SavePhoto, which captures relSave on the UI thread, writes the file through
 * createfinalbitmap, registers it with the media store and opens ShareActivity after an
 * interstitial.
 */
package com.valrelin.bdayphotocake.background.blend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.SeekBar;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.valrelin.bdayphotocake.background.backgroundchanger.MultiTouchListener1;
import com.valrelin.bdayphotocake.background.blend.text.TextEditorFragment;
import com.valrelin.bdayphotocake.background.seek_bar_compat.SeekBarCompat;
import com.valrelin.bdayphotocake.model.BackgroundDetails;
import com.valrelin.bdayphotocake.model.BackgroundModel;
import com.valrelin.bdayphotocake.model.WidthHeightModel;
import com.valrelin.bdayphotocake.sticker.CategorySticker;
import com.valrelin.bdayphotocake.sticker.HomeStickerModel;
import com.valrelin.bdayphotocake.sticker.StickerFragment;
import com.valrelin.bdayphotocake.sticker.StickerModel;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * The activity is both seekbar listener and click listener for its own views, so onProgressChanged
 * and onClick tell their sources apart by view id rather than by separate listener objects.
 */
public class BlendActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, StickerFragment.Host {

    public static int lastSavedId;
    /**
     * Static and public so code outside this instance can set it; cancelTextStickerTouch sends it
     * a cancel event before a panel opens, the text editor opens or a save starts.
     */
    public static TextStickerView currentTextSticker;
    public Dialog background_dialog;
    public LinearLayout ll_blendoption;
    /**
     * Holds the most recent opacity render so onProgressChanged can cancel it while it is still
     * running before starting the next one.
     */
    public OpacityAsyncTask opacityAsyncTask;
    public SeekBarCompat borderSeekbar;
    public ProgressBar progressbar;
    public SeekBarCompat opacitySeekbar;
    public RelativeLayout rlTopView;
    public ImageView maskImage = null;
    /**
     * Holds the value last passed to GeneralValues.createRoundedBitmap for the selected photo. The
     * same value is mirrored into the border view's content description so it survives switching
     * between layouts.
     */
    public int currentAlpha;
    public RelativeLayout rl_background_layout;
    public RelativeLayout rl_background;
    public LinearLayout background_no_internet;
    public LinearLayout background_progressbar;
    public RecyclerView rvbackground;
    public TextView background_progress_txt;
    public ImageView frameImage;
    public RelativeLayout relSave;
    public RelativeLayout llTop;
    public RelativeLayout selectedLayout = null;
    public RelativeLayout rl_sticker_layout;
    public LinearLayout sticker_progressbar;
    public LinearLayout sticker_no_internet;
    public RelativeLayout rl_tab_vp;
    public ViewPager vp_sticker;
    public TabLayout tab_sticker;
    /**
     * Stays -1 until selectImageLayout picks a layout; after that it is the selected photo's index
     * into imageSizes, or 0 when the thumb tag is out of range.
     */
    public int selectedPosition = -1;
    public int selectedIndex = 0;
    public int selectedWidth = 0;
    public int selectedHeight = 0;
    public int layoutId = 1;
    public Typeface fontTypeface;
    /**
     * Give the size of the work area computed in onCreate. Backgrounds are fitted inside this box,
     * and the share copy made in createfinalbitmap is resized to it.
     */
    public int layoutHeight;
    public int layoutWidth;
    public StickerView mCurrentView;
    public int displayHeight;
    public int displayWidth;
    public ImageView ivopacity;
    public HashMap<String, ArrayList<StickerModel>> cat_sticker_list;
    public int textBackgroundColor;
    public int textColor;
    /**
     * Holds the photo layouts with the newest at index 0, because SetImage inserts at the front;
     * setSelectedIndex and the crop handling index into this list.
     */
    public ArrayList<View> imageLayouts;
    BackgroundDetails backgroundDetails;
    int downloadId;
    public ImageView borderImage = null;
    public ImageView thumbImage = null;
    public Bitmap selectedBitmap = null;
    /**
     * True only while the user is dragging the opacity seekbar, so the setProgress call made by
     * selectImageLayout does not start a render.
     */
    public boolean opacity = false;
    public boolean unusedFlagN = false;
    private  EasyImage easyImage;
    public boolean unusedFlagX = true;
    public boolean unusedFlagR = false;
    public boolean unusedFlagO = false;
    /**
     * Carries the capture from SavePhoto.onPreExecute to createfinalbitmap: the copy of relSave
     * taken on the UI thread.
     */
    Bitmap relativelayoutbitmap = null;
    public ArrayList<CategorySticker> cat_list = null;
    public String stickerText;
    /**
     * Holds the scaled size of every photo added, indexed by the thumb view's tag. Entries are
     * only appended in this class, so the tags of older layers stay valid indexes even after a
     * layer is removed.
     */
    public ArrayList<WidthHeightModel> imageSizes;
    /**
     * Holds the sticker views in the order this class tracks them; onTop moves an entry to the end
     * and the delete callback removes it.
     */
    private ArrayList<View> mViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);
        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.top_bar_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends sticker edit mode and any text gesture first, so the capture taken in
                // SavePhoto.onPreExecute sees the stickers out of edit mode.
                clearStickerEdit();
                cancelTextStickerTouch();
                new SavePhoto().execute("");
            }
        });

        // Easy Image Library
        easyImage= new EasyImage.Builder(BlendActivity.this)
                .setChooserTitle("Pick media")
                .setCopyImagesToPublicGalleryFolder(false)
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();

        // Both lists must exist before loadSelectedImage runs, because its Glide callback ends in
        // SetImage appending to them.
        this.imageLayouts = new ArrayList<>();
        this.imageSizes = new ArrayList<>();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;
        MyApplication.MyApp().displayWidth = displayWidth;
        borderSeekbar = findViewById(R.id.borderSeekbar) ;
        progressbar = findViewById(R.id.progressbar);
        opacitySeekbar =  findViewById(R.id.opacitySeekbar);
        ll_blendoption = findViewById(R.id.ll_blendoption);
        llTop = findViewById(R.id.llTop);
        borderSeekbar.setOnSeekBarChangeListener(this);
        opacitySeekbar.setOnSeekBarChangeListener(this);
        frameImage = findViewById(R.id.frameImage);
        relSave =  findViewById(R.id.relSave);
        findViewById(R.id.llblendimage).setOnClickListener(this);
        findViewById(R.id.llbackground).setOnClickListener(this);
        findViewById(R.id.lladdimage).setOnClickListener(this);
        findViewById(R.id.ll_sticker).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);
        ivopacity =  findViewById(R.id.ivopacity);
        this.rlTopView =  findViewById(R.id.rlTopView);
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        // The work-area height is the display height less two R.dimen.fivezero heights, each
        // rounded to whole pixels; the width is the full display width.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        layoutWidth = displayWidth;

        // llTop is sized explicitly so its area matches the layoutWidth by layoutHeight box that
        // scaleBitmapToFit fits backgrounds into.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
        para.width = layoutWidth;
        para.height = layoutHeight;
        llTop.setLayoutParams(para);
        llTop.requestLayout();

        // Glide loads the first photo asynchronously, so SetImage runs after onCreate returns. A
        // synchronous failure here only shows a toast, and the screen opens with no photo layer.
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                loadSelectedImage(getIntent().getStringExtra("imageUri"));
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();

        }

        // Applies the path stored under "Background". DownloadDone writes each newly applied
        // background under the same key in MyApplication.FilePath, and SetBackground falls back to
        // the bg.png asset when the file cannot be used.
        SetBackground(MyApplication.MyApp().GetFilePath("Background"));
        // Any touch on the work area first takes stickers out of edit mode; onRelSaveTouch returns
        // false, so the event is left unconsumed.
        relSave.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return onRelSaveTouch(v, event);
            }
        });

        // Background picker
        rl_background_layout = findViewById(R.id.rl_background_layout);
        rl_background = findViewById(R.id.rl_background);
        rvbackground = findViewById(R.id.rvbackground);
        background_progressbar = findViewById(R.id.background_progressbar);
        background_no_internet = findViewById(R.id.background_no_internet);
        findViewById(R.id.background_taptoretry).setOnClickListener(this);
        // A single download dialog is built here and reused by every background download in
        // DownloadDone. The user cannot cancel it; the download callbacks close it.
        background_dialog = new Dialog(this);
        background_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View background_view = getLayoutInflater().inflate(R.layout.dialog_download_zip_file, null);
        background_dialog.setContentView(background_view);
        background_dialog.setCancelable(false);
        background_progress_txt = background_view.findViewById(R.id.progress_txt);


        // LoadBackgroundData needs the picker views found above and background_dialog, so it runs
        // after they are set up.
        LoadBackgroundData();

        // Sticker picker
        mViews = new ArrayList<>();
        // mViews is created before LoadStickerData, so stickers added from the pager have a list
        // to join.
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
     * Decodes uri with Glide with both the disk and memory caches off. Every crop is written to
     * the same SampleCropImage file, so a cached result could be an earlier crop. submit() loads
     * without a view target, and the listener moves to the UI thread before SetImage because
     * SetImage adds views. A drawable that is not a BitmapDrawable throws inside run and shows the
     * toast instead; returning false leaves Glide's own handling in place.
     */
    public final void loadSelectedImage(String uri) {
        Glide.with(getApplicationContext())
                .asDrawable()
                .load(uri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        BlendActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap extBitmap = ((BitmapDrawable) resource).getBitmap();
                                    if (extBitmap != null) {
                                        SetImage(extBitmap, false);
                                    }

                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return false;
                    }
                }).submit();

    }
    /**
     * Loads a background from the app's assets by file name, fits it into the work area and
     * resizes relSave to the fitted size. Only IOException is caught; when it occurs the progress
     * bar is left visible.
     */
    public void SetOfflineBackground(String bgname){
        try {
            progressbar.setVisibility(View.VISIBLE);
            frameImage.setBackground(null);
            InputStream ims = getAssets().open(bgname);
            Bitmap backgroundBitmap = BitmapFactory.decodeStream(ims);
            backgroundBitmap = scaleBitmapToFit(backgroundBitmap, layoutWidth, layoutHeight);
            resizeSaveLayout(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            frameImage.setImageBitmap(backgroundBitmap);
            progressbar.setVisibility(View.INVISIBLE);
        } catch (IOException ex) {
            ex.printStackTrace();

        }
    }
    /**
     * Decodes path through Util.CreateFilePathBitmap, fits the bitmap and sizes relSave to the
     * result. Any exception switches to the bg.png asset. If the decode yields null,
     * scaleBitmapToFit returns null and getWidth throws NullPointerException, which also lands in
     * the fallback.
     */
    public void SetBackground(String path) {
        try {
            progressbar.setVisibility(View.VISIBLE);
            frameImage.setBackground(null);
            Bitmap backgroundBitmap = Util.CreateFilePathBitmap(path, -1);
            backgroundBitmap = scaleBitmapToFit(backgroundBitmap, layoutWidth, layoutHeight);
            resizeSaveLayout(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            frameImage.setImageBitmap(backgroundBitmap);
            progressbar.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
          SetOfflineBackground("bg.png");

        }
    }
    /**
     * Fits the bitmap inside newWidth by newHeight while keeping its aspect ratio, so it can
     * enlarge as well as shrink. For example, 2000x1000 into 1080x1620 gives scaleX 0.54 and
     * scaleY 1.62; 0.54 is used, giving 1080x540. A new ARGB_8888 bitmap is returned and the
     * source is only read; null in gives null out.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, float newWidth, float newHeight)
    {
        if (bitmap == null)
        {
            return null;
        }
        //Here are some variables I'm using. Basically an x & y scaler
        // and the original pixel width & height.
        float scaleX = newWidth / bitmap.getWidth();
        float scaleY = newHeight / bitmap.getHeight();
        float pivotX = 0;
        float pivotY = 0;
        float origWidth = bitmap.getWidth();
        float origHeight = bitmap.getHeight();
        //The magic. This picks the lesser of the 2 scalers.
        // Then uses that scale for both the X and Y.
        // If you don't do this, you'll get inconsistent scaling.
        float scaleToUse = Math.min(scaleX, scaleY);
        //Now we create an empty Bitmap.
        // The width & height are the 2D image size we want.
        Bitmap scaledBitmap = Bitmap.createBitmap(Math.round(origWidth * scaleToUse), Math.round(origHeight * scaleToUse), Bitmap.Config.ARGB_8888);
        //The canvas will be used to manipulate the new bitmap.
        Canvas canvas = new Canvas(scaledBitmap);
        //Create a new Matrix. I'm only using it for the scale.
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleToUse, scaleToUse, pivotX, pivotY);
        //Create a new Paint. Set the FilterBitmap
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        //Here's the magic. The Canvas class has all of the "draw" methods.
        canvas.drawBitmap(bitmap, scaleMatrix, paint);
        return scaledBitmap;
    }
    /**
     * Returns true when an active network exists and is connected or connecting, and false when
     * there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
        if ((networkinfo != null) && (networkinfo.isConnectedOrConnecting())) return true;
        return false;
    }

    /**
     * Makes the layout at selectedIndex the only one that reacts to touch: selectImageLayout gives
     * it a MultiTouchListener1, and every other layout has its listener removed. SetImage passes
     * 0, which is the newest layout.
     */
    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        for (int i = 0; i < this.imageLayouts.size(); i++) {
            if (this.selectedIndex == i) {
                selectImageLayout(this.imageLayouts.get(i));
            } else {
                ((RelativeLayout) this.imageLayouts.get(i)).setOnTouchListener(null);
            }
        }
    }

    /**
     * Adds one photo as a new layer, scaled to fit either the display width or the display height
     * less 120 px. On a 1080x1920 display the height limit is 1800. A 2000x1000 photo is wider
     * than 1080, so it keeps the width and becomes 1080x540. A 500x2000 photo is neither wider
     * than 1080 nor at most 1800 tall, so it keeps the 1800 height and becomes 450x1800.
     */
    public void SetImage(Bitmap selectedBitmap,boolean isBackground) {
        if (selectedBitmap != null) {

            float imageWidth = selectedBitmap.getWidth();
            float imageHeight = selectedBitmap.getHeight();


            float newWidth = displayWidth;
            float newHeight = displayHeight - 120;

            float widthRatio = imageWidth / imageHeight;
            float heightRatio = imageHeight / imageWidth;

            if (imageWidth > displayWidth || imageHeight <= newHeight) {
                newHeight = newWidth * heightRatio;
            } else {
                newWidth = newHeight * widthRatio;
            }
            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, (int) newWidth, (int) newHeight, false);

            int drawableWidth = selectedBitmap.getWidth();
            int drawableHeight = selectedBitmap.getHeight();
            WidthHeightModel imageDimension = new WidthHeightModel();
            imageDimension.height = drawableHeight;
            imageDimension.width = drawableWidth;
            // The size is appended before the thumb is tagged, so the tag imageSizes.size() - 1 is
            // this photo's own index in imageSizes.
            this.imageSizes.add(imageDimension);

            // Child order matters, because selectImageLayout reads child 0 as thumb, 1 as border
            // and 2 as mask. Only the border is shown; the hidden thumb keeps the scaled bitmap
            // that later opacity renders start from.
            RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
            relativeLayout.setId(this.layoutId);
            ImageView thumbImage = new ImageView(getApplicationContext());
            thumbImage.setImageBitmap(selectedBitmap);
            thumbImage.setTag(this.imageSizes.size() - 1);
            thumbImage.setVisibility(View.INVISIBLE);
            relativeLayout.addView(thumbImage);


            ImageView borderImage = new ImageView(getApplicationContext());
            ImageView maskImage = new ImageView(getApplicationContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            borderImage.setLayoutParams(layoutParams);

            // A background layer keeps the plain bitmap with value 1. Otherwise the value is a
            // sixth of the shorter side by integer division: 1080x540 gives 540 / 3 = 180, then
            // 180 / 2 = 90. The border then shows createRoundedBitmap's output at full image
            // alpha.
            if (isBackground) {
                maskImage.setTag("1");
                borderImage.setImageBitmap(selectedBitmap);
                currentAlpha = 1;
            } else {
                maskImage.setTag("0");
                if (drawableHeight < drawableWidth) {
                    this.currentAlpha = (drawableHeight / 3) / 2;
                } else if (drawableWidth < drawableHeight) {
                    this.currentAlpha = (drawableWidth / 3) / 2;
                } else {
                    this.currentAlpha = (drawableWidth / 3) / 2;
                }
                borderImage.setImageBitmap(GeneralValues.createRoundedBitmap(selectedBitmap, currentAlpha, drawableWidth, drawableHeight));
                borderImage.setImageAlpha(255);
            }
            // selectImageLayout enables the opacity seekbar only for a border tagged "0". It also
            // reads the value back from the content description to restore the seekbar position.
            borderImage.setTag("0");
            borderImage.setContentDescription("" + currentAlpha);
            relativeLayout.addView(borderImage);

            maskImage.setImageBitmap(selectedBitmap);
            maskImage.setVisibility(View.INVISIBLE);
            relativeLayout.addView(maskImage);

            this.borderImage = borderImage;
            this.thumbImage = thumbImage;
            this.maskImage = maskImage;

            // Inserted at the front of imageLayouts but added last to relSave, so the new layer is
            // drawn above earlier photos and is index 0 for setSelectedIndex.
            imageLayouts.add(0, relativeLayout);
            this.relSave.addView(relativeLayout);
            setSelectedIndex(0);

        }
    }


    /**
     * Centres relSave in its parent at the given size; the callers pass the fitted background
     * size, so photos and stickers share the background's bounds. It also writes width into
     * MyApplication's displayHeight and height into its displayOffset.
     */
    public final void resizeSaveLayout(int width, int height) {
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) relSave.getLayoutParams();
        para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        para.width = width;
        para.height = height;
        MyApplication.MyApp().displayHeight = width;
        MyApplication.MyApp().displayOffset = height;
        relSave.setLayoutParams(para);
        relSave.requestLayout();
    }

    /**
     * Handles two results one after the other. EasyImage inspects the result first; when files are
     * picked, only the first is sent to UCrop, with the app's colours and a fixed cache
     * destination. uCrop.start then returns its result to this method. On a successful
     * UCrop.REQUEST_CROP result, the selected photo layer is replaced by the cropped file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {

                if(imageFiles.length>0){
                    Uri imageUri=null;
                    if(imageFiles[0].getFile()!=null){
                        imageUri=Uri.fromFile(new File(imageFiles[0].getFile().toString()));
                        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage"));

                        UCrop.Options options = new UCrop.Options();

                        // applying UI theme
                        options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
                        options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
                        options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        UCrop uCrop = UCrop.of(imageUri, destinationUri);
                        uCrop.withOptions(options);


                        uCrop.start(BlendActivity.this);
                    }
                }else {
                    Toast.makeText(BlendActivity.this,"Not Found",Toast.LENGTH_LONG).show();

                }
            }



            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {

                error.printStackTrace();
            }

            @Override
            public void onCanceled(MediaSource source) {

            }
        });

        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {

            try {
                if (UCrop.getOutput(data) != null) {
                    final Uri resultUri = UCrop.getOutput(data);
                    if (resultUri == null) {
                        Toast.makeText(BlendActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (resultUri != null) {
                        try {
                            // Drop the layout of the currently selected image before adding the cropped one
                            for (int i = 0; i < imageLayouts.size(); i++) {
                                if (((Integer) ((RelativeLayout) imageLayouts.get(i)).getChildAt(0).getTag()).intValue() == ((Integer) thumbImage.getTag()).intValue()) {
                                    imageLayouts.remove(i);
                                    break;
                                }
                            }

                            // relSave drops the view itself. If other layers remain, the last
                            // entry in imageLayouts, the oldest remaining photo, is selected until
                            // loadSelectedImage adds the cropped layer and SetImage selects it.
                            relSave.removeView(selectedLayout);
                            selectedLayout = null;
                            if (imageLayouts.size() != 0) {
                                selectImageLayout(imageLayouts.get(imageLayouts.size() - 1));
                            }


                            loadSelectedImage(resultUri.toString());
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();

                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }




    }

    /**
     * Each back press closes one thing in a fixed order: the background panel, the blend options,
     * the sticker panel, then the text editor by popping the back stack entry openTextEditor
     * added. Only when none is open does it ask to leave; YES clears selectedBitmap and finishes
     * without saving. Back does not cancel the dialog, but an outside touch does.
     */
    @Override
    public void onBackPressed() {
        if (rl_background_layout.getVisibility() == View.VISIBLE) {
            slideOutView(rl_background_layout);
        } else if (ll_blendoption.getVisibility() == View.VISIBLE) {
            slideOutView(ll_blendoption);
        } else if (rl_sticker_layout.getVisibility() == View.VISIBLE) {
            slideOutView(rl_sticker_layout);
        } else if (GeneralValues.textfragmentopen) {
            GeneralValues.textfragmentopen = false;
                                getSupportFragmentManager().popBackStack();

        } else {
            final Dialog dialog = new Dialog(this,R.style.DarkDialogTheme);
            dialog.setContentView(R.layout.dialog_exit_app);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            ((TextView) dialog.findViewById(R.id.text_title)).setText("Are you sure you want to exit without save changes?");
            TextView btn_no = (TextView) dialog.findViewById(R.id.btn_later);
            btn_no.setText("NO");
            TextView btn_yes = (TextView) dialog.findViewById(R.id.btn_rate_as);
            btn_yes.setText("YES");
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    selectedBitmap = null;
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Dispatches the bottom-bar and retry buttons by view id. Each panel button first clears
     * sticker edit mode and cancels text touches, then hides the panels it conflicts with before
     * showing its own.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_sticker:
                clearStickerEdit();
                cancelTextStickerTouch();
                slideOutView(ll_blendoption);
                slideInView(rl_sticker_layout);
                break;


            case R.id.background_taptoretry:

                // Retry reloads only when GeneralValues.isOnline reports a connection; otherwise
                // it shows a toast and the no-internet view stays.
                if (GeneralValues.isOnline(BlendActivity.this)) {
                    LoadBackgroundData();
                } else {
                    Toast.makeText(BlendActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.sticker_taptoretry:

                if (GeneralValues.isOnline(BlendActivity.this)) {
                    LoadStickerData();
                } else {
                    Toast.makeText(BlendActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_text:
                clearStickerEdit();
                cancelTextStickerTouch();
                // The flag is set before the fragment is added, so the next back press pops the
                // editor instead of showing the exit dialog.
                GeneralValues.textfragmentopen = true;
                openTextEditor(false);
                break;


            case R.id.lladdimage:
                clearStickerEdit();
                cancelTextStickerTouch();
                slideOutView(ll_blendoption);
                // Resets AppOpenManager's static isShowingAd and appOpenAd before the gallery
                // opens; the chosen picture comes back through onActivityResult.
                AppOpenManager.isShowingAd=false;
                AppOpenManager.appOpenAd=null;
                easyImage.openGallery(this);
                break;
            case R.id.llbackground:
                clearStickerEdit();
                cancelTextStickerTouch();
                slideOutView(ll_blendoption);
                slideInView(rl_background_layout);
                break;
            case R.id.llblendimage:
                clearStickerEdit();
                cancelTextStickerTouch();
                // Blend options hide both picker panels first. slideInView toggles, so a second
                // tap slides the options away again.
                slideOutView(rl_sticker_layout);
                slideOutView(rl_background_layout);
                slideInView(ll_blendoption);

                break;

            default:
                return;
        }
    }

    /**
     * Adds a new TextEditorFragment into fl_texteditorfragment with isEditNot in its arguments;
     * the text button passes false. Putting it on the back stack under its class name is what lets
     * onBackPressed remove it with popBackStack.
     */
    public final void openTextEditor(boolean isEditNot) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            TextEditorFragment mTextEditorFragment = new TextEditorFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isEditNot", isEditNot);
            mTextEditorFragment.setArguments(bundle);
            transaction.add(R.id.fl_texteditorfragment, mTextEditorFragment);
            transaction.addToBackStack(TextEditorFragment.class.getName());
            transaction.commit();
        }
    }


    /**
     * Sends a synthetic ACTION_CANCEL at (0, 0) to the static currentTextSticker, so any gesture
     * it is tracking ends; nothing happens when none is set.
     */
    public final void cancelTextStickerTouch() {
        if (currentTextSticker == null) {
            return;
        }
        currentTextSticker.dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_CANCEL,
                        0, 0, 0));
    }

    /**
     * Toggles a panel. A visible view slides out and becomes GONE; a hidden one slides up from one
     * parent height below over 500 ms and becomes VISIBLE. Visibility is set as soon as the
     * animation starts, so layout reflects the new state immediately.
     */
    public final void slideInView(View v) {


        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(createSlideOutAnimation());
            v.setVisibility(View.GONE);
            return;
        }
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        v.startAnimation(animation);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Slides from the view's position down by one parent height in 200 ms, a shorter time than the
     * 500 ms slide-in.
     */
    public final Animation createSlideOutAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Closes a panel one way only; a view that is INVISIBLE or GONE is left untouched.
     */
    public final void slideOutView(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(createSlideOutAnimation());
            v.setVisibility(View.GONE);

        }
    }

    public void slideOut(View view) {
        slideOutView(view);
    }

    /**
     * The border seekbar is inverted into image alpha: with a maximum of 255, progress 55 gives
     * alpha 200, so moving right fades the selected photo. The opacity seekbar starts a render
     * only while the user drags. A running render is cancelled first, and AsyncTask then skips its
     * onPostExecute, so only the latest value is applied. Exceptions, such as a null borderImage
     * before any photo exists, are printed and ignored.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.borderSeekbar) {
            try {
                this.borderImage.setImageAlpha(borderSeekbar.getMax() - progress);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {


                if (id == R.id.opacitySeekbar && this.opacity) {


                    if (this.opacityAsyncTask != null && this.opacityAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        this.opacityAsyncTask.cancel(true);
                    }
                    this.opacityAsyncTask = new OpacityAsyncTask();
                    this.opacityAsyncTask.execute(new Integer[]{Integer.valueOf(progress)});

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Opens the window in which opacity changes start renders; onStopTrackingTouch closes it.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.opacitySeekbar) {
            this.opacity = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.opacitySeekbar) {
            this.opacity = false;
        }
    }

    /**
     * Loads the shared selection state from a photo layout. The border seekbar is set to max minus
     * the border's alpha, the inverse of onProgressChanged. The thumb tag indexes imageSizes, and
     * an out-of-range tag falls back to entry 0. The opacity seekbar is set while opacity is
     * false, so no render starts. Nothing happens until at least one size has been recorded.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void selectImageLayout(View v) {

        if (this.imageSizes != null && this.imageSizes.size() > 0) {
            this.selectedLayout = (RelativeLayout) v;
            this.thumbImage = (ImageView) this.selectedLayout.getChildAt(0);
            this.borderImage = (ImageView) this.selectedLayout.getChildAt(1);
            this.maskImage = (ImageView) this.selectedLayout.getChildAt(2);
            if (this.borderImage != null) {

                this.borderSeekbar.setProgress(this.borderSeekbar.getMax() - this.borderImage.getImageAlpha());

            }

            int index = Integer.parseInt(this.thumbImage.getTag().toString());
            WidthHeightModel imageDimension;
            if (this.imageSizes.size() > index) {
                this.selectedPosition = index;
                imageDimension = this.imageSizes.get(index);
            } else {
                this.selectedPosition = 0;
                imageDimension = this.imageSizes.get(0);
            }

            this.selectedHeight = imageDimension.height;
            this.selectedWidth = imageDimension.width;

            this.selectedBitmap = ((BitmapDrawable) this.thumbImage.getDrawable()).getBitmap();

            this.opacitySeekbar.setProgress(Integer.parseInt(this.borderImage.getContentDescription().toString()));
            // SetImage tags every border "0", so the opacity control is enabled for its layers;
            // any other tag disables it.
            if (this.borderImage.getTag().toString().equals("0")) {

                setOpacityEnabled(true);

            } else {

                setOpacityEnabled(false);
            }
            // A fresh MultiTouchListener1 is attached each time the layout is selected;
            // setSelectedIndex removes listeners from the other layers.
            v.setOnTouchListener(new MultiTouchListener1(this));
        }
    }

    /**
     * Keeps the icon in step with whether the opacity seekbar accepts input.
     */
    public void setOpacityEnabled(boolean flag) {
        this.opacitySeekbar.setEnabled(flag);
        if (flag) {
            this.ivopacity.setImageResource(R.drawable.contrast);
        } else {
            this.ivopacity.setImageResource(R.drawable.contrastdisabled);
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This writes the copy of relSave's drawing cache that SavePhoto took on the UI thread. A copy
     * resized to the layout size is stored under "ShareBitmap" before the full-size PNG is written
     * to path. Returns null when the PNG could not be written.
     */
    public Bitmap createfinalbitmap(String path) {
        // Try-with-resources closes the stream on both paths. Any exception, including a null
        // capture, returns null before the recycle; SavePhoto only checks the result against null.
        try (FileOutputStream out = new FileOutputStream(path)) {

            // The resize happens here, before the captured bitmap is recycled below.
            MyApplication.Bitmap.put("ShareBitmap", Util.ResizeBitmap(relativelayoutbitmap, layoutWidth, layoutHeight));

            relativelayoutbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The capture is recycled after writing, so each save needs a fresh capture from
        // onPreExecute.
        relativelayoutbitmap.recycle();
        System.gc();
        return relativelayoutbitmap;
    }

    /**
     * Reads the "Background" node once. Each child becomes a BackgroundModel, and only those with
     * hide == 0 are kept. A non-empty result fills the grid; an empty one or a cancelled read only
     * hides the spinner, leaving the grid hidden. When offline, the no-internet view with its
     * retry button is shown instead.
     */
    public final void LoadBackgroundData() {
        if (GeneralValues.isOnline(BlendActivity.this)) {

            background_no_internet.setVisibility(View.INVISIBLE);
            background_progressbar.setVisibility(View.VISIBLE);
            rl_background.setVisibility(View.INVISIBLE);
            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("Background");
            ValueEventListener postListener = new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<BackgroundModel> models = new ArrayList<>();
                    for (DataSnapshot message : dataSnapshot.getChildren()) {
                        BackgroundModel model = message.getValue(BackgroundModel.class);
                        if (model.getHide() == 0) {
                            models.add(model);
                        }
                    }
                    if (models.size() >= 1) {
                        showBackgrounds(models);
                    } else {
                        background_progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                public void onCancelled(DatabaseError firebaseError) {
                    background_progressbar.setVisibility(View.INVISIBLE);
                }
            };
            myRef.addListenerForSingleValueEvent(postListener);
        } else {
            rl_background.setVisibility(View.INVISIBLE);
            background_progressbar.setVisibility(View.INVISIBLE);
            background_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses a four-column vertical staggered grid, because each thumbnail cell keeps its own aspect
     * ratio; the adapter is set only for a non-empty list.
     */
    public final void showBackgrounds(final ArrayList<BackgroundModel> models) {
        background_progressbar.setVisibility(View.INVISIBLE);
        rl_background.setVisibility(View.VISIBLE);
        rvbackground.setLayoutManager(new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL));
        rvbackground.setHasFixedSize(true);
        int size = models.size();
        if (size >= 1) {
            BlendActivity.BackgroundAdapter backgroundAdapter = new BlendActivity.BackgroundAdapter(models);
            rvbackground.setAdapter(backgroundAdapter);
        }
    }

    /**
     * Applies the background described by backgroundDetails; its files live at
     * background_path/<id>/<id>.png. If that PNG already exists, it is applied with no network
     * use. Otherwise, when online, the zip from getZipURLs is downloaded as <id>.zip into the same
     * folder while the dialog shows progress, then unpacked with P7Zip. When offline and the PNG
     * is absent, nothing happens.
     */
    public void DownloadDone() {
        StringBuilder createfinalpath = new StringBuilder();
        createfinalpath.append(MyApplication.background_path);
        createfinalpath.append("/");
        createfinalpath.append(backgroundDetails.getBackgroundID());
        if (GeneralValues.fileExists(createfinalpath.toString() + "/" + backgroundDetails.getBackgroundID() + ".png")) {
            MyApplication.FilePath.put("Background", createfinalpath.toString() + "/" + backgroundDetails.getBackgroundID() + ".png");
            SetBackground(createfinalpath.toString() + "/" + backgroundDetails.getBackgroundID() + ".png");
        } else {
            if (GeneralValues.isOnline(BlendActivity.this)) {
                background_progress_txt.setText("0 %");
                background_dialog.show();
                final String backgroundFolder = createfinalpath.toString();
                final String zipfilepath = GeneralValues.Generate_Real_Path(backgroundFolder, backgroundDetails.getBackgroundID() + ".zip");
                downloadId = PRDownloader.download(backgroundDetails.getZipURLs(), backgroundFolder, backgroundDetails.getBackgroundID() + ".zip")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Computes the percentage in long arithmetic before narrowing:
                                // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 =
                                // 25.
                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                background_progress_txt.setText((int) progressPercent + " %");
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // The zip is extracted into the background's own folder. Only an
                                // exit code of 0 applies the PNG; either way the zip is deleted
                                // and the dialog closed.
                                long resp = P7ZipApi.executeCommand(GeneralValues.ZiptoUnZip(zipfilepath, backgroundFolder));
                                if (resp == 0) {
                                    if (new File(zipfilepath).exists()) {
                                        new File(zipfilepath).delete();
                                    }
                                    background_dialog.dismiss();
                                    MyApplication.FilePath.put("Background", backgroundFolder + "/" + backgroundDetails.getBackgroundID() + ".png");
                                    SetBackground(backgroundFolder + "/" + backgroundDetails.getBackgroundID() + ".png");
                                } else {
                                    // A failed unpack leaves neither the zip nor a half-written
                                    // PNG, so the next tap downloads again.
                                    GeneralValues.unpackFailed(BlendActivity.this, background_dialog, zipfilepath, backgroundFolder + "/" + backgroundDetails.getBackgroundID() + ".png");
                                }

                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // A download error shows the connection exception text and closes
                                // the dialog; backgroundDetails keeps the tapped item, so tapping
                                // again retries.
                                Toast.makeText(BlendActivity.this, "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                                background_dialog.dismiss();
                            }
                        });


            }
        }
    }

    /**
     * Reads the "Sticker" node once. The child keyed "Category" is parsed as the CategorySticker
     * tab list, and every other child as a StickerModel list named by its key. The panel appears
     * only when at least one child exists; an empty node or a cancelled read leaves the spinner
     * showing.
     */
    public final void LoadStickerData() {
        if (GeneralValues.isOnline(BlendActivity.this)) {

            sticker_no_internet.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.VISIBLE);
            rl_tab_vp.setVisibility(View.INVISIBLE);
            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference().child("Sticker").getRef();
            ValueEventListener postListener = new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    sticker_no_internet.setVisibility(View.INVISIBLE);
                    sticker_progressbar.setVisibility(View.VISIBLE);
                    ArrayList<HomeStickerModel> models = new ArrayList<>();
                    for (DataSnapshot datas : dataSnapshot.getChildren()) {
                        HomeStickerModel homemodel = new HomeStickerModel();
                        homemodel.setName(datas.getKey());
                        if (homemodel.getName().equals("Category")) {
                            ArrayList<CategorySticker> categoryItems = new ArrayList<>();
                            for (DataSnapshot ds : datas.getChildren()) {

                                CategorySticker model = ds.getValue(CategorySticker.class);

                                categoryItems.add(model);
                            }
                            homemodel.setCategoryBackgrounds(categoryItems);
                        } else {
                            ArrayList<StickerModel> categoryItems = new ArrayList<>();
                            for (DataSnapshot ds : datas.getChildren()) {

                                StickerModel model = ds.getValue(StickerModel.class);

                                categoryItems.add(model);
                            }
                            homemodel.setBackgroundModels(categoryItems);
                        }
                        models.add(homemodel);
                    }
                    int size = models.size();
                    if (size >= 1) {
                        showStickers(models);
                    }
                }


                public void onCancelled(DatabaseError firebaseError) {

                }
            };
            myRef.addListenerForSingleValueEvent(postListener);
        } else {
            rl_tab_vp.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.INVISIBLE);
            sticker_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the parsed children: "Category" supplies the tabs, and the rest fill cat_sticker_list
     * by name, which StickerAdapter.getItem looks up per page. The TabLayout is attached before
     * the adapter is set, so tabs are built from the adapter's titles. Custom tab views then
     * replace them, with tab 0 in the accent colour because the pager starts there.
     */
    public final void showStickers(final ArrayList<HomeStickerModel> models) {
        //Start Loading Viewpager

        cat_sticker_list = new HashMap<>();
        for (int i = 0; i < models.size(); i++) {

            if (models.get(i).getName().equals("Category")) {
                cat_list = models.get(i).getCategoryBackgrounds();
            } else {
                cat_sticker_list.put(models.get(i).getName(), models.get(i).getBackgroundModels());
            }

        }

        BlendActivity.StickerAdapter adtr = new BlendActivity.StickerAdapter(getSupportFragmentManager(), cat_list);
        tab_sticker.setupWithViewPager(vp_sticker, false);
        vp_sticker.setAdapter(adtr);
        for (int i = 0; i < cat_list.size(); i++) {
            TabLayout.Tab tab = tab_sticker.getTabAt(i);
            if (tab != null) {

                View tabView = LayoutInflater.from(tab_sticker.getContext()).inflate(R.layout.sticker_item_tab_layout, null);
                TextView tab_txt = tabView.findViewById(R.id.tv_tab);
                tab_txt.setText(cat_list.get(i).getName());
                if (i == 0) {
                    tab_txt.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tab_txt.setTextColor(getResources().getColor(R.color.colorgray));
                }

                tab.setCustomView(tabView);
            }
        }

        tab_sticker.addOnTabSelectedListener(new BlendActivity.StickerTabListener(cat_list));
        sticker_progressbar.setVisibility(View.INVISIBLE);
        rl_tab_vp.setVisibility(View.VISIBLE);
    }


    /**
     * Adds a sticker over the whole work area. The view is MATCH_PARENT inside relSave and added
     * after existing children, so it draws above them. setCurrentEdit then makes it the sticker in
     * edit mode. The listener keeps mViews in step on delete, and onEdit hands edit mode to the
     * sticker that was touched.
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
                // onTop changes only the order inside mViews, moving the sticker to the end; a
                // sticker that is already last returns early.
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
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relSave.addView(stickerView, params);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Takes the previous sticker out of edit mode before marking the new one, so one sticker at a
     * time is in edit mode.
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


    public boolean onRelSaveTouch(View view, MotionEvent event) {
        clearStickerEdit();
        return false;
    }

    /**
     * Called before opening panels or the text editor, before saving, and on any touch of the work
     * area.
     */
    public void clearStickerEdit() {

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }



    /**
     * Recolours tab labels: the selected tab's label uses colorAccent and the one being left uses
     * colorgray, matching the initial colouring in showStickers. Tabs without a custom view are
     * skipped.
     */
    class StickerTabListener implements TabLayout.OnTabSelectedListener

    {
        final ArrayList<CategorySticker> categories;


        StickerTabListener(ArrayList<CategorySticker> categories) {
            this.categories = categories;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View custview = tab.getCustomView();
            if (custview != null) {
                TextView tab_txt = custview.findViewById(R.id.tv_tab);
                tab_txt.setTextColor(getResources().getColor(R.color.colorAccent));
            }


        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View custview = tab.getCustomView();
            if (custview != null) {
                TextView tab_txt = custview.findViewById(R.id.tv_tab);
                tab_txt.setTextColor(getResources().getColor(R.color.colorgray));
            }

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

    }

    /**
     * Provides one StickerFragment page per category. FragmentStatePagerAdapter can destroy and
     * recreate pages, so instantiateItem records the fragment for each position in fragmentCache,
     * including fragments the manager restored.
     */
    public class StickerAdapter extends FragmentStatePagerAdapter {
        public final ArrayList<CategorySticker> categoryList;
        public SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public StickerAdapter(FragmentManager fm, ArrayList<CategorySticker> cat_data) {
            super(fm);
            this.categoryList = cat_data;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return categoryList.get(pos).getName();
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }


        /**
         * Exceptions from restoring saved page state are printed and not rethrown.
         */
        public void restoreState(Parcelable bundle, ClassLoader classLoader) {

            try {
                super.restoreState(bundle, classLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Each page gets the category name, the display width and the StickerModel list stored in
         * cat_sticker_list under that name; a category with no matching child gets null data.
         */
        @Override
        public Fragment getItem(int position) {
            String fragName = categoryList.get(position).getName();
            StickerFragment fragment = new StickerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cat_name", fragName);
            bundle.putInt("deviceWidth", displayWidth);
            bundle.putSerializable("data", cat_sticker_list.get(categoryList.get(position).getName()));
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Saves in three stages. onPreExecute, on the UI thread, shows a non-cancellable dialog and
     * captures relSave. doInBackground writes the PNG and registers it with the media store.
     * onPostExecute closes the dialog and reports the result.
     */
    private class SavePhoto extends AsyncTask<String, Void, String> {
        File file;
        Dialog dialog;

        protected void onPreExecute() {
            dialog = new Dialog(BlendActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            View popupView = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(popupView);
            dialog.setCancelable(false);
            dialog.show();
            // relSave is captured here on the UI thread; doInBackground only writes the copy.
            relativelayoutbitmap = GeneralValues.drawingCacheCopy(relSave);
        }

        protected String doInBackground(String... arg0) {

            // The name is the local time as year, month, day, 12-hour hour, minute, second and
            // AM/PM marker, plus .png, in Pictures/RealBdayPhotoFrame; two saves in the same
            // second produce the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            String formattedDate = sdf.format(c.getTime()) + ".png";
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RealBdayPhotoFrame");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            if (createfinalbitmap(myDir + File.separator + formattedDate) == null) {
                // file stays null, so onPostExecute reports the failure.
                return null;
            }
            file = new File(myDir + File.separator + formattedDate);

            try {
                // From Android 11 on, the file URI is broadcast to the media scanner directly. On
                // older versions a MediaStore row with the path, size and timestamps is inserted
                // first, and its content URI is broadcast. Failures here are only printed, so the
                // save still counts as done.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    scanIntent.setData(contentUri);
                    sendBroadcast(scanIntent);
                } else {
                    File fileObject = new File(file.getAbsolutePath());
                    long length = fileObject.length();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.SIZE, length);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    scanIntent.setData(contentUri);
                    sendBroadcast(scanIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (file == null) {
                Toast.makeText(BlendActivity.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            // After a successful save an interstitial runs through InterstitialAdsUtils. Only when
            // it reports closed does the code set GeneralValues.MainActivityRestart and open
            // ShareActivity with the file path.
            InterstitialAdsUtils.InterstitialKey().Installation(BlendActivity.this, new InterstitialAdsUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    GeneralValues.MainActivityRestart = true;

                    Toast.makeText(BlendActivity.this, "Save Successfully", Toast.LENGTH_LONG).show();
                    Intent sharingIntent = new Intent(BlendActivity.this, ShareActivity.class);
                    sharingIntent.putExtra("filepath", file.getAbsolutePath());
                    startActivity(sharingIntent);

                }
            }, true);

        }


    }

    /**
     * Re-renders the selected photo's border bitmap off the UI thread. doInBackground calls
     * createRoundedBitmap on selectedBitmap with selectedWidth and selectedHeight, the fields
     * selectImageLayout filled. onPostExecute puts the result in borderImage and stores the value
     * in its content description and in currentAlpha.
     */
    public class OpacityAsyncTask extends AsyncTask<Integer, Void, Void> {
        public Bitmap filteredBitmap;
        public Integer opercity;

        public void onPreExecute() {
            super.onPreExecute();
        }


        public Void doInBackground(Integer[] params) {
            this.opercity = params[0];
            filteredBitmap = GeneralValues.createRoundedBitmap(selectedBitmap,
                    this.opercity.intValue(), selectedWidth, selectedHeight);


            return null;
        }


        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // A value of 0 is recorded as 1, the value SetImage gives background layers, while
                // the bitmap rendered with 0 is still shown.
                if (this.opercity == 0) {
                    currentAlpha = 1;
                    borderImage.setImageBitmap(filteredBitmap);
                    borderImage.setContentDescription("1");
                    currentAlpha = 1;
                } else if (selectedBitmap != null) {
                    opacitySeekbar.setEnabled(true);
                    borderImage.setImageBitmap(filteredBitmap);
                    borderImage.setContentDescription("" + this.opercity);
                    currentAlpha = this.opercity;
                } else {
                    Toast.makeText(getApplicationContext(), "Please touch on image first.", Toast.LENGTH_LONG).show();
                    opacitySeekbar.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the remote background thumbnails. Tapping one records its id and zip URL in
     * backgroundDetails and calls DownloadDone, which downloads once and reuses the unpacked PNG
     * afterwards.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<BackgroundModel> background_list;

        public BackgroundAdapter(ArrayList<BackgroundModel> background_list) {
            this.background_list = background_list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BlendActivity.BackgroundAdapter.ViewHolder holder = new BlendActivity.BackgroundAdapter.ViewHolder(
                    inflateItem(parent, R.layout.item_frame_background_template, parent, false)
            );
            return holder;
        }

        public View inflateItem(ViewGroup parent, int resLayout, ViewGroup root, boolean attachToParent) {
            return LayoutInflater.from(parent.getContext()).inflate(resLayout, root, attachToParent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final BlendActivity.BackgroundAdapter.ViewHolder viewHolder = (BlendActivity.BackgroundAdapter.ViewHolder) holder;
            // Each cell is a quarter of the screen width, with its height scaled by the model's
            // height over width in integer maths. On a 1080 px screen, a 600x800 background gets
            // width 270 and height 800 * 270 / 600 = 360.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            width = width / 4;
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width,
                    (background_list.get(viewHolder.getAdapterPosition()).getHeight() * width) / background_list.get(viewHolder.getAdapterPosition()).getWidth()));
            viewHolder.thumb_view.setImageURI(background_list.get(viewHolder.getAdapterPosition()).getThumb());

            // A fresh translucent tint is chosen on every bind, so a recycled cell changes colour
            // when it is reused.
            viewHolder.fl_video_thumb.setBackgroundColor(randomTintColor());

            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at tap time rather than captured at
                    // bind, so it matches the cell's current place in the list.
                    if (GeneralValues.isOnline(BlendActivity.this)) {

                        if (background_list != null) {

                            backgroundDetails = new BackgroundDetails();
                            backgroundDetails.setBackgroundID(background_list.get(viewHolder.getAdapterPosition()).getId());
                            backgroundDetails.setZipURLs(background_list.get(viewHolder.getAdapterPosition()).getZip());

                                DownloadDone();

                        }
                    } else {
                        Toast.makeText(BlendActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Averaging each channel with 255 keeps it between 127 and 255: a random 0 gives (255 + 0)
         * / 2 = 127, and a random 255 gives 255.
         */
        public int randomTintColor() {
            int r = Color.red(Color.WHITE);
            int g = Color.green(Color.WHITE);
            int b = Color.blue(Color.WHITE);
            // The generator is unseeded, so items bound within the same millisecond get different
            // tints; each channel mixes white with a random value. The alpha is 50 out of 255.
            Random random = new Random();
            return Color.argb(50, (r + random.nextInt(256)) / 2,
                    (g + random.nextInt(256)) / 2,
                    (b + random.nextInt(256)) / 2);
        }

        @Override
        public int getItemCount() {
            return background_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;

            public ViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
            }
        }
    }



}
