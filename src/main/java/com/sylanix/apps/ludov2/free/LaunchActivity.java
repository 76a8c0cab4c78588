/*
 * Drives the game's home screen. It shows a cover card with the local player's name, avatar, wins
 * and rank, and routes each menu tap to offline, Bluetooth, public or private online play. It also
 * opens popups for rating, resuming a pending offline game, registration and Play Games
 * invitations. On creation it reconciles the win count from three sources: local storage, a DO
 * check-in through DOManager, and the Play Games leaderboard read after a silent sign-in. Each
 * asynchronous path sets its own completion flag and calls checkInCompleted, which acts only once
 * both flags are true. State is shared through the SnlApplication instance (selfDOPlayer,
 * googleSignInAccount, gameData) and through the customPopup field, while launcher shortcuts and
 * local notifications re-enter onCreate with extras that pick an action.
 */
package com.sylanix.apps.ludov2.free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.MathUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.data.DOPlayer;
import com.sylanix.apps.ludov2.free.data.PlayerScore;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.util.DOCheckinListener;
import com.sylanix.apps.ludov2.free.util.DOEditPlayerListener;
import com.sylanix.apps.ludov2.free.util.DOFindPlayerListener;
import com.sylanix.apps.ludov2.free.util.DOLeaderboardListener;
import com.sylanix.apps.ludov2.free.util.DOManager;
import com.sylanix.apps.ludov2.free.util.DOSaveNewPlayerListener;
import com.sylanix.apps.ludov2.free.util.MoreAppsPopupListener;
import com.sylanix.apps.ludov2.free.view.CustomPopup;
import com.sylanix.apps.ludov2.free.view.IPlayerRegistration;
import com.sylanix.apps.ludov2.free.view.JoinRoomPopup;
import com.sylanix.apps.ludov2.free.view.LeaderboardPopup;
import com.sylanix.apps.ludov2.free.view.MoreAppsPopup;
import com.sylanix.apps.ludov2.free.view.PlayerRegistrationPopup;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MoreAppsPopupListener so that the more-apps popup created in handleMoreApps can call
 * back into appIconPressed with the tapped entry.
 */
@SuppressWarnings({
		"deprecation", "unchecked"
})
public class LaunchActivity extends AppCompatActivity implements MoreAppsPopupListener {

	// Request codes passed to startActivityForResult and matched in onActivityResult. The two
	// REQUEST_LOGIN codes are also handed to the Google sign-in intent, so the result itself
	// decides whether the leaderboard or the achievements screen opens after login.
	private static final int NOTIFICATION_ACTIVITY = 9001;
	private static final int SETTINGS_USER_LOGOUT = 9002;
	private static final int REQUEST_ACHIEVEMENTS = 9003;
	private static final int REQUEST_LOGIN_LEADERBOARD = 9004;
	private static final int REQUEST_LOGIN_ACHIEVEMENTS = 9005;

	// Records which action to resume once createPlayer finishes: handlePlayerCreationSuccessEvent
	// switches on it. CREATE_PLAYER_NO_ACTION also suppresses the playerNotCreated popup when the
	// user closes registration.
	private enum RegistrationMode {
		CREATE_PLAYER_NO_ACTION,
		CREATE_PLAYER_PUBLIC_MATCH,
		CREATE_PLAYER_PRIVATE_MATCH,
		CREATE_PLAYER_PRIVATE_JOIN_MATCH
	}

	// Application-wide state holder; every player, score and game-data read in this activity goes
	// through it, and onCreate loads its data before anything else reads it.
	private SnlApplication snlApp;
	
	private CustomPopup lastPlayedPopup = null;
	private CustomPopup rateNowPopup = null;
	// General-purpose popup shared by most dialogs here; each new popup replaces the reference,
	// and the button handlers dismiss through this field rather than a local variable.
	private CustomPopup customPopup;

	private PlayerRegistrationPopup registrationPopup = null;
	private LeaderboardPopup leaderboardPopup;
	private MoreAppsPopup moreAppsPopup;

	private FirebaseAnalytics mFirebaseAnalytics;

	// True when no wins were stored at launch; onResume uses it to show the rating popup once, the
	// first time wins become positive.
	private boolean isFirstTimePlayer;

	// Only when this is true does a failed Play Games sign-in show an alert; silent sign-ins clear
	// it so background failures stay quiet.
	private boolean isUserInitiatedGPGSSignin = false;
	// Marks the two-second window in which a second back press closes the activity.
	private boolean isToastAlreadyShowing = false;

	private CallbackManager fbCallbackManager;
	private Profile fbProfile;
	// Holds the Facebook profile id taken from fbProfile.getId(), sent as profileUri when a player
	// is created or edited; stays an empty string until a profile is seen.
	private String fbProfileURI = "";
	private ProgressDialog progressDialog;
	// Set in onResume and cleared in onPause; fetchGPGSPlayer only starts a lookup, with its
	// progress dialog, while this is true.
	private boolean isActivityVisible = false;

	// Cover values computed by updateCoverValues and drawn by refreshCover; coverRank is also
	// overwritten from the Play Games leaderboard rank.
	private int coverRank = 0;
	private int coverWins = 0;
	private String coverAvatarURL;
	private String coverName;

	private ImageLoader imageLoader;

	private DisplayImageOptions coverImageDisplayOption;
	private ImageView coverAvatarImage;
	private TextView coverNameText, coverWinsText, coverRankText;

	private GoogleSignInClient googleSignInClient = null;

	// Win totals reported by Play Games and by the DO check-in, plus a completion flag for each.
	// checkInCompleted reconciles them only when both flags are true.
	private int gpgsTotalWins = 0;
	private int doTotalWins = 0;
	private boolean hasGPGSCheckInCompleted;
	private boolean hasDOCheckInCompleted;
	private RegistrationMode registrationMode;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.layout_launch);

		// Registers the launcher shortcuts on every launch; their intents come back into this same
		// onCreate with a SHORTCUT_MODE extra.
		prepareShortcuts();

		snlApp = (SnlApplication) getApplication();
		// loadData has to run before hasTotalWins, isSelfDOPlayerExisting and the cover values are
		// read below.
		snlApp.loadData();
		isFirstTimePlayer = !snlApp.hasTotalWins();
		registrationMode = RegistrationMode.CREATE_PLAYER_NO_ACTION;
		// The dialog is not cancellable, so the user cannot dismiss it while a player lookup is
		// still running; each lookup callback dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		// Client for Play Games sign-in with the default games options; used by the silent sign-in
		// and by the explicit login started from askUserToLoginToGooglePlayServies.
		googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

		initImageLoader();
		initializeFirebaseAnalytics();

		coverAvatarImage = (ImageView) findViewById(R.id.img_view_player);
		coverNameText = (TextView) findViewById(R.id.txt_view_name);
		coverWinsText = (TextView) findViewById(R.id.txt_view_wins);
		coverRankText = (TextView) findViewById(R.id.txt_view_rank);

		// Draws the cover from locally stored data at once; checkInCompleted redraws it after the
		// server values arrive.
		updateCoverValues();
		refreshCover();

		// MathUtils.random(0, 4) is inclusive at both ends, so the badge shows a number from 1 to
		// 4, or is hidden when the draw is 0.
		int notificationCount = MathUtils.random(0, 4);
		if(notificationCount == 0) {
			findViewById(R.id.txt_notif_count).setVisibility(View.GONE);
		} else {
			TextView textViewNotificationCount = ((TextView) findViewById(R.id.txt_notif_count));
			textViewNotificationCount.setText("" + notificationCount);
		}

		// -1 when the activity is launched normally; 0 to 3 match the SHORTCUT_MODE extras built
		// in prepareShortcuts.
		int shortcutMode = getIntent().getIntExtra("SHORTCUT_MODE", -1);
		switch (shortcutMode) {
			case 0:
				startOfflineMatch();
				break;
			case 1:
				userWantsToJoinPublicRoom();
				break;
			case 2:
				userWantsToStartPrivateRoom();
				break;
			case 3:
				userWantsToJoinPrivateRoom();
				break;
			default:
				// Without a shortcut, the rating prompt takes priority; isFirstTimePlayer is
				// cleared so onResume does not show it a second time. Each rating choice then
				// chains into handleLeftOutLastPlayedGame.
				if(snlApp.canRatingNowShown()) {
					isFirstTimePlayer = false;
					showRateNowPopup();
				} else {
					handleLeftOutLastPlayedGame();
				}
				break;
		}

		// When offline, neither branch runs and hasDOCheckInCompleted keeps its default of false,
		// so the silent sign-in alone cannot trigger reconciliation.
		if(SnlApplication.isDeviceOnline(this)) {
			if (snlApp.isSelfDOPlayerExisting()) {
				checkInDOPlayer();
			} else {
				// With no DO player there is nothing to check in. The flag is set so the Play
				// Games result alone can finish reconciliation, with doTotalWins left at 0.
				hasDOCheckInCompleted = true;
				fetchOnlinePlayerCount();
			}
		}

		isUserInitiatedGPGSSignin = false;
		signInGPGSSilently();

		// 0 when the launch did not come from a local notification; positive values are the types
		// scheduled by registerLocalNotification.
		int notificationType = getIntent().getIntExtra("NOTIFICATION_TYPE", 0);
		if(notificationType > 0) {
			handleLocalNotification(notificationType);
		}
		// Scheduling after handling the incoming notification means each launch replaces the
		// single pending alarm with a new one.
		registerLocalNotification();

		// Reports app activation to the Facebook app-events logger.
		AppEventsLogger.activateApp(getApplication());
	}

	private void prepareShortcuts() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// ShortcutManager exists only from API 25 (N_MR1); older devices get no dynamic shortcuts.
		if (currentapiVersion >= Build.VERSION_CODES.N_MR1){
			ShortcutManager shortcutManager =  getSystemService(ShortcutManager.class);
			List<ShortcutInfo> shortcutList = new ArrayList<>();


			// Each shortcut intent targets this activity and carries SHORTCUT_MODE; shortcut
			// intents must have an action set, hence the fixed action string.
			Intent joinRoomIntent = new Intent(this, LaunchActivity.class);
			joinRoomIntent.setAction("LOCATION_SHORTCUT");
			joinRoomIntent.putExtra("SHORTCUT_MODE", 3);
			ShortcutInfo joinRoomShortcut = new ShortcutInfo.Builder(this, "sc4")
					.setShortLabel("Join Room")
					.setLongLabel("Join A Private Match")
					.setIcon(Icon.createWithResource(this, R.drawable.cut_challenge))
					.setIntent(joinRoomIntent)
					.build();
			shortcutList.add(joinRoomShortcut);


			Intent newRoomIntent = new Intent(this, LaunchActivity.class);
			newRoomIntent.setAction("LOCATION_SHORTCUT");
			newRoomIntent.putExtra("SHORTCUT_MODE", 2);
			ShortcutInfo newRoomShortcut = new ShortcutInfo.Builder(this, "sc3")
					.setShortLabel("New Room")
					.setLongLabel("Start A Private Match")
					.setIcon(Icon.createWithResource(this, R.drawable.cut_challenge))
					.setIntent(newRoomIntent)
					.build();
			shortcutList.add(newRoomShortcut);
			
			Intent publicMatchIntent = new Intent(this, LaunchActivity.class);
			publicMatchIntent.setAction("LOCATION_SHORTCUT");
			publicMatchIntent.putExtra("SHORTCUT_MODE", 1);
			ShortcutInfo publicMatchShortcut = new ShortcutInfo.Builder(this, "sc2")
					.setShortLabel("Public Match")
					.setLongLabel("Start A Public Match")
					.setIcon(Icon.createWithResource(this, R.drawable.cut_online))
					.setIntent(publicMatchIntent)
					.build();
			shortcutList.add(publicMatchShortcut);

			Intent offlineMatchIntent = new Intent(this, LaunchActivity.class);
			offlineMatchIntent.setAction("LOCATION_SHORTCUT");
			offlineMatchIntent.putExtra("SHORTCUT_MODE", 0);

			ShortcutInfo offlineMatchShortcut = new ShortcutInfo.Builder(this, "sc1")
					.setShortLabel("Offline Match")
					.setLongLabel("Start An Offline Match")
					.setIcon(Icon.createWithResource(this, R.drawable.cut_offline))
					.setIntent(offlineMatchIntent)
					.build();
			shortcutList.add(offlineMatchShortcut);

			// setDynamicShortcuts replaces the whole dynamic set, so calling this on every launch
			// does not pile up duplicates.
			shortcutManager.setDynamicShortcuts(shortcutList);
		}
	}

	private void registerLocalNotification() {
		// A device with no DO player always gets the type 1 online-match reminder, 43200000 ms (12
		// hours) from now.
		if(!snlApp.isSelfDOPlayerExisting()) {
			setNotificationAlarmService(1, "Ludo Classic Online Matches", "Have you played online matches using ludo classic? Play now!..", 43200000L, -1, -1, "");
		} else {
			// The draw is 0 to 12 inclusive, 13 values, and only 1, 3, 5, 7 and 9 schedule
			// anything. In the other 8 of 13 draws, this launch sets no alarm.
			int notificationType = MathUtils.random(0, 12);
			switch (notificationType) {
				case 1:
					if (!snlApp.hasPublic4PlayersPlayedOnce()) {
						setNotificationAlarmService(4, "Ludo Classic Online Matches", "Have you played 4 players online matches using ludo classic? Play now!..", 43200000L, -1, -1, "");
					}
					break;
				case 3:
					setNotificationAlarmService(5, "Ludo Classic Online Matches", "Top 1% scorers are online now, do you want to play with them online?", 43200000L, -1, -1, "");
					break;
				case 5:
					setNotificationAlarmService(6, "Ludo Classic Online Matches", "Newly joined players are online now, do you want to play with them now?", 43200000L, -1, -1, "");
					break;
				case 7:
					// The three opponent lists are read at the same index, so they must stay
					// parallel. The avatar id string is parsed to an int for the avatar extra.
					if (snlApp.notifPlayers.oppoIDs.size() > 4) {
						int chosenPlayerIndex = MathUtils.random(0, snlApp.notifPlayers.oppoIDs.size() - 1);
						String oppoID = snlApp.notifPlayers.oppoIDs.get(chosenPlayerIndex);
						String oppoName = snlApp.notifPlayers.oppoNames.get(chosenPlayerIndex);
						String oppoAvatarID = snlApp.notifPlayers.oppoAvatars.get(chosenPlayerIndex);
						setNotificationAlarmService(2, "Ludo Classic Online Matches", "Your opponent " + oppoName + " is live now, do you wanna play with him / her now?", 43200000L, Integer.parseInt(oppoAvatarID), -1, oppoID);
					}
					break;
				case 9:
					// Suggest players from a neighbouring country, or from the player's own country
					int otherLiveCountryID = 104;
					String relatedCountryName = "";
					boolean hasOtherCountryID = false;
					boolean hasOwnCountryID = false;
					// For the three country ids handled below, a draw of 0 suggests the player's
					// own country and 1 or 2 suggests one of the other two ids.
					int otherCountryInstance = MathUtils.random(0, 2);
					if (snlApp.selfDOPlayer.countryID == 19) {
						switch (otherCountryInstance) {
							case 0:
								hasOwnCountryID = true;
								break;
							case 1:
								hasOtherCountryID = true;
								relatedCountryName = "India";
								otherLiveCountryID = 104;
								break;
							case 2:
								hasOtherCountryID = true;
								relatedCountryName = "Pakistan";
								otherLiveCountryID = 169;
								break;
						}
					} else if (snlApp.selfDOPlayer.countryID == 104) {
						switch (otherCountryInstance) {
							case 0:
								hasOwnCountryID = true;
								break;
							case 1:
								hasOtherCountryID = true;
								relatedCountryName = "Bangladesh";
								otherLiveCountryID = 19;
								break;
							case 2:
								hasOtherCountryID = true;
								relatedCountryName = "Pakistan";
								otherLiveCountryID = 169;
								break;
						}
					} else if (snlApp.selfDOPlayer.countryID == 169) {
						switch (otherCountryInstance) {
							case 0:
								hasOwnCountryID = true;
								break;
							case 1:
								hasOtherCountryID = true;
								relatedCountryName = "Bangladesh";
								otherLiveCountryID = 19;
								break;
							case 2:
								hasOtherCountryID = true;
								relatedCountryName = "India";
								otherLiveCountryID = 104;
								break;
						}
					} else {
						// Any other country qualifies only when it appears in
						// AppConstants.pop_countries; otherwise both flags stay false and no type
						// 3 alarm is set.
						for (int popCountryID : AppConstants.pop_countries) {
							if (snlApp.selfDOPlayer.countryID == popCountryID) {
								hasOwnCountryID = true;
								break;
							}
						}
					}

					// A suggested other country wins over the own-country case; its id travels as
					// the flag extra that handleLocalNotification passes on as countryId.
					if(hasOtherCountryID) {
						setNotificationAlarmService(3, "Ludo Classic Online Matches", "There are many players from " + relatedCountryName + " are live now, do you wanna play with them?", 43200000L, -1, otherLiveCountryID, "");
					} else if (hasOwnCountryID) {
						setNotificationAlarmService(3, "Ludo Classic Online Matches", "There are many players from your country are live now, do you wanna play with them?", 43200000L, -1, snlApp.selfDOPlayer.countryID, "");
					}
					break;
			}
		}
	}

	// Schedules the single local notification. The time is measured on the elapsedRealtime clock,
	// so changes to the wall clock do not move it, and the WAKEUP type fires even when the device
	// sleeps.
	private void setNotificationAlarmService(int notificationType, String notificationTitle, String notificationDescription, long timelineMillis, int avatarID, int countryID, String objectID) {
		long futureTimeInMillis = SystemClock.elapsedRealtime() + timelineMillis;
		AlarmManager alarmManager = (AlarmManager) getSystemService(AppCompatActivity.ALARM_SERVICE);
		Intent alarmIntent = new Intent(this, NotificationService.class);
		// onCreate reads keys of these same names (NOTIFICATION_TYPE, NOTIFICATION_FLAG_ID,
		// NOTIFICATION_OBJECT_ID) from its own launch intent.
		alarmIntent.putExtra("NOTIFICATION_TYPE", notificationType);
		alarmIntent.putExtra("NOTIFICATION_TITLE", notificationTitle);
		alarmIntent.putExtra("NOTIFICATION_DESC", notificationDescription);
		alarmIntent.putExtra("NOTIFICATION_AVATAR_ID", avatarID);
		alarmIntent.putExtra("NOTIFICATION_FLAG_ID", countryID);
		alarmIntent.putExtra("NOTIFICATION_OBJECT_ID", objectID);
		// A fixed request code with FLAG_UPDATE_CURRENT means every call replaces the one pending
		// alarm and its extras, so at most one such notification is waiting at a time.
		PendingIntent pendingIntent = PendingIntent.getService(this, 2134, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureTimeInMillis, pendingIntent);
	}

	private void handleLocalNotification(int notificationType) {
		// TRIGGERED_TIME defaults to 0, which makes the age check for type 2 fail, so a missing
		// timestamp never opens an opponent match.
		long triggeredTime = getIntent().getLongExtra("TRIGGERED_TIME", 0);
		switch (notificationType) {
			case 1:
				if(SnlApplication.isDeviceOnline(this)) {
					askUserForOnlineMatch(false);
				} else {
					informUserForNoConnection();
				}
				break;
			case 3:
				int countryID = getIntent().getIntExtra("NOTIFICATION_FLAG_ID", 0);
				Intent intent2 = new Intent(this, PublicActivity.class);
				intent2.putExtra("totalPlayers", 2);
				intent2.putExtra("countryId", countryID);
				startActivity(intent2);
				break;
			case 2:
				// Opens the named opponent only when tapped within 300000 ms (5 minutes) of
				// triggering. For example, a notification triggered 6 minutes ago is ignored here.
				if((System.currentTimeMillis() - triggeredTime) < 300000L) {
					String objectID = getIntent().getStringExtra("NOTIFICATION_OBJECT_ID");
					Intent intent = new Intent(this, PublicActivity.class);
					intent.putExtra("totalPlayers", 2);
					intent.putExtra("objectId", objectID);
					startActivity(intent);
				}
				break;
			case 5:
				Intent intent3 = new Intent(this, PublicActivity.class);
				intent3.putExtra("totalPlayers", 2);
				intent3.putExtra("topPlayers", true);
				startActivity(intent3);
				break;
			case 6:
				Intent intent4 = new Intent(this, PublicActivity.class);
				intent4.putExtra("totalPlayers", 2);
				intent4.putExtra("newPlayers", true);
				startActivity(intent4);
				break;
			// Type 4 skips the public-match prompt and goes straight into a four-player public
			// room.
			case 4:
				joinPublicRoom(4);
				break;
		}
	}

	private void initializeFirebaseAnalytics() {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Also handles links carried in launch extras. An app_url is appended to the
		// play_store_direct_url string resource; otherwise an http_url is opened as given; app_url
		// wins when both are present.
		if(getIntent().getExtras() != null) {
			String playStoreURL = getIntent().getStringExtra("app_url");
			if (playStoreURL != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + playStoreURL)));
			} else {
				String httpURL = getIntent().getStringExtra("http_url");
				if (httpURL != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpURL)));
				}
			}
		}
	}

	// Logs a SELECT_CONTENT event whose content type is the given label; all menu analytics in
	// this activity go through here.
	private void sendFirebaseEvent(String type) {
		Bundle firebaseBundle = new Bundle();
		firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, firebaseBundle);
	}

	private void showRateNowPopup() {
		// The second argument matches the number of buttons set below (three here); every
		// CustomPopup in this activity follows that pattern.
		rateNowPopup = new CustomPopup(this, 3);

		rateNowPopup.setTitle("I would like to hear from you!");
		rateNowPopup.setMessage("Like your Game? Please take a moment to rate it and leave your valuable comments. My goal is to take you back to your childhood days with this game, hope I'm doing that. But, I would also love to hear from you.");
		// Showing a window for an activity that is already finishing would fail, so the popup and
		// its handlers are set up only while the activity is alive.
		if(!isFinishing()) {
			rateNowPopup.show();

			rateNowPopup.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each handler nulls rateNowPopup, so only the first of close, a button or
					// cancel takes effect. Every path then moves on to the pending-game prompt.
					if (rateNowPopup != null) {
						rateNowPopup.setCloseAnimation();
						rateNowPopup.dismiss();
						rateNowPopup = null;
						sendFirebaseEvent("ratenow_popup_cancel");
						handleLeftOutLastPlayedGame();
					}
				}
			});

			rateNowPopup.setPopupButton(0, "Rate Now", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rateNowPopup != null) {
						rateNowPopup.dismiss();
						rateNowPopup = null;
						sendFirebaseEvent("ratenow_popup_rate");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
						// Records the user as having rated as soon as the store page is opened,
						// whether or not a rating is left there.
						snlApp.setUserRated();
						handleLeftOutLastPlayedGame();
					}
				}
			});

			rateNowPopup.setPopupButton(1, "Remind Later", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rateNowPopup != null) {
						rateNowPopup.dismiss();
						rateNowPopup = null;
						sendFirebaseEvent("ratenow_popup_later");
						// "Remind Later" resets the play counter kept by SnlApplication instead of
						// marking a final choice, unlike setUserRated and setUserDenied.
						snlApp.resetTotalTimesPlayed();
						handleLeftOutLastPlayedGame();
					}
				}
			});

			rateNowPopup.setPopupButton(2, "Not Interested", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rateNowPopup != null) {
						rateNowPopup.dismiss();
						rateNowPopup = null;
						sendFirebaseEvent("ratenow_popup_no");
						snlApp.setUserDenied();
						handleLeftOutLastPlayedGame();
					}
				}
			});

			// Back or an outside tap cancels the dialog and takes the same route as the close
			// button.
			rateNowPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(rateNowPopup != null) {
						dialog.dismiss();
						rateNowPopup = null;
						sendFirebaseEvent("ratenow_popup_cancel");
						handleLeftOutLastPlayedGame();
					}
				}
			});
		}
	}

	private void handleLeftOutLastPlayedGame() {
		// The popup is not cancellable, so the user must pick one of three outcomes. Close and NO
		// discard the saved match and persist the reset, while YES keeps it for
		// GameSettingsActivity.
		if(snlApp.isLastPlayedGamePending()) {
			lastPlayedPopup = new CustomPopup(this, 2);
			lastPlayedPopup.setCancelable(false);
			lastPlayedPopup.setTitle("Pending Offline Game!..");
			lastPlayedPopup.setMessage("Do you want to continue from the last pending offline match?");
			if(!isFinishing()) {
				lastPlayedPopup.show();

				lastPlayedPopup.setCloseButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(lastPlayedPopup != null) {
							lastPlayedPopup.dismiss();
							lastPlayedPopup = null;
							snlApp.resetGameData();
							snlApp.saveGameData();
						}
					}
				});

				lastPlayedPopup.setPopupButton(0, "YES", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (lastPlayedPopup != null) {
							lastPlayedPopup.dismiss();
							lastPlayedPopup = null;
							Intent intent = new Intent(LaunchActivity.this, GameSettingsActivity.class);
							intent.putExtra("LAST_PLAYED_MATCH", true);
							startActivity(intent);
						}
					}
				});

				lastPlayedPopup.setPopupButton(1, "NO", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (lastPlayedPopup != null) {
							lastPlayedPopup.dismiss();
							lastPlayedPopup = null;
							snlApp.resetGameData();
							snlApp.saveGameData();
						}
					}
				});
			}
		} else {
			// With no pending match the game data is only reset in memory; nothing is saved here.
			snlApp.resetGameData();
		}
	}

	// Click handler for the launch layout's buttons. Most big buttons show their pressed image and
	// then, 100 ms later, restore it and run the action, so the press is visible before a new
	// screen or popup appears.
	public void onButtonClick(View v) {
		switch(v.getId()) {
			case R.id.btn_offline:
				{
					final ImageView btn_offline = (ImageView) findViewById(R.id.btn_offline);
					btn_offline.setImageResource(R.drawable.btn_big_offline_pressed);
					android.os.Handler handler = new android.os.Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							btn_offline.setImageResource(R.drawable.btn_big_offline);
							startOfflineMatch();
						}
					}, 100);
				}
				break;
			case R.id.btn_private:
				final ImageView btn_private = (ImageView) findViewById(R.id.btn_private);
				btn_private.setImageResource(R.drawable.btn_big_private_pressed);
				android.os.Handler handler = new android.os.Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_private.setImageResource(R.drawable.btn_big_private);
						// Connectivity is checked when the delayed action runs, not when the
						// button was tapped.
						if(SnlApplication.isDeviceOnline(LaunchActivity.this)) {
							askUserForOnlineMatch(true);
						} else {
							informUserForNoConnection();
						}
					}
				}, 100);
				break;
			case R.id.btn_public:
				{
					final ImageView btn_public = (ImageView) findViewById(R.id.btn_public);
					btn_public.setImageResource(R.drawable.btn_big_public_pressed);
					android.os.Handler handler3 = new android.os.Handler();
					handler3.postDelayed(new Runnable() {
						@Override
						public void run() {
							btn_public.setImageResource(R.drawable.btn_big_public);
							if (SnlApplication.isDeviceOnline(LaunchActivity.this)) {
								userWantsToJoinPublicRoom();
							} else {
								informUserForNoConnection();
							}
						}
					}, 100);
				}
				break;
			case R.id.btn_bluetooth:
				{
					final ImageView btn_bluetooth = (ImageView) findViewById(R.id.btn_bluetooth);
					btn_bluetooth.setImageResource(R.drawable.btn_big_bluetooth_pressed);
					android.os.Handler handler2 = new android.os.Handler();
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							btn_bluetooth.setImageResource(R.drawable.btn_big_bluetooth);
							handleBluetoothButtonPress();
						}
					}, 100);
				}
				break;
			// Tapping the cover registers a new DO player when none exists, or offers to edit the
			// existing one; createPlayer decides between create and edit.
			case R.id.img_view_cover:
			case R.id.img_view_player:
				if(SnlApplication.isDeviceOnline(this)) {
					sendFirebaseEvent("launch_player_cover");
					if (!snlApp.isSelfDOPlayerExisting()) {
						registrationMode = RegistrationMode.CREATE_PLAYER_NO_ACTION;
						createPlayer();
					} else {
						askForEditAvatarPopup(v);
					}
				} else {
					informUserForNoConnection();
				}
				break;
			case R.id.btn_gpgs:
				{
					final ImageView btn_gpgs = (ImageView) findViewById(R.id.btn_gpgs);
					btn_gpgs.setImageResource(R.drawable.btn_big_gpgs_pressed);

					android.os.Handler hander5 = new android.os.Handler();
					hander5.postDelayed(new Runnable() {
						@Override
						public void run() {
							btn_gpgs.setImageResource(R.drawable.btn_big_gpgs);
							if(SnlApplication.isDeviceOnline(LaunchActivity.this)) {
								Intent intent = new Intent(LaunchActivity.this, GameSettingsActivity.class);
								// SCREEN_MODE selects the GameSettingsActivity screen: 0 for
								// offline, 1 from this button, 2 for Bluetooth.
								intent.putExtra("SCREEN_MODE", 1);
								startActivity(intent);
							} else {
								informUserForNoConnection();
							}
						}
					}, 100);
				}
				break;
			case R.id.btn_achievements:
				if(SnlApplication.isDeviceOnline(this)) {
					sendFirebaseEvent("launch_achievements");
					showAchievements();
				} else {
					informUserForNoConnection();
				}
				break;
			case R.id.img_view_cup:
			case R.id.img_view_cup_cover:
			case R.id.btn_leaderboard:
				if(SnlApplication.isDeviceOnline(this)) {
					sendFirebaseEvent("launch_leaderboard");
					showLeaderboardPopup();
				} else {
					informUserForNoConnection();
				}
				break;
			case R.id.btn_rules:
				sendFirebaseEvent("launch_rule");
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setData(Uri.parse("http://games.example/snl/html/snl-rules.html"));
				startActivity(intent1);
				break;
			case R.id.btn_share:
				sendFirebaseEvent("launch_snl_download");
				shareText("Snakes N Ladders Game", "Hi, I love this 'Snakes N Ladders' game and often play it. Why don't you also try this free game? You can download it from Google Play Store link here. https://play.google.com/store/apps/details?id=com.sylanix.apps.ludov2.free");
				break;
			case R.id.btn_mail:
				sendFirebaseEvent("launch_mailus");
				Intent email = new Intent(Intent.ACTION_SENDTO,  Uri.fromParts("mailto","developer@mail.example", null));
				email.putExtra(Intent.EXTRA_SUBJECT, "Snakes N Ladders Android - Suggestions");
				email.putExtra(Intent.EXTRA_TEXT, "Dear Developer, My suggestions for the game are" );
				startActivity(Intent.createChooser(email, "Send email..."));
				break;
			case R.id.btn_rating:
				sendFirebaseEvent("launch_rateus");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent);
				snlApp.setUserRated();
				break;
			case R.id.btn_notification:
				// The badge is hidden as soon as the notification screen opens; the choice made
				// there comes back through onActivityResult under NOTIFICATION_ACTIVITY.
				startActivityForResult(new Intent(LaunchActivity.this, NotificationActivity.class), NOTIFICATION_ACTIVITY);
				findViewById(R.id.txt_notif_count).setVisibility(View.INVISIBLE);
				break;

			case R.id.btn_stats:
				Intent statsIntent = new Intent(LaunchActivity.this, StatsActivity.class);
				startActivity(statsIntent);
				break;

			case R.id.btn_store:
				sendFirebaseEvent("launch_more_apps");
				handleMoreApps();
				break;

			case R.id.btn_settings:
				// Settings returns a "removed" extra when the player was removed; onActivityResult
				// then clears the local DO player and the cover.
				startActivityForResult(new Intent(LaunchActivity.this, SettingsActivity.class), SETTINGS_USER_LOGOUT);
				break;

			default:
				break;
		}
	}

	// Confirms before reopening the registration popup. Because a DO player exists, createPlayer
	// will edit that player rather than create a new one.
	private void askForEditAvatarPopup(View v) {
		customPopup = new CustomPopup(this, 2);
		customPopup.setTitle("Edit Avatar");
		customPopup.setMessage("Are you sure you want to edit your player avatar?");
		customPopup.show();
		customPopup.setCloseButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopup.dismiss();
			}
		});
		customPopup.setPopupButton(0, "Edit  Avatar", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopup.dismiss();
				registrationMode = RegistrationMode.CREATE_PLAYER_NO_ACTION;
				createPlayer();
			}
		});
		customPopup.setPopupButton(1, "Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopup.dismiss();
			}
		});
	}

	private void askUserToLoginToGooglePlayServies(final int requestType) {
		// One button when a DO player already exists (Google Play only), two otherwise (Register,
		// then Google Play), which is why the Google Play button index shifts below.
		customPopup = new CustomPopup(this,  snlApp.isSelfDOPlayerExisting() ? 1 : 2);
		customPopup.setTitle("Not logged in!..");
		customPopup.setMessage("Please register as a new player or login into Google Play Games to access the leaderboard and achievements.");
		customPopup.show();
		customPopup.setCloseButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopup.dismiss();
			}
		});

		if(!snlApp.isSelfDOPlayerExisting()) {
			customPopup.setPopupButton(0, "Register", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
					registrationMode = RegistrationMode.CREATE_PLAYER_NO_ACTION;
					createPlayer();
				}
			});
		}

		customPopup.setPopupButton(!snlApp.isSelfDOPlayerExisting() ? 1 : 0, "Google Play", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopup.dismiss();
				// The DO flag is forced true and the Play Games flag false, so reconciliation
				// waits only for the result of this login.
				isUserInitiatedGPGSSignin = true;
				hasDOCheckInCompleted = true;
				hasGPGSCheckInCompleted = false;
				// requestType comes back as the request code, letting onActivityResult open the
				// leaderboard or the achievements screen that prompted the login.
				startActivityForResult(googleSignInClient.getSignInIntent(), requestType);
			}
		});
	}

	private void startOfflineMatch() {
		Intent intent = new Intent(LaunchActivity.this, GameSettingsActivity.class);
		intent.putExtra("SCREEN_MODE", 0);
		startActivity(intent);
	}

	private void askUserForOnlineMatch(boolean isPrivate) {
		// Private play from the menu offers two choices; the notification path asks with isPrivate
		// false and adds "Join Public Match" as a third.
		customPopup = new CustomPopup(this, isPrivate ? 2 : 3);
		customPopup.setTitle("Online - Facebook, Anonymous");
		customPopup.setMessage("What do you would like to do now?");
		if(!isFinishing()) {
			customPopup.show();
			customPopup.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
				}
			});
			if (isPrivate) {
				customPopup.setPopupButton(0, "Challenge Friends", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customPopup.dismiss();
						userWantsToStartPrivateRoom();
					}
				});

				customPopup.setPopupButton(1, "Accept Challenge", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customPopup.dismiss();
						userWantsToJoinPrivateRoom();
					}
				});
			} else {
				customPopup.setPopupButton(0, "Join Public Match", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customPopup.dismiss();
						userWantsToJoinPublicRoom();
					}
				});

				customPopup.setPopupButton(1, "Challenge Friends", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customPopup.dismiss();
						userWantsToStartPrivateRoom();
					}
				});

				customPopup.setPopupButton(2, "Accept Challenge", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customPopup.dismiss();
						userWantsToJoinPrivateRoom();
					}
				});
			}
		}
	}

	private void userWantsToJoinPublicRoom() {
		// Posted to the UI thread because these entry points are also reached from onCreate and
		// from callbacks. With no DO player, registration runs first and registrationMode records
		// which prompt to resume afterwards.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (snlApp.isSelfDOPlayerExisting()) {
					askPlayerForPublicRoomMatch();
				} else {
					registrationMode = RegistrationMode.CREATE_PLAYER_PUBLIC_MATCH;
					createPlayer();
				}
			}
		});
	}

	private void userWantsToStartPrivateRoom() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (snlApp.isSelfDOPlayerExisting()) {
					askPlayerForPrivateRoomMatch();
				} else {
					registrationMode = RegistrationMode.CREATE_PLAYER_PRIVATE_MATCH;
					createPlayer();
				}
			}
		});
	}

	private void userWantsToJoinPrivateRoom() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (snlApp.isSelfDOPlayerExisting()) {
					askPlayerToJoinAChallenge();
				} else {
					registrationMode = RegistrationMode.CREATE_PLAYER_PRIVATE_JOIN_MATCH;
					createPlayer();
				}
			}
		});
	}

	private void showAchievements() {
		// Needs a Play Games account. On success the achievements screen opens; a failed intent
		// task shows nothing, and a missing account leads to the login prompt instead.
		if(snlApp.googleSignInAccount != null) {
			Games.getAchievementsClient(this, snlApp.googleSignInAccount).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
				}
			});
		} else {
			askUserToLoginToGooglePlayServies(REQUEST_LOGIN_ACHIEVEMENTS);
		}
	}

	private void showLeaderboardPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With a Play Games account the popup is created with true. Otherwise a DO player
				// gets a popup created with false and filled from DOManager, and a user with
				// neither is asked to log in.
				if(snlApp.googleSignInAccount != null) {
					leaderboardPopup = new LeaderboardPopup(LaunchActivity.this, snlApp, true);
					leaderboardPopup.show();
				} else if(snlApp.isSelfDOPlayerExisting()) {
					leaderboardPopup = new LeaderboardPopup(LaunchActivity.this, snlApp, false);
					leaderboardPopup.show();
					new DOManager(LaunchActivity.this).fetchLeaderboard(new DOLeaderboardListener() {
						@Override
						public void leaderboardFetched(final JSONObject responseObject) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The response may arrive after the user closed the popup; the
									// isShowing check drops it then.
									if(leaderboardPopup != null && leaderboardPopup.isShowing()) {
										try {
											JSONArray scoreArray = responseObject.getJSONArray("scores");
											List<PlayerScore> playerScores = new ArrayList<>();
											PlayerScore score;
											for(int index = 0; index < scoreArray.length(); index++) {
												JSONObject jsonObject = scoreArray.getJSONObject(index);
												// Each entry must have name, wins and rank, or the
												// JSONException leaves the popup without scores. A
												// missing avatarURI becomes an empty string.
												score = new PlayerScore(
														jsonObject.getString("name"),
														jsonObject.getInt("wins"),
														jsonObject.getInt("rank"),
														jsonObject.has("avatarURI") ? jsonObject.getString("avatarURI") : "");
												playerScores.add(score);
											}
											// The user's own row uses local total wins and rank
											// -1, with the avatar chosen by the last-set avatar
											// type.
											PlayerScore selfScore = new PlayerScore("You",
													snlApp.getTotalWins(),
													-1L,
													snlApp.selfDOPlayer.getAvatarImageURI(snlApp.getLastSetDOAvatarType()));
											leaderboardPopup.setScores(selfScore, playerScores);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});

						}

						@Override
						public void leaderboardFetchFailed() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On failure the half-filled popup is closed and a network
									// alert replaces it, but only if the popup is still open.
									if(leaderboardPopup != null && leaderboardPopup.isShowing()) {
										leaderboardPopup.dismiss();
										String msg = "Not able to reach the server, please ensure proper network before you try again.";
										alertUser("No Network", msg);
									}
								}
							});

						}
					});

				} else {
					askUserToLoginToGooglePlayServies(REQUEST_LOGIN_LEADERBOARD);
				}
			}
		});
	}

	private void handleBluetoothButtonPress() {
		// One OK button whatever the state; the message depends on whether Bluetooth exists and is
		// turned on.
		customPopup = new CustomPopup(this, 1);
		if(!snlApp.isBluetoothAvailable()) {
			customPopup.setTitle("Bluetooth not found");
			customPopup.setMessage("Your device no longer supports Bluetooth. Please ensure you are playing the match in Bluetooth enabled devices.");
		} else if (!snlApp.isBluetoothEnabled()) {
			customPopup.setTitle("Bluetooth turned off");
			customPopup.setMessage("Before you start a match in bluetooth mode, please turn on your device's bluetooth and pair it with your opponent devices.");
		} else {
			customPopup.setTitle("Instructions");
			customPopup.setMessage("In order to play the game on bluetooth mode,\n" +
					"1. Ensure all opponent devices are already paired with your device\n" +
					"2. Ensure the game is opened in all the devices\n" +
					"3. In any one device, you can host a match with your preferred game settings\n" +
					"4. From all other devices (1 to 3), you can join the hosted match");
		}

		if(!isFinishing()) {
			customPopup.show();
			customPopup.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
				}
			});
			customPopup.setPopupButton(0, "OK", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
					// Bluetooth state is checked again on OK, since it may have changed while the
					// popup was open; only then does the Bluetooth settings screen open.
					if (snlApp.isBluetoothAvailable() && snlApp.isBluetoothEnabled()) {
						openForBluetoothMode();
					}
				}
			});
		}
	}

	private void openForBluetoothMode() {
		Intent intent = new Intent(LaunchActivity.this, GameSettingsActivity.class);
		intent.putExtra("SCREEN_MODE", 2);
		startActivity(intent);
	}

	// Opens the system chooser with a plain-text share of the given subject and body.
	public void shareText(String subject, String content) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(share, "Share"));
	}

	private void checkInCompleted() {
		// Runs only after both check-ins have reported. Each source is brought up to the highest
		// count. For example, local 12, DO 15, Play Games 10 gives 15: local is set to 15, DO is
		// left alone, and 15 is submitted to Play Games.
		if(hasGPGSCheckInCompleted && hasDOCheckInCompleted) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int currentTotalWins = snlApp.getTotalWins();
					int modifiedTotalWins = Math.max(Math.max(currentTotalWins, doTotalWins), gpgsTotalWins);
					if(currentTotalWins != modifiedTotalWins) {
						snlApp.setTotalWins(modifiedTotalWins);
					}

					if(doTotalWins != modifiedTotalWins) {
						setDOPlayerScore();
					}

					if(gpgsTotalWins != modifiedTotalWins) {
						setGPGSScore();
					}

					updateCoverValues();
					refreshCover();
				}
			});
		}
	}

	// Name and avatar come from the DO player first, then the Play Games player, else empty. An
	// empty name makes refreshCover show the register prompt.
	private void updateCoverValues() {
		if(snlApp.isSelfDOPlayerExisting()) {
			coverName = snlApp.selfDOPlayer.playerName;
			coverAvatarURL  = snlApp.selfDOPlayer.getAvatarImageURI(snlApp.getLastSetDOAvatarType());
		} else if(snlApp.isSelfGPGSPlayerExisting()) {
			coverName = snlApp.selfGPGSPlayer.name;
			coverAvatarURL = snlApp.selfGPGSPlayer.avatarURI;
		} else {
			coverName = "";
			coverAvatarURL  = "";
		}

		// Rank and wins always come from local storage, so they reflect whatever checkInCompleted
		// last wrote.
		coverRank = snlApp.getPlayerRank();
		coverWins = snlApp.getTotalWins();
	}

	private void refreshCover() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null or empty URL falls back to the bundled player drawable; otherwise the
				// image loader fetches, rounds and caches it.
				if(coverAvatarURL != null && coverAvatarURL.length() != 0) {
					imageLoader.displayImage(coverAvatarURL, coverAvatarImage, coverImageDisplayOption);
				} else {
					coverAvatarImage.setImageResource(R.drawable.player);
				}

				if(coverName != null && coverName.length() > 0) {
					coverNameText.setText(coverName);
					coverRankText.setText("Your Rank: " + getRankText(coverRank) + "      ");
				} else {
					coverNameText.setText("Click here to     ");
					coverRankText.setText("Register new player     ");
				}

				coverWinsText.setText("Total Wins: " + getScoreText(coverWins) + "      ");
			}
		});
	}

	// Integer division drops the remainder: 999 shows as "999", 1500 as "1K" and 25999 as "25K".
	private String getScoreText(int rawScore) {
		if(rawScore > 999) {
			return String.valueOf(rawScore / 1000) + "K";
		} else {
			return String.valueOf(rawScore);
		}
	}

	// Zero or negative ranks, such as the -1 used for "no rank", display as "100,000+".
	private String getRankText(int rank) {
		if(rank > 0) {
			return String.valueOf(rank);
		} else {
			return "100,000+";
		}
	}

	// Called only when no DO player exists; a DO check-in gets the same count from checkInDOPlayer
	// instead. Only success is handled, so a failed request leaves the notification flags
	// unchanged.
	private void fetchOnlinePlayerCount() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(this, AppConstants.DO_BOX_PUBLIC_URL + "onlineplayers", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int onlineCount = response.getInt("count");
					// A count of zero changes nothing here; a missing count key throws and is only
					// logged.
					if(onlineCount > 0) {
						onlinePlayersCountFetched(onlineCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void checkInDOPlayer() {
		// Cleared first so checkInCompleted waits for this call's answer.
		hasDOCheckInCompleted = false;
		try{
			JSONObject paramObject = new JSONObject();
			paramObject.put("playerId", snlApp.selfDOPlayer.objectID);
			new DOManager(this).checkInPlayer(paramObject, new DOCheckinListener() {
				@Override
				public void checkedIn(boolean success, int wins, int winningStreak, int count) {
					onlinePlayersCountFetched(count);

					// The server rejected the stored player, so the local one is replaced by an
					// empty DOPlayer and saved; the reported wins are still used in
					// reconciliation.
					if(!success) {
						snlApp.removeDOPlayer();
						snlApp.selfDOPlayer = new DOPlayer();
						snlApp.saveDOPlayer();
					}

					doTotalWins = wins;
					hasDOCheckInCompleted = true;
					checkInCompleted();
				}

				@Override
				public void checkInFailed() {
					// A failed call counts as 0 wins, so the max in checkInCompleted falls back to
					// the local and Play Games totals.
					doTotalWins = 0;
					hasDOCheckInCompleted = true;
					checkInCompleted();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onlinePlayersCountFetched(int count) {
		// Players are live: the notification screen offers matches with them.
		boolean playersLive = count > 0;
		snlApp.showNotifOppoPlayers = playersLive;
		snlApp.showNotifOppoCountryPlayers = playersLive;
		snlApp.showNotifSelfCountryPlayers = playersLive;
		snlApp.showNotifTopPlayers = playersLive;
		snlApp.showNotifNewPlayers = playersLive;
	}

	private void signInGPGSSilently() {
		isUserInitiatedGPGSSignin = false;
		// The listener is bound to this activity, so Tasks drops it when the activity stops;
		// success or failure then feeds the same reconciliation as the other check-ins.
		googleSignInClient.silentSignIn().addOnCompleteListener(this,
				new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
						// Closes any progress dialog a player lookup may have left open.
						if(progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						if (task.isSuccessful()) {
							onGPGSSignInSucceeded(task.getResult());
						} else {
							onGPGSSignInFailed();
						}
					}
				});
	}

	public void onGPGSSignInSucceeded(GoogleSignInAccount googleSignInAccount) {
		snlApp.googleSignInAccount = googleSignInAccount;

		isUserInitiatedGPGSSignin = false;
		// Runs as a chain: current player, then leaderboard score, then gpgsPlayerFetched. Every
		// failure branch sets the Games wins to 0 and marks the Games check-in done, so the chain
		// can never stall reconciliation. A fetched player, with or without a score, defers
		// completion to gpgsPlayerFetched.
		Games.getPlayersClient(LaunchActivity.this, snlApp.googleSignInAccount).getCurrentPlayer()
				.addOnCompleteListener(new OnCompleteListener<Player>() {
					@Override
					public void onComplete(@NonNull Task<Player> task) {
						if (task.isSuccessful()) {
							final Player player = task.getResult();
							Games.getLeaderboardsClient(LaunchActivity.this, snlApp.googleSignInAccount).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_snakes_n_ladders), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
									.addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
										@Override
										public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {

											if(task.isSuccessful()) {
												AnnotatedData<LeaderboardScore> result = task.getResult();
												if(result != null) {
													LeaderboardScore leaderboardScore = result.get();
													if(leaderboardScore != null) {
														// The leaderboard rank is stored for the cover and
														// later launches; the raw score is taken as the Play
														// Games win total.
														coverRank = (int) leaderboardScore.getRank();
														snlApp.setPlayerRank(coverRank);
														gpgsTotalWins = (int) leaderboardScore.getRawScore();
														gpgsPlayerFetched(player);
													} else {
														// A player with no score yet has no wins on Play Games.
														gpgsTotalWins = 0;
														gpgsPlayerFetched(player);
													}
												} else {
													gpgsTotalWins = 0;
													hasGPGSCheckInCompleted = true;
													checkInCompleted();
												}
											} else {
												gpgsTotalWins = 0;
												hasGPGSCheckInCompleted = true;
												checkInCompleted();
											}

										}
									});

						} else {
							gpgsTotalWins = 0;
							hasGPGSCheckInCompleted = true;
							checkInCompleted();
						}
					}
				});
	}

	public void onGPGSSignInFailed() {
		String msg;
		// Failures after the user chose to log in raise an alert; background sign-in failures stay
		// silent.
		if(isUserInitiatedGPGSSignin) {
			msg = "We are not able to connect to Google Play Services, please try again after ensuring a proper network connection!";
			alertUser("Login Failed", msg);
		}
		isUserInitiatedGPGSSignin = false;
		// A failed sign-in counts as 0 wins and still completes the Play Games side, so
		// reconciliation can go ahead on the other values.
		gpgsTotalWins = 0;
		hasGPGSCheckInCompleted = true;
		checkInCompleted();
	}

	private void gpgsPlayerFetched(final Player player) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Play Games identity is saved even when a DO lookup follows, so the cover can
				// fall back to it.
				snlApp.setGPGSPlayerInfo(player.getPlayerId(), player.getDisplayName(), player.getIconImageUrl());

				if(snlApp.isSelfDOPlayerExisting()) {
					// An empty gpgsID means the DO player is not linked yet: link it locally and
					// on the server. A different id means a different Google account, so the local
					// DO player is dropped and the server is searched for one linked to this
					// account.
					if(snlApp.selfDOPlayer.gpgsID.length() == 0) {
						snlApp.selfDOPlayer.gpgsID = player.getPlayerId();
						snlApp.saveDOPlayer();
						setPlayerGPGSId();
						hasGPGSCheckInCompleted = true;
						checkInCompleted();
					} else if (snlApp.selfDOPlayer.gpgsID.equals(player.getPlayerId())) {
						hasGPGSCheckInCompleted = true;
						checkInCompleted();
					} else {
						snlApp.removeDOPlayer();
						fetchGPGSPlayer(player.getPlayerId());
					}
				} else {
					fetchGPGSPlayer(player.getPlayerId());
				}

				// Pending invitations are checked in every branch, once the player is known.
				handleInvitation();
			}
		});
	}

	private void fetchGPGSPlayer(String gpgsId) {
		// Nothing is started while the activity is paused, including the progress dialog and the
		// completion flag.
		if(isActivityVisible) {
			progressDialog.setMessage("Please wait, while we load the player information.");
			progressDialog.show();
			try {
				JSONObject paramObject = new JSONObject();
				paramObject.put("gpgsId", gpgsId);
				new DOManager(this).findGPGSPlayer(paramObject, new DOFindPlayerListener() {
					@Override
					public void playerFound(final DOPlayer doPlayer) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								snlApp.removeDOPlayer();
								snlApp.selfDOPlayer = doPlayer;
								snlApp.saveDOPlayer();
								// The DO player linked to this Play Games account replaces the
								// local one, and its stored wins enter reconciliation as
								// doTotalWins.
								doTotalWins = doPlayer.totalWins;
								hasGPGSCheckInCompleted = true;
								checkInCompleted();
							}
						});
					}

					@Override
					public void playerNotFound() {
						// Not finding a linked player is treated like a failed search: the dialog
						// closes and the Play Games side completes with doTotalWins unchanged.
						playerFindFailed();
					}

					@Override
					public void playerFindFailed() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								hasGPGSCheckInCompleted = true;
								checkInCompleted();
							}
						});

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleInvitation() {
		Games.getInvitationsClient(this, snlApp.googleSignInAccount).loadInvitations().addOnSuccessListener(new OnSuccessListener<AnnotatedData<InvitationBuffer>>() {
			@Override
			public void onSuccess(AnnotatedData<InvitationBuffer> invitationBufferAnnotatedData) {
				InvitationBuffer invitations = invitationBufferAnnotatedData.get();
				// Only the first pending invitation is offered, even when several are waiting.
				if (invitations.getCount() > 0) {
					showPopupForInvitation(invitations.get(0).getInvitationId());
				}
			}
		});
	}

	private void showPopupForInvitation(final String invitationId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customPopup = new CustomPopup(LaunchActivity.this, 2);
				customPopup.setTitle("Pending Invitation");
				customPopup.setMessage("Do you want to join the 'Google Play Games' online match invited by your friends / players in your circle?");
				if(!isFinishing()) {
					customPopup.show();
					customPopup.setCloseButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customPopup.dismiss();
						}
					});

					customPopup.setPopupButton(0, "YES", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customPopup.dismiss();
							playOnGPGSInvitation(invitationId);
							// Accepting also closes the rating and pending-game popups so they do
							// not remain behind the match.
							hideInitialPopups();
						}
					});

					customPopup.setPopupButton(1, "NO", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customPopup.dismiss();
						}
					});
				}
			}
		});
	}

	private void playOnGPGSInvitation(String invitationId) {
		Intent intent = new Intent(LaunchActivity.this, PlayActivity.class);
		// CLEAR_TOP removes any activities above an existing PlayActivity instead of stacking a
		// new one on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("IS_ONLINE_GAME", true);
		intent.putExtra("ONLINE_GAMEMODE", 4);
		intent.putExtra("ONLINE_INVITATION", invitationId);
		// Game settings are prepared in the shared game data before PlayActivity starts: all four
		// colours muted with their coins on the launch pads, green to move first.
		snlApp.gameData.greenPlayerData.mute();
		snlApp.gameData.redPlayerData.mute();
		snlApp.gameData.bluePlayerData.mute();
		snlApp.gameData.yellowPlayerData.mute();
		snlApp.gameData.coinMovingSpeed = 0.1F;
		snlApp.gameData.whoIsTurnNow = GameData.CoinType.GREEN;
		snlApp.gameData.magicDiceNo = 6;
		snlApp.gameData.isMultiColorDice = true;
		snlApp.gameData.isRealDice = false;
		snlApp.resetGameDataForOnlineMatches();
		startActivity(intent);
	}

	// The image loader is a process-wide singleton, so it is initialised only on the first launch
	// and reused afterwards.
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}

		// The corner radius is 52 dp converted to pixels; on a density-2.0 screen that is 104 px.
		// The player drawable is shown while loading and on failure.
		coverImageDisplayOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.player)
				.showImageOnFail(R.drawable.player)
				.displayer(new RoundedBitmapDisplayer((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0F, getResources().getDisplayMetrics())))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any exception thrown while dispatching a key event is swallowed and the event is
		// reported as handled.
		try{
			return super.dispatchKeyEvent(event);
		} catch (Exception ex) {
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityVisible = true;

		// Redraws the cover on every return, so wins earned in a match show up at once.
		updateCoverValues();
		refreshCover();

		// The first time a player who started with no wins comes back having won, the rating popup
		// is shown once.
		if(isFirstTimePlayer && snlApp.getTotalWins() > 0) {
			isFirstTimePlayer = false;
			showRateNowPopup();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the RESULT_OK filter below, so Facebook login also receives cancelled
		// results and can call its onCancel.
		if(fbCallbackManager != null) {
			fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// Cancelled or empty results are dropped, so no branch below runs for them.
		if(data == null || resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			// The notification screen's choice is checked in a fixed order: online, bluetooth,
			// public4, a player id, a country, a rank, then wins. The wins default of -1 lets a
			// value of 0 still count.
			case NOTIFICATION_ACTIVITY:
				((ImageView) findViewById(R.id.btn_notification)).setImageResource(R.drawable.btn_notification);
				if(data.getBooleanExtra("online", false)) {
					snlApp.saveDOPlayer();
					updateCoverValues();
					refreshCover();
					askPlayerForPublicRoomMatch();
				} else if(data.getBooleanExtra("bluetooth", false)){
					handleBluetoothButtonPress();
				} else if(data.getBooleanExtra("public4", false)){
					joinPublicRoom(4);
				} else {
					String playerID = data.getStringExtra("player");
					if(playerID != null && playerID.length() > 0) {
						Intent intent = new Intent(LaunchActivity.this, PublicActivity.class);
						intent.putExtra("totalPlayers", 2);
						intent.putExtra("objectId", playerID);
						startActivity(intent);
					} else {
						int countryID = data.getIntExtra("country", 0);
						if (countryID > 0) {
							Intent intent = new Intent(LaunchActivity.this, PublicActivity.class);
							intent.putExtra("totalPlayers", 2);
							intent.putExtra("countryId", countryID);
							startActivity(intent);
						} else if (data.getIntExtra("rank", 0) > 0) {
							Intent intent = new Intent(LaunchActivity.this, PublicActivity.class);
							intent.putExtra("totalPlayers", 2);
							intent.putExtra("topPlayers", true);
							startActivity(intent);
						} else if (data.getIntExtra("wins", -1) > -1) {
							Intent intent = new Intent(LaunchActivity.this, PublicActivity.class);
							intent.putExtra("totalPlayers", 2);
							intent.putExtra("newPlayers", true);
							startActivity(intent);
						}
					}
				}
				break;

			case SETTINGS_USER_LOGOUT:
				// The local DO player is replaced by an empty one and the cover redrawn; nothing
				// is saved here.
				if(data.getBooleanExtra("removed", false)) {
					snlApp.selfDOPlayer = new DOPlayer();
					updateCoverValues();
					refreshCover();
				}
				break;

			case REQUEST_LOGIN_LEADERBOARD:
			case REQUEST_LOGIN_ACHIEVEMENTS:
				try {
					// Marks the DO side done so the Play Games result can reconcile by itself
					// after this login.
					hasDOCheckInCompleted = true;
					// getResult throws when sign-in failed. The catch below takes the failure
					// path, so neither screen opens and the user is alerted.
					onGPGSSignInSucceeded(GoogleSignIn.getSignedInAccountFromIntent(data).getResult());
					// The screen the user originally asked for opens right after a successful
					// login.
					if(requestCode == REQUEST_LOGIN_LEADERBOARD) {
						showLeaderboardPopup();
					} else {
						showAchievements();
					}
				} catch (Exception e) {
					onGPGSSignInFailed();
				}
				break;

		}
	}

	private void askPlayerForPrivateRoomMatch() {
		// Hosted private rooms support 2, 3 or 4 players; the chosen count goes to PrivateActivity
		// with asHost true.
		customPopup = new CustomPopup(this, 3);
		customPopup.setTitle("Challenge Your Friends!..");
		customPopup.setMessage("Please select the type of challenging match you would like to invite your friends for.");
		if(!isFinishing()) {
			customPopup.show();
			customPopup.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
				}
			});
			customPopup.setPopupButton(0, "2 PLAYERS", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
					startAChallengeMatch(2);
				}
			});

			customPopup.setPopupButton(1, "3 PLAYERS", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
					startAChallengeMatch(3);
				}
			});

			customPopup.setPopupButton(2, "4 PLAYERS", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
					startAChallengeMatch(4);
				}
			});
		}
	}

	private void startAChallengeMatch(int challengedPlayers) {
		Intent intent = new Intent(LaunchActivity.this, PrivateActivity.class);
		intent.putExtra("asHost", true);
		intent.putExtra("totalPlayers", challengedPlayers);
		startActivity(intent);
	}

	private void askPlayerToJoinAChallenge() {
		// The join popup has three ways out: close, cancel and join; only a valid room number
		// dismisses it from the join button.
		final JoinRoomPopup popup = new JoinRoomPopup(LaunchActivity.this);
		popup.show();
		popup.setCloseButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		popup.setCancelButtonHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		popup.setJoinButtonHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String roomNoText = popup.roomTextField.getText().toString();
				// Exactly six characters starting with a digit other than zero limits room numbers
				// to 100000–999999. Non-digits such as "12a456" pass this check but fail parseInt,
				// which lands in the catch. The popup stays open on invalid input.
				if(roomNoText.length() == 6 && !roomNoText.startsWith("0") && Character.isDigit(roomNoText.charAt(0))) {
					try {
						int roomNo = Integer.parseInt(roomNoText);
						popup.dismiss();
						joinAChallengeAMatch(roomNo);
					} catch (Exception e) {
						popup.setMessage("Please enter a valid room number (6 digit number, e-g 123456).");
					}
				} else {
					popup.setMessage("Please enter a valid room number (6 digit number, e-g 123456).");
				}
			}
		});
	}

	// Joins as a guest: PrivateActivity gets the parsed room number and asHost false.
	private void joinAChallengeAMatch(int roomNo) {
		Intent intent = new Intent(LaunchActivity.this, PrivateActivity.class);
		intent.putExtra("roomNo", roomNo);
		intent.putExtra("asHost", false);
		startActivity(intent);
	}

	private void askPlayerForPublicRoomMatch() {
		// Public rooms are offered for 2 or 4 players only.
		customPopup = new CustomPopup(this, 2);
		customPopup.setTitle("Online Multi-player Match");
		customPopup.setMessage("Please select the multi-player match you want to play now.");
		if(!isFinishing()) {
			customPopup.show();
			customPopup.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
				}
			});
			customPopup.setPopupButton(0, "2 PLAYERS", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
					joinPublicRoom(2);
				}
			});

			customPopup.setPopupButton(1, "4 PLAYERS", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
					joinPublicRoom(4);
				}
			});
		}
	}

	private void joinPublicRoom(int totalPlayers) {
		Intent intent = new Intent(LaunchActivity.this, PublicActivity.class);
		intent.putExtra("totalPlayers", totalPlayers);
		startActivity(intent);
	}

	// Shown when registration was started for a match and the user backed out of it.
	private void playerNotCreated() {
		customPopup = new CustomPopup(this, 1);
		customPopup.setTitle("New Player");
		customPopup.setMessage("Please create a new player (facebook or anonymous player) to continue the match.");
		if(!isFinishing()) {
			customPopup.show();
			customPopup.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
				}
			});
			customPopup.setPopupButton(0, "OK", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// A second back press within 2000 ms of the toast closes the activity; after that the flag
		// resets and a new toast is needed.
		if(isToastAlreadyShowing) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, "Press again to close!..", Toast.LENGTH_SHORT).show();
			isToastAlreadyShowing = true;
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isToastAlreadyShowing = false;
				}
			}, 2000);
		}
	}

	private void informUserForNoConnection() {
		customPopup = new CustomPopup(this, 1);
		customPopup.setTitle("Connectivity Problem!");
		customPopup.setMessage("Please ensure proper internet connection in your device and try again.");
		if(!isFinishing()) {
			customPopup.show();
			customPopup.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
				}
			});
			customPopup.setPopupButton(0, "OK", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customPopup.dismiss();
				}
			});
		}
	}

	// Closes the rating and pending-game popups, if open, and nulls them so their handlers become
	// no-ops.
	private void hideInitialPopups() {
		if(lastPlayedPopup != null && lastPlayedPopup.isShowing()) {
			lastPlayedPopup.dismiss();
			lastPlayedPopup = null;
		}

		if(rateNowPopup != null && rateNowPopup.isShowing()) {
			rateNowPopup.dismiss();
			rateNowPopup = null;
		}
	}

	private void createPlayer() {
		// Registration is not offered offline; the user gets the network alert instead of the
		// popup.
		if(!SnlApplication.isDeviceOnline(this)) {
			serverProblem();
			return;
		}

		registrationPopup = new PlayerRegistrationPopup(this, new IPlayerRegistration() {
			@Override
			public void onRegistered(final String playerName, final int countryFlagId, final int avatarImageId) {
				try {
					JSONObject paramObject = new JSONObject();
					paramObject.put("name", playerName);
					paramObject.put("country", countryFlagId);
					paramObject.put("profile", avatarImageId);
					// The request carries the current local win total and the stored Play Games
					// id, so a new or edited player starts from the same score.
					paramObject.put("wins", snlApp.getTotalWins());
					paramObject.put("gpgsId", snlApp.selfGPGSPlayer.id);
					paramObject.put("type", 1);
					paramObject.put("profileUri", fbProfileURI);
					paramObject.put("isIOS", false);
					DOManager doManager = new DOManager(LaunchActivity.this);

					// An existing DO player is edited under its objectID; otherwise a new player
					// is saved and its returned object replaces the local one.
					if(snlApp.isSelfDOPlayerExisting()) {
						paramObject.put("playerId", snlApp.selfDOPlayer.objectID);
						doManager.editPlayer(paramObject, new DOEditPlayerListener() {
							@Override
							public void playerEdited() {
								snlApp.selfDOPlayer.playerName = playerName;
								snlApp.selfDOPlayer.countryID = countryFlagId;
								snlApp.selfDOPlayer.profileID = avatarImageId;
								snlApp.selfDOPlayer.profileURI = fbProfileURI;
								// Local fields are updated only after the server confirms; the
								// rank keeps the known leaderboard rank, or -1 when none is known.
								snlApp.selfDOPlayer.rank = coverRank > 0 ? coverRank : -1;
								handlePlayerCreationSuccessEvent();
							}

							@Override
							public void playerEditFailed() {
								handlePlayerCreationFailEvent(true);
							}
						});
					} else {
						doManager.saveNewPlayer(paramObject, new DOSaveNewPlayerListener() {
							@Override
							public void playerCreated(DOPlayer playerObject) {
								snlApp.removeDOPlayer();
								snlApp.selfDOPlayer = playerObject;
								handlePlayerCreationSuccessEvent();
							}

							@Override
							public void playerCreateFailed() {
								handlePlayerCreationFailEvent(true);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCloseButtonClicked(PlayerRegistrationPopup popup) {
				// Closing or backing out is not a server error: the failure path only shows
				// playerNotCreated when a match was waiting on registration.
				handlePlayerCreationFailEvent(false);
			}

			@Override
			public void onBackButtonPressed(PlayerRegistrationPopup popup) {
				handlePlayerCreationFailEvent(false);
			}

			@Override
			public void customAvatarSelected() {
				// Marks that the user picked an avatar in the popup instead of the Facebook
				// picture; setFacebookProfileDetails sets the opposite.
				snlApp.setDOAvatarType(false);
			}
		});
		registrationPopup.show();

		// Runs after show because it wires the popup's Facebook login button.
		facebookInitialization();
	}

	private void facebookInitialization() {
		registrationPopup.loginButton.setReadPermissions("email");
		// Profile changes after login arrive through this tracker, which is why the login
		// callback's onSuccess does nothing; dismissing the popup stops the tracker.
		final ProfileTracker profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
				fbProfile = newProfile;
				facebookResulted();
			}
		};
		profileTracker.startTracking();
		registrationPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				profileTracker.stopTracking();
			}
		});

		// A user already logged in to Facebook is handled at once, without pressing the login
		// button.
		if(AccessToken.getCurrentAccessToken() != null) {
			fbProfile = Profile.getCurrentProfile();
			facebookResulted();
		}

		// A fresh callback manager is made for each registration; onActivityResult forwards
		// results to it so the login button callbacks fire.
		fbCallbackManager = CallbackManager.Factory.create();
		registrationPopup.loginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) { }

			@Override
			public void onCancel() {
				String msg = "Please register with your facebook account, so that you can play in multiple devices and maintain your score with the same account.";
				alertUser("Facebook Login", msg);
			}

			@Override
			public void onError(FacebookException error) {
				Log.e("WHILOGS", "FACEBOOK LOGIN EXCEPTION", error);
				String msg = "Sorry, there was a problem connecting to facebook, please ensure with proper internet connection and try again.";
				alertUser("Error", msg);
			}
		});
	}

	private void facebookResulted() {
		// A null profile means there is nothing to register with, so the user is asked to log in
		// with Facebook.
		if(fbProfile != null) {
			fbProfileURI = fbProfile.getId();
			if(registrationPopup != null && registrationPopup.isShowing()) {
				registrationPopup.hasFBProfileSet = true;
			}

			// When the existing DO player already uses this profile the server search is skipped
			// and only the popup is filled.
			if(snlApp.isSelfDOPlayerExisting() && snlApp.selfDOPlayer.profileURI.equals(fbProfileURI)) {
				setFacebookProfileDetails();
			} else {
				try{
					progressDialog.show();
					JSONObject paramObject = new JSONObject();
					paramObject.put("facebookId", fbProfileURI);
					new DOManager(this).findFBPlayer(paramObject, new DOFindPlayerListener() {
						@Override
						public void playerFound(final DOPlayer doPlayer) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!isFinishing()) {
										progressDialog.dismiss();
									}
									snlApp.removeDOPlayer();
									snlApp.selfDOPlayer = doPlayer;
									snlApp.saveDOPlayer();
									// The found player's wins enter reconciliation and both flags
									// are forced true, so reconciliation runs now with whatever
									// Play Games total is already held.
									doTotalWins = snlApp.selfDOPlayer.totalWins;
									hasDOCheckInCompleted = true;
									hasGPGSCheckInCompleted = true;
									checkInCompleted();
									setFacebookProfileDetails();
								}
							});
						}

						@Override
						public void playerNotFound() {
							playerFindFailed();
						}

						@Override
						public void playerFindFailed() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!isFinishing()) {
										progressDialog.dismiss();
									}
									// When no player is linked to this profile, the popup is
									// prefilled so a new player can be created with it.
									setFacebookProfileDetails();
								}
							});
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			String msg = "Please register with your facebook account, so that you can play in multiple devices and maintain your score with the same account.";
			alertUser("Facebook Login", msg);
		}
	}

	private void setFacebookProfileDetails() {
		// Spaces are removed, the name is cut to 14 characters and two random digits from 10 to 99
		// are appended. For example, "Alpha Beta Gamma Delta" becomes "AlphaBetaGamma" plus, say,
		// "42", 16 characters at most.
		String playerName = fbProfile.getName();
		playerName = playerName.replaceAll(" ", "");
		if(playerName.length() > 14) {
			playerName = playerName.substring(0, 14) + MathUtils.random(10, 99);
		} else {
			playerName = playerName + MathUtils.random(10, 99);
		}

		registrationPopup.showPlayerAnonymousLogin();
		// The popup gets a 100 by 100 profile picture and the generated name; the avatar type is
		// then set to Facebook.
		registrationPopup.setPlayerFBDetails(fbProfile.getProfilePictureUri(100, 100).toString(), playerName);
		snlApp.setDOAvatarType(true);
	}

	private void handlePlayerCreationSuccessEvent() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Persists the created or edited player, redraws the cover and closes the
				// registration UI before resuming the action in registrationMode.
				snlApp.saveDOPlayer();
				Log.d("WHILOGS", "New player (" + snlApp.selfDOPlayer.objectID + ") created..");
				updateCoverValues();
				refreshCover();
				if(registrationPopup != null && registrationPopup.isShowing()) {
					registrationPopup.dismiss();
					registrationPopup = null;
				}

				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				switch (registrationMode) {
					case CREATE_PLAYER_PRIVATE_MATCH:
						askPlayerForPrivateRoomMatch();
						break;
					case CREATE_PLAYER_PUBLIC_MATCH:
						askPlayerForPublicRoomMatch();
						break;
					case CREATE_PLAYER_PRIVATE_JOIN_MATCH:
						askPlayerToJoinAChallenge();
						break;
					case CREATE_PLAYER_NO_ACTION:
						break;
				}
			}
		});
	}

	private void handlePlayerCreationFailEvent(final boolean isServerError) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(registrationPopup != null && registrationPopup.isShowing()) {
					registrationPopup.dismiss();
					registrationPopup = null;
				}

				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// A server error always alerts the user. A user-cancelled registration warns only
				// when it was started to reach a match.
				if(isServerError) {
					serverProblem();
				} else if(registrationMode != RegistrationMode.CREATE_PLAYER_NO_ACTION) {
					playerNotCreated();
				}
			}
		});
	}

	private void serverProblem() {
		alertUser("Network Problem", "Please ensure proper internet connectivity and try again.");
	}

	// Single-button alert that goes into customPopup; OK and cancel both dismiss it.
	private void alertUser(String title, String msg) {
		customPopup = new CustomPopup(this, 1);
		customPopup.setTitle(title);
		customPopup.setMessage(msg);
		customPopup.show();

		customPopup.setPopupButton(0, "OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopup.dismiss();
			}
		});

		customPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	// Sends only the player id and Play Games id to the server. No listener is given, so the
	// outcome is not observed here.
	private void setPlayerGPGSId() {
		JSONObject paramObject;
		try {
			if(snlApp.isSelfDOPlayerExisting()) {
				paramObject = new JSONObject();
				paramObject.put("playerId", snlApp.selfDOPlayer.objectID);
				paramObject.put("gpgsId", snlApp.selfDOPlayer.gpgsID);
				new DOManager(this).editPlayer(paramObject, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Pushes the reconciled local total to the DO server without a listener; checkInCompleted
	// calls it when the DO value was lower.
	private void setDOPlayerScore() {
		JSONObject paramObject;
		try {
			if(snlApp.isSelfDOPlayerExisting()) {
				paramObject = new JSONObject();
				paramObject.put("playerId", snlApp.selfDOPlayer.objectID);
				paramObject.put("wins", snlApp.getTotalWins());
				new DOManager(this).editPlayer(paramObject, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Submits the reconciled local total to the Play Games leaderboard; skipped when no account is
	// signed in.
	private void setGPGSScore() {
		if(snlApp.googleSignInAccount != null) {
			Games.getLeaderboardsClient(this, snlApp.googleSignInAccount).submitScore(
					getString(R.string.leaderboard_snakes_n_ladders),
					snlApp.getTotalWins());
		}
	}

	private void handleMoreApps() {
		// No popup is created for an activity that is finishing.
		if(isFinishing()) return;

		moreAppsPopup = new MoreAppsPopup(this, this);
		moreAppsPopup.setCancelable(true);
		moreAppsPopup.show();
	}

	@Override
	public void appIconPressed(final int gameId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);

				// Each game id from the popup logs its own event and opens that game's Play Store
				// page; id 1 also notifies the solitaire server through SnlApplication.
				switch (gameId) {
					case 0:
						sendFirebaseEvent("launch_more_apps_ludo");
						i.setData(Uri.parse("market://details?id=com.sylanix.apps.ludoorg"));
						break;

					case 1:
						sendFirebaseEvent("launch_more_apps_solitaire");
						snlApp.sendRedirectDataToSolitaireServer(LaunchActivity.this);
						i.setData(Uri.parse("market://details?id=com.sylanix.apps.kcg.solitaire"));
						break;

					case 2:
						sendFirebaseEvent("launch_more_apps_nokia");
						i.setData(Uri.parse("market://details?id=com.sylanix.apps.classic.snakes"));
						break;

					case 3:
						sendFirebaseEvent("launch_more_apps_space");
						i.setData(Uri.parse("market://details?id=com.sylanix.games.spaceage"));
						break;

				}
				startActivity(i);

				// This event is logged for every icon tap, after the store page has been opened.
				sendFirebaseEvent("LAUNCH_LUDO");
			}
		});
	}
}
