/*
 * A small working replacement for DonutProgress of com.github.lzyzsd:circleprogress (no registry serves it),
 * written from the project's callers: it draws a progress ring with its percentage; an animator drives it
 * through setProgress (property "progress").
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

	private float m_fProgress = 0;
	private int m_nMax = 100;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF m_rect = new RectF();

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
		m_fProgress = Math.max(0, Math.min(progress, m_nMax));
		invalidate();
	}

	// an int animator looks for this form
	public void setProgress(int progress) {
		setProgress((float) progress);
	}

	public float getProgress() {
		return m_fProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
		m_rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(stroke);
		m_paint.setColor(Color.LTGRAY);
		canvas.drawArc(m_rect, 0, 360, false, m_paint);
		m_paint.setColor(Color.rgb(66, 145, 241));
		canvas.drawArc(m_rect, -90, 360 * m_fProgress / m_nMax, false, m_paint);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setTextSize(getHeight() / 5f);
		m_paint.setTextAlign(Paint.Align.CENTER);
		String text = (int) m_fProgress + "%";
		canvas.drawText(text, getWidth() / 2f, (getHeight() - m_paint.ascent() - m_paint.descent()) / 2f, m_paint);
	}
}
