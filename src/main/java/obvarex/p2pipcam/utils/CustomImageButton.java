/*
 * Draws a text centred over the ImageButton's own image. The text comes from the layout's
 * android:text or from setText. Each setter changes the text or the Paint and redraws.
 */
package obvarex.p2pipcam.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

// An ImageButton with a text drawn in its middle (android:text of the layout, or setText).
public class CustomImageButton extends ImageButton {

	private String m_strText = "";
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setColor(Color.BLACK);
		m_paint.setTextAlign(Paint.Align.CENTER);
		// 12sp converted to pixels for the screen density. setTextSize later takes raw pixels.
		m_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		if (a.getText(0) != null)
			m_strText = a.getText(0).toString();
		a.recycle();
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
		// The scale is reset first so a squeeze from an earlier, longer text does not carry over.
		m_paint.setTextScaleX(1f);
		float width = m_paint.measureText(m_strText);
		if (width > getWidth())
			m_paint.setTextScaleX(getWidth() / width); // a long word is narrowed to fit the button
		// Centres the text vertically. ascent is negative, so a baseline at (height - ascent -
		// descent) / 2 puts the middle of the glyphs at height / 2.
		canvas.drawText(m_strText, getWidth() / 2f, (getHeight() - m_paint.ascent() - m_paint.descent()) / 2f, m_paint);
	}
}
