/*
 * Extends TextView with the three standard view constructors, each passing straight to TextView.
 */
package com.zenmenix.igsaver.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitleTextView extends TextView {
    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads fonts/Billabong.ttf from the app's assets and applies it; createFromAsset throws if
     * the file is missing.
     */
    private void applyBillabongFont() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Billabong.ttf");
        setTypeface(tf);
    }

}
