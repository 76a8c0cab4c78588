/*
 * Shows the help topics as a list of expandable items, opened at the index from the
 * SELECTED_HELP_INDEX extra, and warns with a popup when the device is offline. Tapping an item
 * shows or hides its content and flips its arrow icon; the back button and goBack both leave the
 * screen.
 */
package com.sylanix.apps.ludov2.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sylanix.apps.ludov2.free.view.CustomPopup;
import com.sylanix.apps.ludov2.free.view.HelpListViewAdapter;

public class HelpActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private CustomPopup noConnectionPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help);

        Intent dataIntent = getIntent();

        // Defaults to 0, the first topic, when the caller gives no index. The same index is passed
        // to the adapter and used for scrolling.
        int selectedHelpIndex = dataIntent.getIntExtra("SELECTED_HELP_INDEX", 0);

        ListView listViewHelpPage = (ListView) findViewById(R.id.listView_help_page);
        listViewHelpPage.setAdapter(new HelpListViewAdapter(this, selectedHelpIndex));
        listViewHelpPage.setOnItemClickListener(this);
        listViewHelpPage.setSelection(selectedHelpIndex);
        listViewHelpPage.smoothScrollToPosition(selectedHelpIndex);
		
		if (!SnlApplication.isDeviceOnline(this)) {
			informUserForNoConnectivity();
		}
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the state from the tapped row's own views, so the activity keeps no per-item
        // expanded state.
        if (view.findViewById(R.id.container_help_item).getVisibility() == View.VISIBLE) {
            view.findViewById(R.id.container_help_item).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.img_drop_down_icon)).setImageResource(R.drawable.drop_down);
        } else {
            view.findViewById(R.id.container_help_item).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.img_drop_down_icon)).setImageResource(R.drawable.drop_up);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Public with a View parameter so a view can use it as a click handler; it acts like the
     * system back button.
     */
    public void goBack(View v){
        onBackPressed();
    }
	
	private void informUserForNoConnectivity(){
		noConnectionPopup = new CustomPopup(this, 1);
		noConnectionPopup.setTitle("Connectivity Problem!");
		noConnectionPopup.setMessage("Please ensure proper internet connection to access complete help page.");
		// Shows the dialog only while the activity is not finishing, because a dialog shown for a
		// finishing activity can fail.
		if (!this.isFinishing()){
			noConnectionPopup.show();
			// The close button and the OK button each only dismiss the popup.
			noConnectionPopup.setCloseButton(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					noConnectionPopup.dismiss();
				}
			});
			noConnectionPopup.setPopupButton(0, "OK", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					noConnectionPopup.dismiss();
				}
			});
		}
	}
}
