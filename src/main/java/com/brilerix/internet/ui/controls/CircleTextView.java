package com.brilerix.internet.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

/**
 * Progress ring: a faint full circle with an arc for progress out of max, starting at the top and
 * running clockwise, and the percentage written in its centre (e.g. 512 of 1024 shows "50%").
 */
public class CircleTextView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = AppUtils.dpToPx(context, 6);
        int color = AppUtils.getThemeColor(context, R.attr.cardMandyColor);

        // The track is the secondary text colour at a quarter opacity.
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor((AppUtils.getThemeColor(context, R.attr.cardSecondTextColor) & 0x00FFFFFF) | 0x40000000);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(color);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(color);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(w, h);
        float left = (w - size) / 2;
        float top = (h - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        textPaint.setTextSize(size / 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Like ProgressBar, progress below 0 or above max is shown as 0 or full; a max of 0 or less
        // shows 0.
        int percent = max > 0 ? (int) Math.max(0, Math.min(100, 100L * progress / max)) : 0;

        canvas.drawOval(oval, trackPaint);
        if (percent > 0) {
            canvas.drawArc(oval, -90, 360f * percent / 100, false, progressPaint);
        }

        // The baseline is moved down by half the glyph height so the text sits in the middle.
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent + "%", oval.centerX(), y, textPaint);
    }
}
