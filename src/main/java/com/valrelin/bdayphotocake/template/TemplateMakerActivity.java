/*
 * Lets the user place a cut-out photo into a downloadable two-layer template, decorate it with
 * image and text stickers, and save the result as a PNG in the public Pictures folder. onCreate
 * reads the cut-out and frame bitmaps shared through MyApplication, sizes relSave to the frame and
 * starts Load. Load hands the template's front and back images to effect_view and reveals the
 * cut-out after a short fade. Template and sticker catalogues come from single reads of the
 * Firebase Realtime Database. A picked template's zip is downloaded, extracted with 7-Zip and fed
 * back through setFrameBitmap and Load. Sticker and text views are added on top of relSave, so
 * SavePhoto's capture of relSave contains them, and the saved file goes to ShareActivity once an
 * interstitial ad closes.
 */
package com.valrelin.bdayphotocake.template;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valrelin.bdayphotocake.cutout.CutOutActivity;
import com.valrelin.bdayphotocake.model.TemplateDetails;
import com.valrelin.bdayphotocake.model.TemplateModel;
import com.valrelin.bdayphotocake.sticker.CategorySticker;
import com.valrelin.bdayphotocake.sticker.HomeStickerModel;
import com.valrelin.bdayphotocake.sticker.StickerModel;
import com.valrelin.bdayphotocake.sticker.StickerView;
import com.valrelin.bdayphotocake.template.text.TextEditorFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Every clickable control in the layout is registered with this activity as its listener, and
 * onClick tells them apart by view id.
 */
public class TemplateMakerActivity extends AppCompatActivity implements View.OnClickListener {
    public RelativeLayout relSave;
    /**
     * Id and zip URL of the template last tapped in TemplateAdapter. DownloadDone reads it, so it
     * has to be set before that call.
     */
    TemplateDetails templateDetails;
    /**
     * The cut-out photo. It starts as the "Cutout" bitmap from MyApplication, is replaced by a new
     * mirrored bitmap on each flip and is re-read after CutOutActivity returns.
     */
    Bitmap main_bitmap;
    private ImageView cutout_anim_imageview;
    public TemplateFramelayout effect_view;
    /**
     * The image sticker currently in edit mode. setCurrentEdit and the onEdit callback switch it,
     * so at most one sticker is in edit at a time.
     */
    public StickerView mCurrentView;
    public RelativeLayout rl_template_layout,rl_template,rl_sticker_layout,rl_tab_vp;
    public LinearLayout template_progressbar, sticker_progressbar,sticker_no_internet,template_no_internet;
    /**
     * Static, so it outlives the activity instance. It holds the most recently added text sticker,
     * the only one a later text edit or the touch cancel reaches.
     */
    public static TextStickerView textStickerView;
    public RecyclerView rvtemplate;
    public Dialog template_dialog;
    public TextView template_progress_txt;
    public Typeface typeface;
    public ViewPager vp_sticker;
    private EasyImage easyImage;
    private View view_loading;
    private View cut_out_anim_container;
    public String stickerText;
    public int textColor, textBackgroundColor;
    /**
     * Area available for the frame: the full screen width, and the screen height minus the
     * fivezero dimension twice. Frame and share bitmaps are fitted into it.
     */
    int display_width, display_height;

    /**
     * Image stickers in the order they were added. onTop moves a sticker to the end and
     * onDeleteClick removes it.
     */
    private ArrayList<View> mViews;
    /**
     * Sticker lists keyed by the name of their node under "Sticker". showStickerTabs fills it and
     * StickerAdapter.getItem reads one list per category.
     */
    public HashMap<String, ArrayList<StickerModel>> cat_sticker_list;
    public TabLayout tab_sticker;
    /**
     * Category tabs from the "Category" node; it stays null until a sticker read succeeds.
     */
    public ArrayList<CategorySticker> cat_list = null;
    /**
     * Id returned by PRDownloader for the current template download.
     */
    int downloadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_maker);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Subtracts the fivezero dimension twice from the screen height. For example, on a 1920 px
        // tall screen where the dimension resolves to 150 px, display_height is 1920 - (150 + 150)
        // = 1620.
        display_height = metrics.heightPixels - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        display_width = metrics.widthPixels;

        // Read before Load, because Load's background thread decides from this bitmap whether the
        // screen can be shown at all.
        main_bitmap = MyApplication.MyApp().GetBitmap("Cutout");
        effect_view = (TemplateFramelayout) findViewById(R.id.effect_view);
        cut_out_anim_container = (View) findViewById(R.id.cut_out_anim_container);
        cutout_anim_imageview = (ImageView) findViewById(R.id.cutout_anim_imageview);
        view_loading = findViewById(R.id.view_loading);

        relSave = (RelativeLayout) findViewById(R.id.relSave);

        // The loading overlay stays up until the cut-out fade in Load finishes.
        view_loading.setVisibility(View.VISIBLE);
        // Picker for the gallery button. It allows several images to be picked, but
        // onActivityResult uses only the first, and picked images are not copied to the public
        // gallery.
        easyImage = new EasyImage.Builder(this).setCopyImagesToPublicGalleryFolder(false).setFolderName("EasyImage sample").allowMultiple(true).build();

        // The template folder chosen before this screen, stored under "Filepath"; Load expects
        // front.png and back.png inside it.
        Load(MyApplication.MyApp().GetFilePath("Filepath"));

        // relSave, the area SavePhoto captures, takes the frame bitmap's exact width and height.
        RelativeLayout.LayoutParams lparams = ((RelativeLayout.LayoutParams) relSave.getLayoutParams());
        lparams.width = MyApplication.MyApp().GetBitmap("FrameBitmap").getWidth();
        lparams.height = MyApplication.MyApp().GetBitmap("FrameBitmap").getHeight();
        relSave.setLayoutParams(lparams);
        relSave.requestLayout();

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);

        findViewById(R.id.ll_gallery).setOnClickListener(this);
        findViewById(R.id.ll_template).setOnClickListener(this);
        findViewById(R.id.ll_flip).setOnClickListener(this);
        findViewById(R.id.ll_sticker).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);

        /*---------------Template---------------*/
        rl_template_layout = (RelativeLayout) findViewById(R.id.rl_template_layout);
        rl_template = (RelativeLayout) findViewById(R.id.rl_template);
        rvtemplate = (RecyclerView) findViewById(R.id.rvtemplate);
        template_progressbar = (LinearLayout) findViewById(R.id.template_progressbar);
        template_no_internet = (LinearLayout) findViewById(R.id.template_no_internet);

        TextView template_taptoretry = (TextView) findViewById(R.id.template_taptoretry);
        template_taptoretry.setOnClickListener(this);

        // One dialog is built once and reused for every template download. It cannot be cancelled,
        // so it stays until the download finishes, fails or the unpack fails.
        template_dialog = new Dialog(this);
        template_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.dialog_download_zip_file, null);
        template_dialog.setContentView(dialog_view);
        template_dialog.setCancelable(false);

        // Progress label inside that dialog; DownloadDone resets it to 0 % and updates it.
        template_progress_txt = (TextView) dialog_view.findViewById(R.id.progress_txt);

        // Both catalogue loads start here together. Each checks connectivity itself and shows its
        // own progress or no-internet view.
        LoadTemplateData();
        /*---------------Template---------------*/

        /*---------------Sticker---------------*/
        mViews = new ArrayList<>();
        rl_sticker_layout = (RelativeLayout) findViewById(R.id.rl_sticker_layout);
        sticker_progressbar = (LinearLayout) findViewById(R.id.sticker_progressbar);
        sticker_no_internet = (LinearLayout) findViewById(R.id.sticker_no_internet);

        TextView sticker_taptoretry = (TextView) findViewById(R.id.sticker_taptoretry);
        sticker_taptoretry.setOnClickListener(this);

        rl_tab_vp = (RelativeLayout) findViewById(R.id.rl_tab_vp);
        vp_sticker = (ViewPager) findViewById(R.id.vp_sticker);
        tab_sticker = findViewById(R.id.tab_sticker);
        LoadStickerData();
        /*---------------Sticker---------------*/
    }

    /**
     * Takes a template folder path, sets its front.png and back.png on effect_view, then checks
     * the cut-out off the UI thread. With a usable cut-out it plays a fade on the preview image,
     * and only at the end of the fade gives the bitmap to effect_view and removes the preview.
     * With a null or recycled cut-out it shows a tip and closes the activity.
     */
    public void Load(String FilePath) {
        FrontBackModel frontBackModel = new FrontBackModel();
        frontBackModel.SetFront(FilePath + "/front.png");
        frontBackModel.SetBack(FilePath + "/back.png");
        // Only the paths are built here; this method does not check whether the files exist.
        effect_view.setEffectRes(frontBackModel);

        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A recycled bitmap cannot be drawn, so it is treated like a missing one.
                if (main_bitmap != null && !main_bitmap.isRecycled()) {
                    Thread mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // View and animation work must run on the UI thread, so the worker
                            // only posts this block.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cutout_anim_imageview.setImageBitmap(main_bitmap);
                                    // Fades from 0 to half opacity. With two repeats in REVERSE
                                    // mode it plays three 360 ms runs (in, out, then in again),
                                    // about 1080 ms in all, before onAnimationEnd.
                                    AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 0.5f);
                                    fadeAnimation.setRepeatCount(2);
                                    fadeAnimation.setRepeatMode(AlphaAnimation.REVERSE);
                                    fadeAnimation.setDuration(360);
                                    fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            view_loading.setVisibility(View.GONE);
                                            effect_view.setBitmap(main_bitmap);
                                            effect_view.setVisibility(View.VISIBLE);
                                            // On a second Load after a template change, the
                                            // container has already been removed. Its parent is
                                            // then no longer a ViewGroup, so the removal is
                                            // skipped.
                                            if (null != cut_out_anim_container) {
                                                ViewParent parent = cut_out_anim_container.getParent();
                                                if (parent instanceof ViewGroup) {
                                                    ((ViewGroup) parent).removeView(cut_out_anim_container);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    cutout_anim_imageview.startAnimation(fadeAnimation);
                                }
                            });

                        }
                    });
                    mThread.start();

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a cut-out there is nothing to edit, so the tip asks for a
                            // new photo and the screen closes.
                            Toast.makeText(getApplicationContext(), R.string.please_reselect_photo_tip, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to EasyImage first; the CutOutActivity result is handled by the
        // request-code check below.
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(@NonNull Throwable error, @NonNull MediaSource source) {
                error.printStackTrace();
            }

            @Override
            public void onCanceled(@NonNull MediaSource source) {
            }

            @Override
            public void onMediaFilesPicked(@NonNull MediaFile[] mediaFiles, @NonNull MediaSource mediaSource) {
                // Only the first picked file goes on to CutOutActivity, with request code 100; an
                // empty pick shows "Not Found".
                if (mediaFiles.length > 0) {
                    Intent intent = new Intent(getApplicationContext(), CutOutActivity.class);
                    intent.setData(Uri.fromFile(new File(mediaFiles[0].getFile().toString())));
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(TemplateMakerActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }
            }
        });

        // CutOutActivity leaves its result in MyApplication under "Cutout", so the bitmap is
        // re-read from there and not from the intent. A null data intent is ignored even with
        // RESULT_OK.
        if (requestCode == 100 && resultCode == RESULT_OK && null != data) {
            main_bitmap = MyApplication.MyApp().GetBitmap("Cutout");
            if (null != effect_view) {
                effect_view.setBitmap(main_bitmap);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (viewId == R.id.top_bar_next_button) {
            // Order matters: the image sticker leaves edit mode and the text sticker gets a cancel
            // event before SavePhoto.onPreExecute captures relSave.
            clearCurrentEdit();
            cancelTextStickerTouch();
            new SavePhoto().execute("");
        } else if (viewId == R.id.ll_gallery) {
            // Resets the app-open ad fields in AppOpenManager before leaving for the gallery.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            easyImage.openGallery(this);
        } else if (viewId == R.id.ll_template) {
            toggleSlideView(rl_template_layout);
        } else if (viewId == R.id.ll_flip) {
            // preScale(-1, 1) mirrors horizontally. createBitmap builds a new bitmap from the
            // current one, so two taps restore the original orientation.
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);

            main_bitmap = Bitmap.createBitmap(main_bitmap, 0, 0, main_bitmap.getWidth(), main_bitmap.getHeight(), matrix, true);

            if (main_bitmap != null) {
                effect_view.setBitmap(main_bitmap);
            }
        } else if (viewId == R.id.ll_sticker) {
            toggleSlideView(rl_sticker_layout);
        } else if (viewId == R.id.ll_text) {
            // onBackPressed reads this flag to pop the text editor off the back stack. The false
            // argument opens the editor for a new text.
            GeneralValues.textfragmentopen = true;
            openTextEditor(false);
        }else if (viewId==R.id.template_taptoretry){
            // The retry buttons reload only when online. Offline they just show a toast, and the
            // no-internet view stays.
            if (GeneralValues.isOnline(this)){
                LoadTemplateData();
            }else{
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }else if (viewId==R.id.sticker_taptoretry){
            if (GeneralValues.isOnline(this)){
                LoadStickerData();
            }else{
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes the first open panel in this order: templates, stickers, then the text
        // editor. Only when none is open does it ask whether to leave.
        if (rl_template_layout.getVisibility() == View.VISIBLE) {
            hideWithAnimation(rl_template_layout);
        } else if (rl_sticker_layout.getVisibility() == View.VISIBLE) {
            hideWithAnimation(rl_sticker_layout);
        } else if (GeneralValues.textfragmentopen) {
            GeneralValues.textfragmentopen = false;
            // Pops the TextEditorFragment that openTextEditor put on the back stack.
            getSupportFragmentManager().popBackStack();
        } else {
            // The exit dialog can only be closed by its buttons. Confirm finishes the activity
            // without saving.
            Dialog dialog = new Dialog(TemplateMakerActivity.this, R.style.DarkDialogTheme);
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
                public void onClick(View view) {
                    TemplateMakerActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Does nothing for a view that is not visible, so calling it on a closed panel has no effect.
     */
    public final void hideWithAnimation(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            // The view is marked GONE straight after the slide-out starts, so visibility checks
            // see it as closed at once.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Slides a bottom panel in or out. Opening translates it from one parent height below its
     * place (Y 1.0) up to 0 over 500 ms; closing uses the 200 ms slide-out.
     */
    public final void toggleSlideView(View slideView) {
        if (slideView.getVisibility() == View.VISIBLE) {
            slideView.startAnimation(createSlideOutAnimation());
            slideView.setVisibility(View.GONE);
        } else {
            TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0);
            animate.setDuration(500);
            animate.setInterpolator(new AccelerateInterpolator());
            slideView.startAnimation(animate);
            slideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves a view down from its place by one full parent height over 200 ms, accelerating. Both
     * hiding paths share it.
     */
    public final Animation createSlideOutAnimation() {
        TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
        animate.setDuration(200);
        animate.setInterpolator(new AccelerateInterpolator());
        return animate;
    }

    /**
     * Capture of relSave made in SavePhoto.onPreExecute and consumed by createfinalbitmap on the
     * background thread.
     */
    Bitmap relativelayoutbitmap = null;

    /**
     * Writes relativelayoutbitmap, the capture of relSave (frame plus all added sticker views)
     * that SavePhoto takes on the UI thread, as PNG to the given path. Returns null when writing
     * fails.
     */
    public Bitmap createfinalbitmap(String path) {
        FileOutputStream fileOutputStream = null;

        try {
            // The share copy, fitted to the display area, is stored before the file is written, so
            // it is in MyApplication even when the write then fails.
            MyApplication.Bitmap.put("ShareBitmap", Util.ResizeBitmap(relativelayoutbitmap, display_width, display_height));

            fileOutputStream = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            relativelayoutbitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed here, so the file is also released when compress or flush throws.
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The capture is recycled after writing. doInBackground only tests the returned reference
        // for null, using it as a success flag.
        relativelayoutbitmap.recycle();
        System.gc();
        return relativelayoutbitmap;
    }

    /**
     * Reads the "Template" node once. Each child becomes a TemplateModel, and only those with hide
     * equal to 0 are listed. With none left, the spinner is hidden and the template grid stays
     * invisible. A cancelled read also just hides the spinner.
     */
    public final void LoadTemplateData() {
        if (GeneralValues.isOnline(this)){
            template_no_internet.setVisibility(View.INVISIBLE);
            template_progressbar.setVisibility(View.VISIBLE);
            rl_template.setVisibility(View.INVISIBLE);
            FirebaseDatabase firebaseDatabaseBackground = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = firebaseDatabaseBackground.getReference("Template");
            // addListenerForSingleValueEvent delivers the current value once and then detaches, so
            // each retry starts a new read.
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot datasnapshot) {

                    ArrayList<TemplateModel> templateModelArrayList = new ArrayList<>();
                    for (DataSnapshot ds : datasnapshot.getChildren()) {
                        TemplateModel templateModel = ds.getValue(TemplateModel.class);

                        if (templateModel.getHide() == 0){
                            templateModelArrayList.add(templateModel);
                        }
                    }
                    if (templateModelArrayList.size() >= 1) {
                        showTemplates(templateModelArrayList);
                    }else{
                        template_progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    template_progressbar.setVisibility(View.INVISIBLE);
                }
            });
        }
        else{
            rl_template.setVisibility(View.INVISIBLE);
            template_progressbar.setVisibility(View.INVISIBLE);
            template_no_internet.setVisibility(View.VISIBLE);
        }
    }

    public final void showTemplates(ArrayList<TemplateModel> templateModelArrayList) {
        template_progressbar.setVisibility(View.INVISIBLE);
        rl_template.setVisibility(View.VISIBLE);
        // Four columns in a vertical staggered grid. Items keep each template's aspect ratio, so
        // columns can end at different heights.
        rvtemplate.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        rvtemplate.setHasFixedSize(true);
        if (templateModelArrayList.size() >= 1) {
            // A new adapter is built on every load and replaces any earlier list.
            TemplateAdapter rvadapter = new TemplateAdapter(templateModelArrayList);
            rvtemplate.setAdapter(rvadapter);
        }
    }

    /**
     * Opens the template in templateDetails. If it is already extracted, it loads from its folder
     * under MyApplication.template_path; otherwise it downloads and unpacks the zip first. Either
     * way it closes the template panel, stores the folder under "Filepath", refits the frame with
     * setFrameBitmap and reloads effect_view with Load, in that order.
     */
    public void DownloadDone(){
        StringBuilder builder = new StringBuilder();
        // The folder is template_path, a slash and the template id; the zip is saved and extracted
        // there.
        GeneralValues.appendStrings(builder, MyApplication.template_path, "/");
        builder.append(templateDetails.getTemplateID());

        // Either image counts as a cached template, so a folder holding only one of them is loaded
        // without downloading.
        if (GeneralValues.fileExists(builder.toString() + "/back.png") || GeneralValues.fileExists(builder.toString() + "/front.png")) {
            hideWithAnimation(rl_template_layout);
            MyApplication.FilePath.put("Filepath", builder.toString());
            setFrameBitmap(builder.toString());
            Load(builder.toString());
        }
        else if (GeneralValues.isOnline(this)) {
            template_progress_txt.setText("0 %");
            template_dialog.show();

            String zipfilepath = GeneralValues.Generate_Real_Path(builder.toString(), templateDetails.getTemplateID()+".zip");
            downloadId = PRDownloader.download(templateDetails.getZipURLs(), builder.toString(), templateDetails.getTemplateID()+".zip").build().setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(com.downloader.Progress progress) {
                    // Percent done, using integer division. For example, 512000 of 2048000 bytes
                    // gives 512000 * 100 / 2048000 = 25, shown as "25 %".
                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                    template_progress_txt.setText((int)progressPercent+" %");
                }
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    // Extracts the zip with 7-Zip through a command string built by ZiptoUnZip;
                    // exit code 0 is taken as success.
                    int exitCode = P7ZipApi.executeCommand(GeneralValues.ZiptoUnZip(zipfilepath, builder.toString()));
                    if (exitCode == 0) {
                        // The zip is deleted once extracted, and later taps find the images and
                        // skip the download.
                        if (new File(zipfilepath).exists()){
                            new File(zipfilepath).delete();
                        }

                        template_dialog.dismiss();
                        hideWithAnimation(rl_template_layout);

                        // Same steps as the cached path above, so a fresh download ends in the
                        // same state.
                        MyApplication.FilePath.put("Filepath", builder.toString());
                        setFrameBitmap(builder.toString());
                        Load(builder.toString());
                    } else {
                        // On failure the dialog closes with a message and the current template
                        // stays on screen. Partly extracted images are deleted, so the next tap
                        // downloads again instead of loading them.
                        if (new File(zipfilepath).exists()){
                            new File(zipfilepath).delete();
                        }
                        GeneralValues.unpackFailed(TemplateMakerActivity.this, template_dialog, builder.toString() + "/back.png", builder.toString() + "/front.png");
                    }
                }

                @Override
                public void onError(com.downloader.Error error) {
                    // The dialog is dismissed on error. The current template stays, and a later
                    // tap tries the download again.
                    Toast.makeText(TemplateMakerActivity.this, "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                    template_dialog.dismiss();
                }
            });
        }
    }

    /**
     * Reads the "Sticker" node once. Each child becomes a HomeStickerModel named by its key: the
     * child called "Category" holds the CategorySticker tab list, and every other child holds the
     * StickerModel list of one category. Results go to showStickerTabs only when at least one
     * child was read.
     */
    public final void LoadStickerData() {
        if (GeneralValues.isOnline(this)){
            sticker_no_internet.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.VISIBLE);
            rl_tab_vp.setVisibility(View.INVISIBLE);

            FirebaseDatabase firebaseDatabaseBackground = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = firebaseDatabaseBackground.getReference().child("Sticker");
            databaseReference.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot datasnapshot) {
                    sticker_no_internet.setVisibility(View.INVISIBLE);
                    sticker_progressbar.setVisibility(View.VISIBLE);
                    ArrayList<HomeStickerModel> categoryBackgroundsModel = new ArrayList<>();
                    for(DataSnapshot ds : datasnapshot.getChildren()) {
                        HomeStickerModel childDescription = new HomeStickerModel();
                        childDescription.setName(ds.getKey());
                        // The key "Category" is reserved for the tab list. Every other key is used
                        // as a category name and must match a CategorySticker's name for
                        // StickerAdapter to find its list.
                        if (childDescription.getName().equals("Category")){
                            ArrayList<CategorySticker> backgroundModels = new ArrayList<>();
                            for (DataSnapshot dsp : ds.getChildren()) {
                                CategorySticker backgroundModel=dsp.getValue(CategorySticker.class);
                                backgroundModels.add(backgroundModel);
                            }
                            childDescription.setCategoryBackgrounds(backgroundModels);
                        }else {
                            ArrayList<StickerModel> backgroundModels = new ArrayList<>();
                            for (DataSnapshot dsp : ds.getChildren()) {
                                StickerModel backgroundModel=dsp.getValue(StickerModel.class);
                                backgroundModels.add(backgroundModel);
                            }
                            childDescription.setBackgroundModels(backgroundModels);
                        }
                        categoryBackgroundsModel.add(childDescription);
                    }
                    if (categoryBackgroundsModel.size() >= 1) {
                        showStickerTabs(categoryBackgroundsModel);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else{
            rl_tab_vp.setVisibility(View.INVISIBLE);
            sticker_progressbar.setVisibility(View.INVISIBLE);
            sticker_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the read nodes into cat_list (the tabs) and cat_sticker_list (the stickers per tab),
     * then builds the pager. It gives each tab a custom view with its name and switches from the
     * spinner to the tabs.
     */
    public final void showStickerTabs(ArrayList<HomeStickerModel> categoryBackgroundsModel) {
        cat_sticker_list=new HashMap<String, ArrayList<StickerModel>>();
        for (int i=0;i<categoryBackgroundsModel.size();i++){
            if (categoryBackgroundsModel.get(i).getName().equals("Category")){
                cat_list=categoryBackgroundsModel.get(i).getCategoryBackgrounds();
            }else{
                cat_sticker_list.put(categoryBackgroundsModel.get(i).getName(),categoryBackgroundsModel.get(i).getBackgroundModels());
            }
        }

        StickerAdapter adapter = new StickerAdapter(getSupportFragmentManager(), cat_list);
        // Linked before the adapter is set. When setAdapter follows, TabLayout builds one tab per
        // page title from the new adapter, so the tabs exist by the loop below.
        tab_sticker.setupWithViewPager(vp_sticker,false);
        vp_sticker.setAdapter(adapter);
        for (int i = 0; i < cat_list.size(); i++) {
            TabLayout.Tab tabAt = tab_sticker.getTabAt(i);
            if (tabAt != null) {
                View tabView = LayoutInflater.from(tab_sticker.getContext()).inflate(R.layout.sticker_item_tab_layout, null);
                TextView tv = tabView.findViewById(R.id.tv_tab);
                tv.setText(cat_list.get(i).getName());
                // The first tab starts in the accent colour because the pager opens on page 0; the
                // listener added below keeps the colours in step after that.
                tv.setTextColor(getResources().getColor(i==0?R.color.colorAccent:R.color.colorgray));
                tabAt.setCustomView(tabView);
            }
        }
        tab_sticker.addOnTabSelectedListener(new TabSelectionListener(cat_list));
        sticker_progressbar.setVisibility(View.INVISIBLE);
        rl_tab_vp.setVisibility(View.VISIBLE);

    }

    /**
     * Colours the selected tab's label with the accent colour and the deselected one gray;
     * reselection changes nothing.
     */
    class TabSelectionListener implements TabLayout.OnTabSelectedListener {
        final ArrayList<CategorySticker> categories;
        TabSelectionListener(ArrayList<CategorySticker> categories) {
            this.categories = categories;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tab_txt = customView.findViewById(R.id.tv_tab);
                tab_txt.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tab_txt = customView.findViewById(R.id.tv_tab);
                tab_txt.setTextColor(getResources().getColor(R.color.colorgray));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Adds an image sticker covering all of relSave, so it can be placed anywhere over the frame
     * and is part of the saved capture. The new sticker becomes the one in edit mode.
     */
    public void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);

        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                try {
                    // Removed from both the list and the layout, so it is no longer reordered or
                    // drawn in the capture.
                    mViews.remove(stickerView);
                    relSave.removeView(stickerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is not null here, because a sticker that fires this callback was
                // made current when it was added, and nothing shown resets the field to null.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // A sticker already at the end of the list is left as it is. Otherwise, with
                // stickers [A, B, C] and B sent to the top, B is removed and appended, giving [A,
                // C, B].
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                try {
                    // Remove first so the insertion index is the list size after removal
                    StickerView stickerTemp = (StickerView) mViews.remove(position);
                    mViews.add(mViews.size(), stickerTemp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        relSave.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Keeps only one sticker in edit mode: the previous one is switched off before the new one is
     * switched on.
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
     * Takes the current sticker out of edit mode but keeps it as mCurrentView, so onEdit can still
     * switch away from it.
     */
    public void clearCurrentEdit() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    /**
     * Adds a TextEditorFragment over fl_texteditorfragment and puts it on the back stack, so
     * onBackPressed can pop it. isEdit travels as "isEditNot" and tells the editor whether to
     * change the existing text sticker or make a new one.
     */
    public final void openTextEditor(boolean isEdit) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            TextEditorFragment editor = new TextEditorFragment();
            Bundle args = new Bundle();
            args.putBoolean("isEditNot", isEdit);
            editor.setArguments(args);
            ft.add(R.id.fl_texteditorfragment, editor);
            ft.addToBackStack(TextEditorFragment.class.getName());
            ft.commit();
        }
    }

    public final void cancelTextStickerTouch() {
        // Before any text sticker has been added there is nothing to cancel.
        if (textStickerView == null) {
            return;
        }
        // Send a cancel event so the text sticker leaves its touch state
        textStickerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0));
    }

    /**
     * Called by the text editor's Next for a new text: a TextStickerView on relSave, so it is part
     * of the saved capture. It becomes textStickerView, the one a later edit updates.
     */
    public void addTextTheNewView(int textColor, int backColor, Typeface typeface, String text) {
        TextStickerView sticker = new TextStickerView(this);
        sticker.setText(text);
        if (typeface != null) {
            sticker.setTypefaceN(typeface);
        }
        // 0 stands for "no background"; a text colour of 0 falls back to white.
        if (backColor != 0) {
            sticker.setBackTextColor(backColor);
        }
        sticker.setTextColor(textColor != 0 ? textColor : Color.WHITE);
        // Ends image-sticker editing, so no image sticker stays in edit mode under the new text.
        clearCurrentEdit();
        sticker.setOnTouchListener(sticker);
        relSave.addView(sticker);
        // Replaced at the end, so earlier text stickers stay on relSave but no longer receive
        // edits or the touch cancel.
        textStickerView = sticker;
    }

    /**
     * Called by the text editor's Next in edit mode: updates textStickerView. With no text sticker
     * the edits are dropped.
     */
    public void getTextStickerView(int textColor, int backColor, Typeface typeface, String text) {
        if (textStickerView != null) {
            // Unlike addTextTheNewView, colours are applied exactly as given. A background of 0
            // and a text colour of 0 are set as they are, not skipped or replaced with white.
            textStickerView.setTextColor(textColor);
            if (typeface != null) {
                textStickerView.setTypefaceN(typeface);
            }
            textStickerView.setBackTextColor(backColor);
            textStickerView.setText(text);
        }
    }

    /**
     * A template picked here replaces "FrameBitmap" with its front.png fitted to the display, as
     * the Template tab does, and relSave takes that size.
     */
    public void setFrameBitmap(String FilePath) {
        // Loads front.png from the folder and fits it to display_width by display_height before
        // storing it. onCreate and this method both size relSave from the stored bitmap.
        MyApplication.Bitmap.put("FrameBitmap", Util.ResizeBitmap(Util.CreateFilePathBitmap(FilePath + "/front.png", -1), display_width, display_height));
        RelativeLayout.LayoutParams lparams = ((RelativeLayout.LayoutParams) relSave.getLayoutParams());
        lparams.width = MyApplication.MyApp().GetBitmap("FrameBitmap").getWidth();
        lparams.height = MyApplication.MyApp().GetBitmap("FrameBitmap").getHeight();
        // setLayoutParams itself requests a new layout, so the new size takes effect on the next
        // pass.
        relSave.setLayoutParams(lparams);
    }

    /**
     * Lists the templates as thumbnails. Tapping one sets templateDetails and calls DownloadDone.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<TemplateModel> template_list;

        public TemplateAdapter(ArrayList templateList) {
            template_list = templateList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(parent, R.layout.item_frame_background_template, parent, false));
        }

        public View inflateItemView(ViewGroup parent, int layout, ViewGroup container, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, container, attachToRoot);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ViewHolder itemHolder = (ViewHolder) holder;
            // Each cell is a quarter of the screen width, and its height keeps the template's
            // ratio. For example, on a 1080 px wide screen with a 600 by 900 template: 1080 / 4 =
            // 270, and 270 * 900 / 600 = 405.
            int square_Width = Resources.getSystem().getDisplayMetrics().widthPixels / 4;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(square_Width,
                    square_Width * template_list.get(itemHolder.getAdapterPosition()).getHeight() / template_list.get(itemHolder.getAdapterPosition()).getWidth());

            itemHolder.thumb_view.setLayoutParams(params);
            itemHolder.thumb_view.setImageURI(template_list.get(itemHolder.getAdapterPosition()).getThumb());

            // Each bind picks a new random tint, so a recycled cell can change colour when it
            // scrolls back into view.
            itemHolder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());

            itemHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked even for a template that is already extracted, so an
                    // offline tap never opens one from the cache.
                    if (GeneralValues.isOnline(TemplateMakerActivity.this)){
                        if (template_list != null) {
                            templateDetails = new TemplateDetails();
                            templateDetails.setTemplateID(template_list.get(itemHolder.getAdapterPosition()).getId());
                            templateDetails.setZipURLs(template_list.get(itemHolder.getAdapterPosition()).getZip());

                            DownloadDone();
                        }
                    }else{
                        Toast.makeText(TemplateMakerActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
        /**
         * Averaging with 255 keeps each channel between 127 and 255; for example, a random 100
         * gives (255 + 100) / 2 = 177. Alpha 50 of 255 makes the tint faint.
         */
        public int randomBackgroundColor() {
            int r = Color.red(Color.WHITE);
            int g = Color.green(Color.WHITE);
            int b = Color.blue(Color.WHITE);

            // Each channel is the mean of white and a random value, so it stays within 0-255; the
            // unseeded generator gives cells bound within the same millisecond different colours.
            Random rand = new Random();
            r = (r + rand.nextInt(256)) / 2;
            g = (g + rand.nextInt(256)) / 2;
            b = (b + rand.nextInt(256)) / 2;

            return Color.argb(50, r, g, b);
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
    }

    /**
     * One page per entry of cat_list. Each page is a StickerFragment given its category's sticker
     * list.
     */
    public class StickerAdapter extends FragmentStatePagerAdapter {
        /**
         * Records each fragment the pager creates or restores, keyed by page position.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();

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

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        /**
         * Restoring saved pager state may throw; the exception is only printed, and the pager
         * carries on.
         */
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
            // The name links the tab to its list: cat_sticker_list is looked up with it, and a
            // name with no matching node passes null as "data".
            String categoryName = categories.get(position).getName();

            StickerFragment fragment = new StickerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cat_name", categoryName);
            bundle.putInt("deviceWidth", display_width);
            bundle.putSerializable("data", cat_sticker_list.get(categories.get(position).getName()));
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Saves the result. onPreExecute shows a non-cancellable dialog and captures relSave, and
     * doInBackground writes the PNG to Pictures/RealBdayPhotoFrame and registers it with the media
     * store. onPostExecute either reports failure or shows an interstitial and then opens
     * ShareActivity.
     */
    private class SavePhoto extends AsyncTask<String, Void, String> {
        /**
         * Set only after the PNG has been written, so null in onPostExecute means the save failed.
         */
        File file;
        Dialog dialog;
        @Override
        protected void onPreExecute(){

            dialog = new Dialog(TemplateMakerActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = getLayoutInflater();
            View dialog_view = inflater.inflate(R.layout.dialog_save, null);
            dialog.setContentView(dialog_view);
            dialog.setCancelable(false);
            dialog.show();

            // The capture draws relSave, so it is taken here on the UI thread; doInBackground only
            // writes this copy.
            relativelayoutbitmap = GeneralValues.drawingCacheCopy(relSave);
        }
        @Override
        protected String doInBackground(String... args) {
            // Named from the current time as year, month, day, 12-hour hour, minute, second and
            // the AM/PM marker. Two saves in the same second get the same name, and the later one
            // overwrites the earlier file.
            String fileName = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault()).format(Calendar.getInstance().getTime()) + ".png";
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RealBdayPhotoFrame");

            // The folder is created on the first save.
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            // On failure file stays null and onPostExecute reports it.
            if (createfinalbitmap(mediaStorageDir + File.separator + fileName) == null)
                return null;
            file = new File(mediaStorageDir + File.separator + fileName);

            try {
                // From Android 11 (R) the file is announced with a scan broadcast only. Before
                // that, a MediaStore row with path, size, type and timestamps is inserted first,
                // and the broadcast carries the returned content URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
                } else {
                    long fileLength = new File(file.getAbsolutePath()).length();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.SIZE, fileLength);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN in milliseconds,
                    // as MediaStore defines these columns.
                    values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }

            }
            catch (Exception e) {
                // Gallery registration failures are only printed. The file is already written, so
                // the save still counts as done.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String string) {
            // The dialog is dismissed first on both paths.
            dialog.dismiss();
            if (file == null) {
                Toast.makeText(TemplateMakerActivity.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }

            // The success toast and the share screen come from the ad's close callback, so they
            // appear only after that callback runs.
            InterstitialAdsUtils.InterstitialKey().Installation(TemplateMakerActivity.this, new InterstitialAdsUtils.AdsCallback() {
                @Override
                public void onAdClosed() {

                    GeneralValues.MainActivityRestart = true;

                    Toast.makeText(TemplateMakerActivity.this, "Save Successfully", Toast.LENGTH_LONG).show();

                    Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
                    // ShareActivity gets the written file's absolute path under "filepath".
                    shareIntent.putExtra("filepath", file.getAbsolutePath());
                    startActivity(shareIntent);
                }
            },true);
        }
    }


}
