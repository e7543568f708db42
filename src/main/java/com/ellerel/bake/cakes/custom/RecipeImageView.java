/*
 * Image view whose height is computed from its measured width.
 */
package com.ellerel.bake.cakes.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class RecipeImageView extends AppCompatImageView {

    public RecipeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The ratio is 300/300 = 1, so a width of 300 gives a height of 300; changing either
        // constant changes the aspect. heightMeasureSpec is ignored.
        int height = (int) (width * 300.0f / 300.0f);
        setMeasuredDimension(width, height);
    }
}
