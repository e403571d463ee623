/*
 * Holds one TemplateView child and places it, by size and margins, in the largest centred
 * rectangle that has the current aspect ratio. setEffectRes takes that ratio from the back image
 * and passes both images to the child. onLayout refits the child whenever the layout's size
 * changes. setBitmap and getBitmap pass straight through to the child.
 */
package com.valrelin.bdayphotocake.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TemplateFramelayout extends FrameLayout {
    private TemplateView templateView;
    /**
     * The width-to-height ratio of the last usable back image; it starts at 1, so the child is
     * square until setEffectRes runs.
     */
    public float aspectRatio = 1f;
    private boolean laidOut;

    public TemplateFramelayout(Context context) {
        super(context);
        addTemplateView();
    }

    public TemplateFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTemplateView();
    }

    public TemplateFramelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTemplateView();
    }

    /**
     * If the image is relatively wider than the layout, the width fills and the height follows;
     * otherwise the height fills. On 1080x1920 with ratio 1, 1 > 0.5625, so the rect is 1080x1080
     * at top 420. With ratio 0.5, the rect is 960x1920 at left 60.
     */
    public Rect getFittedRect(float imgAspectRatio) {

        final Rect rect = new Rect();
        int width = getWidth();
        int height = getHeight();

        int fitWidth = 0;
        int fitHeight = 0;

        if(imgAspectRatio > (width*1f/height)) {
            fitWidth = width;
            fitHeight = Math.round(fitWidth/imgAspectRatio);
        }else {
            fitHeight = height;
            fitWidth = Math.round(fitHeight * imgAspectRatio);
        }

        int left = Math.round((width - fitWidth) * 0.5f);
        int top = Math.round((height - fitHeight) * 0.5f);

        rect.left = left;
        rect.top = top;
        rect.right = rect.left + fitWidth;
        rect.bottom = rect.top + fitHeight;
        return  rect;
    }

    private void layoutTemplateView(Rect rect) {
        setViewBounds(templateView, rect);
    }

    /**
     * The cast works because the child is added with FrameLayout's default params, which are
     * margin params. A null view is ignored.
     */
    private void setViewLayout(View view, int width, int height, int left, int top) {
        if(view!=null) {
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            if(params==null) {
                params = generateDefaultLayoutParams();
            }
            params.width = width;
            params.height = height;
            params.leftMargin = left;
            params.topMargin = top;

            view.setLayoutParams(params);
        }
    }

    private void setViewBounds(View view, Rect rect) {
        setViewLayout(view, rect.width(), rect.height(), rect.left, rect.top);
    }

    /**
     * Runs in every constructor, so templateView exists before any other method is called.
     */
    private void addTemplateView() {
        templateView = new TemplateView(getContext());
        addView(templateView);
    }

    public Bitmap getBitmap() {
        return this.templateView.exportDefault();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits on every non-empty layout that changes the size (relSave takes the size of each
        // template picked), using the ratio stored by setEffectRes; setEffectRes refits directly.
        if(changed && getWidth()>0 && getHeight()>0) {
            laidOut = true;
            layoutTemplateView(getFittedRect(aspectRatio));
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if(this.templateView!=null) {
            templateView.setBitmap(bitmap);
        }
    }

    /**
     * The ratio and fit change only when the back image is present and not recycled; otherwise the
     * previous ratio stays. Both images are still passed on. A null model clears them.
     */
    public void setEffectRes(final FrontBackModel frontBackModel) {
        if(frontBackModel !=null) {
            Bitmap maskBitmap = frontBackModel.GetBackBitmap(getContext());
            Bitmap templateRes = frontBackModel.GetFrontBitmap(getContext());
            if(maskBitmap!=null && !maskBitmap.isRecycled()) {
                aspectRatio = maskBitmap.getWidth()*1f/maskBitmap.getHeight();
                layoutTemplateView(getFittedRect(aspectRatio));

            }
            templateView.setBackgrounds(maskBitmap,templateRes);
        } else {
            templateView.setBackgrounds(null,null);
        }

    }
}
