/*
 * Runs PrivateActivity through a GameDriver against the GameServer rule, while every other device
 * in the room is a Member with its own PusherManager in the same process. Members record each
 * JSONObject their listeners get, join the presence channel built from roomNo, and publish throws
 * numbered from the activity's lastMessageId, so the activity sees them as the next message. setUp
 * registers and saves the own player before any activity starts. roomNo must be set before a
 * Member joins or throws, and d and lounge exist only after start. play alternates own dice
 * touches with member throws, and leave relies on tearDown so the server can end with no
 * connections.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.data.DOPlayer;
import com.sylanix.apps.ludov2.free.game.actors.GameBoard;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.GameData.PlayerStatus;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;
import com.sylanix.apps.ludov2.free.server.GameServer;
import com.sylanix.apps.ludov2.free.util.PusherHttpListener;
import com.sylanix.apps.ludov2.free.util.PusherManager;
import com.sylanix.apps.ludov2.free.util.PusherManagerListener;
import com.sylanix.apps.ludov2.free.view.ChatPopup;
import com.sylanix.apps.ludov2.free.view.CustomPopup;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Private rooms through PrivateActivity; the other devices are PusherManagers driven here. */
@RunWith(RobolectricTestRunner.class)
public class PrivateActivityTest {

    @Rule
    public GameServer server = new GameServer();

    private SnlApplication app;
    private String self;
    private GameDriver<PrivateActivity> d;
    private Dialog lounge;
    private int roomNo;
    /**
     * Seeded, so member dice results repeat from run to run.
     */
    private final Random dice = new Random(1);
    /**
     * Filled by the Member constructor so that tearDown can disconnect every member a test
     * created.
     */
    private final List<Member> members = new ArrayList<>();

    /** Another device in the room: what its PusherManager tells it is kept (start, throws, chat). */
    private class Member {
        final DOPlayer player = new DOPlayer();
        final PusherManager manager;
        /**
         * Synchronized because listener callbacks can arrive on PusherManager threads while the
         * test thread reads; received(int) copies it before iterating.
         */
        final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());

        Member(String name) throws Exception {
            // The server's reply is parsed from its string into a fresh JSONObject, so the added
            // rank stays off the object the server returned.
            player.setJson(new JSONObject(server.newPlayer(new JSONObject().put("name", name).put("profile", 4)).toString()).put("rank", 1));
            // One proxy implements both listener interfaces and stores the first argument of any
            // callback when that argument is a JSONObject; calls without arguments or with other
            // argument types store nothing.
            Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PusherManagerListener.class, PusherHttpListener.class},
                    (proxy, method, args) -> args != null && args[0] instanceof JSONObject && received.add((JSONObject) args[0]));
            manager = new PusherManager(app, player, (PusherManagerListener) listener);
            manager.setHttpListener((PusherHttpListener) listener);
            members.add(this);
        }

        void join(boolean host) throws Exception {
            // The channel name must match the activity's own, "presence-private-" plus the room
            // number; the second argument says whether this member is the host.
            manager.subscribe2PresenceChannel("presence-private-" + roomNo, host, false);
            manager.bindPresenceEvents();
            // Polls every 5 ms for up to 10 s until the server's presence list for the room holds
            // this player, failing the test on timeout.
            for (long end = System.currentTimeMillis() + 10000; !server.pusher.members("presence-private-" + roomNo).containsKey(player.objectID); Thread.sleep(5))
                assertTrue("not in the room", System.currentTimeMillis() < end);
        }

        /** A throw numbered after the last one the player has seen. */
        int throwDice() throws Exception {
            // Numbering comes from what the activity last saw, so with lastMessageId 4 the throw
            // gets id 5; the returned id lets a test wait for that exact throw.
            int id = d.activity.lastMessageId + 1;
            // The dice value is 1 + nextInt(6), in 1..6; the start and end points are fixed.
            manager.publishDiceThrownEvent(roomNo, new JSONObject().put("messageId", id).put("diceResult", 1 + dice.nextInt(6))
                    .put("startPointX", 100).put("startPointY", 100).put("endPointX", 300).put("endPointY", 500));
            return id;
        }

        /**
         * Filters on the "type" field; optInt returns 0 when the field is missing, so untyped
         * messages fall under type 0.
         */
        List<JSONObject> received(int type) {
            List<JSONObject> of = new ArrayList<>();
            for (JSONObject message : new ArrayList<>(received))
                if (message.optInt("type") == type)
                    of.add(message);
            return of;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (SnlApplication) RuntimeEnvironment.getApplication();
        app.resetGameData();
        // Fixes the game's random source so coin and dice play repeats.
        MathUtils.random.setSeed(1);
        JSONObject player = server.newPlayer(new JSONObject().put("name", "SelfPlayer11").put("country", 104).put("profile", 3));
        app.selfDOPlayer = new DOPlayer(new JSONObject(player.toString()).put("rank", 1));
        // Saved before any activity is launched in the test.
        app.saveDOPlayer();
        // Kept to check message addressing and presence membership against the own id.
        self = app.selfDOPlayer.objectID;
    }

    @After
    public void tearDown() {
        for (Member member : members)
            member.manager.disconnect();
    }

    private void start(Intent intent) {
        d = new GameDriver<>(PrivateActivity.class, intent.setClass(app, PrivateActivity.class));
        // The newest dialog right after the driver builds the activity is taken as the lounge.
        lounge = ShadowDialog.getLatestDialog();
    }

    private void join(int room) {
        // Set before the activity starts, because member joins, throws and cache checks all build
        // on roomNo.
        roomNo = room;
        start(new Intent().putExtra("asHost", false).putExtra("roomNo", room));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private PlayerData coin(GameData.CoinType coin) {
        return d.activity.getPlayerData(coin);
    }

    private void untilMatchStarts() throws Exception {
        // A match has begun once the state enters a WAITING_ONLINE value; the lounge must then be
        // hidden.
        d.until(() -> d.state().startsWith("WAITING_ONLINE"));
        assertFalse(lounge.isShowing());
    }

    /**
     * Plays to the end, or to an opponent's turn once stop holds: this player throws on its turns,
     * the member holding the coin on the others.
     */
    private void play(Callable<Boolean> stop) throws Exception {
        // Array so the lambda can change it; it remembers whether the previous poll already saw an
        // opponent turn, so a member throws once per turn and not on every poll.
        boolean[] thrown = {false};
        d.until(() -> {
            String state = d.state();
            boolean opponentTurn = state.equals("WAITING_ONLINE_OPPONENT_THROW_DICE");
            if (opponentTurn && !thrown[0]) {
                // stop is checked only when an opponent turn begins, so play halts with that
                // opponent still to throw.
                if (stop.call())
                    return true;
                // Looks up the id of the player owning the current coin; only the Member with that
                // id throws.
                String holder = coin(((GameBoard) d.screen("gameBoard")).currentPlayer.getPlayerCoinType()).id;
                for (Member member : members)
                    if (member.player.objectID.equals(holder))
                        member.throwDice();
            } else if (state.matches("WAITING_(ONLINE_SELF|OFFLINE)_THROW_DICE")) {
                d.touch((Actor) d.screen("gameDice"));
            }
            // Cleared when the turn leaves the opponent, so the next opponent turn triggers a
            // throw again.
            thrown[0] = opponentTurn;
            return d.activity.snlGame.isGameOver();
        });
    }

    /** Leaves by the close button and the exit popup; no connection is left behind. */
    private void leave() throws Exception {
        d.exitByCloseButton();
        assertTrue(d.activity.isFinishing());
        // Disconnects members here, and not only in @After, so the connection count can reach zero
        // before the test ends.
        tearDown();
        d.until(() -> server.pusher.connections().isEmpty());
    }

    @Test
    public void twoPlayerRoomIsSharedStartedAndPlayedToTheEndWithChatAndARejoin() throws Exception {
        start(new Intent().putExtra("asHost", true).putExtra("totalPlayers", 2));
        d.until(() -> text(lounge, R.id.txt_name_player_1).equals("SelfPlayer11"));
        // Strips all non-digits from the lounge title to get the room number, which must have six
        // digits.
        roomNo = Integer.parseInt(text(lounge, R.id.txt_lounge_title).replaceAll("\\D", ""));
        assertTrue(roomNo >= 100000 && roomNo <= 999999);
        lounge.findViewById(R.id.btn_lounge_two).performClick();
        // The share button starts a chooser; the send intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(d.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("room " + roomNo));
        // Pressed while alone, the first button only shows the waiting message; the second press,
        // after the friend is in, starts the match.
        lounge.findViewById(R.id.btn_lounge_one).performClick();
        assertTrue(text(lounge, R.id.txt_lounge_message).startsWith("Waiting for your friends"));

        Member friend = new Member("FriendPlayer");
        friend.join(false);
        d.until(() -> text(lounge, R.id.txt_name_player_2).equals("FriendPlayer"));
        lounge.findViewById(R.id.btn_lounge_one).performClick();
        untilMatchStarts();
        assertEquals(PlayerStatus.SELF, coin(GameData.CoinType.GREEN).status);
        assertEquals("FriendPlayer", coin(GameData.CoinType.RED).name);
        assertEquals(PlayerStatus.OPPONENT, coin(GameData.CoinType.RED).status);
        // The friend's type 0 message carries greenPlayerId, which must name this player as green.
        d.until(() -> friend.received(0).size() == 1);
        assertEquals(self, friend.received(0).get(0).getString("greenPlayerId"));

        // Typed text (not only Latin) goes to the friend, whose line comes back.
        d.touch((Actor) d.screen("chatButton"));
        ChatPopup chat = (ChatPopup) ShadowDialog.getLatestDialog();
        ((EditText) chat.findViewById(R.id.edt_chat_message)).setText("नमस्ते, good luck!");
        chat.findViewById(R.id.btn_send_chat_message).performClick();
        // Type 4 messages are chat; the "to" array holds only the friend's id.
        d.until(() -> friend.received(4).size() == 1);
        assertEquals("नमस्ते, good luck!", friend.received(4).get(0).getString("message"));
        assertEquals(friend.player.objectID, friend.received(4).get(0).getJSONArray("to").getString(0));
        friend.manager.publishChatEvent(new JSONObject().put("message", "Thanks!").put("to", new JSONArray().put(self)));
        ListView list = chat.findViewById(R.id.list_view_chat);
        d.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("FriendPlayer", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_chat_player_name)).getText().toString());
        assertEquals("Thanks!", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_chat_message)).getText().toString());
        chat.findViewById(R.id.btn_chat_close).performClick();
        d.step(5);
        assertFalse(chat.isShowing());

        // The connection drops on the friend's turn and the friend throws meanwhile: the rejoin
        // fetches that throw.
        play(() -> d.activity.lastMessageId >= 4);
        server.pusher.drop(self);
        // Thrown while this player's connection is down, so it can only reach the activity later.
        int missed = friend.throwDice();
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(5)) {
            // Reads the room cache under the server's lock until its last entry is the missed
            // throw, so the cache holds it before the rejoin.
            synchronized (server) {
                List<JSONObject> cache = server.cache.get(roomNo);
                if (cache.get(cache.size() - 1).getInt("messageId") == missed)
                    break;
            }
            assertTrue("not pushed", System.currentTimeMillis() < end);
        }
        // Reaching the missed id shows that the rejoin pulled the throw from the cache.
        d.until(() -> d.activity.lastMessageId == missed);
        assertTrue(server.pusher.members("presence-private-" + roomNo).containsKey(self));

        play(() -> false);
        // The friend's cache holds both players' throws; only this player's are replayed to it.
        int live = friend.received(1).size();
        assertTrue(live > 0);
        // Fetching from message 0 replays this player's throws, so the friend's type 1 count
        // doubles: with 5 live throws it reaches 10.
        friend.manager.fetchCacheMessages(roomNo, 0);
        d.until(() -> friend.received(1).size() == 2 * live);
        app.loadStatsData();
        assertEquals(1, app.statsData.totalOnlineMatchesPlayed);
        assertEquals(coin(GameData.CoinType.GREEN).hasWon() ? 1 : 0, app.statsData.totalOnlineMatchesWon1);
        leave();
    }

    @Test
    public void threePlayerRoomIsJoinedByNumberAndPlayedOnWhenOneLeavesUntilTheConnectionIsLost() throws Exception {
        // Set before the host joins, because Member.join builds the channel name from it.
        roomNo = 654321;
        Member host = new Member("HostPlayer1"), third = new Member("ThirdPlayer");
        host.join(true);
        join(654321);
        d.until(() -> text(lounge, R.id.txt_name_player_2).equals("SelfPlayer11"));
        assertEquals("HostPlayer1", text(lounge, R.id.txt_name_player_1));
        third.join(false);
        d.until(() -> text(lounge, R.id.txt_name_player_3).equals("ThirdPlayer"));
        // The assertions below show seat order: the host as green, this player red, the third
        // member blue, and null leaves yellow as NONE.
        host.manager.publishStartMatchEvent(3, host.player.objectID, self, third.player.objectID, null);
        untilMatchStarts();
        assertEquals(PlayerStatus.SELF, coin(GameData.CoinType.RED).status);
        assertEquals("HostPlayer1", coin(GameData.CoinType.GREEN).name);
        assertEquals("ThirdPlayer", coin(GameData.CoinType.BLUE).name);
        assertEquals(GameData.PlayerType.NONE, coin(GameData.CoinType.YELLOW).type);

        play(() -> d.activity.lastMessageId >= 6);
        // Once the third member disconnects, blue must stop playing while the others go on.
        third.manager.disconnect();
        d.until(() -> !coin(GameData.CoinType.BLUE).isPlaying());
        play(() -> d.activity.lastMessageId >= 12);

        // Closing the whole Pusher side brings up the Disconnected popup; choosing option one
        // hands the host's green seat to the SYSTEM type and play continues offline.
        server.pusher.shut();
        d.until(() -> ShadowDialog.getLatestDialog() instanceof CustomPopup);
        CustomPopup drop = (CustomPopup) ShadowDialog.getLatestDialog();
        assertTrue(text(drop, R.id.txt_general_dialog_title).startsWith("Disconnected"));
        drop.findViewById(R.id.btn_general_dialog_option_one).performClick();
        d.until(() -> coin(GameData.CoinType.GREEN).type == GameData.PlayerType.SYSTEM);
        play(() -> false);
        leave();
    }

    @Test
    public void ownSeatShowsTheWinsRaisedAtCheckIn() throws Exception {
        // Raises wins in the server's record; the LaunchActivity check-in must bring the total of
        // 7 into the app before the lounge shows it.
        server.find("name", "SelfPlayer11").put("wins", 7);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        PlayerJobsTest.waitFor(() -> app.getTotalWins() == 7);
        start(new Intent().putExtra("asHost", true).putExtra("totalPlayers", 2));
        d.until(() -> text(lounge, R.id.txt_wins_player_1).equals("7 Wins"));
        lounge.findViewById(R.id.btn_lounge_close).performClick();
        // Closing the lounge alone must end the connection.
        d.until(() -> server.pusher.connections().isEmpty());
    }

    @Test
    public void numberOfNoRoomAndAFullRoomAreTold() throws Exception {
        // No member has joined room 999999, so the lounge reports that the room doesn't exist.
        join(999999);
        d.until(() -> text(lounge, R.id.txt_lounge_message).startsWith("There is no room 999999"));
        lounge.findViewById(R.id.btn_lounge_close).performClick();
        d.step(5);
        assertTrue(d.activity.isFinishing());

        roomNo = 222222;
        Member host = new Member("HostPlayer1"), friend = new Member("FriendPlayer");
        host.join(true);
        friend.join(false);
        join(222222);
        // Host and friend joined first, so this player takes the third name slot.
        d.until(() -> text(lounge, R.id.txt_name_player_3).equals("SelfPlayer11"));
        // A two-player start that leaves this player out fills the room, which the lounge then
        // reports as full.
        host.manager.publishStartMatchEvent(2, host.player.objectID, friend.player.objectID, null, null);
        d.until(() -> text(lounge, R.id.txt_lounge_message).startsWith("Sorry, room 222222 is full"));
    }
}
