/*
 * Robolectric tests for the home screen. Each test builds LaunchActivity through its full
 * lifecycle, sometimes with a shortcut mode extra. It then checks the texts the screen fills in,
 * the popups it raises and their order (rate prompt, pending offline game, online prompts), and
 * the intents its buttons and dialogs start. Scenarios are set up before launch through the app's
 * preferences and the stored game. After each click the main looper is idled for half a second.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.view.JoinRoomPopup;
import com.sylanix.apps.ludov2.free.view.MoreAppsPopup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Store link prefix; the assertions append a package name to it.
     */
    private static final String MARKET = "market://details?id=";
    private SnlApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (SnlApplication) RuntimeEnvironment.getApplication();
        // The app's own preference file, from which the activity reads the player, win and rating
        // counters.
        prefs = app.getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        // Signs the Play Games client out before each test, so no launch starts with a signed-in
        // account.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    private ActivityController<LaunchActivity> controller(int shortcutMode) {
        Intent intent = new Intent(app, LaunchActivity.class);
        // A negative mode means a plain launch without the extra; modes 0 to 3 pick the shortcut
        // targets checked in shortcutsOpenTheirMatches.
        if (shortcutMode >= 0) intent.putExtra("SHORTCUT_MODE", shortcutMode);
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        // Runs the delayed work the launch posted, including popups that are shown after a delay.
        idle();
        return c;
    }

    private LaunchActivity launch() {
        return controller(-1).get();
    }

    // Runs the 100 ms button delays and the popups' close animation.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.txt_general_dialog_title)).getText().toString();
    }

    private static void click(Object owner, int id) {
        // The owner must be a dialog or the activity; any other type fails on the cast.
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((LaunchActivity) owner).findViewById(id);
        v.performClick();
        idle();
    }

    private static Intent next(LaunchActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarts(Intent i, Class<?> target, String extra, int value) {
        assertEquals(target.getName(), i.getComponent().getClassName());
        // A missing extra reads as -1, so it fails unless -1 was expected.
        assertEquals(value, i.getIntExtra(extra, -1));
    }

    private void goOffline() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void registerPlayer() {
        // apply() updates the in-memory preferences at once, so an activity launched afterwards
        // sees these values.
        prefs.edit().putString(AppConstants.DO_USER_ID, "p1").putString(AppConstants.DO_USER_NAME, "Ann").apply();
    }

    /** An offline match left half-way: green and red's computer on the board. */
    static void leaveGamePending(SnlApplication app) {
        // Green on square 10 and red as a computer opponent on 20 give the app a saved match it
        // counts as pending.
        app.gameData.reset();
        app.gameData.greenPlayerData.coinBoardIndex = 10;
        app.gameData.redPlayerData.type = GameData.PlayerType.SYSTEM;
        app.gameData.redPlayerData.status = GameData.PlayerStatus.OPPONENT;
        app.gameData.redPlayerData.coinBoardIndex = 20;
        app.saveGameData();
    }

    private boolean storedGamePending() {
        // Reloads from storage first, so the answer reflects what the activity saved rather than
        // the in-memory data.
        app.loadGameData();
        return app.isLastPlayedGamePending();
    }

    // The rate prompt is due at the next launch (third play of this version).
    private void makeRatingDue() {
        // A version number plus 2 earlier plays makes the next launch the third play, when the
        // rate popup appears; the rated and denied flags are cleared so neither one suppresses it.
        prefs.edit().putInt("GAME_CURRENT_VERSION_NO", 1).putInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, 2)
                .putBoolean(AppConstants.RATEUS_HAS_USER_RATED, false).putBoolean(AppConstants.RATEUS_HAS_USER_DENIED, false).apply();
    }

    @Test
    public void onCreateFillsCoverBadgeAndShortcuts() {
        goOffline(); // no check-in: the stored player stays as it is
        registerPlayer();
        // 1234 wins should appear abbreviated as 1K, and both texts keep their trailing spaces.
        prefs.edit().putInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, 1234).putInt(AppConstants.DO_USER_RANK, 7).apply();
        LaunchActivity a = launch();

        assertEquals("Ann", ((TextView) a.findViewById(R.id.txt_view_name)).getText().toString());
        assertEquals("Total Wins: 1K      ", ((TextView) a.findViewById(R.id.txt_view_wins)).getText().toString());
        assertEquals("Your Rank: 7      ", ((TextView) a.findViewById(R.id.txt_view_rank)).getText().toString());
        TextView badge = a.findViewById(R.id.txt_notif_count);
        // The badge is either hidden or a count from 1 to 4, because its value depends on state
        // this test does not fix.
        assertTrue(badge.getVisibility() == View.GONE || badge.getText().toString().matches("[1-4]"));

        // Four dynamic shortcuts, each with id sc plus its mode plus one (mode 0 gives sc1), and
        // each opening LaunchActivity.
        List<ShortcutInfo> shortcuts = a.getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts();
        assertEquals(4, shortcuts.size());
        for (ShortcutInfo s : shortcuts) {
            int mode = s.getIntent().getIntExtra("SHORTCUT_MODE", -1);
            assertEquals("sc" + (mode + 1), s.getId());
            assertEquals(LaunchActivity.class.getName(), s.getIntent().getComponent().getClassName());
        }

        // First play of this version, nothing pending, Play Games signed out: no popup at all.
        assertNull(dialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rateNowPopupExitsThenPendingGamePrompt() {
        // Every way out of the rate popup, three options and the close button, must lead on to the
        // pending-game prompt.
        int[] exits = {R.id.btn_general_dialog_option_one, R.id.btn_general_dialog_option_two,
                R.id.btn_general_dialog_option_three, R.id.btn_general_dialog_close};
        for (int exit : exits) {
            // The state is rebuilt on every pass because the previous exit changed the counters
            // and the stored game.
            makeRatingDue();
            leaveGamePending(app);
            LaunchActivity a = launch();
            Dialog rate = dialog();
            assertEquals("I would like to hear from you!", title(rate));
            // The play count is set to 1 before the click, so afterwards 0 means the choice reset
            // it and 1 means it was left alone; only option two resets it.
            prefs.edit().putInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, 1).apply();
            click(rate, exit);

            assertFalse(rate.isShowing());
            assertEquals("Pending Offline Game!..", title(dialog()));
            Intent market = next(a);
            // Only option one opens the store page and sets the rated flag; option three sets the
            // denied flag.
            assertEquals(exit == R.id.btn_general_dialog_option_one, market != null);
            if (market != null) {
                assertEquals(MARKET + app.getPackageName(), market.getDataString());
            }
            assertEquals(exit == R.id.btn_general_dialog_option_one, prefs.getBoolean(AppConstants.RATEUS_HAS_USER_RATED, false));
            assertEquals(exit == R.id.btn_general_dialog_option_three, prefs.getBoolean(AppConstants.RATEUS_HAS_USER_DENIED, false));
            assertEquals(exit == R.id.btn_general_dialog_option_two ? 0 : 1, prefs.getInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, -1));
        }
    }

    @Test
    public void firstWinShowsRatePopupOnResume() {
        // A plain launch with no wins and nothing pending shows no popup; after one win, pausing
        // and resuming runs the resume check again, and now the rate popup appears.
        ActivityController<LaunchActivity> c = controller(-1);
        assertNull(dialog());
        app.setTotalWins(1);
        c.pause().resume();
        assertEquals("I would like to hear from you!", title(dialog()));
    }

    @Test
    public void pendingGamePrompt() {
        // Rating is already done, so the first popup is the pending-game prompt.
        prefs.edit().putInt("GAME_CURRENT_VERSION_NO", 1).putBoolean(AppConstants.RATEUS_HAS_USER_RATED, true).apply();
        leaveGamePending(app);
        LaunchActivity a = launch();
        Dialog prompt = dialog();
        // Option one resumes the match: the started intent asks for the last played match, and the
        // stored match stays pending.
        click(prompt, R.id.btn_general_dialog_option_one);
        assertTrue(next(a).getBooleanExtra("LAST_PLAYED_MATCH", false));
        assertTrue(storedGamePending());

        // Option two and the close button both discard the match: nothing starts and the stored
        // match is no longer pending.
        for (int exit : new int[] {R.id.btn_general_dialog_option_two, R.id.btn_general_dialog_close}) {
            leaveGamePending(app);
            a = launch();
            click(dialog(), exit);
            assertFalse(dialog().isShowing());
            assertNull(next(a));
            assertFalse(storedGamePending());
        }
    }

    @Test
    public void homeButtonsReachTheirTargets() {
        LaunchActivity a = launch();
        // One launch serves every button; next() takes each click's started intent before the
        // following click.
        click(a, R.id.btn_private);
        assertEquals("Online - Facebook, Anonymous", title(dialog()));
        click(a, R.id.btn_offline);
        assertStarts(next(a), GameSettingsActivity.class, "SCREEN_MODE", 0);
        click(a, R.id.btn_gpgs);
        assertStarts(next(a), GameSettingsActivity.class, "SCREEN_MODE", 1);
        click(a, R.id.btn_stats);
        assertEquals(StatsActivity.class.getName(), next(a).getComponent().getClassName());

        click(a, R.id.btn_settings);
        // Settings and notifications are started for a result, with these request codes; opening
        // notifications also hides the badge.
        assertEquals(9002, shadowOf(a).getNextStartedActivityForResult().requestCode);
        click(a, R.id.btn_notification);
        assertEquals(9001, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.txt_notif_count).getVisibility());

        click(a, R.id.btn_rules);
        assertEquals("http://games.example/snl/html/snl-rules.html", next(a).getDataString());
        click(a, R.id.btn_share);
        // Share and mail each start a chooser, and the checks look at the wrapped intent:
        // ACTION_SEND for share, and the scheme-specific part of the data for mail.
        assertEquals(Intent.ACTION_SEND, next(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        click(a, R.id.btn_mail);
        assertEquals("developer@mail.example", next(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getSchemeSpecificPart());
        click(a, R.id.btn_rating);
        assertEquals(MARKET + app.getPackageName(), next(a).getDataString());
        // Opening the store from the rating button also marks the app as rated.
        assertTrue(prefs.getBoolean(AppConstants.RATEUS_HAS_USER_RATED, false));
    }

    @Test
    public void bluetoothButtonChecksTheAdapter() {
        LaunchActivity a = launch();
        // The shadow adapter starts disabled, so the first click offers to turn it on, and option
        // one there starts nothing.
        click(a, R.id.btn_bluetooth);
        assertEquals("Bluetooth turned off", title(dialog()));
        click(dialog(), R.id.btn_general_dialog_option_one);
        assertNull(next(a));

        // Once the adapter is enabled, the instructions popup leads to the settings screen in mode
        // 2.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(a, R.id.btn_bluetooth);
        assertEquals("Instructions", title(dialog()));
        click(dialog(), R.id.btn_general_dialog_option_one);
        assertStarts(next(a), GameSettingsActivity.class, "SCREEN_MODE", 2);

        // When Bluetooth is reported as unsupported, the click shows that no adapter was found.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        click(a, R.id.btn_bluetooth);
        assertEquals("Bluetooth not found", title(dialog()));
    }

    @Test
    public void moreAppsIconsOpenStorePages() throws Exception {
        LaunchActivity a = launch();
        click(a, R.id.btn_store);
        Dialog popup = dialog();
        // Each logo opens its store page under the market scheme, and the popup stays open between
        // clicks.
        assertTrue(popup instanceof MoreAppsPopup);
        click(popup, R.id.img_logo_ludo);
        assertEquals(MARKET + "com.sylanix.apps.ludoorg", next(a).getDataString());
        click(popup, R.id.img_logo_nokia);
        assertEquals(MARKET + "com.sylanix.apps.classic.snakes", next(a).getDataString());
        click(popup, R.id.img_logo_space);
        assertEquals(MARKET + "com.sylanix.games.spaceage", next(a).getDataString());

        // Solitaire also reports the redirect to its server.
        String url = AppConstants.DO_BOX_SOLITAIRE_URL;
        // A server socket on a free local port receives the report: the static URL is pointed at
        // it, and accept waits up to 10 s for the request the app sends in the background.
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(10000);
            AppConstants.DO_BOX_SOLITAIRE_URL = "http://127.0.0.1:" + server.getLocalPort() + "/ludoredirect";
            click(popup, R.id.img_logo_solitaire);
            assertEquals(MARKET + "com.sylanix.apps.kcg.solitaire", next(a).getDataString());
            try (Socket s = server.accept()) {
                // Only the request line is checked: a GET of the path using HTTP/1.1.
                assertEquals("GET /ludoredirect HTTP/1.1", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            }
        } finally {
            // The static URL is restored even when an assertion fails, so later tests see the
            // usual value.
            AppConstants.DO_BOX_SOLITAIRE_URL = url;
        }
    }

    @Test
    public void shortcutsOpenTheirMatches() {
        registerPlayer();
        makeRatingDue();
        // Mode 0 goes straight to offline settings and shows no rate popup, even though rating is
        // due.
        LaunchActivity a = controller(0).get();
        assertStarts(next(a), GameSettingsActivity.class, "SCREEN_MODE", 0);
        assertNull(dialog()); // no rate prompt on a shortcut launch

        // Modes 1 and 2 open online prompts whose options start a 4-player public match or host a
        // private room.
        a = controller(1).get();
        assertEquals("Online Multi-player Match", title(dialog()));
        click(dialog(), R.id.btn_general_dialog_option_two);
        assertStarts(next(a), PublicActivity.class, "totalPlayers", 4);

        a = controller(2).get();
        assertEquals("Challenge Your Friends!..", title(dialog()));
        click(dialog(), R.id.btn_general_dialog_option_three);
        Intent host = next(a);
        assertStarts(host, PrivateActivity.class, "totalPlayers", 4);
        assertTrue(host.getBooleanExtra("asHost", false));

        a = controller(3).get();
        JoinRoomPopup join = (JoinRoomPopup) dialog();
        // The room text 123456 arrives as the int extra roomNo 123456, with asHost false.
        join.roomTextField.setText("123456");
        click(join, R.id.btn_popup_joinroom_join);
        Intent guest = next(a);
        assertStarts(guest, PrivateActivity.class, "roomNo", 123456);
        assertFalse(guest.getBooleanExtra("asHost", true));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        LaunchActivity a = launch();
        // The first press shows a toast; after 2.1 s a second press counts as a first press again,
        // and a third press within the window closes the activity.
        pressBack(a);
        assertEquals("Press again to close!..", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        pressBack(a);
        assertFalse(a.isFinishing());
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    private static void pressBack(LaunchActivity a) {
        // Both down and up are sent, because the activity may act on either one.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void offlineShowsConnectivityProblem() {
        // With no network, the public button shows the connectivity dialog and starts nothing.
        goOffline();
        LaunchActivity a = launch();
        click(a, R.id.btn_public);
        assertEquals("Connectivity Problem!", title(dialog()));
        assertNull(next(a));
    }
}
