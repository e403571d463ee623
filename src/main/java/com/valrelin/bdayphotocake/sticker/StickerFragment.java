/*
 * Shows the stickers passed in the fragment's arguments as a four-column grid of square cells, and
 * hands a tapped sticker to the hosting activity as a Bitmap. onCreateView reads "cat_name",
 * "data" and "deviceWidth" from the arguments, derives the cell size, and attaches a
 * TemplateAdapter only when a category name is present and the list has items. Each bound cell is
 * resized to itemSize and loads its sticker URL with Glide. A tap starts a second Glide load whose
 * listener moves to the UI thread, hides the sticker panel through Host.slideOut, then passes the
 * bitmap to Host.addStickerView. The hosting activity must implement Host and contain the
 * rl_sticker_layout view.
 */
package com.valrelin.bdayphotocake.sticker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

import java.util.ArrayList;

public class StickerFragment extends Fragment {
    /** Implemented by the activities that host these pages. */
    public interface Host {
        void slideOut(View view);

        void addStickerView(Bitmap bitmap);
    }

    /**
     * Category name from the arguments; while it is null, onCreateView sets no adapter, so the
     * grid stays empty.
     */
    public String template_category = null;
    /**
     * Set in onCreateView and used later by the click handler for the Glide request, the UI-thread
     * post and the Host casts.
     */
    FragmentActivity mContext;
    /**
     * The list from the "data" argument; the adapter receives this same list reference.
     */
    public ArrayList<StickerModel> template_list;
    public RecyclerView rv_sticker;
    // Width and height of each grid cell (four columns across the device width)
    public int itemSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_fragment, container, false);
        // The host implements Host (its sticker panel and addStickerView are used below).
        mContext = getActivity();

        rv_sticker = view.findViewById(R.id.rv_sticker);
        // Without arguments, template_category stays null and itemSize stays 0, so the adapter
        // check below leaves the grid without an adapter.
        if (getArguments() != null) {
            this.template_category = getArguments().getString("cat_name");
            this.template_list = (ArrayList) getArguments().getSerializable("data");

            int deviceWidth = getArguments().getInt("deviceWidth");
            float spacingDimension = getResources().getDimension(R.dimen.four);
            int spacing = (int) spacingDimension;
            // Square cell size: the device width split into four columns, minus the spacing, which
            // getDimension already gives in pixels. A 1080 px width gives 270 per column before
            // the spacing is subtracted.
            itemSize = (deviceWidth / 4) - spacing;
        }

        // Four spans here matches the division by four in itemSize, so each square cell fills one
        // column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        rv_sticker.setHasFixedSize(true);
        rv_sticker.setNestedScrollingEnabled(false);
        rv_sticker.setLayoutManager(gridLayoutManager);

        // The null check runs first, so template_list is never read when there is no category; an
        // empty list also leaves the grid without an adapter.
        if (this.template_category == null || this.template_list.size() < 1) {
        } else {
            TemplateAdapter templateAdapter = new TemplateAdapter(this.template_list);
            rv_sticker.setAdapter(templateAdapter);
        }
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<StickerModel> template_list;

        public TemplateAdapter(ArrayList arrayList) {
            this.template_list = arrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(parent, R.layout.sticker_item_child, parent, false));
        }

        /**
         * attachToRoot is passed as false by onCreateViewHolder because RecyclerView attaches item
         * views itself; the parent is only used for layout params.
         */
        public View inflateItemView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Recycled views keep earlier params, so the size is set again on every bind, and
            // requestLayout makes the change take effect.
            viewHolder.cardView.getLayoutParams().height = itemSize;
            viewHolder.cardView.getLayoutParams().width = itemSize;
            viewHolder.cardView.requestLayout();
            RequestBuilder requestBuilder = Glide.with(StickerFragment.this.getActivity()).load(this.template_list.get(position).getUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            requestBuilder.into(viewHolder.ivImage);
            viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A separate load from the thumbnail request, started only on tap; position is
                    // the one captured when this cell was bound.
                    RequestBuilder requestBuilder = Glide.with(mContext).load(template_list.get(position).getUrl());
                    requestBuilder.listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        // The listener may be called off the main thread for a submitted request,
                        // so the view work is posted with runOnUiThread; returning false lets the
                        // request finish normally.
                        public boolean onResourceReady(final Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            FragmentActivity baseActivity = mContext;
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addStickerFromDrawable((Drawable) resource);
                                }
                            });
                            return false;
                        }

                        // The panel is hidden before the bitmap is extracted, so it closes even
                        // when extraction fails; a non-BitmapDrawable throws and shows the toast,
                        // while a null bitmap adds nothing and shows no message.
                        public void addStickerFromDrawable(Drawable drawable) {
                            ((Host) mContext).slideOut(mContext.findViewById(R.id.rl_sticker_layout));
                            try {
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                if (bitmap != null) {
                                    ((Host) mContext).addStickerView(bitmap);
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Image not found, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // submit() starts the load without a view target, so the result reaches this
                    // code only through the listener above.
                    requestBuilder.submit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list passed to the constructor, which is the fragment's template_list.
            return this.template_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivImage;
            public CardView cardView;

            public ViewHolder(View view) {
                super(view);
                // Both ids must exist in sticker_item_child; onBindViewHolder uses cardView for
                // sizing and ivImage for the image and taps.
                ivImage = view.findViewById(R.id.ivImage);
                cardView = view.findViewById(R.id.card_view);
            }
        }
    }
}
