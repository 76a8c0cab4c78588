// Stand-in for Google Play Games' OnRealTimeMessageReceivedListener: told of each message another
// participant sends (see Room.send).
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {

    void onRealTimeMessageReceived(RealTimeMessage message);
}
