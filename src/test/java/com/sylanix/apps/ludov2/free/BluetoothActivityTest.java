/*
 * Drives BluetoothActivity and its settings screen end to end, with the test playing the other
 * phones. Each Far wraps one shadow socket: a daemon thread collects what the activity writes into
 * a line list, and send writes lines for the activity to read. The activity's Bluetooth work runs
 * on its own threads, so tests step the game through waitFor until an expected state or message
 * appears. Messages are text lines such as COLOR:n, GAME:<Base64 data>, DICE:<player>:<value>
 * followed by four fling coordinates, CHAT and DROP. In these tests n is a coin colour code: 1
 * green, 2 red, 3 blue.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.data.PartStatsData;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.GameData.CoinType;
import com.sylanix.apps.ludov2.free.game.data.GameData.PlayerStatus;
import com.sylanix.apps.ludov2.free.game.data.GameDataBT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * BluetoothActivity as host or guest, the test playing the far devices through the Bluetooth
 * shadows' socket streams.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

    /**
     * The four coordinates appended after a dice value, the same four numbers the pause test
     * passes to diceIsThrown after its value.
     */
    private static final String FLING = ":185.0:636.0:210.0:690.0";

    private SnlApplication app;
    /**
     * Created by start for each activity under test. waitFor steps it, so start must run before
     * any waitFor.
     */
    private GameDriver<BluetoothActivity> d;

    @Before
    public void setUp() {
        app = (SnlApplication) RuntimeEnvironment.getApplication();
        // Game data is reset so that nothing carries over from an earlier activity or test.
        app.resetGameData();
        // A fixed seed makes the test's own guest throws from MathUtils.random repeat on every
        // run.
        MathUtils.random.setSeed(1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This name is what the host shows for itself in the lobby and sends as green's name in
        // the game data.
        BluetoothAdapter.getDefaultAdapter().setName("My phone");
    }

    /** The far end of one link: it reads what the activity sends and writes what it receives. */
    private class Far {
        /**
         * Bytes written here come out of the socket's input stream on the activity's side.
         */
        final PipedOutputStream out;
        /**
         * Copy-on-write because the reader thread appends while the test thread iterates and
         * removes.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();

        Far(BluetoothSocket socket) {
            out = shadowOf(socket).getInputStreamFeeder();
            final BufferedReader in = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink()));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; )
                        lines.add(line);
                } catch (IOException e) {
                    // the test is over
                }
            });
            // Daemon, so a reader still blocked at the end of the test does not keep the JVM
            // running.
            reader.setDaemon(true);
            reader.start();
        }

        void send(String line) throws IOException {
            out.write((line + "\n").getBytes());
            out.flush();
        }

        /** The first line not yet taken that starts with prefix. */
        String next(String prefix) throws Exception {
            // Waits, stepping frames, until a matching line exists. Lines with other prefixes stay
            // in the list for later calls.
            waitFor(() -> count(prefix) > 0);
            for (String line : lines)
                if (line.startsWith(prefix) && lines.remove(line))
                    return line;
            return null;
        }

        /**
         * Counts matches without taking them, so it can check a total afterwards or confirm that
         * none came.
         */
        long count(String prefix) {
            return lines.stream().filter(l -> l.startsWith(prefix)).count();
        }

        /** The device goes: the last writer of the link ends, so reading it fails as on a device. */
        void leave() throws Exception {
            // The activity first reads the empty line. The sending thread is then joined, so the
            // pipe's last writer is a finished thread, and the next read fails instead of
            // blocking.
            Thread t = new Thread(() -> {
                try {
                    send("");
                } catch (IOException e) {
                    // Wrapped because a Runnable lambda cannot throw a checked exception.
                    throw new RuntimeException(e);
                }
            });
            t.start();
            t.join();
        }
    }

    /** BTService works on its own threads: frames run until the condition holds, 10 s at most. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall time from the first check; once it passes, the assert fails
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // One game step per round, then a 2 ms sleep so BTService's threads can run between
            // steps.
            d.step(1);
            Thread.sleep(2);
        }
    }

    private static BluetoothDevice phone(int n, String name) {
        // Only a single digit is appended to the address, so n must be 0 to 9 for the address to
        // stay valid.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + n);
        shadowOf(device).setName(name);
        return device;
    }

    /** The Bluetooth settings screen with these paired devices, one of its buttons pressed. */
    private GameSettingsActivity settings(int button, BluetoothDevice... paired) {
        // Replaces the whole bonded set on each call, so devices from an earlier call do not
        // linger.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(paired)));
        GameSettingsActivity s = Robolectric.buildActivity(GameSettingsActivity.class,
                new Intent().putExtra("SCREEN_MODE", 2)).setup().get();
        s.findViewById(button).performClick();
        // Lets posted work finish before the caller inspects dialogs or started activities.
        GameDriver.idle();
        return s;
    }

    private void start(GameSettingsActivity settings, int mode) {
        // The intent the settings screen started. The tests expect BT_MODE 1 from the green
        // button, 2 from red and 4 from blue.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(mode, intent.getIntExtra("BT_MODE", 0));
        app.gameData.coinMovingSpeed = 0.025f;
        d = new GameDriver<>(BluetoothActivity.class, intent);
    }

    /** A guest phone connects to the hosting activity. */
    private Far connect(BluetoothDevice phone) {
        // Reaches the private fields bt, acceptThread and mmServerSocket by reflection; renaming
        // any of them in the activity breaks this helper.
        Object acceptThread = ReflectionHelpers.getField(ReflectionHelpers.getField(d.activity, "bt"), "acceptThread");
        BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "mmServerSocket");
        // deviceConnected gives the listening socket a connection from this phone and returns the
        // socket for that connection.
        return new Far(shadowOf(server).deviceConnected(phone));
    }

    /** The activity joins the hosting phone, picked from the paired devices. */
    private Far join(BluetoothDevice phone) throws Exception {
        start(settings(R.id.btn_player_blue, phone), 4);
        // The shadow's connecting socket names no remote device, which a real one does.
        BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ReflectionHelpers.setField(socket, "mDevice", phone);
        // Built before the device is picked, so its reader is already running when the activity
        // starts its connection.
        Far host = new Far(socket);
        // Item 0 is the first paired device in the chooser, here the only one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return host;
    }

    private void pressStart() {
        // Clicks the positive button of whichever alert dialog came last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The title of the latest popup, empty for other dialogs. */
    private static String popupTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txt_general_dialog_title);
        return title == null ? "" : title.getText().toString();
    }

    private static int throwsOf(PartStatsData p, boolean self) {
        // Sums the six per-face counters: this device's throws when self is true, the opponents'
        // throws otherwise.
        return self ? p.diceCountYou1 + p.diceCountYou2 + p.diceCountYou3 + p.diceCountYou4 + p.diceCountYou5 + p.diceCountYou6
                : p.diceCountOppo1 + p.diceCountOppo2 + p.diceCountOppo3 + p.diceCountOppo4 + p.diceCountOppo5 + p.diceCountOppo6;
    }

    private boolean isTurnOf(CoinType coin) throws Exception {
        // Also requires a WAITING_ONLINE state, so a turn colour does not count while the game is
        // in another state such as WAITING_NEXT_PLAYER.
        return app.gameData.whoIsTurnNow == coin && d.state().startsWith("WAITING_ONLINE");
    }

    @Test
    public void withoutPairedDevicesTheSettingsSaySoAndTheHostLobbyCancels() throws Exception {
        // With no devices paired, a popup says so, no activity starts and the reset button stays
        // disabled.
        GameSettingsActivity s = settings(R.id.btn_player_green);
        assertEquals("No Paired Devices Found!..", popupTitle());
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.findViewById(R.id.btn_reset).isEnabled());
        // hosting three players needs two paired devices
        s = settings(R.id.btn_player_red, phone(1, "Guest"));
        assertNull(shadowOf(s).getNextStartedActivity());

        // With one device, green hosts a two-player lobby in mode 1: the red slot is hidden and
        // the host shows its own adapter name.
        start(settings(R.id.btn_player_green, phone(1, "Guest")), 1);
        Dialog lobby = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, lobby.findViewById(R.id.bt_accept_red_panel).getVisibility());
        assertEquals("My phone", text(lobby, R.id.bt_accept_self_text));
        // Cancelling and then clicking the positive button of the alert that follows ends the
        // activity.
        lobby.findViewById(R.id.bt_accept_cancel_btn).performClick();
        pressStart();
        GameDriver.idle();
        assertTrue(d.activity.isFinishing());
    }

    /** Bluetooth turned off after the settings' check: listening and opening a socket fail. */
    @Implements(BluetoothAdapter.class)
    public static class OffAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            throw new IOException("Bluetooth is off");
        }
    }

    @Implements(BluetoothDevice.class)
    public static class OffDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            throw new IOException("Bluetooth is off");
        }
    }

    @Test
    @Config(shadows = {OffAdapter.class, OffDevice.class})
    public void hostOrGuestLobbyWithBluetoothOffEndsWithoutACrash() throws Exception {
        // Uncaught exceptions from any thread, the Bluetooth threads included, are collected here
        // instead of ending the run.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            BluetoothDevice phone = phone(1, "Other phone");
            // Host side: listening fails, and the activity is already finishing right after setup.
            start(settings(R.id.btn_player_green, phone), 1);
            assertTrue(d.activity.isFinishing());
            // Taken now because the next start replaces d with the guest activity.
            Thread accept = ReflectionHelpers.getField(ReflectionHelpers.getField(d.activity, "bt"), "acceptThread");
            start(settings(R.id.btn_player_blue, phone), 4);
            // Guest side: picking the device makes opening the socket fail, which also finishes
            // the activity.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            GameDriver.idle();
            assertTrue(d.activity.isFinishing());
            // Each join waits up to 5 s, so any exception these threads throw has reached the
            // handler before the check.
            accept.join(5000);
            ((Thread) ReflectionHelpers.getField(ReflectionHelpers.getField(d.activity, "bt"), "connectThread")).join(5000);
            // Comparing the list's text puts any caught exceptions into the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            // The previous handler is restored even when the test fails, so other tests keep
            // normal crash reporting.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void hostPlaysATwoPlayerMatchToTheEnd() throws Exception {
        // The stored Kids board and real dice give way to the Pro board and virtual dice.
        app.getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE).edit()
                .putInt(AppConstants.SETTINGS_BOARD_TYPE, GameData.BoardType.NOVICE.getValue())
                .putBoolean(AppConstants.SETTINGS_IS_REAL_DICE, true).commit();
        BluetoothDevice phone = phone(1, "Guest phone");
        // Green hosts with one paired phone, which joins as blue.
        start(settings(R.id.btn_player_green, phone), 1);
        Far guest = connect(phone);
        // The first line a connecting guest receives is its colour: 3, blue.
        assertEquals("COLOR:3", guest.next("COLOR:"));
        pressStart();
        // Strips the five-character GAME: prefix, then decodes the Base64 and deserializes what
        // the guest received.
        GameDataBT data = GameDataBT.deserialize(Base64.decode(guest.next("GAME:").substring(5), Base64.NO_WRAP));
        assertEquals(GameData.BoardType.PRO.getValue(), data.boardType);
        assertEquals("My phone", data.greenPlayerName);
        // The statuses are from the guest's point of view: green, the host, is the opponent, and
        // blue is self.
        assertEquals(PlayerStatus.OPPONENT.getValue(), data.greenPlayerStatus);
        assertEquals("Guest phone", data.bluePlayerName);
        assertEquals(PlayerStatus.SELF.getValue(), data.bluePlayerStatus);
        assertEquals(PlayerStatus.NOT_PLAYING.getValue(), data.redPlayerStatus);

        int guestThrows = 0;
        // Capped at 20000 rounds, so a match that never ends fails the assert below instead of
        // looping forever.
        for (int i = 0; i < 20000 && !d.activity.snlGame.isGameOver(); i++) {
            if (d.state().equals("WAITING_ONLINE_SELF_THROW_DICE"))
                d.touch((Actor) d.screen("gameDice"));
            else if (d.state().equals("WAITING_ONLINE_OPPONENT_THROW_DICE")) {
                // On the guest's turn, sends a random throw as blue, counts it, and waits until
                // the activity has taken it.
                guest.send("DICE:3:" + MathUtils.random(1, 6) + FLING);
                guestThrows++;
                waitFor(() -> !d.state().equals("WAITING_ONLINE_OPPONENT_THROW_DICE"));
            } else
                d.step(1);
        }
        assertTrue(d.activity.snlGame.isGameOver());
        assertTrue(app.gameData.greenPlayerData.hasWon() || app.gameData.bluePlayerData.hasWon());
        // Every guest throw the test sent was recorded as an opponent throw.
        assertEquals(guestThrows, throwsOf(d.activity.partStatsData, false));
        // each of the host's own throws went to the guest
        final int hostThrows = throwsOf(d.activity.partStatsData, true);
        // The guest's reader may still be catching up, so this waits until its count of green DICE
        // lines matches.
        waitFor(() -> guest.count("DICE:1:") == hostThrows);
        // A completed Bluetooth match is recorded on the application.
        assertTrue(app.hasBluetoothPlayedOnce());
    }

    @Test
    public void guestJoinsPlaysChatsAndIsLeftByTheHost() throws Exception {
        // The activity joins as the guest, and the test plays the host.
        Far host = join(phone(1, "Host phone"));
        Dialog lobby = ShadowDialog.getLatestDialog();
        // The lobby title changes only once the connection is made, so the test waits for it.
        waitFor(() -> text(lobby, R.id.bt_connect_title).equals("Connected, Waiting for match start"));
        assertEquals("Host phone", text(lobby, R.id.bt_connect_host_player));

        // Game data as a host would send it: green is the host, red and yellow are out, and green
        // throws first.
        GameDataBT data = new GameDataBT();
        data.boardType = GameData.BoardType.PRO.getValue();
        data.greenPlayerName = "Host phone";
        data.greenPlayerStatus = PlayerStatus.OPPONENT.getValue();
        data.bluePlayerName = "Me";
        data.redPlayerType = data.yellowPlayerType = GameData.PlayerType.NONE.getValue();
        data.redPlayerStatus = data.yellowPlayerStatus = PlayerStatus.NOT_PLAYING.getValue();
        data.whoIsTurnNow = CoinType.GREEN.getValue();
        // sent at once, so BTService reads them one after the other
        host.send("COLOR:3");
        host.send("GAME:" + Base64.encodeToString(data.serialize(), Base64.NO_WRAP));
        // Receiving the game data closes the lobby and starts green's turn, so the guest now waits
        // for the host's throw.
        waitFor(() -> d.state().equals("WAITING_ONLINE_OPPONENT_THROW_DICE"));
        assertFalse(lobby.isShowing());
        // The lobby's colour icon shows blue after COLOR:3.
        assertEquals(R.drawable.coin_blue,
                shadowOf(((ImageView) lobby.findViewById(R.id.bt_connect_self_color)).getDrawable()).getCreatedFromResId());

        // The host, green, throws a 4, after which it is this device's turn.
        host.send("DICE:1:4" + FLING);
        waitFor(() -> d.state().equals("WAITING_ONLINE_SELF_THROW_DICE"));
        assertEquals(3f, d.activity.snlGame.getPlayerScore(CoinType.GREEN), 0);
        d.touch((Actor) d.screen("gameDice"));
        // Cuts off the last four colon fields, the fling coordinates, leaving DICE:3:<value> to
        // compare with the shown result.
        assertEquals("DICE:3:" + d.screen("diceResult"), host.next("DICE:").replaceAll(":[^:]*:[^:]*:[^:]*:[^:]*$", ""));

        d.touch((Actor) d.screen("chatButton"));
        Dialog chat = ShadowDialog.getLatestDialog();
        // Sending a preset message produces CHAT:3:1:Hi!. The host's reply CHAT:1:3 shows that the
        // first number is the sender's colour.
        chat.findViewById(R.id.btn_send_chat_message_spinner).performClick();
        assertEquals("CHAT:3:1:Hi!", host.next("CHAT:"));
        host.send("CHAT:1:3:Hello");
        // The chat list holds two entries: the message sent and the host's reply.
        waitFor(() -> ((ListView) chat.findViewById(R.id.list_view_chat)).getAdapter().getCount() == 2);

        // The host leaving raises the Disconnected popup, and its second option ends the game.
        host.leave();
        waitFor(() -> "Disconnected!..".equals(popupTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_general_dialog_option_two).performClick();
        waitFor(() -> d.activity.snlGame.isGameOver());
    }

    @Test
    public void aThrowComingInThePauseBeforeTheTurnPassesIsPlayedOnTheNextTurn() throws Exception {
        Far host = join(phone(1, "Host phone"));
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.bt_connect_title).startsWith("Connected"));

        // Green hosts, red is a second guest; a coin enters only on a 6.
        GameDataBT data = new GameDataBT();
        // Names and board stay at their defaults; only the statuses, the turn and the entry rule
        // matter here.
        data.greenPlayerStatus = data.redPlayerStatus = PlayerStatus.OPPONENT.getValue();
        data.bluePlayerStatus = PlayerStatus.SELF.getValue();
        data.yellowPlayerType = GameData.PlayerType.NONE.getValue();
        data.yellowPlayerStatus = PlayerStatus.NOT_PLAYING.getValue();
        data.whoIsTurnNow = CoinType.GREEN.getValue();
        data.enterBoardWithMagicNo = true;
        host.send("COLOR:3");
        host.send("GAME:" + Base64.encodeToString(data.serialize(), Base64.NO_WRAP));
        waitFor(() -> isTurnOf(CoinType.GREEN));
        // A 3 cannot bring green's coin in, so the game moves to the pause before the next player.
        host.send("DICE:1:3" + FLING);
        waitFor(() -> d.state().equals("WAITING_NEXT_PLAYER"));
        // red's throw, relayed by the host, is handed to the game before green's turn has passed
        d.activity.snlGame.diceIsThrown(5, 185, 636, 210, 690);
        // Turns run green, red, blue, so blue's turn comes only after red's turn has used the
        // early 5, which cannot enter either.
        waitFor(() -> isTurnOf(CoinType.BLUE));
    }

    @Test
    public void aGuestLeavingDropsItsCoinAndTheLastOneRaisesTheDropPopup() throws Exception {
        BluetoothDevice bluePhone = phone(1, "Blue phone"), redPhone = phone(2, "Red phone");
        // The red button makes this device host a three-player match in mode 2 with two paired
        // phones.
        start(settings(R.id.btn_player_red, bluePhone, redPhone), 2);
        Far blue = connect(bluePhone);
        assertEquals("COLOR:3", blue.next("COLOR:"));
        Far red = connect(redPhone);
        // Guests get colours in connection order: the first is blue, the second red.
        assertEquals("COLOR:2", red.next("COLOR:"));
        pressStart();
        // Each guest's game data is taken off its list without being read.
        blue.next("GAME:");
        red.next("GAME:");

        // While waiting for red's turn, the host taps its own dice whenever its turn comes.
        waitFor(() -> {
            if (d.state().equals("WAITING_ONLINE_SELF_THROW_DICE"))
                d.touch((Actor) d.screen("gameDice"));
            return isTurnOf(CoinType.RED);
        });
        // red's throw reaches blue through the host, and not red again
        red.send("DICE:2:5" + FLING);
        assertEquals("DICE:2:5" + FLING, blue.next("DICE:2:"));
        waitFor(() -> isTurnOf(CoinType.BLUE));
        assertEquals(0, red.count("DICE:2:"));

        red.leave();
        // A guest leaving renames its player to [DISCONNECTED], and the host tells the remaining
        // guest with DROP and that colour.
        waitFor(() -> "[DISCONNECTED]".equals(app.gameData.redPlayerData.name));
        assertEquals("DROP:2", blue.next("DROP:"));
        assertTrue(app.gameData.greenPlayerData.isPlaying());
        assertTrue(app.gameData.bluePlayerData.isPlaying());

        blue.leave();
        // With the last guest gone, the Opponents Dropped popup appears.
        waitFor(() -> "Opponents Dropped!..".equals(popupTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_general_dialog_option_one).performClick();
        // the match goes on against the computer
        waitFor(() -> d.state().equals("WAITING_ANDROID"));
        // Blue's player type is switched to SYSTEM, the computer side.
        assertEquals(GameData.PlayerType.SYSTEM, app.gameData.bluePlayerData.type);
    }
}
