// Stand-in for Google Play Games' RealTimeMultiplayerClient: no Play Games server runs here. The
// rooms an app creates or joins are kept in memory (see Games), with the app's player in them; the
// other participants are played by the host or a test through the Room (see Room). The screens
// it opens (select opponents) are Intents that the host answers: RESULT_OK with
// Games.EXTRA_PLAYER_IDS.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;

public class RealTimeMultiplayerClient {

    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

    private final Games.Store store;
    private final GoogleSignInAccount account;

    RealTimeMultiplayerClient(Games.Store store, GoogleSignInAccount account) {
        this.store = store;
        this.account = account;
    }

    /** For the host or a test: the room this application created or joined last, or null. */
    public static Room currentRoom(Context context) {
        Games.Store store = Games.store(context);
        synchronized (store) {
            return store.rooms.isEmpty() ? null : store.rooms.get(store.rooms.size() - 1);
        }
    }

    /**
     * minPlayers and maxPlayers are ignored here; Play Games passes them to its select-opponents
     * screen.
     */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        return Tasks.forResult(new Intent(ACTION_SELECT_OPPONENTS));
    }

    /** A new room holding this player; RoomUpdateCallback.onRoomCreated reports it. */
    public Task<Void> create(RoomConfig config) {
        Room room;
        synchronized (store) {
            room = new Room("room-" + (store.rooms.size() + 1), config);
            store.rooms.add(room);
        }
        room.join(account.getId(), account.getDisplayName());
        config.getRoomUpdateCallback().onRoomCreated(CommonStatusCodes.SUCCESS, room);
        return Tasks.forResult(null);
    }

    /**
     * Accepts the invitation: it leaves the inbox, and this player is put in the invitation's room
     * (its id is the invitation's); RoomUpdateCallback.onJoinedRoom reports it.
     */
    public Task<Void> join(RoomConfig config) {
        Room room = new Room(config.getInvitationId(), config);
        synchronized (store) {
            for (Iterator<Invitation> i = store.invitations.iterator(); i.hasNext(); ) {
                if (i.next().getInvitationId().equals(config.getInvitationId())) {
                    i.remove();
                }
            }
            store.rooms.add(room);
        }
        room.join(account.getId(), account.getDisplayName());
        config.getRoomUpdateCallback().onJoinedRoom(CommonStatusCodes.SUCCESS, room);
        return Tasks.forResult(null);
    }

    /** This player leaves the room; the others see it gone from getParticipantIds. */
    public Task<Void> leave(RoomConfig config, String roomId) {
        // No callback reports this player's leaving; Play Games calls
        // RoomUpdateCallback.onLeftRoom.
        synchronized (store) {
            for (Room room : store.rooms) {
                if (room.getRoomId().equals(roomId)) {
                    room.remove(room.getParticipantId(account.getId()));
                }
            }
        }
        return Tasks.forResult(null);
    }

    /** Kept by the room for the recipient (see Room.messagesTo); the result is a token id. */
    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId) {
        synchronized (store) {
            for (Room room : store.rooms) {
                if (room.getRoomId().equals(roomId)) {
                    room.keep(recipientParticipantId, messageData);
                }
            }
        }
        // The token is always 0, so two messages' tokens cannot be told apart; Play Games gives
        // each message its own token.
        return Tasks.forResult(0);
    }
}
