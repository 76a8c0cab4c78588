/*
 * Robolectric tests that play offline matches in PlayActivity through a GameDriver, which steps
 * the game a frame at a time, reports the current state name and touches scene actors looked up by
 * field name. setUp resets the shared application data and seeds the libGDX random generator, so
 * each run rolls the same dice. Each test then changes GameData before start() builds the
 * activity, because the match reads those settings when it starts. The assertions check coin
 * cells, whose turn it is, the values saved to preferences, stored statistics, the exit popup and
 * resuming a match left half way.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.data.StatsData;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.GameData.CoinType;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private SnlApplication app;
    private GameDriver<PlayActivity> d;

    @Before
    public void setUp() {
        // The same SnlApplication instance holds gameData and statsData, which both the activity
        // under test and the assertions read.
        app = (SnlApplication) RuntimeEnvironment.getApplication();
        // Green "Player 1" against the computer's blue, as a new install has it.
        app.resetGameData();
        // Set after resetGameData, so the reset cannot replace it.
        app.gameData.coinMovingSpeed = 0.025f;
        // Dice and computer moves draw from this shared generator, so tests that expect exact
        // cells, turns or a green win depend on seed 1.
        MathUtils.random.setSeed(1);
    }

    /**
     * Replaces d on every call; score and throwRealDice read d, so start must run first. Returning
     * the driver lets a test chain steps, as start().step(10) does.
     */
    private GameDriver<PlayActivity> start() {
        d = new GameDriver<>(PlayActivity.class, new Intent(app, PlayActivity.class));
        return d;
    }

    /**
     * Returns -1 while the coin is off the board and 0 on the first cell, as the magic-number test
     * shows.
     */
    private float score(CoinType coin) {
        return d.activity.snlGame.getPlayerScore(coin);
    }

    /** Waits for a human's turn, then taps real die number n and waits for the next turn. */
    private void throwRealDice(int n) throws Exception {
        // Up to 50 frames for the human's turn; the five extra frames run before the touch.
        assertTrue(d.stepUntil(() -> d.state().equals("WAITING_OFFLINE_THROW_DICE"), 50));
        d.step(5);
        // realDices holds one actor per face in order, so die n is at index n - 1; a 3 touches
        // index 2.
        d.touch(((Actor[]) d.screen("realDices"))[n - 1]);
        // Waiting for the next throw state means the move, and any ladder or snake, has finished
        // before the caller asserts.
        assertTrue(d.stepUntil(() -> d.state().equals("WAITING_OFFLINE_THROW_DICE"), 100));
    }

    private void humanVsHumanWithRealDice() {
        app.gameData.boardType = GameData.BoardType.NOVICE;
        app.gameData.isRealDice = true;
        // Red becomes the second human, so the turn passes from green to red after a throw that
        // gives no extra turn.
        app.gameData.redPlayerData.setData("Player 2", GameData.PlayerType.PLAYER, GameData.PlayerStatus.SELF, 1, "");
        // Blue sits out, leaving only green and red to take turns.
        app.gameData.bluePlayerData.mute();
        start();
    }

    @Test
    public void computersPlayEachBoardToTheEndAndTheWinnerIsCounted() throws Exception {
        // One counter per CoinType ordinal, compared later with the per-colour stored win counts.
        final int[] wins = new int[4];
        // The stats checks below expect three matches, one per board type.
        for (GameData.BoardType board : GameData.BoardType.values()) {
            // Three computers, each board with another kind of dice.
            app.resetGameData();
            app.gameData.boardType = board;
            // TRAINED gets faster dice, PRO gets real dice and the remaining board gets the
            // default dice.
            app.gameData.isFasterDice = board == GameData.BoardType.TRAINED;
            app.gameData.isRealDice = board == GameData.BoardType.PRO;
            // With green set to SYSTEM, blue a computer from the reset and yellow added, three
            // computers play and no match is won by a human.
            app.gameData.greenPlayerData.type = GameData.PlayerType.SYSTEM;
            app.gameData.yellowPlayerData.setData("Yellow", GameData.PlayerType.SYSTEM, GameData.PlayerStatus.SELF, 3, "");
            app.gameData.coinMovingSpeed = 0.025f;
            start();
            // A one-element array lets the lambda record a value. The first colour seen with
            // hasWon is kept, since more than one may have finished before isGameOver.
            final CoinType[] first = new CoinType[1];
            // The board name becomes the failure message, so a match that runs out of its 5000
            // frames names its board.
            assertTrue(board.name(), d.stepUntil(() -> {
                for (CoinType c : CoinType.values())
                    if (first[0] == null && d.activity.getPlayerData(c).hasWon())
                        first[0] = c;
                return d.activity.snlGame.isGameOver();
            }, 5000));
            wins[first[0].ordinal()]++;
        }
        // A fresh StatsData is loaded, so the counts must come from stored stats and not from
        // memory.
        app.statsData = new StatsData();
        app.loadStatsData();
        assertEquals(3, app.statsData.totalOfflineMatchesPlayed);
        // No human played, so all three matches count as lost.
        assertEquals(3, app.statsData.totalOfflineMatchesLost);
        assertEquals(wins[CoinType.GREEN.ordinal()], app.statsData.totalOfflineMatchesWonGreen);
        assertEquals(wins[CoinType.BLUE.ordinal()], app.statsData.totalOfflineMatchesWonBlue);
        assertEquals(wins[CoinType.YELLOW.ordinal()], app.statsData.totalOfflineMatchesWonYellow);
        // The finished match leaves nothing to resume.
        app.loadGameData();
        assertFalse(app.isLastPlayedGamePending());
    }

    @Test
    public void humanThrowsByTouchAndAWinIsCountedAsWon() throws Exception {
        // A signed-in account makes the win go to the leaderboard, which is read back at the end.
        app.googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "me")).getResult();
        start();
        assertTrue(d.stepUntil(() -> d.state().equals("WAITING_OFFLINE_THROW_DICE"), 50));
        assertEquals(-1f, score(CoinType.GREEN), 0);
        // The touch starts the roll in the same frame, without a step.
        d.touch((Actor) d.screen("gameDice"));
        assertEquals("DICE_ROLLING", d.state());
        assertTrue(d.stepUntil(() -> d.state().startsWith("WAITING"), 100));
        assertTrue(score(CoinType.GREEN) >= 0);
        // After the move, the green coin's cell is saved to preferences and equals the score cast
        // to int.
        assertEquals((int) score(CoinType.GREEN), app.getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE)
                .getInt(AppConstants.GAME_GREEN_COIN_INDEX, -1));

        // No frame cap: the loop ends only when isGameOver turns true. Computer turns advance by
        // stepping alone.
        while (!d.activity.snlGame.isGameOver()) {
            if (d.state().equals("WAITING_OFFLINE_THROW_DICE"))
                d.touch((Actor) d.screen("gameDice"));
            d.step(1);
        }
        assertTrue(app.gameData.greenPlayerData.hasWon());
        assertEquals(1, app.statsData.totalOfflineMatchesWon);
        assertEquals(0, app.statsData.totalOfflineMatchesLost);
        // The leaderboard score submitted for the win equals the app's total wins.
        assertEquals(app.getTotalWins(), Games.getLeaderboardsClient(app, app.googleSignInAccount).loadCurrentPlayerLeaderboardScore(
                app.getString(R.string.leaderboard_snakes_n_ladders), 0, 0).getResult().get().getRawScore());
        // Clears the account so later tests start signed out.
        GoogleSignIn.getClient(null, null).signOut();
        app.googleSignInAccount = null;
    }

    @Test
    public void ladderAndSnakeMoveTheCoin() throws Exception {
        humanVsHumanWithRealDice();
        throwRealDice(3);
        // On the NOVICE board, green's first 3 is carried up a ladder to cell 10.
        assertEquals(10f, score(CoinType.GREEN), 0);
        throwRealDice(1);
        throwRealDice(3);
        // From 10, green's 3 reaches 13 and a snake brings it down to 4; red's 1 in between leaves
        // green alone.
        assertEquals(4f, score(CoinType.GREEN), 0);
    }

    @Test
    public void realDiceWithFasterDiceShowEachTheirOwnFace() throws Exception {
        // Must be set before the helper, because the helper starts the activity.
        app.gameData.isFasterDice = true;
        humanVsHumanWithRealDice();
        String[] faces = {"one", "two", "three", "four", "five", "six"};
        Actor[] dice = d.screen("realDices");
        for (int i = 0; i < dice.length; i++)
            assertEquals("dice_green_" + faces[i], ((TextureAtlas.AtlasRegion) ReflectionHelpers.getField(dice[i], "currentDiceSkin")).name);
    }

    @Test
    public void magicNumberEntersTheBoardAndGivesAnotherTurn() throws Exception {
        app.gameData.enterBoardWithMagicNo = true;
        humanVsHumanWithRealDice();
        // A 3 without the magic number leaves green off the board, and the turn passes to red.
        throwRealDice(3);
        assertEquals(-1f, score(CoinType.GREEN), 0);
        assertEquals(CoinType.RED, app.gameData.whoIsTurnNow);
        // Red's 6 enters red on cell 0 and, as the next assertion shows, keeps the turn with red.
        throwRealDice(6);
        assertEquals(0f, score(CoinType.RED), 0);
        assertEquals(CoinType.RED, app.gameData.whoIsTurnNow);
        // The extra turn is what a resumed match starts with.
        assertEquals(CoinType.RED.getValue(), app.getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE)
                .getInt(AppConstants.GAME_WHOS_TURN_NOW, -1));
        // Red's 1 moves it from 0 to 1; with no extra turn, play passes back to green.
        throwRealDice(1);
        assertEquals(1f, score(CoinType.RED), 0);
        assertEquals(CoinType.GREEN, app.gameData.whoIsTurnNow);
    }

    @Test
    public void exitPopupYesLeavesTheMatch() throws Exception {
        start().step(10);
        // Back shows the exit popup, and No closes it without leaving.
        d.activity.onBackPressed();
        d.step(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_no).performClick();
        d.step(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The close button on the game screen opens the same popup.
        d.touch((Actor) d.screen("closeButton"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_yes).performClick();
        // Yes does not finish the activity at once; it finishes only after the next frame is
        // stepped.
        assertFalse(d.activity.isFinishing());
        d.step(1);
        assertTrue(d.activity.isFinishing());
    }

    @Test
    public void matchLeftHalfWayResumesFromTheSavedCellsAndTurnAndCountsOnce() throws Exception {
        // Saved with commit before the settings screen is built, so that screen reads green as a
        // computer on the NOVICE board.
        app.getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE).edit()
                .putInt(AppConstants.SETTINGS_GREEN_PLAYER_TYPE, GameData.PlayerType.SYSTEM.getValue())
                .putInt(AppConstants.SETTINGS_BOARD_TYPE, GameData.BoardType.NOVICE.getValue()).commit();
        GameSettingsActivity settings = Robolectric.buildActivity(GameSettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_play).performClick();
        // The PlayActivity intent started by the Play button is the one the driver runs.
        d = new GameDriver<>(PlayActivity.class, shadowOf(settings).getNextStartedActivity());
        final PlayerData green = app.gameData.greenPlayerData, blue = app.gameData.bluePlayerData;
        // Waits until both coins are on the board and it is blue's turn under WAITING_ANDROID, so
        // a mid-match state has been saved.
        assertTrue(d.stepUntil(() -> d.state().equals("WAITING_ANDROID") && green.coinBoardIndex >= 0 && blue.coinBoardIndex >= 0
                && app.gameData.whoIsTurnNow == CoinType.BLUE, 1000));
        d.activity.finish();

        // Clears the in-memory data, so the resumed cells and turn must come from storage.
        app.resetGameData();
        // LAST_PLAYED_MATCH makes the settings screen start the saved match.
        settings = Robolectric.buildActivity(GameSettingsActivity.class,
                new Intent(app, GameSettingsActivity.class).putExtra("LAST_PLAYED_MATCH", true)).setup().get();
        d = new GameDriver<>(PlayActivity.class, shadowOf(settings).getNextStartedActivity());
        // Compared with the cells held by the PlayerData objects captured during the first run.
        assertEquals(green.coinBoardIndex, score(CoinType.GREEN), 0);
        assertEquals(blue.coinBoardIndex, score(CoinType.BLUE), 0);
        assertTrue(d.stepUntil(() -> d.state().equals("WAITING_ANDROID"), 20));
        assertEquals(CoinType.BLUE, app.gameData.whoIsTurnNow);
        // A resumed match is not counted as a second match played.
        assertEquals(1, app.statsData.totalOfflineMatchesPlayed);
    }
}
