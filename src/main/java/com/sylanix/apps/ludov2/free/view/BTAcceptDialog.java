/*
 * Shows the host side of a Bluetooth match lobby, with a slot for each joining player, a progress
 * indicator and a cancel button. The host counts as the first player. Each call to playerHadJoined
 * fills the next slot in the fixed order blue, red, yellow and returns the coin colour given to
 * that joiner. When the joined count reaches the expected total, the host is asked to start the
 * match and the answer goes to the activity. Cancelling also reaches the activity, but only after
 * a confirmation prompt.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sylanix.apps.ludov2.free.BluetoothActivity;
import com.sylanix.apps.ludov2.free.R;
import com.sylanix.apps.ludov2.free.game.data.GameData;

public class BTAcceptDialog extends Dialog implements View.OnClickListener {

    private int totalPlayers;
    private int totalPlayersJoinedSoFar;
    private BluetoothActivity activity;

    public BTAcceptDialog(BluetoothActivity activity, int totalPlayers) {
        super(activity);
        this.activity = activity;
        this.totalPlayers = totalPlayers;
        // Starts at 1 because the hosting device itself takes the first seat.
        this.totalPlayersJoinedSoFar = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_bt_accept_dialog);
        findViewById(R.id.bt_accept_cancel_btn).setOnClickListener(this);

        // Unused colour panels are hidden to match the player count: 2 players show only blue, 3
        // show blue and red, and 4 show all three. Any other count leaves the layout as inflated.
        switch (this.totalPlayers) {
            case 2:
                findViewById(R.id.bt_accept_red_panel).setVisibility(View.GONE);
                findViewById(R.id.bt_accept_yellow_panel).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.bt_accept_blue_player)).setText("[Waiting]");
                break;
            case 3:
                findViewById(R.id.bt_accept_yellow_panel).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.bt_accept_blue_player)).setText("[Waiting]");
                ((TextView)findViewById(R.id.bt_accept_red_player)).setText("[Waiting]");
                break;
            case 4:
                ((TextView)findViewById(R.id.bt_accept_blue_player)).setText("[Waiting]");
                ((TextView)findViewById(R.id.bt_accept_red_player)).setText("[Waiting]");
                ((TextView)findViewById(R.id.bt_accept_yellow_player)).setText("[Waiting]");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        switch (v.getId()) {
            case R.id.bt_accept_cancel_btn:
                builder.setTitle("Please Confirm!..");
                builder.setMessage("Are you sure want to cancel hosting the match?");
                // OK closes the confirmation and hands the cancellation to the activity; this
                // lobby dialog is not dismissed here.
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

    /**
     * Call this only after the dialog has been shown, because the text view exists only once
     * onCreate has set the content; the same holds for playerHadJoined.
     */
    public void setSelfDeviceName(String deviceName) {
        TextView selfTextView = (TextView) findViewById(R.id.bt_accept_self_text);
        selfTextView.setText(deviceName);
    }

    /**
     * Increments the join count, then picks the slot by the new count. In a 3-player match the
     * first joiner raises the count to 2 and gets BLUE; the second raises it to 3, gets RED and
     * triggers the start prompt. A count outside 2 to 4 fills no slot and returns GREEN.
     */
    public GameData.CoinType playerHadJoined(String deviceName) {

        GameData.CoinType playerCoinType = GameData.CoinType.GREEN;

        this.totalPlayersJoinedSoFar += 1;
        switch (this.totalPlayersJoinedSoFar) {
            case 2:
                ((TextView) findViewById(R.id.bt_accept_blue_player)).setText(deviceName);
                playerCoinType = GameData.CoinType.BLUE;
                break;
            case 3:
                ((TextView) findViewById(R.id.bt_accept_red_player)).setText(deviceName);
                playerCoinType = GameData.CoinType.RED;
                break;
            case 4:
                ((TextView) findViewById(R.id.bt_accept_yellow_player)).setText(deviceName);
                playerCoinType = GameData.CoinType.YELLOW;
                break;
        }

        // Only an exact match triggers the prompt, so it appears once per lobby, and it offers
        // only an Ok button.
        if (this.totalPlayersJoinedSoFar == this.totalPlayers) {
            findViewById(R.id.bt_accept_progress).setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("Start A Match?");
            builder.setMessage("All players have joined, ready to start the match?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.hostWantsToStartTheMatch();
                }
            });

            builder.create().show();
        }

        return playerCoinType;
    }
}
