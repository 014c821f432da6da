package obvarex.p2pipcam.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

// An ImageButton with a text drawn in its middle.
public class CustomImageButton extends ImageButton {

	private String m_strText = "";
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setColor(Color.BLACK);
		m_paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		m_strText = text;
		invalidate();
	}

	public void setColor(int color) {
		m_paint.setColor(color);
		invalidate();
	}

	public void setTextSize(int size) {
		m_paint.setTextSize(size);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(m_strText, getWidth() / 2f, (getHeight() - m_paint.ascent() - m_paint.descent()) / 2f, m_paint);
	}
}
