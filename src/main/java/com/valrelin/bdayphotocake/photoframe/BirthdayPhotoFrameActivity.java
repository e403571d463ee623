/*
 * Lets the user place a cropped photo inside a birthday frame, add stickers and text on top, and
 * save the result as a PNG in the public Pictures folder. The photo, the frame image and the
 * photo's placement rectangle are read from maps on MyApplication. DownloadDone fills those maps,
 * either from a frame already unpacked on disk or after downloading and unpacking a zip, and then
 * calls OfflineLoad to rebuild the photo layer from them. Frame thumbnails and sticker categories
 * come from one-time Firebase reads and are shown in two slide-up panels. Saving captures llTop on
 * the UI thread in SavePhoto.onPreExecute, writes the file on a background thread, and opens
 * ShareActivity once the interstitial ad closes.
 */
package com.valrelin.bdayphotocake.photoframe;

import android.app.Dialog;
import android.content.ContentResolver;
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
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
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
import com.valrelin.bdayphotocake.background.backgroundchanger.ScaleGestureDetector;
import com.valrelin.bdayphotocake.background.backgroundchanger.Vector2DBlend;
import com.valrelin.bdayphotocake.model.FrameDetails;
import com.valrelin.bdayphotocake.model.FrameModel;
import com.valrelin.bdayphotocake.photoframe.text.TextEditorFragment;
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

/**
 * The activity is the click listener for every toolbar button and retry link. As
 * StickerFragment.Host it is the object sticker fragments call back into, for example to reach
 * addStickerView.
 */
public class BirthdayPhotoFrameActivity extends AppCompatActivity implements View.OnClickListener, StickerFragment.Host {

    /**
     * Shows the frame bitmap over the photo layer; its measured size is the reference for scaling
     * the stored frame geometry in OfflineLoad.
     */
    public ImageView imgFrame;
    public RecyclerView rvframe;
    /**
     * rl_frame_layout is the slide-up frame panel and rl_frame holds its thumbnail grid;
     * onBackPressed checks whether the panel is visible.
     */
    public RelativeLayout rl_frame, rl_frame_layout;
    /**
     * Container for the whole composition (frame, photo and stickers); its size follows the frame
     * bitmap, and it is the view that gets captured when saving.
     */
    public FrameLayout llTop;
    public LinearLayout frame_progressbar, frame_no_internet;
    /**
     * Maps each sticker category name to its sticker list; showStickers fills it and
     * StickerAdapter.getItem reads it.
     */
    public HashMap<String, ArrayList<StickerModel>> cat_sticker_list;
    public TextView frame_progress_txt;
    /**
     * Progress dialog shown while a frame zip downloads; it is not cancelable, so the user waits
     * until the download completes or fails.
     */
    public Dialog frame_dialog;
    /**
     * Holds the id and zip URL of the frame last tapped; DownloadDone builds its file paths from
     * this id, so it must be set before DownloadDone is called.
     */
    FrameDetails frameDetails;
    public EasyImage easyImage;

    /**
     * The one sticker that is in edit mode, or null before the first sticker is added;
     * setCurrentEdit and clearCurrentEdit keep at most one sticker in edit mode.
     */
    public StickerView mCurrentView;
    /**
     * Stickers in the order they were added; onTop moves a sticker to the end and onDeleteClick
     * removes it.
     */
    private ArrayList<View> mViews;

    /**
     * Touch handler for the photo view: one finger drags it, and two fingers scale and rotate it
     * around the pinch focus. The detector is fed every event first, so a pinch and a drag can
     * both update the same view within one event.
     */
    public View.OnTouchListener MyOnTouchListener = new View.OnTouchListener() {

        // Turns each scale step into a TransformInfo. Pivot and span are taken once at gesture
        // start, so the translation and angle are measured from where the pinch began.
        class ScaleGestureListener extends ScaleGestureDetector.OnScaleGestureAdapter {
            private Vector2DBlend mPrevSpanVector = new Vector2DBlend(0, 0);
            private float mPivotX;
            private float mPivotY;

            @Override
            public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
                // The focus point at the start becomes the pivot that scaling and rotation turn
                // around.
                mPivotX = detector.getFocusX();
                mPivotY = detector.getFocusY();
                mPrevSpanVector.set(detector.getSpanVector());
                return true;
            }

            @Override
            public boolean onScale(View view, ScaleGestureDetector detector) {
                TransformInfo info = new TransformInfo();
                // Each transform kind can be disabled through the public flags; a disabled kind
                // falls back to its neutral value (factor 1, angle 0, offset 0), so move() leaves
                // that property as it is.
                info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
                // The angle is the rotation between the starting two-finger span and the current
                // one, so twisting the fingers rotates the photo.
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

        // Sentinel for "no finger down"; MotionEvent.findPointerIndex returns -1 for an unknown
        // id, and the move branch skips that case.
        private static final int INVALID_POINTER_ID = -1;
        public boolean isRotateEnabled = true;
        public boolean isScaleEnabled = true;
        public boolean isTranslateEnabled = true;
        private float mPrevX;
        private float mPrevY;
        private int mActivePointerId = INVALID_POINTER_ID;
        private ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        // Bounds for the accumulated scale: the photo can shrink to one tenth of its size and grow
        // to ten times.
        public float maximumScale = 10.0f;
        public float minimumScale = 0.1f;

        // Order matters: the pivot is moved first while keeping the view visually still, then the
        // pan is applied, then scale and rotation around the new pivot. For example, a current
        // scale of 8 times a step of 1.5 gives 12, which is clamped to 10.
        private void move(View view, TransformInfo info) {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);
            float scale = view.getScaleX() * info.deltaScale;
            view.setScaleX(Math.max(info.minimumScale, Math.min(info.maximumScale, scale)));
            view.setScaleY(Math.max(info.minimumScale, Math.min(info.maximumScale, scale)));
            view.setRotation(adjustAngle(view.getRotation() + info.deltaAngle));
        }
        // Keeps the rotation within -180 to 180 degrees with one wrap. For example, 170 plus a 30
        // degree step gives 200, which becomes -160. Input beyond ±540 would stay outside the
        // range, but a single step stays far smaller.
        private float adjustAngle(float degrees) {
            if (degrees > 180.0f) {
                degrees -= 360.0f;
            } else if (degrees < -180.0f) {
                degrees += 360.0f;
            }
            return degrees;
        }
        // Always returns true, so the photo view consumes the whole gesture and gets the MOVE and
        // UP events that follow DOWN.
        public boolean onTouch(View view, MotionEvent ev) {
            mScaleGestureDetector.onTouchEvent(view, ev);
            if (isTranslateEnabled) {
                int action = ev.getAction();
                int actionMasked = action & MotionEvent.ACTION_MASK;
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // Touching the photo takes any sticker out of edit mode.
                    clearCurrentEdit();
                    // MotionEvent coordinates are local to the view. Because each MOVE shifts the
                    // view under the finger, the finger's local position keeps returning to the
                    // DOWN point, so mPrevX and mPrevY stay fixed. Each MOVE then adds just the
                    // latest displacement.
                    mPrevX = ev.getX();
                    mPrevY = ev.getY();
                    mActivePointerId = ev.getPointerId(0);
                } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                    int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex != -1) {
                        float x = ev.getX(pointerIndex);
                        float y = ev.getY(pointerIndex);
                        // While a pinch is running, panning comes from onScale's focus offset, so
                        // single-finger panning pauses to avoid moving the view twice.
                        if (!mScaleGestureDetector.isInProgress()) {
                            adjustTranslation(view, x - mPrevX, y - mPrevY);
                        }
                    }
                } else if (actionMasked == MotionEvent.ACTION_UP) {
                    mActivePointerId = INVALID_POINTER_ID;
                } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                    // Gets the index of the pointer that lifted. If it was the tracked finger,
                    // tracking moves to the other of the first two pointers, and the reference
                    // point is reset so the photo does not jump.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mPrevX = ev.getX(newPointerIndex);
                        mPrevY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                    mActivePointerId = INVALID_POINTER_ID;
                }
            }
            return true;
        }
        // Touch deltas are in the view's own rotated and scaled space. Mapping them through the
        // view's matrix turns them into parent space before they are added to the translation.
        // Without this, a photo rotated 90 degrees would move sideways when dragged down.
        private void adjustTranslation(View view, float deltaX, float deltaY) {
            float[] deltaVector = {deltaX, deltaY};
            view.getMatrix().mapVectors(deltaVector);
            view.setTranslationX(view.getTranslationX() + deltaVector[0]);
            view.setTranslationY(view.getTranslationY() + deltaVector[1]);
        }
        // Changing the pivot of a scaled or rotated view would make it jump. The code maps the
        // local origin to the parent before and after the change and subtracts the difference from
        // the translation, so the view stays where it was on screen.
        private void computeRenderOffset(View view, float pivotX, float pivotY) {
            if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
                float[] prevPoint = {0.0f, 0.0f};
                view.getMatrix().mapPoints(prevPoint);
                view.setPivotX(pivotX);
                view.setPivotY(pivotY);
                float[] currPoint = {0.0f, 0.0f};
                view.getMatrix().mapPoints(currPoint);
                float offsetX = currPoint[0] - prevPoint[0];
                float offsetY = currPoint[1] - prevPoint[1];
                view.setTranslationX(view.getTranslationX() - offsetX);
                view.setTranslationY(view.getTranslationY() - offsetY);
            }
        }

        // Plain holder for one scale step's deltas and limits, passed from the scale listener to
        // move().
        class TransformInfo {
            public float deltaAngle;
            public float deltaScale;
            public float deltaX;
            public float deltaY;
            public float maximumScale;
            public float minimumScale;
            public float pivotX;
            public float pivotY;

            TransformInfo() {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_frame);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Height and width of the screen in pixels; displayWidth is also passed to every sticker
        // page as its device width.
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;
        // Usable height is the screen height minus twice the fivezero dimension. For example, a
        // 2000 px screen with the dimension at 150 px gives 1700. Frame and share bitmaps are
        // resized to this height and the full screen width.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        this.layoutWidth = displayWidth;
        // The cropped photo must already be stored under CropBitmap, and a frame bitmap under
        // FrameBitmap, before this activity starts. The frame's pixel size is the first size given
        // to llTop.
        this.image_bitmap = MyApplication.MyApp().GetBitmap("CropBitmap");
        this.llTop = (FrameLayout) findViewById(R.id.llTop);
        imgFrame = (ImageView) findViewById(R.id.imgFrame);
        framesImages = (FrameLayout) findViewById(R.id.framesImages);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.llTop.getLayoutParams();
        params.width = MyApplication.MyApp().GetBitmap("FrameBitmap").getWidth();
        params.height = MyApplication.MyApp().GetBitmap("FrameBitmap").getHeight();
        this.llTop.setLayoutParams(params);

        // Gallery picker used by ll_gallery. Multiple selection is allowed, but onActivityResult
        // only crops the first picked file.
        easyImage = new EasyImage.Builder(this)
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();

        // Any touch on the frame area outside a sticker or the photo ends sticker editing; the
        // handler returns false, so the event is not consumed.
        this.llTop.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return BirthdayPhotoFrameActivity.this.onFrameTouch(v, event);
            }
        });
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        findViewById(R.id.ll_gallery).setOnClickListener(this);
        findViewById(R.id.ll_frame).setOnClickListener(this);
        findViewById(R.id.ll_flip).setOnClickListener(this);
        findViewById(R.id.ll_sticker).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);
        
        // Builds the photo layer from the stored frame geometry; its layout listener runs later,
        // once imgFrame has been measured.
        OfflineLoad();
        this.mViews = new ArrayList<>();

        //Static Data
        rl_frame_layout = findViewById(R.id.rl_frame_layout);

        //Frame
        rl_frame = findViewById(R.id.rl_frame);
        rvframe = findViewById(R.id.rvframe);
        frame_progressbar = findViewById(R.id.frame_progressbar);
        frame_no_internet = findViewById(R.id.frame_no_internet);
        TextView frame_taptoretry = findViewById(R.id.frame_taptoretry);
        frame_taptoretry.setOnClickListener(this);

        // The download dialog is made once here and reused for every frame download; its
        // progress_txt label is what the download progress listener writes to.
        frame_dialog = new Dialog(this);
        frame_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = getLayoutInflater().inflate(R.layout.dialog_download_zip_file, null);
        frame_dialog.setContentView(contentView);
        frame_dialog.setCancelable(false);
        frame_progress_txt = contentView.findViewById(R.id.progress_txt);

        // Frame views are looked up before this call because LoadFrameData switches their
        // visibility right away.
        LoadFrameData();

        //Sticker Panel
        rl_sticker_layout = findViewById(R.id.rl_sticker_layout);
        sticker_progressbar = findViewById(R.id.sticker_progressbar);
        sticker_no_internet = findViewById(R.id.sticker_no_internet);
        TextView sticker_taptoretry = findViewById(R.id.sticker_taptoretry);
        sticker_taptoretry.setOnClickListener(this);
        rl_tab_vp = findViewById(R.id.rl_tab_vp);
        vp_sticker = findViewById(R.id.vp_sticker);
        tab_sticker = findViewById(R.id.tab_sticker);

        // Likewise the sticker views must be bound first; LoadStickerData changes their visibility
        // at once and fills them when Firebase answers.
        LoadStickerData();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the photo layer and re-adds a fresh photo view, positioned from the stored frame
     * geometry once imgFrame has a size. Callers must store the X, Y, W, H, Width and Height
     * values first, since the listener reads them when it runs.
     */
    public void OfflineLoad() {
        this.framesImages.removeAllViews();

        // Sizes are zero until layout, so placement waits for the first global layout after the
        // frame bitmap is set below.
        imgFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    photoView = new ImageView(BirthdayPhotoFrameActivity.this);
                    photoHolder = new FrameLayout(BirthdayPhotoFrameActivity.this);
                    int GetWidth = MyApplication.MyApp().GetWidth("Width");
                    int GetHeight = MyApplication.MyApp().GetHeight("Height");
                    int GetX = MyApplication.MyApp().GetX("X");
                    int GetY = MyApplication.MyApp().GetY("Y");
                    int GetW = MyApplication.MyApp().GetW("W");
                    int GetH = MyApplication.MyApp().GetH("H");
                    photoView.setImageBitmap(image_bitmap);
                    // Each rebuilt photo view gets the shared drag, scale and rotate handler.
                    photoView.setOnTouchListener(MyOnTouchListener);
                    framesImages.addView(photoHolder);
                    photoHolder.addView(photoView);
                    FrameLayout.LayoutParams holderParams = (FrameLayout.LayoutParams) photoHolder.getLayoutParams();
                    // The geometry is given in the frame's own pixel units (Width × Height) and is
                    // scaled to imgFrame's measured size. Multiplying before dividing keeps
                    // integer precision. For example, a view 1080 px wide, a frame 720 wide and X
                    // = 60 give a left margin of 90.
                    holderParams.leftMargin = (imgFrame.getWidth() * GetX) / GetWidth;
                    holderParams.topMargin = (imgFrame.getHeight() * GetY) / GetHeight;
                    // The holder takes the size of the photo view set below.
                    holderParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    holderParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();
                    photoParams.width = (imgFrame.getWidth() * GetW) / GetWidth;
                    photoParams.height = (imgFrame.getHeight() * GetH) / GetHeight;
                    // The listener removes itself only after placement succeeds. If one of the
                    // caught errors is thrown first, it stays registered and tries again on the
                    // next layout pass.
                    imgFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });

        // Setting the bitmap triggers the layout pass that the listener above waits for.
        imgFrame.setImageBitmap(MyApplication.MyApp().GetBitmap("FrameBitmap"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // easyImage is given every result; its callback starts UCrop on the first picked file, and
        // the cropped result comes back through a later call to this method.
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                if (imageFiles.length > 0) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
                    options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
                    options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // The crop output always goes to the same cache file, so each crop replaces
                    // the previous one.
                    UCrop.of(Uri.fromFile(new File(imageFiles[0].getFile().toString())), Uri.fromFile(new File(getCacheDir(), "SampleCropImage"))).withOptions(options).start(BirthdayPhotoFrameActivity.this);
                } else {
                    Toast toast = Toast.makeText(BirthdayPhotoFrameActivity.this, "Not Found", Toast.LENGTH_LONG);
                    toast.show();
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

        // Handles the UCrop result: the cropped file is decoded with a limit of 720 on low-memory
        // devices and 1080 otherwise.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            try {
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    image_bitmap = Util.CreateURIBitmap(getApplicationContext(), UCrop.getOutput(data), GeneralValues.isLowMemoryDevice(getApplicationContext()) ? 720 : 1080, false);
                    if (image_bitmap != null && !image_bitmap.isRecycled()) {
                        // The new photo is stored back under CropBitmap and shown on the main
                        // thread. The photo view is checked for null because OfflineLoad may not
                        // have created it yet.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                MyApplication.Bitmap.put("CropBitmap", image_bitmap);
                                if (image_bitmap != null && photoView != null) {
                                    photoView.setImageBitmap(image_bitmap);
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

    @Override
    public void onBackPressed() {
        // Back closes things in this order: an open frame panel, then an open sticker panel, then
        // the text editor; only when none is open does it ask whether to leave.
        if (!isFinishing()) {
            if (rl_frame_layout.getVisibility() == View.VISIBLE) {
                slideOut(rl_frame_layout);
            } else if (rl_sticker_layout.getVisibility() == View.VISIBLE) {
                slideOut(rl_sticker_layout);
            } else if (GeneralValues.textfragmentopen) {
                // The flag is cleared together with the pop, so the next back press no longer
                // treats the editor as open.
                GeneralValues.textfragmentopen = false;
                getSupportFragmentManager().popBackStack();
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
                        finish();

                    }
                });
                dialog.show();

            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toolbar back button follows the same back order as the system back key.
        if (id == R.id.top_bar_back_button) {
            onBackPressed();

        } else if (id == R.id.top_bar_next_button) {

            final Dialog dialog = new Dialog(this, R.style.DarkDialogTheme);
            dialog.setContentView(R.layout.dialog_save_photo);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            TextView btn_save = dialog.findViewById(R.id.btn_save);
            TextView btn_exit = dialog.findViewById(R.id.btn_exit);

            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Ends sticker editing and cancels any text-sticker touch before saving, so
                    // the capture in SavePhoto.onPreExecute sees stickers out of edit mode.
                    clearCurrentEdit();
                    cancelTextStickerTouch();
                    new SavePhoto().execute("");
                }
            });
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else if (id == R.id.ll_gallery) {

            clearCurrentEdit();
            cancelTextStickerTouch();

            // Resets the app-open ad state on AppOpenManager before the gallery activity is
            // opened.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            easyImage.openGallery(this);

        } else if (id == R.id.ll_frame) {

            clearCurrentEdit();
            cancelTextStickerTouch();
            toggleSlidePanel(rl_frame_layout);

        } else if (id == R.id.ll_flip) {

            clearCurrentEdit();
            cancelTextStickerTouch();

            // Mirrors the shown photo left to right with a -1 horizontal scale, creating a new
            // bitmap. The drawable is expected to be a BitmapDrawable, which it is whenever it was
            // set through setImageBitmap.
            if (photoView != null) {
                Bitmap currentImage = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                Matrix matrix = new Matrix();
                matrix.preScale(-1.0f, 1.0f);
                Bitmap bitmap_flip = Bitmap.createBitmap(currentImage, 0, 0, currentImage.getWidth(), currentImage.getHeight(), matrix, true);
                if (bitmap_flip != null) {
                    if (photoView != null) {
                        photoView.setImageBitmap(bitmap_flip);
                    }
                }
            }

        } else if (id == R.id.ll_sticker) {

            toggleSlidePanel(rl_sticker_layout);

        } else if (id == R.id.ll_text) {

            // Setting this flag is what lets onBackPressed close the editor by popping the back
            // stack.
            GeneralValues.textfragmentopen = true;
            openTextEditor(false);

        } else if (id == R.id.frame_taptoretry) {
            // Retry links reload only when a connection is present, and otherwise show a toast.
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


    //...................................Panel..............

    public final void slideOut(View view) {
        // Hides a visible panel by sliding it down by its parent's height over 200 ms; a panel
        // that is already hidden is left alone.
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());//creates an TranslateAnimation
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a hidden panel by sliding it up from one parent height below over 500 ms, or hides a
     * visible one with the slide-out animation. The ll_frame and ll_sticker buttons toggle their
     * panels through this.
     */
    public final void toggleSlidePanel(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());//creates an TranslateAnimation
            // Visibility changes at once, while the running animation still plays on the view.
            view.setVisibility(View.GONE);
        } else {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        }
    }

    public final Animation createSlideOutAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    //..................................sticker.........


    public void addStickerView(Bitmap bitmapImage) {
        // Each sticker view fills llTop (MATCH_PARENT), so it can draw and be dragged anywhere
        // over the frame. It becomes the current sticker in edit mode as soon as it is added.
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmapImage);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                try {
                    // Deleting takes the sticker out of both the ordering list and the view tree.
                    mViews.remove(stickerView);
                    llTop.removeView(stickerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is non-null here, because the sticker that fires this was added by
                // addStickerView, which set mCurrentView.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews unless it is already last.
                int position = mViews.indexOf(stickerView);
                if (position != mViews.size() - 1) {
                    try {
                        StickerView mViewStick_top = (StickerView) mViews.remove(position);
                        mViews.add(mViews.size(), mViewStick_top);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        llTop.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Takes the previous sticker out of edit mode before marking the new one, so only one sticker
     * shows edit controls.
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
        mCurrentView.setInEdit(true);
    }


    //..................................Text.................
    public final void openTextEditor(boolean inEdit) {
        // Adds the text editor on top of fl_texteditorfragment with a back-stack entry, so the
        // popBackStack in onBackPressed removes it. isEditNot tells the fragment whether it is
        // editing existing text.
        FragmentManager addFragmentManager = getSupportFragmentManager();
        if (addFragmentManager != null) {
            FragmentTransaction fragmentTransaction = addFragmentManager.beginTransaction();
            TextEditorFragment addTextDialogFragment = new TextEditorFragment();
            Bundle args = new Bundle();
            args.putBoolean("isEditNot", inEdit);
            addTextDialogFragment.setArguments(args);
            fragmentTransaction.add(R.id.fl_texteditorfragment, addTextDialogFragment);
            fragmentTransaction.addToBackStack(TextEditorFragment.class.getName());
            fragmentTransaction.commit();
        }
    }

    /**
     * Sends a synthetic ACTION_CANCEL to the shared text sticker so any touch it is tracking ends.
     * Nothing happens when no text sticker exists.
     */
    public final void cancelTextStickerTouch() {
        if (currentTextSticker == null)
            return;
        MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        currentTextSticker.dispatchTouchEvent(cancelEvent);
    }

    public void clearCurrentEdit() {

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    public boolean onFrameTouch(View v, MotionEvent event) {
        clearCurrentEdit();
        return false;
    }


    //....................................create bitmap ...............

    /**
     * Writes relativelayoutbitmap, the picture of llTop that SavePhoto.onPreExecute
     * copied from its drawing cache on the UI thread. Returns null when the file was not written.
     */
    public Bitmap createfinalbitmap(String filePath) {

        // The file stream is closed by try-with-resources. On any exception the method returns
        // null, which SavePhoto treats as a failed save.
        try (OutputStream fout = new FileOutputStream(filePath)) {
            // The resized version is made here, before the captured bitmap is recycled below.
            MyApplication.Bitmap.put("ShareBitmap", Util.ResizeBitmap(relativelayoutbitmap, layoutWidth, layoutHeight));
            // PNG is lossless, so the quality value of 100 does not change the output.
            relativelayoutbitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The returned bitmap has been recycled, so callers use it only as a non-null success
        // marker.
        relativelayoutbitmap.recycle();
        System.gc();
        return relativelayoutbitmap;
    }

    /**
     * Snapshot of llTop made on the UI thread in SavePhoto.onPreExecute and written by
     * createfinalbitmap on the worker thread.
     */
    Bitmap relativelayoutbitmap = null;

    //..................................Frame........

    int downloadId;

    /**
     * Reads the Frame node from Firebase once and maps each child to a FrameModel. The progress
     * bar shows while waiting; offline, only the no-internet message with its retry link shows.
     */
    public final void LoadFrameData() {

        if (GeneralValues.isOnline(this)) {
            frame_no_internet.setVisibility(View.INVISIBLE);
            frame_progressbar.setVisibility(View.VISIBLE);
            rl_frame.setVisibility(View.INVISIBLE);

            FirebaseDatabase.getInstance().getReference("Frame").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    ArrayList<FrameModel> frameModels = new ArrayList<>();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        FrameModel model = dataSnapshot.getValue(FrameModel.class);
                        frameModels.add(model);
                    }

                    // With no frames, or a cancelled read, the progress bar is hidden and the grid
                    // stays invisible.
                    if (frameModels.size() >= 1) {
                        showFrames(frameModels);
                    } else {
                        frame_progressbar.setVisibility(View.INVISIBLE);
                    }
                }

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
     * Shows the thumbnails in a three-column vertical staggered grid.
     */
    public final void showFrames(ArrayList<FrameModel> frameModels) {
        frame_progressbar.setVisibility(View.INVISIBLE);
        rl_frame.setVisibility(View.VISIBLE);

        rvframe.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        rvframe.setHasFixedSize(true);

        if (frameModels.size() >= 1) {
            BirthdayPhotoFrameActivity.FrameAdapter adapter = new BirthdayPhotoFrameActivity.FrameAdapter(frameModels);
            rvframe.setAdapter(adapter);
        }
    }

    /**
     * Frame thumbnail grid; tapping a tile records the frame in frameDetails and applies it
     * through DownloadDone.
     */
    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<FrameModel> frame_list;

        public FrameAdapter(ArrayList<FrameModel> frame_list) {
            this.frame_list = frame_list;
        }


        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflateItem(parent, R.layout.item_frame_background_template, parent, false);
            return new FrameAdapter.ViewHolder(view);
        }

        public View inflateItem(ViewGroup parent, int layoutResId, ViewGroup root, boolean attachToRoot) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, root, attachToRoot);
            return view;
        }

        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            FrameAdapter.ViewHolder viewHolder = (FrameAdapter.ViewHolder) holder;

            // Each tile is a third of the screen wide, and its height keeps the frame's aspect
            // ratio. For example, a 720 × 1280 frame on a 1080 px screen gives a 360 × 640 tile.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, (frame_list.get(viewHolder.getAdapterPosition()).getHeight() * width) / frame_list.get(viewHolder.getAdapterPosition()).getWidth()));
            viewHolder.thumb_view.setImageURI(frame_list.get(viewHolder.getAdapterPosition()).getThumb());
            viewHolder.fl_video_thumb.setBackgroundColor(randomTranslucentColor());

            // The click reads getAdapterPosition at tap time, so the tile's current position is
            // used even if the holder was rebound.
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GeneralValues.isOnline(BirthdayPhotoFrameActivity.this)) {

                        if (frame_list != null) {
                            frameDetails = new FrameDetails();
                            frameDetails.setFrameID(frame_list.get(viewHolder.getAdapterPosition()).getId());
                            frameDetails.setZipURLs(frame_list.get(viewHolder.getAdapterPosition()).getZip());

                            // Hands over the frame's photo rectangle (x, y, w, h) and its
                            // reference size (width, height), which DownloadDone stores for
                            // OfflineLoad.
                            DownloadDone(frame_list.get(viewHolder.getAdapterPosition()).getX(), frame_list.get(viewHolder.getAdapterPosition()).getY(), frame_list.get(viewHolder.getAdapterPosition()).getW(), frame_list.get(viewHolder.getAdapterPosition()).getH(), frame_list.get(viewHolder.getAdapterPosition()).getWidth(), frame_list.get(viewHolder.getAdapterPosition()).getHeight());

                        }
                    } else {
                        Toast.makeText(BirthdayPhotoFrameActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * The Random is seeded with the current time and the alpha is 50 of 255, so the tile
         * background is faint behind the thumbnail.
         */
        public int randomTranslucentColor() {
            int rgb = Color.WHITE;
            int red = Color.red(rgb);
            int green = Color.green(rgb);
            int blue = Color.blue(rgb);
            Random random = new Random(System.currentTimeMillis());
            return Color.argb(50, red + random.nextInt(256), green + random.nextInt(256), blue + random.nextInt(256));

        }

        /**
         * Count comes straight from the list passed in; the list is never changed after
         * construction.
         */
        public int getItemCount() {
            return this.frame_list.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;

            public ViewHolder(View view) {
                super(view);
                this.thumb_view = view.findViewById(R.id.thumb_view);
                this.fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
            }
        }
    }

    /**
     * Applies the frame whose id is in frameDetails. Files live under frame_path/<id>, with the
     * image at <id>.png. If the image exists it is applied at once; otherwise the zip is
     * downloaded there and unpacked first, then the same steps run.
     */
    public void DownloadDone(int x, int y, int w, int h, int width, int height) {

        StringBuilder sb = new StringBuilder();
        GeneralValues.appendStrings(sb, MyApplication.frame_path, "/");
        sb.append(frameDetails.getFrameID());
        String unzipfilepath = sb.toString();
        String imagefilepath = unzipfilepath + "/" + frameDetails.getFrameID() + ".png";
        if (GeneralValues.fileExists(imagefilepath)) {

            try {
                MyApplication.FilePath.put("Frame", unzipfilepath + "/" + frameDetails.getFrameID() + ".png");
                Bitmap frameBitmap = Util.CreateFilePathBitmap(MyApplication.MyApp().GetFilePath("Frame"), -1);
                // The frame is resized to the usable layout size, and llTop takes the resized size
                // before the bitmap is stored for OfflineLoad to show.
                frameBitmap = Util.ResizeBitmap(frameBitmap, layoutWidth, layoutHeight);
                applyFrameSize(frameBitmap.getWidth(), frameBitmap.getHeight());
                MyApplication.Bitmap.put("FrameBitmap", frameBitmap);

                // The geometry is stored before OfflineLoad runs, because OfflineLoad's layout
                // listener reads these values to place the photo.
                MyApplication.Width.put("Width", width);
                MyApplication.Height.put("Height", height);
                MyApplication.X.put("X", x);
                MyApplication.Y.put("Y", y);
                MyApplication.W.put("W", w);
                MyApplication.H.put("H", h);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closes the frame panel and rebuilds the photo layer even when loading failed above.
            slideOut(rl_frame_layout);
            OfflineLoad();
        } else {
            if (GeneralValues.isOnline(BirthdayPhotoFrameActivity.this)) {

                // Progress starts at 0 % each time, since the same dialog is reused for every
                // download.
                frame_progress_txt.setText("0 %");
                frame_dialog.show();

                String zipfilepath = GeneralValues.Generate_Real_Path(unzipfilepath, frameDetails.getFrameID() + ".zip");
                downloadId = PRDownloader.download(frameDetails.getZipURLs(), unzipfilepath, frameDetails.getFrameID() + ".zip")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {

                            public void onProgress(com.downloader.Progress progress) {
                                // Percent of bytes received. For example, 512 of 2048 bytes gives
                                // 25 %.
                                long progressPercent = (progress.currentBytes * 100 / progress.totalBytes);
                                frame_progress_txt.setText((int) progressPercent + " %");
                            }
                        })
                        .start(new OnDownloadListener() {
                            public void onDownloadComplete() {
                                // Unpacks the zip into the frame's folder with 7-Zip; the command
                                // string comes from GeneralValues.ZiptoUnZip.
                                int result = P7ZipApi.executeCommand(GeneralValues.ZiptoUnZip(zipfilepath, unzipfilepath));
                                // 0 means unpacking succeeded and the frame is applied; either
                                // way the zip is deleted.
                                if (result == 0) {
                                    if (new File(zipfilepath).exists()) {
                                        new File(zipfilepath).delete();
                                    }
                                    frame_dialog.dismiss();
                                    try {

                                        MyApplication.FilePath.put("Frame", unzipfilepath + "/" + frameDetails.getFrameID() + ".png");
                                        Bitmap frameBitmap = Util.CreateFilePathBitmap(MyApplication.MyApp().GetFilePath("Frame"), -1);
                                        frameBitmap = Util.ResizeBitmap(frameBitmap, layoutWidth, layoutHeight);
                                        applyFrameSize(frameBitmap.getWidth(), frameBitmap.getHeight());
                                        MyApplication.Bitmap.put("FrameBitmap", frameBitmap);

                                        MyApplication.Width.put("Width", width);
                                        MyApplication.Height.put("Height", height);
                                        MyApplication.X.put("X", x);
                                        MyApplication.Y.put("Y", y);
                                        MyApplication.W.put("W", w);
                                        MyApplication.H.put("H", h);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    slideOut(rl_frame_layout);
                                    OfflineLoad();
                                } else {
                                    // A partly unpacked png would pass for an unpacked frame
                                    // on the next tap.
                                    GeneralValues.unpackFailed(BirthdayPhotoFrameActivity.this, frame_dialog, zipfilepath, imagefilepath);
                                }
                            }

                            // Shows the connection exception text in a toast and closes the
                            // progress dialog; no files are touched.
                            public void onError(com.downloader.Error error) {
                                Toast.makeText(BirthdayPhotoFrameActivity.this, "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                                frame_dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Centres llTop in its parent and sizes it to the frame bitmap.
     */
    public final void applyFrameSize(int width, int height) {

        // Also stores width and height in MyApplication's displayHeight and displayOffset fields
        // before applying the layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.width = width;
        params.height = height;

        MyApplication.MyApp().displayHeight = width;
        MyApplication.MyApp().displayOffset = height;

        llTop.setLayoutParams(params);
        llTop.requestLayout();
    }

    //................................Sticker............

    public LinearLayout sticker_progressbar, sticker_no_internet;
    public RelativeLayout rl_sticker_layout, rl_tab_vp;
    public TabLayout tab_sticker;
    public ViewPager vp_sticker;

    /**
     * Category list for the tabs, filled by showStickers from the Category child; null until the
     * first successful load.
     */
    public ArrayList<CategorySticker> cat_list = null;

    /**
     * Reads the Sticker node once. The child keyed Category holds the tab list, and every other
     * child holds the stickers for the category of that name.
     */
    public final void LoadStickerData() {

        if (GeneralValues.isOnline(this)) {
            sticker_no_internet.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.VISIBLE);
            rl_tab_vp.setVisibility(View.INVISIBLE);

            FirebaseDatabase.getInstance().getReference().child("Sticker").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    sticker_no_internet.setVisibility(View.INVISIBLE);
                    sticker_progressbar.setVisibility(View.VISIBLE);

                    ArrayList<HomeStickerModel> home_sticker_list = new ArrayList<>();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        HomeStickerModel homestickermodel = new HomeStickerModel();
                        String name = child.getKey();
                        homestickermodel.setName(name);
                        // Only the Category child is parsed as CategorySticker; all other children
                        // are parsed as StickerModel lists.
                        if (homestickermodel.getName().equals("Category")) {
                            ArrayList<CategorySticker> cate_list = new ArrayList<>();
                            for (DataSnapshot dataSnapshot : child.getChildren()) {
                                CategorySticker model = dataSnapshot.getValue(CategorySticker.class);
                                cate_list.add(model);
                            }
                            homestickermodel.setCategoryBackgrounds(cate_list);
                        } else {
                            ArrayList<StickerModel> sticker_list = new ArrayList<>();
                            for (DataSnapshot dataSnapshot : child.getChildren()) {
                                StickerModel model = dataSnapshot.getValue(StickerModel.class);
                                sticker_list.add(model);
                            }
                            homestickermodel.setBackgroundModels(sticker_list);
                        }
                        home_sticker_list.add(homestickermodel);
                    }

                    // The panel is only filled when at least one child came back; a cancelled read
                    // leaves the progress bar showing.
                    if (home_sticker_list.size() >= 1) {
                        showStickers(home_sticker_list);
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
     * Splits the loaded children into cat_list and the name-to-stickers map, then wires the pager
     * and tabs. The map must be filled before the adapter builds pages, because getItem reads it.
     */
    public final void showStickers(ArrayList<HomeStickerModel> home_sticker_list) {

        cat_sticker_list = new HashMap<>();
        for (int i = 0; i < home_sticker_list.size(); i++) {
            if (home_sticker_list.get(i).getName().equals("Category")) {
                this.cat_list = home_sticker_list.get(i).getCategoryBackgrounds();
            } else {
                cat_sticker_list.put(home_sticker_list.get(i).getName(), home_sticker_list.get(i).getBackgroundModels());
            }
        }

        StickerAdapter stickerAdapter = new StickerAdapter(getSupportFragmentManager(), this.cat_list);
        // The tabs follow the pager's adapter, so the custom tab views below are set after
        // setAdapter, once the tabs exist.
        tab_sticker.setupWithViewPager(vp_sticker, false);
        this.vp_sticker.setAdapter(stickerAdapter);

        for (int i = 0; i < this.cat_list.size(); i++) {
            TabLayout.Tab layoutTab = tab_sticker.getTabAt(i);
            if (layoutTab != null) {
                View customView = LayoutInflater.from(tab_sticker.getContext()).inflate(R.layout.sticker_item_tab_layout, null);
                TextView tv_tab_title = (TextView) customView.findViewById(R.id.tv_tab);
                tv_tab_title.setText(this.cat_list.get(i).getName());
                // The first tab starts selected, so it starts in the accent color and the others
                // in gray; CategoryTabListener swaps the colors as the selection changes.
                if (i == 0) {
                    tv_tab_title.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tv_tab_title.setTextColor(getResources().getColor(R.color.colorgray));
                }
                layoutTab.setCustomView(customView);
            }
        }
        tab_sticker.addOnTabSelectedListener(new CategoryTabListener(this.cat_list));
        sticker_progressbar.setVisibility(View.INVISIBLE);
        rl_tab_vp.setVisibility(View.VISIBLE);

    }

    /**
     * Recolors the custom tab titles: accent when selected, gray when unselected.
     */
    class CategoryTabListener implements TabLayout.OnTabSelectedListener {

        final ArrayList<CategorySticker> categories;

        CategoryTabListener(ArrayList<CategorySticker> list) {
            this.categories = list;
        }

        public void onTabSelected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tv_tab_title = (TextView) customView.findViewById(R.id.tv_tab);
                tv_tab_title.setTextColor(BirthdayPhotoFrameActivity.this.getResources().getColor(R.color.colorAccent));
            }
        }

        public void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tv_tab_title = (TextView) customView.findViewById(R.id.tv_tab);
                tv_tab_title.setTextColor(BirthdayPhotoFrameActivity.this.getResources().getColor(R.color.colorgray));
            }
        }

        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /**
     * One StickerFragment page per category. Being a state pager adapter, it can drop pages that
     * are off screen and rebuild them through getItem.
     */
    public class StickerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keeps the fragment most recently instantiated at each position; entries are replaced,
         * never removed.
         */
        public SparseArray<Fragment> fragmentCache = new SparseArray<>();
        public final ArrayList<CategorySticker> categories;

        public StickerAdapter(FragmentManager fm, ArrayList<CategorySticker> list) {
            super(fm);
            this.categories = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        public int getCount() {
            return this.categories.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            this.fragmentCache.put(position, fragment);
            return fragment;
        }

        /**
         * Exceptions from restoring saved pager state are caught and printed, so a failed restore
         * does not stop the activity.
         */
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Fragment getItem(int position) {

            // Builds a page from the category name, the screen width and that category's sticker
            // list from cat_sticker_list.
            String category_name = this.categories.get(position).getName();
            int deviceWidth = BirthdayPhotoFrameActivity.this.displayWidth;

            Fragment fragment = new StickerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cat_name", category_name);
            bundle.putInt("deviceWidth", deviceWidth);
            bundle.putSerializable("data", BirthdayPhotoFrameActivity.this.cat_sticker_list.get(this.categories.get(position).getName()));
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    public int displayWidth, displayHeight;
    public int layoutHeight, layoutWidth;
    public Bitmap image_bitmap;
    public FrameLayout framesImages;
    public ImageView photoView;
    public FrameLayout photoHolder;
    /**
     * Static, so the current text sticker is shared with code outside this activity, such as the
     * text editor; cancelTextStickerTouch uses it.
     */
    public static TextStickerView currentTextSticker;
    public int textColor;
    public int textBackgroundColor;
    public String stickerText;
    public Typeface typeface;

    /**
     * Saves the composition: the snapshot and dialog are made on the UI thread, the file is
     * written on a worker thread, and the result is reported back on the UI thread.
     */
    private class SavePhoto extends AsyncTask<String, Void, String> {
        File file;
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(BirthdayPhotoFrameActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View contentView = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(contentView);
            dialog.setCancelable(false);
            dialog.show();

            // The view is drawn here, on the UI thread; doInBackground only writes the copy.
            relativelayoutbitmap = GeneralValues.drawingCacheCopy(llTop);
        }

        @Override
        protected String doInBackground(String... strings) {

            // The name is a local timestamp with a 12-hour clock and an AM/PM marker. Two saves
            // within the same second would get the same name.
            String filename = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault()).format(Calendar.getInstance().getTime()) + ".png";
            File filepath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RealBdayPhotoFrame");
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
            String finalfilepath = filepath + File.separator + filename;

            // On a failed write file stays null, which onPostExecute reports.
            if (createfinalbitmap(finalfilepath) == null) {
                return null;
            }

            file = new File(filepath + File.separator + filename);
            try {
                // On Android R and later only a media-scan broadcast is sent. Earlier versions
                // first insert a MediaStore row pointing at the file path, then broadcast a scan
                // for the returned uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    sendBroadcast(scanIntent);
                } else {
                    File fromfile = new File(file.getAbsolutePath());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.ImageColumns.SIZE, fromfile.length());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    // MediaStore keeps DATE_ADDED and DATE_MODIFIED in seconds but DATE_TAKEN in
                    // milliseconds, hence the different units.
                    values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    ContentResolver contentResolver = getContentResolver();
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Uri uri = contentResolver.insert(contentUri, values);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(scanIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (file == null) {
                Toast.makeText(BirthdayPhotoFrameActivity.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            Toast toast = Toast.makeText(BirthdayPhotoFrameActivity.this, "Save Successfully", Toast.LENGTH_LONG);
            toast.show();

            // The ShareActivity is started from the ad callback, so it opens only after the
            // interstitial closes. MainActivityRestart is set first for code outside this activity
            // to read.
            InterstitialAdsUtils.InterstitialKey().Installation(BirthdayPhotoFrameActivity.this, new InterstitialAdsUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    GeneralValues.MainActivityRestart = true;
                    Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                    intent.putExtra("filepath", file.getAbsolutePath());
                    startActivity(intent);
                }
            }, true);

        }
    }

}
