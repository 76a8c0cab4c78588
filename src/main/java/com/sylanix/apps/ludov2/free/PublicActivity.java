/*
 * Runs a public match in stages. onCreate orders the colours and sends the join request. An answer
 * carrying a channel makes it subscribe, and the self-subscribed callback sends the opponents
 * request once. The answer seats the opponents in the lounge, and two seconds later startMatch
 * records them and hands player data to the game. pusherHTTPSuccess tells the answers apart by
 * their keys, and opponentToRollDice asks for each opponent throw. Any connection loss or HTTP
 * failure sets isOffline, after which the callbacks do nothing.
 */
package com.sylanix.apps.ludov2.free;

import android.os.Bundle;
import android.os.Handler;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A public online match. The public server hands out the opponents for the request that the
 * extras choose (totalPlayers 2 or 4; one player by objectId, or players of countryId, top players
 * or new players), the lounge shows them, and the match is played on the board as an online match
 * whose opponents' throws the server rolls. Meanwhile the player stays on the room's presence
 * channel, which brings the opponents' chat; losing it counts as a self drop.
 */
public class PublicActivity extends PlayActivity implements PusherManagerListener, PusherHttpListener, ILoungePopup, IChatPopup {

    /** Colours in turn order, green starting: the player takes the first, the opponents follow. */
    private static final GameData.CoinType[] COLOURS_2 = {GameData.CoinType.GREEN, GameData.CoinType.BLUE};
    private static final GameData.CoinType[] COLOURS_4 = {GameData.CoinType.GREEN, GameData.CoinType.RED,
            GameData.CoinType.BLUE, GameData.CoinType.YELLOW};

    /**
     * 4 selects the four-colour order; any other value gives the two-colour match.
     */
    private int totalPlayers;
    /** This match's colours, the player's first: the favourite colour where the match has it. */
    private GameData.CoinType[] colours;
    private PusherManager pusherManager;
    private LoungePopup loungePopup;
    /**
     * At most totalPlayers - 1, kept in the server's order; opponent i is chat recipient i and
     * sits in lounge seat i + 1.
     */
    private final List<DOPlayer> opponents = new ArrayList<>();
    /**
     * Stays null until an answer names a channel, and only the first such name is kept.
     */
    private String channel;
    /**
     * opponentsRequested makes the opponents request a one-off; matchStarted decides whether a
     * loss shows in the lounge or drops the player.
     */
    private boolean opponentsRequested, matchStarted;
    /** Set once the connection is lost or the player leaves: later network news changes nothing. */
    private volatile boolean isOffline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        totalPlayers = getIntent().getIntExtra("totalPlayers", 2);
        // Cloned so that the swap below leaves the shared static arrays untouched.
        colours = (totalPlayers == 4 ? COLOURS_4 : COLOURS_2).clone();
        // The favourite trades places with the first colour. For example, with "red" in a
        // four-player match the order becomes RED, GREEN, BLUE, YELLOW. In a two-player match a
        // favourite of red or yellow matches nothing, so the player stays green.
        for (int i = 1; i < colours.length; i++) {
            if (colours[i].name().equalsIgnoreCase(snlApp.getColorPreference())) {
                GameData.CoinType favourite = colours[i];
                colours[i] = colours[0];
                colours[0] = favourite;
            }
        }
        snlApp.resetGameDataForOnlineMatches();

        pusherManager = new PusherManager(this, snlApp.selfDOPlayer, this);
        pusherManager.setHttpListener(this);

        // The third argument is true only for a four-player match.
        loungePopup = new LoungePopup(this, this, totalPlayers == 4);
        // Back would close the lounge without telling this activity; its close button does.
        loungePopup.setCancelable(false);
        loungePopup.show();
        loungePopup.setLoungeTitle(totalPlayers + " Players Match");
        loungePopup.setLoungeMessage("Finding your opponents...");
        DOPlayer self = snlApp.selfDOPlayer;
        // Seat 0 is always this player, and the opponents take seats 1 upward as they are found.
        loungePopup.playerJoined(0, self.playerName, selfAvatar(), self.getFlagImageURI(), snlApp.getTotalWins() + " Wins");
        // The join request carries no data; an answer carrying a channel is handled in
        // pusherHTTPSuccess.
        pusherManager.sendBotsEvents(pusherManager.EVENT_PUBLIC_JOIN_ROOM_TYPE, null);
    }

    @Override
    protected boolean isOnlineGame() {
        return true;
    }

    private void requestOpponents() {
        if (opponentsRequested || isOffline)
            return;
        opponentsRequested = true;
        String objectId = getIntent().getStringExtra("objectId");
        // The first extra present decides the request, in this order: objectId, countryId,
        // topPlayers, newPlayers, and otherwise random. For example, with both countryId and
        // topPlayers set, the country request is sent.
        int type = objectId != null ? pusherManager.EVENT_PUBLIC_GET_SPECIFIC_PLAYER
                : getIntent().hasExtra("countryId") ? pusherManager.EVENT_PUBLIC_GET_COUNTRY_PLAYERS
                : getIntent().getBooleanExtra("topPlayers", false) ? pusherManager.EVENT_PUBLIC_GET_TOP_PLAYERS
                : getIntent().getBooleanExtra("newPlayers", false) ? pusherManager.EVENT_PUBLIC_GET_NEW_PLAYERS
                : pusherManager.EVENT_PUBLIC_GET_RANDOM_PLAYERS;
        try {
            // org.json drops a key that is put with null, so objectId is left out when absent;
            // countryId falls back to 0.
            pusherManager.sendBotsEvents(type, new JSONObject().put("type", type).put("playerId", snlApp.selfDOPlayer.objectID)
                    .put("totalPlayers", totalPlayers).put("objectId", objectId)
                    .put("countryId", getIntent().getIntExtra("countryId", 0)).put("channel", channel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void opponentsFound(JSONArray players) {
        // Entries beyond totalPlayers - 1 are ignored, and fewer leave colours unfilled. An empty
        // array still starts the match after the delay.
        for (int i = 0; i < players.length() && opponents.size() < totalPlayers - 1; i++) {
            DOPlayer opponent = new DOPlayer();
            opponent.setObject(players.optJSONObject(i));
            // Read before adding, so the first opponent gets colours[1], the next colours[2], and
            // so on.
            opponent.coinType = colours[opponents.size() + 1];
            opponents.add(opponent);
            loungePopup.playerJoined(opponents.size(), opponent.playerName, opponent.getAvatarImageURI(false),
                    opponent.getFlagImageURI(), opponent.totalWins + " Wins");
        }
        loungePopup.setLoungeMessage("Your match starts now!..");
        // A moment to see who the opponents are.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMatch();
            }
        }, 2000);
    }

    private void startMatch() {
        if (isOffline)
            return;
        matchStarted = true;
        loungePopup.dismiss();
        for (DOPlayer opponent : opponents) {
            // Opponents are recorded only once the match really starts, so a lounge closed during
            // the delay saves nothing.
            snlApp.notifPlayers.addOpponentPlayer(opponent.objectID, opponent.playerName, opponent.profileID + "", opponent.countryID + "");
        }
        snlApp.saveOpponentIDs(snlApp.notifPlayers.getOpponentIDs());
        snlApp.saveOpponentNames(snlApp.notifPlayers.getOpponentNames());
        snlApp.saveOpponentProfiles(snlApp.notifPlayers.getOpponentAvatars());
        snlApp.saveOpponentFlags(snlApp.notifPlayers.getOpponentFlags());
        if (totalPlayers == 4)
            snlApp.setPublic4PlayersPlayed();

        final DOPlayer self = snlApp.selfDOPlayer;
        final String avatar = selfAvatar();
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // This player fills colours[0] and each opponent fills their own colour; colours
                // that are not in the match are left as they were.
                PlayerData data = getPlayerData(colours[0]);
                data.setData(self.playerName, GameData.PlayerType.PLAYER, GameData.PlayerStatus.SELF, data.coinPosition, avatar);
                data.id = self.objectID;
                for (DOPlayer opponent : opponents) {
                    data = getPlayerData(opponent.coinType);
                    data.setData(opponent.playerName, GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT,
                            data.coinPosition, opponent.getAvatarImageURI(false));
                    data.id = opponent.objectID;
                }
                snlGame.allPlayersJoined();
            }
        });
    }

    /** Before the match the lounge says so; in the match it is the self drop. */
    private void connectionLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOffline || isFinishing())
                    return;
                // Every loss is final here: no rejoin is tried.
                isOffline = true;
                if (matchStarted) {
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            snlGame.selfPlayerGotDisconnected();
                        }
                    });
                } else {
                    loungePopup.setLoungeMessage("Network problem!.. Please check your connection and try again.");
                }
            }
        });
    }

    @Override
    public void opponentToRollDice(GameData.CoinType coinType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply carrying "dice" arrives in pusherHTTPSuccess, which plays it for the
                // opponent.
                pusherManager.sendBotsEvents(pusherManager.EVENT_PUBLIC_THROW_DICE_TYPE, null);
            }
        });
    }

    @Override
    public void exitPressed() {
        isOffline = true;
        pusherManager.disconnect();
        super.exitPressed();
    }

    @Override
    public void showChatDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatPopup = new ChatPopup(PublicActivity.this, PublicActivity.this, chatDataList, true);
                // Indexes past the found opponents give null; in a two-player match, slots 1 and 2
                // are empty.
                chatPopup.init(opponentData(0), opponentData(1), opponentData(2));
                chatPopup.show();
            }
        });
    }

    private PlayerData opponentData(int index) {
        return index < opponents.size() ? getPlayerData(opponents.get(index).coinType) : null;
    }

    @Override
    public void chatMessageSent(ArrayList<Boolean> chatIds, String chatMessage, int presetIndex) {
        DOPlayer self = snlApp.selfDOPlayer;
        chatPopup.queue(new ChatData(self.playerName, chatMessage, now(), selfAvatar(), true));
        JSONArray to = new JSONArray();
        // Bounded by the opponents found, so toggles for empty slots are ignored; index i pairs
        // with opponent i, as passed to init.
        for (int i = 0; i < opponents.size(); i++) {
            if (chatIds.get(i))
                to.put(opponents.get(i).objectID);
        }
        try {
            // Sent to the public server with the sender's id, the channel and the recipients' ids.
            pusherManager.sendBotsEvents(pusherManager.EVENT_PUBLIC_CHAT_TYPE, new JSONObject().put("playerId", self.objectID)
                    .put("channel", channel).put("to", to).put("message", chatMessage).put("presetIndex", presetIndex));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pusherChatDataReceived(final JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The avatar is found by matching the sender's id among the opponents; an unknown
                // sender keeps an empty avatar and the name carried in the message. No recipient
                // check is made.
                String avatar = "";
                for (DOPlayer opponent : opponents) {
                    if (opponent.objectID.equals(data.optString(pusherManager.PLAYER_OBJECT_ID)))
                        avatar = opponent.getAvatarImageURI(false);
                }
                ChatData chat = new ChatData(data.optString("name"), data.optString("message"), now(), avatar, false);
                chatReceived(chat);
            }
        });
    }

    /** The public server's answers, told apart by their content. */
    @Override
    public void pusherHTTPSuccess(boolean isAsyncData, int messageId, JSONObject response) {
        if (isOffline)
            return;
        // Once a channel is set, a later answer carrying one falls through to the dice and
        // objectID checks instead.
        if (response.has("channel") && channel == null) {
            channel = response.optString("channel");
            pusherManager.subscribe2PresenceChannel(channel, true, false);
            pusherManager.bindPresenceEvents();
        } else if (response.has("dice")) {
            final int dice = response.optInt("dice");
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The opponent's fling, from anywhere on the screen to anywhere.
                    float width = snlGame.getWidth(), height = snlGame.getHeight();
                    // MathUtils.random(float) returns values from 0 up to the given bound. For
                    // example, on a 1080 by 1920 game, both points fall anywhere within 1080 by
                    // 1920.
                    snlGame.diceIsThrown(dice, MathUtils.random(width), MathUtils.random(height), MathUtils.random(width), MathUtils.random(height));
                }
            });
        } else if (response.has("objectID")) {
            // A single player object, as for a specific-player request, is wrapped into an array
            // of one.
            opponentsFound(new JSONArray().put(response));
        }
    }

    @Override
    public void pusherHTTPSuccess(boolean isAsyncData, int messageId, JSONArray response) {
        // An array answer is the opponents list.
        if (!isOffline)
            opponentsFound(response);
    }

    @Override
    public void pusherHTTPFail(boolean isAsyncData) {
        connectionLost();
    }

    @Override
    public void pusherPresenceSelfSubscribed(PresenceChannel presenceChannel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sent only after subscribing, so the channel included in the request is already
                // set; requestOpponents keeps it to one request.
                requestOpponents();
            }
        });
    }

    @Override
    public void pusherAuthFailed() {
        connectionLost();
    }

    @Override
    public void pusherClientReconnecting() {
        // Even a reconnect in progress ends the match for this player.
        connectionLost();
    }

    @Override
    public void pusherClientDisconnected() {
        connectionLost();
    }

    @Override
    public void pusherConnectionError() {
        connectionLost();
    }

    @Override
    public void pusherClientConnected() {
    }

    @Override
    public void pusherOpponentSubscribed(String channelName, User user) {
    }

    @Override
    public void pusherOpponentUnsubscribed(String channelName, User user) {
    }

    /**
     * The start and the opponent throws come from the public server's HTTP answers, not from
     * channel events.
     */
    @Override
    public void pusherMatchStartReceived(JSONObject data) {
    }

    @Override
    public void pusherDiceThrownReceived(JSONObject data) {
    }

    @Override
    public void loungeCloseButtonPressed(LoungePopup loungePopup) {
        // Same order as exitPressed: set offline first, then close the lounge and the connection,
        // and then finish.
        isOffline = true;
        loungePopup.dismiss();
        pusherManager.disconnect();
        finish();
    }

    @Override
    public void loungeShareRoomNo() {
    }

    /**
     * No seats are shared and nothing is started by hand: startMatch runs by itself once opponents
     * are found.
     */
    @Override
    public void loungeStartMatchPressed(LoungePopup loungePopup) {
    }
}
