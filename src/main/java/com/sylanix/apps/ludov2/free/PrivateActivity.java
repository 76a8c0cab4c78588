/*
 * Runs a room shared by friends over one presence channel. onCreate picks or reads the room
 * number, shows the lounge and subscribes. Membership callbacks then fill members and seats until
 * the host's Play publishes the ids seat by seat, and pusherMatchStartReceived maps those ids to
 * colours and hands player data to the game through postRunnable. Throws are numbered with
 * lastMessageId both when sent and when received, so a rejoin can ask for those after it and drop
 * any it has seen. Every callback moves onto the UI thread before touching the shared fields, and
 * once isOffline is set, every later callback returns early.
 */
package com.sylanix.apps.ludov2.free;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.math.MathUtils;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.User;
import com.sylanix.apps.ludov2.free.data.ChatData;
import com.sylanix.apps.ludov2.free.data.DOPlayer;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;
import com.sylanix.apps.ludov2.free.util.PusherHttpListener;
import com.sylanix.apps.ludov2.free.util.PusherManager;
import com.sylanix.apps.ludov2.free.util.PusherManagerListener;
import com.sylanix.apps.ludov2.free.view.ChatPopup;
import com.sylanix.apps.ludov2.free.view.IChatPopup;
import com.sylanix.apps.ludov2.free.view.ILoungePopup;
import com.sylanix.apps.ludov2.free.view.LoungePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A private match among friends. The host (asHost, totalPlayers 2, 3 or 4) opens a room under a
 * new six-digit number, which the friends join (roomNo). All wait in the lounge on the room's
 * presence channel, the seats filling in order of joining; the host shares the number and starts
 * the match once every seat is taken. The start reaches every member with the players' ids by
 * colour, seat by seat. Throws and chat go through the server to the channel's members. A lost
 * connection is rejoined and the throws missed meanwhile are fetched; one that cannot be rejoined
 * is a self drop.
 */
public class PrivateActivity extends PlayActivity implements PusherManagerListener, PusherHttpListener, ILoungePopup, IChatPopup {

    /**
     * Shown in the lounge for every lost socket or failed HTTP request before the match, and for a
     * failed auth when hosting.
     */
    private static final String NETWORK_PROBLEM = "Network problem!.. Please check your connection and try again.";

    private boolean asHost;
    /**
     * totalPlayers bounds every seat loop, so the seats past it stay null; roomNo names the
     * channel and also addresses the throws that are published and fetched.
     */
    private int totalPlayers, roomNo;
    /** The room's last throw, sent or received; a throw is numbered after it. */
    int lastMessageId;
    /**
     * Kept so that a rejoin subscribes to the very same name again.
     */
    private String channel;
    private PusherManager pusherManager;
    private LoungePopup loungePopup;
    /**
     * Rebuilt each time the chat opens; slot i lines up with the chat popup's i-th recipient
     * toggle, which chatMessageSent reads back.
     */
    private final PlayerData[] chatPlayers = new PlayerData[3];
    /** The room's members by id, in order of joining, and who sits in each lounge seat. */
    private final Map<String, DOPlayer> members = new LinkedHashMap<>();
    /**
     * Only the first totalPlayers entries are used, and a member holds at most one of them.
     */
    private final DOPlayer[] seats = new DOPlayer[4];
    /**
     * matchStarted flips once, when an accepted start arrives; after that no one new is seated and
     * an unsubscribe becomes an opponent drop. rejoining is true from a lost socket until the next
     * self-subscribed callback.
     */
    private boolean matchStarted, rejoining;
    /** Set once the player leaves or drops for good: later network news changes nothing. */
    private volatile boolean isOffline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the activity joins as a friend.
        asHost = getIntent().getBooleanExtra("asHost", false);
        // A friend learns the room's size only from the start, so all four seats are shown.
        totalPlayers = asHost ? getIntent().getIntExtra("totalPlayers", 2) : 4;
        // MathUtils.random(int, int) includes both ends, so the host's number always has six
        // digits; a friend's falls back to 0 without the extra.
        roomNo = asHost ? MathUtils.random(100000, 999999) : getIntent().getIntExtra("roomNo", 0);
        // For example, room 123456 uses "presence-private-123456" for every member.
        channel = "presence-private-" + roomNo;
        snlApp.resetGameDataForOnlineMatches();
        // Every member's device plays the same board, the one of online matches.
        snlApp.gameData.boardType = GameData.BoardType.PRO;
        snlApp.gameData.enterBoardWithMagicNo = true;

        // The third argument is false only for a host's two-player room, since a friend's
        // totalPlayers is always 4.
        loungePopup = new LoungePopup(this, this, totalPlayers > 2);
        // Back would close the lounge without telling this activity; its close button does.
        loungePopup.setCancelable(false);
        loungePopup.show();
        loungePopup.setLoungeTitle("Room No: " + roomNo);
        loungePopup.setLoungeMessage(asHost ? "Share the room number with your friends, and play when all have joined." : "Joining the room...");
        // Only the host gets these buttons, which come back as loungeStartMatchPressed and
        // loungeShareRoomNo.
        if (asHost)
            loungePopup.showButtons("Play", "Share");

        // This activity receives both the channel callbacks and the HTTP results. The false passed
        // when subscribing marks a first join, while lost passes true when rejoining.
        pusherManager = new PusherManager(this, snlApp.selfDOPlayer, this);
        pusherManager.setHttpListener(this);
        pusherManager.subscribe2PresenceChannel(channel, asHost, false);
        pusherManager.bindPresenceEvents();
    }

    @Override
    protected boolean isOnlineGame() {
        return true;
    }

    /**
     * An id already in members is ignored, so a user reported more than once keeps one entry and
     * at most one seat.
     */
    private void memberJoined(User user) {
        if (members.containsKey(user.getId()))
            return;
        DOPlayer member = new DOPlayer();
        member.setObject(user.getId(), user.getInfo());
        members.put(member.objectID, member);
        seat(member);
    }

    /** Into the first free seat, if there is one and the member has none. */
    private void seat(DOPlayer member) {
        // Needed because a drop offers a seat to every member again, including those already
        // seated.
        if (Arrays.asList(seats).contains(member))
            return;
        // Seats fill lowest first. When all totalPlayers seats are taken, the member stays in
        // members unseated. For example, a third friend in a two-player room waits there until
        // someone drops.
        for (int i = 0; i < totalPlayers; i++) {
            if (seats[i] == null) {
                seats[i] = member;
                loungePopup.playerJoined(i, member.playerName, member.getAvatarImageURI(false), member.getFlagImageURI(), member.totalWins + " Wins");
                return;
            }
        }
    }

    /**
     * In the match a lost socket is rejoined, one rejoin at a time. Anything else lost: before the
     * match the lounge tells the message, in the match the player drops.
     */
    private void lost(final boolean isSocket, final String message) {
        // Callbacks may come on any thread, so the handling is queued on the UI thread, where all
        // the shared fields are changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the player is offline or the activity is closing, no more losses are
                // handled.
                if (isOffline || isFinishing())
                    return;
                // Only the first socket loss in a match starts a rejoin; a further loss while
                // rejoining is still set falls through to the drop below.
                if (isSocket && matchStarted && !rejoining) {
                    rejoining = true;
                    // The old connection is closed before subscribing again with the rejoin flag;
                    // the outcome arrives in pusherPresenceSelfSubscribed, which clears rejoining.
                    pusherManager.disconnect();
                    pusherManager.subscribe2PresenceChannel(channel, asHost, true);
                    pusherManager.bindPresenceEvents();
                    return;
                }
                // Set before disconnecting, so that callbacks raised by the disconnect stop at the
                // guard above.
                isOffline = true;
                pusherManager.disconnect();
                if (matchStarted) {
                    // The game is told through postRunnable, as every call into snlGame here is.
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            snlGame.selfPlayerGotDisconnected();
                        }
                    });
                } else {
                    // The lounge stays open showing the message, and the player leaves through its
                    // close button.
                    loungePopup.setLoungeMessage(message);
                }
            }
        });
    }

    @Override
    public void pusherPresenceSelfSubscribed(final PresenceChannel presenceChannel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOffline)
                    return;
                // After a rejoin the members and seats stay as they were. Only the throws
                // published after lastMessageId are requested, and the messageId check in
                // pusherDiceThrownReceived skips any duplicates.
                if (rejoining) {
                    rejoining = false;
                    pusherManager.fetchCacheMessages(roomNo, lastMessageId);
                    return;
                }
                // Those already in the room, this player too, take their seats.
                for (User user : presenceChannel.getUsers())
                    memberJoined(user);
                if (!asHost)
                    loungePopup.setLoungeMessage("Waiting for the host to start the match...");
            }
        });
    }

    @Override
    public void pusherOpponentSubscribed(String channelName, final User user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the start a newcomer gets neither an entry nor a seat.
                if (!matchStarted && !isOffline)
                    memberJoined(user);
            }
        });
    }

    @Override
    public void pusherOpponentUnsubscribed(String channelName, final User user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An id that never entered members, such as one that joined after the start, is
                // ignored.
                final DOPlayer member = members.get(user.getId());
                if (member == null || isOffline)
                    return;
                if (matchStarted) {
                    // In the match only a member given a colour at the start is reported, and the
                    // member stays in members so that chat from them still resolves.
                    if (member.coinType != null)
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                snlGame.opponentPlayerGotDisconnected(member.coinType.ordinal());
                            }
                        });
                    return;
                }
                // Before the match the seat is freed and every member is offered a seat again in
                // joining order, which the LinkedHashMap keeps. For example, with A in seat 0, B
                // in seat 1 and C waiting, B leaving puts C into seat 1.
                members.remove(member.objectID);
                int seat = Arrays.asList(seats).indexOf(member);
                if (seat >= 0) {
                    seats[seat] = null;
                    loungePopup.playerDropped(seat);
                }
                // One still waiting for a seat takes the free one.
                for (DOPlayer waiting : members.values())
                    seat(waiting);
            }
        });
    }

    /** Seat i plays SEATS[i]: green, red, blue and yellow, the order the start takes the ids in. */
    @Override
    public void loungeStartMatchPressed(LoungePopup loungePopup) {
        // Slots past totalPlayers stay null. For example, a three-player room sends the green, red
        // and blue ids and null for yellow.
        String[] ids = new String[4];
        for (int i = 0; i < totalPlayers; i++) {
            // One empty seat blocks the start: nothing is published, and the host is asked to
            // wait.
            if (seats[i] == null) {
                loungePopup.setLoungeMessage("Waiting for your friends to join room " + roomNo + "...");
                return;
            }
            ids[i] = seats[i].objectID;
        }
        pusherManager.publishStartMatchEvent(totalPlayers, ids[0], ids[1], ids[2], ids[3]);
    }

    @Override
    public void pusherMatchStartReceived(final JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeated start, or one that arrives after leaving, changes nothing.
                if (matchStarted || isOffline)
                    return;
                final String self = snlApp.selfDOPlayer.objectID;
                // optString gives "" for a missing key, which matches no member, so the colours
                // beyond the room's size get no player.
                String[] ids = {data.optString("greenPlayerId"), data.optString("redPlayerId"),
                        data.optString("bluePlayerId"), data.optString("yellowPlayerId")};
                // A member left unseated when Play was pressed is not among the ids. Because
                // matchStarted is still false, lost only disconnects and shows this message in the
                // lounge.
                if (!Arrays.asList(ids).contains(self)) {
                    lost(false, "Sorry, room " + roomNo + " is full: its match has started without you.");
                    return;
                }
                // Set first, so that later unsubscribes count as in-match drops and newcomers are
                // no longer seated.
                matchStarted = true;
                loungePopup.dismiss();
                // A colour with no id, or the id of one who has left, stays out of the match.
                final DOPlayer[] players = new DOPlayer[ids.length];
                // For example, ids {"a", "b", "", ""} with members a and b fill players[0] and
                // players[1], and players[2] and players[3] stay null.
                for (int i = 0; i < ids.length; i++) {
                    players[i] = members.get(ids[i]);
                    if (players[i] != null)
                        players[i].coinType = SEATS[i];
                }
                final String avatar = selfAvatar();
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        for (DOPlayer player : players) {
                            if (player == null)
                                continue;
                            // Matched by objectID: the own entry gets SELF and the avatar from
                            // selfAvatar, and the others get OPPONENT and the avatar from their
                            // presence info.
                            boolean isSelf = player.objectID.equals(self);
                            // This PlayerData shadows the JSONObject named data, and its
                            // coinPosition is passed back unchanged.
                            PlayerData data = getPlayerData(player.coinType);
                            data.setData(player.playerName, GameData.PlayerType.PLAYER, isSelf ? GameData.PlayerStatus.SELF : GameData.PlayerStatus.OPPONENT,
                                    data.coinPosition, isSelf ? avatar : player.getAvatarImageURI(false));
                            data.id = player.objectID;
                        }
                        snlGame.allPlayersJoined();
                    }
                });
            }
        });
    }

    @Override
    public void onlineEventDiceIsThrown(final int diceValue, final float startX, final float startY, final float endX, final float endY) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOffline)
                    return;
                try {
                    // The counter goes up before sending, so own throws and received throws share
                    // one sequence. For example, after receiving throw 7, the own next throw goes
                    // out as 8.
                    pusherManager.publishDiceThrownEvent(roomNo, new JSONObject().put("messageId", ++lastMessageId).put("diceResult", diceValue)
                            .put("startPointX", startX).put("startPointY", startY).put("endPointX", endX).put("endPointY", endY));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pusherDiceThrownReceived(final JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A throw seen already, live and then from the cache, is played once.
                if (isOffline || data.optInt("messageId") <= lastMessageId)
                    return;
                // For example, with lastMessageId 5, throw 6 is played and becomes the last one,
                // while another copy of 6 or an older 4 is skipped. A message without messageId
                // reads as 0, which never passes the check.
                lastMessageId = data.optInt("messageId");
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        snlGame.diceIsThrown(data.optInt("diceResult"), (float) data.optDouble("startPointX"), (float) data.optDouble("startPointY"),
                                (float) data.optDouble("endPointX"), (float) data.optDouble("endPointY"));
                    }
                });
            }
        });
    }

    @Override
    public void exitPressed() {
        // Set before disconnecting, so that the callbacks the disconnect causes are ignored, and
        // then the inherited exit runs.
        isOffline = true;
        pusherManager.disconnect();
        super.exitPressed();
    }

    @Override
    public void showChatDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared so that no slot from an earlier opening is left over. Then the other
                // members with a colour fill the slots in joining order, for example the first,
                // third and fourth joiners when this player joined second.
                Arrays.fill(chatPlayers, null);
                int n = 0;
                for (DOPlayer member : members.values())
                    if (member.coinType != null && !member.objectID.equals(snlApp.selfDOPlayer.objectID))
                        chatPlayers[n++] = getPlayerData(member.coinType);
                chatPopup = new ChatPopup(PrivateActivity.this, PrivateActivity.this, chatDataList, !asHost);
                chatPopup.init(chatPlayers[0], chatPlayers[1], chatPlayers[2]);
                chatPopup.show();
            }
        });
    }

    @Override
    public void chatMessageSent(ArrayList<Boolean> chatIds, String chatMessage, int presetIndex) {
        DOPlayer self = snlApp.selfDOPlayer;
        // The own line shows at once, without waiting for the server.
        chatPopup.queue(new ChatData(self.playerName, chatMessage, now(), selfAvatar(), true));
        JSONArray to = new JSONArray();
        // Toggle i goes with slot i; an empty slot, as when there are fewer than three opponents,
        // adds no one even if toggled.
        for (int i = 0; i < chatPlayers.length; i++) {
            if (chatIds.get(i) && chatPlayers[i] != null)
                to.put(chatPlayers[i].id);
        }
        try {
            // Recipients are named by id in "to"; each receiving device checks for its own id in
            // pusherChatDataReceived.
            pusherManager.publishChatEvent(new JSONObject().put("name", self.playerName).put("message", chatMessage)
                    .put("presetIndex", presetIndex).put("to", to));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Lines sent to this player are shown; with the chat closed, the message button tells of them. */
    @Override
    public void pusherChatDataReceived(final JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A line is kept only if its sender is a known member and this player's id is in
                // "to"; a missing "to" names no one, so the line is dropped.
                DOPlayer from = members.get(data.optString(pusherManager.PLAYER_OBJECT_ID));
                JSONArray to = data.optJSONArray("to");
                boolean isToSelf = false;
                for (int i = 0; to != null && i < to.length(); i++)
                    isToSelf |= to.optString(i).equals(snlApp.selfDOPlayer.objectID);
                if (from == null || !isToSelf || isOffline)
                    return;
                ChatData chat = new ChatData(from.playerName, data.optString("message"), now(), from.getAvatarImageURI(false), false);
                chatReceived(chat);
            }
        });
    }

    @Override
    public void loungeShareRoomNo() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // For example, the text ends with "join room 123456." for that room.
        share.putExtra(Intent.EXTRA_TEXT, "Play " + getString(R.string.app_name) + " with me: tap Accept Challenge and join room " + roomNo + ".");
        startActivity(Intent.createChooser(share, "Share"));
    }

    @Override
    public void loungeCloseButtonPressed(LoungePopup loungePopup) {
        // Same order as exitPressed: set offline first, then close the lounge and the connection,
        // and then finish without the game's exit.
        isOffline = true;
        loungePopup.dismiss();
        pusherManager.disconnect();
        finish();
    }

    /** The host's number may be taken; a friend's may be no room's, or that of a full one. */
    @Override
    public void pusherAuthFailed() {
        // A host whose auth fails sees the general network message, while a friend's message names
        // the room.
        lost(false, asHost ? NETWORK_PROBLEM : "There is no room " + roomNo + " to join, or it is full!.. Please check the number with your friend.");
    }

    @Override
    public void pusherClientReconnecting() {
        // A reconnect in progress counts as a lost socket, so in the match it starts this
        // activity's own rejoin.
        lost(true, NETWORK_PROBLEM);
    }

    @Override
    public void pusherClientDisconnected() {
        lost(true, NETWORK_PROBLEM);
    }

    @Override
    public void pusherConnectionError() {
        lost(true, NETWORK_PROBLEM);
    }

    @Override
    public void pusherHTTPFail(boolean isAsyncData) {
        // HTTP failures are never rejoined: before the match the lounge shows the message, and in
        // the match the player drops.
        lost(false, NETWORK_PROBLEM);
    }

    /**
     * HTTP successes and a plain connect need no handling here; the presence and throw callbacks
     * drive the room.
     */
    @Override
    public void pusherHTTPSuccess(boolean isAsyncData, int messageId, JSONObject response) {
    }

    @Override
    public void pusherHTTPSuccess(boolean isAsyncData, int messageId, JSONArray response) {
    }

    @Override
    public void pusherClientConnected() {
    }
}
