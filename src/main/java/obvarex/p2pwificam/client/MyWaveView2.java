/*
 * Draws three expanding, fading white rings. Once started, each frame advances a shared step from
 * 0 to 99 and redraws 30 ms later, and no call here stops it.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// Rings spreading from the centre once startAnimation() is called.
public class MyWaveView2 extends View {

	private static final int RINGS = 3;
	private boolean m_bRunning = false;
	private int m_nStep = 0;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyWaveView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(3);
	}

	public void startAnimation() {
		m_bRunning = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!m_bRunning) {
			return;
		}
		float max = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < RINGS; i++) {
			// Rings are offset by a third of the cycle: at step 0 their radii are 0, 1/3 and 2/3
			// of half the smaller side, with alpha of about 255, 170 and 85.
			float part = ((m_nStep + i * 100f / RINGS) % 100) / 100f;
			m_paint.setColor(Color.argb((int) (255 * (1 - part)), 255, 255, 255));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * part, m_paint);
		}
		m_nStep = (m_nStep + 1) % 100;
		postInvalidateDelayed(30);
	}
}
