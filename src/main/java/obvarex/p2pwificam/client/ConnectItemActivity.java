/*
 * Shows a title-less screen with a back button and a list of connection entries filled by a
 * battery adapter. The back button closes this screen, returning to the screen beneath it on the
 * back stack. A tap on any list row opens the battery camera sync screen.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import obvarex.p2pipcam.adapter.BatteryConnectItemListAdapter;

import wansview.p2pwificam.client.R;

/**
 * Handler all connect of camera list.
 * 
 */
public class ConnectItemActivity extends Activity
{
    private ListView connectItemListView = null;

    public BatteryConnectItemListAdapter batteryConnectItemListAdapter = null;
    
    /** Back button. */
    private ImageButton back = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connect_item);
        back = (ImageButton) findViewById(R.id.back);
        
        // A transparent background leaves only the button's image visible.
        back.setBackgroundColor(Color.TRANSPARENT);
        back.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        connectItemListView = (ListView) findViewById(R.id.connect_item_listview);
        // The adapter takes this activity as its context. It is kept in a public field, so it can
        // be reached from outside this activity.
        batteryConnectItemListAdapter = new BatteryConnectItemListAdapter(ConnectItemActivity.this, 3);
        connectItemListView.setAdapter(batteryConnectItemListAdapter);
        connectItemListView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Position and id are ignored, so every row opens the same screen and the intent
                // carries no extras.
                Intent intentNotify = new Intent(ConnectItemActivity.this, SyncBatteryCameraActivity.class);
                startActivity(intentNotify);
            }
        });
    }
}
