// Stand-in for Google Play Games' RoomUpdateCallback: the app's room created or joined (see
// RealTimeMultiplayerClient), then connected once all its participants are in (see Room.connect).
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Play Games also declares onLeftRoom here.
 */
public abstract class RoomUpdateCallback {

    public abstract void onRoomCreated(int statusCode, Room room);

    public abstract void onJoinedRoom(int statusCode, Room room);

    public abstract void onRoomConnected(int statusCode, Room room);
}
