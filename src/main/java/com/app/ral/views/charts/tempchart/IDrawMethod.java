package com.app.ral.views.charts.tempchart;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.List;

/**
 * How PolylineView joins its points: preparePoints once per data set, drawPoints on each draw.
 */
public interface IDrawMethod {
    void preparePoints(List<PointF> points);

    void drawPoints(Canvas canvas, List<PointF> points);
}
