// Stand-in for Google Play Games' RoomStatusUpdateCallback: participants who left, and this
// device cut off from the room (see Room.leave and Room.disconnect).
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public abstract class RoomStatusUpdateCallback {

    public abstract void onPeerLeft(Room room, List<String> participantIds);

    public abstract void onDisconnectedFromRoom(Room room);
}
