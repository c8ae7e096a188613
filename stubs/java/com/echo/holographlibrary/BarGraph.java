// Replacement for HoloGraphLibrary's BarGraph, written for this app from its callers: a View that
// draws its bars side by side, each bar's value text over it and its name under it, the tallest
// value filling the height. setBars can grow the bars from zero; the OnAnimationListener hears
// when the bars stand at their values.
package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Bar heights scale against the largest value, never below 1, between bands of 1.5 text sizes at
 * top and bottom. When animated, a 0-to-1 fraction scales every value over 600 ms; otherwise the
 * listener is told at once, inside setBars.
 */
public class BarGraph extends View {

    private static final long ANIMATION_MILLIS = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Bar> bars = new ArrayList<Bar>();
    private int paddingFromBorder = 0;
    private OnAnimationListener listener = null;

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnBarGraphListener(OnAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * The space at the left and right edges and on each side of every bar.
     */
    public void setPaddingFromBolder(int padding) {
        paddingFromBorder = padding;
        invalidate();
    }

    public void setBars(ArrayList<Bar> bars, boolean animate) {
        this.bars = bars;
        if (!animate) {
            for (Bar bar : bars) {
                bar.setAnimatedValue(bar.getValue());
            }
            invalidate();
            onBarsShown();
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                for (Bar bar : BarGraph.this.bars) {
                    bar.setAnimatedValue(bar.getValue() * fraction);
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onBarsShown();
            }
        });
        animator.start();
    }

    private void onBarsShown() {
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }

        float textSize = paint.getTextSize();
        float top = textSize * 1.5f;
        float bottom = getHeight() - textSize * 1.5f;
        float slot = (getWidth() - 2f * paddingFromBorder) / bars.size();
        float maxValue = 1f;
        for (Bar bar : bars) {
            maxValue = Math.max(maxValue, bar.getValue());
        }

        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            // For example, with width 300, padding 10 and two bars, each slot is 140, so bar 0
            // spans 20 to 140 and bar 1 spans 160 to 280.
            float left = paddingFromBorder + i * slot + paddingFromBorder;
            float right = paddingFromBorder + (i + 1) * slot - paddingFromBorder;
            float barTop = bottom - (bottom - top) * bar.getAnimatedValue() / maxValue;
            float centre = (left + right) / 2f;

            paint.setColor(bar.getColor());
            canvas.drawRect(left, barTop, right, bottom, paint);

            paint.setColor(bar.getLabelColor());
            canvas.drawText(bar.getValueString(), centre, barTop - textSize * 0.4f, paint);
            canvas.drawText(bar.getName(), centre, bottom + textSize * 1.2f, paint);
        }
    }

    public interface OnAnimationListener {
        void onAnimationEnd();
    }
}
