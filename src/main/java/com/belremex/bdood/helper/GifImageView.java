package com.belremex.bdood.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

/**
 * Plays a GIF resource in a loop, decoded by Glide.
 */
public class GifImageView extends AppCompatImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageResource(int id) {
        Glide.with(getContext()).asGif().load(id).into(this);
    }
}
