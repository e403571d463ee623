/*
 * Shows a four-column grid of sticker images passed in through fragment arguments. When one is
 * tapped, the image is loaded with Glide and handed to the host TemplateMakerActivity.
 * onCreateView reads "cat_name", "data" and "deviceWidth", computes the square cell size
 * columnWidth, and attaches StickerAdapter only when a category and a non-empty list are present.
 * The adapter loads each thumbnail into its cell. On a tap it submits a separate Glide request
 * whose listener hides the activity's rl_sticker_layout and passes the bitmap to addStickerView.
 */
package com.valrelin.bdayphotocake.template;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.sticker.StickerModel;

import java.util.ArrayList;

public class StickerFragment extends Fragment {

    public RecyclerView rv_sticker;
    public String template_category = null;
    public ArrayList<StickerModel> template_list;
    /**
     * Stays 0 when the fragment has no arguments, which would make every cell zero-sized.
     */
    public int columnWidth;
    TemplateMakerActivity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.sticker_fragment, container, false);
        // The host must be a TemplateMakerActivity, or this cast throws ClassCastException. The
        // adapter later calls hideWithAnimation and addStickerView on it.
        mContext = (TemplateMakerActivity) getActivity();
        rv_sticker = parentView.findViewById(R.id.rv_sticker);

        if (getArguments() != null) {
            this.template_category = getArguments().getString("cat_name");
            // The "data" argument must be a serialized ArrayList of StickerModel, because the
            // adapter reads getUrl from each element.
            this.template_list = (ArrayList) getArguments().getSerializable("data");
            int deviceWidth = getArguments().getInt("deviceWidth");
            // A quarter of the device width minus a margin: 1080 / 4 = 270, less R.dimen.four in
            // pixels.
            columnWidth = (deviceWidth / 4) - (int) getResources().getDimension(R.dimen.four);
        }

        // Four columns matches the division by 4 in columnWidth, so each square cell fills a
        // quarter of the screen width.
        int numberOfColumns = 4;
        GridLayoutManager manager = new GridLayoutManager(getActivity(), numberOfColumns, RecyclerView.VERTICAL, false);

        rv_sticker.setHasFixedSize(true);
        rv_sticker.setNestedScrollingEnabled(false);
        rv_sticker.setLayoutManager(manager);


        // Without arguments the category is null and the short-circuit skips the list, so no
        // adapter is set and the grid stays empty. A category with a null list would throw here.
        if (template_category != null && template_list.size() >= 1) {
            StickerAdapter adapter = new StickerAdapter(template_list);
            rv_sticker.setAdapter(adapter);
        }

        return parentView;
    }


    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<StickerModel> template_list;


        public StickerAdapter(ArrayList<StickerModel> template_list) {
            this.template_list = template_list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(parent, R.layout.sticker_item_child, parent, false));
        }

        public View inflateItemView(ViewGroup parent, int layout, ViewGroup root, boolean attachToViewGroupRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToViewGroupRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder holder = (ViewHolder) viewHolder;

            // Width and height are both set to columnWidth to keep every cell square.
            // requestLayout applies the changed parameters to a recycled view.
            holder.cardView.getLayoutParams().height = columnWidth;
            holder.cardView.getLayoutParams().width = columnWidth;
            holder.cardView.requestLayout();

            // The thumbnail request is tied to the activity's lifecycle. It is cancelled or
            // replaced when the ImageView is rebound to another position.
            Glide.with(getActivity())

                    .load(template_list.get(position).getUrl())

                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                    .into(holder.ivImage);

            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second request is made because the bitmap is needed as a value rather than
                    // taken from what the ImageView shows. With AUTOMATIC caching above, the
                    // bitmap can come from cache.
                    RequestBuilder<Drawable> l_rqb_Builder = Glide
                            .with(mContext)
                            .load(template_list.get(position).getUrl());
                    l_rqb_Builder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its default failure
                            // handling, so a failed load leaves the UI unchanged and shows no
                            // message.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // The view changes in setStickerDrawable are posted to the activity's
                            // UI thread, since Android views may only be changed there.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setStickerDrawable(resource);
                                }
                            });

                            return false;
                        }

                        void setStickerDrawable(Drawable a_dr_image) {
                            // The sticker panel is hidden before the bitmap is checked, so it
                            // closes even when adding the sticker then fails.
                            mContext.hideWithAnimation(mContext.rl_sticker_layout);
                            try {
                                // A drawable that is not a BitmapDrawable, such as an animated
                                // image, throws ClassCastException here, and the catch shows the
                                // toast instead.
                                Bitmap l_bmp_TempBitmap = ((BitmapDrawable) a_dr_image).getBitmap();
                                if (l_bmp_TempBitmap != null)
                                    mContext.addStickerView(l_bmp_TempBitmap);
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Image not found, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // submit starts the load with no view target. The only use of the result is
                    // through the listener above.
                    l_rqb_Builder.submit();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the list given to the constructor, which is the same list the fragment read
            // from its arguments.
            return template_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivImage;
            public CardView cardView;

            public ViewHolder(View itemView) {
                super(itemView);
                // Both ids must exist in R.layout.sticker_item_child, or the fields stay null and
                // binding fails.
                ivImage = itemView.findViewById(R.id.ivImage);
                cardView = itemView.findViewById(R.id.card_view);

            }
        }
    }

}
