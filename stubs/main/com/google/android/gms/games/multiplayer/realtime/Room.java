// Stand-in for Google Play Games' real-time Room, kept in memory (see RealTimeMultiplayerClient).
// The other participants are played by the host or a test: join puts one in, connect tells the
// app that the room is complete (the matchmaking is the host's), send delivers a participant's
// message to the app, leave reports a participant gone, disconnect cuts this device off, and
// messagesTo reads what the app sent a participant. The app's callbacks run on the caller's
// thread. A participant's id is "p-" followed by the player id.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Room {

    private final String roomId;
    private final RoomConfig config;
    private final Map<String, Participant> participants = new LinkedHashMap<>();
    private final Map<String, List<byte[]>> sent = new HashMap<>();

    /** Stand-in only: RealTimeMultiplayerClient makes the rooms. */
    public Room(String roomId, RoomConfig config) {
        this.roomId = roomId;
        this.config = config;
    }

    public String getRoomId() {
        return roomId;
    }

    public synchronized ArrayList<String> getParticipantIds() {
        return new ArrayList<>(participants.keySet());
    }

    public synchronized Participant getParticipant(String participantId) {
        return participants.get(participantId);
    }

    /** The participant id of a player in this room, or null. */
    public synchronized String getParticipantId(String playerId) {
        return participants.containsKey("p-" + playerId) ? "p-" + playerId : null;
    }

    /** For the host or a test: a player enters the room; returns the participant id. */
    public synchronized String join(String playerId, String displayName) {
        String participantId = "p-" + playerId;
        participants.put(participantId, new Participant(participantId, displayName));
        return participantId;
    }

    /** For the host or a test: everyone is in, the match can start. */
    public void connect() {
        config.getRoomUpdateCallback().onRoomConnected(CommonStatusCodes.SUCCESS, this);
    }

    /** For the host or a test: a participant sends the app a message. */
    public void send(String senderParticipantId, byte[] messageData) {
        config.getOnMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage(senderParticipantId, messageData));
    }

    /** For the host or a test: a participant leaves the room. */
    public void leave(String participantId) {
        remove(participantId);
        config.getRoomStatusUpdateCallback().onPeerLeft(this, Collections.singletonList(participantId));
    }

    /** For the host or a test: this device loses the room. */
    public void disconnect() {
        config.getRoomStatusUpdateCallback().onDisconnectedFromRoom(this);
    }

    /** For the host or a test: the messages the app sent the participant, oldest first. */
    public synchronized List<byte[]> messagesTo(String participantId) {
        List<byte[]> messages = sent.get(participantId);
        return messages == null ? new ArrayList<byte[]>() : new ArrayList<>(messages);
    }

    /** Stand-in only, for RealTimeMultiplayerClient. */
    public synchronized void remove(String participantId) {
        participants.remove(participantId);
    }

    /** Stand-in only, for RealTimeMultiplayerClient.sendReliableMessage. */
    public synchronized void keep(String recipientParticipantId, byte[] messageData) {
        if (!sent.containsKey(recipientParticipantId)) {
            sent.put(recipientParticipantId, new ArrayList<byte[]>());
        }
        sent.get(recipientParticipantId).add(messageData);
    }
}
