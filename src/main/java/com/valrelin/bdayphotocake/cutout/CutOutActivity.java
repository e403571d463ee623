/*
 * Lets the user cut a subject out of a loaded photo: the image is scaled to the display, run
 * through ML Kit foreground segmentation, then refined with erase and restore brush strokes and
 * tap-to-remove color fills. Glide delivers the bitmap to GlideLoadListener, and ProcessImageTask
 * then builds three same-sized bitmaps: scaledBitmap (the scaled original), workingBitmap (the
 * baseline, later replaced by the segmented foreground) and maskBitmap (the displayed result,
 * drawn through maskCanvas). Each edit is kept in four parallel lists (paths, modes, strokeWidths,
 * pointsHistory) that must stay index-aligned, with matching redo lists. redrawAll rebuilds the
 * mask from workingBitmap plus that history, and commitStroke bakes the oldest entry into
 * workingBitmap once the history is full. Next copies the mask into cutOutResult, and SavePhoto
 * stores a trimmed version in MyApplication.Bitmap before finishing with RESULT_OK.
 */
package com.valrelin.bdayphotocake.cutout;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.valrelin.bdayphotocake.GeneralValues;
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Editing state lives in public fields so that the inner listener and task classes and the static
 * helpers commitStroke and floodFill can all read and change it directly.
 */
public class CutOutActivity extends AppCompatActivity{
    /**
     * Tool and history-entry codes: erase, restore and color-select are the active tools, and a
     * color-select tap is recorded in history as DRAW_MODE_FILL.
     */
    private static final int DRAW_MODE_ERASE = 1;
    private static final int DRAW_MODE_RESTORE = 2;
    private static final int DRAW_MODE_COLOR_SELECT = 4;
    private static final int DRAW_MODE_FILL = 6;
    /**
     * Replayed by redrawAll as a clip of the mask to the path's filled area.
     */
    private static final int DRAW_MODE_OVERLAY_RESTORE = 7;

    /**
     * Created fresh on each runSegmentation call.
     */
    private MLImageSegmentationAnalyzer analyzer;

    /**
     * Mutable copy of the mask taken when Next is pressed; SavePhoto reads it, and onDestroy
     * recycles and clears it because it is static and would otherwise outlive the activity.
     */
    public static Bitmap cutOutResult;
    public Point displaySize;
    public BrushView brushContainingView;
    public TouchImageView drawingImageView;
    FrameLayout top_bar_back_button;
    FrameLayout top_bar_next_button;
    public ImageView undoBtn, redoBtn;
    public LinearLayout eraseBtn, restoreBtn, targetAreaBtn;
    public ImageView iveraseBtn, ivtarget_area_btn, ivrestoreBtn;
    public ProgressBar progressBar;
    public SeekBar offsetSeekBar, widthSeekBar;
    public LinearLayout widthcontainer, thresholdcontainer;
    /**
     * Stroke in progress, in bitmap coordinates; commitStroke hands both objects to the history
     * and replaces them, so recorded entries are not changed by later drawing.
     */
    public Path currentPath;
    public Vector<Point> currentStrokePoints;
    /**
     * Vertical shift used only when converting a color-select tap; erase and restore strokes use
     * offset instead.
     */
    public float touchYOffset;
    /**
     * True while the last tap's fill can still be redone with a new threshold; floodFill clears it
     * when the tapped pixel is already transparent.
     */
    public boolean fillPending;
    /**
     * Bitmap coordinates of the last color-select tap, reused when the threshold slider re-runs
     * the fill.
     */
    public int seedX, seedY;
    /**
     * Set by the threshold slider so applyThresholdFill first reverts the previous fill before
     * filling again.
     */
    public boolean undoLastFill;
    /**
     * Set once a stroke point lands inside the bitmap; strokes that never do are not committed.
     */
    public boolean touchInsideImage;
    /**
     * Redo lists mirror the four history lists; undo pushes to them and redo pops from them at
     * matching indexes.
     */
    public Vector<Integer> redoStrokeWidths = new Vector<>();
    public Vector<Integer> redoModes = new Vector<>();
    public ArrayList<Path> redoPaths = new ArrayList<>();
    public ArrayList<Vector<Point>> redoPoints = new ArrayList<>();
    /**
     * Pixel list per history entry, filled only for fills; brush strokes store an empty vector to
     * keep the index aligned with paths.
     */
    public ArrayList<Vector<Point>> pointsHistory = new ArrayList<>();
    /**
     * maskBitmap is what the image view shows; workingBitmap is the baseline that all history is
     * replayed onto; scaledBitmap holds the original pixels that restore strokes paint back.
     */
    public Bitmap maskBitmap;
    public Bitmap workingBitmap;
    public Canvas maskCanvas;
    public Bitmap sourceBitmap, scaledBitmap;
    public int displayWidth, displayHeight, screenWidth;
    /**
     * Non-cancelable progress dialog shared by segmentation and saving.
     */
    Dialog dialog;
    public ArrayList<Path> paths = new ArrayList<>();
    /**
     * Starts in erase mode.
     */
    public int mode = 1;
    /**
     * Number of move events after which a second finger no longer cancels the stroke and
     * multi-touch drawing is allowed.
     */
    public int moveThreshold = 20;
    /**
     * 0 means idle, 1 means a stroke or tap is in progress, and 5 means the gesture was handed to
     * the image view for zoom or pan.
     */
    public int touchState = 0;
    /**
     * Distance in screen pixels subtracted from the finger's y, so strokes are drawn above the
     * finger where they stay visible.
     */
    public int offset = 250;
    /**
     * Per-channel color tolerance used by colorsMatch, from 0 to 50.
     */
    public int threshold = 50;
    /**
     * Maximum number of undoable entries before the oldest is baked into workingBitmap.
     */
    public int historyLimit = 10;
    public SeekBar thresholdSeekBar = null;
    /**
     * Brush diameter in screen pixels; strokeSize is this value divided by the zoom at stroke
     * start.
     */
    public float brushSize = 60;
    public int strokeSize;
    public Vector<Integer> strokeWidths = new Vector<>();
    public Vector<Integer> modes = new Vector<>();
    public boolean processingImage;
    public boolean multiTouchAllowed;
    public int moveCount;
    /**
     * True once a segmentation foreground has replaced workingBitmap, which changes when undo and
     * redo disable themselves.
     */
    public Boolean fromSegmentation = false;
    /**
     * canUndoOriginal lets undo show the pre-segmentation image once history is empty;
     * canRedoOriginal lets redo bring the segmented result back.
     */
    public Boolean canUndoOriginal = false;
    public Boolean canRedoOriginal = false;
    public Boolean isActive;

    /**
     * When true, the touch listener hands every event to the image view instead of drawing.
     */
    public boolean touchLocked = false;

    public boolean isfromedit = false;
    public boolean iscutcutimage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_out);

        // Passed to GlideImageTransformation to size the loaded image.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        currentPath = new Path();
        currentStrokePoints = new Vector<>();
        widthcontainer = (LinearLayout) findViewById(R.id.widthcontainer);
        thresholdcontainer = (LinearLayout) findViewById(R.id.thresholdcontainer);
        thresholdcontainer.setVisibility(View.INVISIBLE);

        drawingImageView = (TouchImageView) findViewById(R.id.drawingImageView);
        brushContainingView = (BrushView) findViewById(R.id.brushContainingView);

        top_bar_next_button = (FrameLayout) findViewById(R.id.top_bar_next_button);
        undoBtn = (ImageView) findViewById(R.id.undoBtn);
        redoBtn = (ImageView) findViewById(R.id.redoBtn);

        top_bar_back_button = (FrameLayout) findViewById(R.id.top_bar_back_button);

        eraseBtn = (LinearLayout) findViewById(R.id.eraseBtn);
        restoreBtn = (LinearLayout) findViewById(R.id.restoreBtn);
        targetAreaBtn = (LinearLayout) findViewById(R.id.targetAreaBtn);

        iveraseBtn = (ImageView) findViewById(R.id.iveraseBtn);
        ivtarget_area_btn = (ImageView) findViewById(R.id.ivtarget_area_btn);
        ivrestoreBtn = (ImageView) findViewById(R.id.ivrestoreBtn);

        offsetSeekBar = (SeekBar) findViewById(R.id.offsetSeekBar);
        widthSeekBar = (SeekBar) findViewById(R.id.widthSeekBar);
        thresholdSeekBar = (SeekBar) findViewById(R.id.thresholdSeekBar);

        Display display = getWindowManager().getDefaultDisplay();
        displaySize = new Point();
        display.getSize(displaySize);

        float scale = getResources().getDisplayMetrics().density;
        // For example, a density of 2.75 becomes 2, so touchYOffset is 2 × 66 = 132 pixels.
        int baseOffset = 66;

        // The density is truncated to a whole number before scaling.
        touchYOffset = (int) scale * baseOffset;
        displayWidth = displaySize.x;
        displayHeight = displaySize.y;

        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no strokes left after a segmentation, undo shows the original scaled image
                // in the mask without touching workingBitmap; applyBitmap with false also clears
                // canUndoOriginal and disables undo.
                if (canUndoOriginal && pointsHistory.size() == 0) {
                    applyBitmap(scaledBitmap, false);
                    canRedoOriginal = true;
                    redoBtn.setEnabled(true);
                    return;
                }
                // Ignored while a touch is in progress, so history is not changed in the middle of
                // a stroke.
                if (touchState == 0) {
                    fillPending = false;
                    int pathCount = paths.size();
                    if (pathCount != 0) {
                        // Without a segmentation base, undoing the last stroke leaves nothing more
                        // to undo; after segmentation the button stays enabled so the next tap
                        // reaches the original-image branch above.
                        if (!fromSegmentation && pathCount == 1) {
                            undoBtn.setEnabled(false);
                        }

                        // All four lists are popped at the same index so they stay aligned, and
                        // redrawAll then rebuilds the mask from workingBitmap and the remaining
                        // strokes.
                        int lastIndex = pathCount - 1;
                        redoPoints.add(pointsHistory.remove(lastIndex));
                        redoPaths.add(paths.remove(lastIndex));
                        redoModes.add(modes.remove(lastIndex));
                        redoStrokeWidths.add(strokeWidths.remove(lastIndex));

                        if (!redoBtn.isEnabled()) {
                            redoBtn.setEnabled(true);
                        }
                        redrawAll(false);
                    }
                }
            }
        });

        top_bar_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the redo list is empty but the original image is being shown, redo
                // reapplies the segmented workingBitmap and re-enables undo through applyBitmap.
                if (canRedoOriginal && redoPoints.size() == 0) {
                    applyBitmap(workingBitmap, true);
                    canRedoOriginal = false;
                    redoBtn.setEnabled(false);
                    return;
                }
                if (touchState == 0) {
                    fillPending = false;
                    int historySize = redoPaths.size();
                    if (historySize != 0) {
                        // Mirrors the undo rule: without a segmentation base, the last redo
                        // disables the button.
                        if (!fromSegmentation && historySize == 1) {
                            redoBtn.setEnabled(false);
                        }

                        // Moves the newest redo entry back onto the end of each history list,
                        // keeping the four lists aligned.
                        int lastIndex = historySize - 1;
                        pointsHistory.add(redoPoints.remove(lastIndex));
                        paths.add(redoPaths.remove(lastIndex));
                        modes.add(redoModes.remove(lastIndex));
                        strokeWidths.add(redoStrokeWidths.remove(lastIndex));

                        if (!undoBtn.isEnabled()) {
                            undoBtn.setEnabled(true);
                        }
                        redrawAll(false);
                    }
                }
            }
        });

        top_bar_next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is ignored while a touch is active so a half-drawn stroke is not
                // captured.
                if (touchState != 0) return;
                // In restore mode the mask holds the tinted preview of erased areas;
                // redrawAll(true) rebuilds it without that overlay before the copy is taken.
                if (mode == DRAW_MODE_RESTORE && maskBitmap != null) {
                    redrawAll(true);
                    copyMaskToResult();
                } else {
                    copyMaskToResult();
                }
                // The copy is saved on a background task, and the activity finishes once it
                // succeeds.
                new SavePhoto().execute("");
            }
        });

        eraseBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { enterEraseMode(); }
        });

        restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Rebuilds scaledBitmap from sourceBitmap if it is missing or recycled, because
                // restore strokes use it as their shader.
                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    enterRestoreMode();
                } else if (sourceBitmap != null) {
                    scaledBitmap = scaleSourceToDisplay();
                    enterRestoreMode();
                }
            }
        });

        targetAreaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching in from another tool cancels any pending fill, so the threshold slider
                // cannot re-run an old tap.
                if (mode != DRAW_MODE_COLOR_SELECT) {
                    fillPending = false;
                }
                widthcontainer.setVisibility(View.INVISIBLE);
                thresholdcontainer.setVisibility(View.VISIBLE);

                // mode is changed before redrawAll so the restore overlay is not drawn back into
                // the mask.
                if (mode == DRAW_MODE_RESTORE) {
                    mode = DRAW_MODE_COLOR_SELECT;
                    redrawAll(false);
                }

                // The brush view gets mode 2 here, while erase and restore pass DRAW_MODE_ERASE,
                // which is 1.
                brushContainingView.setMode(2);
                mode = DRAW_MODE_COLOR_SELECT;

                selectToolButton(targetAreaBtn);
                touchLocked = false;
                brushContainingView.invalidate();
            }
        });

        Intent intent=getIntent();
        intent.getExtras();
        isfromedit = false;
        iscutcutimage = false;
        // The image location comes from the launching intent's data URI.
        String imageUri = getIntent().getData().toString();
        if(isfromedit) {
            Bitmap decodeImage = null;
            FileInputStream fileInputStream;
            try {
                // Here the URI string is used as the name of a file in app-private storage; if
                // decoding fails, sourceBitmap stays null and processing is skipped.
                fileInputStream = openFileInput(imageUri);
                decodeImage = BitmapFactory.decodeStream(fileInputStream);
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sourceBitmap = decodeImage;
                if (sourceBitmap != null) {
                    new ProcessImageTask().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sourceBitmap = decodeImage;
                if (sourceBitmap != null) {
                    new ProcessImageTask().execute();
                }
            }
        }else {
            // Glide loads with both disk and memory caching off, so every open decodes again;
            // submit() has no view target, and the bitmap arrives through GlideLoadListener.
            progressBar.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).asDrawable().transform(new GlideImageTransformation(this.screenWidth)).load(imageUri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));
            requestBuilder.addListener(new GlideLoadListener(this));
            requestBuilder.submit();
        }

        // Built once here and reused by segmentation and SavePhoto; onDestroy dismisses it.
        dialog = new Dialog(CutOutActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_save, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        isActive = Boolean.FALSE;

        super.onPause();
    }

    public void onHookH() {
    }
    public void onHookN() {
    }
    public void onHookR() {
    }
    public void onHookS() {
    }

    @Override
    public void onDestroy() {
        // Every bitmap the activity owns is recycled and nulled so its memory is released when the
        // screen closes.
        isActive = Boolean.FALSE;

        if (workingBitmap != null) {
            workingBitmap.recycle();
            workingBitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if (cutOutResult != null) {
            cutOutResult.recycle();
            cutOutResult = null;
        }
        dialog.dismiss();
        super.onDestroy();
    }

    // Once the history is full, the oldest entry is baked into the working bitmap;
    // then the current stroke is appended to the history.
    public static void commitStroke(CutOutActivity activity) {
        int historySize = activity.paths.size();
        // With historyLimit 10 and 10 entries, entry 0 is drawn into workingBitmap with the same
        // paint that redrawAll uses and then dropped, leaving 9; the new stroke then brings the
        // count back to 10, so the oldest entry can no longer be undone.
        if (historySize >= activity.historyLimit) {
            int strokeWidth = activity.strokeWidths.get(0).intValue();
            int mode = activity.modes.get(0).intValue();
            Paint paint = new Paint();
            // If workingBitmap is null the oldest entry is still dropped, just without being baked
            // in.
            if (activity.workingBitmap != null) {
                if (mode == DRAW_MODE_ERASE) {
                    Canvas canvas = new Canvas(activity.workingBitmap);
                    paint.setColor(Color.TRANSPARENT);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    // SRC with a transparent color replaces pixels under the stroke with full
                    // transparency instead of blending over them.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setStrokeWidth(strokeWidth);
                    canvas.drawPath(activity.paths.get(0), paint);
                } else if (mode == DRAW_MODE_RESTORE) {
                    Canvas canvas = new Canvas(activity.workingBitmap);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    // Restore paints the original pixels back by using scaledBitmap as a shader at
                    // the same coordinates, since both bitmaps share one size.
                    BitmapShader shader = new BitmapShader(activity.scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(Color.WHITE);
                    paint.setShader(shader);
                    canvas.drawPath(activity.paths.get(0), paint);
                } else if (mode == DRAW_MODE_FILL) {
                    // A fill is baked by making each recorded pixel transparent again.
                    Vector<Point> pointVector = activity.pointsHistory.get(0);
                    for (int i = 0; i < pointVector.size(); i++) {
                        Point point = pointVector.get(i);
                        activity.workingBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
                    }
                }
            }
            // The oldest entry is removed from all four lists together to keep indexes aligned.
            activity.pointsHistory.remove(0);
            activity.paths.remove(0);
            activity.modes.remove(0);
            activity.strokeWidths.remove(0);
        }

        // Before the first entry is added, undo is enabled and redo disabled.
        if (activity.paths.size() == 0) {
            activity.undoBtn.setEnabled(true);
            activity.redoBtn.setEnabled(false);
        }

        // The color-select tool is recorded as DRAW_MODE_FILL, which is how redrawAll and
        // commitStroke recognize pixel-list entries.
        int mode = activity.mode;
        if (mode == DRAW_MODE_ERASE) {
            activity.modes.add(DRAW_MODE_ERASE);
        } else if (mode == DRAW_MODE_RESTORE) {
            activity.modes.add(DRAW_MODE_RESTORE);
        } else if (mode == DRAW_MODE_COLOR_SELECT) {
            activity.modes.add(DRAW_MODE_FILL);
        }

        // The finished path and pixel list become history, and fresh objects take their place for
        // the next stroke.
        activity.strokeWidths.add(activity.strokeSize);
        activity.paths.add(activity.currentPath);
        activity.currentPath = new Path();
        activity.pointsHistory.add(activity.currentStrokePoints);
        activity.currentStrokePoints = new Vector<>();
    }

    // Scanline fill: from each queued point, walks left and then right, queueing matching pixels above and below.
    public static void floodFill(CutOutActivity activity, Bitmap bitmap, Point point, int startColor, int endColor) {
        // A fully transparent seed means there is nothing to remove; clearing fillPending keeps
        // applyThresholdFill from recording an empty entry.
        if (startColor == 0) {
            activity.fillPending = false;
            return;
        }
        // A queue of seed points; each one grows into a horizontal run, and matching pixels above
        // and below that run are added as new seeds.
        LinkedList<Point> linkedList = new LinkedList<>();
        linkedList.add(point);
        while (linkedList.size() > 0) {
            Point poll = linkedList.poll();
            // A queued point may already have been cleared by an earlier run, so it is checked
            // again; cleared pixels are transparent and colorsMatch rejects them.
            if (poll != null && activity.colorsMatch(bitmap.getPixel(poll.x, poll.y), startColor)) {
                // The rightward walk starts one pixel past the seed because the leftward walk
                // already handles the seed itself.
                Point right = new Point(poll.x + 1, poll.y);
                while (poll.x >= 0 && activity.colorsMatch(bitmap.getPixel(poll.x, poll.y), startColor)) {
                    try {
                        // Each matched pixel is set to endColor and recorded in
                        // currentStrokePoints, which commitStroke stores as the fill's history;
                        // with a transparent endColor the pixel also stops matching, so no pixel
                        // is filled twice.
                        bitmap.setPixel(poll.x, poll.y, endColor);
                        activity.currentStrokePoints.add(new Point(poll.x, poll.y));
                        // Neighbors above and below are queued only if they also match, with the
                        // image edges checked first.
                        if (poll.y > 0 && activity.colorsMatch(bitmap.getPixel(poll.x, poll.y - 1), startColor)) {
                            linkedList.add(new Point(poll.x, poll.y - 1));
                        }
                        if (poll.y < bitmap.getHeight() - 1 && activity.colorsMatch(bitmap.getPixel(poll.x, poll.y + 1), startColor)) {
                            linkedList.add(new Point(poll.x, poll.y + 1));
                        }
                        poll.x--;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The rightward walk stops at the right edge or at the first pixel that does not
                // match.
                while (right.x < bitmap.getWidth() && activity.colorsMatch(bitmap.getPixel(right.x, right.y), startColor)) {
                    try {
                        bitmap.setPixel(right.x, right.y, endColor);
                        activity.currentStrokePoints.add(new Point(right.x, right.y));
                        if (right.y > 0 && activity.colorsMatch(bitmap.getPixel(right.x, right.y - 1), startColor)) {
                            linkedList.add(new Point(right.x, right.y - 1));
                        }
                        if (right.y < bitmap.getHeight() - 1 && activity.colorsMatch(bitmap.getPixel(right.x, right.y + 1), startColor)) {
                            linkedList.add(new Point(right.x, right.y + 1));
                        }
                        right.x++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void drawLineTo(Bitmap bitmap, float x, float y) {
        // Counts move events up to moveThreshold; reaching it allows a second finger to join the
        // stroke without cancelling it.
        if (moveCount < moveThreshold) {
            moveCount = (moveCount + 1);
            if (moveCount == moveThreshold) {
                multiTouchAllowed = true;
            }
        }

        float scale = getZoom();
        // The brush point sits offset pixels above the finger, so the same shift is applied before
        // the conversion.
        y = (y - offset);

        PointF imageOffset = getImageOffset();
        // Screen to bitmap: subtract the pan offset, then divide by zoom; for example x = 540 with
        // pan x = -100 at zoom 2 gives (540 + 100) / 2 = 320.
        int drawInitialX = (int) ((x - imageOffset.x) / scale);
        int drawInitialY = (int) ((y - imageOffset.y) / scale);
        if(bitmap==null) {
            Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
        }else {
            try {
                // Checked only until the first in-bounds point is found; the release handler
                // commits the stroke only if this became true.
                if (!touchInsideImage && drawInitialX > 0 && drawInitialX < bitmap.getWidth() && drawInitialY > 0 && drawInitialY < bitmap.getHeight()) {
                    touchInsideImage = true;
                }
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
            }
        }
        // The path is extended even for points outside the bitmap so the drawn line stays
        // continuous.
        currentPath.lineTo(drawInitialX, drawInitialY);
    }


    public final void copyMaskToResult() {
        if (maskBitmap != null) {
            // A mutable copy is taken so later edits to the mask do not change the saved result.
            cutOutResult = null;
            cutOutResult = maskBitmap.copy(maskBitmap.getConfig(), true);
        }
    }

    public final void startStroke(float x, float y) {
        float scale = getZoom();
        y = (y - offset);

        // Starting a new stroke makes the redo entries invalid, so they are discarded.
        if(redoPaths.size() > 0) {
            clearRedoHistory();
        }

        PointF offsets = getImageOffset();

        // Uses the same offset and pan-and-zoom conversion as drawLineTo, so the path starts under
        // the brush ring.
        currentPath.moveTo((int) ((x - offsets.x) / scale),
                (int) ((y - offsets.y) / scale));

        // Stroke width in bitmap pixels matches the on-screen ring; a 60-pixel brush at zoom 2
        // gives 30.
        strokeSize = (int)( brushSize / scale);

    }

    public void enterRestoreMode() {
        // The overlay is built only when entering from another mode, so it is not stacked on a
        // mask that already has it.
        if ((maskBitmap != null) && mode != DRAW_MODE_RESTORE && scaledBitmap != null) {
            // The current mask is saved, the original is drawn under a translucent red tint, and
            // the mask is drawn back on top, so erased areas show as tinted original pixels that a
            // restore stroke can bring back.
            Bitmap temp = maskBitmap.copy(maskBitmap.getConfig(), false);
            maskCanvas.drawBitmap(scaledBitmap, 0, 0, null);
            maskCanvas.drawColor(Color.argb(91, 253, 2, 2));
            maskCanvas.drawBitmap(temp, 0, 0, null);
        }

        widthcontainer.setVisibility(View.VISIBLE);
        thresholdcontainer.setVisibility(View.INVISIBLE);
        touchLocked = false;
        mode = DRAW_MODE_RESTORE;
        selectToolButton(restoreBtn);
        brushContainingView.setMode(DRAW_MODE_ERASE);
        brushContainingView.invalidate();
    }

    /**
     * Empties all four redo lists together and disables the redo button.
     */
    public void clearRedoHistory() {
        redoBtn.setEnabled(false);
        redoPoints.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoModes.clear();
    }


    public Bitmap scaleSourceToDisplay() {
        float originalWidth = sourceBitmap.getWidth();
        float originalHeight = sourceBitmap.getHeight();

        float resizedHeight = 0.0F;
        float resizedWidth = 0.0F;

        // Landscape images are fitted to the display width, while portrait and square images are
        // fitted to the display height, keeping the aspect ratio; 4000×3000 on a 1080-wide display
        // gives 1080×810.
        if (originalWidth > originalHeight) {
            resizedWidth = displayWidth;
            resizedHeight = resizedWidth * originalHeight / originalWidth;
        } else {
            resizedHeight = displayHeight;
            resizedWidth = resizedHeight * originalWidth / originalHeight;
        }

        // The image is never enlarged: if the fitted size would exceed the source, the source
        // object itself is returned rather than a copy.
        if (resizedWidth > originalWidth || resizedHeight > originalHeight) {
            return sourceBitmap;
        }

        Bitmap resizedBitmap = Bitmap.createBitmap((int) resizedWidth, (int) resizedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedBitmap);

        // The scale comes from the widths, since the fitted height was derived from the same
        // ratio.
        float scale = resizedWidth / originalWidth;

        Matrix matrix = new Matrix();
        // The vertical centering term is zero up to float rounding here; preScale applied after
        // postTranslate still makes scaling happen before the translation.
        matrix.postTranslate(0, (resizedHeight - (originalHeight * scale)) / 2.0F);
        matrix.preScale(scale, scale);

        Paint paint = new Paint();
        // Filtering smooths the downscaled image.
        paint.setFilterBitmap(true);

        canvas.drawBitmap(sourceBitmap, matrix, paint);
        return resizedBitmap;
    }

    public boolean colorsMatch(int pixelValue, int fillColor) {
        // Transparent pixels never match, which ends a fill at erased areas and at pixels the fill
        // has already cleared.
        if (pixelValue == 0 || fillColor == 0) return false;
        if (pixelValue == fillColor) return true;

        // Alpha is ignored beyond the zero check; with threshold 25, pixel (200,100,50) against
        // (220,90,60) gives deltas of 20, 10 and 10, so it matches.
        int redDelta = Math.abs(Color.red(pixelValue) - Color.red(fillColor));
        int greenDelta = Math.abs(Color.green(pixelValue) - Color.green(fillColor));
        int blueDelta = Math.abs(Color.blue(pixelValue) - Color.blue(fillColor));

        return redDelta <= threshold && greenDelta <= threshold && blueDelta <= threshold;
    }

    public final void selectToolButton(View selectedButton) {
        // All three tool icons are reset before the chosen one is highlighted, so only one is
        // shown as selected.
        iveraseBtn.setImageResource(R.drawable.icon_erase_unselected);
        ivtarget_area_btn.setImageResource(R.drawable.icon_target_area_unselected);
        ivrestoreBtn.setImageResource(R.drawable.icon_restore_unselected);

        final int eraseButtonId = R.id.eraseBtn;
        final int restoreButtonId = R.id.restoreBtn;
        final int targetAreaButtonId = R.id.targetAreaBtn;

        int selectedId = selectedButton.getId();

        if (selectedId == eraseButtonId) {
            iveraseBtn.setImageResource(R.drawable.icon_erase_selected);
        } else if (selectedId == restoreButtonId) {
            ivrestoreBtn.setImageResource(R.drawable.icon_restore_selected);
        } else if (selectedId == targetAreaButtonId) {
            ivtarget_area_btn.setImageResource(R.drawable.icon_target_area_selected);
        }
    }

    public final void runSegmentation(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
        } else {
            // The dialog stays up until one of the callbacks dismisses it.
            dialog.show();
            // Exact segmentation is requested, with the analyzer type and scene passed as numeric
            // values.
            MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                    .setExact(true)
                    .setAnalyzerType(0)
                    .setScene(2)
                    .create();

            analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);

            MLFrame frame = new MLFrame.Creator().setBitmap(bitmap).create();

            // Analysis runs asynchronously, and the result arrives in the success or failure
            // listener.
            analyzer.asyncAnalyseFrame(frame)
                    .addOnSuccessListener(result -> {
                        // If onDestroy has already cleared sourceBitmap, the result is dropped and
                        // the failure path runs.
                        if (result == null || sourceBitmap == null) {
                            showFailure();
                        } else {
                            Bitmap foreground = result.getForeground();
                            if (foreground != null) {
                                // The foreground becomes the new baseline workingBitmap;
                                // applyBitmap with true turns on undo back to the original image.
                                fromSegmentation = Boolean.TRUE;
                                workingBitmap = foreground;
                                applyBitmap(workingBitmap, true);
                                dialog.dismiss();
                            } else {
                                showFailure();
                            }
                        }
                    })
                    .addOnFailureListener(e -> showFailure());
        }
    }


    public final void applyBitmap(Bitmap source, boolean enableUndo) {
        // Clears the mask fully before drawing, so transparent areas of source stay transparent
        // instead of showing old content.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(source, 0, 0, null);
        drawingImageView.setImageBitmap(maskBitmap);
        // Undo availability is tied to whether this bitmap may be undone back to the original.
        this.canUndoOriginal = enableUndo;
        undoBtn.setEnabled(enableUndo);
    }

    public void updateBrush(float x, float y) {
        // The brush view receives the raw finger position together with the offset and radius, and
        // draws its ring from these.
        brushContainingView.ringOffset = offset;
        brushContainingView.centerX = x;
        brushContainingView.centerY = y;
        brushContainingView.ringRadius = brushSize / 2.0F;
        brushContainingView.invalidate();
    }

    /**
     * Touch state machine for drawing: DOWN starts a stroke, MOVE draws the whole current path
     * onto the mask, and UP commits the stroke or runs a fill; other gestures go to the image view
     * for zoom and pan.
     */
    public class DrawTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            Log.d("Eneter Touch","Eneter Touch...motionEvent..00");
            // Drawing is handled only when touch is unlocked and one finger is down, or after
            // moveThreshold moves have allowed multi-touch.
            if (!touchLocked && (motionEvent.getPointerCount() == 1 || multiTouchAllowed)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    Log.d("Eneter Touch","Eneter Touch...motionEvent..0");
                    Log.v("CutOutActivity", "MotionEvent.ACTION_DOWN=" + action);

                    touchInsideImage = false;
                    // DOWN is also forwarded to the image view so it sees where the gesture
                    // starts.
                    drawingImageView.onTouchEvent(motionEvent);

                    touchState = 1;
                    moveCount = 0;
                    multiTouchAllowed = false;
                    // Erase and restore start a path at once; color-select waits for the release
                    // to pick its seed.
                    if (mode == DRAW_MODE_ERASE || mode == DRAW_MODE_RESTORE) {
                        Log.v("CutOutActivity", "DRAWING_MODE 1,2");

                        TouchImageView touchImageView = (TouchImageView) view;
                        startStroke(motionEvent.getX(), motionEvent.getY());
                    }
                    updateBrush(motionEvent.getX(), motionEvent.getY());
                } else if (action == MotionEvent.ACTION_MOVE) {
                    Log.d("Eneter Touch","Eneter Touch...motionEvent..2");
                    if (touchState == 1) {
                        Log.v("CutOutActivity", " MotionEvent.ACTION_MOVE " + action);
                        float xPoint = motionEvent.getX();
                        float yPoint = motionEvent.getY();

                        updateBrush(xPoint, yPoint);
                        // The full current path is redrawn on every move, which keeps stroke joins
                        // smooth at the cost of repainting earlier segments.
                        if (mode == DRAW_MODE_ERASE || mode == DRAW_MODE_RESTORE) {
                            TouchImageView imageView = (TouchImageView) view;
                            drawLineTo(maskBitmap, xPoint, yPoint);
                            Paint paint = new Paint();
                            if (mode == DRAW_MODE_ERASE) {
                                paint.setStrokeWidth(strokeSize);
                                paint.setColor(Color.TRANSPARENT);
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setAntiAlias(true);
                                paint.setStrokeJoin(Paint.Join.ROUND);
                                paint.setStrokeCap(Paint.Cap.ROUND);
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                            } else if (mode == DRAW_MODE_RESTORE) {
                                paint.setStrokeWidth(strokeSize);
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setAntiAlias(true);
                                paint.setStrokeJoin(Paint.Join.ROUND);
                                paint.setStrokeCap(Paint.Cap.ROUND);
                                // A repeating shader over scaledBitmap makes the restore stroke
                                // paint the original pixels at the same position.
                                BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                paint.setColor(Color.WHITE);
                                paint.setShader(shader);
                            }
                            if (maskCanvas != null) {
                                maskCanvas.drawPath(currentPath, paint);
                                drawingImageView.invalidate();
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    if (touchState == 1) {
                        // Each tap resets the tolerance to 25 and moves the slider to match before
                        // filling.
                        if (mode == DRAW_MODE_COLOR_SELECT) {
                            threshold = 25;
                            thresholdSeekBar.setProgress(threshold);
                            float yPoint = motionEvent.getY();
                            float xPoint = motionEvent.getX();
                            fillPending = false;
                            float scale = getZoom();
                            // The tap is converted with touchYOffset rather than offset, then
                            // through pan and zoom like a stroke point.
                            yPoint = (yPoint - touchYOffset);
                            PointF imageOffset = getImageOffset();
                            int x = (int) ((xPoint - imageOffset.x) / scale);
                            int y = (int) ((yPoint - imageOffset.y) / scale);

                            // The fill runs only for a tap inside the mask; outside taps leave
                            // fillPending false.
                            if (maskBitmap != null && x >= 0 && x < maskBitmap.getWidth() && y >= 0 && y < maskBitmap.getHeight()) {
                                fillPending = true;
                                seedX = x;
                                seedY = y;
                                undoLastFill = false;
                                applyThresholdFill();
                            }
                        } else if ((mode == DRAW_MODE_ERASE || mode == DRAW_MODE_RESTORE) && moveCount > 0 && touchInsideImage) {
                            commitStroke(CutOutActivity.this);
                        }
                    }
                    multiTouchAllowed = false;
                    moveCount = 0;
                    touchState = 0;
                }
            } else {
                // A second finger before the threshold cancels the stroke in progress: the mask is
                // rebuilt without it and the path is cleared.
                if (moveCount > 0) {
                    if (mode == DRAW_MODE_ERASE || mode == DRAW_MODE_RESTORE) {
                        redrawAll(false);
                        currentPath.reset();
                    }
                    moveCount = 0;
                }
                drawingImageView.onTouchEvent(motionEvent);
                // State 5 keeps MOVE from drawing and keeps undo, redo and Next idle until the
                // fingers lift.
                touchState = 5;
            }

            // Every release returns to idle, whichever branch ran.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touchState = 0;
            }

            return true;
        }
    }

    /**
     * Rebuilds the mask from workingBitmap by replaying every history entry in order; order
     * matters because erase and restore on the same pixels give different results.
     */
    public void redrawAll(boolean skipCommit) {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(workingBitmap, 0, 0, null);
        for (int i = 0; i < paths.size(); i++) {
            int strokeWidth = strokeWidths.get(i).intValue();
            int swipeType = modes.get(i).intValue();
            Paint paint = new Paint();
            if (swipeType == DRAW_MODE_ERASE) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(strokeWidth);
                maskCanvas.drawPath(paths.get(i), paint);
            } else if (swipeType == DRAW_MODE_RESTORE) {
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);
                maskCanvas.drawPath(paths.get(i), paint);
            } else if (swipeType == DRAW_MODE_OVERLAY_RESTORE) {
                // The mask is copied, cleared, and filled with the path shape in opaque paint, and
                // the copy is then drawn with SRC_IN so only pixels inside the path survive.
                Bitmap bitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(maskBitmap, 0, 0, null);
                canvas = new Canvas(maskBitmap);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint paint2 = new Paint();
                canvas.drawPath(paths.get(i), paint2);
                paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint2);
            } else if (swipeType == DRAW_MODE_FILL) {
                // Fills are replayed by making their recorded pixels transparent again.
                Vector<Point> points = pointsHistory.get(i);
                for (int j = 0; j < points.size(); j++) {
                    Point point = points.get(j);
                    maskBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
                }
            }
        }

        // With skipCommit, neither the restore overlay nor the view refresh is applied, which
        // gives Next a clean mask to copy.
        if (!skipCommit) {
            // In restore mode the tinted-original overlay is rebuilt on top, just as
            // enterRestoreMode builds it.
            if (mode == DRAW_MODE_RESTORE) {
                Bitmap temp = maskBitmap.copy(maskBitmap.getConfig(), false);
                maskCanvas.drawBitmap(scaledBitmap, 0, 0, null);
                maskCanvas.drawColor(Color.argb(91, 253, 2, 2));
                maskCanvas.drawBitmap(temp, 0, 0, null);
            }

            this.drawingImageView.invalidate();
        }
    }

    public PointF getImageOffset() {
        // Pan translation of the image view, used in every screen-to-bitmap conversion.
        return drawingImageView.getTransForm();
    }

    public float getZoom() {
        // Current zoom of the image view; screen distances are divided by it to get bitmap pixels.
        return drawingImageView.getCurrentZoom();
    }

    public final void applyThresholdFill() {
        // The controls are hidden and the progress bar shown before the fill is posted.
        thresholdcontainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        thresholdSeekBar.setEnabled(false);

        // The fill runs on the main thread after 100 ms so the progress bar can appear before the
        // blocking work starts.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // On a threshold re-run, the previous fill's pixels are copied back from
                // scaledBitmap and its entry is removed, so the new fill replaces the old one
                // instead of stacking on it.
                if (undoLastFill) {
                    int lastIndex = paths.size() - 1;
                    if (modes.get(lastIndex).intValue() == DRAW_MODE_FILL) {
                        Vector<Point> points = pointsHistory.get(lastIndex);
                        for (int i = 0; i < points.size(); i++) {
                            Point point = points.get(i);
                            maskBitmap.setPixel(point.x, point.y, scaledBitmap.getPixel(point.x, point.y));
                        }
                        pointsHistory.remove(lastIndex);
                        paths.remove(lastIndex);
                        modes.remove(lastIndex);
                        strokeWidths.remove(lastIndex);
                    }
                }

                try {
                    // The seed's current color is the fill target; a transparent seed makes
                    // floodFill clear fillPending.
                    int targetColor = maskBitmap.getPixel(seedX, seedY);
                    floodFill(CutOutActivity.this, maskBitmap, new Point(seedX, seedY), targetColor, Color.TRANSPARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a fill that actually ran is recorded, and recording it makes any redo
                // entries invalid.
                if (fillPending) {
                    commitStroke(CutOutActivity.this);
                    clearRedoHistory();
                    undoBtn.setEnabled(true);
                    redoBtn.setEnabled(false);
                }

                // After another 100 ms the controls come back, with the threshold slider shown
                // only if color-select is still the active tool.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (mode == DRAW_MODE_COLOR_SELECT) {
                            thresholdcontainer.setVisibility(View.VISIBLE);
                        }
                        thresholdSeekBar.setEnabled(true);
                    }
                }, 100L);

            }
        }, 100L);
    }

    public void enterEraseMode() {
        widthcontainer.setVisibility(View.VISIBLE);
        thresholdcontainer.setVisibility(View.INVISIBLE);
        // Leaving restore mode removes the tinted overlay by rebuilding the mask; mode is changed
        // first so redrawAll does not add the overlay again.
        if (mode == DRAW_MODE_RESTORE) {
            mode = DRAW_MODE_ERASE;
            if (paths.size() > 0) {
                redrawAll(false);
            } else {
                // With no history, the mask only needs to be reset to workingBitmap.
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                maskCanvas.drawBitmap(workingBitmap, 0, 0, null);
            }
        }
        touchLocked = false;
        mode = DRAW_MODE_ERASE;
        selectToolButton(eraseBtn);
        brushContainingView.setMode(DRAW_MODE_ERASE);
        brushContainingView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 30 with RESULT_OK, segmentation is run only if no foreground has been
        // applied yet.
        if (requestCode == 30 && resultCode == RESULT_OK && !fromSegmentation) {
            if (scaledBitmap != null) {
                runSegmentation(scaledBitmap);
            }
        }
    }

    /**
     * Closes the progress dialog and reports that the cut-out failed.
     */
    public final void showFailure() {
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), "Failed to creating Cut Out", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        isActive = Boolean.FALSE;

        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Receives Glide's load result for the activity; a successful bitmap becomes sourceBitmap and
     * starts ProcessImageTask.
     */
    public class GlideLoadListener implements RequestListener<Drawable> {
        public final CutOutActivity activity;

        public GlideLoadListener(CutOutActivity activity) {
            this.activity = activity;
        }

        public void applyResource(Drawable bitmap) {
            try {
                // The drawable is expected to be a BitmapDrawable; any other type throws, and the
                // user is shown the not-found message instead.
                activity.sourceBitmap = ((BitmapDrawable) bitmap).getBitmap();
                new ProcessImageTask().execute();
            } catch (Exception e) {
                Toast.makeText(activity.getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
            }
        }

        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
            Toast.makeText(activity.getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
            // Returning false lets Glide carry out its own failure handling as well.
            return false;
        }

        public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Posted to the UI thread because an AsyncTask must be started from there.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    applyResource(resource);
                }
            });
            return false;
        }
    }

    /**
     * Rebuilds the three working bitmaps off the UI thread, then resets history and wires up the
     * controls on the UI thread.
     */
    public final class ProcessImageTask extends AsyncTask<Void, Void, String> {
        public ProcessImageTask() {
        }

        public String doInBackground(Void[] voidArr) {
            processingImage = false;

            // Bitmaps from an earlier run are recycled before new ones are built.
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }

            if (maskBitmap != null) {
                maskBitmap.recycle();
                maskBitmap = null;
            }

            // maskCanvas is cleared first so it never points at the recycled mask.
            CutOutActivity.this.maskCanvas = null;
            CutOutActivity.this.scaledBitmap = scaleSourceToDisplay();
            // A mutable ARGB_8888 copy, because commitStroke draws into and sets pixels on
            // workingBitmap.
            CutOutActivity.this.workingBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // A blank mask the same size as the working bitmap, which holds for the pixel
            // coordinates shared across all three bitmaps.
            CutOutActivity.this.maskBitmap = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            CutOutActivity.this.maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawBitmap(workingBitmap, 0, 0, null);

            return "Executed";
        }

        public void onPostExecute(String result) {
            progressBar.setVisibility(View.INVISIBLE);
            // The image view displays the mask, so every draw onto maskCanvas appears after
            // invalidate.
            drawingImageView.setImageBitmap(maskBitmap);

            undoBtn.setEnabled(false);
            redoBtn.setEnabled(false);

            // History and redo start empty for the new image.
            pointsHistory.clear();
            redoPoints.clear();
            paths.clear();
            strokeWidths.clear();
            modes.clear();
            redoPaths.clear();
            redoStrokeWidths.clear();
            redoModes.clear();

            enterEraseMode();

            // The brush ring starts at the screen center.
            CutOutActivity.this.updateBrush(displaySize.x / 2, displaySize.y / 2);
            // Touch drawing is attached only now, after the bitmaps and canvas exist.
            drawingImageView.setOnTouchListener(new DrawTouchListener());

            widthSeekBar.setMax(150);
            // The slider stores brush size minus 20, so the default 60 shows as 40, and a maximum
            // of 150 allows sizes from 20 to 170.
            widthSeekBar.setProgress((int) (brushSize - 20.0F));
            widthSeekBar.setOnSeekBarChangeListener(new WidthSeekBarListener());

            // The offset slider runs from 0 to 350 and starts at the current offset of 250.
            offsetSeekBar.setMax(350);
            offsetSeekBar.setProgress(offset);
            offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener());

            // The threshold slider runs from 0 to 50 and starts at 25, the same value each
            // color-select tap resets to.
            thresholdSeekBar.setMax(50);
            thresholdSeekBar.setProgress(25);
            thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekBarListener());

            // Segmentation starts automatically unless the cut-cut flag is set.
            if (scaledBitmap != null && !iscutcutimage) {
                runSegmentation(scaledBitmap);
            }
        }

    }

    public class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The ring's centerY moves by the change in offset, so moving the slider from 250 to
            // 300 moves the ring 50 pixels down.
            CutOutActivity.this.offset = progress;
            float newOffset = progress;
            BrushView brushView = CutOutActivity.this.brushContainingView;
            brushView.centerY += newOffset - brushView.ringOffset;
            brushView.ringOffset = newOffset;
            brushView.invalidate();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class ThresholdSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * The fill is re-run only when the slider is released, and only in color-select mode with
         * a pending tap, replacing the previous fill.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (CutOutActivity.this.mode == DRAW_MODE_COLOR_SELECT) {
                CutOutActivity.this.threshold = seekBar.getProgress();
                if (CutOutActivity.this.fillPending && CutOutActivity.this.mode == DRAW_MODE_COLOR_SELECT) {
                    CutOutActivity.this.undoLastFill = true;
                    applyThresholdFill();
                }
            }
        }
    }

    public class WidthSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 gives a 20-pixel brush with a ring radius of 10; only the ring is
            // updated, since the new size applies from the next stroke start.
            CutOutActivity.this.brushSize = progress + 20.0f;
            BrushView brushView = CutOutActivity.this.brushContainingView;
            brushView.ringRadius = CutOutActivity.this.brushSize / 2.0f;
            brushView.invalidate();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Stores the result off the UI thread while the dialog is shown, then returns RESULT_OK to the
     * caller.
     */
    private class SavePhoto extends AsyncTask<String, Void, Boolean> {
        private SavePhoto() {
        }

        protected void onPreExecute() {
            dialog.show();
        }

        protected Boolean doInBackground(String... params) {
            try {
                // cutOutResult is passed through GeneralValues.trimTransparentBorders, and the
                // output is stored under the "Cutout" key, where the caller reads it.
                MyApplication.Bitmap.put("Cutout", GeneralValues.trimTransparentBorders(cutOutResult));
                return true;
            } catch (Exception e) {
                // Any exception, including a missing result, is reported as a failed save.
                return false;
            }
        }

        protected void onPostExecute(Boolean saved) {
            dialog.dismiss();
            if (!saved) {
                Toast.makeText(CutOutActivity.this, "Save failed", Toast.LENGTH_LONG).show();
            } else if (CutOutActivity.this != null) {
                Intent intent = new Intent();
                // The result intent carries no data; the image travels only through the shared
                // MyApplication.Bitmap map.
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

}
