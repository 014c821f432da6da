/*
 * Lists setting entries, pairing each name in a caller-supplied string list with the icon resource
 * at the same index in a parallel int array. getView inflates batterysetting_list_item for new
 * rows, caches the name and icon views in a SettingListItem stored as the row's tag, and then
 * fills every row from both collections. The row count follows the list size, so the icon array
 * must have at least that many entries or getView throws ArrayIndexOutOfBoundsException. The list
 * is kept by reference, so ClearAll empties the caller's own list.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

public class BatterySettingListAdapter extends BaseAdapter {
    private LayoutInflater listContainer = null;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    private List<String> listItems = new ArrayList<String>();
    /**
     * Icon resource ids, where index i gives the icon for listItems entry i.
     */
    private int listIcons[];
    private Context context = null;

    public BatterySettingListAdapter(Context context, List<String> items, int listIcons[]) {
        this.context = context;
        this.listItems = items;
        this.listIcons = listIcons;
        this.listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingListItem cameraListItem = null;
        if (convertView == null) {
            cameraListItem = new SettingListItem();
            convertView = listContainer.inflate(R.layout.batterysetting_list_item, null);
            cameraListItem.SettingName = (TextView) convertView.findViewById(R.id.bs_setting_name);
            cameraListItem.SettingIcon = (ImageView) convertView.findViewById(R.id.bs_setting_icon);
            convertView.setTag(cameraListItem);
        } else {
            // Recycled rows take their cached child views from the tag.
            cameraListItem = (SettingListItem) convertView.getTag();
        }

        // Applied to both new and recycled rows, so each row gets the pressed-state selector.
        convertView.setBackgroundResource(R.drawable.listitem_pressed_selector);
        cameraListItem.SettingName.setText(listItems.get(position));
        // For example, position 1 shows listItems.get(1) beside listIcons[1].
        cameraListItem.SettingIcon.setImageResource(listIcons[position]);

        return convertView;
    }

    public final class SettingListItem {
        public ImageView SettingIcon;
        public TextView SettingName;
    }

    /**
     * Empties the same list object passed to the constructor, so getCount returns 0 afterwards
     * while the icon array stays untouched.
     */
    public void ClearAll() {
        listItems.clear();
    }

}
