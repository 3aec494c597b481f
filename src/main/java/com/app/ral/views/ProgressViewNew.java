/*
 * A semicircular progress gauge. It draws a gradient arc from the left side across the top, with a
 * solid dot at its leading end. setCurrentCount turns a count into an angle of up to 180°. A
 * ValueAnimator then moves currentAngle towards that angle, and each frame calls invalidate so
 * onDraw repaints. setMaxCount only changes how later counts scale; it does not redraw.
 */
package com.app.ral.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.app.devlib.util.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ProgressViewNew extends View {

    /**
     * Instance field initialisers run after the View constructor, so getContext() is already
     * available here.
     */
    private int DEFAULT_BORDER_WIDTH = dipToPx(3);// 圆环宽度
    private int DEFAULT_LITLE_WIDTH = dipToPx(3);// 小圆点宽度

    /**
     * This value is in raw pixels, not dp. It is used when the parent gives no bound.
     */
    private static final int DEFAULT_MIN_WIDTH = 200; // 默认的最小宽度
    private float currentAngle = 0;// 当前进度
    private float maxCount = 24;
    private float currentCount = 0;

    private float startAngle = 180;

    private float lastAngle = 180;
    private ValueAnimator progressAnimator;
    private int aniSpeed = 500;
    // A point as the decimal separator whatever the device locale, so Float.parseFloat reads it.
    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private int[] colors = {Color.parseColor("#00027aff"),Color.parseColor("#ff027aff")};
    private float[] positions={0.0f,0.5f};
    public ProgressViewNew(Context context) {
        super(context);
    }

    public ProgressViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float borderWidth = DEFAULT_BORDER_WIDTH;
        float dleltAngle = currentAngle;// 需要显示的角度
        float x_center =Utils.dip2px(getContext(),115);
        // The oval is inset by the stroke width so the stroke is not clipped at the view edges.
        RectF oval = new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
        Paint paint = new Paint();
        // 画当前进度
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);// 抗锯齿
        paint.setStrokeWidth(borderWidth);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // The gradient centre is 115 dp in both x and y, not the view's own centre. The 175°
        // rotation puts the transparent start of the gradient just before the arc's start on the
        // left.
        SweepGradient sweepGradient = new SweepGradient(x_center, x_center, colors, positions);
        Matrix matrix = new Matrix();
        matrix.setRotate(175, x_center, x_center);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        // Android measures angles clockwise from 3 o'clock, so 180° is the left side and a
        // positive sweep runs up over the top.
        canvas.drawArc(oval, startAngle, dleltAngle, false, paint);
        canvas.translate(getWidth() / 2, getHeight() / 2);

        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);// 实线
        paint1.setAntiAlias(true); // 设置画笔的锯齿效果
        paint1.setColor(Color.parseColor("#ff027aff"));
        // 画小圆点
        canvas.rotate(dleltAngle+startAngle);
        canvas.drawCircle(x_center, 0, DEFAULT_LITLE_WIDTH, paint1);
        canvas.rotate(-dleltAngle+startAngle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measure(widthMeasureSpec, true);
        int measuredHeight = measure(heightMeasureSpec, false);

        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    private int measure(int origin, boolean isWidth) {

        int result = DEFAULT_MIN_WIDTH;
        int orientationSpecMode = MeasureSpec.getMode(origin);
        int orientationSpecSize = MeasureSpec.getSize(origin);
        // With EXACTLY or AT_MOST the full offered size is taken. Otherwise the result is the
        // smaller of 200 and the offered size. An offered size of 0 falls back to 200.
        if ((orientationSpecMode == MeasureSpec.EXACTLY)
                || (orientationSpecMode == MeasureSpec.AT_MOST)) {
            result = orientationSpecSize;
        } else {
            result = Math.min(result, orientationSpecSize);
            if (result == 0) {
                result = DEFAULT_MIN_WIDTH;
            }
        }
        return result;

    }

    // dp转成px 更精准
    private int dipToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // This rounds half away from zero. For example, 3 dp at density 2.75 gives 8.25 + 0.5 =
        // 8.75, which truncates to 8 px.
        return (int) (dip * density + (dip >= 0 ? 1 : -1) * 0.5f);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public void setCurrentCount(float currentCounts) {
        Log.e("currentCounts=====",currentCounts+"");
        // The fraction is rounded to two decimals. For example, 6 of 24 gives 0.25, which becomes
        // a 45° target.
        float curren=Float.parseFloat(df.format(currentCounts/maxCount));
        Log.e("curren=====",curren+"");
        // Counts above the maximum are capped, so the arc never passes the right side at 360°.
        if (curren>1){
            curren=1;
        }
        float last_angle=curren*180;

        // The animation starts from the current angle, including a partly animated one, so the arc
        // does not jump when counts arrive quickly.
        lastAngle=currentAngle;
        setAnimation(lastAngle, last_angle, aniSpeed);
    }

    private void setAnimation(float last, float current, int length) {
        // A running animation would keep moving currentAngle towards its old target.
        if (progressAnimator != null) progressAnimator.cancel();
        progressAnimator = ValueAnimator.ofFloat(last, current);
        Log.e("last=====",last+"");
        Log.e("current=====",current+"");
        progressAnimator.setDuration(length);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated angle and asks for a redraw. onDraw reads the
                // angle only from this field.
                currentAngle = (float) animation.getAnimatedValue();
                invalidate();

            }
        });
        progressAnimator.start();
    }

}
