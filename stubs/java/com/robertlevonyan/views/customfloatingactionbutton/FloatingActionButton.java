/*
 * Small replacement for com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton
 * (not served by any registry): a round image button.
 */
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
