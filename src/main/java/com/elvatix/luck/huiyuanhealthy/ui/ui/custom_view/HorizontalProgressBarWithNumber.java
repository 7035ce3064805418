/*
 * Horizontal progress bar that paints itself: an orange reached line, the integer percentage text
 * just after it, then a grey remaining line, all centred vertically. onMeasure takes the full
 * given width and a height of the text line or a 2dp stroke, whichever is taller, plus padding.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带百分比数字的水平进度条
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // descent minus ascent is the full text line height; with 12dp text it exceeds the 2dp
        // stroke, so the text normally sets the height.
        int height = (int) (Math.max(paint.descent() - paint.ascent(), 2 * density)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Integer division truncates: progress 37 of max 120 gives 3700 / 120 = 30%. Math.max
        // keeps a max of 0 from dividing by zero.
        String text = getProgress() * 100 / Math.max(1, getMax()) + "%";
        float textWidth = paint.measureText(text);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The bar excludes the text width and a 2dp gap on each side of the text, so at 100% the
        // label still ends inside the right padding.
        float barWidth = width - textWidth - 4 * density;
        float reached = barWidth * getProgress() / Math.max(1, getMax());
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.parseColor("#FC6D45"));
        canvas.drawLine(left, centerY, left + reached, centerY, paint);
        // Shifting the baseline by half of descent plus ascent puts the middle of the glyphs on
        // centerY.
        canvas.drawText(text, left + reached + 2 * density, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.parseColor("#DDDDDD"));
        // The grey line starts after the text and both gaps and runs to the right padding edge.
        canvas.drawLine(left + reached + textWidth + 4 * density, centerY, left + width, centerY, paint);
    }
}
