/*
 * Loads the user's saved photos in the background and shows them as a two-column staggered grid,
 * where each card can open a preview, be shared or be deleted. onCreateView measures the screen
 * and starts LoadVideo. LoadVideo builds photoslist from a MediaStore query on one bucket (Q and
 * later) or from listing the photo directory. It decodes and scales each image only to record a
 * width and height. onPostExecute passes that same list object to a MediaAdapter, so removals in
 * the adapter also change photoslist. onResume reloads only when the shared
 * GeneralValues.MainActivityRestart flag is set, then clears it.
 */
package com.valrelin.bdayphotocake;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MyAlbumFragment extends Fragment {
    private RecyclerView mRecycleview;
    public MediaAdapter mAdapter;
    public LinearLayout progressbar;
    LinearLayout no_data_found;
    public int displayHeight, displayWidth;
    public int layoutWidth, layoutHeight;

    ArrayList<PhotoData> photoslist = new ArrayList<>();

    /**
     * Value 3 makes queryMediaCursor sort by date_added DESC, so the newest photos come first; 1
     * and 2 pick title DESC and date_added ASC.
     */
    public int sortOrder = 3;
    /**
     * Request code used to start both system delete prompts, whether the R delete request or the Q
     * recoverable-security consent.
     */
    public int PHOTO_DELETE_REQUEST_CODE = 300;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myalbum, container, false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayHeight = dm.heightPixels;
        displayWidth = dm.widthPixels;

        // Subtracts the fivezero dimension twice, rounding each one to whole pixels. For example,
        // a 2000 px tall display with a 150 px dimension gives 2000 - (150 + 150) = 1700.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        layoutWidth = displayWidth;

        mRecycleview = v.findViewById(R.id.mRecycleview);
        progressbar = v.findViewById(R.id.progressbar);
        no_data_found = v.findViewById(R.id.no_data_found);

        // Started only after the three views are found, because onPreExecute changes their
        // visibility at once.
        new LoadVideo().execute("");
        return v;
    }

    /**
     * Scales by one factor for both axes, the smaller of the two ratios, so the result fits inside
     * the wanted box and keeps its aspect ratio. It enlarges small images as well. For example,
     * 4000x3000 into 1080x1700 gives ratios 0.27 and 0.567, so scale 0.27 and a 1080x810 result. A
     * null input returns null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float wantedWidth, float wantedHeight) {
        if (bitmap == null) {
            return null;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float scale = Math.min(wantedWidth / width, wantedHeight / height);

        // The output size is the scaled size rounded to whole pixels; the source is then drawn
        // through the scale matrix with filtering turned on.
        Bitmap output = Bitmap.createBitmap(Math.round(width * scale), Math.round(height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Matrix m = new Matrix();
        m.postScale(scale, scale);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, m, paint);
        return output;
    }

    private Cursor queryMediaCursor(Context context, String folderName, int sortOrder) {
        // Hint VM it's time to clean up
        System.gc();

        // Any sortOrder other than 1, 2 or 3, including 0, falls back to ascending title order.
        String selectionOrder = "title";
        switch (sortOrder) {
            case 1:
                selectionOrder = "title DESC";
                break;
            case 2:
                selectionOrder = "date_added ASC";
                break;
            case 3:
                selectionOrder = "date_added DESC";
                break;
        }

        // Column order matters: readPhotoData reads index 0 as the row id and index 1 as the file
        // path, not by column name.
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Matches only rows whose bucket display name equals folderName, which is passed as a
        // bound argument rather than joined into the SQL.
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?";
        String[] selectionArgs = new String[]{folderName};

        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // ContentResolver.query may return null; readPhotoData accepts a null cursor and returns
        // an empty list.
        return context.getContentResolver().query(collection, projection, selection, selectionArgs, selectionOrder);
    }

    /**
     * Turns each cursor row into a PhotoData and skips rows whose file path no longer exists on
     * disk. It rebuilds the content URI by appending the row id to the same collection the query
     * used. The scaled bitmap's width and height are stored, and onBindViewHolder later uses them
     * as the card's aspect ratio. The cursor is closed on both branches, and a null or empty
     * cursor yields an empty list.
     */
    private ArrayList<PhotoData> readPhotoData(Cursor cursor) {
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        ArrayList<PhotoData> photo = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (new File(cursor.getString(1)).exists()) {
                    // The full image is decoded and then scaled only to learn its fitted size;
                    // only the path, URI and dimensions are kept.
                    Bitmap bitmap = Util.CreateFilePathBitmap(cursor.getString(1), -1);
                    bitmap = scaleBitmap(bitmap, layoutWidth, layoutHeight);

                    photo.add(new PhotoData(cursor.getString(1), ContentUris.withAppendedId(collection, cursor.getLong(0)), bitmap.getWidth(), bitmap.getHeight()));
                }
            } while (cursor.moveToNext());

            if (cursor != null) {
                cursor.close();
            }
            return photo;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photo;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static and shared, and it is cleared right after the reload starts so that
        // one setting causes one reload.
        if (GeneralValues.MainActivityRestart) {
            new LoadVideo().execute("");
            GeneralValues.MainActivityRestart = false;
        }
    }

    /**
     * Works directly on the list it receives, which is the fragment's photoslist, so any removal
     * here also changes the fragment's data.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {
        ArrayList<PhotoData> video_List;
        /**
         * Holds the adapter position of the last item whose delete was handed to a system prompt;
         * getPos exposes it.
         */
        public int pos = 0;

        public MediaAdapter(ArrayList<PhotoData> video_lists) {
            video_List = video_lists;
        }

        int getPos() {
            return pos;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView thumb_view;
            public ImageView iv_share, iv_delete;
            public FrameLayout fl_video_thumb;

            public MyViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                iv_share = view.findViewById(R.id.iv_share);
                iv_delete = view.findViewById(R.id.iv_delete);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_my_album, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Half the screen width matches the two columns. The height keeps the stored ratio
            // with integer division: 540 px wide and a stored 1080x810 give 540 * 810 / 1080 =
            // 405.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            holder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, (width * video_List.get(holder.getAdapterPosition()).Height) / video_List.get(holder.getAdapterPosition()).Width));
            holder.thumb_view.setImageURI(video_List.get(holder.getAdapterPosition()).VideoUri);

            // A new random tint is picked on every bind, so a card's background can change when it
            // is rebound.
            holder.fl_video_thumb.setBackgroundColor(randomTintColor());

            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview opens only from the interstitial callback's onAdClosed, and it
                    // passes the card's adapter position as the "position" extra.
                    InterstitialAdsUtils.InterstitialKey().Installation(getActivity(), new InterstitialAdsUtils.AdsCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(getActivity(), PreviewActivity.class);
                            intent.putExtra("position", holder.getAdapterPosition());
                            startActivity(intent);
                        }
                    }, true);
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;

                    final Dialog dialog = new Dialog(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    View popupView = getLayoutInflater().inflate(R.layout.dialog_delete_video_photo, null);
                    dialog.setContentView(popupView);
                    // Not cancelable, so only the yes or no button closes the dialog.
                    dialog.setCancelable(false);

                    TextView btn_yes = popupView.findViewById(R.id.btn_yes);
                    TextView btn_no = popupView.findViewById(R.id.btn_no);

                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // On Q and later the photo is deleted through its content URI. The
                            // list is updated only when exactly one row was deleted; any other
                            // count leaves everything unchanged.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    int rowsDeleted = deleteAPI28(video_List.get(holder.getAdapterPosition()).VideoUri, getActivity());
                                    if (rowsDeleted == 1) {
                                        // The item is removed from the list before notifying, so
                                        // the counts the RecyclerView sees stay consistent.
                                        video_List.remove(holder.getAdapterPosition());
                                        notifyItemRemoved(holder.getAdapterPosition());
                                        notifyDataSetChanged();

                                        if (video_List.isEmpty()) {
                                            // Only the empty-state view is shown here; the grid's
                                            // own visibility is left unchanged.
                                            no_data_found.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                    // If the direct delete throws, the code falls back to a system
                                    // delete request (from R on) or, on Q, to the user's consent
                                    // that the security exception carries. pos records which item
                                    // was asked for, because this adapter does not remove the item
                                    // on this path.
                                    pos = holder.getAdapterPosition();
                                    try {
                                        AppOpenManager.isShowingAd = false;
                                        AppOpenManager.appOpenAd = null;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            deleteAPI30(video_List.get(holder.getAdapterPosition()).VideoUri);
                                        } else if (e instanceof RecoverableSecurityException) {
                                            getActivity().startIntentSenderForResult(((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender(), PHOTO_DELETE_REQUEST_CODE, null, 0, 0, 0, null);
                                        }
                                    } catch (IntentSender.SendIntentException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else {
                                // Below Q the file is deleted by path and its MediaStore row is
                                // removed afterwards. The list changes only when File.delete
                                // reports success.
                                if (deleteFile(video_List.get(holder.getAdapterPosition()).Data, getActivity())) {
                                    video_List.remove(holder.getAdapterPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    notifyDataSetChanged();

                                    if (video_List.isEmpty()) {
                                        no_data_found.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });

                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;

                    try {
                        Intent slideshowIntent = new Intent(Intent.ACTION_SEND);
                        slideshowIntent.setType("image/*");
                        File file = new File(video_List.get(holder.getAdapterPosition()).Data);
                        Uri photoURI;
                        // Below N a plain file URI is shared. From N on, FileProvider needs this
                        // authority to match a provider declared in the manifest whose paths cover
                        // the file.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            photoURI = Uri.fromFile(file);
                        } else {
                            photoURI = FileProvider.getUriForFile(getActivity(), "com.valrelin.bdayphotocake.provider", file);
                        }
                        slideshowIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        // The text extra joins share_string and package_name with a single space.
                        slideshowIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                        startActivity(Intent.createChooser(slideshowIntent, "Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns the number of rows the resolver deleted. On Q and later the platform throws
         * RecoverableSecurityException for media the app does not own, and the caller's catch
         * handles that case.
         */
        public int deleteAPI28(Uri contentUri, Context context) {
            return context.getContentResolver().delete(contentUri, null, null);
        }

        /**
         * Wraps the single URI in a list for MediaStore.createDeleteRequest, which builds a system
         * confirmation prompt. Because the prompt starts from the activity, the result goes to the
         * activity's onActivityResult with PHOTO_DELETE_REQUEST_CODE.
         */
        private void deleteAPI30(Uri contentUri) throws IntentSender.SendIntentException {
            ContentResolver contentResolver = getActivity().getContentResolver();
            List<Uri> uriList = new ArrayList<Uri>();
            Collections.addAll(uriList, contentUri);

            PendingIntent deleteRequest = MediaStore.createDeleteRequest(contentResolver, uriList);

            getActivity().startIntentSenderForResult(deleteRequest.getIntentSender(), PHOTO_DELETE_REQUEST_CODE, null, 0,
                    0, 0, null);
        }

        /**
         * The MediaStore cleanup runs whether or not the file delete worked; the return value
         * reflects only File.delete.
         */
        public Boolean deleteFile(String path, Context context) {
            File file = new File(path);
            Boolean deleted = file.delete();
            deleteFromMediaStore(file.getAbsolutePath(), context);
            return deleted;
        }

        /**
         * Looks up the image row whose DATA column equals the absolute path, deletes only the
         * first match by id, and then rescans that path. No match means no delete and no scan.
         */
        private void deleteFromMediaStore(String fileName, Context context) {
            String[] projection = {MediaStore.Images.Media._ID};
            String[] selectionArgs = {fileName};
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(contentUri, projection, MediaStore.Images.Media.DATA + " = ?", selectionArgs, null);

            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                resolver.delete(deleteUri, null, null);
                scanMediaFile(fileName, context);
            }
            cursor.close();
        }

        public void scanMediaFile(String path, Context context) {
            // The scan runs asynchronously, and its completion callback does nothing.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        }

        /**
         * Averages white (255) with a random 0–255 value on each channel, so every channel falls
         * between 127 and 255 and the colors come out pale. For example, a random 100 gives (255 +
         * 100) / 2 = 177. An alpha of 50 out of 255 keeps the tint faint.
         */
        public int randomTintColor() {
            int baseColor = Color.WHITE;

            int baseRed = Color.red(baseColor);
            int baseGreen = Color.green(baseColor);
            int baseBlue = Color.blue(baseColor);

            final Random random = new Random();
            int red = (baseRed + random.nextInt(256)) / 2;
            int green = (baseGreen + random.nextInt(256)) / 2;
            int blue = (baseBlue + random.nextInt(256)) / 2;

            return Color.argb(50, red, green, blue);
        }

        @Override
        public int getItemCount() {
            return video_List.size();
        }
    }

    private class LoadVideo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Shows only the progress view while loading, hiding both the grid and the empty-state
            // view.
            progressbar.setVisibility(View.VISIBLE);
            mRecycleview.setVisibility(View.GONE);
            no_data_found.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the photos come from the MediaStore bucket named
                // RealBdayPhotoFrame, in the fragment's current sortOrder.
                photoslist = readPhotoData(queryMediaCursor(getActivity(), "RealBdayPhotoFrame", sortOrder));
            } else {
                photoslist = new ArrayList<>();
                // Below Q every file in the photo directory is loaded, in whatever order listFiles
                // returns; no sorting is applied on this path.
                File[] files = GeneralValues.GetPhoto().listFiles();
                for (int i = 0; i < files.length; i++) {
                    Bitmap bitmap = Util.CreateFilePathBitmap(files[i].getAbsolutePath(), -1);
                    bitmap = scaleBitmap(bitmap, layoutWidth, layoutHeight);
                    // The file URI is built straight from the File here, unlike the content URI
                    // used on Q and later.
                    photoslist.add(new PhotoData(files[i].getAbsolutePath(), Uri.fromFile(files[i]), bitmap.getWidth(), bitmap.getHeight()));
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Each load creates a new adapter over the freshly built list. The two vertical
                // columns match the half-screen-width cards set in onBindViewHolder.
                if (photoslist.size() != 0) {
                    mAdapter = new MediaAdapter(photoslist);
                    mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    mRecycleview.setHasFixedSize(true);
                    mRecycleview.setAdapter(mAdapter);
                    mRecycleview.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.GONE);
                } else {
                    mRecycleview.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
