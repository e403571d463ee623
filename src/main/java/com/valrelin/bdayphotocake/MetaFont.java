/*
 * A text view that swaps in a font loaded from the asset path in GeneralValues.FontStyle whenever
 * it is built with XML attributes. When built from code with only a Context, it keeps the default
 * typeface.
 */
package com.valrelin.bdayphotocake;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MetaFont extends AppCompatTextView {
    private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.text,
            android.R.attr.textColor };

    public MetaFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public MetaFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public MetaFont(Context context) {
        super(context);
        applyCustomFont(null);
    }

    private void applyCustomFont(AttributeSet attrs){
        // A null attribute set means the view was built from code, so the asset load is skipped.
        if (attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,ATTRS);
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), GeneralValues.FontStyle);
            setTypeface(typeface);
            typedArray.recycle();
        }
    }
}
