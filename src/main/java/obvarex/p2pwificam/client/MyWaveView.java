/*
 * Draws a filled, translucent white sine wave whose baseline sits m_nWaveHeight pixels above the
 * bottom. Each frame shifts the phase by the speed, and the next frame is scheduled 30 ms later
 * while the speed is nonzero.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

// A moving water wave: its surface stands setWaveHeight pixels above the bottom and moves setWaveSpeed
// pixels a frame.
public class MyWaveView extends View {

	private int m_nWaveHeight = 0;
	private int m_nWaveSpeed = 0;
	private int m_nOffset = 0;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path m_path = new Path();

	public MyWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setColor(Color.argb(80, 255, 255, 255));
	}

	public void setWaveHeight(int height) {
		m_nWaveHeight = height;
		invalidate();
	}

	public void setWaveSpeed(int speed) {
		m_nWaveSpeed = speed;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float surface = h - m_nWaveHeight;
		// The amplitude is an eighth of the height: in a 200-pixel-high view with height 80, the
		// surface line is y=120 and the crests swing between y=110 and y=130.
		float amplitude = m_nWaveHeight / 8f;
		m_path.reset();
		m_path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			// One sine period spans the full width; Math.max keeps a zero width from dividing by
			// zero.
			m_path.lineTo(x, surface + amplitude * (float) Math.sin(2 * Math.PI * (x + m_nOffset) / Math.max(1, w)));
		}
		m_path.lineTo(w, h);
		m_path.close();
		canvas.drawPath(m_path, m_paint);
		m_nOffset += m_nWaveSpeed;
		if (m_nWaveSpeed != 0) {
			postInvalidateDelayed(30);
		}
	}
}
