/*
 * Lets the user place a photo inside a frame or cake image, drag, pinch and rotate it, add
 * stickers and text, then render the whole canvas to one bitmap for saving. onCreate sizes the
 * canvas to the screen, reads the photo URI from the intent and calls showFrame. showFrame fits
 * the chosen frame into the canvas and, after a layout pass, positions the photo using per-frame
 * coordinates from the birthday.json asset. The bottom tabs go through onClick to the frame and
 * cake lists, the sticker list, the text editor fragment, or the image chooser, whose pick passes
 * through uCrop before showFrame runs again with the cropped URI. Sticker taps go through
 * StickerClickListener and its helpers to addSticker. Saving draws the canvas, caches the bitmap
 * in a background task, then shows an interstitial ad or opens SaveActivity.
 */
package com.valrelin.bdayphotocake;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.editor.tools.AppUtils;
import com.editor.tools.CakeImageCallback;
import com.editor.tools.FrameImageCallback;
import com.editor.tools.StickerImageCallback;
import com.editor.tools.StickerOperationListener;
import com.editor.tools.text.TextEditorFragment;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.valrelin.bdayphotocake.background.backgroundchanger.ScaleGestureDetector;
import com.valrelin.bdayphotocake.background.backgroundchanger.Vector2DBlend;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the four bottom tabs and the frame and cake buttons share one
 * onClick that dispatches on view id.
 */
public class PhotoFrameActivity extends AppCompatActivity implements View.OnClickListener {

    public Toolbar toolbar;
    /**
     * Replaced by a new view each time the loadFrame layout listener places the photo; being
     * static, it can be reached without an activity reference.
     */
    public static ImageView photoImage;
    public ImageView frameImage;
    /**
     * When non-null, cancelSelectedTouch sends it a synthetic ACTION_CANCEL before the canvas is
     * saved.
     */
    public static TextStickerView touchedView;
    /**
     * Holds every sticker added through addSticker, in the order added.
     */
    public ArrayList<View> stickerViews;
    /**
     * The photo shown inside the frame: first the IMAGE_URI intent extra, later the uCrop output
     * after a new pick.
     */
    public Uri imageUri;
    public String imageName;
    /**
     * A single handler instance is attached to every photo view loadFrame creates, so its pointer
     * and gesture state is shared across frame changes.
     */
    public View.OnTouchListener touchListener = new TouchGestureHandler();
    public Typeface titleTypeface;
    /**
     * The sticker currently in edit mode; addSticker moves edit mode from it to each new sticker.
     */
    public StickerView editingView;
    /**
     * Index into AppUtils.frames or AppUtils.cakes, depending on currentTab; it survives a photo
     * change, so a new crop reuses the frame on screen.
     */
    public int selectedIndex = 0;
    /**
     * Either "frame" or "cake", set by the list item taps; showFrame treats any value other than
     * "frame" as the cake list.
     */
    public String currentTab = "frame";

    /**
     * The largest area a frame may occupy, computed once in onCreate; loadFrame fits frames inside
     * it and the adapters size thumbnails from canvasWidth.
     */
    public int canvasHeight;
    public int canvasWidth;
    /**
     * Created on the first tap of the sticker tab and reused after that.
     */
    public StickerAdapter stickerAdapter;
    public InterstitialAd interstitialAd;
    public InterstitialAdListener adListener;
    public RelativeLayout canvasLayout, frameOptionsPanel, stickerOptionsPanel;

    public EasyImage imagePicker;


    public ImageView changeIcon, frameIcon, textIcon, stickerIcon;
    public TextView changeLabel, frameLabel, textLabel, stickerLabel;
    public LinearLayout changeTab, frameTab, textTab, stickerTab;
    public int mediaIndex, lastIndex;
    public RecyclerView frameList, cakeList, stickerList;
    public TextView frameButton, cakeButton;
    public View tabBackground;
    public FrameLayout frameContainer, stickerFrame;


    /**
     * Moves the photo with one finger and pans, pinches and rotates it with two. The first half of
     * onTouch keeps the detector's pointer bookkeeping and applies the two-finger transform. The
     * switch after it handles one-finger dragging and moves the view only while no two-finger
     * gesture is in progress.
     */
    private class TouchGestureHandler implements View.OnTouchListener {

        // The active pointer is the one currently moving our object.
        public int mActivePointerId = -1;

        /**
         * Holds the two tracked pointer ids, the stored previous event and the span and focus
         * values that onTouch reads and updates directly.
         */
        public ScaleGestureDetector mGestureDetector;

        /**
         * Finger position in the view's local coordinates, recorded on ACTION_DOWN and when the
         * dragging pointer changes.
         */
        public float mLastTouchX, mLastTouchY;
        /**
         * Upper and lower limits for the photo's scale; a pinch can never push scaleX outside 0.1
         * to 10 through this handler.
         */
        public float mMaxScale = 10;
        public float mMinScale = 0.1f;


        /**
         * Records the baseline for a two-finger phase: the focus point and span vector at the
         * moment it starts or restarts.
         */
        public class GestureState extends ScaleGestureDetector.OnScaleGestureAdapter {
            public float startX, startY;
            public Vector2DBlend startMatrix = new Vector2DBlend(0, 0);

            /**
             * onTouch calls this directly, right after updateStateByEvent, whenever a two-finger
             * phase begins, a third finger lands or a tracked pointer is swapped.
             */
            public boolean onScaleBegin(View view, ScaleGestureDetector gestureDetector) {
                startX = gestureDetector.focusX;
                startY = gestureDetector.focusY;
                startMatrix.set(gestureDetector.spanVector);
                return true;
            }
        }


        /**
         * onTouch casts the detector's listener back to GestureState, so the listener created here
         * must be of that type.
         */
        public TouchGestureHandler() {
            mGestureDetector = new ScaleGestureDetector(new GestureState());

        }

        /**
         * Touch coordinates arrive in the view's own transformed space, so the delta is mapped
         * through the view's matrix before it is added to the translation; mapVectors applies
         * scale and rotation but ignores translation. Example: at scale 2, a 10-unit local delta
         * becomes 20 pixels of translation in the parent.
         */
        private void translateView(View view, float dx, float dy) {
            float[] mapped = new float[]{dx, dy};
            view.getMatrix().mapVectors(mapped);
            view.setTranslationX(view.getTranslationX() + mapped[0]);
            view.setTranslationY(view.getTranslationY() + mapped[1]);
        }


        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int actionMasked = ev.getActionMasked();
            // Reset on every first touch so pointer ids and cached values from the previous
            // gesture do not carry into this one.
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                mGestureDetector.reset();
            }

            // When the detector flags the gesture invalid, this whole block is skipped and only
            // the one-finger switch below runs.
            if (!mGestureDetector.invalidGesture) {
                if (!mGestureDetector.inProgress) {
                    if (actionMasked == MotionEvent.ACTION_DOWN) {
                        // First pressed, start tracking gesture
                        mGestureDetector.activePointerId = ev.getPointerId(0);
                        // pointerSwapped later decides which of the two tracked ids stays active
                        // when a third finger lands.
                        mGestureDetector.pointerSwapped = true;
                    } else if (actionMasked == MotionEvent.ACTION_UP) {
                        mGestureDetector.reset();
                    } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                        // The stored copy is recycled before it is replaced, since
                        // MotionEvent.obtain copies come from a pool and must be returned.
                        if (mGestureDetector.prevEvent != null) {
                            mGestureDetector.prevEvent.recycle();
                        }
                        mGestureDetector.prevEvent = MotionEvent.obtain(ev);
                        int pointerIndex = ev.getActionIndex();
                        int activeIndex = ev.findPointerIndex(mGestureDetector.activePointerId);
                        int pointerCurId = mGestureDetector.secondaryPointerId = ev.getPointerId(pointerIndex);
                        // If the first pointer is missing from this event or the new finger took
                        // its index, another index is found so the active and secondary ids
                        // differ.
                        if (activeIndex < 0 || activeIndex == pointerIndex) {
                            mGestureDetector.activePointerId = ev.getPointerId(
                                    mGestureDetector.findNewPointerIndex(ev, pointerCurId, -1));
                        }
                        mGestureDetector.pointerSwapped = false;
                        // updateStateByEvent must run before onScaleBegin, which reads the focus
                        // and span it computes as the starting point of the gesture.
                        mGestureDetector.updateStateByEvent(v, ev);

                        // Two is down!  Start tracking gesture.
                        ((GestureState) mGestureDetector.listener).onScaleBegin(v, mGestureDetector);
                        mGestureDetector.inProgress = true;
                    }
                } else {
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        mGestureDetector.reset();
                    } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                        mGestureDetector.updateStateByEvent(v, ev);

                        // The transform is applied only while the current-to-previous pressure
                        // ratio is above 0.67; for example 0.3 / 0.6 = 0.5 skips this move
                        // entirely.
                        if (mGestureDetector.currPressure / mGestureDetector.prevPressure > 0.67F) {
                            GestureState state = (GestureState) mGestureDetector.listener;

                            // Scale
                            if (mGestureDetector.cachedScaleFactor == -1) {
                                // A value of -1 marks a quantity not yet computed for this event.
                                // The span lengths are the Euclidean lengths of the current and
                                // previous span vectors, and the scale factor is their ratio.
                                // Example: a current span of (30, 40) gives 50, a previous span of
                                // (18, 24) gives 30, so the factor is 50 / 30 ≈ 1.67.
                                if (mGestureDetector.cachedCurrentSpan == -1) {
                                    mGestureDetector.cachedCurrentSpan = (float) Math.sqrt(
                                            (mGestureDetector.spanY * mGestureDetector.spanY)
                                                    + (mGestureDetector.spanX * mGestureDetector.spanX));
                                }
                                float currDiffL = mGestureDetector.cachedCurrentSpan;

                                if (mGestureDetector.cachedPrevSpan == -1) {
                                    mGestureDetector.cachedPrevSpan = (float) Math.sqrt(
                                            (mGestureDetector.prevSpanY * mGestureDetector.prevSpanY)
                                                    + (mGestureDetector.prevSpanX * mGestureDetector.prevSpanX));
                                }

                                mGestureDetector.cachedScaleFactor = currDiffL / mGestureDetector.cachedPrevSpan;
                            }
                            float scale = mGestureDetector.cachedScaleFactor;


                            // Rotation, in degrees, between the start span and the current span
                            Vector2DBlend startVector = state.startMatrix;
                            Vector2DBlend currentVector = mGestureDetector.spanVector;
                            // Both vectors are normalized in place; this leaves their angles
                            // unchanged, which is all atan2 needs.
                            startVector.normalize();
                            currentVector.normalize();
                            // The difference of the two angles is converted from radians to
                            // degrees by 180/π. Example: a start span along +x and a current span
                            // along +y give π/2 − 0, i.e. 90 degrees.
                            float rotation = (float) ((Math.atan2(currentVector.y, currentVector.x)
                                    - Math.atan2(startVector.y, startVector.x)) * 57.29577951308232);

                            // Translation
                            float dx = (mGestureDetector.focusX - state.startX);
                            // Measured from the focus at gesture start, not from the previous
                            // move. Because the focus is read in the view's local space and the
                            // view follows the fingers, this difference shrinks back as the view
                            // catches up.
                            float dy = (mGestureDetector.focusY - state.startY);

                            // Move the pivot to the gesture's start point while keeping the view in place
                            float pivotX = state.startX;
                            float pivotY = state.startY;
                            // Changing the pivot alone would shift the transformed view on screen.
                            // The origin is mapped before and after the change, and the difference
                            // is subtracted from the translation, so the view stays in place while
                            // later scaling and rotation happen around the gesture's start point.
                            if (v.getPivotX() != pivotX || v.getPivotY() != pivotY) {
                                float[] prevPoint = {0.0f, 0.0f};
                                v.getMatrix().mapPoints(prevPoint);

                                v.setPivotX(pivotX);
                                v.setPivotY(pivotY);

                                float[] currPoint = {0.0f, 0.0f};
                                v.getMatrix().mapPoints(currPoint);

                                float offsetY = currPoint[1] - prevPoint[1];
                                v.setTranslationY(v.getTranslationY() - offsetY);

                                float offsetX = currPoint[0] - prevPoint[0];
                                v.setTranslationX(v.getTranslationX() - offsetX);
                            }

                            // Translate
                            translateView(v, dx, dy);

                            // Scale
                            scale = Math.max(mMinScale, Math.min(mMaxScale, v.getScaleX() * scale));
                            // The factor multiplies the current scale and is then clamped; e.g. 8
                            // × 1.5 = 12 becomes 10. Both axes get the same value, so the photo
                            // keeps its aspect ratio.
                            v.setScaleX(scale);
                            v.setScaleY(scale);

                            // Rotate
                            float rot = v.getRotation() + rotation;
                            // The new angle is wrapped back toward −180..180; e.g. 170 + 20 = 190
                            // becomes −170.
                            if (rot > 180) {
                                rot -= 360;
                            } else if (rot < -180) {
                                rot += 360;
                            }
                            v.setRotation(rot);
                        }
                    } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                        mGestureDetector.reset();
                    } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                        // A further finger restarts the two-finger phase. One of the previous two
                        // ids is kept as active, chosen by pointerSwapped, and the new finger
                        // becomes the secondary pointer. onScaleBegin then takes a fresh baseline
                        // so the transform does not jump.
                        int oldActiveId0 = mGestureDetector.activePointerId;
                        int oldActiveId1 = mGestureDetector.secondaryPointerId;
                        mGestureDetector.reset();
                        mGestureDetector.prevEvent = MotionEvent.obtain(ev);
                        mGestureDetector.activePointerId = !mGestureDetector.pointerSwapped ? oldActiveId1 : oldActiveId0;
                        mGestureDetector.secondaryPointerId = ev.getPointerId(ev.getActionIndex());
                        mGestureDetector.pointerSwapped = false;
                        if (ev.findPointerIndex(mGestureDetector.activePointerId) < 0
                                || mGestureDetector.activePointerId == mGestureDetector.secondaryPointerId) {
                            mGestureDetector.activePointerId = ev.getPointerId(
                                    mGestureDetector.findNewPointerIndex(ev, mGestureDetector.secondaryPointerId, -1));
                        }
                        mGestureDetector.updateStateByEvent(v, ev);
                        ((GestureState) mGestureDetector.listener).onScaleBegin(v, mGestureDetector);
                        mGestureDetector.inProgress = true;
                    } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                        // A lifted finger ends the two-finger phase unless, with more than two
                        // down, a tracked pointer can be replaced by one still on the screen.
                        int pointerCount = ev.getPointerCount();
                        int pointerIndex = ev.getActionIndex();
                        int id = ev.getPointerId(pointerIndex);

                        boolean gestureEnded;

                        // With more than two pointers down, try to keep the gesture going
                        // with one of the remaining pointers.
                        if (pointerCount > 2) {
                            int oldActiveId0 = mGestureDetector.activePointerId;
                            gestureEnded = false;
                            boolean reassigned = false;
                            // Only the lift of one of the two tracked ids needs a replacement.
                            // Lifting any other finger just refreshes the stored event and state
                            // below.
                            if (id == oldActiveId0) {
                                int index = mGestureDetector.findNewPointerIndex(ev, mGestureDetector.secondaryPointerId, pointerIndex);
                                // A negative index means no other usable pointer was found, so the
                                // gesture ends instead.
                                if (index < 0) {
                                    gestureEnded = true;
                                } else {
                                    mGestureDetector.activePointerId = ev.getPointerId(index);
                                    mGestureDetector.pointerSwapped = true;
                                    reassigned = true;
                                }
                            } else if (id == mGestureDetector.secondaryPointerId) {
                                int index = mGestureDetector.findNewPointerIndex(ev, oldActiveId0, pointerIndex);
                                if (index < 0) {
                                    gestureEnded = true;
                                } else {
                                    mGestureDetector.secondaryPointerId = ev.getPointerId(index);
                                    mGestureDetector.pointerSwapped = false;
                                    reassigned = true;
                                }
                            }
                            // After a swap the baseline is taken again, so the new pair's span and
                            // focus are compared from this point on rather than against the old
                            // pair.
                            if (reassigned) {
                                mGestureDetector.prevEvent = MotionEvent.obtain(ev);
                                mGestureDetector.updateStateByEvent(v, ev);
                                ((GestureState) mGestureDetector.listener).onScaleBegin(v, mGestureDetector);
                                mGestureDetector.inProgress = true;
                            }
                            // Recompute
                            mGestureDetector.prevEvent.recycle();
                            mGestureDetector.prevEvent = MotionEvent.obtain(ev);
                            mGestureDetector.updateStateByEvent(v, ev);
                        } else {
                            // With exactly two pointers down, this lift leaves one finger, so the
                            // two-finger phase ends.
                            gestureEnded = true;
                        }

                        if (gestureEnded) {
                            mGestureDetector.updateStateByEvent(v, ev);
                            // Set the single-pointer focal point to the remaining pointer.
                            int newPointerId = mGestureDetector.activePointerId;
                            // If the lifted finger was the active one, the secondary pointer is
                            // the one still down and becomes the new active pointer.
                            if (id == newPointerId) {
                                newPointerId = mGestureDetector.secondaryPointerId;
                            }
                            int newPointerIndex = ev.findPointerIndex(newPointerId);

                            mGestureDetector.focusX = ev.getX(newPointerIndex);
                            mGestureDetector.focusY = ev.getY(newPointerIndex);

                            mGestureDetector.reset();

                            // reset clears the two-finger state, so the surviving pointer id is
                            // written back afterwards.
                            mGestureDetector.activePointerId = newPointerId;
                            mGestureDetector.pointerSwapped = true;
                        }
                    }
                }
            }


            // Second pass over the same event: one-finger dragging with its own pointer tracking,
            // separate from the detector's.
            int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Any touch on the photo first takes the editing sticker out of edit mode.
                    deselectSticker();
                    final float x = ev.getX();
                    final float y = ev.getY();

                    // Remember where we started (for dragging)
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Save the ID of this pointer (in case of dragging)
                    mActivePointerId = ev.getPointerId(0);
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = -1;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Only move if the gesture detector isn't processing a gesture.
                    int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    // An index of -1 means the tracked pointer is not in this event, e.g. after
                    // ACTION_UP or ACTION_CANCEL set it to -1, so nothing moves.
                    if (pointerIndex != -1) {
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);

                        if (!mGestureDetector.inProgress) {
                            // mLastTouchX is not updated on moves. The view travels with the
                            // finger, so its local position returns toward the down point and the
                            // difference is the remaining offset.
                            final float dx = x - mLastTouchX;
                            final float dy = y - mLastTouchY;

                            translateView(v, dx, dy);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    mActivePointerId = -1;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // The index of the lifted pointer is packed into the action bits; masking and
                    // shifting it out gives, e.g., 1 for the second finger.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        // The other of the first two pointers takes over, and its position becomes
                        // the new drag origin so the view does not jump.
                        mLastTouchX = ev.getX(newPointerIndex);
                        mLastTouchY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            // Every event is consumed. Returning true for ACTION_DOWN is what makes Android
            // deliver the rest of the gesture to this view.
            return true;
        }

    }

    /**
     * Adds a new sticker view over the whole canvas, records it in stickerViews and moves edit
     * mode from the previous editing sticker to this one. An exception while taking the old
     * sticker out of edit mode is printed and does not stop the new sticker from being selected.
     */
    public static void addSticker(PhotoFrameActivity mainActivity, Bitmap bitmap) {
        StickerView stickerView = new StickerView(mainActivity);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerOperationListener(mainActivity, stickerView));
        mainActivity.canvasLayout.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainActivity.stickerViews.add(stickerView);
        if (mainActivity.editingView != null) {
            try {
                mainActivity.editingView.setInEdit(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mainActivity.editingView = stickerView;
        stickerView.setInEdit(true);
    }


    /**
     * Adds a TextEditorFragment into fl_texteditorfragment, passing isEdit under the key
     * isEditNot. The transaction goes on the back stack under the fragment's class name, so Back
     * removes the editor. onClick passes false.
     */
    public final void showTextEditor(boolean isEdit) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            Fragment fragment = new TextEditorFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isEditNot", isEdit);
            fragment.setArguments(bundle);
            beginTransaction.add(R.id.fl_texteditorfragment, fragment);
            String name = TextEditorFragment.class.getName();
            beginTransaction.addToBackStack(name);
            beginTransaction.commit();
        }
    }

    /**
     * Handles both stages of changing the photo. Every result is first given to EasyImage, whose
     * pick callback sends the first file to uCrop. When that crop result comes back here with
     * RESULT_OK, its output URI replaces imageUri and the frame is redrawn with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        imagePicker.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {
                error.printStackTrace();
            }

            @Override
            public void onCanceled(MediaSource source) {

            }


            @Override
            public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                // An empty pick shows a toast. Otherwise only the first file is used, although the
                // chooser allows several.
                if (files.length <= 0) {
                    Toast.makeText(PhotoFrameActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                    return;
                }
                Uri sourceUri = Uri.fromFile(new File(files[0].getFile().toString()));
                Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage"));

                Intent intent = new Intent();
                Bundle mOptions = new Bundle();
                // The extras use the keys uCrop uses for its input and output URIs and for its
                // toolbar, status bar and background colours, so UCropActivity can be started with
                // a plain intent.
                mOptions.putParcelable("com.yalantis.ucrop.InputUri", sourceUri);
                mOptions.putParcelable("com.yalantis.ucrop.OutputUri", destinationUri);

                Bundle options = new Bundle();
                options.putInt("com.yalantis.ucrop.ToolbarColor", getResources().getColor(R.color.colorPrimary));
                options.putInt("com.yalantis.ucrop.StatusBarColor", getResources().getColor(R.color.colorPrimary));
                options.putInt("com.yalantis.ucrop.UcropRootViewBackgroundColor", getResources().getColor(R.color.white));
                mOptions.putAll(options);

                intent.setClass(PhotoFrameActivity.this, UCropActivity.class);
                intent.putExtras(mOptions);

                PhotoFrameActivity.this.startActivityForResult(intent, UCrop.REQUEST_CROP);
            }
        });

        // The cropped image is read from uCrop's output-URI extra; a null URI leaves the current
        // photo unchanged.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    imageUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                    if (imageUri != null) {
                        // selectedIndex and currentTab are unchanged, so the new photo goes into
                        // the frame already on screen.
                        showFrame(selectedIndex);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Order matters: canvasLayout, frameImage, frameContainer and the canvas size must be set
     * before showFrame runs. The tabs, lists and panels are looked up afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_frame_start);
        toolbar = findViewById(R.id.toolbar);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText("Photo Frame");

        toolbar.inflateMenu(R.menu.menu_download_image);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View btnBack) {
                onBackPressed();
            }
        });

        final MenuItem item = toolbar.getMenu().findItem(R.id.item_save);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Sticker edit mode and any text-sticker touch are ended before drawing, so the
                // capture does not catch a sticker mid-edit.
                PhotoFrameActivity.this.deselectSticker();
                PhotoFrameActivity.this.cancelSelectedTouch();
                try {
                    // The bitmap takes its size from the canvas layout params, which loadFrame
                    // sets to the fitted frame size. canvasLayout is then laid out in place and
                    // drawn into it at that size.
                    Bitmap createBitmap = Bitmap.createBitmap(PhotoFrameActivity.this.canvasLayout.getLayoutParams().width, PhotoFrameActivity.this.canvasLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    PhotoFrameActivity.this.canvasLayout.layout(PhotoFrameActivity.this.canvasLayout.getLeft(), PhotoFrameActivity.this.canvasLayout.getTop(), PhotoFrameActivity.this.canvasLayout.getRight(), PhotoFrameActivity.this.canvasLayout.getBottom());
                    PhotoFrameActivity.this.canvasLayout.draw(canvas);
                    PhotoFrameActivity.this.canvasLayout.setDrawingCacheEnabled(false);
                    if (createBitmap != null) {
                        new SaveBitmapTask().execute(new Bitmap[]{createBitmap});
                    } else {
                        Toast.makeText(PhotoFrameActivity.this.getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        stickerViews = new ArrayList<>();
        canvasLayout = (RelativeLayout) findViewById(R.id.llTop);
        frameImage = (ImageView) findViewById(R.id.imgFrame);
        frameContainer = (FrameLayout) findViewById(R.id.framesImages);
        canvasLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // onCanvasTouch takes the sticker out of edit mode and returns false, so a touch
                // on empty canvas is not consumed here.
                return onCanvasTouch();
            }
        });


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The height left after subtracting the fivezero dimension twice. Example: a 1920-pixel
        // screen with a 150-pixel dimension gives 1620.
        canvasHeight = displayMetrics.heightPixels - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        canvasWidth = displayMetrics.widthPixels;
        // The canvas fills this area at first; loadFrame later shrinks it to the fitted frame and
        // centres it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
        params.width = canvasWidth;
        params.height = canvasHeight;
        canvasLayout.setLayoutParams(params);
        canvasLayout.requestLayout();

        // The activity that starts this one must pass the photo URI as a string extra named
        // IMAGE_URI.
        imageUri = Uri.parse(getIntent().getExtras().getString("IMAGE_URI"));
        // selectedIndex starts at 0 and currentTab at "frame", so the first entry of the frame
        // list is shown.
        showFrame(selectedIndex);

        changeTab = (LinearLayout) findViewById(R.id.lChange);
        frameTab = (LinearLayout) findViewById(R.id.lFrame);
        stickerTab = (LinearLayout) findViewById(R.id.lSticker);
        textTab = (LinearLayout) findViewById(R.id.lText);
        stickerTab = (LinearLayout) findViewById(R.id.lSticker);

        changeIcon = (ImageView) findViewById(R.id.ivChange);
        frameIcon = (ImageView) findViewById(R.id.ivFrame);
        textIcon = (ImageView) findViewById(R.id.ivText);
        stickerIcon = (ImageView) findViewById(R.id.ivSticker);

        changeLabel = (TextView) findViewById(R.id.txt_change);
        frameLabel = (TextView) findViewById(R.id.txt_frame);
        textLabel = (TextView) findViewById(R.id.txt_text);
        stickerLabel = (TextView) findViewById(R.id.txt_sticker);


        changeTab.setOnClickListener(this);
        frameTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);


        tabBackground = (View) findViewById(R.id.bgtab1);

        frameButton = (TextView) findViewById(R.id.txt_frame_btn);
        cakeButton = (TextView) findViewById(R.id.txt_cake_btn);

        frameButton.setOnClickListener(this);
        cakeButton.setOnClickListener(this);


        frameList = (RecyclerView) findViewById(R.id.rvframe);
        // Each list is a four-column vertical grid, matching the adapters' thumbnail size of a
        // quarter of the canvas width.
        frameList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false));
        FrameAdapter frameAdapter = new FrameAdapter(getApplicationContext(), AppUtils.frames, canvasWidth);
        frameList.setAdapter(frameAdapter);


        cakeList = (RecyclerView) findViewById(R.id.rvcake);
        cakeList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false));
        CakeAdapter cakeAdapter = new CakeAdapter(getApplicationContext(), AppUtils.cakes, canvasWidth);
        cakeList.setAdapter(cakeAdapter);


        // The sticker list gets its adapter only when the sticker tab is first tapped in onClick.
        stickerList = (RecyclerView) findViewById(R.id.rvfreesticker);
        stickerList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false));


        frameOptionsPanel = (RelativeLayout) findViewById(R.id.rl_frameoption);
        stickerOptionsPanel = (RelativeLayout) findViewById(R.id.rl_stickeroption);

        // The chooser offers camera and gallery. Its result comes back through onActivityResult,
        // where the picked image is cropped before it replaces the photo.
        EasyImage.Builder builder = new EasyImage.Builder(this);
        builder.setChooserTitle("Pick media");
        builder.setCopyImagesToPublicGalleryFolder(false);
        builder.setChooserType(ChooserType.CAMERA_AND_GALLERY);
        builder.setFolderName("EasyImage sample");
        builder.allowMultiple(true);
        imagePicker = builder.build();
        // Starts with the frame list visible and the cake list hidden.
        switchTabButtons(frameButton);

        // The interstitial is requested once, here. SaveBitmapTask shows it only if it has
        // finished loading, and closing it opens SaveActivity.
        interstitialAd = new InterstitialAd(this, getString(R.string.Facebook_InterstitialAd));

        adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closing the ad continues to SaveActivity, the same screen reached directly when
                // no ad is loaded.
                startActivity(new Intent(PhotoFrameActivity.this, SaveActivity.class));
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
        if (!interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build());
        }

    }


    /**
     * The index must be valid for whichever array currentTab selects.
     */
    public void showFrame(int index) {
        if (currentTab.equals("frame")) {
            loadFrame(index, AppUtils.frames, currentTab);
        } else {
            loadFrame(index, AppUtils.cakes, currentTab);
        }
    }

    /**
     * Fits the chosen frame into the canvas area and resizes canvasLayout to it. It then waits for
     * frameImage to be laid out before placing the photo in the frame's window, read from
     * birthday.json. The photo view and its container are rebuilt on each call.
     */
    public void loadFrame(final int index, final int[] resourceIds, final String type) {

        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), resourceIds[index]);
        float xScale = canvasWidth / (float) tempBitmap.getWidth();
        float yScale = canvasHeight / (float) tempBitmap.getHeight();
        // The smaller factor fits the whole frame without cropping. Example: a 1080×1620 canvas
        // and a 1200×1500 frame give 0.9 and 1.08, so 0.9 is used and the result is 1080×1350.
        float scale = Math.min(xScale, yScale);
        float scaledWidth, scaledHeight;
        scaledWidth = scale * tempBitmap.getWidth();
        scaledHeight = scale * tempBitmap.getHeight();
        Bitmap resizedBitmap = Bitmap.createBitmap(Math.round(scaledWidth), Math.round(scaledHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedBitmap);
        Matrix transformation = new Matrix();
        transformation.postScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(tempBitmap, transformation, paint);
        //resize frame
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
        // The canvas is centred and given the fitted frame's size; the same size is also stored on
        // FrameApplication.instance.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.width = resizedBitmap.getWidth();
        params.height = resizedBitmap.getHeight();
        FrameApplication.instance.layoutWidth = resizedBitmap.getWidth();
        FrameApplication.instance.layoutHeight = resizedBitmap.getHeight();
        canvasLayout.setLayoutParams(params);
        canvasLayout.requestLayout();

        // Emptying the container drops the previous photo before a new one is built.
        frameContainer.removeAllViews();

        // The photo's placement depends on frameImage's measured size, which is only known after a
        // layout pass, so it runs in a global layout listener.
        frameImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {
                    JSONObject jsonObject = new JSONObject(readBirthdayJson(PhotoFrameActivity.this));
                    JSONObject coordinatesJsonObj = jsonObject.getJSONObject("dimensions");
                    // The key combines type and index, e.g. "frame3" or "cake0", and only the
                    // first object of that array is read. Its x, y, w and h are given in a
                    // reference size of Frame_Width × Frame_Height.
                    JSONArray jsonArray = coordinatesJsonObj.getJSONArray(type + index);

                    photoImage = new ImageView(PhotoFrameActivity.this);
                    stickerFrame = new FrameLayout(PhotoFrameActivity.this);

                    int x = jsonArray.getJSONObject(0).getInt("x");
                    int y = jsonArray.getJSONObject(0).getInt("y");
                    int h = jsonArray.getJSONObject(0).getInt("h");
                    int w = jsonArray.getJSONObject(0).getInt("w");
                    int frameW = jsonArray.getJSONObject(0).getInt("Frame_Width");
                    int frameH = jsonArray.getJSONObject(0).getInt("Frame_Height");

                    RequestManager requestManager = Glide.with(PhotoFrameActivity.this);
                    // Integer.MIN_VALUE in override is Glide's SIZE_ORIGINAL, so the photo is
                    // decoded at its full size.
                    RequestBuilder<Drawable> request = requestManager.asDrawable();
                    request = request.load(imageUri);
                    // No disk cache: every crop rewrites the same file (cache/SampleCropImage).
                    request.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .format(DecodeFormat.PREFER_ARGB_8888).override(Integer.MIN_VALUE, Integer.MIN_VALUE))
                            .into(photoImage);

                    // Attach touch listeners
                    photoImage.setOnTouchListener(touchListener);

                    // The photo sits in its own FrameLayout; the margins below place that
                    // container at the frame's window, and the photo is sized inside it.
                    frameContainer.addView(stickerFrame);
                    stickerFrame.addView(photoImage);


                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerFrame.getLayoutParams();
                    // Multiplying before dividing keeps precision in integer maths. Example: x =
                    // 100 with Frame_Width 1000 on a 1080-pixel-wide frameImage gives a left
                    // margin of 108.
                    params.leftMargin = x * frameImage.getWidth() / frameW;
                    params.topMargin = y * frameImage.getHeight() / frameH;
                    params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    params.height = FrameLayout.LayoutParams.WRAP_CONTENT;


                    FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoImage.getLayoutParams();
                    // The photo's size is scaled the same way; e.g. w = 500 with Frame_Width 1000
                    // on a 1080-pixel frameImage gives 540.
                    photoParams.width = w * frameImage.getWidth() / frameW;
                    photoParams.height = h * frameImage.getHeight() / frameH;

                    // The listener removes itself only after a successful placement. If parsing
                    // throws, it stays registered and runs again on the next layout pass.
                    frameImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (JSONException err) {
                    err.printStackTrace();
                } catch (IndexOutOfBoundsException err) {
                    err.printStackTrace();
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                }
            }
        });
        // The visible frame comes from Glide loading the resource; the listener above reads
        // frameImage's laid-out size, not the bitmap decoded here.
        Glide.with(PhotoFrameActivity.this)
                .load(resourceIds[index])
                .into(frameImage);
    }

    /**
     * Reads the whole birthday.json asset as UTF-8 text, using a single read into a buffer sized
     * by available(). Returns null when the asset cannot be opened or read.
     */
    public static String readBirthdayJson(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("birthday.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * The view slides down by its own height over 700 ms.
     */
    public final Animation createSlideDownAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(700);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Slides a visible panel down and hides it. An already hidden panel is left alone, so onClick
     * can call it on either panel whatever its state.
     */
    public final void hideWithAnimation(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideDownAnimation());
            // The panel keeps its space in the layout.
            panel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends a synthetic ACTION_CANCEL at position (0, 0) to the touched text sticker, so any touch
     * it is tracking ends before the canvas is saved.
     */
    public final void cancelSelectedTouch() {
        if (touchedView != null) {
            touchedView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0));
        }
    }

    /**
     * editingView is not cleared, so the same sticker can be taken out of edit mode again later,
     * e.g. by addSticker.
     */
    public void deselectSticker() {
        if (this.editingView != null) {
            this.editingView.setInEdit(false);
        }
    }

    /**
     * Resets one tab's icon and label colour; togglePanel calls it when it closes that tab's
     * panel. Ids other than the four tabs change nothing.
     */
    public final void setTabUnselected(View view) {
        switch (view.getId()) {
            case R.id.lChange:
                changeIcon.setImageResource(R.drawable.addimageunselected);
                changeLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                break;
            case R.id.lFrame:
                frameIcon.setImageResource(R.drawable.frameunselected);
                frameLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                break;
            case R.id.lSticker:
                stickerIcon.setImageResource(R.drawable.stickerunselected);
                stickerLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                break;
            case R.id.lText:
                textIcon.setImageResource(R.drawable.textunselected);
                textLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                break;
        }

    }


    /**
     * A visible panel slides down, hides and resets its tab. Otherwise the panel slides up over
     * 700 ms, starting one of its own heights below its place, with the same accelerating curve,
     * and is shown.
     */
    public final void togglePanel(final View view, final View selTab) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideDownAnimation());
            view.setVisibility(View.INVISIBLE);
            setTabUnselected(selTab);
            return;
        }

        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(700);
        anim.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }


    /**
     * Resets all four tabs before highlighting the given one, so at most one tab looks selected
     * afterwards.
     */
    public final void selectTab(View view) {
        changeIcon.setImageResource(R.drawable.addimageunselected);
        changeLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        frameIcon.setImageResource(R.drawable.frameunselected);
        frameLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        textIcon.setImageResource(R.drawable.textunselected);
        textLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        stickerIcon.setImageResource(R.drawable.stickerunselected);
        stickerLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        switch (view.getId()) {

            case R.id.lChange:
                changeIcon.setImageResource(R.drawable.addimageselected);
                changeLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
                break;
            case R.id.lFrame:
                frameIcon.setImageResource(R.drawable.frameselected);
                frameLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
                break;
            case R.id.lSticker:
                stickerIcon.setImageResource(R.drawable.stickerselected);
                stickerLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
                break;
            case R.id.lText:
                textIcon.setImageResource(R.drawable.textselected);
                textLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_red));
                break;
        }

    }


    public boolean onCanvasTouch() {
        deselectSticker();
        return false;
    }

    /**
     * Changes only which list shows and the button styling; a tap on a list item sets currentTab.
     */
    public final void switchTabButtons(View view) {
        // Ids other than the two buttons leave both lists unchanged.
        if (view.getId() == R.id.txt_frame_btn) {
            frameList.setVisibility(View.VISIBLE);
            cakeList.setVisibility(View.INVISIBLE);
            tabBackground.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            frameButton.setTextAppearance(this, R.style.TabTextStyleSelected);
            cakeButton.setTextAppearance(this, R.style.TabTextStyleUnSelected);
            frameButton.setBackgroundResource(R.drawable.selected_border_left_tab);
            cakeButton.setBackgroundResource(R.drawable.unselected_border_right_tab);

        } else if (view.getId() == R.id.txt_cake_btn) {
            cakeList.setVisibility(View.VISIBLE);
            frameList.setVisibility(View.INVISIBLE);
            tabBackground.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            frameButton.setTextAppearance(this, R.style.TabTextStyleUnSelected);
            cakeButton.setTextAppearance(this, R.style.TabTextStyleSelected);
            frameButton.setBackgroundResource(R.drawable.unselected_border_left_tab);
            cakeButton.setBackgroundResource(R.drawable.selected_border_right_tab);
        }
    }

    @Override
    public void onClick(View v) {
        // The tab cases first hide the panels that do not belong to the tapped tab, so only that
        // tab's panel can remain open.
        switch (v.getId()) {
            case R.id.txt_frame_btn:
                switchTabButtons(frameButton);
                break;
            case R.id.txt_cake_btn:
                switchTabButtons(cakeButton);
                break;
            case R.id.lChange:
                hideWithAnimation(frameOptionsPanel);
                hideWithAnimation(stickerOptionsPanel);
                // The chooser's result returns in onActivityResult.
                imagePicker.openChooser(this);
                break;
            case R.id.lFrame:
                selectTab(frameTab);
                hideWithAnimation(stickerOptionsPanel);
                togglePanel(frameOptionsPanel, frameTab);
                break;
            case R.id.lSticker:
                selectTab(stickerTab);
                hideWithAnimation(frameOptionsPanel);
                togglePanel(stickerOptionsPanel, stickerTab);
                // The sticker adapter is built on the first open and reused afterwards.
                if (this.stickerAdapter == null) {
                    this.stickerAdapter = new StickerAdapter(getApplicationContext(), AppUtils.stickers, this.canvasWidth);
                    this.stickerList.setAdapter(this.stickerAdapter);
                }
                break;
            case R.id.lText:
                hideWithAnimation(frameOptionsPanel);
                hideWithAnimation(stickerOptionsPanel);
                showTextEditor(false);
                break;
        }
    }

    /**
     * Shows AppUtils.frames as square thumbnails; a tap sets currentTab to "frame" and shows that
     * frame around the current photo.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        public int thumbnailSize;
        public int[] resourceIds;

        public FrameAdapter(Context context, int[] resourceIds, int canvasWidth) {
            this.resourceIds = resourceIds;
            int spacing = (int) context.getResources().getDimension(R.dimen.four);
            // Four thumbnails fit per row: a quarter of the canvas width minus a spacing value
            // passed through GeneralValues.dpToPx. Example: a 1080-pixel canvas gives 270 minus
            // that spacing.
            this.thumbnailSize = canvasWidth / 4 - GeneralValues.dpToPx(spacing);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder viewHolder, final int position) {

            // Picasso decodes each resource at the thumbnail size and shows a placeholder until it
            // loads; FrameImageCallback receives the adapter and holder when the request
            // completes.
            RequestCreator creator = Picasso.get().load(resourceIds[position]);
            creator.placeholder(R.drawable.loadingsticker);
            creator.resize(thumbnailSize, thumbnailSize);
            creator.into(viewHolder.thumbnail, new FrameImageCallback(this, viewHolder));
        }

        @Override
        public int getItemCount() {
            return resourceIds.length;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public ProgressBar progressBar;

            public FrameViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.ivImage);
                progressBar = itemView.findViewById(R.id.progressbar);

                // Set Size of Image
                thumbnail.getLayoutParams().height = thumbnailSize;
                thumbnail.getLayoutParams().width = thumbnailSize;
                thumbnail.requestLayout();

                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentTab = "frame";
                        // The holder's current position indexes AppUtils.frames, the same array
                        // onCreate passes in as resourceIds.
                        selectedIndex = FrameViewHolder.this.getAdapterPosition();
                        showFrame(selectedIndex);
                    }
                });
            }
        }
    }

    /**
     * Works like FrameAdapter but over AppUtils.cakes; a tap switches currentTab to "cake" before
     * showing the chosen cake.
     */
    public class CakeAdapter extends RecyclerView.Adapter<CakeAdapter.CakeViewHolder> {

        public int thumbnailSize;
        public int[] resourceIds;

        public CakeAdapter(Context context, int[] resourceIds, int canvasWidth) {
            this.resourceIds = resourceIds;
            int spacing = (int) context.getResources().getDimension(R.dimen.four);

            // Same four-per-row thumbnail size as the frame list.
            this.thumbnailSize = canvasWidth / 4 - GeneralValues.dpToPx(spacing);

        }

        @Override
        public CakeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
            return new CakeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CakeViewHolder viewHolder, final int position) {

            RequestCreator creator = Picasso.get().load(resourceIds[position]);
            creator.placeholder(R.drawable.loadingsticker);
            creator.resize(thumbnailSize, thumbnailSize);
            creator.into(viewHolder.thumbnail, new CakeImageCallback(this, viewHolder));
        }

        @Override
        public int getItemCount() {
            return resourceIds.length;
        }

        public class CakeViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public ProgressBar progressBar;

            public CakeViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.ivImage);
                progressBar = itemView.findViewById(R.id.progressbar);

                // Set Size of Image
                thumbnail.getLayoutParams().height = thumbnailSize;
                thumbnail.getLayoutParams().width = thumbnailSize;
                thumbnail.requestLayout();

                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Setting currentTab before showFrame makes it read AppUtils.cakes for
                        // this index.
                        currentTab = "cake";
                        selectedIndex = CakeViewHolder.this.getAdapterPosition();
                        showFrame(selectedIndex);
                    }
                });
            }
        }
    }

    /**
     * Lists AppUtils.stickers. A tap adds that sticker to the canvas through StickerClickListener
     * and does not change the frame.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        public int thumbnailSize;
        public int[] resourceIds;

        public StickerAdapter(Context context, int[] resourceIds, int canvasWidth) {
            this.resourceIds = resourceIds;
            int spacing = (int) context.getResources().getDimension(R.dimen.four);

            // Same four-per-row thumbnail size as the other lists.
            this.thumbnailSize = canvasWidth / 4 - GeneralValues.dpToPx(spacing);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
            return new StickerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final StickerViewHolder viewHolder, final int position) {

            RequestCreator creator = Picasso.get().load(resourceIds[position]);
            creator.placeholder(R.drawable.loadingsticker);
            creator.resize(thumbnailSize, thumbnailSize);
            creator.into(viewHolder.thumbnail, new StickerImageCallback(this, viewHolder));
        }

        @Override
        public int getItemCount() {
            return resourceIds.length;
        }

        // Gives the sticker listeners access to the activity.
        public PhotoFrameActivity getActivity() {
            return PhotoFrameActivity.this;
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public ProgressBar progressBar;

            public StickerViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.ivImage);
                progressBar = itemView.findViewById(R.id.progressbar);

                // Set Size of Image
                thumbnail.getLayoutParams().height = thumbnailSize;
                thumbnail.getLayoutParams().width = thumbnailSize;
                thumbnail.requestLayout();

                // The listener keeps this holder and reaches the activity through
                // getAdapter().getActivity() to add the tapped sticker.
                thumbnail.setOnClickListener(new StickerClickListener(this, StickerAdapter.this));
            }

            // Gives the sticker listeners access to the owning adapter.
            public StickerAdapter getAdapter() {
                return StickerAdapter.this;
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and stores the rendered canvas in
     * FrameApplication.bitmapCache under "SavedFinal" on a background thread. It then continues to
     * the ad or to SaveActivity.
     */
    public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(PhotoFrameActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Bitmap... bitmaps) {
            boolean result = true;
            try {
                // Evicting first drops every earlier entry before the new image is stored.
                FrameApplication.bitmapCache.evictAll();
                FrameApplication.bitmapCache.put("SavedFinal", bitmaps[0]);
            } catch (Exception e) {
                result = false;
            }
            return result;
        }


        @Override
        public void onPostExecute(Boolean result) {
            // Once the activity is destroyed, the dialog and navigation are skipped. Otherwise the
            // dialog closes, and the ad shows if it has loaded or SaveActivity opens directly.
            if (!isDestroyed()) {
                progressDialog.dismiss();
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(PhotoFrameActivity.this, SaveActivity.class));

                }
            }
        }
    }

}
