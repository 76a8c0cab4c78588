/*
 * Drives the settings, home, statistics and help screens under Robolectric and checks what they
 * show after user actions. Each test builds its activity, lets the main looper run pending work
 * through list() or an idle call, then reads views by id. The avatar test toggles a slider, then
 * rebinds the row to see that the choice is kept in the application. The removal test passes the
 * settings Intent from the home screen into SettingsActivity and hands its result back, so the
 * home cover must update. The stats test saves counters and then swaps in a fresh StatsData, so
 * the shown counts do not come from the object it changed.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.sylanix.apps.ludov2.free.data.StatsData;
import com.sylanix.apps.ludov2.free.view.SliderButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Runs the main looper's pending tasks before the lookup so the adapter's rows are laid out;
     * callers then pick rows by child index.
     */
    private static ListView list(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(id);
    }

    @Test
    public void avatarsSliderIsToggledAndKept() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = list(a, R.id.lst_view_settings);
        // getChildAt counts visible children, so child 1 is adapter row 1 only because the list
        // has just opened at the top.
        SliderButton slider = rows.getChildAt(1).findViewById(R.id.slider_settings);
        // "Remove player avatars": off while the avatars are shown
        assertFalse(slider.isSliderEnabled());
        slider.performClick();
        // idleFor also moves the looper clock on by a second, so work the click posts with a delay
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(slider.isSliderEnabled());
        // The slider removes avatars, so turning it on stores false as the avatars preference.
        assertFalse(((SnlApplication) a.getApplication()).getAvatarsPreference());
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((SliderButton) rows.getChildAt(1).findViewById(R.id.slider_settings)).isSliderEnabled());
    }

    @Test
    public void removedPlayerLeavesTheHomeCoverEmpty() {
        SnlApplication app = (SnlApplication) RuntimeEnvironment.getApplication();
        // Saves a player with an id and a name so the home cover shows "Ann" and the removal has
        // something to delete.
        app.selfDOPlayer.objectID = "p1";
        app.selfDOPlayer.playerName = "Ann";
        app.saveDOPlayer();
        // A current Facebook session that the removal must clear, as asserted below.
        AccessToken.setCurrentAccessToken(new AccessToken("fb1"));
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView coverName = home.findViewById(R.id.txt_view_name);
        assertEquals("Ann", coverName.getText().toString());
        home.findViewById(R.id.btn_settings).performClick();
        // The captured Intent builds SettingsActivity and is later handed back with the result,
        // which is how the home screen matches its request.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;

        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ListView rows = list(a, R.id.lst_view_settings);
        // getView builds a fresh view for row 4, the row that removes the player; position and id
        // are both passed as 4.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        // Option one of the confirmation dialog confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_general_dialog_option_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());

        // receiveResult uses the saved Intent to find the request code and delivers
        // SettingsActivity's result code and data to the home screen.
        shadowOf(home).receiveResult(settings, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The trailing spaces are part of the cover text expected once no player exists.
        assertEquals("Click here to     ", coverName.getText().toString());
        // Reloading from storage shows the player was deleted from what is saved, not only from
        // memory.
        app.loadDOPlayer();
        assertFalse(app.isSelfDOPlayerExisting());
    }

    @Test
    public void statsShowARecordedMatch() {
        SnlApplication app = (SnlApplication) RuntimeEnvironment.getApplication();
        StatsData stats = app.statsData;
        // One offline match played and won, the win going to red, plus three sixes and two twos in
        // the offline dice counts.
        stats.totalOfflineMatchesPlayed++;
        stats.totalOfflineMatchesWon++;
        stats.totalOfflineMatchesWonRed++;
        stats.diceCountOfflineYou6 += 3;
        stats.diceCountOfflineAnd2 += 2;
        // Match wins, coin wins and offline dice outcomes are saved by separate calls, so all
        // three are needed before the screen is built.
        app.saveMatchWinningStatsData();
        app.saveCoinWinningStatsData();
        app.saveDiceOutcomesOfflineStatsData();
        // A fresh StatsData replaces the changed one, so the screen cannot show the in-memory
        // counts.
        app.statsData = new StatsData();

        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        assertEquals("Played - 1\nWon - 1\nLost - 0", ((TextView) a.findViewById(R.id.total_offline_matches)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.red_won_offline)).getText().toString());
        assertEquals("0", ((TextView) a.findViewById(R.id.green_won_offline)).getText().toString());
        // dice_60_count shows diceCountOfflineYou6 (3) and dice_21_count shows
        // diceCountOfflineAnd2 (2).
        assertEquals("3", ((TextView) a.findViewById(R.id.dice_60_count)).getText().toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.dice_21_count)).getText().toString());
    }

    @Test
    public void helpRowRecycledFromAShortItemShowsEveryStep() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("SELECTED_HELP_INDEX", 0)).setup().get();
        ListView rows = list(a, R.id.listView_help_page);
        // Row 4 is built first and its view is then reused as convertView for row 0; steps hidden
        // while binding row 4 must be shown again for row 0, or they stay hidden.
        View row = rows.getAdapter().getView(4, null, rows);
        rows.getAdapter().getView(0, row, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_step_2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_step_3).getVisibility());
    }

    @Test
    public void helpOpensAtTheGivenRowAndRowsToggle() {
        // SELECTED_HELP_INDEX 2 picks the row that opens expanded and must be on screen.
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("SELECTED_HELP_INDEX", 2)).setup().get();
        ListView rows = list(a, R.id.listView_help_page);
        int first = rows.getFirstVisiblePosition();
        assertTrue(first <= 2 && rows.getLastVisiblePosition() > 2);
        // Children are indexed from the first visible position, so row 2 is child 2 - first.
        View row = rows.getChildAt(2 - first);
        // The other row is the first visible one when it lies before row 2, else row 3, which the
        // check above shows is visible; first = 0 gives row 0 as child 0, and first = 2 gives row
        // 3 as child 1.
        int otherPosition = first < 2 ? first : 3;
        View other = rows.getChildAt(otherPosition - first);
        assertEquals(View.VISIBLE, row.findViewById(R.id.container_help_item).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.container_help_item).getVisibility());
        // A click toggles a row: the open row closes here, and the closed one opens below.
        rows.performItemClick(row, 2, 2);
        assertEquals(View.GONE, row.findViewById(R.id.container_help_item).getVisibility());
        rows.performItemClick(other, otherPosition, otherPosition);
        assertEquals(View.VISIBLE, other.findViewById(R.id.container_help_item).getVisibility());
    }
}
