/*
 * Draws a circle and a check mark whose drawn length follows progress from 0 to 1; startAnim runs
 * that value over 800 ms, redrawing on each frame. Before startAnim, progress is 1, so the full
 * icon shows.
 */
package com.seltarix.icm.icmapp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * 成功图标：先画圆，再画对勾的动画
 */
public class HookIcon extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 1f;

    public HookIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#1E82D2"));
    }

    public void startAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 80 dp each way; resolveSize lets an exact or smaller parent size win.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the stroke inside the view bounds.
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        // 前一半时间画圆，后一半画对勾
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * Math.min(1f, progress * 2), false, paint);
        if (progress > 0.5f) {
            Path hook = new Path();
            hook.moveTo(cx - r / 2, cy);
            hook.lineTo(cx - r / 8, cy + r / 3);
            hook.lineTo(cx + r / 2, cy - r / 3);
            PathMeasure measure = new PathMeasure(hook, false);
            Path part = new Path();
            // Draws the first part of the two-stroke check: progress 0.75 shows half its length,
            // and 1 shows the whole.
            measure.getSegment(0, measure.getLength() * (progress - 0.5f) * 2, part, true);
            canvas.drawPath(part, paint);
        }
    }
}
