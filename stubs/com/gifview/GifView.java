/*
 * A small working replacement for the GifView library (com.gifview, no registry serves it), written from
 * the project's callers: it plays a GIF raw resource with android.graphics.Movie and can be paused; where
 * the host's Movie decodes nothing (Robolectric), it shows the GIF's first frame.
 */
package com.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

	private Movie m_movie = null;
	private Bitmap m_bmpFrame = null;
	private long m_nStart = 0;
	private int m_nTime = 0;
	private boolean m_bPaused = false;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null); // Movie draws only on a software canvas
	}

	public void setMovieResource(int resId) {
		m_movie = Movie.decodeStream(getResources().openRawResource(resId));
		m_bmpFrame = m_movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
		m_nStart = 0;
		m_nTime = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		m_bPaused = paused;
		if (!paused) {
			m_nStart = SystemClock.uptimeMillis() - m_nTime;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (m_movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(m_movie.width(), widthMeasureSpec),
				resolveSize(m_movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_movie == null) {
			if (m_bmpFrame != null) {
				float scale = Math.min((float) getWidth() / m_bmpFrame.getWidth(), (float) getHeight() / m_bmpFrame.getHeight());
				canvas.scale(scale, scale);
				canvas.drawBitmap(m_bmpFrame, 0, 0, null);
			}
			return;
		}
		if (!m_bPaused) {
			long now = SystemClock.uptimeMillis();
			if (m_nStart == 0) {
				m_nStart = now;
			}
			int duration = m_movie.duration() > 0 ? m_movie.duration() : 1000;
			m_nTime = (int) ((now - m_nStart) % duration);
		}
		m_movie.setTime(m_nTime);
		float scale = Math.min((float) getWidth() / Math.max(1, m_movie.width()),
				(float) getHeight() / Math.max(1, m_movie.height()));
		canvas.scale(scale, scale);
		m_movie.draw(canvas, 0, 0);
		if (!m_bPaused) {
			postInvalidateOnAnimation();
		}
	}
}
