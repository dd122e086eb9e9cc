package com.dradavik.gamesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import util.ResourceUtil;

/**
 * 加载动画.
 */
public class LVCircular extends View {
    private ValueAnimator animator;
    private Paint paint;
    private int color;
    RectF arcRect = new RectF();
    private float size = 0;
    private float padding = 0;
    private float startAngle = 0;

    public void startAnimation() {
        stopAnimation();
        // Restarts cleanly: the old animator is stopped first so that only one animator drives
        // startAngle. Each cycle takes one second at constant speed and repeats forever.
        animator = startAnimator(0f, 1f, 1000L);
    }

    public void stopAnimation() {
        if (animator != null) {
            clearAnimation();
            // The repeat count is cleared before cancel() and end() so that the infinite animator
            // finishes instead of repeating.
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();
        }
    }

    public LVCircular(Context context) {
        this(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animator stops with the window, so it does not keep the detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.argb(100, 255, 255, 255));
        // This draws a translucent white track ring. For example, with size 100 and padding 5 the
        // radius is 45 at (50, 50). The stroke of 8 reaches out to 49, which still fits inside the
        // view.
        canvas.drawCircle(size / 2, size / 2, size / 2 - padding, paint);

        /**
         * View draw 里面绘图
         *
         * Canvas canvas: 画布
         *
         * paint: 笔刷
         */
        paint.setColor(color);
        arcRect = new RectF(padding, padding, size - padding, size - padding);
        // The arc starts at startAngle, so a 100-degree arc of fixed length rotates. At
        // an animated value of 0.25 the arc starts at 90 degrees.
        canvas.drawArc(arcRect, startAngle, 100f, false, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // size takes one side of the measured box. The ring and the arc are both drawn inside a
        // size by size square from the top-left corner.
        if (getMeasuredWidth() > getMeasuredHeight()) {
            size = getMeasuredHeight();
        } else {
            size = getMeasuredWidth();
        }
        // This is a fixed inset of 5 pixels and is not scaled by screen density.
        padding = 5;
    }

    public LVCircular(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 画笔初始化
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(8);
    }

    public LVCircular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The arc color is looked up by resource name once, at construction.
        int primaryId = ResourceUtil.getColorId("caveman_primary");
        color = context.getResources().getColor(primaryId);
        initPaint();
    }

    /**
     * 旋转的动画
     *
     * @param start 起始点
     * @param end 终点
     * @param duration 动画时长
     * @return ：返回ValueAnimator
     */
    private ValueAnimator startAnimator(float start, float end, long duration) {
        // 动画
        animator = ValueAnimator.ofFloat(start, end);
        // 动画时长
        animator.setDuration(duration);
        // LinearInterpolator 为匀速效果，Accelerate 为加速效果，Decelerate为减速效果
        animator.setInterpolator(new LinearInterpolator());
        // -1表示无限循环
        animator.setRepeatCount(-1);
        // 重复模式
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Maps the animated value 0..1 to 0..360 degrees. invalidate() redraws every
                // frame.
                startAngle = value * 360;
                invalidate();
            }
        });


        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        if (!animator.isRunning()) {
            animator.start();
        }
        return animator;
    }
}
