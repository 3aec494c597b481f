/*
 * Turns a list of temperature readings into screen points and has a Bezier draw method render them
 * as a curve, with each reading's time label drawn centred under its point. refreshData must be
 * called first: it sets the bar sizes by type, maps each value onto a piecewise vertical scale,
 * prepares the drawer and requests a redraw and relayout. onDraw and onMeasure then read the
 * points, bar sizes and count that it stored. Until it runs, the point list is null, nothing is
 * drawn and the measured width is zero.
 */
package com.app.ral.views.charts.tempchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.app.devlib.models.TempTendBean;
import com.app.devlib.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PolylineView extends View {

    //                                0    10   25   30   35  40
    public String[] leftTemps = new String[]{"0℃","10℃","25℃","30℃","35℃","40℃"};
    /**
     * Height of one vertical band, which is the view height divided by the six labels; each label
     * boundary sits one band higher than the last.
     */
    private int leftTextMargin;
    private int barSideMargin; // 柱子之间的间隔
    private int barWidth; // 柱子宽度
    private int height; // 控件的高度
    private Paint textPaint; // 底部文字的画笔
    private int dateNum; // X轴的坐标数


    private IDrawMethod mIDrawMethod;
    private List<PointF> mPointFList;


    List<TempTendBean> list;
    int type;

    public PolylineView(Context context) {
        super(context);

        init();
    }

    public PolylineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        height = Utils.dip2px(getContext(), 250);
        // With a 250dp height this gives bands of about 41.7dp, measured in pixels after integer
        // division.
        leftTextMargin = height / leftTemps.length;

        textPaint = new TextPaint();
        textPaint.setTextSize(Utils.dip2px(getContext(), 10));
        textPaint.setColor(Color.parseColor("#D0D2D8"));
    }

    /**
     * The list must not be null because its size is read directly; type 0 picks wider bars and
     * gaps than any other value.
     */
    public void refreshData(int type, List<TempTendBean> list) {
        this.type = type;
        if (type == 0) {
            barSideMargin = Utils.dip2px(getContext(), 28);// 柱子之间的间隔
            barWidth = Utils.dip2px(getContext(), 45); // 柱子宽度
        } else {
            barSideMargin = Utils.dip2px(getContext(), 22.5F);// 柱子之间的间隔
            barWidth = Utils.dip2px(getContext(), 23.5F); // 柱子宽度
        }

        this.list = list;
        mPointFList = new ArrayList<>();
        dateNum = list.size();

        for (int i = 0; i < dateNum; i++) {
            float value = list.get(i).value;
            // fraction is the fractional part of value, e.g. 27.5 gives fraction = 0.5. It is added
            // on top of wholeDegrees.
            float values = value * 10 % 10;
            float fraction = values / 10;
            int wholeDegrees = (int) value;
            //25---40
            if (wholeDegrees >= 25) {
                int count = (wholeDegrees - 25) / 5;
                int count2 = (wholeDegrees - 25) % 5;
                // Point x is the right edge of bar i, so i = 0 with type 0 lands at 45dp.
                mPointFList.add(new PointF(
                        (i + 1) * barWidth + barSideMargin * i,
                        height - (count + 2) * leftTextMargin - count2 * leftTextMargin / 5 - leftTextMargin / 5 * fraction));
            } else if (wholeDegrees >= 10) {// 10---25
                int count = wholeDegrees - 10;
                mPointFList.add(new PointF(
                        (i + 1) * barWidth + barSideMargin * i,
                        height - leftTextMargin - count * leftTextMargin / 15 - leftTextMargin / 15 * fraction));
            } else { //0---10
                mPointFList.add(new PointF(
                        (i + 1) * barWidth + barSideMargin * i,
                        height - wholeDegrees * leftTextMargin / 10 - leftTextMargin / 10 * fraction));
            }
        }
        //如果一共只有一条数据
        if (mPointFList != null && mPointFList.size() == 1) {
            mPointFList.add(0, new PointF(
                    mPointFList.get(0).x / 2,
                    mPointFList.get(0).y));
        }

        mIDrawMethod = new BezierDrawMethod();
        // Points are prepared here, before onDraw asks the drawer to render them.
        mIDrawMethod.preparePoints(mPointFList);
        invalidate();
        // Width depends on the reading count and bar sizes, so a new layout pass is needed as well
        // as a redraw.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mPointFList == null || mPointFList.isEmpty()) {
            // 若是没有数据点，就不绘制
            return;
        }

        mIDrawMethod.drawPoints(canvas, mPointFList);

        // 绘制X轴的底部日期文字

        // 底部文字画笔
        textPaint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < dateNum; i++) {
            // Labels sit one band below the zero line, at the same x as their points.
            canvas.drawText(list.get(i).time,
                    (i + 1) * barWidth + barSideMargin * i,
                    height + leftTextMargin,
                    textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mViewWidth = measureWidth(widthMeasureSpec);
        int mViewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    private int measureWidth(int measureSpec) {
        // Each reading takes one bar width plus one gap.
        int defaultSize = dateNum * (barWidth + barSideMargin);

        return this.getMeasurement(measureSpec, defaultSize);
    }

    private int measureHeight(int measureSpec) {
        // Down to the date labels, whose baseline is one band below the 0 line.
        int defaultSize = height + leftTextMargin + (int) Math.ceil(textPaint.descent());
        return this.getMeasurement(measureSpec, defaultSize);
    }

    /**
     * EXACTLY uses the parent size, AT_MOST caps the preferred size at it, and any other mode uses
     * the preferred size.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
        }
        return measurement;
    }
}
