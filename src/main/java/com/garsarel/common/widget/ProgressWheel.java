/*
 * Draws a circular progress indicator centred inside the padding: a rim ring, an arc over it of
 * progress degrees clockwise from the top, a filled inner disc and centred text. All sizes come
 * from the smaller of the content width and height at draw time, so the wheel scales with the
 * view. Each setter stores its value and calls invalidate to redraw.
 */
package com.garsarel.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：外环、进度弧（progress度/360）、内部圆和居中文字
 */
public class ProgressWheel extends View {
    private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private String text = "";
    /**
     * Degrees, not percent: 360 draws a full circle, 90 a quarter.
     */
    private int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.GRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.FILL);
        // Transparent by default, so the inner disc shows nothing until setCircleColor.
        circlePaint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        // Example: a 200 by 300 content area gives size 200 and stroke 20.
        float stroke = size / 10;
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        // The radius runs to the middle of the stroke; taking off half a stroke on each side keeps
        // the ring inside the square. With size 200 and stroke 20, r is 90 and the outer edge lies
        // at 100.
        float r = (size - stroke) / 2;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        rect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, rimPaint);
        // -90 starts the arc at the top; a positive sweep runs clockwise.
        canvas.drawArc(rect, -90, progress, false, barPaint);
        // r - stroke / 2 is the inner edge of the ring, so the disc fills the inside without
        // covering the ring.
        canvas.drawCircle(cx, cy, r - stroke / 2, circlePaint);
        if (text != null) {
            textPaint.setTextSize(size / 4);
            // ascent is negative and descent positive; moving the baseline down by minus half
            // their sum centres the text vertically on cy.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
