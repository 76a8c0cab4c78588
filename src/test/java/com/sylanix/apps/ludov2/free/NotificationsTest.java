/*
 * Robolectric tests for local reminders. A launch schedules an alarm, postReminder runs
 * NotificationService on that alarm's intent, and launching LaunchActivity with the posted
 * notification's content intent shows which screen it opens. A GameServer rule answers the network
 * calls. MathUtils.random is replaced so the reminder case and the app's other random choices are
 * fixed in each test. Tests with a registered player first seed the device's player and opponent
 * lists, because reminder contents are drawn from them.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.sylanix.apps.ludov2.free.data.DOPlayer;
import com.sylanix.apps.ludov2.free.server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Local reminders from the launch to the screen they open, and the notification screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * JUnit rule that serves the app's network calls; tests add players and handlers to it.
     */
    @Rule
    public GameServer server = new GameServer();

    private SnlApplication app;
    /** The case registerLocalNotification draws from 0 to 12. */
    private int reminderCase;

    @Before
    public void setUp() {
        app = (SnlApplication) RuntimeEnvironment.getApplication();
        // MathUtils' draws: the reminder case, a hit for the opponent row's 1-in-6 chance, else the first choice.
        MathUtils.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound == 13 ? reminderCase : bound == 6 ? 3 : 0;
            }
        };
    }

    @After
    public void tearDown() {
        // Restores a fresh generator so the fixed draws do not carry into later tests.
        MathUtils.random = new RandomXS128();
    }

    @Test
    public void reminderScheduledAtLaunchIsPostedAndOpensTheOnlinePrompt() {
        launch(new Intent());
        // The alarm is due 43200000 ms, twelve hours, from now, with one second allowed for the
        // launch itself.
        long due = shadowOf(service(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime;
        assertEquals(43200000L, due - SystemClock.elapsedRealtime(), 1000);
        Notification posted = postReminder();
        assertEquals("Ludo Classic Online Matches", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Relaunching with the intent saved in the notification's content PendingIntent shows
        // where a tap leads; reminderCase is 0 here.
        launch(shadowOf(posted.contentIntent).getSavedIntent());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txt_general_dialog_title);
        assertEquals("Online - Facebook, Anonymous", title.getText().toString());
    }

    /** At this density the notification keeps each icon's size: the app's 96x96, the server's 64x64 avatar and 64x42 flag. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void eachReminderOfARegisteredPlayerOpensItsMatch() throws Exception {
        register();
        // Odd cases, each paired with what it opens: the extras sorted by key, then the large
        // icon's size, e.g. case 7 opens an opponent's match by objectId with the server's 64x64
        // avatar.
        int[] cases = {1, 3, 5, 7, 9};
        String[] opens = {"{totalPlayers=4} 96x96", "{topPlayers=true, totalPlayers=2} 96x96",
                "{newPlayers=true, totalPlayers=2} 96x96", "{objectId=o1, totalPlayers=2} 64x64", "{countryId=104, totalPlayers=2} 64x42"};
        for (int i = 0; i < cases.length; i++) {
            reminderCase = cases[i];
            launch(new Intent());
            Notification posted = postReminder();
            String opened = opened(launch(shadowOf(posted.contentIntent).getSavedIntent()));
            assertEquals(".PublicActivity" + opens[i], opened + " " + size(posted.getLargeIcon().getBitmap()));
        }
        // Launch intents carrying app_url or http_url open a store link for that package, or the
        // web address directly.
        assertEquals("market://details?id=x", opened(launch(new Intent().putExtra("app_url", "x"))));
        assertEquals("http://games.example/x", opened(launch(new Intent().putExtra("http_url", "http://games.example/x"))));
    }

    /** Native graphics, where a body that is no image decodes to null. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opponentReminderWithAnUndecodableAvatarIsPosted() throws Exception {
        register();
        // The avatar request returns a JSON body rather than an image, yet the reminder is still
        // posted and opens the opponent's match.
        server.handle("avatars/", r -> new JSONObject());
        reminderCase = 7;
        launch(new Intent());
        assertEquals(".PublicActivity{objectId=o1, totalPlayers=2}", opened(launch(shadowOf(postReminder().contentIntent).getSavedIntent())));
    }

    @Test
    public void olderReminderStillOpensItsOwnMatch() throws Exception {
        register();
        reminderCase = 3;
        launch(new Intent());
        // The first notification is kept while a second is posted, to check that each content
        // intent keeps its own extras instead of being overwritten.
        Notification older = postReminder();
        reminderCase = 5;
        launch(new Intent());
        postReminder();
        assertEquals(".PublicActivity{topPlayers=true, totalPlayers=2}", opened(launch(shadowOf(older.contentIntent).getSavedIntent())));
    }

    @Test
    public void notificationRowTakesHomeToItsMatch() throws Exception {
        register();
        LaunchActivity home = launch(new Intent());
        // Waits until the launch's background job has fetched players, so the notification list is
        // complete.
        PlayerJobsTest.waitFor(() -> app.showNotifTopPlayers);
        home.findViewById(R.id.btn_notification).performClick();
        // The notification screen is built from the intent that home started for a result, and its
        // result is passed back to home by hand.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        ListView rows = screen.findViewById(R.id.lst_view_notification);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text_view_notif_title)).getText().toString());
        }
        // The opponent row is listed because the fixed 1-in-6 draw hits.
        assertEquals("[4 Players Online Match, Opponent1 is live!.., Your country players are live, Players from Bangladesh, "
                + "Players from Pakistan, Top Players are live, New Players are live, Bluetooth]", titles.toString());
        // Clicking row 1, the opponent row, sets a result that home turns into that opponent's
        // match.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf(home).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(".PublicActivity{objectId=o1, totalPlayers=2}", opened(home));
    }

    @Test
    public void opponentWithAnEmptyNameIsLoadedBackAtLaunch() {
        // The second opponent has an empty name; once the lists are saved joined and loaded back
        // at launch, the empty name still keeps its slot.
        app.notifPlayers.addOpponentPlayer("o1", "Opponent1", "3", "19");
        app.notifPlayers.addOpponentPlayer("o2", "", "4", "104");
        app.saveOpponentIDs(app.notifPlayers.getOpponentIDs());
        app.saveOpponentNames(app.notifPlayers.getOpponentNames());
        app.saveOpponentProfiles(app.notifPlayers.getOpponentAvatars());
        app.saveOpponentFlags(app.notifPlayers.getOpponentFlags());
        launch(new Intent());
        assertEquals("[Opponent1, ]", app.notifPlayers.oppoNames.toString());
    }

    @Test
    public void remindersSwitchedOffInSettingsPostNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.lst_view_settings);
        // Row 3 of the settings list switches reminders off.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        assertFalse(app.getNotificationPreference());
        launch(new Intent());
        assertNull(postReminder());
    }

    /** A registered player from India with five past opponents, on the server and on the device. */
    private void register() throws Exception {
        // The server creates the player, and rank 1 is added before the player is stored on the
        // device.
        JSONObject player = server.newPlayer(new JSONObject().put("name", "Tiger12").put("country", 104).put("profile", 2));
        app.selfDOPlayer = new DOPlayer(new JSONObject(player.toString()).put("rank", 1));
        app.saveDOPlayer();
        // Each list is saved as one ~~-joined string of five entries, matched to the other lists
        // by position.
        app.saveOpponentIDs("o1~~o2~~o3~~o4~~o5");
        app.saveOpponentNames("Opponent1~~Opponent2~~Opponent3~~Opponent4~~Opponent5");
        app.saveOpponentProfiles("3~~4~~5~~6~~7");
        app.saveOpponentFlags("19~~19~~169~~104~~1");
    }

    private static LaunchActivity launch(Intent intent) {
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /** Runs the reminder service on the scheduled alarm's intent and returns what it posted, or null. */
    private Notification postReminder() {
        // Recovers the intent from the next scheduled alarm's PendingIntent and calls
        // onHandleIntent directly on the test thread; existing notifications are cleared first, so
        // index 0 comes from this run.
        Intent alarm = shadowOf(shadowOf(service(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        NotificationManager manager = service(NotificationManager.class);
        manager.cancelAll();
        Robolectric.buildService(NotificationService.class, alarm).create().get().onHandleIntent(alarm);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The screen the activity started last, with its extras, or the address it viewed. */
    private static String opened(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A view intent with no component returns its data string; otherwise the result is the
        // short class name followed by the extras in key order, e.g.
        // .PublicActivity{totalPlayers=4}.
        if (started.getComponent() == null) {
            return started.getDataString();
        }
        TreeMap<String, Object> extras = new TreeMap<>();
        for (String key : started.getExtras().keySet()) {
            extras.put(key, started.getExtras().get(key));
        }
        return started.getComponent().getShortClassName() + extras;
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private <T> T service(Class<T> type) {
        return app.getSystemService(type);
    }
}
