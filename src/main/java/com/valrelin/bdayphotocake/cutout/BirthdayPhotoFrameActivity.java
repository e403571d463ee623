/*
 * Composes a birthday image: the cropped photo sits under a frame bitmap inside llTop, and the
 * user can drag, pinch-scale and rotate the photo, replace it from the gallery, flip it, choose
 * another frame, add bitmap stickers and open a text editor, then save llTop as a PNG. Bitmaps and
 * frame geometry pass through string-keyed maps on MyApplication: DownloadDone writes the frame
 * bitmap and its X, Y, W, H, Width and Height entries, and OfflineLoad reads them back to place
 * the photo. Frame and sticker catalogs come from single reads of the Firebase Realtime Database
 * nodes "Frame" and "Sticker", which fill a three-column grid and a tabbed pager. A frame tap
 * either reuses an already extracted PNG or downloads its zip, unpacks it with 7-Zip and then
 * applies it. SavePhoto captures llTop on the UI thread, writes and registers the file in the
 * background, and opens ShareActivity after an interstitial ad when one is loaded, or directly
 * otherwise.
 */
package com.valrelin.bdayphotocake.cutout;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.ShareActivity;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.background.backgroundchanger.ScaleGestureDetector;
import com.valrelin.bdayphotocake.background.backgroundchanger.Vector2DBlend;
import com.valrelin.bdayphotocake.cutout.text.TextEditorFragment;
import com.valrelin.bdayphotocake.model.FrameDetails;
import com.valrelin.bdayphotocake.model.FrameModel;
import com.valrelin.bdayphotocake.sticker.CategorySticker;
import com.valrelin.bdayphotocake.sticker.HomeStickerModel;
import com.valrelin.bdayphotocake.sticker.StickerFragment;
import com.valrelin.bdayphotocake.sticker.StickerModel;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class BirthdayPhotoFrameActivity extends AppCompatActivity implements View.OnClickListener, StickerFragment.Host {

    /**
     * Handoff between SavePhoto.onPreExecute, which fills it with a copy of llTop's drawing, and
     * createfinalbitmap, which writes it to disk and then recycles it.
     */
    Bitmap relativelayoutbitmap = null;

    public ImageView imgFrame;

    /**
     * The photo shown in photoView. It is read from the "CropBitmap" entry in onCreate and
     * replaced after each successful crop in onActivityResult.
     */
    public Bitmap image_bitmap;
    /**
     * Full screen size in pixels from the display metrics. displayWidth is also passed to each
     * StickerFragment as "deviceWidth".
     */
    public int displayHeight, displayWidth;
    /**
     * Area that frame bitmaps are resized to in DownloadDone and that the saved image is resized
     * to for "ShareBitmap".
     */
    public int layoutHeight, layoutWidth;

    public EasyImage easyImage;
    public FrameLayout framesImages;
    public FrameLayout photoHolder;

    public ImageView photoView;


    public RelativeLayout rl_frame_layout;
    public LinearLayout frame_progressbar;
    public LinearLayout frame_no_internet;
    public RelativeLayout rl_frame;
    public RecyclerView rvframe;
    public Dialog frame_dialog;
    public TextView frame_progress_txt;
    public FrameLayout llTop;

    public RelativeLayout rl_sticker_layout;
    public ArrayList<CategorySticker> cat_list = null;
    public LinearLayout sticker_progressbar, sticker_no_internet;
    public RelativeLayout rl_tab_vp;
    public ViewPager vp_sticker;
    public TabLayout tab_sticker;
    /**
     * Maps each sticker category name to its sticker list. showStickers fills it, and
     * StickerAdapter.getItem looks lists up by the tab's category name.
     */
    public HashMap<String, ArrayList<StickerModel>> cat_sticker_list;
    /**
     * The sticker that is in edit mode, or null before the first sticker is added. Only one
     * sticker is in edit mode at a time, because setCurrentEdit and onEdit switch the previous one
     * off first.
     */
    public StickerView mCurrentView;
    /**
     * Static, so the value is shared by every instance of this activity. cancelTextStickerTouch
     * sends a cancel event to it when it is non-null.
     */
    public static TextStickerView currentTextSticker = null;

    public int textColor, textBackgroundColor = 0;
    public String stickerText;
    public Typeface fontTypeface;
    private AdView mAdView;
    private FrameLayout adContainerView;
    /**
     * Gesture handler for photoView. One finger drags the photo, and two fingers scale and rotate
     * it around the pinch focus through ScaleGestureListener. All changes are written into the
     * view's translation, scale, rotation and pivot properties, so the layout params never change.
     */
    public View.OnTouchListener MyOnTouchListener = new View.OnTouchListener() {
        public boolean isRotateEnabled = true;
        public boolean isScaleEnabled = true;
        public boolean isTranslateEnabled = true;
        // Marks that no pointer is being tracked, so a following ACTION_MOVE finds no pointer
        // index and does not move the view.
        private static final int INVALID_POINTER_ID = -1;
        private int mActivePointerId = INVALID_POINTER_ID;
        private ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        private float mPrevX;
        private float mPrevY;

        // The delta is in the view's local, untransformed coordinates. mapVectors applies the
        // view's scale and rotation but not its translation, so the vector becomes a parent-space
        // offset that can be added to the translation. For example, at scale 2 with no rotation, a
        // 10 px local drag moves the view 20 px.
        private void adjustTranslation(View view, float deltaX, float deltaY) {
            float[] deltaVector = {deltaX, deltaY};
            view.getMatrix().mapVectors(deltaVector);
            view.setTranslationX(view.getTranslationX() + deltaVector[0]);
            view.setTranslationY(view.getTranslationY() + deltaVector[1]);
        }


        // Wraps an angle back into the range -180 to 180 with a single step of 360. For example, a
        // rotation of 170 plus a delta of 20 gives 190, which becomes -170. Inputs beyond ±540
        // would still fall outside the range after one wrap.
        private float adjustAngle(float degrees) {
            if (degrees > 180.0f) {
                degrees -= 360.0f;
            } else if (degrees < -180.0f) {
                degrees += 360.0f;
            }

            return degrees;
        }


        // Applies one pinch step. The pivot is moved first, with compensation so the view does not
        // jump, and then the translation, clamped scale and wrapped rotation are applied on top of
        // the current values.
        private void move(View view, TransformInfo info) {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);

            float scale = view.getScaleX() * info.deltaScale;
            // Clamps the product of the current scale and the step factor. For example, scale 4
            // times factor 3 gives 12, which is clamped to maximumScale, 10.
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }


        // Moves the view's pivot without shifting what is drawn. A scale or rotation around a new
        // pivot would shift the rendering, so the screen position of the local origin is measured
        // before and after the pivot change and the difference is subtracted from the translation.
        // For example, at scale 2, moving the pivot from 0 to 100 moves the origin from 0 to -100,
        // so 100 is added to translationX.
        private void computeRenderOffset(View view, float pivotX, float pivotY) {
            // Exact float comparison: an unchanged pivot needs no compensation, so the matrix is
            // not read twice.
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
                return;
            }

            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];

            // Subtracting the shift puts the local origin back at its earlier screen position,
            // which keeps the picture in place under the user's fingers.
            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        // Scale limits that onScale copies into each TransformInfo. The minimum of -10 is passed
        // to the clamp as it stands.
        public float maximumScale = 10.0f;
        public float minimumScale = -10.0f;


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The scale detector sees every event first, so its isInProgress flag is current
            // before the ACTION_MOVE branch below checks it.
            mScaleGestureDetector.onTouchEvent(view, event);

            if (isTranslateEnabled) {
                int action = event.getAction();
                int actionCode = action & MotionEvent.ACTION_MASK;

                if (actionCode == MotionEvent.ACTION_DOWN) {

                    // Touching the photo takes edit mode away from the current sticker.
                    deselectCurrentSticker();

                    mPrevX = event.getX();
                    mPrevY = event.getY();

                    // Tracks the first finger by its pointer id, not its index, because indexes
                    // change when other fingers go down or up.
                    mActivePointerId = event.getPointerId(0);
                } else if (actionCode == MotionEvent.ACTION_UP) {
                    mActivePointerId = INVALID_POINTER_ID;
                } else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == mActivePointerId) {
                        // When the tracked finger lifts, tracking moves to the other of the first
                        // two pointers. The previous point is rebased on that finger so the next
                        // move does not jump by the distance between the two fingers.
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mPrevX = event.getX(newPointerIndex);
                        mPrevY = event.getY(newPointerIndex);
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                } else if (actionCode == MotionEvent.ACTION_MOVE) {
                    // findPointerIndex returns -1 when no pointer is tracked, for example after
                    // ACTION_UP or ACTION_CANCEL, and then the event is ignored.
                    int pointerIndex = event.findPointerIndex(mActivePointerId);
                    if (pointerIndex != -1) {
                        float currX = event.getX(pointerIndex);
                        float currY = event.getY(pointerIndex);
                        // Dragging pauses while a pinch is in progress, because onScale already
                        // applies the focus movement. mPrevX and mPrevY are not updated here:
                        // event coordinates are local to the view, so once the view has moved by
                        // the delta, the finger maps back onto the grabbed point.
                        if (!mScaleGestureDetector.isInProgress()) {
                            adjustTranslation(view, currX - mPrevX, currY - mPrevY);
                        }
                    }
                } else if (actionCode == MotionEvent.ACTION_CANCEL) {
                    mActivePointerId = INVALID_POINTER_ID;
                }
            }

            // Always consuming the event keeps the rest of the gesture coming to this view,
            // including ACTION_MOVE and ACTION_POINTER_UP.
            return true;
        }

        // Turns pinch events into TransformInfo steps. The focus point at the start of the pinch
        // is the pivot, and the span vector between the two fingers at the start is the reference
        // for rotation.
        class ScaleGestureListener extends ScaleGestureDetector.OnScaleGestureAdapter {
            private Vector2DBlend mPrevSpanVector = new Vector2DBlend(0, 0);
            private float mPivotX;
            private float mPivotY;

            @Override
            public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
                mPivotX = detector.getFocusX();
                mPivotY = detector.getFocusY();
                // The span vector is stored at the start. onScale measures each rotation delta
                // against this stored vector and does not update it.
                mPrevSpanVector.set(detector.getSpanVector());
                return true;
            }

            @Override
            public boolean onScale(View view, ScaleGestureDetector detector) {
                // Disabled transforms contribute neutral values: a factor of 1 for scale, 0
                // degrees for rotation and 0 px for translation. move can therefore apply all
                // three in every case.
                TransformInfo info = new TransformInfo();
                info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
                info.deltaAngle = isRotateEnabled ? Vector2DBlend.angleBetween(mPrevSpanVector, detector.getSpanVector()) : 0.0f;
                info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
                info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
                info.pivotX = mPivotX;
                info.pivotY = mPivotY;
                info.minimumScale = minimumScale;
                info.maximumScale = maximumScale;

                move(view, info);
                return false;
            }
        }

        // Plain holder for one pinch step. The scale limits travel with it so move does not read
        // the listener's fields.
        class TransformInfo {
            public float deltaX;
            public float deltaY;
            public float deltaScale;
            public float deltaAngle;
            public float pivotX;
            public float pivotY;
            public float minimumScale;
            public float maximumScale;
        }
    };

    /**
     * Stickers in the order they were added. onTop moves an entry to the end of this list, and
     * onDeleteClick removes it together with its view.
     */
    private ArrayList<View> mViews;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_frame);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;

        // The usable height is the screen height minus two fivezero dimensions. For example, 2000
        // px minus 150 px twice leaves 1700 px for frames.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero))
                + Math.round(getResources().getDimension(R.dimen.fivezero)));
        layoutWidth = displayWidth;

        // The "CropBitmap" and "FrameBitmap" entries must already be stored in MyApplication
        // before this activity starts, because onCreate and OfflineLoad read them right away.
        image_bitmap = MyApplication.MyApp().GetBitmap("CropBitmap");

        llTop = findViewById(R.id.llTop);

        imgFrame = findViewById(R.id.imgFrame);
        framesImages = findViewById(R.id.framesImages);

        // llTop starts at the exact pixel size of the current frame bitmap. Frame changes later go
        // through resizeFrameLayout.
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
        Params.width = MyApplication.MyApp().GetBitmap("FrameBitmap").getWidth();
        Params.height = MyApplication.MyApp().GetBitmap("FrameBitmap").getHeight();
        llTop.setLayoutParams(Params);

        // Multiple selection is allowed, but onMediaFilesPicked only crops the first picked file.
        easyImage = new EasyImage.Builder(this)
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();

        // Touches on empty canvas only clear the sticker edit state. onCanvasTouch returns false,
        // so they are not consumed.
        llTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onCanvasTouch(v, event);
            }
        });

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        findViewById(R.id.ll_gallery).setOnClickListener(this);
        findViewById(R.id.ll_frame).setOnClickListener(this);
        findViewById(R.id.ll_flip).setOnClickListener(this);
        findViewById(R.id.ll_sticker).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);
        // The interstitial loads now, so it can be ready by the time SavePhoto finishes and calls
        // ShowInterstitial.
        LoadInterstitialAd();
        adContainerView = findViewById(R.id.ad_view_container);
        loadBanner();
        // Runs before the rest of the setup, because it only needs imgFrame and framesImages. The
        // photo is placed later, when imgFrame is laid out.
        OfflineLoad();

        mViews = new ArrayList<View>();

        rl_frame_layout = findViewById(R.id.rl_frame_layout);
        rl_frame = findViewById(R.id.rl_frame);
        rvframe = findViewById(R.id.rvframe);
        frame_progressbar = findViewById(R.id.frame_progressbar);
        frame_no_internet = findViewById(R.id.frame_no_internet);
        ((TextView) findViewById(R.id.frame_taptoretry)).setOnClickListener(this);

        // A modal progress dialog that DownloadDone reuses for each zip download. It is built once
        // here, so the progress text view stays the same.
        frame_dialog = new Dialog(this);
        frame_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View frame_view = getLayoutInflater().inflate(R.layout.dialog_download_zip_file, null);
        frame_dialog.setContentView(frame_view);
        frame_dialog.setCancelable(false);
        frame_progress_txt = frame_view.findViewById(R.id.progress_txt);

        // Both catalogs start loading now, so the panels are filled by the time the user opens
        // them.
        LoadFrameData();

        rl_sticker_layout = findViewById(R.id.rl_sticker_layout);
        sticker_progressbar = findViewById(R.id.sticker_progressbar);
        sticker_no_internet = findViewById(R.id.sticker_no_internet);
        ((TextView) findViewById(R.id.sticker_taptoretry)).setOnClickListener(this);

        rl_tab_vp = findViewById(R.id.rl_tab_vp);
        vp_sticker = findViewById(R.id.vp_sticker);
        tab_sticker = findViewById(R.id.tab_sticker);

        LoadStickerData();
    }

    /**
     * Builds a new AdView each time, with the unit id from the remote config key "BannerKey". It
     * replaces anything in adContainerView, so only one banner is shown.
     */
    private void loadBanner() {
        mAdView = new AdView(this);
        mAdView.setAdUnitId(MyApplication.MyApp().firebaseRemoteConfig.getString(
               "BannerKey"));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The adaptive size API takes dp, so pixels are divided by density. For example, 1080 px
        // at density 2.625 gives 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the photo layer under the frame. The photo is placed in the frame's own coordinate
     * space, of size Width by Height, and scaled to imgFrame's size on screen, which is known only
     * after layout.
     */
    public void OfflineLoad() {

        // Clears the old holder first, so repeated calls after frame changes leave only one photo
        // view.
        framesImages.removeAllViews();

        // Runs on the first layout pass after imgFrame gets its new bitmap. imgFrame.getWidth()
        // and getHeight() are 0 before layout, which would collapse the photo.
        imgFrame.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                         ViewTreeObserver.OnGlobalLayoutListener() {
                                                                             @Override
                                                                             public void onGlobalLayout() {
                                                                                 try {

                                                                                     photoView = new ImageView(BirthdayPhotoFrameActivity.this);
                                                                                     photoHolder = new FrameLayout(BirthdayPhotoFrameActivity.this);

                                                                                     // fwidth and fheight are the frame's design size.
                                                                                     // left, top, width and height give the photo slot in
                                                                                     // that space, as stored by DownloadDone.
                                                                                     int fwidth = MyApplication.MyApp().GetWidth("Width");
                                                                                     int fheight = MyApplication.MyApp().GetHeight("Height");

                                                                                     int left = MyApplication.MyApp().GetX("X");
                                                                                     int top = MyApplication.MyApp().GetY("Y");
                                                                                     int width = MyApplication.MyApp().GetW("W");
                                                                                     int height = MyApplication.MyApp().GetH("H");

                                                                                     photoView.setImageBitmap(image_bitmap);
                                                                                     photoView.setOnTouchListener(MyOnTouchListener);
                                                                                     framesImages.addView(photoHolder);
                                                                                     photoHolder.addView(photoView);

                                                                                     FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoHolder.getLayoutParams();
                                                                                     // Multiplying before dividing keeps integer
                                                                                     // precision. For example, left 100 in a 1000 px wide
                                                                                     // frame shown 500 px wide gives a margin of 50.
                                                                                     layoutParams.leftMargin = left * imgFrame.getWidth() / fwidth;
                                                                                     layoutParams.topMargin = top * imgFrame.getHeight() / fheight;
                                                                                     layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                                     layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                                                                                     FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();
                                                                                     imageLayoutParams.width = width * imgFrame.getWidth() / fwidth;
                                                                                     imageLayoutParams.height = height * imgFrame.getHeight() / fheight;

                                                                                     // Removed only after a successful placement. If one
                                                                                     // of the caught exceptions is thrown first, the
                                                                                     // listener stays and tries again on the next layout
                                                                                     // pass.
                                                                                     imgFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                                                                 } catch (NullPointerException | IndexOutOfBoundsException |
                                                                                          OutOfMemoryError e) {
                                                                                     e.printStackTrace();
                                                                                 }
                                                                             }
                                                                         });

        // Setting the frame bitmap after the listener is registered starts the layout pass that
        // runs the listener.
        imgFrame.setImageBitmap(MyApplication.MyApp().GetBitmap("FrameBitmap"));
    }

    /**
     * Handles two results in a row. A gallery pick from EasyImage starts UCrop on the first picked
     * file, and the UCrop result is then decoded into image_bitmap and shown in photoView. Both
     * results come back through this method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {

                // Only index 0 is cropped. The crop output goes to a fixed cache file, so each new
                // crop overwrites the last one.
                if (imageFiles.length > 0) {
                    UCrop uCrop = UCrop.of(Uri.fromFile(new File(imageFiles[0].getFile().toString())),
                            Uri.fromFile(new File(getCacheDir(), "SampleCropImage")));
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
                    options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
                    options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    uCrop.withOptions(options);
                    uCrop.start(BirthdayPhotoFrameActivity.this);
                } else {
                    Toast.makeText(BirthdayPhotoFrameActivity.this, "Not Found", Toast.LENGTH_LONG).show();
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
        // This branch runs only for a successful UCrop result. Canceled crops and EasyImage
        // results skip it.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                if (data != null && UCrop.getOutput(data) != null) {
                    // The decode width is capped at 1080 px, or at 720 px when GeneralValues
                    // reports a low-memory device.
                    int width_show = 1080;
                    if (GeneralValues.isLowMemoryDevice(getApplicationContext())) {
                        width_show = 720;
                    }
                    image_bitmap = Util.CreateURIBitmap(getApplicationContext(),
                            UCrop.getOutput(data), width_show, false);
                    if (image_bitmap != null && !image_bitmap.isRecycled()) {
                        // The map update and the view update are posted to the main looper, so the
                        // ImageView is changed only on the UI thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.Bitmap.put("CropBitmap", image_bitmap);
                                if (image_bitmap != null && photoView != null) {
                                    BirthdayPhotoFrameActivity.this.photoView
                                            .setImageBitmap(image_bitmap);
                                }
                            }
                        });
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
     * Closes the innermost open layer first: the frame panel, then the sticker panel, then the
     * text editor fragment. An exit confirmation dialog appears only when none of them is open.
     */
    @Override
    public void onBackPressed() {
        if (!this.isFinishing()) {
            if (rl_frame_layout.getVisibility() == View.VISIBLE) {
                slideOut(rl_frame_layout);
            } else if (rl_sticker_layout.getVisibility() == View.VISIBLE) {
                slideOut(rl_sticker_layout);
            } else if (GeneralValues.textfragmentopen) {
                GeneralValues.textfragmentopen = false;
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack();
            } else {
                final Dialog dialog = new Dialog(this, R.style.DarkDialogTheme);
                dialog.setContentView(R.layout.dilaog_exit);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BirthdayPhotoFrameActivity.this.finish();
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Routes clicks on the toolbar, the bottom tools and the two retry links. Most tools first
     * clear the sticker edit state and any text-sticker touch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_next_button) {

            final Dialog dialog = new Dialog(this, R.style.DarkDialogTheme);
            dialog.setContentView(R.layout.dialog_save_photo);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            TextView btnSave = dialog.findViewById(R.id.btn_save);
            TextView btnExit = dialog.findViewById(R.id.btn_exit);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sticker edit mode and any text-sticker gesture are cleared before
                    // SavePhoto.onPreExecute captures llTop.
                    dialog.dismiss();
                    deselectCurrentSticker();
                    cancelTextStickerTouch();
                    new SavePhoto().execute("");
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (id == R.id.ll_gallery) {
            deselectCurrentSticker();
            cancelTextStickerTouch();
            // The AppOpenManager static state is reset before the gallery opens.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            easyImage.openGallery(this);
        } else if (id == R.id.ll_frame) {
            deselectCurrentSticker();
            cancelTextStickerTouch();
            toggleSlideView(rl_frame_layout);
        } else if (id == R.id.ll_flip) {
            deselectCurrentSticker();
            cancelTextStickerTouch();
            if (photoView != null) {
                // Flips the photo horizontally into a new bitmap. The drawable must be a
                // BitmapDrawable. image_bitmap and "CropBitmap" keep the unflipped image, so
                // OfflineLoad after a frame change shows the unflipped photo.
                Bitmap bm_replace = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                Matrix flipMatrix = new Matrix();
                flipMatrix.preScale(-1, 1);
                Bitmap replace_flip = Bitmap.createBitmap(bm_replace, 0, 0, bm_replace.getWidth(), bm_replace.getHeight(), flipMatrix, true);
                if (replace_flip != null && photoView != null) {
                    photoView.setImageBitmap(replace_flip);
                }
            }
        } else if (id == R.id.ll_sticker) {
            // This tool does not clear the sticker edit state, unlike the frame and flip tools.
            toggleSlideView(rl_sticker_layout);
        } else if (id == R.id.ll_text) {
            // The flag tells onBackPressed to pop the text editor from the back stack instead of
            // showing the exit dialog.
            GeneralValues.textfragmentopen = true;
            openTextEditor(false);
        } else if (id == R.id.frame_taptoretry) {
            // A retry reloads only when the device is online, so the no-internet view stays until
            // a connection exists.
            if (GeneralValues.isOnline(this)) {
                LoadFrameData();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sticker_taptoretry) {
            if (GeneralValues.isOnline(this)) {
                LoadStickerData();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The view becomes GONE at once. The slide-down animation still plays, because startAnimation
     * draws the view while the animation runs.
     */
    public final void slideOut(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideDownAnimation());
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes a bottom panel. Opening slides it up from one own height below over 500 ms.
     * Closing uses the 200 ms slide-down.
     */
    public final void toggleSlideView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideDownAnimation());
            view.setVisibility(View.GONE);
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            translateAnimation.setDuration(500);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(translateAnimation);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the view down by its own height. The caller sets the final visibility.
     */
    public final Animation createSlideDownAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f
        );
        translateAnimation.setDuration(200);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        return translateAnimation;
    }

    /**
     * Adds a bitmap sticker that fills llTop on top of what is already there. The new sticker
     * becomes the one in edit mode.
     */
    public void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                try {
                    // The sticker is removed from the ordering list and from llTop, so mViews and
                    // the children of llTop stay in step.
                    mViews.remove(stickerView);
                    llTop.removeView(stickerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is set by setCurrentEdit before any listener exists, so it is
                // non-null here.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews unless it is already last. llTop's child
                // order is not changed here.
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
        // MATCH_PARENT lets the sticker receive touches across the whole canvas.
        llTop.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Turns edit mode off on the previous sticker before turning it on for the new one, so only
     * one sticker shows edit controls.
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
     * isEdit is passed to TextEditorFragment as "isEditNot". The fragment is added on top of
     * fl_texteditorfragment instead of replacing it.
     */
    public final void openTextEditor(boolean isEdit) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            TextEditorFragment textEditorFragment = new TextEditorFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isEditNot", isEdit);
            textEditorFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.fl_texteditorfragment, textEditorFragment);
            // The back stack entry lets onBackPressed close the editor with popBackStack.
            fragmentTransaction.addToBackStack(TextEditorFragment.class.getName());
            fragmentTransaction.commit();
        }
    }

    /**
     * Sends a synthetic ACTION_CANCEL at 0,0 with no meta state, which ends any gesture the text
     * sticker is tracking. It does nothing while no text sticker is set.
     */
    public final void cancelTextStickerTouch() {
        if (currentTextSticker == null) {
            return;
        }
        long time = SystemClock.uptimeMillis();
        currentTextSticker.dispatchTouchEvent(
                MotionEvent.obtain(
                        time,
                        time + 100,
                        MotionEvent.ACTION_CANCEL,
                        0.0f,
                        0.0f,
                        0
                )
        );
    }

    /**
     * Only clears the edit state. mCurrentView keeps its value.
     */
    public void deselectCurrentSticker() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    /**
     * Returning false lets the canvas and the stickers under the touch keep handling it, after the
     * edit state is cleared.
     */
    public boolean onCanvasTouch(View v, MotionEvent event) {
        deselectCurrentSticker();
        return false;
    }

    /**
     * Saves relativelayoutbitmap, the copy of the view's drawing cache that SavePhoto takes on the
     * UI thread, as a PNG at savepath. Write errors are printed and null is returned. The bitmap
     * is recycled before it is returned, so callers must not draw or reuse the returned value.
     */
    public Bitmap createfinalbitmap(String savepath) {
        OutputStream out;
        boolean written = false;

        try {
            out = new FileOutputStream(savepath);
            // The quality value is ignored for PNG output, because PNG is lossless.
            written = relativelayoutbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        relativelayoutbitmap.recycle();

        System.gc();

        return written ? relativelayoutbitmap : null;
    }

    /**
     * Shows the progress view and reads the "Frame" node once. The frame grid appears only after
     * the data arrives and contains at least one entry.
     */
    public final void LoadFrameData() {
        if (GeneralValues.isOnline(this)) {
            frame_no_internet.setVisibility(View.INVISIBLE);
            frame_progressbar.setVisibility(View.VISIBLE);
            rl_frame.setVisibility(View.INVISIBLE);

            final DatabaseReference frameRef = FirebaseDatabase.getInstance()
                    .getReference("Frame");
            frameRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<FrameModel> frame_list = new ArrayList<>();
                    // Each child becomes a FrameModel, in the order the database returns the
                    // children.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        FrameModel frame = postSnapshot.getValue(FrameModel.class);
                        frame_list.add(frame);
                    }

                    // With no frames, only the progress view is hidden. The grid stays invisible
                    // and no retry view is shown.
                    if (frame_list.size() >= 1) {
                        showFrames(frame_list);
                    } else {
                        frame_progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                // A failed read also just hides the progress view.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    frame_progressbar.setVisibility(View.INVISIBLE);
                }
            });

        } else {
            rl_frame.setVisibility(View.INVISIBLE);
            frame_progressbar.setVisibility(View.INVISIBLE);
            frame_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the grid and attaches a new FrameAdapter on each call. An empty list leaves the
     * adapter from the previous call, if there is one.
     */
    public final void showFrames(ArrayList<FrameModel> frame_list) {
        frame_progressbar.setVisibility(View.INVISIBLE);
        rl_frame.setVisibility(View.VISIBLE);
        // Three columns, matching the one-third screen width that onBindViewHolder gives each
        // thumbnail.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rvframe.setLayoutManager(gridLayoutManager);
        rvframe.setHasFixedSize(true);

        if (frame_list.size() >= 1) {
            FrameAdapter adapter = new FrameAdapter(frame_list);
            rvframe.setAdapter(adapter);
        }
    }

    /**
     * The frame chosen most recently. It is set in the adapter click and read by DownloadDone and
     * its download callbacks after they finish.
     */
    FrameDetails frameDetails;
    /**
     * The id returned by PRDownloader for the current download.
     */
    int downloadId;

    /**
     * Applies the frame in frameDetails. X, Y, W and H are the photo slot and Width and Height the
     * frame's design size, all stored for OfflineLoad. A frame already extracted to disk is
     * applied at once. Otherwise its zip is downloaded, extracted and then applied.
     */
    public void DownloadDone(final int X, final int Y, final int W, final int H, final int Width, final int Height) {

        StringBuilder pathBuilder = new StringBuilder();

        // Each frame has its own folder, frame_path/<id>, holding <id>.zip while downloading and
        // <id>.png after extraction.
        GeneralValues.appendStrings(pathBuilder, MyApplication.frame_path, "/");
        pathBuilder.append(frameDetails.getFrameID());

        // An existing PNG means an earlier extraction succeeded, so nothing is downloaded.
        if (GeneralValues.fileExists(pathBuilder.toString() + "/" + frameDetails.getFrameID() + ".png")) {
            try {
                MyApplication.FilePath.put("Frame", pathBuilder.toString() + "/" + frameDetails.getFrameID() + ".png");

                // The frame is decoded from the stored path and resized with layoutWidth and
                // layoutHeight. llTop is then sized to the result, so frame and canvas match.
                Bitmap finalbitmap = Util.ResizeBitmap(Util.CreateFilePathBitmap(MyApplication.MyApp().GetFilePath("Frame"), -1), layoutWidth, layoutHeight);
                resizeFrameLayout(finalbitmap.getWidth(), finalbitmap.getHeight());
                // The geometry is stored under the keys OfflineLoad reads, so it must be written
                // before OfflineLoad is called below.
                MyApplication.Bitmap.put("FrameBitmap", finalbitmap);
                MyApplication.Width.put("Width", Width);
                MyApplication.Height.put("Height", Height);
                MyApplication.X.put("X", X);
                MyApplication.Y.put("Y", Y);
                MyApplication.W.put("W", W);
                MyApplication.H.put("H", H);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The frame panel is closed, and OfflineLoad places the photo again in the new frame.
            slideOut(rl_frame_layout);
            OfflineLoad();
        } else {
            // Offline with no cached PNG, the call does nothing.
            if (GeneralValues.isOnline(this)) {
                frame_progress_txt.setText("0 %");
                // frame_dialog cannot be cancelled by the user. It closes when the extraction ends
                // or on a download error.
                frame_dialog.show();
                // The zip goes into the frame's own folder, so the extraction output lands next to
                // it.
                final String zipfilepath = GeneralValues.Generate_Real_Path(pathBuilder.toString(),
                        frameDetails.getFrameID() + ".zip");
                downloadId = PRDownloader.download(frameDetails.getZipURLs(), pathBuilder.toString(), frameDetails.getFrameID() + ".zip")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(com.downloader.Progress progress) {
                                // Uses long arithmetic before narrowing to int. For example,
                                // 512000 of 2048000 bytes gives 25 %.
                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                int downloadProgress = (int) progressPercent;
                                frame_progress_txt.setText(downloadProgress + " %");
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // An exit code of 0 from the 7-Zip command counts as success. Only
                                // then is the frame applied. Once the .png exists, the next tap on
                                // this frame takes the cached branch above, so a failed extraction
                                // deletes any .png it left along with the zip.
                                if (P7ZipApi.executeCommand(GeneralValues.ZiptoUnZip(zipfilepath, pathBuilder.toString())) == 0) {
                                    if (new File(zipfilepath).exists()) {
                                        new File(zipfilepath).delete();
                                    }
                                    frame_dialog.dismiss();

                                    try {
                                        MyApplication.FilePath.put("Frame", pathBuilder.toString() + "/" + frameDetails.getFrameID()
                                                + ".png");
                                        Bitmap finalbitmap = Util.ResizeBitmap(Util.CreateFilePathBitmap(MyApplication.MyApp().GetFilePath("Frame"), -1), layoutWidth, layoutHeight);
                                        resizeFrameLayout(finalbitmap.getWidth(), finalbitmap.getHeight());
                                        MyApplication.Bitmap.put("FrameBitmap", finalbitmap);
                                        MyApplication.Width.put("Width", Width);
                                        MyApplication.Height.put("Height", Height);
                                        MyApplication.X.put("X", X);
                                        MyApplication.Y.put("Y", Y);
                                        MyApplication.W.put("W", W);
                                        MyApplication.H.put("H", H);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    slideOut(rl_frame_layout);
                                    OfflineLoad();
                                } else {
                                    // GeneralValues.unpackFailed receives the dialog, the zip path
                                    // and the expected PNG path.
                                    GeneralValues.unpackFailed(BirthdayPhotoFrameActivity.this, frame_dialog, zipfilepath, pathBuilder.toString() + "/" + frameDetails.getFrameID() + ".png");
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // Shows the connection exception text and closes the dialog. The
                                // partial file is left to PRDownloader.
                                Toast.makeText(BirthdayPhotoFrameActivity.this, error.getConnectionException() + "", Toast.LENGTH_LONG).show();
                                frame_dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Centers llTop and gives it the frame bitmap's exact size.
     */
    public final void resizeFrameLayout(int finalWidth, int finalHeight) {
        RelativeLayout.LayoutParams linearParams =
                (RelativeLayout.LayoutParams) llTop.getLayoutParams();
        linearParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        linearParams.width = finalWidth;
        linearParams.height = finalHeight;
        // The frame width is stored in the application field displayHeight and the height in
        // displayOffset.
        MyApplication.MyApp().displayHeight = finalWidth;
        MyApplication.MyApp().displayOffset = finalHeight;
        llTop.setLayoutParams(linearParams);
        llTop.requestLayout();
    }

    /**
     * Shows the progress view and reads the "Sticker" node once. Its children are split into the
     * category list and per-category sticker lists for showStickers.
     */
    public final void LoadStickerData() {
        if (GeneralValues.isOnline(this)) {
            sticker_no_internet.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.VISIBLE);
            rl_tab_vp.setVisibility(View.INVISIBLE);

            final DatabaseReference stickerRef = FirebaseDatabase.getInstance().getReference()
                    .child("Sticker")
                    .getRef();
            stickerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The no-internet view is hidden again when data arrives. It can be visible if
                    // a retry happened while the read was pending.
                    sticker_no_internet.setVisibility(View.INVISIBLE);
                    sticker_progressbar.setVisibility(View.VISIBLE);

                    ArrayList<HomeStickerModel> arraylist = new ArrayList<>();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        HomeStickerModel entry = new HomeStickerModel();
                        entry.setName(childSnapshot.getKey());

                        // The child named "Category" holds the tab definitions. Every other child
                        // is a category name whose children are its stickers.
                        if (entry.getName().equals("Category")) {
                            ArrayList<CategorySticker> templist = new ArrayList<>();
                            for (DataSnapshot stickerSnapshot : childSnapshot.getChildren()) {
                                CategorySticker categorysticker = stickerSnapshot.getValue(CategorySticker.class);
                                templist.add(categorysticker);
                            }
                            entry.setCategoryBackgrounds(templist);
                        } else {
                            ArrayList<StickerModel> templist = new ArrayList<>();
                            for (DataSnapshot stickerSnapshot : childSnapshot.getChildren()) {
                                StickerModel stickersticker = stickerSnapshot.getValue(StickerModel.class);
                                templist.add(stickersticker);
                            }
                            entry.setBackgroundModels(templist);
                        }

                        arraylist.add(entry);
                    }

                    // With no children, the progress view stays visible and the pager stays
                    // hidden.
                    if (arraylist.size() >= 1) {
                        showStickers(arraylist);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

        } else {
            rl_tab_vp.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.INVISIBLE);
            sticker_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the entries into cat_list, the tab order, and cat_sticker_list, the stickers by name.
     * It then builds the pager and tabs. Tabs come from cat_list, so a category without a matching
     * sticker entry gets a null list.
     */
    public final void showStickers(ArrayList<HomeStickerModel> stickerList) {

        cat_sticker_list = new HashMap<>();

        for (int i = 0; i < stickerList.size(); i++) {
            if (stickerList.get(i).getName().equals("Category")) {
                cat_list = stickerList.get(i).getCategoryBackgrounds();
            } else {
                cat_sticker_list.put(stickerList.get(i).getName(), stickerList.get(i).getBackgroundModels());
            }
        }

        // Built from the activity's fragment manager, so the sticker fragments belong to this
        // activity.
        StickerAdapter adapter = new StickerAdapter(getSupportFragmentManager(), cat_list);
        tab_sticker.setupWithViewPager(vp_sticker, false);
        vp_sticker.setAdapter(adapter);

        // Each tab gets a custom view with its category name. The first tab starts in the accent
        // color and the others in gray, because the pager opens on position 0.
        for (int i = 0; i < cat_list.size(); i++) {
            TabLayout.Tab tab = tab_sticker.getTabAt(i);
            if (tab != null) {
                @SuppressLint("InflateParams") View customView = LayoutInflater.from(tab_sticker.getContext()).inflate(R.layout.sticker_item_tab_layout, null);
                TextView tv_tab = customView.findViewById(R.id.tv_tab);
                tv_tab.setText(cat_list.get(i).getName());
                if (i == 0) {
                    tv_tab.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tv_tab.setTextColor(getResources().getColor(R.color.colorgray));
                }
                tab.setCustomView(customView);
            }
        }

        // Keeps the tab text colors in step with selection after the first display.
        CategoryTabListener listener = new CategoryTabListener(cat_list);
        tab_sticker.addOnTabSelectedListener(listener);

        sticker_progressbar.setVisibility(View.INVISIBLE);
        rl_tab_vp.setVisibility(View.VISIBLE);

    }

    /**
     * One StickerFragment per category, in cat_list order. The state pager may destroy off-screen
     * fragments and rebuild them with getItem.
     */
    public class StickerAdapter extends FragmentStatePagerAdapter {
        /**
         * Records the last fragment instantiated at each position. Entries are not removed when
         * the pager destroys a page.
         */
        public SparseArray<Fragment> fragmentCache = new SparseArray<>();
        public final ArrayList<CategorySticker> categories;

        public StickerAdapter(FragmentManager fm, ArrayList<CategorySticker> categories) {
            super(fm);
            this.categories = categories;
        }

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

        /**
         * Exceptions from restoring saved pager state are printed and swallowed.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the fragment arguments: the category name, the screen width and that category's
         * sticker list. The list is looked up by name in cat_sticker_list and is null when no
         * entry matches.
         */
        @Override
        public Fragment getItem(int position) {
            String category = categories.get(position).getName();
            StickerFragment stickerFragment = new StickerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cat_name", category);
            bundle.putInt("deviceWidth", displayWidth);
            bundle.putSerializable("data", cat_sticker_list.get(categories.get(position).getName()));
            stickerFragment.setArguments(bundle);
            return stickerFragment;
        }

    }

    /**
     * Recolors tab labels on selection changes: the accent color for the selected tab and gray for
     * the one left.
     */
    class CategoryTabListener implements TabLayout.OnTabSelectedListener {

        final ArrayList<CategorySticker> categories;

        CategoryTabListener(ArrayList<CategorySticker> categories) {
            this.categories = categories;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tv_tab = customView.findViewById(R.id.tv_tab);
                tv_tab.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tv_tab = customView.findViewById(R.id.tv_tab);
                tv_tab.setTextColor(getResources().getColor(R.color.colorgray));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    //frame Adapter
    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Frames shown in the grid. Each item's Width and Height set the thumbnail's aspect ratio,
         * and a click passes the item's geometry to DownloadDone.
         */
        public ArrayList<FrameModel> frame_list;

        public FrameAdapter(ArrayList frame_list) {
            this.frame_list = frame_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder
                (ViewGroup parent, int viewType) {
            // Every cell uses the same item layout.
            return new ViewHolder(inflateItem(parent, R.layout.item_frame_background_template, parent, false));
        }

        public View inflateItem(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Each thumbnail is one third of the screen wide, and its height keeps the frame's
            // aspect. For example, 1080 / 3 = 360 px, and a 1000 by 1500 frame gives 1500 * 360 /
            // 1000 = 540 px.
            int widthOfScrBy3 = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(widthOfScrBy3,
                    frame_list.get(viewHolder.getAdapterPosition()).getHeight() * widthOfScrBy3
                            / frame_list.get(viewHolder.getAdapterPosition()).getWidth()));

            viewHolder.thumb_view.setImageURI(frame_list.get(viewHolder.getAdapterPosition()).getThumb());

            // A random pale tint is drawn behind each cell on every bind.
            viewHolder.fl_video_thumb.setBackgroundColor(randomTranslucentColor());

            // The position is read at click time with getAdapterPosition, so the item matches the
            // current binding.
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onClick(View view) {
                    if (GeneralValues.isOnline(BirthdayPhotoFrameActivity.this)) {
                        if (frame_list != null) {

                            // Replaces the shared frameDetails before DownloadDone reads it. While
                            // a download runs, the non-cancellable progress dialog is on screen.
                            frameDetails = new FrameDetails();
                            frameDetails.setFrameID(frame_list.get(viewHolder.getAdapterPosition()).getId());
                            frameDetails.setZipURLs(frame_list.get(viewHolder.getAdapterPosition()).getZip());

                            DownloadDone(frame_list.get(viewHolder.getAdapterPosition()).getX(),
                                    frame_list.get(viewHolder.getAdapterPosition()).getY(),
                                    frame_list.get(viewHolder.getAdapterPosition()).getW(),
                                    frame_list.get(viewHolder.getAdapterPosition()).getH(),
                                    frame_list.get(viewHolder.getAdapterPosition()).getWidth(),
                                    frame_list.get(viewHolder.getAdapterPosition()).getHeight());

                        }
                    } else {
                        Toast.makeText(BirthdayPhotoFrameActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Each channel is a random value mixed half and half with white. The alpha of 50 out of
         * 255 keeps the tint translucent.
         */
        public int randomTranslucentColor() {
            int parentred = Color.red(Color.WHITE);
            int parentgreen = Color.green(Color.WHITE);
            int parentblue = Color.blue(Color.WHITE);
            Random random = new Random();
            // Averaging with 255 keeps each channel between 127 and 255. For example, a random
            // value of 100 gives (100 + 255) / 2 = 177.
            int randomRed = (random.nextInt(256) + parentred) / 2;
            int randomGreen = (random.nextInt(256) + parentgreen) / 2;
            int randomBlue = (random.nextInt(256) + parentblue) / 2;
            return Color.argb(50, randomRed, randomGreen, randomBlue);
        }

        @Override
        public int getItemCount() {
            return frame_list.size();
        }

        /**
         * Holds the thumbnail view and its clickable container, both looked up once per cell.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;

            public ViewHolder(View itemView) {
                super(itemView);
                thumb_view = itemView.findViewById(R.id.thumb_view);
                fl_video_thumb = itemView.findViewById(R.id.fl_video_thumb);
            }
        }
    }

    /**
     * Saves the composed canvas off the UI thread. onPreExecute shows a blocking dialog and
     * captures llTop, doInBackground writes and registers the PNG, and onPostExecute moves on to
     * the share screen.
     */
    private class SavePhoto extends AsyncTask<String, Void, String> {
        Dialog dialog;
        File file;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user cannot edit the canvas while it is being
            // saved.
            dialog = new Dialog(BirthdayPhotoFrameActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            View view_dialog = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(view_dialog);
            dialog.setCancelable(false);
            dialog.show();
            // llTop is drawn here, on the UI thread; doInBackground only writes this copy.
            relativelayoutbitmap = GeneralValues.drawingCacheCopy(llTop);
        }

        @SuppressLint("SdCardPath")
        @Override
        protected String doInBackground(String... params) {
            // The name comes from the current time with a 12-hour clock and an AM or PM marker.
            // Two saves within the same second would get the same name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault());
            Calendar currentDate = Calendar.getInstance();
            String DateToStr = simpleDateFormat.format(currentDate.getTime());
            String filename = DateToStr + ".png";

            // Files go to the public Pictures folder under RealBdayPhotoFrame, which is created if
            // it does not exist.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "RealBdayPhotoFrame");

            if (!file.exists()) {
                file.mkdirs();
            }

            // A failed write returns early, so the file field stays null and onPostExecute reports
            // the failure.
            if (createfinalbitmap(file + File.separator + filename) == null) {
                return null;
            }

            // Set only after a successful write. onPostExecute reads this field to tell success
            // from failure.
            this.file = new File(file + File.separator + filename);

            // The saved PNG is decoded again and resized with layoutWidth and layoutHeight into
            // "ShareBitmap", because the bitmap from createfinalbitmap is already recycled.
            MyApplication.Bitmap.put("ShareBitmap", Util.ResizeBitmap(Util.CreateFilePathBitmap(this.file.getAbsolutePath(), -1), layoutWidth, layoutHeight));

            try {
                // On Android 11 and above, a media scan broadcast is sent for the file URI. On
                // older versions, a MediaStore row is inserted first and the broadcast carries the
                // URI that the insert returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(this.file)));
                } else {
                    // The size and the times are written into the row. DATE_MODIFIED and
                    // DATE_ADDED are in seconds and DATE_TAKEN in milliseconds.
                    long size = new File(this.file.getAbsolutePath()).length();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, this.file.getAbsolutePath());
                    values.put(MediaStore.Images.ImageColumns.SIZE, size);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
                    values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result string is not used. onPostExecute relies on the file field.
            return null;
        }

        /**
         * Runs on the UI thread. It closes the dialog and either reports the failure or marks
         * MainActivity for restart and prepares the share intent before any ad is shown.
         */
        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // file stays null when the PNG could not be written.
            if (file == null) {
                Toast.makeText(BirthdayPhotoFrameActivity.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            // GeneralValues.MainActivityRestart is set only after a successful save.
            GeneralValues.MainActivityRestart = true;
            Toast.makeText(BirthdayPhotoFrameActivity.this, "Save Successfully", Toast.LENGTH_LONG).show();
            // ActivityIntent must be set before ShowInterstitial, because PassIntent starts it
            // right away or after the ad is dismissed.
            ActivityIntent = new Intent(getApplicationContext(), ShareActivity.class);
            ActivityIntent.putExtra("filepath", file.getAbsolutePath());
            ShowInterstitial();
        }
    }

    /**
     * The loaded ad, or null before it loads, after a failed load or after it has been dismissed
     * once.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Loads one interstitial with the unit id from the remote config key "InterstitialKey".
     * Dismissing it starts the share screen through PassIntent.
     */
    public void LoadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, MyApplication.MyApp().firebaseRemoteConfig.getString("InterstitialKey"), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The ad is cleared once dismissed, so later saves skip the ad and
                                // go straight to PassIntent.
                                mInterstitialAd = null;
                                PassIntent();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load means ShowInterstitial will call PassIntent without an ad.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the ad and defers navigation to its dismiss callback. With no ad, it navigates right
     * away.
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

    /**
     * Starts the activity held in ActivityIntent, which SavePhoto.onPostExecute sets after a
     * successful save.
     */
    private void PassIntent() {
        startActivity(ActivityIntent);
    }

    /**
     * The pending ShareActivity intent that carries the saved file path as "filepath".
     */
    Intent ActivityIntent;

}
