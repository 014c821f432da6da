/*
 * A popup holding a plain list whose adapter is backed by m_items; addItems appends texts and
 * refreshes it, and callers receive clicks through the list's own item listener.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

// A drop-down list of texts; a click on an item gives its index.
public class PopMenu extends PopupWindow {

	private ArrayList<String> m_items = new ArrayList<String>();
	private ArrayAdapter<String> m_adapter;
	private ListView m_listView;

	public PopMenu(Context context) {
		super(context);
		m_listView = new ListView(context);
		m_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, m_items);
		m_listView.setAdapter(m_adapter);
		setContentView(m_listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Focusable so the popup takes key presses such as back while shown.
		setFocusable(true);
	}

	/**
	 * Appends without clearing, so adding the same array twice shows each text twice.
	 */
	public void addItems(String[] items) {
		for (String item : items) {
			m_items.add(item);
		}
		m_adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		m_listView.setOnItemClickListener(listener);
	}
}
