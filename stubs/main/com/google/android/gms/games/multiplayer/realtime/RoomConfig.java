// Stand-in for Google Play Games' RoomConfig: the callbacks that a room reports to and the
// invitation to accept. Who is matched or invited is the host's to play (see Room), so the
// auto-match criteria and the players to invite are not kept.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {

    private final Builder builder;

    private RoomConfig(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder(RoomUpdateCallback roomUpdateCallback) {
        return new Builder(roomUpdateCallback);
    }

    /** Opponents to be found by auto-match, besides the invited players. */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        // The arguments are dropped and the bundle stays empty; Play Games stores the player
        // counts and bit mask in it.
        return new Bundle();
    }

    public RoomUpdateCallback getRoomUpdateCallback() {
        return builder.roomUpdateCallback;
    }

    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
        return builder.messageListener;
    }

    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
        return builder.statusCallback;
    }

    public String getInvitationId() {
        return builder.invitationId;
    }

    public static final class Builder {

        private final RoomUpdateCallback roomUpdateCallback;
        private OnRealTimeMessageReceivedListener messageListener;
        private RoomStatusUpdateCallback statusCallback;
        private String invitationId;

        private Builder(RoomUpdateCallback roomUpdateCallback) {
            this.roomUpdateCallback = roomUpdateCallback;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            statusCallback = callback;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
