/*
 * A decorative arc drawn as a fixed quarter-circle, from the left side of the view up to the top.
 * The paint and its sweep gradient are built once in init, because nothing here changes after
 * construction. onDraw then draws the arc inside the view bounds, inset by the stroke width.
 */
package com.app.ral.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.app.devlib.util.Utils;

public class RoomDegreeProgress extends View {

    /**
     * The two colours are the same blue, going from fully transparent to opaque along the sweep.
     */
    public static final int[] SWEEP_GRADIENT_COLORS = {Color.parseColor("#00027aff"),
            Color.parseColor("#ff027AFF")};

    private Context context;
    private int raduis;
    private Paint paintLine;

    private int mStrokeWith = 3;

    public RoomDegreeProgress(Context context) {
        super(context);
        init(context);
    }

    public RoomDegreeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoomDegreeProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // This value is the gradient centre, in pixels, on both axes. The arc looks right only
        // when the view is about twice this size.
        raduis =Utils.dip2px(context, 115);

        paintLine = new Paint();
        SweepGradient sweepGradient = new SweepGradient(raduis, raduis, SWEEP_GRADIENT_COLORS, new float[]{0.f, 1.0f});

        Matrix matrix = new Matrix();
        // The 175° rotation moves the transparent start of the gradient to just before the arc's
        // start at 180°.
        matrix.setRotate(175,raduis,raduis);
        sweepGradient.setLocalMatrix(matrix);

        paintLine.setShader(sweepGradient);
        paintLine.setAntiAlias(true);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(Utils.dip2px(context, mStrokeWith));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the stroke width in dp, as the paint takes it, so the stroke is not clipped.
        int inset = Utils.dip2px(context, mStrokeWith);
        RectF mRectF = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at 180° (the left side) and sweeps 90° clockwise, ending at the top.
        canvas.drawArc(mRectF, 180, 90, false, paintLine);
    }

}
