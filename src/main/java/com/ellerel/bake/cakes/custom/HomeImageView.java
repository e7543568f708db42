/*
 * Image view that always measures square, taking its size from the width it is given.
 */
package com.ellerel.bake.cakes.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class HomeImageView extends AppCompatImageView {

    public HomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Square view: the height follows the measured width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        // heightMeasureSpec is ignored, so the parent's height limit can be exceeded.
        setMeasuredDimension(width, height);
    }
}
