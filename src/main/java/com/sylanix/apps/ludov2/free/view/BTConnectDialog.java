/*
 * Shows the joining side of a Bluetooth match. While connecting to a host it shows a waiting
 * screen; once told, it shows the host's name and this device's coin colour. Its update methods
 * look up views that only exist after onCreate has set the content, so they work only once the
 * dialog has been shown. Cancelling asks for confirmation first and then reports to the activity.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanix.apps.ludov2.free.BluetoothActivity;
import com.sylanix.apps.ludov2.free.R;
import com.sylanix.apps.ludov2.free.game.data.GameData;

public class BTConnectDialog extends Dialog implements View.OnClickListener {

    private BluetoothActivity activity;

    public BTConnectDialog(BluetoothActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_bt_connect_dialog);
        findViewById(R.id.bt_connect_cancel_btn).setOnClickListener(this);

        ((TextView)findViewById(R.id.bt_connect_title)).setText("Connecting to Host Device");

        TextView selfText = (TextView) findViewById(R.id.bt_connect_self_text);

        // Placeholder text until setSelfDeviceName replaces it with the device name.
        selfText.setText("[Please Wait..]");
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        switch (v.getId()) {
            case R.id.bt_connect_cancel_btn:
                builder.setTitle("Please Confirm!..");
                builder.setMessage("Are you sure want to cancel joining a hosted match?");
                // OK closes the confirmation and reports the cancellation to the activity; this
                // dialog stays open unless something else dismisses it.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        activity.playerCanceledTheMatch();
                    }

                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
        }
    }


    public void setSelfDeviceName(String deviceName) {
        TextView selfText = (TextView) findViewById(R.id.bt_connect_self_text);

        selfText.setText(deviceName);

    }

    /**
     * Fills the host slot with the given name, hides the progress indicator and switches the title
     * to the waiting-for-start message.
     */
    public void playerHadJoined(String deviceName) {

        TextView hostText = (TextView) findViewById(R.id.bt_connect_host_player);
        hostText.setText(deviceName);

        findViewById(R.id.bt_connect_progress).setVisibility(View.GONE);

        ((TextView)findViewById(R.id.bt_connect_title)).setText("Connected, Waiting for match start");

    }

    /**
     * Each of the four coin types sets its matching coin drawable on this device's colour image,
     * so the player sees which colour the host assigned.
     */
    public void playerColorAssigned(GameData.CoinType coinType) {
        switch (coinType) {
            case BLUE:
                ((ImageView) findViewById(R.id.bt_connect_self_color)).setImageResource(R.drawable.coin_blue);
                break;

            case RED:
                ((ImageView) findViewById(R.id.bt_connect_self_color)).setImageResource(R.drawable.coin_red);
                break;

            case YELLOW:
                ((ImageView) findViewById(R.id.bt_connect_self_color)).setImageResource(R.drawable.coin_yellow);
                break;

            case GREEN:
                ((ImageView) findViewById(R.id.bt_connect_self_color)).setImageResource(R.drawable.coin_green);
                break;
        }
    }
}
