/*
 * Runs PublicActivity matches through a GameDriver against the GameServer rule, with this player
 * and four registered rivals as the pool the server pairs from. setUp seeds both the game's and
 * the server's random sources, so pairings, seats and throws repeat. Tests read the lounge dialog,
 * wait for an online state, and play by touching only their own dice, since opponent throws arrive
 * without the test acting. leave checks that presence is empty and that no drop popup follows. The
 * last test bypasses the activity, using a bare PusherManager and a push handler that fails once
 * to check how a failed throw is sent again.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.data.DOPlayer;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.GameData.CoinType;
import com.sylanix.apps.ludov2.free.server.GameServer;
import com.sylanix.apps.ludov2.free.util.PusherHttpListener;
import com.sylanix.apps.ludov2.free.util.PusherManager;
import com.sylanix.apps.ludov2.free.util.PusherManagerListener;
import com.sylanix.apps.ludov2.free.view.ChatPopup;
import com.sylanix.apps.ludov2.free.view.CustomPopup;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Public matches through PublicActivity against the stand-in game server and Pusher; the throw queue. */
@RunWith(RobolectricTestRunner.class)
public class PublicActivityTest {

    @Rule
    public GameServer server = new GameServer();

    private SnlApplication app;
    private GameDriver<PublicActivity> d;
    private Dialog lounge;
    /**
     * Enough rivals for a four-player match, which needs three opponents.
     */
    private final JSONObject[] rivals = new JSONObject[4];

    @Before
    public void setUp() throws Exception {
        app = (SnlApplication) RuntimeEnvironment.getApplication();
        app.resetGameData();
        app.gameData.boardType = GameData.BoardType.NOVICE;
        MathUtils.random.setSeed(1);
        // Seeds the server's own random source, so the rival it pairs and its moves repeat.
        server.random.setSeed(1);
        JSONObject self = server.newPlayer(new JSONObject().put("name", "SelfPlayer11").put("country", 104).put("profile", 3));
        app.selfDOPlayer = new DOPlayer(new JSONObject(self.toString()).put("rank", 1));
        app.saveDOPlayer();
        for (int i = 0; i < rivals.length; i++) {
            // Countries run from 19 up by index, so Rival2 has country 21, which the
            // named-opponent test checks as a flag.
            rivals[i] = server.newPlayer(new JSONObject().put("name", "Rival" + i).put("country", 19 + i).put("profile", 5 + i));
        }
    }

    private void start(Intent intent) {
        d = new GameDriver<>(PublicActivity.class, intent.setClass(app, PublicActivity.class));
        lounge = ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void untilMatchStarts() throws Exception {
        d.until(() -> d.state().startsWith("WAITING_ONLINE"));
        assertFalse(lounge.isShowing());
    }

    /**
     * Only own turns are played here; opponent throws come in while the loop keeps stepping.
     */
    private void playToTheEnd() throws Exception {
        d.until(() -> {
            if (d.state().matches("WAITING_(ONLINE_SELF|OFFLINE)_THROW_DICE"))
                d.touch((Actor) d.screen("gameDice"));
            return d.activity.snlGame.isGameOver();
        });
    }

    /** Leaves by the close button: through the exit popup while the match runs. */
    private void leave() throws Exception {
        d.exitByCloseButton();
        assertTrue(d.activity.isFinishing());
        // Leaving must take this player off the public presence channel.
        d.until(() -> server.pusher.members("presence-public-1").isEmpty());
        // Runs ten more steps before checking, so a drop popup raised late by the departure would
        // be seen.
        d.step(10);
        Dialog last = ShadowDialog.getLatestDialog();
        assertFalse("a drop popup after leaving", last instanceof CustomPopup && last.isShowing());
    }

    @Test
    public void twoPlayerMatchWithChatIsPlayedToTheEndAndRecorded() throws Exception {
        start(new Intent().putExtra("totalPlayers", 2));
        assertEquals("SelfPlayer11", text(lounge, R.id.txt_name_player_1));
        d.until(() -> text(lounge, R.id.txt_name_player_2).startsWith("Rival"));
        String rival = text(lounge, R.id.txt_name_player_2);
        // The server's presence data for this player carries its name as playerName.
        assertEquals("SelfPlayer11", server.pusher.members("presence-public-1").get(app.selfDOPlayer.objectID).getString("playerName"));
        untilMatchStarts();
        assertEquals(GameData.PlayerStatus.SELF, app.gameData.greenPlayerData.status);
        assertEquals(rival, app.gameData.bluePlayerData.name);
        assertEquals(GameData.PlayerStatus.OPPONENT, app.gameData.bluePlayerData.status);

        // A preset line goes to the rival, who answers it on the room's channel.
        d.touch((Actor) d.screen("chatButton"));
        ChatPopup chat = (ChatPopup) ShadowDialog.getLatestDialog();
        ((Spinner) chat.findViewById(R.id.chat_spinner)).setSelection(1);
        // One step lets the spinner selection take effect before sending.
        d.step(1);
        chat.findViewById(R.id.btn_send_chat_message_spinner).performClick();
        ListView list = chat.findViewById(R.id.list_view_chat);
        // The list holds the sent line and the rival's answer, so the answer is at index 1.
        d.until(() -> list.getAdapter().getCount() == 2);
        View answer = list.getAdapter().getView(1, null, list);
        assertEquals(rival, ((TextView) answer.findViewById(R.id.txt_chat_player_name)).getText().toString());
        assertEquals("Good luck!", ((TextView) answer.findViewById(R.id.txt_chat_message)).getText().toString());
        chat.findViewById(R.id.btn_chat_close).performClick();
        d.step(5);
        assertFalse(chat.isShowing());

        playToTheEnd();
        app.loadStatsData();
        assertEquals(1, app.statsData.totalOnlineMatchesPlayed);
        // Opponent dice counts are kept by face value; any recorded opponent throw makes the sum
        // positive.
        assertTrue(app.statsData.diceCountOnlineOppo1 + app.statsData.diceCountOnlineOppo2 + app.statsData.diceCountOnlineOppo3
                + app.statsData.diceCountOnlineOppo4 + app.statsData.diceCountOnlineOppo5 + app.statsData.diceCountOnlineOppo6 > 0);
        assertEquals(app.gameData.greenPlayerData.hasWon() ? 1 : 0, app.statsData.totalOnlineMatchesWon1);
        assertEquals(app.gameData.greenPlayerData.hasWon() ? 1 : 0, app.statsData.totalOnlineMatchesWonGreen);
        String rivalId = server.find("name", rival).getString("id");
        // After one two-player match, the saved opponent ids are just that rival's id.
        assertEquals(rivalId, app.getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE).getString(AppConstants.NOTIF_OPPO_IDS, ""));
        // A two-player match must not set the four-player flag.
        assertFalse(app.hasPublic4PlayersPlayedOnce());
        leave();
    }

    @Test
    public void fourPlayerMatchIsPlayedToTheEnd() throws Exception {
        start(new Intent().putExtra("totalPlayers", 4));
        d.until(() -> text(lounge, R.id.txt_name_player_4).startsWith("Rival"));
        untilMatchStarts();
        Set<String> names = new HashSet<>();
        for (CoinType coin : new CoinType[] {CoinType.RED, CoinType.BLUE, CoinType.YELLOW}) {
            assertEquals(GameData.PlayerStatus.OPPONENT, d.activity.getPlayerData(coin).status);
            names.add(d.activity.getPlayerData(coin).name);
        }
        // Three distinct names mean three different rivals were seated.
        assertEquals(3, names.size());
        assertTrue(app.hasPublic4PlayersPlayedOnce());
        assertEquals(3, app.notifPlayers.oppoIDs.size());

        playToTheEnd();
        // Play ends with three of the four coins marked as won, the last player left unplaced.
        int placed = 0;
        for (CoinType coin : CoinType.values())
            placed += d.activity.getPlayerData(coin).hasWon() ? 1 : 0;
        assertEquals(3, placed);
        app.loadStatsData();
        // Exactly one of the first, second or third place win counters moves, and only if this
        // player placed.
        assertEquals(app.gameData.greenPlayerData.hasWon() ? 1 : 0,
                app.statsData.totalOnlineMatchesWon1 + app.statsData.totalOnlineMatchesWon2 + app.statsData.totalOnlineMatchesWon3);
        leave();
    }

    @Test
    public void namedOpponentIsPlayedAndTheMatchLeftByTheExitPopup() throws Exception {
        // The objectId extra picks the opponent instead of leaving the pairing to the server.
        start(new Intent().putExtra("totalPlayers", 2).putExtra("objectId", rivals[2].getString("id")));
        d.until(() -> text(lounge, R.id.txt_name_player_2).equals("Rival2"));
        untilMatchStarts();
        assertEquals("Rival2", app.gameData.bluePlayerData.name);
        // The flag is Rival2's country, 19 + 2.
        assertEquals("21", app.notifPlayers.oppoFlags.get(0));
        leave();
    }

    @Test
    public void favouriteColourSeatsThePlayer() throws Exception {
        // With a blue preference this player takes blue and the rival gets green, instead of the
        // green seat taken without one.
        app.setColorPreference("Blue");
        start(new Intent().putExtra("totalPlayers", 2).putExtra("objectId", rivals[1].getString("id")));
        untilMatchStarts();
        assertEquals(GameData.PlayerStatus.SELF, app.gameData.bluePlayerData.status);
        assertEquals("Rival1", app.gameData.greenPlayerData.name);
        leave();
    }

    @Test
    public void unreachableServerIsToldInTheLoungeAndALostConnectionIsASelfDrop() throws Exception {
        // With the server stopped, the lounge reports a network problem and closing it finishes
        // the activity.
        server.stop();
        start(new Intent().putExtra("totalPlayers", 2));
        d.until(() -> text(lounge, R.id.txt_lounge_message).startsWith("Network problem"));
        lounge.findViewById(R.id.btn_lounge_close).performClick();
        d.step(5);
        assertTrue(d.activity.isFinishing());

        server.start();
        start(new Intent().putExtra("totalPlayers", 2));
        untilMatchStarts();
        // Once the match is running, closing Pusher raises the Disconnected popup; option one
        // turns the blue rival into a SYSTEM player so play goes on offline.
        server.pusher.shut();
        d.until(() -> ShadowDialog.getLatestDialog() instanceof CustomPopup);
        CustomPopup drop = (CustomPopup) ShadowDialog.getLatestDialog();
        assertTrue(text(drop, R.id.txt_general_dialog_title).startsWith("Disconnected"));
        drop.findViewById(R.id.btn_general_dialog_option_one).performClick();
        d.until(() -> app.gameData.bluePlayerData.type == GameData.PlayerType.SYSTEM);
        playToTheEnd();
        leave();
    }

    @Test
    public void throwWhosePushFailedGoesOutFirstWithTheNext() throws Exception {
        List<Integer> pushed = Collections.synchronizedList(new ArrayList<>());
        // Records every pushed messageId; the first push gets no reply and counts as failed, later
        // ones succeed.
        server.handle("private/pushsyncmessage", r -> {
            pushed.add(r.json().getJSONObject("message").getInt("messageId"));
            return pushed.size() == 1 ? null : new JSONObject().put("success", true);
        });
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // Records each callback name; waiting for pusherHTTPFail shows that the first push failed.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PusherManagerListener.class, PusherHttpListener.class}, (proxy, method, args) -> calls.add(method.getName()));
        PusherManager manager = new PusherManager(app, app.selfDOPlayer, (PusherManagerListener) listener);
        manager.setHttpListener((PusherHttpListener) listener);
        manager.subscribe2PresenceChannel("presence-room", true, false);
        manager.publishDiceThrownEvent(7, new JSONObject().put("messageId", 1).put("diceResult", 3));
        // Polls with GameDriver.idle for up to 10 s until the failure callback arrives.
        for (long end = System.currentTimeMillis() + 10000; !calls.contains("pusherHTTPFail") && System.currentTimeMillis() < end; Thread.sleep(5))
            GameDriver.idle();
        manager.publishDiceThrownEvent(7, new JSONObject().put("messageId", 2).put("diceResult", 5));
        for (long end = System.currentTimeMillis() + 10000; pushed.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(5))
            GameDriver.idle();
        // Message 1 is pushed, fails, then is pushed again ahead of message 2.
        assertEquals(Arrays.asList(1, 1, 2), pushed);
        manager.disconnect();
    }
}
