/*
 * Builds three hidden, padded text rows once. addItems fills and shows as many leading rows as
 * there are texts. Each row has its own click setter, tied to a fixed position.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

// A drop-down of up to three text rows; rows without an item are hidden.
public class PopMenuTxt extends PopupWindow {

	private TextView[] m_txts = new TextView[3];

	public PopMenuTxt(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 12 dp converted to pixels: at density 2.0 every side gets 24 pixels.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < m_txts.length; i++) {
			m_txts[i] = new TextView(context);
			m_txts[i].setPadding(padding, padding, padding, padding);
			m_txts[i].setTextColor(Color.BLACK);
			m_txts[i].setVisibility(View.GONE);
			layout.addView(m_txts[i]);
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}

	public void addItems(String[] items) {
		for (int i = 0; i < m_txts.length; i++) {
			// With two items the third row is emptied and hidden; items past the third are
			// ignored, and an empty array hides all rows.
			m_txts[i].setText(i < items.length ? items[i] : "");
			m_txts[i].setVisibility(i < items.length ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Row indexes are fixed, so a listener stays on its row even when addItems hides it.
	 */
	public void setTxt1OnClickListener(View.OnClickListener listener) {
		m_txts[0].setOnClickListener(listener);
	}

	public void setTxt2OnClickListener(View.OnClickListener listener) {
		m_txts[1].setOnClickListener(listener);
	}

	public void setTxt3OnClickListener(View.OnClickListener listener) {
		m_txts[2].setOnClickListener(listener);
	}
}
