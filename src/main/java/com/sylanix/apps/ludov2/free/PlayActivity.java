/*
 * Runs the libGDX Ludo game inside a frame with a text overlay and answers the game's listener
 * calls. It keeps per-match and saved statistics, shows the exit, drop, stats and chat popups, and
 * hands each answer back to the game. Counters live in snlApp.statsData and are saved right after
 * each event, split by isOnlineGame, which subclasses override. A Play Games match runs in order:
 * current player, then a room created or joined by mode, then onRoomConnected seating everyone and
 * starting the game. After that, dice throws travel as 20-byte messages to every other
 * participant, and leaving peers become opponent drops.
 */
package com.sylanix.apps.ludov2.free;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.sylanix.apps.ludov2.free.data.ChatData;
import com.sylanix.apps.ludov2.free.data.PartStatsData;
import com.sylanix.apps.ludov2.free.data.StatsData;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;
import com.sylanix.apps.ludov2.free.game.game.SnlGame;
import com.sylanix.apps.ludov2.free.game.util.IGameListener;
import com.sylanix.apps.ludov2.free.view.ChatPopup;
import com.sylanix.apps.ludov2.free.view.CustomPopup;
import com.sylanix.apps.ludov2.free.view.ExitPopup;
import com.sylanix.apps.ludov2.free.view.StatsPopup;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the libGDX game on snlApp.gameData, prepared and saved by the launching screen. The game
 * calls the listener on its render thread, so views are touched through runOnUiThread and game
 * calls go back through postRunnable. The online hosts extend this class: they decide
 * isOnlineGame, fill the players, post snlGame.allPlayersJoined() and override the online
 * callbacks, which do nothing here. Started with IS_ONLINE_GAME (home and game settings screens),
 * it plays a Play Games real-time match itself: ONLINE_GAMEMODE 0 quick 2 players, 1 quick 3 / 4
 * players, 2 an invitation picked from the inbox, 3 friends picked to invite, 4 the invitation
 * ONLINE_INVITATION.
 */
public class PlayActivity extends AndroidApplication implements IGameListener {

    /**
     * Store package names for the exit popup's promo buttons; button i opens PROMO_APPS[i].
     */
    private static final String[] PROMO_APPS = {"com.sylanix.apps.ludoorg", "com.sylanix.apps.kcg.solitaire",
            "com.sylanix.apps.classic.snakes", "com.sylanix.games.spaceage"};

    protected SnlApplication snlApp;
    protected SnlGame snlGame;
    /**
     * Counts for this match only, shown by the stats popup, while statsData keeps the saved
     * totals.
     */
    protected PartStatsData partStatsData = new PartStatsData();
    protected int onlineGameMode;
    protected String onlineInvitation;
    private TextView messageView;
    private float screenHeight;
    /**
     * Offline matches a human won in this activity, handed to saveGameOverData when the game ends.
     */
    private int matchWins = 0;
    /**
     * The colour playerHasWon was last told of, read by onlinePlayerSelfHasWon to find the
     * finishing place.
     */
    private GameData.CoinType lastWinner;

    /**
     * Request codes that tell the two Play Games pickers apart in onActivityResult.
     */
    private static final int REQUEST_INVITATION_INBOX = 9010;
    private static final int REQUEST_SELECT_OPPONENTS = 9011;
    /**
     * The participant at index i of the sorted id list plays SEATS[i].
     */
    protected static final GameData.CoinType[] SEATS = {GameData.CoinType.GREEN, GameData.CoinType.RED,
            GameData.CoinType.BLUE, GameData.CoinType.YELLOW};
    private RealTimeMultiplayerClient realTimeClient;
    private RoomConfig roomConfig;
    private Room room;
    private String selfPlayerId;
    private String selfParticipantId;
    /**
     * Participant id to colour, filled on room connect and used to turn leaving peers into dropped
     * colours.
     */
    private final Map<String, GameData.CoinType> seats = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snlApp = (SnlApplication) getApplication();
        // Loaded before the game can report any event, since every callback adds to these totals.
        snlApp.loadStatsData();
        onlineGameMode = getIntent().getIntExtra("ONLINE_GAMEMODE", 0);
        onlineInvitation = getIntent().getStringExtra("ONLINE_INVITATION");
        // isOnlineGame runs here, inside the subclass's super.onCreate call, so an override must
        // not depend on state the subclass sets afterwards.
        partStatsData.isOnlineMatch = isOnlineGame();
        snlGame = new SnlGame(snlApp.gameData, isOnlineGame(), this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        FrameLayout layout = new FrameLayout(this);
        layout.addView(initializeForView(snlGame, config));
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        // White text on semi-transparent black, laid over the game view; displayMessage moves and
        // fills it.
        messageView.setBackgroundColor(0x99000000);
        layout.addView(messageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        if (getIntent().getBooleanExtra("IS_ONLINE_GAME", false))
            startPlayGamesMatch();
    }

    /**
     * Every device plays the same board and entry rule, as the online settings screen shows them.
     */
    private void startPlayGamesMatch() {
        // Set before any room exists so the game on every device uses the same board and entry
        // rule.
        snlApp.gameData.boardType = GameData.BoardType.PRO;
        snlApp.gameData.enterBoardWithMagicNo = true;
        realTimeClient = Games.getRealTimeMultiplayerClient(this, snlApp.googleSignInAccount);
        // The player id is fetched first because onRoomConnected needs it to find this device's
        // participant id.
        Games.getPlayersClient(this, snlApp.googleSignInAccount).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                selfPlayerId = player.getPlayerId();
                switch (onlineGameMode) {
                    case 0:
                    case 1:
                        // Mode 0 looks for exactly one automatched opponent, 2 players, and mode 1
                        // for two or three, 3 or 4 players, with no exclusive role mask.
                        roomConfig = newRoomConfig().setAutoMatchCriteria(onlineGameMode == 0
                                ? RoomConfig.createAutoMatchCriteria(1, 1, 0) : RoomConfig.createAutoMatchCriteria(2, 3, 0)).build();
                        realTimeClient.create(roomConfig);
                        break;
                    case 2:
                        Games.getInvitationsClient(PlayActivity.this, snlApp.googleSignInAccount).getInvitationInboxIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, REQUEST_INVITATION_INBOX);
                            }
                        });
                        break;
                    case 3:
                        // Lets the player choose 1 to 3 opponents to invite.
                        realTimeClient.getSelectOpponentsIntent(1, 3).addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, REQUEST_SELECT_OPPONENTS);
                            }
                        });
                        break;
                    default:
                        // Mode 4, and any number above it, joins the invitation passed in
                        // ONLINE_INVITATION.
                        joinPlayGamesMatch(onlineInvitation);
                        break;
                }
            }
        });
    }

    private void joinPlayGamesMatch(String invitationId) {
        roomConfig = newRoomConfig().setInvitationIdToAccept(invitationId).build();
        realTimeClient.join(roomConfig);
    }

    /**
     * A cancelled inbox or opponent choice leaves the match screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass.
        if (requestCode != REQUEST_INVITATION_INBOX && requestCode != REQUEST_SELECT_OPPONENTS)
            return;
        // Cancelling, or OK without a result intent, leaves the match screen.
        if (resultCode != RESULT_OK || data == null) {
            finish();
        } else if (requestCode == REQUEST_INVITATION_INBOX) {
            joinPlayGamesMatch(data.getStringExtra(Multiplayer.EXTRA_INVITATION));
        } else {
            roomConfig = newRoomConfig().addPlayersToInvite(data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS)).build();
            realTimeClient.create(roomConfig);
        }
    }

    /**
     * Seats go by participant id in turn order from green, the same on every device. Throws come
     * in as {value, start x, start y, end x, end y}.
     */
    private RoomConfig.Builder newRoomConfig() {
        // Every room made here, created or joined, shares these callbacks, so both paths behave
        // alike once connected.
        return RoomConfig.builder(new RoomUpdateCallback() {
            @Override
            public void onRoomCreated(int statusCode, Room createdRoom) {
                // Stored as soon as the room exists, so exitPressed can leave it and throws can be
                // sent.
                room = createdRoom;
            }

            @Override
            public void onJoinedRoom(int statusCode, Room joinedRoom) {
                room = joinedRoom;
            }

            @Override
            public void onRoomConnected(int statusCode, Room connectedRoom) {
                // Sorting makes every device agree on seats: with ids p_b, p_a, p_c, p_a plays
                // green, p_b red and p_c blue.
                List<String> ids = connectedRoom.getParticipantIds();
                Collections.sort(ids);
                selfParticipantId = connectedRoom.getParticipantId(selfPlayerId);
                // A participant beyond the fourth gets no seat.
                for (int i = 0; i < ids.size() && i < SEATS.length; i++) {
                    seats.put(ids.get(i), SEATS[i]);
                    getPlayerData(SEATS[i]).setData(connectedRoom.getParticipant(ids.get(i)).getDisplayName(), GameData.PlayerType.PLAYER,
                            ids.get(i).equals(selfParticipantId) ? GameData.PlayerStatus.SELF : GameData.PlayerStatus.OPPONENT, i, "");
                }
                // Green, the first sorted id, always starts.
                snlApp.gameData.whoIsTurnNow = GameData.CoinType.GREEN;
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        snlGame.allPlayersJoined();
                    }
                });
            }
        }).setOnMessageReceivedListener(new OnRealTimeMessageReceivedListener() {
            @Override
            public void onRealTimeMessageReceived(RealTimeMessage message) {
                // Read in the order onlineEventDiceIsThrown writes, an int then four floats,
                // big-endian on both sides as ByteBuffer's default.
                final ByteBuffer b = ByteBuffer.wrap(message.getMessageData());
                final int value = b.getInt();
                final float startX = b.getFloat(), startY = b.getFloat(), endX = b.getFloat(), endY = b.getFloat();
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        snlGame.diceIsThrown(value, startX, startY, endX, endY);
                    }
                });
            }
        }).setRoomStatusUpdateCallback(new RoomStatusUpdateCallback() {
            @Override
            public void onPeerLeft(Room leftRoom, List<String> participantIds) {
                // Ids without a seat are skipped; each seated one is reported by its colour
                // ordinal on the game thread.
                for (String id : participantIds) {
                    final GameData.CoinType seat = seats.get(id);
                    if (seat != null)
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                snlGame.opponentPlayerGotDisconnected(seat.ordinal());
                            }
                        });
                }
            }

            @Override
            public void onDisconnectedFromRoom(Room leftRoom) {
                // Losing the room counts as this player's disconnection.
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        snlGame.selfPlayerGotDisconnected();
                    }
                });
            }
        });
    }

    /**
     * The one place that decides whether this host plays online; hosts that only play online
     * return true.
     */
    protected boolean isOnlineGame() {
        // An absent extra reads as false, so a plain launch plays offline.
        return getIntent().getBooleanExtra("IS_ONLINE_GAME", false);
    }

    /**
     * The chat of the hosts that have one: the open popup, and the lines kept while it is closed.
     */
    protected ChatPopup chatPopup;
    /**
     * Lines kept while the popup is closed; a subclass hands the list to each new popup.
     */
    protected final List<ChatData> chatDataList = new ArrayList<>();

    protected static String now() {
        // A 12-hour clock with an AM/PM marker, for chat timestamps.
        return DateFormat.format("hh:mm a", new Date()).toString();
    }

    protected String selfAvatar() {
        return snlApp.selfDOPlayer.getAvatarImageURI(snlApp.getLastSetDOAvatarType());
    }

    /**
     * A line from another player goes to the open chat; with the chat closed it is kept and the
     * message button tells of it. Runs on the UI thread.
     */
    protected void chatReceived(ChatData chat) {
        // isShowing catches a popup that was built but is no longer on screen.
        if (chatPopup != null && chatPopup.isShowing()) {
            chatPopup.queue(chat);
        } else {
            chatDataList.add(chat);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The game is told on its own thread so it can flag the message button.
                    snlGame.newMessageHasCome();
                }
            });
        }
    }

    public void chatCloseButtonPressed(ChatPopup chatPopup) {
        // Clearing the field makes chatReceived keep later lines in chatDataList.
        chatPopup.dismiss();
        this.chatPopup = null;
    }

    protected PlayerData getPlayerData(GameData.CoinType coinType) {
        // Any colour other than green, red or blue maps to yellow.
        switch (coinType) {
            case GREEN:
                return snlApp.gameData.greenPlayerData;
            case RED:
                return snlApp.gameData.redPlayerData;
            case BLUE:
                return snlApp.gameData.bluePlayerData;
            default:
                return snlApp.gameData.yellowPlayerData;
        }
    }

    @Override
    public void onBackPressed() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // The game decides what a back press means, so the press is passed to its thread.
                snlGame.backPressedByUser();
            }
        });
    }

    /**
     * The first to reach home wins the match; a win by the computer counts as a lost match.
     */
    @Override
    public void playerHasWon(GameData.CoinType coinType, boolean isComputer, boolean isOnlineSelf) {
        // Set before the check so a later finisher still reaches onlinePlayerSelfHasWon with its
        // own colour.
        lastWinner = coinType;
        // Only the first coin home, position 0, counts as a match win; a second or third finisher
        // changes no totals here.
        if (getPlayerData(coinType).coinPosition != 0)
            return;
        StatsData stats = snlApp.statsData;
        boolean online = isOnlineGame();
        switch (coinType) {
            case GREEN:
                if (online) stats.totalOnlineMatchesWonGreen++; else stats.totalOfflineMatchesWonGreen++;
                break;
            case RED:
                if (online) stats.totalOnlineMatchesWonRed++; else stats.totalOfflineMatchesWonRed++;
                break;
            case BLUE:
                if (online) stats.totalOnlineMatchesWonBlue++; else stats.totalOfflineMatchesWonBlue++;
                break;
            case YELLOW:
                if (online) stats.totalOnlineMatchesWonYellow++; else stats.totalOfflineMatchesWonYellow++;
                break;
        }
        snlApp.saveCoinWinningStatsData();
        // Offline the match counts once: lost if the computer won, otherwise won and added to
        // matchWins; online places are counted in onlinePlayerSelfHasWon.
        if (!online) {
            if (isComputer) {
                stats.totalOfflineMatchesLost++;
            } else {
                stats.totalOfflineMatchesWon++;
                matchWins++;
            }
            snlApp.saveMatchWinningStatsData();
        }
    }

    /**
     * An offline match ends with its coins back on the launch pad, so no game is left to resume. A
     * won match goes to Play Games.
     */
    @Override
    public void gameOver() {
        if (!isOnlineGame()) {
            // saveGameOverData gets this session's wins, and a Play Games score is set only if
            // there was at least one.
            snlApp.saveGameOverData(matchWins);
            if (matchWins > 0)
                snlApp.setGPGSScore();
        }
    }

    @Override
    public void diceIsThrown(int diceValue, boolean isSelfPlayer) {
        StatsData s = snlApp.statsData;
        PartStatsData p = partStatsData;
        boolean online = isOnlineGame();
        // Each face adds to the match counter and to the saved online or offline counter for self
        // or opponents; a value outside 1 to 6 counts nothing, but the totals are still saved.
        switch (diceValue) {
            case 1:
                if (isSelfPlayer) { p.diceCountYou1++; if (online) s.diceCountOnlineYou1++; else s.diceCountOfflineYou1++; }
                else { p.diceCountOppo1++; if (online) s.diceCountOnlineOppo1++; else s.diceCountOfflineAnd1++; }
                break;
            case 2:
                if (isSelfPlayer) { p.diceCountYou2++; if (online) s.diceCountOnlineYou2++; else s.diceCountOfflineYou2++; }
                else { p.diceCountOppo2++; if (online) s.diceCountOnlineOppo2++; else s.diceCountOfflineAnd2++; }
                break;
            case 3:
                if (isSelfPlayer) { p.diceCountYou3++; if (online) s.diceCountOnlineYou3++; else s.diceCountOfflineYou3++; }
                else { p.diceCountOppo3++; if (online) s.diceCountOnlineOppo3++; else s.diceCountOfflineAnd3++; }
                break;
            case 4:
                if (isSelfPlayer) { p.diceCountYou4++; if (online) s.diceCountOnlineYou4++; else s.diceCountOfflineYou4++; }
                else { p.diceCountOppo4++; if (online) s.diceCountOnlineOppo4++; else s.diceCountOfflineAnd4++; }
                break;
            case 5:
                if (isSelfPlayer) { p.diceCountYou5++; if (online) s.diceCountOnlineYou5++; else s.diceCountOfflineYou5++; }
                else { p.diceCountOppo5++; if (online) s.diceCountOnlineOppo5++; else s.diceCountOfflineAnd5++; }
                break;
            case 6:
                if (isSelfPlayer) { p.diceCountYou6++; if (online) s.diceCountOnlineYou6++; else s.diceCountOfflineYou6++; }
                else { p.diceCountOppo6++; if (online) s.diceCountOnlineOppo6++; else s.diceCountOfflineAnd6++; }
                break;
        }
        // Saved after every throw, so the counts outlast an activity that ends mid-match.
        if (online)
            snlApp.saveDiceOutcomesOnlineStatsData();
        else
            snlApp.saveDiceOutcomesOfflineStatsData();
    }

    @Override
    public void gameStarted() {
        // A resumed match was already counted when it first started.
        if (getIntent().getBooleanExtra("LAST_PLAYED_MATCH", false))
            return;
        if (isOnlineGame())
            snlApp.statsData.totalOnlineMatchesPlayed++;
        else
            snlApp.statsData.totalOfflineMatchesPlayed++;
        snlApp.saveMatchWinningStatsData();
    }

    @Override
    public void opponentToRollDice(GameData.CoinType coinType) {
    }

    @Override
    public void selfPlayerToRollDice() {
    }

    @Override
    public void onlineEventDiceIsThrown(int diceValue, float startX, float startY, float endX, float endY) {
        // Without a room, as in offline play, nothing is sent.
        if (room == null)
            return;
        // 4 bytes for the int and 4 for each of the four floats make 20.
        byte[] message = ByteBuffer.allocate(20).putInt(diceValue).putFloat(startX).putFloat(startY).putFloat(endX).putFloat(endY).array();
        // Each other participant gets its own reliable message; self is skipped because the throw
        // started here.
        for (String id : room.getParticipantIds())
            if (!id.equals(selfParticipantId))
                realTimeClient.sendReliableMessage(message, room.getRoomId(), id);
    }

    /**
     * The finishing place is the self coin's position in the house (0 for the first), the coin
     * playerHasWon was just told of; a first place is a won match, which goes to the total wins and
     * to Play Games.
     */
    @Override
    public void onlinePlayerSelfHasWon(int playersStillPlaying) {
        StatsData stats = snlApp.statsData;
        // Position 0 is first, 1 second and anything higher third; only a first place adds to
        // total wins and Play Games.
        switch (getPlayerData(lastWinner).coinPosition) {
            case 0:
                stats.totalOnlineMatchesWon1++;
                snlApp.addTotalWinsData(1);
                snlApp.setGPGSScore();
                break;
            case 1:
                stats.totalOnlineMatchesWon2++;
                break;
            default:
                stats.totalOnlineMatchesWon3++;
                break;
        }
        snlApp.saveMatchWinningStatsData();
    }

    @Override
    public void showChatDialog() {
    }

    @Override
    public void showExitPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ExitPopup exitPopup = new ExitPopup(PlayActivity.this);
                // Close and No share one listener, both telling the game the player stays.
                View.OnClickListener stay = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitPopup.dismiss();
                        answerExitPopup(false);
                    }
                };
                exitPopup.setCloseButton(stay);
                exitPopup.show();
                exitPopup.setNoButton(stay);
                exitPopup.setYesButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitPopup.dismiss();
                        answerExitPopup(true);
                    }
                });
                for (int i = 0; i < PROMO_APPS.length; i++) {
                    final String app = PROMO_APPS[i];
                    // i is the popup's promo slot, matching the order of PROMO_APPS.
                    exitPopup.setPromoAppButton(i, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A market: URI opens the app's store page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
                        }
                    });
                }
            }
        });
    }

    private void answerExitPopup(final boolean isYes) {
        // The answer goes back to the game thread, which owns snlGame.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                snlGame.popupExitPressed(isYes);
            }
        });
    }

    @Override
    public void showLastOpponentDropPopup(int totalOpponentsDropped) {
        showDropPopup("Opponents Dropped!..", "All your opponents got dropped from match, Do you want to continue with Android?", true);
    }

    @Override
    public void showSelfPlayerDropPopup() {
        showDropPopup("Disconnected!..", "You got disconnected from the match, Do you want to continue the same match with Android?", false);
    }

    /**
     * A two-button popup that cannot be cancelled, so the player must choose Continue or Exit.
     */
    private void showDropPopup(final String title, final String message, final boolean isOpponentDrop) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CustomPopup dropPopup = new CustomPopup(PlayActivity.this, 2);
                dropPopup.setCancelable(false);
                dropPopup.setTitle(title);
                dropPopup.setMessage(message);
                dropPopup.show();
                dropPopup.setPopupButton(0, "Continue", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropPopup.dismiss();
                        answerDropPopup(isOpponentDrop, true);
                    }
                });
                dropPopup.setPopupButton(1, "Exit", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropPopup.dismiss();
                        answerDropPopup(isOpponentDrop, false);
                    }
                });
            }
        });
    }

    private void answerDropPopup(final boolean isOpponentDrop, final boolean isContinue) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // isOpponentDrop picks which of the game's two drop answers receives the choice.
                if (isOpponentDrop)
                    snlGame.popupLastOpponentDropPressed(isContinue);
                else
                    snlGame.popupSelfPlayerDropPressed(isContinue);
            }
        });
    }

    @Override
    public void exitPressed() {
        // A room, if there is one, is left before the activity finishes.
        if (room != null)
            realTimeClient.leave(roomConfig, room.getRoomId());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void displayMessage(final String message, final MessageLocation messagePosition) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
                // TOP, MIDDLE and any other location map to top, vertical centre and bottom.
                params.gravity = messagePosition == MessageLocation.TOP ? Gravity.TOP : messagePosition == MessageLocation.MIDDLE ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
                // The board's top edge is 6.25 % of the height down, just below the button row.
                params.topMargin = messagePosition == MessageLocation.TOP ? (int) (screenHeight * 0.0625f) : 0;
                messageView.setLayoutParams(params);
                messageView.setText(message);
            }
        });
    }

    @Override
    public void screenDimensionsSet(float width, float height) {
        // Until this is called screenHeight is 0, so a top message gets no margin.
        screenHeight = height;
    }

    @Override
    public void ratingButtonPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens this app's own store page and records that the user rated.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                snlApp.setUserRated();
            }
        });
    }

    @Override
    public void statsButtonPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new StatsPopup(PlayActivity.this, partStatsData).show();
            }
        });
    }

    /**
     * Saves the cells and the next turn after each move, so an unfinished offline match can be
     * resumed.
     */
    @Override
    public void scoreUpdated() {
        // Online matches are never saved for resuming.
        if (!isOnlineGame())
            snlApp.saveGameScoreAndStatus();
    }
}
