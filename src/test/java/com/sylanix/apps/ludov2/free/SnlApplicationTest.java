/*
 * Checks two rules of the application Robolectric creates: which colour's turn follows when only
 * red and yellow are set up as players, and on which plays the rate prompt may be shown. plays(n)
 * asks canRatingNowShown n times and writes each answer as Y or -, so every rule reads as a
 * pattern; each call also counts as a play.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sylanix.apps.ludov2.free.game.data.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnlApplicationTest {
    private final SnlApplication app = (SnlApplication) RuntimeEnvironment.getApplication();

    private String plays(int n) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < n; i++) {
            shown.append(app.canRatingNowShown() ? 'Y' : '-');
        }
        return shown.toString();
    }

    @Test
    public void turnPassesToTheNextPlayingColour() {
        GameData game = app.gameData;
        game.reset();
        // After reset only red and yellow are set up as system players with SELF status, so the
        // next turn must land on one of them, here red.
        game.redPlayerData.type = game.yellowPlayerData.type = GameData.PlayerType.SYSTEM;
        game.redPlayerData.status = game.yellowPlayerData.status = GameData.PlayerStatus.SELF;
        app.moveToNextPlayer();
        assertEquals(GameData.CoinType.RED, game.whoIsTurnNow);
    }

    @Test
    public void rateCounterRules() {
        // After a version change: no, no, yes, then every third play.
        assertEquals("--Y--Y--Y", plays(9));
        // Rated or declined: never again, until a newer version clears both flags.
        app.setUserDenied();
        assertEquals("------", plays(6));
        // A stored version number of 0 makes the running version look newer, which clears the
        // rated and denied flags, so the count starts over at --Y.
        app.getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE).edit().putInt("GAME_CURRENT_VERSION_NO", 0).apply();
        assertEquals("--Y", plays(3));
        app.setUserRated();
        assertEquals("------", plays(6));
        // Remind Later starts the count again.
        app.setUserDenied();
        app.getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE).edit().putInt("GAME_CURRENT_VERSION_NO", 0).apply();
        assertEquals("--", plays(2));
        // Two plays were already counted, yet the pattern starts again at --Y, so the reset puts
        // the count back to zero.
        app.resetTotalTimesPlayed();
        assertEquals("--Y", plays(3));
    }
}
