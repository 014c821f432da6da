/*
 * Shows a fixed number of list rows, each labelled with the bs_number string followed by its
 * one-based position. getView inflates connect_list_item the first time a row is needed, caches
 * its image and text views in a ViewHolder stored as the row's tag, and reuses that holder
 * whenever Android passes back a recycled row.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import wansview.p2pwificam.client.R;

public class BatteryConnectItemListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Row count returned by getCount, so positions run from 0 to totalcount - 1.
     */
    public int totalcount;
    public LayoutInflater inflater = null;

    public BatteryConnectItemListAdapter(Context context, int totalcount) {
        this.context = context;
        this.totalcount = totalcount;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return totalcount;
    }

    @Override
    public Object getItem(int position) {
        // No data objects back the rows, because each label is built from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so every row gets a distinct id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.connect_list_item, null);
            holder.conect_item_img = (ImageView) convertView.findViewById(R.id.connect_item_img);
            holder.connect_item_txt = (TextView) convertView.findViewById(R.id.connect_item_txt);
            convertView.setTag(holder);

        } else {
            // A recycled row already carries the holder set when it was first inflated, so
            // findViewById is not repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, position 2 shows the bs_number text followed by 3.
        String connect_number = context.getResources().getString(R.string.bs_number);
        holder.connect_item_txt.setText(connect_number + (position + 1));
        return convertView;
    }

    public class ViewHolder {
        ImageView conect_item_img;
        TextView connect_item_txt;
    }

}
