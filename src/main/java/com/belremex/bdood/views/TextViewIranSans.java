/*
 * Builds a TextView whose typeface is the IranSans font from the app's assets.
 */
package com.belremex.bdood.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in the IranSans font from assets/fonts.
 */
public class TextViewIranSans extends AppCompatTextView {

    public TextViewIranSans(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance loads its own Typeface from the asset file when it is constructed.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IranSans.ttf"));
    }
}
