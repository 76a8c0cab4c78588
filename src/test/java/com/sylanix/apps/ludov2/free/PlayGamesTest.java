/*
 * Robolectric tests of the Google Play Games paths: the sign-in prompt, a paged leaderboard, the
 * achievements screen, pending invitations and real-time matches. Other participants join the
 * RealTimeMultiplayerClient room and send dice as byte messages while a GameDriver steps
 * PlayActivity. Each test starts signed out with a seeded random generator. Static helpers click
 * views, play the sign-in result back to the screen that asked for it, and run the main looper so
 * posted work completes before assertions.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.sylanix.apps.ludov2.free.data.PartStatsData;
import com.sylanix.apps.ludov2.free.game.GameConstants;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.server.GameServer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Play Games: sign-in, leaderboard, achievements, invitations and real-time matches, the others played through the stand-in's room. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /** Answers the app's player look-ups (none known). */
    @Rule
    public GameServer server = new GameServer();

    private SnlApplication app;
    private GameDriver<PlayActivity> d;

    @Before
    public void setUp() {
        app = (SnlApplication) RuntimeEnvironment.getApplication();
        // Starts each test signed out, whatever an earlier test left.
        GoogleSignIn.getClient(null, null).signOut();
        // Seeding makes our own dice rolls repeat, so the match is played the same way on each
        // run.
        MathUtils.random.setSeed(1);
    }

    /** The Google account is static: later test classes start signed out. */
    @After
    public void tearDown() {
        GoogleSignIn.getClient(null, null).signOut();
    }

    private static Intent account(String id) {
        // The display name is the id in upper case, so account "p28" shows on the leaderboard as
        // "P28".
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, id.toUpperCase());
    }

    private static GoogleSignInAccount signIn(String id) {
        // getResult takes the account at once, so the returned sign-in task must already be
        // complete.
        return GoogleSignIn.getSignedInAccountFromIntent(account(id)).getResult();
    }

    /** Plays the sign-in screen that the prompt's button at index `button` opened. */
    private static void signInFromPrompt(Activity screen, int button, String id) {
        // The prompt button starts a sign-in activity for a result, which is taken from the
        // screen's shadow.
        click(ShadowDialog.getLatestDialog(), button);
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // RESULT_OK with the account extras plays the role of a finished sign-in.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, account(id));
    }

    private static void click(Object owner, int id) {
        (owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id)).performClick();
        // Idling after the click runs whatever the click posted.
        idle();
    }

    private static void idle() {
        // Advances the main looper clock by half a second, running tasks posted with delays up to
        // 500 ms as well as those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(Dialog popup) {
        return ((TextView) popup.findViewById(R.id.txt_general_dialog_title)).getText().toString();
    }

    private static byte[] dice(int value) {
        // 20 bytes: the die value as an int, then four floats (4 + 4 × 4). The tests read the
        // first int back as the value.
        return ByteBuffer.allocate(20).putInt(value).putFloat(240).putFloat(300).putFloat(240).putFloat(400).array();
    }

    @Test
    public void signInFromTheHomePromptShowsTheLeaderboardInRankOrderThenAchievements() throws Exception {
        // Accounts p1 to p28 each submit their own number as wins, so p28 ranks first with 28, p27
        // second and p26 third.
        for (int wins = 1; wins <= 28; wins++)
            Games.getLeaderboardsClient(app, signIn("p" + wins)).submitScore(app.getString(R.string.leaderboard_snakes_n_ladders), wins);
        // Signing out means the leaderboard button must first show the sign-in prompt.
        GoogleSignIn.getClient(null, null).signOut();
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        click(home, R.id.btn_leaderboard);
        // Register, Google Play
        signInFromPrompt(home, R.id.btn_general_dialog_option_two, "me");
        Dialog popup = ShadowDialog.getLatestDialog();
        idle();
        ListView list = popup.findViewById(R.id.list_view_learder_board);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("P28", text(header, R.id.txt_view_top1_name));
        assertEquals("27 wins", text(header, R.id.txt_view_top2_wins));
        assertEquals("P26", text(header, R.id.txt_view_top3_name));
        // The header holds the top three; the first load adds 22 of the remaining 25 ranks, 4 to
        // 28.
        assertEquals(1 + 22, list.getAdapter().getCount());

        // Scrolled to the bottom: the next page follows rank 25 without repeating a row.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
        // 15 first visible + 8 visible = 23 total rows, so the last row is in view; the idle state
        // that follows asks for the next page.
        scroll.onScroll(list, 15, 8, 23);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        // All 25 ranks below the header are now present, and the loop proves that no row repeats.
        assertEquals(1 + 25, list.getAdapter().getCount());
        for (int position = 1; position <= 25; position++) {
            View row = list.getAdapter().getView(position, null, list);
            // Position 1 is rank 4 (top three in the header) and player P25, so position p is rank
            // p + 3 and P(26 - p).
            assertEquals(String.valueOf(position + 3), text(row, R.id.txt_view_player_rank));
            assertEquals("P" + (26 - position), text(row, R.id.txt_view_player_name));
        }

        popup.dismiss();
        click(home, R.id.btn_achievements);
        // Achievements open the Play Games screen for a result, not a popup.
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void quickTwoPlayerMatchFromGameSettingsIsPlayedToAWin() throws Exception {
        GameSettingsActivity settings = Robolectric.buildActivity(GameSettingsActivity.class,
                new Intent().putExtra("SCREEN_MODE", 1)).setup().get();
        click(settings, R.id.btn_player_green);
        // Login alone: the prompt has no second button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_general_dialog_option_two).getVisibility());
        signInFromPrompt(settings, R.id.btn_general_dialog_option_one, "me");
        Intent play = shadowOf(settings).getNextStartedActivity();
        // Signing in goes straight on to PlayActivity with ONLINE_GAMEMODE 0.
        assertEquals(0, play.getIntExtra("ONLINE_GAMEMODE", -1));
        // Set before the driver creates the activity, which reads it when the match starts.
        app.gameData.coinMovingSpeed = 0.025f;
        d = new GameDriver<>(PlayActivity.class, play);
        Room room = RealTimeMultiplayerClient.currentRoom(app);
        // Ann sorts first: she is green and throws first, always a 1, so never enters the board.
        String ann = room.join("ann", "Ann");
        room.connect();
        // One frame is enough for the connected room to assign Ann the green seat.
        d.step(1);
        assertEquals("Ann", app.gameData.greenPlayerData.name);
        int annThrows = 0;
        // Capped at 20000 frames; Ann's 1s never enter the board, so our red coin is the one that
        // can finish.
        for (int frame = 0; frame < 20000 && !d.activity.snlGame.isGameOver(); frame++) {
            if (d.state().equals("WAITING_ONLINE_OPPONENT_THROW_DICE")) {
                // On Ann's turn a message carrying the value 1 is sent as if from Ann, and each is
                // counted.
                room.send(ann, dice(1));
                annThrows++;
            } else if (d.state().equals("WAITING_ONLINE_SELF_THROW_DICE")) {
                // On our turn the die is touched; the resulting roll is sent to Ann as a message.
                d.touch((Actor) d.screen("gameDice"));
            }
            d.step(1);
        }
        assertTrue(app.gameData.redPlayerData.hasWon());
        PartStatsData part = d.activity.partStatsData;
        // Every value Ann sent was 1, so the opponent count for 1 equals her throws.
        assertEquals(annThrows, part.diceCountOppo1);
        int sixes = 0;
        // The first int of each message sent to Ann is our die value; the sixes among them must
        // match diceCountYou6.
        for (byte[] message : room.messagesTo(ann))
            sixes += ByteBuffer.wrap(message).getInt() == 6 ? 1 : 0;
        assertEquals(part.diceCountYou6, sixes);
        // Our counts for the six faces add up to the number of messages, so every throw was sent
        // exactly once.
        assertEquals(part.diceCountYou1 + part.diceCountYou2 + part.diceCountYou3 + part.diceCountYou4 + part.diceCountYou5 + sixes,
                room.messagesTo(ann).size());

        // Stats are reloaded from storage, so the online win must have been saved.
        app.loadStatsData();
        assertEquals(1, app.statsData.totalOnlineMatchesPlayed);
        assertEquals(1, app.statsData.totalOnlineMatchesWon1);
        assertEquals(1, app.getTotalWins());
        assertEquals(1, Games.getLeaderboardsClient(app, app.googleSignInAccount).loadCurrentPlayerLeaderboardScore(
                app.getString(R.string.leaderboard_snakes_n_ladders), 0, 0).getResult().get().getRawScore());
        // The achievements intent lists the achievement unlocked by this win.
        assertTrue(Games.getAchievementsClient(app, app.googleSignInAccount).getAchievementsIntent().getResult()
                .getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED).contains(app.getString(R.string.achievement_hiker)));

        d.activity.exitPressed();
        // Leaving removes us from the room, so only Ann remains.
        assertEquals(Collections.singletonList(ann), room.getParticipantIds());
    }

    @Test
    public void dropsInAThreePlayerMatch() throws Exception {
        app.googleSignInAccount = signIn("me");
        app.resetGameData();
        // Both resets run before the activity is built, so no offline or earlier online setting
        // carries into this match.
        app.resetGameDataForOnlineMatches();
        d = new GameDriver<>(PlayActivity.class, new Intent(app, PlayActivity.class)
                .putExtra("IS_ONLINE_GAME", true).putExtra("ONLINE_GAMEMODE", 1));
        Room room = RealTimeMultiplayerClient.currentRoom(app);
        String ann = room.join("ann", "Ann"), zed = room.join("zed", "Zed");
        room.connect();
        assertTrue(d.stepUntil(() -> d.state().equals("WAITING_ONLINE_OPPONENT_THROW_DICE"), 50));
        // One of two opponents leaves: the match goes on without them.
        room.leave(zed);
        d.step(1);
        // Blue is the seat of the player who left: it is renamed, and the match stays online.
        assertEquals("[DISCONNECTED]", app.gameData.bluePlayerData.name);
        assertTrue(d.activity.snlGame.isOnlineMatch);
        // The last one leaves: the drop popup offers to go on against the computer.
        room.leave(ann);
        d.step(1);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Opponents Dropped!..", title(popup));
        // Option one hands the empty seat to the computer: green becomes SYSTEM and the match
        // continues offline.
        popup.findViewById(R.id.btn_general_dialog_option_one).performClick();
        d.step(1);
        assertEquals(GameData.PlayerType.SYSTEM, app.gameData.greenPlayerData.type);
        // Either offline wait state shows play resumed after the drop.
        assertTrue(d.stepUntil(() -> d.state().equals("WAITING_OFFLINE_THROW_DICE") || d.state().equals("WAITING_ANDROID"), 100));
    }

    @Test
    public void pendingInvitationIsAcceptedFromTheLaunchPopup() throws Exception {
        LaunchActivityTest.leaveGamePending(app);
        // The invitation is queued before sign-in and launch, so the launch screen finds it at
        // once.
        InvitationsClient.receiveInvitation(app, "inv-7");
        // The returned account is unused; the sign-in is kept by GoogleSignIn itself and the
        // launch screen sees it.
        signIn("me");
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Pending Invitation", title(popup));
        click(popup, R.id.btn_general_dialog_option_one);
        Intent play = shadowOf(home).getNextStartedActivity();
        // Accepting starts PlayActivity in ONLINE_GAMEMODE 4 with the invitation id.
        assertEquals(4, play.getIntExtra("ONLINE_GAMEMODE", -1));
        assertEquals("inv-7", play.getStringExtra("ONLINE_INVITATION"));
        // Green's coin is back on LAUNCH_PAD_INDEX once the invitation is accepted.
        assertEquals(GameConstants.LAUNCH_PAD_INDEX, app.gameData.greenPlayerData.coinBoardIndex);

        d = new GameDriver<>(PlayActivity.class, play);
        Room room = RealTimeMultiplayerClient.currentRoom(app);
        // The joined room takes the invitation's id, and we are its only participant, "p-me".
        assertEquals("inv-7", room.getRoomId());
        assertEquals(Collections.singletonList("p-me"), room.getParticipantIds());
        // No invitation is still pending once it has been accepted.
        assertEquals(0, Games.getInvitationsClient(app, app.googleSignInAccount).loadInvitations().getResult().get().getCount());
    }
}
