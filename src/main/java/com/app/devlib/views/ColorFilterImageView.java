/*
 * Image view that can switch its drawing to grayscale: setImgColorFilter builds a color matrix
 * with saturation 0 for grayscale or 1 for unchanged colors and sets it as the view's color
 * filter, replacing any filter set before.
 */
package com.app.devlib.views;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorFilterImageView extends AppCompatImageView {
    Context context;

    public ColorFilterImageView(Context context) {
        super(context);
        init(context);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }
    /**
     *
     * @param isFilter true：滤镜 false：无
     */
    public void setImgColorFilter(boolean isFilter) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(isFilter?0:1);//设置饱和度0饱和度为0不就是黑白照片
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
        // The false case also installs a filter, an identity matrix, rather than clearing the
        // filter with null.
        setColorFilter(grayColorFilter);//设置滤镜
    }
}
