/*
 * Robolectric tests of player jobs on the home, game settings and notification screens:
 * registration through PlayerRegistrationPopup, avatar edits, the check-in that reconciles wins
 * with the server and the Play Games leaderboard, the ranks popup, network failure alerts and
 * Facebook login. The GameServer rule holds player records as JSONObject values that tests seed
 * and read back; the app answers on another thread, so waitFor keeps running the main looper until
 * a condition holds or ten seconds pass. storePlayer puts a player on both the server and the
 * device. fillForm and chooseCountry go through the form the way a user would.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.sylanix.apps.ludov2.free.data.DOPlayer;
import com.sylanix.apps.ludov2.free.server.GameServer;
import com.sylanix.apps.ludov2.free.view.CountryNameAdapter;
import com.sylanix.apps.ludov2.free.view.PlayerRegistrationPopup;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The player jobs of the home and notification screens against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    @Rule
    public GameServer server = new GameServer();

    private SnlApplication app;

    @Before
    public void setUp() {
        app = (SnlApplication) RuntimeEnvironment.getApplication();
        // Facebook token and profile and the Google sign-in are all cleared, so each test starts
        // with no login.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        GoogleSignIn.getClient(null, null).signOut();
    }

    @Test
    public void registersNewPlayerFromTheCover() throws Exception {
        // Touching the cover opens the registration popup.
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.img_view_cover).performClick();
        PlayerRegistrationPopup popup = (PlayerRegistrationPopup) ShadowDialog.getLatestDialog();
        // "Red F" is 5 characters, one short of the six the alert asks for, so the form stays
        // open.
        fillForm(popup, "Red F", 4);
        TextView alert = popup.findViewById(R.id.txt_invalid_detail_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertTrue(alert.getText().toString().contains("minimum 6 characters"));

        ((EditText) popup.findViewById(R.id.edt_player_name)).setText("Red Fox");
        popup.findViewById(R.id.btn_player_registration_submit).performClick();
        waitFor(() -> !popup.isShowing());
        JSONObject player = server.players.get(app.selfDOPlayer.objectID);
        // The name is stored without its space and with two digits added, for example RedFox
        // followed by two digits.
        assertTrue(player.getString("name").matches("RedFox\\d\\d"));
        assertEquals(104, player.getInt("country"));
        // Avatars are stored as their grid position plus one: position 4 gives 5 here and position
        // 9 gives 10 in the edit test.
        assertEquals(5, player.getInt("profile"));
        assertEquals(player.getString("name"), text(home, R.id.txt_view_name));
        // The device keeps the server's id under DO_USER_ID.
        assertEquals(player.getString("id"), stored(AppConstants.DO_USER_ID));
    }

    @Test
    public void countryRowsStayWholeWhileTheFilterRuns() throws Exception {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.img_view_cover).performClick();
        PlayerRegistrationPopup popup = (PlayerRegistrationPopup) ShadowDialog.getLatestDialog();
        // After choosing India, only India is in the adapter.
        chooseCountry(popup);
        CountryNameAdapter adapter = (CountryNameAdapter) ((AutoCompleteTextView) popup.findViewById(R.id.edt_player_country_flag_id)).getAdapter();
        // The matching a device runs on the filter's own thread (Robolectric filters at once): the
        // rows shown change only when the results are published on the UI thread.
        ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, "Zz"));
        // The rows are unchanged because nothing was published.
        assertEquals(1, adapter.getCount());
        assertEquals("India", adapter.getItem(0));
    }

    @Test
    public void registersTheAvatarRestoredFromTheServer() throws Exception {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.img_view_cover).performClick();
        PlayerRegistrationPopup popup = (PlayerRegistrationPopup) ShadowDialog.getLatestDialog();
        // An avatar set directly on the popup is stored as given, 7 with no plus one, since no
        // grid position is chosen.
        popup.setPlayerDetails(7, "Red Fox");
        chooseCountry(popup);
        popup.findViewById(R.id.btn_player_registration_submit).performClick();
        waitFor(() -> !popup.isShowing());
        assertEquals(7, server.players.get(app.selfDOPlayer.objectID).getInt("profile"));
    }

    @Test
    public void editsTheAvatarOfTheStoredPlayer() throws Exception {
        // A stored player makes the player image open the edit option instead of registration.
        JSONObject player = storePlayer(new JSONObject().put("name", "BlueCat12").put("country", 19).put("profile", 3));
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.img_view_player).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_general_dialog_option_one).performClick();
        PlayerRegistrationPopup popup = (PlayerRegistrationPopup) ShadowDialog.getLatestDialog();
        fillForm(popup, "BlueCat", 9);
        waitFor(() -> !popup.isShowing());
        // The server record is updated in place: its profile becomes 10 (position 9 plus one) and
        // no second player is created.
        assertEquals(10, player.getInt("profile"));
        assertEquals(1, server.players.size());
        assertEquals(10, app.selfDOPlayer.profileID);
    }

    @Test
    public void checkInReconcilesWinsAndRaisesTheServer() throws Exception {
        // Wins start at 5 on the server and 3 on the device, and signInGames submits 8 to the
        // leaderboard.
        JSONObject player = storePlayer(new JSONObject().put("name", "GreenOwl33").put("wins", 5));
        app.setTotalWins(3);
        signInGames("g-7", 8);
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Check-in raises the server to 8, the largest of the three, and records the Play Games
        // id.
        waitFor(() -> player.optInt("wins") == 8 && player.optString("gpgsId").equals("g-7"));
        assertEquals(8, app.getTotalWins());
        assertEquals("Total Wins: 8", text(home, R.id.txt_view_wins).trim());
        // One player is counted online after the check-in.
        assertEquals(1, server.online());
    }

    @Test
    public void unknownPlayerAtCheckInIsDropped() throws Exception {
        // A device player whose id has no server record.
        app.selfDOPlayer.objectID = "P404";
        app.selfDOPlayer.playerName = "Ghost";
        app.saveDOPlayer();
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Check-in finds no record and removes the player from the device.
        waitFor(() -> !app.isSelfDOPlayerExisting());
        assertEquals("", stored(AppConstants.DO_USER_ID));
        // With no player, the name view returns to its registration prompt.
        assertTrue(text(home, R.id.txt_view_name).startsWith("Click here"));
    }

    @Test
    public void playerFoundByPlayGamesIdIsKept() throws Exception {
        // The server knows this Play Games id; the device has no player, and the leaderboard holds
        // 4.
        JSONObject player = server.newPlayer(new JSONObject().put("name", "Gamer55").put("gpgsId", "g-9").put("wins", 6));
        GoogleSignInAccount account = signInGames("g-9", 4);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The device takes the server player's id once it is found by gpgsId.
        waitFor(() -> stored(AppConstants.DO_USER_ID).equals(player.optString("id")));
        assertEquals(6, app.getTotalWins());
        // The leaderboard is raised from 4 to the server's 6.
        assertEquals(6, Games.getLeaderboardsClient(app, account).loadCurrentPlayerLeaderboardScore(
                app.getString(R.string.leaderboard_snakes_n_ladders), 0, 0).getResult().get().getRawScore());
    }

    @Test
    public void leaderboardFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The same leaderboard check runs from both screens that have the button.
        checkLeaderboard(home);
    }

    @Test
    public void leaderboardFromGameSettings() throws Exception {
        Activity settings = Robolectric.buildActivity(GameSettingsActivity.class).setup().get();
        checkLeaderboard(settings);
    }

    @Test
    public void leaderboardOfTwoPlayersShowsBoth() throws Exception {
        // The device player has 6 wins and another server player has 9, so two ranks are filled.
        storePlayer(new JSONObject().put("name", "Second").put("wins", 6));
        server.newPlayer(new JSONObject().put("name", "First").put("wins", 9));
        View header = openLeaderboard(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        assertEquals("First", text(header, R.id.txt_view_top1_name));
        assertEquals("6 wins", text(header, R.id.txt_view_top2_wins));
    }

    @Test
    public void serverUnreachableRaisesAlerts() throws Exception {
        storePlayer(new JSONObject().put("name", "LonelyOne1"));
        // With the server stopped, the leaderboard request fails with the No Network alert.
        server.stop();
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.btn_leaderboard).performClick();
        waitFor(() -> title().equals("No Network"));

        home.findViewById(R.id.img_view_player).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_general_dialog_option_one).performClick();
        fillForm((PlayerRegistrationPopup) ShadowDialog.getLatestDialog(), "LonelyOne", 2);
        // Submitting an edit with the server down shows Network Problem instead.
        waitFor(() -> title().equals("Network Problem"));
    }

    @Test
    public void facebookProfileKnownToTheServerTakesOverItsPlayer() throws Exception {
        // A server record linked to Facebook id fb-42 with 12 wins.
        JSONObject player = server.newPlayer(new JSONObject().put("name", "FbHero12").put("profileUri", "fb-42").put("wins", 12));
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.img_view_cover).performClick();
        PlayerRegistrationPopup popup = (PlayerRegistrationPopup) ShadowDialog.getLatestDialog();
        logInToFacebook(home, popup, "fb-42", "Fb Hero");
        // Logging in as fb-42 adopts that record, its id and its 12 wins, instead of registering
        // anew.
        waitFor(() -> app.isSelfDOPlayerExisting());
        assertEquals(player.getString("id"), stored(AppConstants.DO_USER_ID));
        assertEquals(12, app.getTotalWins());
        assertEquals("FbHero12", text(home, R.id.txt_view_name));
        // The form is still filled with a generated name: FbHero plus two digits.
        assertTrue(text(popup, R.id.edt_player_name).matches("FbHero\\d\\d"));
    }

    /** A Facebook login after the registration form was closed starts no lookup on the screen that showed it. */
    @Test
    public void closedRegistrationFormsStopFollowingFacebook() throws Exception {
        // The stored opponent gives the notification list a row to click.
        storeOpponent();
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.img_view_cover).performClick();
        // Back closes the popup on the home screen without registering.
        ShadowDialog.getLatestDialog().onBackPressed();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView rows = notifications.findViewById(R.id.lst_view_notification);
        // The row opens a registration popup on the notification screen, closed the same way.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile changes only after both forms are closed.
        Profile.setCurrentProfile(new Profile("fb-7", "Late Comer"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps its owning activity, so the base context tells which screen
            // showed it.
            Context owner = ((ContextWrapper) shown.getContext()).getBaseContext();
            // Neither closed screen showed a progress dialog for the late login.
            assertFalse(shown instanceof ProgressDialog && shown.isShowing() && (owner == home || owner == notifications));
        }
    }

    @Test
    public void unknownFacebookProfileFillsTheFormInNotifications() throws Exception {
        storeOpponent();
        // Loading the stored data fills notifPlayers with the opponent just saved.
        app.loadData();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(1, app.notifPlayers.oppoIDs.size());

        ListView rows = notifications.findViewById(R.id.lst_view_notification);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        PlayerRegistrationPopup popup = (PlayerRegistrationPopup) ShadowDialog.getLatestDialog();
        logInToFacebook(notifications, popup, "fb-new", "New Face");
        // An unknown Facebook profile fills the name field without creating a server record.
        waitFor(() -> text(popup, R.id.edt_player_name).startsWith("NewFace"));
        assertTrue(server.players.isEmpty());

        chooseCountry(popup);
        popup.findViewById(R.id.btn_player_registration_submit).performClick();
        // Submitting registers the player and finishes the notification screen.
        waitFor(notifications::isFinishing);
        assertEquals("fb-new", server.find("profileUri", "fb-new").getString("profileUri"));
        // The finished screen returns online = true to its caller.
        assertTrue(shadowOf(notifications).getResultIntent().getBooleanExtra("online", false));
    }

    private void checkLeaderboard(Activity screen) throws Exception {
        // The device player is stored with 6 wins, between 9 and 2, so it shows as second in the
        // header.
        storePlayer(new JSONObject().put("name", "Second").put("wins", 6));
        server.newPlayer(new JSONObject().put("name", "First").put("wins", 9));
        server.newPlayer(new JSONObject().put("name", "Third").put("wins", 2));
        View header = openLeaderboard(screen);
        assertEquals("First", text(header, R.id.txt_view_top1_name));
        assertEquals("6 wins", text(header, R.id.txt_view_top2_wins));
        assertEquals("Third", text(header, R.id.txt_view_top3_name));
    }

    /** Opens Ranks and returns the top-three header once the list is built. */
    private View openLeaderboard(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_leaderboard).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_learder_board);
        // The adapter is set only once the server's answer has arrived.
        waitFor(() -> list.getAdapter() != null);
        // Position 0 is the top-three header.
        return list.getAdapter().getView(0, null, list);
    }

    /** Stores the player on the server and on the device, as a registration would. */
    /** One opponent stored for the notification screen's row. */
    private void storeOpponent() {
        // The opponent's id, name, avatar and flag are each saved as a separate string.
        app.saveOpponentIDs("o1");
        app.saveOpponentNames("Opponent");
        app.saveOpponentProfiles("7");
        app.saveOpponentFlags("19");
    }

    private JSONObject storePlayer(JSONObject fields) throws Exception {
        // The server creates the record and gives it an id.
        JSONObject player = server.newPlayer(fields);
        // The device player is built from a copy with the server's rank added, so the JSON the
        // test reads afterwards is still the server's own record.
        app.selfDOPlayer = new DOPlayer(new JSONObject(player.toString()).put("rank", server.rank(player)));
        app.saveDOPlayer();
        return player;
    }

    /** Takes the anonymous path to the form, fills it (India, the avatar at the grid position) and submits. */
    private void fillForm(PlayerRegistrationPopup popup, String name, int avatarPosition) throws Exception {
        // The anonymous path and its disclaimer come first, before the name field is filled.
        popup.findViewById(R.id.btn_player_registration_anonymous).performClick();
        popup.findViewById(R.id.btn_anonymous_disclaimer_accept).performClick();
        ((EditText) popup.findViewById(R.id.edt_player_name)).setText(name);
        chooseCountry(popup);
        popup.findViewById(R.id.img_player_registration_profile).performClick();
        // The avatar grid opens in its own dialog, the latest one shown.
        GridView avatars = ShadowDialog.getLatestDialog().findViewById(R.id.grid_avatar_selection);
        // A null view is enough: the handler uses only the position.
        avatars.performItemClick(null, avatarPosition, 0);
        popup.findViewById(R.id.btn_player_registration_submit).performClick();
    }

    private void chooseCountry(PlayerRegistrationPopup popup) throws Exception {
        AutoCompleteTextView country = popup.findViewById(R.id.edt_player_country_flag_id);
        ((CountryNameAdapter) country.getAdapter()).getFilter().filter("India");
        waitFor(() -> country.getAdapter().getCount() == 1);
        // Calling the item listener directly stands for picking the first suggestion.
        country.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private void logInToFacebook(Activity screen, PlayerRegistrationPopup popup, String id, String name) {
        // The login button starts the Facebook login activity for a result on the screen that owns
        // the popup.
        popup.loginButton.performClick();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The result carries the user id and name that a finished login would return.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_USER_ID, id).putExtra(CallbackManager.EXTRA_NAME, name));
    }

    private GoogleSignInAccount signInGames(String id, int score) {
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gamer")).getResult();
        // The account's leaderboard score is set before any screen checks in.
        Games.getLeaderboardsClient(app, account).submitScore(app.getString(R.string.leaderboard_snakes_n_ladders), score);
        return account;
    }

    private String stored(String key) {
        // Mode 0 is Context.MODE_PRIVATE; a missing key reads as "".
        return app.getSharedPreferences(AppConstants.APP_PREF, 0).getString(key, "");
    }

    private static String title() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txt_general_dialog_title);
        // The latest dialog may have no title view, for example the registration popup, and then
        // "" is returned.
        return title == null ? "" : title.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds: the server answers on its own thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds, idling the main looper each time so callbacks
        // posted from the server's thread run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // The condition never held within ten seconds.
        fail("timed out");
    }
}
