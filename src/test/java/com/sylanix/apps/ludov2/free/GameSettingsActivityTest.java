/*
 * Robolectric tests for the offline game settings screen. Each test starts a fresh
 * GameSettingsActivity in screen mode 0, clicks its buttons, and checks either the popups it opens
 * or, by starting a second instance, that the choices were saved and are shown again. Saved
 * preferences carry over between instances within one test. Every click is followed by idling the
 * main looper so its posted work finishes before the next assertion.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.view.PlayerNamePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsActivityTest {

    /**
     * Builds a new instance on each call; a second call within a test reads back what the first
     * one saved.
     */
    private GameSettingsActivity start() {
        return Robolectric.buildActivity(GameSettingsActivity.class, new Intent().putExtra("SCREEN_MODE", 0)).setup().get();
    }

    /**
     * Clicks in the given order and idles after each one; order matters because many buttons step
     * through a cycle of values.
     */
    private static void click(GameSettingsActivity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(GameSettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void controlsAreSavedAndShownOnANewStart() {
        GameSettingsActivity a = start();
        // Red starts with red text; this is the starting state that the red click later in the
        // test changes.
        assertEquals(Color.RED, ((Button) a.findViewById(R.id.btn_player_red)).getCurrentTextColor());
        // Each id is clicked once, moving that setting one step along its cycle, and the values
        // asserted on the second instance are one step from the defaults.
        click(a, R.id.btn_board_type, R.id.btn_sound, R.id.btn_magic_three, R.id.btn_real_dice, R.id.btn_multicolor_dice,
                R.id.btn_dice_roll_effect, R.id.btn_enter_magicno, R.id.btn_player_three, R.id.btn_player_blue);
        ((SeekBar) a.findViewById(R.id.seek_coin_speed)).setProgress(5);
        // red: none -> human; the name popup is closed without a name
        click(a, R.id.btn_player_red);
        ((PlayerNamePopup) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_popup_player_name_close).performClick();
        // the sound of the game settings and of the Settings screen is one setting
        assertFalse(((SnlApplication) a.getApplication()).getSoundPreference());

        // The second instance loads only what was stored, so each assertion below checks that one
        // click from above was saved.
        GameSettingsActivity b = start();
        assertEquals("KIDS", text(b, R.id.btn_board_type));
        assertEquals("MUTED", text(b, R.id.btn_sound));
        assertEquals(Color.BLACK, ((Button) b.findViewById(R.id.btn_magic_three)).getCurrentTextColor());
        assertEquals("REAL DICE", text(b, R.id.btn_real_dice));
        // With real dice chosen, the faster-dice button is hidden.
        assertEquals(View.GONE, b.findViewById(R.id.btn_faster_dice).getVisibility());
        assertEquals("NO", text(b, R.id.btn_multicolor_dice));
        assertEquals("TOUCH EFFECT", text(b, R.id.btn_dice_roll_effect));
        assertEquals("YES", text(b, R.id.btn_enter_magicno));
        assertEquals(5, ((SeekBar) b.findViewById(R.id.seek_coin_speed)).getProgress());
        assertEquals("None", text(b, R.id.btn_player_blue));
        // Red became a human with no name typed, so it shows a default numbered name.
        assertEquals("Player 2", text(b, R.id.btn_player_red));

        // Checks which drawable the button was created from, through the shadow's resource id.
        assertEquals(R.drawable.coin_red, shadowOf(b.findViewById(R.id.btn_player_one).getBackground()).getCreatedFromResId());
    }

    @Test
    public void resetIsSaved() {
        GameSettingsActivity a = start();
        // Changes three settings so the reset has something to undo.
        click(a, R.id.btn_board_type, R.id.btn_sound, R.id.btn_player_green);
        click(a, R.id.btn_reset);
        // Only the dialog's title is checked and none of its buttons is clicked, so the defaults
        // read back below were already saved by the reset click itself.
        assertEquals("Reset Settings", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_general_dialog_title)).getText());

        GameSettingsActivity b = start();
        assertEquals("PRO", text(b, R.id.btn_board_type));
        assertEquals("SOUND ON", text(b, R.id.btn_sound));
        assertEquals("Player 1", text(b, R.id.btn_player_green));
    }

    @Test
    public void playNeedsTwoPlayers() {
        GameSettingsActivity a = start();
        // blue: computer -> none, leaving the green human alone
        click(a, R.id.btn_player_blue, R.id.btn_play);
        // A correction dialog appears instead of a match starting, and no activity is started.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Correction", ((TextView) popup.findViewById(R.id.txt_general_dialog_title)).getText());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void playSavesTheChosenMatchAndStartsPlayActivity() {
        GameSettingsActivity a = start();
        // turn: yellow -> red (not playing), so blue, the next playing colour, starts
        click(a, R.id.btn_player_three, R.id.btn_board_type, R.id.btn_magic_two, R.id.btn_play);
        // Play starts PlayActivity with FLAG_ACTIVITY_CLEAR_TOP among its flags.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The in-memory GameData is replaced with a blank one before loading, so the assertions
        // read what was stored, not what the activity left in memory.
        SnlApplication app = (SnlApplication) a.getApplication();
        app.gameData = new GameData();
        app.loadGameData();
        assertEquals(GameData.CoinType.BLUE, app.gameData.whoIsTurnNow);
        assertEquals(GameData.BoardType.NOVICE, app.gameData.boardType);
        assertEquals(2, app.gameData.magicDiceNo);
        // Green was not touched, so it keeps its default name.
        assertEquals("Player 1", app.gameData.greenPlayerData.name);
        assertEquals(GameData.PlayerType.SYSTEM, app.gameData.bluePlayerData.type);
        assertEquals(GameData.PlayerStatus.NOT_PLAYING, app.gameData.redPlayerData.status);
    }

    @Test
    public void longPlayerNamesAreCut() {
        GameSettingsActivity a = start();
        // One click makes yellow a human and opens the name popup, prefilled with yellow's default
        // name.
        click(a, R.id.btn_player_yellow);
        PlayerNamePopup popup = (PlayerNamePopup) ShadowDialog.getLatestDialog();
        assertEquals("Player 4", popup.nameTextField.getText().toString());
        // An empty name is refused and the popup stays open.
        popup.nameTextField.setText("");
        popup.findViewById(R.id.btn_popup_player_name).performClick();
        assertTrue(popup.isShowing());
        popup.nameTextField.setText("Twelve chars");
        popup.findViewById(R.id.btn_popup_player_name).performClick();
        assertEquals("Twelve chars", text(a, R.id.btn_player_yellow));
        // Three more clicks cycle yellow through its other types and back to human, which opens a
        // new popup.
        click(a, R.id.btn_player_yellow, R.id.btn_player_yellow, R.id.btn_player_yellow);
        popup = (PlayerNamePopup) ShadowDialog.getLatestDialog();
        popup.nameTextField.setText("A much longer name");
        popup.findViewById(R.id.btn_popup_player_name).performClick();
        // The long name is accepted and the popup closes; a fresh instance shows its first 11
        // characters, "A much long", while the 12-character name above was shown in full on the
        // open screen.
        assertFalse(popup.isShowing());
        assertEquals("A much long", text(start(), R.id.btn_player_yellow));
    }
}
