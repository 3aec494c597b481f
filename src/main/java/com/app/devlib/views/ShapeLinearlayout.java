package com.app.devlib.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShapeLinearlayout extends LinearLayout {
    private Context context;
    private GradientDrawable gradientDrawable;

    /*
     * @param context A Context object
     */
    public ShapeLinearlayout(Context context) {
        super(context);
        this.context = context;
        gradientDrawable = new GradientDrawable();
    }

    public ShapeLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gradientDrawable = new GradientDrawable();
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }

    public void setColor(int color) {
        gradientDrawable.setColor(color);
        setBackgroundDrawable(gradientDrawable);
    }

    /*
     * @param radius Corner radius
     * @return void
     */
    public void setCornerRadius(float radius) {
        gradientDrawable.setCornerRadius(radius);
        setBackgroundDrawable(gradientDrawable);
    }

    /*
     * @param raidus A float corresponds to each corner
     * @return void
     */
    public void setCornerRadius(float raidus1, float raidus2, float raidus3,
                                float raidus4) {
        float radius[] = new float[]{raidus1, raidus1, raidus2, raidus2,
                raidus3, raidus3, raidus4, raidus4};
        gradientDrawable.setCornerRadii(radius);
        setBackground(gradientDrawable);
    }

    public void setStroke(int strokeWidth, int strokeColor) {
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        setBackgroundDrawable(gradientDrawable);
    }

    /**
     * @param bgColor stands for background's color
     * @param radius Corner radius
     * @param strokeWidth The width of stroke
     * @param strokeColor The color of Stroke
     * @return void
     */
    public void setBgStyle(int bgColor, float radius, int strokeWidth,
                           int strokeColor) {
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        setBackgroundDrawable(gradientDrawable);
    }

    /**
     * @param bgColor stands for background's color
     * @param radius A float corresponds to each corner
     * @param strokeWidth The width of stroke
     * @param strokeColor The color of Stroke
     * @return void
     */
    public void setBgStyle(int bgColor, float[] radius, int strokeWidth,
                           int strokeColor) {
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadii(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        setBackground(gradientDrawable);
    }

    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
