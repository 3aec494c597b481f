package com.app.ral.views.charts.tempchart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * A smooth curve through the points: each pair is joined by a cubic Bezier whose control points
 * sit halfway between them in x, at each end's height, so the curve is level at every point.
 */
public class BezierDrawMethod implements IDrawMethod {
    private final Path path = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BezierDrawMethod() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        linePaint.setColor(Color.parseColor("#007AFF"));
    }

    @Override
    public void preparePoints(List<PointF> points) {
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                PointF prev = points.get(i - 1);
                float midX = (prev.x + p.x) / 2;
                path.cubicTo(midX, prev.y, midX, p.y, p.x, p.y);
            }
        }
    }

    @Override
    public void drawPoints(Canvas canvas, List<PointF> points) {
        // The path was built from these points in preparePoints.
        canvas.drawPath(path, linePaint);
    }
}
