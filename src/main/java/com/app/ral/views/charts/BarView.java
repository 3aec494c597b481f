/*
 * Draws the bars and labels straight from two lists and a max, laying out by index. Each setter
 * triggers both a new layout and a redraw. onMeasure sizes the width from the longer list, and
 * onDraw walks the same count, so a label with no value gets no bar and a value with no label gets
 * no text.
 */
package com.app.ral.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.devlib.util.Utils;

import java.util.ArrayList;

/**
 * Energy bar chart: one bar per value with its label under it. A bar of value max fills the
 * height above the labels. The view is as wide as its bars need, so it scrolls inside a
 * HorizontalScrollView.
 */
public class BarView extends View {
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<Float> dataList = new ArrayList<>();
    /**
     * The value at which a bar fills the chart height; it stays 0 until setDataList, and while it
     * is 0 no bars are drawn.
     */
    private int max;
    private final int barWidth; // 柱子宽度
    private final int barSideMargin; // 柱子之间的间隔
    private final int bottomTextHeight; // 底部文字区域的高度
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = Utils.dip2px(context, 16);
        barSideMargin = Utils.dip2px(context, 24);
        bottomTextHeight = Utils.dip2px(context, 20);
        barPaint.setColor(Color.parseColor("#007AFF"));
        textPaint.setColor(Color.parseColor("#949494"));
        textPaint.setTextSize(Utils.dip2px(context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        // A new layout is needed as well as a redraw, because the view's width depends on how many
        // items there are.
        requestLayout();
        invalidate();
    }

    /**
     * values and max are in the same unit (the callers use hundredths).
     */
    public void setDataList(ArrayList<Float> dataList, int max) {
        this.dataList = dataList;
        this.max = max;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bars use the height left above the label strip.
        int chartHeight = getHeight() - bottomTextHeight;
        int count = Math.max(dataList.size(), bottomTextList.size());
        for (int i = 0; i < count; i++) {
            // At density 1 (bar 16px, gap 24px), bar 0 is centred at 24 + 8 = 32 and bar 1 at 32 +
            // 40 = 72.
            float centerX = barSideMargin + barWidth / 2f + i * (barWidth + barSideMargin);
            if (i < dataList.size() && max > 0) {
                // Values above max are clipped to full height. With chartHeight 130, value 50 and
                // max 100, the top is 130 - 65 = 65, half the height.
                float top = chartHeight - chartHeight * Math.min(dataList.get(i), max) / max;
                rect.set(centerX - barWidth / 2f, top, centerX + barWidth / 2f, chartHeight);
                canvas.drawRoundRect(rect, barWidth / 4f, barWidth / 4f, barPaint);
            }
            if (i < bottomTextList.size()) {
                // The text baseline sits a quarter of the label strip above the bottom edge.
                canvas.drawText(bottomTextList.get(i), centerX, getHeight() - bottomTextHeight / 4f, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = Math.max(dataList.size(), bottomTextList.size());
        // A leading gap, then one bar and one gap per item; at density 1, three items give 24 + 3
        // × 40 = 144px.
        int width = resolveSize(barSideMargin + count * (barWidth + barSideMargin), widthMeasureSpec);
        // 150dp unless the parent fixes or limits the height.
        int height = resolveSize(Utils.dip2px(getContext(), 150), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
