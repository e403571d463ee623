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
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.background.backgroundchanger.BackgroundChangerActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class BackgroundCutOutActivity extends AppCompatActivity {

    /**
     * Holds the copy of workBitmap made by copyResultBitmap. SavePhoto writes it to the PNG file,
     * and onDestroy recycles it and sets it back to null. Being static, it is one slot shared by
     * every instance of this activity.
     */
    public static Bitmap cutOutResult = null;
    private MLImageSegmentationAnalyzer analyzer;
    Dialog dialog;

    public BrushView brushContainingView;
    public TouchImageView drawingImageView;
    public LinearLayout eraseBtn,restoreBtn,targetAreaBtn;
    public boolean isLocked = false;
    FrameLayout top_bar_back_button,top_bar_next_button;
    public ImageView iveraseBtn,ivtarget_area_btn,ivrestoreBtn,undoBtn,redoBtn;
    /**
     * Screen-fitted copy of the unedited image. Restore strokes sample it through a BitmapShader,
     * restore mode draws it under a red tint, and replacing a target-area fill copies pixels back
     * from it.
     */
    public Bitmap backgroundBitmap;
    /**
     * The bitmap the user sees. drawCanvas draws into it, and redrawPaths rebuilds it from
     * foregroundBitmap plus the stroke history.
     */
    public Bitmap workBitmap;
    /**
     * Base layer for every redraw. It starts as a mutable copy of backgroundBitmap and is replaced
     * by the segmentation foreground when that succeeds. Once the history is full, commitStroke
     * bakes the oldest strokes into it.
     */
    public Bitmap foregroundBitmap;
    /**
     * Decoded source image at its own size; createFittedBitmap scales it to the screen.
     */
    public Bitmap originalBitmap;
    public ProgressBar progressBar;
    public boolean isProcessing = false;
    public Boolean isActive;

    public Point screenSize;
    /**
     * Vertical offset used only when mapping a target-area tap to bitmap pixels. The int cast
     * applies to density alone, so a density of 2.75 gives 2 * 66 = 132.
     */
    public float topOffset;
    public boolean isfromedit = false;
    public boolean iscutcutimage = false;
    public String savedFileName;
    public LinearLayout thresholdcontainer, widthcontainer;
    /**
     * pathHistory, pointHistory, typeHistory and widthHistory are parallel, oldest first: index i
     * in each describes the same committed edit. Every add and remove must therefore touch all
     * four together.
     */
    public ArrayList<Path> pathHistory = new ArrayList();
    public Canvas drawCanvas;
    /**
     * The four redo lists mirror the history lists in the same parallel way. Undo pushes onto
     * their ends, and redo pops from the ends.
     */
    public Vector<Integer> redoStrokeWidths = new Vector<>();
    public Vector<Integer> redoStrokeTypes = new Vector<>();
    public ArrayList<Path> redoPaths = new ArrayList();
    public ArrayList<Vector<Point>> redoPointLists = new ArrayList();
    public ArrayList<Vector<Point>> pointHistory = new ArrayList();
    /**
     * Active tool: 1 is erase, 2 is restore and 4 is target area. commitStroke records these as
     * stroke types 1, 2 and 6.
     */
    public int toolMode = 1;
    public Path currentPath;
    public Vector<Point> currentPoints;
    /**
     * Set once a stroke reaches minMoveCount moves. From then on, extra fingers no longer divert
     * the gesture to the image view for zoom and pan, so the stroke carries on.
     */
    public boolean forceDraw;
    public int moveCount;
    /**
     * Number of move events after which forceDraw is set; drawStrokeTo stops counting at this
     * value.
     */
    public int minMoveCount = 20;
    public int screenWidthPx;
    public int strokeWidth;
    /**
     * True once any point of the current stroke lands strictly inside workBitmap. A stroke that
     * never does is not committed on release.
     */
    public boolean strokeInBounds;
    public int touchX;
    public int touchY;
    /**
     * 0 means idle, 1 means a stroke or tap is in progress, and 5 means the gesture was handed to
     * the image view. Undo and redo of strokes, and the next button, act only while it is 0.
     */
    public int touchState = 0;
    public SeekBar offsetSeekBar;
    /**
     * Vertical distance in screen pixels between the finger and the brush ring. startStroke and
     * drawStrokeTo subtract it from the touch y, so strokes are placed this far above the touch
     * point. The offset slider sets it between 0 and 350.
     */
    public int offsetValue = 250;
    public SeekBar thresholdSeekBar;
    /**
     * applyThreshold tells applyThresholdFill to replace the previous fill, as after a slider
     * change, rather than add a new one, as after a fresh tap. thresholdPending marks a tapped
     * point waiting to be filled or refilled, and is cleared when the fill finds nothing to clear.
     */
    public boolean applyThreshold;
    public boolean thresholdPending;
    public int pointWidth;
    public int pointHeight;
    public int thresholdValue = 50;
    /**
     * Cap on undoable edits. When the history holds this many, commitStroke bakes the oldest into
     * foregroundBitmap before adding the new one, so at most 10 edits can be undone.
     */
    public int minHistorySize = 10;
    /**
     * Brush diameter in screen pixels, 20 to 170 from the width slider. startStroke divides it by
     * the zoom to get the stroke width in bitmap pixels.
     */
    public float brushWidth = 60.0f;
    public Vector<Integer> widthHistory = new Vector<>();
    public Vector<Integer> typeHistory = new Vector<>();
    public SeekBar widthSeekBar;
    public Boolean hasSegmentation = Boolean.FALSE;
    /**
     * canUndoBackground means the next undo with an empty stroke history swaps the segmented image
     * back to the unsegmented one. canRedoBackground allows the opposite swap.
     */
    public Boolean canUndoBackground = Boolean.FALSE;
    public Boolean canRedoBackground = Boolean.FALSE;

    /**
     * Builds the working bitmaps from originalBitmap on a worker thread. Back on the UI thread it
     * resets all history, wires the touch and slider listeners and, unless isCutCutImage was
     * passed, starts segmentation. The listener argument is ignored.
     */
    public final class LoadImageTask extends AsyncTask<Void, Void, String> {
        public LoadImageTask(GlideLoadListener listener) {
        }

        @Override
        public String doInBackground(Void... voidArr) {
            BackgroundCutOutActivity.this.isProcessing = false;
            // Bitmaps from an earlier load are recycled first, so each run starts from fresh ones.
            if (BackgroundCutOutActivity.this.backgroundBitmap != null) {
                BackgroundCutOutActivity.this.backgroundBitmap.recycle();
                BackgroundCutOutActivity.this.backgroundBitmap = null;
            }
            if (BackgroundCutOutActivity.this.workBitmap != null) {
                BackgroundCutOutActivity.this.workBitmap.recycle();
                BackgroundCutOutActivity.this.workBitmap = null;
            }
            BackgroundCutOutActivity.this.drawCanvas = null;
            BackgroundCutOutActivity.this.backgroundBitmap = BackgroundCutOutActivity.this.createFittedBitmap();
            // foregroundBitmap must be mutable because commitStroke draws into it and sets pixels
            // on it. workBitmap starts blank at the same size and gets the foreground drawn in, so
            // bitmap coordinates match across all three.
            BackgroundCutOutActivity.this.foregroundBitmap = BackgroundCutOutActivity.this.backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            BackgroundCutOutActivity.this.workBitmap = Bitmap.createBitmap(BackgroundCutOutActivity.this.foregroundBitmap.getWidth(), BackgroundCutOutActivity.this.foregroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            BackgroundCutOutActivity.this.drawCanvas = new Canvas(BackgroundCutOutActivity.this.workBitmap);
            BackgroundCutOutActivity.this.drawCanvas.drawBitmap(BackgroundCutOutActivity.this.foregroundBitmap, 0.0f, 0.0f, null);
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {
            BackgroundCutOutActivity.this.progressBar.setVisibility(View.INVISIBLE);
            BackgroundCutOutActivity.this.drawingImageView.setImageBitmap(BackgroundCutOutActivity.this.workBitmap);
            BackgroundCutOutActivity.this.undoBtn.setEnabled(false);
            BackgroundCutOutActivity.this.redoBtn.setEnabled(false);
            // Old entries refer to the previous bitmaps, so every history and redo list is emptied
            // together, which keeps them parallel.
            BackgroundCutOutActivity.this.pointHistory.clear();
            BackgroundCutOutActivity.this.redoPointLists.clear();
            BackgroundCutOutActivity.this.pathHistory.clear();
            BackgroundCutOutActivity.this.widthHistory.clear();
            BackgroundCutOutActivity.this.typeHistory.clear();
            BackgroundCutOutActivity.this.redoPaths.clear();
            BackgroundCutOutActivity.this.redoStrokeWidths.clear();
            BackgroundCutOutActivity.this.redoStrokeTypes.clear();
            BackgroundCutOutActivity.this.enterEraseMode();
            Point screenSize = BackgroundCutOutActivity.this.screenSize;
            // Places the brush ring at the screen centre before any touch.
            BackgroundCutOutActivity.this.updateBrushPosition(screenSize.x / 2, (screenSize.y / 2));
            BackgroundCutOutActivity.this.drawingImageView.setOnTouchListener(new DrawTouchListener());
            // The width slider's 0 to 150 maps to brushWidth 20 to 170, so the default of 60 gives
            // progress 40. The offset slider starts at offsetValue (250), and the threshold slider
            // starts at 25 on a range of 0 to 50.
            BackgroundCutOutActivity.this.widthSeekBar.setMax(150);
            BackgroundCutOutActivity.this.widthSeekBar.setProgress((int) (BackgroundCutOutActivity.this.brushWidth - 20.0f));
            BackgroundCutOutActivity.this.widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener());
            BackgroundCutOutActivity.this.offsetSeekBar.setMax(350);
            BackgroundCutOutActivity.this.offsetSeekBar.setProgress(BackgroundCutOutActivity.this.offsetValue);
            BackgroundCutOutActivity.this.offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
            BackgroundCutOutActivity.this.thresholdSeekBar.setMax(50);
            BackgroundCutOutActivity.this.thresholdSeekBar.setProgress(25);
            BackgroundCutOutActivity.this.thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
            Bitmap fittedBitmap = BackgroundCutOutActivity.this.backgroundBitmap;
            if (fittedBitmap != null) {
                // Segmentation is skipped when the caller passed isCutCutImage, which leaves the
                // image for manual editing only.
                if (!iscutcutimage) {
                    BackgroundCutOutActivity.this.segmentForeground(fittedBitmap);
                }
            }
        }
    }

    /**
     * Routes each touch either to the image view for zoom and pan or into the current tool:
     * strokes for erase and restore, a single tap for target area. Every event is consumed.
     */
    public class DrawTouchListener implements View.OnTouchListener {
        public DrawTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            Log.d("Eneter Touch", "Eneter Touch...motionEvent..00");
            // The event goes to the image view when the tools are locked or more than one finger
            // is down, unless a long stroke has set forceDraw.
            if (BackgroundCutOutActivity.this.isLocked || !(motionEvent.getPointerCount() == 1 || BackgroundCutOutActivity.this.forceDraw)) {
                // A stroke already under way is dropped: the history is replayed to wipe its
                // preview from workBitmap, and the path is reset so it is not committed.
                if (BackgroundCutOutActivity.this.moveCount > 0) {
                    if (BackgroundCutOutActivity.this.toolMode == 1 || BackgroundCutOutActivity.this.toolMode == 2) {
                        BackgroundCutOutActivity.this.redrawPaths(false);
                        BackgroundCutOutActivity.this.currentPath.reset();
                    }
                    BackgroundCutOutActivity.this.moveCount = 0;
                }
                BackgroundCutOutActivity.this.drawingImageView.onTouchEvent(motionEvent);
                BackgroundCutOutActivity.this.touchState = 5;
            } else if (action == MotionEvent.ACTION_DOWN) {
                Log.d("Eneter Touch", "Eneter Touch...motionEvent..0");
                Log.v("CutOutActivity", "MotionEvent.ACTION_DOWN=" + action);
                // Each new touch starts uncounted and out of bounds. The image view still receives
                // the down event.
                BackgroundCutOutActivity.this.strokeInBounds = false;
                BackgroundCutOutActivity.this.drawingImageView.onTouchEvent(motionEvent);
                BackgroundCutOutActivity.this.touchState = 1;
                BackgroundCutOutActivity.this.moveCount = 0;
                BackgroundCutOutActivity.this.forceDraw = false;
                if (BackgroundCutOutActivity.this.toolMode == 1 || BackgroundCutOutActivity.this.toolMode == 2) {
                    Log.v("CutOutActivity", "DRAWING_MODE 1,2");
                    TouchImageView touchImageView = (TouchImageView) view;
                    startStroke(motionEvent.getX(), motionEvent.getY());
                }
                BackgroundCutOutActivity.this.updateBrushPosition(motionEvent.getX(), motionEvent.getY());
            } else if (action == MotionEvent.ACTION_MOVE) {
                Log.d("Eneter Touch", "Eneter Touch...motionEvent..2");
                // Moves act only after a down handled here. After a hand-off to the image view
                // touchState is 5, so single-finger moves are ignored until the next down.
                if (BackgroundCutOutActivity.this.touchState == 1) {
                    Log.v("CutOutActivity", " MotionEvent.ACTION_MOVE " + action);
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    BackgroundCutOutActivity.this.updateBrushPosition(x, y);
                    if (BackgroundCutOutActivity.this.toolMode == 1 || BackgroundCutOutActivity.this.toolMode == 2) {
                        BackgroundCutOutActivity activity = BackgroundCutOutActivity.this;
                        TouchImageView touchImageView = (TouchImageView) view;
                        // drawStrokeTo extends currentPath in bitmap coordinates, and the whole
                        // path is then drawn over workBitmap as a live preview. A later
                        // redrawPaths either replays it from history or discards it.
                        drawStrokeTo(activity.workBitmap, x, y);
                        // Preview the stroke in progress on the working canvas
                        Paint paint = new Paint();
                        // Erase uses a transparent colour with the SRC transfer mode. This
                        // replaces the pixels under the stroke instead of blending with them,
                        // leaving them fully transparent.
                        if (activity.toolMode == 1) {
                            paint.setStrokeWidth(activity.strokeWidth);
                            paint.setColor(Color.TRANSPARENT);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setAntiAlias(true);
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        } else if (activity.toolMode == 2) {
                            paint.setStrokeWidth(activity.strokeWidth);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setAntiAlias(true);
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            // Restore samples backgroundBitmap at the same pixel positions,
                            // because workBitmap was built at its size. The stroke therefore
                            // paints the unedited pixels back.
                            BitmapShader shader = new BitmapShader(activity.backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            paint.setColor(Color.WHITE);
                            paint.setShader(shader);
                        }
                        Canvas canvas = activity.drawCanvas;
                        if (canvas != null) {
                            canvas.drawPath(activity.currentPath, paint);
                            activity.drawingImageView.invalidate();
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                if (BackgroundCutOutActivity.this.touchState == 1) {
                    // A target-area tap resets the threshold to 25, in both the field and the
                    // slider, before filling.
                    if (BackgroundCutOutActivity.this.toolMode == 4) {
                        BackgroundCutOutActivity.this.thresholdValue = 25;
                        BackgroundCutOutActivity.this.thresholdSeekBar.setProgress(BackgroundCutOutActivity.this.thresholdValue);
                        BackgroundCutOutActivity activity = BackgroundCutOutActivity.this;
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();
                        activity.thresholdPending = false;
                        float zoomScale = activity.getZoomScale();
                        // This path subtracts topOffset rather than offsetValue, so the tap point
                        // ignores the brush offset setting.
                        float shiftedY = y - activity.topOffset;
                        PointF imageTransform = activity.getImageTransform();
                        double zoom = zoomScale;
                        // Screen to bitmap: subtract the view's translation and divide by the
                        // zoom. At zoom 2 with translation (-100, 50) and topOffset 132, a tap at
                        // (300, 700) maps to ((300+100)/2, (700-132-50)/2) = (200, 259).
                        int imageX = (int) (float) ((x - imageTransform.x) / zoom);
                        int imageY = (int) (float) ((shiftedY - imageTransform.y) / zoom);
                        Bitmap bitmap = activity.workBitmap;
                        // Taps outside the bitmap do nothing. applyThreshold is false here, so the
                        // fill adds a new history entry rather than replacing the last one.
                        if (bitmap != null && imageX >= 0 && imageX < bitmap.getWidth() && imageY >= 0 && imageY < activity.workBitmap.getHeight()) {
                            activity.thresholdPending = true;
                            activity.touchX = imageX;
                            activity.touchY = imageY;
                            activity.applyThreshold = false;
                            activity.applyThresholdFill();
                        }
                    } else if ((BackgroundCutOutActivity.this.toolMode == 1 || BackgroundCutOutActivity.this.toolMode == 2) && BackgroundCutOutActivity.this.moveCount > 0 && BackgroundCutOutActivity.this.strokeInBounds) {
                        commitStroke(BackgroundCutOutActivity.this);
                    }
                }
                // Every release ends the gesture, whichever branch handled it.
                BackgroundCutOutActivity.this.forceDraw = false;
                BackgroundCutOutActivity.this.moveCount = 0;
                BackgroundCutOutActivity.this.touchState = 0;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                BackgroundCutOutActivity.this.touchState = 0;
            }
            return true;
        }
    }

    /**
     * Moves the ring by the change in offset, not by the new value. With a ringOffset of 250,
     * moving the slider to 300 shifts centerY down by 50.
     */
    public class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public OffsetSeekListener() {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BackgroundCutOutActivity.this.offsetValue = progress;
            float offset = progress;
            BackgroundCutOutActivity.this.brushContainingView.centerY += offset - BackgroundCutOutActivity.this.brushContainingView.ringOffset;
            BackgroundCutOutActivity.this.brushContainingView.ringOffset = offset;
            BackgroundCutOutActivity.this.brushContainingView.invalidate();
        }
    }

    /**
     * Only the release of the threshold slider acts. In target-area mode with a tapped point
     * pending, it redoes that point's fill at the new threshold.
     */
    public class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public ThresholdSeekListener() {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            if (BackgroundCutOutActivity.this.toolMode == 4) {
                BackgroundCutOutActivity.this.thresholdValue = seekBar.getProgress();
                if (BackgroundCutOutActivity.this.thresholdPending && BackgroundCutOutActivity.this.toolMode == 4) {
                    BackgroundCutOutActivity.this.applyThreshold = true;
                    BackgroundCutOutActivity.this.applyThresholdFill();
                }
            }
        }
    }

    /**
     * Maps progress 0 to 150 to a brush width of 20 to 170 and sets the ring radius to half of it.
     */
    public class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public WidthSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BackgroundCutOutActivity backgroundCutOutActivity = BackgroundCutOutActivity.this;
            float width = progress + 20.0f;
            backgroundCutOutActivity.brushWidth = width;
            backgroundCutOutActivity.brushContainingView.ringRadius = width / 2.0f;
            BackgroundCutOutActivity.this.brushContainingView.invalidate();
        }
    }

    public void onEditEnd() {
    }

    public void onEditStart() {
    }

    public void onRestoreDone() {
    }

    public void onTargetAreaReset() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_out);

        screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        currentPath = new Path();
        currentPoints = new Vector<>();

        widthcontainer = findViewById(R.id.widthcontainer);
        thresholdcontainer = findViewById(R.id.thresholdcontainer);
        thresholdcontainer.setVisibility(View.INVISIBLE);
        drawingImageView = findViewById(R.id.drawingImageView);
        brushContainingView = findViewById(R.id.brushContainingView);

        top_bar_next_button = findViewById(R.id.top_bar_next_button);
        undoBtn = findViewById(R.id.undoBtn);
        redoBtn = findViewById(R.id.redoBtn);
        top_bar_back_button = findViewById(R.id.top_bar_back_button);
        eraseBtn = findViewById(R.id.eraseBtn);
        restoreBtn = findViewById(R.id.restoreBtn);
        targetAreaBtn = findViewById(R.id.targetAreaBtn);
        iveraseBtn = findViewById(R.id.iveraseBtn);
        ivtarget_area_btn = findViewById(R.id.ivtarget_area_btn);
        ivrestoreBtn = findViewById(R.id.ivrestoreBtn);

        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        thresholdSeekBar = findViewById(R.id.thresholdSeekBar);

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        topOffset = (int) getResources().getDisplayMetrics().density * 66;
        pointWidth = screenSize.x;
        pointHeight = screenSize.y;

        // Undo has two levels. With no edits in the history and the segmented image shown, it
        // swaps in the unsegmented backgroundBitmap; otherwise it moves the newest edit to the
        // redo lists and replays the rest.
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canUndoBackground && pointHistory.size() == 0) {

                    showBitmap(backgroundBitmap, false);

                    canRedoBackground = true;
                    redoBtn.setEnabled(true);

                } else {

                    if (touchState == 0) {
                        thresholdPending = false;

                        int size = pathHistory.size();
                        if (size != 0) {
                            // Without segmentation there is no background step left to undo, so
                            // removing the last stroke disables the button.
                            if (!hasSegmentation) {
                                if (size == 1) {
                                    undoBtn.setEnabled(false);
                                }
                            }
                            // Removing index size-1 from all four lists keeps them parallel, and
                            // redo pops from the end of the redo lists in the same order.
                            int i = size - 1;
                            redoPointLists.add(pointHistory.remove(i));
                            redoPaths.add(pathHistory.remove(i));
                            redoStrokeTypes.add(typeHistory.remove(i));
                            redoStrokeWidths.add(widthHistory.remove(i));

                            if (!redoBtn.isEnabled()) {
                                redoBtn.setEnabled(true);
                            }

                            redrawPaths(false);
                        }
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

        // Mirrors undo. With nothing to redo and the background swap undone, it shows
        // foregroundBitmap again; otherwise it moves the newest redo entry back into the history
        // and replays.
        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canRedoBackground && redoPointLists.size() == 0){

                    showBitmap(foregroundBitmap, true);

                    canRedoBackground = false;
                    redoBtn.setEnabled(false);

                } else {

                    if (touchState == 0) {
                        thresholdPending = false;

                        int size = redoPaths.size();
                        if (size != 0) {
                            if (!hasSegmentation) {
                                if (size == 1) {
                                    redoBtn.setEnabled(false);
                                }
                            }
                            int i = size - 1;
                            pointHistory.add(redoPointLists.remove(i));
                            pathHistory.add(redoPaths.remove(i));
                            typeHistory.add(redoStrokeTypes.remove(i));
                            widthHistory.add(redoStrokeWidths.remove(i));

                            if (!undoBtn.isEnabled()) {
                                undoBtn.setEnabled(true);
                            }

                            redrawPaths(false);
                        }
                    }

                }
            }
        });

        // The result is copied only while no gesture is in progress.
        top_bar_next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchState == 0) {
                    // In restore mode the red-tinted guide is part of workBitmap. A finalRender
                    // replay rebuilds workBitmap without that overlay before the copy is taken.
                    if (toolMode == 2 && workBitmap != null) {
                        redrawPaths(true);
                        copyResultBitmap();
                    } else {
                        copyResultBitmap();
                    }
                    new SavePhoto().execute("");
                }
            }
        });


        eraseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEraseMode();
            }
        });

        restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A recycled or missing backgroundBitmap is rebuilt from originalBitmap before
                // entering restore mode, since restore strokes sample it.
                if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){

                    enterRestoreMode();

                } else {
                    if(originalBitmap != null){
                        backgroundBitmap = createFittedBitmap();
                        enterRestoreMode();
                    }
                }
            }
        });

        targetAreaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Coming from another tool discards any tapped point, so the slider does not
                // refill a point chosen earlier.
                if (toolMode != 4) {
                    thresholdPending = false;
                }
                widthcontainer.setVisibility(View.INVISIBLE);
                thresholdcontainer.setVisibility(View.VISIBLE);

                // toolMode is set to 4 before the replay so that redrawPaths leaves out the
                // restore-mode overlay.
                if (toolMode == 2) {
                    toolMode = 4;
                    redrawPaths(false);
                }

                brushContainingView.setMode(2);
                toolMode = 4;
                selectToolButton(targetAreaBtn);
                isLocked = false;
                brushContainingView.invalidate();
            }
        });

        // isFromEdit selects the source: either a file in app-private storage named by imageUri,
        // or a model loaded through Glide.
        Bundle extras = getIntent().getExtras();
        isfromedit = extras.getBoolean("isFromEdit", false);
        iscutcutimage = extras.getBoolean("isCutCutImage", false);
        String imageUri = extras.getString("imageUri");

        Bitmap bitmap = null;
        // The file is decoded on the UI thread. If decoding fails, originalBitmap stays null and
        // no load task starts.
        if (isfromedit) {
            try {
                FileInputStream fis = openFileInput(imageUri);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            originalBitmap = bitmap;
            if (bitmap != null) {
                new LoadImageTask(null).execute();
            }
        } else {

            progressBar.setVisibility(View.VISIBLE);
            // Both Glide caches are bypassed, so each open decodes the image again. The progress
            // bar stays visible until LoadImageTask finishes.
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).asDrawable().
                    transform(new GlideImageTransformation(screenWidthPx)).load(imageUri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));
            requestBuilder.addListener(new GlideLoadListener(this));
            requestBuilder.submit();

        }

        // One non-cancelable dialog is reused for segmentation and saving, and their callbacks
        // dismiss it.
        dialog = new Dialog(this);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Segmentation is retried on return from request 30 with RESULT_OK, provided none has
        // succeeded yet.
        if (requestCode == 30 && resultCode == RESULT_OK && !hasSegmentation) {
            if (backgroundBitmap != null) {
                segmentForeground(backgroundBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {

        isActive = false;

        finish();
    }

    @Override
    public void onPause() {

        isActive = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {

        isActive = false;

        // Every bitmap, including the shared static result, is recycled here, so none may be used
        // after the activity is destroyed.
        if(foregroundBitmap != null){
            foregroundBitmap.recycle();
            foregroundBitmap = null;
        }

        if(originalBitmap != null){
            originalBitmap.recycle();
            originalBitmap = null;
        }

        if(backgroundBitmap != null){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if(workBitmap != null){
            workBitmap.recycle();
            workBitmap = null;
        }

        if(cutOutResult != null){
            cutOutResult.recycle();
            cutOutResult = null;
        }

        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Records the stroke or fill just finished as a new entry in the four history lists, typed
     * from toolMode. It then gives the activity a fresh currentPath and currentPoints, so the
     * recorded ones are not changed further.
     */
    public static void commitStroke(BackgroundCutOutActivity context) {
        // Once the history is full, the oldest stroke is baked into the foreground bitmap
        if (context.pathHistory.size() >= context.minHistorySize) {
            // Index 0 is the oldest edit. It is drawn with the same paint rules redrawPaths uses,
            // so the baked result matches what the replay showed.
            int strokeWidth = context.widthHistory.get(0);
            int strokeType = context.typeHistory.get(0);
            Paint paint = new Paint();
            if (context.foregroundBitmap != null) {
                if (strokeType == 1) {
                    Canvas canvas = new Canvas(context.foregroundBitmap);
                    paint.setColor(Color.TRANSPARENT);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setStrokeWidth(strokeWidth);
                    canvas.drawPath(context.pathHistory.get(0), paint);
                } else if (strokeType == 2) {
                    Canvas canvas = new Canvas(context.foregroundBitmap);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);

                    BitmapShader shader = new BitmapShader(context.backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(Color.WHITE);
                    paint.setShader(shader);
                    canvas.drawPath(context.pathHistory.get(0), paint);
                } else if (strokeType == 6) {
                    // A target-area fill is baked by clearing each recorded pixel.
                    Vector<Point> points = context.pointHistory.get(0);
                    for (int i = 0; i < points.size(); i++) {
                        Point point = points.get(i);
                        context.foregroundBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
                    }
                }
            }
            context.pointHistory.remove(0);
            context.pathHistory.remove(0);
            context.typeHistory.remove(0);
            context.widthHistory.remove(0);
        }
        // If the history is empty before the add, the new entry makes undo possible and leaves
        // nothing to redo.
        if (context.pathHistory.size() == 0) {
            context.undoBtn.setEnabled(true);
            context.redoBtn.setEnabled(false);
        }
        if (context.toolMode == 1) {
            context.typeHistory.add(Integer.valueOf(1));
        } else if (context.toolMode == 2) {
            context.typeHistory.add(Integer.valueOf(2));
        }  else if (context.toolMode == 4) {
            context.typeHistory.add(Integer.valueOf(6));
        }
        context.widthHistory.add(Integer.valueOf(context.strokeWidth));
        context.pathHistory.add(context.currentPath);
        context.currentPath = new Path();
        context.pointHistory.add(context.currentPoints);
        context.currentPoints = new Vector();
    }

    /**
     * Scanline flood fill. For each queued seed it walks left and then right along the row,
     * setting matching pixels to fillColor, recording each in currentPoints, and queueing matching
     * pixels directly above and below. It stops because callers pass 0 as fillColor and
     * isColorSimilar rejects 0, so filled pixels never match again and re-queued points are
     * skipped.
     */
    public static void floodFill(final BackgroundCutOutActivity context, Bitmap bitmap, Point point, int targetColor, int fillColor) {
        // A target of 0 can never match in isColorSimilar. A tap on a fully transparent pixel
        // therefore fills nothing and clears thresholdPending, so nothing is committed.
        if (targetColor == 0) {
            context.thresholdPending = false;
            return;
        }
        Queue<Point> linkedList = new LinkedList<>();
        linkedList.add(point);
        while (linkedList.size() > 0) {
            Point left = linkedList.poll();
            if (left != null && context.isColorSimilar(bitmap.getPixel(left.x, left.y), targetColor)) {
                // The rightward walk starts one pixel right of the seed. The leftward walk moves
                // the seed point itself and covers the seed.
                Point right = new Point(left.x + 1, left.y);
                // left.x >= 0 is tested first, so getPixel is not called at x = -1.
                while (left.x >= 0 && context.isColorSimilar(bitmap.getPixel(left.x, left.y), targetColor)) {
                    try {
                        bitmap.setPixel(left.x, left.y, fillColor);
                        context.currentPoints.add(new Point(left.x, left.y));
                        if (left.y > 0 && context.isColorSimilar(bitmap.getPixel(left.x, left.y - 1), targetColor)) {
                            linkedList.add(new Point(left.x, left.y - 1));
                        }
                        if (left.y < bitmap.getHeight() - 1 && context.isColorSimilar(bitmap.getPixel(left.x, left.y + 1), targetColor)) {
                            linkedList.add(new Point(left.x, left.y + 1));
                        }
                        left.x--;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Bounded by the bitmap width. As on the left, each match checks its neighbours
                // above and below within the height.
                while (right.x < bitmap.getWidth() && context.isColorSimilar(bitmap.getPixel(right.x, right.y), targetColor)) {
                    try {
                        bitmap.setPixel(right.x, right.y, fillColor);
                        context.currentPoints.add(new Point(right.x, right.y));
                        if (right.y > 0 && context.isColorSimilar(bitmap.getPixel(right.x, right.y - 1), targetColor)) {
                            linkedList.add(new Point(right.x, right.y - 1));
                        }
                        if (right.y < bitmap.getHeight() - 1 && context.isColorSimilar(bitmap.getPixel(right.x, right.y + 1), targetColor)) {
                            linkedList.add(new Point(right.x, right.y + 1));
                        }
                        right.x++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs the ML Kit image segmentation analyzer on the given bitmap while the blocking dialog is
     * shown. On success the returned foreground becomes foregroundBitmap and is displayed; any
     * failure dismisses the dialog and shows a toast.
     */
    public final void segmentForeground(Bitmap bitmap) {

        if (bitmap != null) {

        } else {
            Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
            return;
        }

        dialog.show();

        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(0)
                .setScene(2)
                .create();
        analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);

        MLFrame frame = new MLFrame.Creator().setBitmap(bitmap).create();
        // The analysis is asynchronous, so the dialog stays up until one of the listeners below
        // dismisses it.
        Task<MLImageSegmentation> task = analyzer.asyncAnalyseFrame(frame);

        task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation result) {
                if (result != null) {

                } else {
                    showCutOutFailed();
                    return;
                }

                // A null originalBitmap is treated as a failure even though a result arrived.
                if (originalBitmap == null) {
                    showCutOutFailed();
                    return;
                }

                Bitmap foreground = result.getForeground();

                if (foreground != null) {
                    // Replacing foregroundBitmap changes the base that every later redrawPaths
                    // starts from. backgroundBitmap is untouched, so undo can still show the
                    // unsegmented image.
                    hasSegmentation = Boolean.TRUE;
                    foregroundBitmap = foreground;


                    showBitmap(foreground, true);

                    dialog.dismiss();
                } else {

                    showCutOutFailed();
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception exception) {
                showCutOutFailed();
            }
        });
    }

    public final void showCutOutFailed() {
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), "Failed to creating Cut Out", Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the contents of workBitmap with result through drawCanvas and records whether undo
     * should offer the background swap. The stroke history is not touched.
     */
    public final void showBitmap(Bitmap result, boolean canUndoBackground) {

        // Clearing first matters because result may have transparent areas, which would otherwise
        // still show the old pixels.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawCanvas.drawBitmap(result, 0.0f, 0.0f, null);
        drawingImageView.setImageBitmap(workBitmap);

        this.canUndoBackground = canUndoBackground;
        undoBtn.setEnabled(canUndoBackground);
    }

    /**
     * Starts currentPath at the touch point mapped into bitmap coordinates, with y first raised by
     * offsetValue. Example: at zoom 2 with translation (0, 0), a touch at (400, 900) with offset
     * 250 starts at (200, 325).
     */
    public final void startStroke(float x, float y) {
        float zoomScale = getZoomScale();
        float shiftedY = y - this.offsetValue;
        // A new stroke makes redo meaningless, so any undone edits are discarded here.
        if (this.redoPaths.size() > 0) {
            clearRedoHistory();
        }
        PointF imageTransform = getImageTransform();
        double zoom = zoomScale;
        float imageX = (int) (float) ((x - imageTransform.x) / zoom);
        float imageY = (int) (float) ((shiftedY - imageTransform.y) / zoom);
        this.currentPath.moveTo(imageX, imageY);
        // The width is fixed for the whole stroke. A brushWidth of 60 at zoom 2 gives 30 bitmap
        // pixels, which matches the ring on screen.
        this.strokeWidth = (int) (this.brushWidth / zoomScale);
    }

    /**
     * Extends currentPath with a line to the mapped point and counts moves toward forceDraw. It
     * marks the stroke in bounds once a point lies inside the bitmap, which is the only use of the
     * bitmap here.
     */
    public final void drawStrokeTo(Bitmap bitmap, float x, float y) {
        if (this.moveCount < this.minMoveCount) {
            this.moveCount = this.moveCount + 1;
            if (this.moveCount == this.minMoveCount) {
                this.forceDraw = true;
            }
        }
        float zoomScale = getZoomScale();
        float shiftedY = y - this.offsetValue;
        PointF imageTransform = getImageTransform();
        double zoom = zoomScale;
        int imageX = (int) (float) ((x - imageTransform.x) / zoom);
        int imageY = (int) (float) ((shiftedY - imageTransform.y) / zoom);
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
        } else {
            try {
                // The test is strict, so points on row 0 or column 0 do not count as inside.
                if (!this.strokeInBounds && imageX > 0 && imageX < bitmap.getWidth() && imageY > 0 && imageY < bitmap.getHeight()) {
                    this.strokeInBounds = true;
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
            }
        }
        // The point is added even when it lies outside the bitmap, so a stroke that enters the
        // image from off its edge is drawn whole.
        this.currentPath.lineTo(imageX, imageY);
    }


    /**
     * Writes cutOutResult as a PNG to the app-private file and returns its name to the caller
     * through setResult; a failed write is shown and the screen stays. PNG is lossless, so the
     * quality of 100 has no effect.
     */
    private class SavePhoto extends AsyncTask<String, Void, Boolean> {
        private SavePhoto() {
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The name is fixed, so each save overwrites the previous file.
            savedFileName = "cutcutimage.png";
            // The stream is closed by try-with-resources whether or not compress succeeds.
            try (FileOutputStream out = openFileOutput(savedFileName, MODE_PRIVATE)) {
                return cutOutResult.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (!iscutcutimage) {
                if (hasSegmentation) {
                }
            }
            dialog.dismiss();
            if (!saved) {
                Toast.makeText(BackgroundCutOutActivity.this, "Save failed", Toast.LENGTH_LONG).show();
            } else if (BackgroundCutOutActivity.this != null) {
                // The intent carries only the file name and flags. It goes back to the caller
                // through setResult, and this activity finishes rather than starting
                // BackgroundChangerActivity.
                Intent intent = new Intent(BackgroundCutOutActivity.this, BackgroundChangerActivity.class);
                intent.putExtra("imageUri", savedFileName);
                intent.putExtra("isFromEdit", isfromedit);
                intent.putExtra("isFromCutCut", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Current translation of the image inside the view, used by every screen-to-bitmap mapping
     * here together with getZoomScale.
     */
    public PointF getImageTransform() {
        return this.drawingImageView.getTransForm();
    }

    public float getZoomScale() {
        return this.drawingImageView.getCurrentZoom();
    }

    /**
     * Redraws the brush ring centred on the given screen point, refreshing its offset and radius
     * from the current settings.
     */
    public void updateBrushPosition(float x, float y) {
        this.brushContainingView.ringOffset = this.offsetValue;
        this.brushContainingView.centerX = x;
        this.brushContainingView.centerY = y;
        this.brushContainingView.ringRadius = this.brushWidth / 2.0f;
        this.brushContainingView.invalidate();
    }

    /**
     * Rebuilds workBitmap from scratch: it clears it, draws foregroundBitmap, then replays every
     * history entry oldest first. Erase, restore and fill cannot be reversed in place, so this
     * replay is how undo, redo and discarding a preview work. With finalRender false it also adds
     * the restore-mode overlay and invalidates the view.
     */
    public void redrawPaths(boolean finalRender) {
        int i = 0;
        this.drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.drawCanvas.drawBitmap(this.foregroundBitmap, 0.0f, 0.0f, null);
        while (true) {
            if (i < this.pathHistory.size()) {
                int strokeWidth = this.widthHistory.get(i).intValue();
                int strokeType = this.typeHistory.get(i).intValue();
                Paint paint = new Paint();
                // Types 1 and 2 use the same paints as the live preview, so the replay matches
                // what was shown while drawing.
                if (strokeType == 1) {
                    paint.setColor(Color.TRANSPARENT);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setStrokeWidth(strokeWidth);
                    this.drawCanvas.drawPath(this.pathHistory.get(i), paint);
                } else if (strokeType == 2) {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);

                    BitmapShader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(Color.WHITE);
                    paint.setShader(shader);

                    this.drawCanvas.drawPath(this.pathHistory.get(i), paint);
                } else if (strokeType == 7) {
                    Bitmap copy = this.workBitmap.copy(this.workBitmap.getConfig(), true);
                    new Canvas(copy).drawBitmap(this.workBitmap, 0.0f, 0.0f, null);
                    Canvas canvas2 = new Canvas(this.workBitmap);
                    canvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Paint paint2 = new Paint();
                    canvas2.drawPath(this.pathHistory.get(i), paint2);
                    paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas2.drawBitmap(copy, 0.0f, 0.0f, paint2);
                } else if (strokeType == 6) {
                    Vector<Point> points = this.pointHistory.get(i);
                    for (int j = 0; j < points.size(); j++) {
                        Point point = points.get(j);
                        this.workBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
                    }
                }
                i++;
            } else if (!finalRender) {
                // In restore mode the unedited image is drawn under a red tint of alpha 91 out of
                // 255, with the current cutout copied on top. Removed areas then show as tinted
                // background to guide restoring.
                if (this.toolMode == 2) {
                    Bitmap copy2 = this.workBitmap.copy(this.workBitmap.getConfig(), false);
                    this.drawCanvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, null);
                    this.drawCanvas.drawColor(Color.argb(91, 253, 2, 2));
                    this.drawCanvas.drawBitmap(copy2, 0.0f, 0.0f, null);
                }
                this.drawingImageView.invalidate();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Runs the target-area fill at touchX and touchY 100 ms later on the UI thread, with the
     * slider hidden and disabled and the progress bar shown. It restores the controls 100 ms after
     * the fill. Posting the work lets the view changes be drawn before the fill occupies the
     * thread.
     */
    public final void applyThresholdFill() {

        thresholdcontainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        thresholdSeekBar.setEnabled(false);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Undo the previous target-area fill before applying the new threshold
                if (applyThreshold) {
                    // A slider change replaces the previous fill. If the newest entry is a fill,
                    // its pixels are copied back from the unedited backgroundBitmap and the entry
                    // is removed from all four lists.
                    int lastIndex = pathHistory.size() - 1;
                    if (typeHistory.get(lastIndex).intValue() == 6) {
                        Vector<Point> points = pointHistory.get(lastIndex);
                        for (int i = 0; i < points.size(); i++) {
                            Point point = points.get(i);
                            workBitmap.setPixel(point.x, point.y, backgroundBitmap.getPixel(point.x, point.y));
                        }
                        pointHistory.remove(lastIndex);
                        pathHistory.remove(lastIndex);
                        typeHistory.remove(lastIndex);
                        widthHistory.remove(lastIndex);
                    }
                }
                try {
                    Point seed = new Point(touchX, touchY);
                    // The seed colour is read from workBitmap at the tap point. floodFill records
                    // each cleared pixel in currentPoints, which commitStroke keeps.
                    floodFill(BackgroundCutOutActivity.this, workBitmap, seed, workBitmap.getPixel(touchX, touchY), Color.TRANSPARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // thresholdPending is cleared by floodFill when the tap hit a transparent pixel,
                // and then nothing is committed. Otherwise the fill becomes a new type 6 entry and
                // redo is dropped.
                if (thresholdPending) {
                    commitStroke(BackgroundCutOutActivity.this);
                    clearRedoHistory();
                    undoBtn.setEnabled(true);
                    redoBtn.setEnabled(false);
                }
                // This second delay restores the controls. The slider is shown again only if
                // target-area mode is still active.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.INVISIBLE);
                        if (toolMode == 4) {
                            thresholdcontainer.setVisibility(View.VISIBLE);
                        }
                        thresholdSeekBar.setEnabled(true);

                    }
                }, 100);
            }
        }, 100);
    }

    /**
     * Switches to the restore brush. Coming from another mode, the tinted overlay is drawn at
     * once, because redrawPaths adds it only while toolMode is already 2.
     */
    public void enterRestoreMode() {

        if (workBitmap != null && toolMode != 2 && backgroundBitmap != null) {
            Bitmap copy = this.workBitmap.copy(this.workBitmap.getConfig(), false);
            this.drawCanvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, null);
            this.drawCanvas.drawColor(Color.argb(91, 253, 2, 2));
            this.drawCanvas.drawBitmap(copy, 0.0f, 0.0f, null);
        }
        widthcontainer.setVisibility(View.VISIBLE);
        thresholdcontainer.setVisibility(View.INVISIBLE);
        isLocked = false;
        this.toolMode = 2;
        selectToolButton(restoreBtn);
        this.brushContainingView.setMode(1);
        this.brushContainingView.invalidate();
    }

    /**
     * Marks one tool icon as selected. All three icons are reset, then the one whose button id
     * matches view is highlighted; any other view leaves all three unselected.
     */
    public final void selectToolButton(View view) {
        iveraseBtn.setImageResource(R.drawable.icon_erase_unselected);
        ivtarget_area_btn.setImageResource(R.drawable.icon_target_area_unselected);
        ivrestoreBtn.setImageResource(R.drawable.icon_restore_unselected);

        int id = view.getId();
        if (id == R.id.eraseBtn) {
            iveraseBtn.setImageResource(R.drawable.icon_erase_selected);
        } else if (id == R.id.restoreBtn) {
            ivrestoreBtn.setImageResource(R.drawable.icon_restore_selected);
        } else if (id == R.id.targetAreaBtn) {
            ivtarget_area_btn.setImageResource(R.drawable.icon_target_area_selected);
        }
    }

    public void enterEraseMode() {

        widthcontainer.setVisibility(View.VISIBLE);
        thresholdcontainer.setVisibility(View.INVISIBLE);
        // Leaving restore mode, toolMode is set to 1 before redrawing so the tinted overlay is
        // dropped. With no history, the foreground alone is redrawn.
        if (toolMode == 2) {
            this.toolMode = 1;
            if (pathHistory.size() > 0) {
                redrawPaths(false);
            } else {
                drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawCanvas.drawBitmap(foregroundBitmap, 0.0f, 0.0f, null);
            }
        }
        isLocked = false;
        toolMode = 1;

        selectToolButton(eraseBtn);
        brushContainingView.setMode(1);
        brushContainingView.invalidate();
    }

    /**
     * Empties the four redo lists together, keeping them parallel, and disables redo.
     */
    public void clearRedoHistory() {

        redoBtn.setEnabled(false);
        redoPointLists.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoStrokeTypes.clear();
    }

    /**
     * Scales originalBitmap down to fit the screen, keeping the aspect ratio: landscape images fit
     * the screen width, others the screen height. On a 1080 x 2160 screen, a 4000 x 3000 image
     * becomes 1080 x 810 and a 3000 x 4000 one becomes 1620 x 2160. If the target would be larger
     * than the source in either dimension, originalBitmap itself is returned.
     */
    public Bitmap createFittedBitmap() {
        float width = originalBitmap.getWidth();
        float height = originalBitmap.getHeight();
        float newWidth;
        float newHeight;
        if (width > height) {
            newWidth = this.pointWidth;
            newHeight = (newWidth * height) / width;
        } else {
            newHeight = this.pointHeight;
            newWidth = (newHeight * width) / height;
        }
        // Only scale down; an image smaller than the screen is used as is
        if (newWidth > width || newHeight > height) {
            return this.originalBitmap;
        }
        Bitmap fittedBitmap = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fittedBitmap);
        float scale = newWidth / width;
        Matrix matrix = new Matrix();
        // The translation (newHeight - height * scale) / 2 is zero apart from float rounding,
        // because newHeight was derived from the same ratio. preScale makes the scale apply before
        // it.
        matrix.postTranslate(0.0f, (newHeight - (height * scale)) / 2.0f);
        matrix.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(originalBitmap, matrix, paint);
        return fittedBitmap;
    }

    /**
     * Compares two colours channel by channel against thresholdValue, ignoring alpha. With
     * threshold 25, (200, 100, 50) and (180, 110, 60) differ by 20, 10 and 10 and match; with red
     * 170 instead, the difference of 30 fails.
     */
    public boolean isColorSimilar(int color, int targetColor) {
        // 0, a fully transparent black pixel, never matches. floodFill depends on this to stop at
        // pixels it has already cleared.
        if (color == 0 || targetColor == 0) {
            return false;
        }
        if (color == targetColor) {
            return true;
        }
        int redDelta = Math.abs(Color.red(color) - Color.red(targetColor));
        int greenDelta = Math.abs(Color.green(color) - Color.green(targetColor));
        int blueDelta = Math.abs(Color.blue(color) - Color.blue(targetColor));
        int threshold = this.thresholdValue;
        if (redDelta <= threshold && greenDelta <= threshold && blueDelta <= threshold) {
            return true;
        }
        return false;
    }

    /**
     * Stores a mutable copy of workBitmap in the static cutOutResult, so later edits to workBitmap
     * do not change what is saved. Nothing happens if workBitmap is null.
     */
    public void copyResultBitmap() {
        Bitmap bitmap = this.workBitmap;
        if (bitmap != null) {
            BackgroundCutOutActivity.cutOutResult = null;
            BackgroundCutOutActivity.cutOutResult = bitmap.copy(bitmap.getConfig(), true);
        }
    }

    /**
     * Receives the Glide result, takes its bitmap as originalBitmap and starts LoadImageTask. Load
     * failures show a toast.
     */
    public class GlideLoadListener implements RequestListener<Drawable> {
        public final BackgroundCutOutActivity activity;


        public void setBitmapFromDrawable(Drawable drawable) {
            try {
                // Only a BitmapDrawable is accepted; any other drawable makes the cast throw and
                // shows the not-found toast.
                activity.originalBitmap = ((BitmapDrawable) drawable).getBitmap();
                new LoadImageTask(null).execute();
            } catch (Exception e) {
                Toast.makeText(activity.getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                    boolean isFirstResource) {
            Toast.makeText(activity.getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
            // Returning false lets Glide go on to pass the error to the target as usual.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean isFirstResource) {
            // The work is posted to the UI thread, and the AsyncTask is started from there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBitmapFromDrawable(resource);
                }
            });
            // Returning false lets Glide go on to deliver the resource to the target as usual.
            return false;
        }

        public GlideLoadListener(BackgroundCutOutActivity activity) {
            this.activity = activity;
        }
    }
}
