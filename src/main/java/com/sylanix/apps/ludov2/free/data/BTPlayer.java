/*
 * Holds the Bluetooth socket of one connected player; the playing and connected flags start true,
 * and the name is set later.
 */
package com.sylanix.apps.ludov2.free.data;

import android.bluetooth.BluetoothSocket;

public class BTPlayer {

    public BluetoothSocket btSocket;
    public boolean isPlaying;
    public boolean isConnected;
    public String playerName;

    public BTPlayer(BluetoothSocket btSocket) {
        this.btSocket = btSocket;
        this.isPlaying = true;
        this.isConnected = true;
    }
}
