/*
 * Shows a four-column grid of sticker thumbnails for one category. When a thumbnail is tapped, it
 * loads that sticker's full image and passes it to the host BackgroundChangerActivity as a bitmap
 * sticker. onCreateView reads the category name, the StickerModel list and a width from the
 * fragment arguments, derives a square cell size from the width, and installs the inner
 * StickerAdapter. The adapter shares the fragment's itemSize and mContext. Each bound cell is
 * resized to itemSize and loads its thumbnail with Glide, and a tap runs a second Glide request
 * whose callbacks hide the sticker panel and call addStickerView on the UI thread.
 */
package com.valrelin.bdayphotocake.background.backgroundchanger;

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
import androidx.annotation.Nullable;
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

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class BCStickerFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; the adapter's click callbacks use it for Glide, toasts,
     * the UI thread and the sticker calls, so it must be set before any cell is tapped.
     */
    BackgroundChangerActivity mContext;
    public ArrayList<StickerModel> template_list;
    /**
     * Side of each square grid cell in pixels; stays 0 when no arguments were passed.
     */
    public int itemSize;
    /**
     * Stays null unless the arguments supply "cat_name", and while it is null no adapter is
     * installed.
     */
    public String template_category = null;
    public RecyclerView rv_sticker;

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @org.jetbrains.annotations.NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sticker_fragment, container, false);
        // The host must be a BackgroundChangerActivity, because the click path calls its
        // hidePanel, rl_sticker_layout and addStickerView.
        mContext = ((BackgroundChangerActivity) getActivity());
        rv_sticker = rootView.findViewById(R.id.rv_sticker);

        // Without arguments both the list and the category stay null; the category check at the
        // adapter step then skips the list, so the grid stays empty.
        if (getArguments() != null) {
            template_category = getArguments().getString("cat_name");
            // The "data" argument has to be stored as a Serializable ArrayList of StickerModel;
            // the cast to ArrayList throws if another type was stored.
            template_list = (ArrayList<StickerModel>) getArguments().getSerializable("data");
            itemSize = getArguments().getInt("deviceWidth");
            // The cell side is a quarter of the passed width less the R.dimen.four value, already
            // in pixels. For example, 1080 / 4 = 270, and a margin of 8 leaves 262.
            itemSize = itemSize / 4;
            int margin = (int) getResources().getDimension(R.dimen.four);
            itemSize = itemSize - margin;
        }

        // Four columns, matching the quarter-width cell size computed above.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);

        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip full relayouts; with nested scrolling off, scrolls are not handed on to an
        // enclosing scrolling parent.
        rv_sticker.setHasFixedSize(true);
        rv_sticker.setNestedScrollingEnabled(false);
        rv_sticker.setLayoutManager(gridLayoutManager);

        // The category check comes first, so a missing argument bundle never reaches
        // template_list.size(); an empty list also leaves the RecyclerView without an adapter.
        if (template_category != null && template_list.size() >= 1) {
            StickerAdapter adapter = new StickerAdapter(template_list);
            rv_sticker.setAdapter(adapter);
        }
        return rootView;
    }

    /**
     * Binds the StickerModel list passed in, but reads the outer fragment's itemSize and mContext
     * directly, so it depends on the fragment's onCreateView having run.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<StickerModel> template_list;

        public StickerAdapter(ArrayList<StickerModel> template_list) {
            this.template_list = template_list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            return new ViewHolder(createItemView(parent, R.layout.sticker_item_child, parent, false));
        }

        /**
         * Inflates against the parent so the item gets proper layout params, but with attachToRoot
         * false because RecyclerView adds the item view itself.
         */
        public View createItemView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            final View view = layoutInflater.inflate(layoutId, root, attachToRoot);
            return view;
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holderParent, int position) {
            ViewHolder holder = (ViewHolder) holderParent;

            // Forces each card to an itemSize square; the existing layout params are changed in
            // place, and requestLayout makes the new size take effect on recycled holders too.
            holder.cardView.getLayoutParams().height = itemSize;
            holder.cardView.getLayoutParams().width = itemSize;
            holder.cardView.requestLayout();

            // Thumbnail load into the cell's ImageView; DiskCacheStrategy.AUTOMATIC lets Glide
            // choose what to cache based on the data source.
            RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity()).
                    load(template_list.get(position).getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            requestBuilder.into(holder.ivImage);

            // The listener captures the bind-time position, so a tap loads the URL of the item
            // bound at that position.
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A separate request for the same URL, tied to the host activity, so the
                    // sticker image is fetched apart from the thumbnail shown in the cell.
                    RequestBuilder<Drawable> fullImageRequest = Glide.with(mContext).
                            load(template_list.get(position).getUrl());

                    fullImageRequest.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The failure is told on the UI thread, as the cast failure below is;
                            // returning false leaves the rest of failure handling to Glide.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "Image not found, Please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Glide may deliver this callback off the main thread, so the panel
                            // and sticker changes are posted to the UI thread; returning false
                            // lets the request finish normally.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addStickerFromDrawable(resource);
                                }
                            });
                            return false;
                        }

                        // Hides the sticker panel before the cast is tried, so the panel closes
                        // even when the image can't be used. Only a BitmapDrawable yields a
                        // bitmap; any other drawable type throws in the cast and ends in the same
                        // toast as a failed load.
                        void addStickerFromDrawable(Drawable resource) {
                            mContext.hidePanel(mContext.rl_sticker_layout);
                            try {
                                Bitmap foreground = ((BitmapDrawable) resource).getBitmap();
                                if (foreground != null) {
                                    mContext.addStickerView(foreground);
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Image not found, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // submit() starts the load without a view target, so the result reaches the
                    // app only through the listener above.
                    fullImageRequest.submit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return template_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivImage;
            public CardView cardView;

            public ViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.ivImage);
                cardView = itemView.findViewById(R.id.card_view);
            }
        }
    }

}
