/*
 * Runs a Bluetooth Ludo match on top of the shared play screen. A host waits for guests, gives
 * each one a colour and then sends each its own view of the match. A guest picks a paired host,
 * takes the colour and match it is sent, and starts. Every link event arrives through the
 * main-looper handler, which rebuilds newline-ended lines from byte chunks and dispatches them;
 * dice throws and chat lines go out through relay and send, so guests only talk to the host and
 * the host fans lines out. isStarted separates lobby failures, which end the activity, from drops
 * during play, and isExiting silences everything once the activity is leaving.
 */
package com.sylanix.apps.ludov2.free;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.sylanix.apps.ludov2.free.data.ChatData;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.GameDataBT;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;
import com.sylanix.apps.ludov2.free.view.BTAcceptDialog;
import com.sylanix.apps.ludov2.free.view.BTConnectDialog;
import com.sylanix.apps.ludov2.free.view.ChatPopup;
import com.sylanix.apps.ludov2.free.view.IChatPopup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A match between paired devices: BT_MODE 1, 2 or 3 hosts it for 2, 3 or 4 players, 4 joins one.
 * The host plays green and is linked to each guest; the devices send lines ending in a newline:
 * COLOR:o (the guest's colour), GAME:data (the match as the guest sees it, GameDataBT in Base64),
 * DICE:o:value:startX:startY:endX:endY, DROP:o and CHAT:o:to:text, where o is the sender's or the
 * dropped player's CoinType ordinal and to the ordinals a message is for. The host passes each
 * guest's lines on to the other guests.
 */
public class BluetoothActivity extends PlayActivity implements IChatPopup {

    private static final String TAG = "WHILOGS";
    /**
     * The digits of all four CoinType ordinals; as a recipient list it lets relay reach every
     * guest except the sender.
     */
    private static final String EVERYONE = "0123";
    /**
     * BTService numbers its links 0 host, 1 red, 2 blue and 3 yellow.
     */
    private static final GameData.CoinType[] LINK_COINS = {GameData.CoinType.GREEN, GameData.CoinType.RED,
            GameData.CoinType.BLUE, GameData.CoinType.YELLOW};

    private BTService bt;
    /**
     * isStarted turns true when the match begins and decides whether a lost link ends the lobby or
     * counts as a drop; isExiting, once set, stops handler dispatch and all sending.
     */
    private boolean isHost, isStarted, isExiting;
    /**
     * Green until a guest's COLOR line sets its own colour; the host always keeps green.
     */
    private GameData.CoinType self = GameData.CoinType.GREEN;
    private String selfName;
    /**
     * Joined guests by colour, in join order; the host starts and relays to only these, and a
     * dropped guest is removed.
     */
    private final Map<GameData.CoinType, String> guests = new LinkedHashMap<>();
    private BTAcceptDialog acceptDialog;
    private BTConnectDialog connectDialog;
    /**
     * Bytes of the incoming line so far, kept across handler messages because one line can be
     * split over several reads.
     */
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    /**
     * The other players offered in the chat popup, in colour order; index i matches the i-th entry
     * of the ids the popup reports back.
     */
    private final PlayerData[] chatPlayers = new PlayerData[3];

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Closing the links makes BTService report them failed or lost.
            if (isExiting)
                return;
            // The handler runs on the main looper, so these cases never overlap each other or the
            // runOnUiThread blocks below that read guests.
            switch (msg.what) {
                case 0:
                    // THREAD is the link index, turned into the colour of the guest, or on a guest
                    // the host, whose link ended.
                    linkLost(LINK_COINS[msg.getData().getInt("THREAD")]);
                    break;
                case 1:
                    if (!isStarted)
                        lobbyFailed();
                    break;
                case 2:
                    joined(msg.getData().getString("NAME", ""));
                    break;
                case 4:
                    // Each newline completes one line, which is decoded with the default charset
                    // and dispatched; bytes after the last newline wait in line for the next
                    // chunk.
                    for (byte b : (byte[]) msg.obj) {
                        if (b != '\n') {
                            line.write(b);
                            continue;
                        }
                        String text = new String(line.toByteArray());
                        line.reset();
                        lineReceived(text);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing BT_MODE reads as 0, which is below 4 and so also takes the host path.
        int mode = getIntent().getIntExtra("BT_MODE", 0);
        isHost = mode < 4;
        bt = new BTService(handler);
        selfName = snlApp.getBTSelfName(bt.getSelfDeviceName());
        if (isHost) {
            // mode + 1 is the player count, 2 to 4, and mode itself is the number of guests such a
            // match holds.
            acceptDialog = new BTAcceptDialog(this, mode + 1);
            acceptDialog.setCancelable(false);
            acceptDialog.show();
            acceptDialog.setSelfDeviceName(selfName);
            bt.accept(mode);
        } else
            pickHost();
    }

    @Override
    protected boolean isOnlineGame() {
        return true;
    }

    private void pickHost() {
        // names[i] is the name of devices[i], so the index the list returns picks the device to
        // connect to.
        final BluetoothDevice[] devices = snlApp.getPairedDevices().toArray(new BluetoothDevice[0]);
        String[] names = new String[devices.length];
        for (int i = 0; i < devices.length; i++)
            names[i] = devices[i].getName();
        new AlertDialog.Builder(this).setTitle("Select the host device")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connectDialog = new BTConnectDialog(BluetoothActivity.this);
                        connectDialog.setCancelable(false);
                        connectDialog.show();
                        connectDialog.setSelfDeviceName(selfName);
                        bt.connect(devices[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the list without a choice leaves the activity.
                        playerCanceledTheMatch();
                    }
                }).show();
    }

    private void joined(String name) {
        if (isHost) {
            // The accept dialog chooses the newcomer's colour; only that guest is told it, and
            // this comes before any GAME line.
            GameData.CoinType coinType = acceptDialog.playerHadJoined(name);
            guests.put(coinType, name);
            send(coinType, "COLOR:" + coinType.ordinal());
        } else
            connectDialog.playerHadJoined(name);
    }

    public void playerCanceledTheMatch() {
        isExiting = true;
        bt.exit();
        finish();
    }

    private void lobbyFailed() {
        Toast.makeText(this, "Bluetooth connection failed!..", Toast.LENGTH_LONG).show();
        playerCanceledTheMatch();
    }

    /**
     * Fills the players from the lobby and sends each guest the match with itself as SELF.
     */
    public void hostWantsToStartTheMatch() {
        acceptDialog.dismiss();
        // The host's own seat becomes SELF, each joined guest's seat an OPPONENT under its device
        // name, and every empty seat is muted.
        for (GameData.CoinType c : GameData.CoinType.values()) {
            PlayerData p = getPlayerData(c);
            if (c == self)
                p.setData(selfName, GameData.PlayerType.PLAYER, GameData.PlayerStatus.SELF, p.coinPosition, "");
            else if (guests.containsKey(c))
                p.setData(guests.get(c), GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT, p.coinPosition, "");
            else
                p.mute();
        }
        // Each guest gets the match data with green as OPPONENT and its own seat as SELF; the
        // default case is yellow, since a guest is never green.
        for (GameData.CoinType guest : guests.keySet()) {
            GameDataBT data = snlApp.gameData.getBluetoothData();
            data.greenPlayerStatus = GameData.PlayerStatus.OPPONENT.getValue();
            switch (guest) {
                case RED:
                    data.redPlayerStatus = GameData.PlayerStatus.SELF.getValue();
                    break;
                case BLUE:
                    data.bluePlayerStatus = GameData.PlayerStatus.SELF.getValue();
                    break;
                default:
                    data.yellowPlayerStatus = GameData.PlayerStatus.SELF.getValue();
                    break;
            }
            try {
                send(guest, "GAME:" + Base64.encodeToString(data.serialize(), Base64.NO_WRAP));
            } catch (IOException e) {
                Log.e(TAG, "game data not serialized", e);
            }
        }
        // The host's match starts only after every guest has been sent its GAME line.
        startMatch();
    }

    /**
     * The game screen was built before the lobby settled the players and the board, so it is
     * built again on the match's data.
     */
    private void startMatch() {
        // From here on a lost link is a drop, not a failed lobby.
        isStarted = true;
        postRunnable(new Runnable() {
            @Override
            public void run() {
                snlGame.setScreen("GameScreen");
                snlGame.allPlayersJoined();
            }
        });
    }

    private void lineReceived(String text) {
        // The limit of 4 keeps any colons inside a chat text in f[3]; the DICE case splits again
        // without a limit because it has seven fields.
        String[] f = text.split(":", 4);
        switch (f[0]) {
            case "COLOR":
                // The ordinal indexes CoinType.values(), so 2 makes this guest BLUE.
                self = GameData.CoinType.values()[Integer.parseInt(f[1])];
                connectDialog.playerColorAssigned(self);
                break;
            case "GAME":
                try {
                    snlApp.gameData.setBluetoothData(GameDataBT.deserialize(Base64.decode(f[1], Base64.NO_WRAP)));
                } catch (IOException | ClassNotFoundException e) {
                    // Match data that cannot be decoded is handled as a failed connection.
                    lobbyFailed();
                    return;
                }
                connectDialog.dismiss();
                startMatch();
                break;
            case "DICE":
                final String[] d = text.split(":");
                // On the host this passes a guest's throw to every other guest; on a guest the
                // sender is never self, so nothing goes out.
                relay(text, GameData.CoinType.values()[Integer.parseInt(d[1])], EVERYONE);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        snlGame.diceIsThrown(Integer.parseInt(d[2]), Float.parseFloat(d[3]), Float.parseFloat(d[4]),
                                Float.parseFloat(d[5]), Float.parseFloat(d[6]));
                    }
                });
                break;
            case "DROP":
                // Guests learn of drops only through the host's DROP line.
                opponentDropped(Integer.parseInt(f[1]));
                break;
            case "CHAT":
                GameData.CoinType from = GameData.CoinType.values()[Integer.parseInt(f[1])];
                relay(text, from, f[2]);
                // A green host receiving CHAT:1:03:hi from red relays it to yellow, since 3 is
                // listed and yellow is not the sender, and shows it itself because 0 is listed.
                if (f[2].indexOf(Character.forDigit(self.ordinal(), 10)) >= 0) {
                    chatReceived(new ChatData(getPlayerData(from).name, f[3], now(), "", false));
                }
                break;
        }
    }

    private void linkLost(GameData.CoinType coinType) {
        // Before the start any lost link ends the lobby; a guest's only link is to the host, so
        // during play losing it means this player is disconnected.
        if (!isStarted)
            lobbyFailed();
        else if (!isHost)
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    snlGame.selfPlayerGotDisconnected();
                }
            });
        else if (guests.remove(coinType) != null) {
            // remove returned the guest, so each drop is handled once; passing the dropped colour
            // as sender keeps relay from addressing it while the other guests get the DROP line.
            relay("DROP:" + coinType.ordinal(), coinType, EVERYONE);
            opponentDropped(coinType.ordinal());
        }
    }

    private void opponentDropped(final int coinType) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                snlGame.opponentPlayerGotDisconnected(coinType);
            }
        });
    }

    /**
     * The host passes a line on to the guests it is for, except its sender; a guest sends only its
     * own lines, to the host.
     */
    private void relay(String text, GameData.CoinType from, String to) {
        // A guest forwards only its own lines, so lines it receives from the host are never echoed
        // back.
        if (!isHost) {
            if (from == self)
                send(GameData.CoinType.GREEN, text);
            return;
        }
        // Example: a throw from blue with EVERYONE goes to red and yellow but not back to blue.
        for (GameData.CoinType guest : guests.keySet())
            if (guest != from && to.indexOf(Character.forDigit(guest.ordinal(), 10)) >= 0)
                send(guest, text);
    }

    private void send(GameData.CoinType to, String text) {
        if (isExiting)
            return;
        // The newline ends the line for the receiver's handler, so text must not hold one;
        // chatMessageSent replaces them in chats.
        text += "\n";
        switch (to) {
            // On a guest, green names its one link, the host's.
            case GREEN:
                bt.sendDataToHost(text);
                break;
            case RED:
                bt.sendStringToRedGuest(text);
                break;
            case BLUE:
                bt.sendStringToBlueGuest(text);
                break;
            default:
                bt.sendStringToYellowGuest(text);
                break;
        }
    }

    @Override
    public void onlineEventDiceIsThrown(final int diceValue, final float startX, final float startY, final float endX, final float endY) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, the handler's thread, before relay reads guests.
                relay("DICE:" + self.ordinal() + ":" + diceValue + ":" + startX + ":" + startY + ":" + endX + ":" + endY, self, EVERYONE);
            }
        });
    }

    @Override
    public void gameStarted() {
        super.gameStarted();
        // Records that a Bluetooth match was played, after the base class counts the match.
        snlApp.setBluethoothPlayed();
    }

    @Override
    public void showChatDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a shorter player list leaves no entries from an earlier
                // opening.
                Arrays.fill(chatPlayers, null);
                int n = 0;
                // Every seat other than self whose type is not NONE, in colour order, up to three.
                for (GameData.CoinType c : GameData.CoinType.values())
                    if (c != self && getPlayerData(c).type != GameData.PlayerType.NONE)
                        chatPlayers[n++] = getPlayerData(c);
                chatPopup = new ChatPopup(BluetoothActivity.this, BluetoothActivity.this, chatDataList, !isHost);
                chatPopup.init(chatPlayers[0], chatPlayers[1], chatPlayers[2]);
                chatPopup.show();
            }
        });
    }

    @Override
    public void chatMessageSent(ArrayList<Boolean> chatIds, String chatMessage, int presetIndex) {
        String to = "";
        // With chatPlayers red, blue, yellow and chatIds true, false, true, to becomes "13".
        for (int i = 0; i < chatPlayers.length; i++)
            if (chatIds.get(i) && chatPlayers[i] != null)
                to += chatPlayers[i].coinType.ordinal();
        // Newlines become spaces so the message cannot end the line early; relay sends it to the
        // host, or on the host to the listed guests.
        relay("CHAT:" + self.ordinal() + ":" + to + ":" + chatMessage.replace('\n', ' '), self, to);
        // The sender's own copy goes straight into the open popup, marked as its own.
        chatPopup.queue(new ChatData(selfName, chatMessage, now(), "", true));
    }

    @Override
    public void exitPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerCanceledTheMatch();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // isExiting is set before bt.exit so the failures that closing the links reports are
        // ignored.
        isExiting = true;
        bt.exit();
        super.onDestroy();
    }
}
