/*
 * Runs the game's settings screen: options are loaded from shared preferences into fields, shown
 * on the buttons, and every field is written back whenever any control changes. The SCREEN_MODE
 * intent extra picks offline, Google Play Games or Bluetooth mode. The two online modes lock most
 * controls and turn the four coloured player buttons into match-launch buttons. Starting a game
 * copies the fields into the application's shared gameData and opens the play or Bluetooth screen.
 * Sign-in, a leaderboard popup fed either by Play Games or by a JSON score list, ads and analytics
 * all hang off one click handler, with whichPlayerButtonPressed carrying the chosen colour between
 * these steps.
 */
package com.sylanix.apps.ludov2.free;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.ludov2.free.data.PlayerScore;
import com.sylanix.apps.ludov2.free.game.GameConstants;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.util.DOLeaderboardListener;
import com.sylanix.apps.ludov2.free.util.DOManager;
import com.sylanix.apps.ludov2.free.view.CustomPopup;
import com.sylanix.apps.ludov2.free.view.LeaderboardPopup;
import com.sylanix.apps.ludov2.free.view.PlayerNamePopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own seek bar listener, so the coin-speed slider writes straight into coinMovingSpeed
 * and saves on every step change.
 */
public class GameSettingsActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on the three login
     * codes, so nothing runs when the achievements screen returns.
     */
    private static final int REQUEST_ACHIEVEMENTS = 9003;
    /**
     * Each login code records which action to resume once the sign-in screen returns: the
     * leaderboard, achievements or an online match.
     */
    private static final int REQUEST_LOGIN_LEADERBOARD = 9004;
    private static final int REQUEST_LOGIN_ACHIEVEMENTS = 9005;
    private static final int REQUEST_LOGIN_MULTIPLAYER_MATCH = 9006;
    /**
     * Index of the last player button pressed: 0 green, 1 red, 2 blue, 3 yellow. The name popup,
     * the Bluetooth checks and the online launch all read it after the click, so it must be set
     * before any of them runs.
     */
    private int whichPlayerButtonPressed = 0;
    /**
     * Set in onCreate from the intent and again by the two turn-on methods; it decides what the
     * four player buttons do.
     */
    private ScreenModes screenMode;
    /**
     * Text field of the most recent name popup, read by that popup's OK handler.
     */
    private EditText playerTextView;
    public boolean enterBoardWithMagicNo;
    /**
     * Coin that moves first. The order buttons rotate it, and launchPlayActivity may move it on to
     * the next coin that actually plays.
     */
    public GameData.CoinType whoIsTurnNow;
    /**
     * Application object holding the shared gameData, stats, the sound preference and the
     * signed-in Google account.
     */
    private SnlApplication snlApp;
    private GameData.BoardType boardType;
    /**
     * Each colour keeps a type, a status and a name; isThePlayerPlaying uses type and status to
     * decide whether the colour takes part.
     */
    private GameData.PlayerType greenPlayerType;
    private GameData.PlayerType redPlayerType;
    private GameData.PlayerType bluePlayerType;
    private GameData.PlayerType yellowPlayerType;
    private GameData.PlayerStatus greenPlayerStatus;
    private GameData.PlayerStatus redPlayerStatus;
    private GameData.PlayerStatus bluePlayerStatus;
    private GameData.PlayerStatus yellowPlayerStatus;
    private boolean isSoundEnabled;
    private boolean isFlingEffectEnabled;
    private boolean isFasterDice;
    private boolean isRealDice;
    private boolean isMultiColorDice;
    /**
     * Dice face from 1 to 6, chosen with the six magic number buttons.
     */
    private int magicDiceNo;
    /**
     * Coin animation value tied to six slider steps. Smaller values belong to higher steps,
     * running from 0.25 at step 0 down to 0.025 at step 5.
     */
    public float coinMovingSpeed;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String greenPlayerName;
    private String redPlayerName;
    private String yellowPlayerName;
    private String bluePlayerName;
    /**
     * Holds the most recently built popup; the button listeners of each popup dismiss through this
     * field at click time.
     */
    private CustomPopup customPopup;
    private LeaderboardPopup leaderboardPopup;
    /**
     * Set to true only by a popup's Login button and back to false in onCreate. While it is true,
     * a failed sign-in shows an alert.
     */
    private boolean hasPlayerInitiatedGPGSLogin;
    /**
     * Built in onCreate with the games sign-in options and used for both the silent and the
     * interactive sign-in.
     */
    private GoogleSignInClient googleSignInClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs first, ahead of
        // the layout.
        initializeActivityWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_settings);

        // Besides creating the analytics instance, this opens a store or web link passed in the
        // intent extras.
        initializeFirebaseAnalytics();
        initialzieAds();

        // A SCREEN_MODE of 1 selects Play Games and 2 selects Bluetooth. A missing extra or any
        // other number falls back to offline.
        switch (getIntent().getIntExtra("SCREEN_MODE", 0)) {
            case 1:
                screenMode = ScreenModes.GPGS;
                break;
            case 2:
                screenMode = ScreenModes.BLUETOOTH;
                break;
            default:
                screenMode = ScreenModes.OFFLINE;
                break;
        }

        // Cleared on each creation, so background sign-in failures stay silent until the user asks
        // to log in.
        hasPlayerInitiatedGPGSLogin = false;
        snlApp = ((SnlApplication) getApplication());
        // Game and stats data are loaded into the application object before any launch path copies
        // settings into gameData.
        snlApp.loadGameData();
        snlApp.loadStatsData();

        // One client serves the whole activity; DEFAULT_GAMES_SIGN_IN asks for the Play Games
        // sign-in scopes.
        googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        ((SeekBar) findViewById(R.id.seek_coin_speed)).setOnSeekBarChangeListener(this);

        // The slider listener is already attached. If the stored speed moves the slider, the
        // setProgress call in updateSettingControls fires onProgressChanged, which saves settings;
        // loading first means that save writes back the loaded values.
        loadSettingsData();
        // Controls are filled before setScreen runs, because both online modes read the player
        // names back from the buttons before replacing their captions.
        updateSettingControls();
        // A LAST_PLAYED_MATCH launch skips the mode setup and forwards straight to the play screen
        // with the saved game.
        if (getIntent().getBooleanExtra("LAST_PLAYED_MATCH", false)) {
            openLastPlayedGame();
        } else {
            setScreen();
        }
    }

    /**
     * Only the two online modes change the layout. Offline needs nothing more, because
     * updateSettingControls has already shown the editable controls.
     */
    private void setScreen() {
        switch (screenMode) {
            case GPGS:
                turnOnOnlineMode();
                break;
            case BLUETOOTH:
                turnOnBluetoothMode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in can come back without data and is dropped here. The check below then
        // ignores any result other than RESULT_OK.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_LEADERBOARD:
                case REQUEST_LOGIN_ACHIEVEMENTS:
                    // getResult throws if the sign-in task failed. The catch then leaves
                    // googleSignInAccount unassigned, opens neither screen and alerts the user.
                    try {
                        snlApp.googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult();
                        if (requestCode == REQUEST_LOGIN_LEADERBOARD) {
                            showLeaderboardPopup();
                        } else {
                            showAchievements();
                        }
                    } catch (Exception e) {
                        onGPGSSignInFailed();
                    }
                    break;
                // whichPlayerButtonPressed still holds the button pressed before the login popup,
                // so the match starts in the online mode the user chose.
                case REQUEST_LOGIN_MULTIPLAYER_MATCH:
                    try {
                        snlApp.googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult();
                        launchPlayActivity(false, true, null);
                    } catch (Exception e) {
                        onGPGSSignInFailed();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens, but only in Play Games mode
        // and only while no account is stored. Once signed in, the account stays in snlApp.
        if (screenMode == ScreenModes.GPGS && snlApp.googleSignInAccount == null) {
            signInGPGSSilently();
        }
    }

    private void initializeActivityWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen with no title bar. Clearing FORCE_NOT_FULLSCREEN keeps the full-screen flag
        // in effect.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Builds a smart banner in code and adds it to the banner layout. The two listed test devices
     * receive test ads instead of live ones.
     */
    private void initialzieAds() {
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_publisher_id));

        LinearLayout bannerLayout = findViewById(R.id.admob_banner_launch);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ad_banner_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("486084BC98C9F4BCC8379A7A138C915F")
                .addTestDevice("21DDF7C1463D23679EFC28132EDA5B8D")
                .build();
        // loadAd works in the background, so the view can be added right after the call; the
        // banner fills in when an ad arrives.
        adView.loadAd(adRequest);
        bannerLayout.addView(adView);
        adView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Logs every settings tap as a SELECT_CONTENT event, with the button's tag as the content
     * type, so taps are told apart by that parameter.
     */
    private void sendFirebaseEvent(String event) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    private void initializeFirebaseAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Extras may carry a link. app_url is appended to the store address string resource;
        // otherwise http_url opens as given. If both are present, only app_url is used.
        if (getIntent().getExtras() != null) {
            String dynamicUri = getIntent().getStringExtra("app_url");
            if (dynamicUri != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + dynamicUri)));
            } else {
                dynamicUri = getIntent().getStringExtra("http_url");
                if (dynamicUri != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dynamicUri)));
                }
            }
        }
    }

    /**
     * Asks for a stored account without any UI. The listener is bound to this activity, so the
     * Tasks library drops it once the activity stops.
     */
    private void signInGPGSSilently() {
        googleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    snlApp.googleSignInAccount = task.getResult();
                } else {
                    // Quiet unless a login was started from the popup; see onGPGSSignInFailed.
                    onGPGSSignInFailed();
                }
            }
        });
    }

    /**
     * Called from the silent sign-in callback and for a failed login result. It stays quiet unless
     * the user started a login from a prompt.
     */
    public void onGPGSSignInFailed() {
        // The flag is only cleared when the activity is created again, so after one Login tap any
        // later silent failure from onStart also alerts.
        if (hasPlayerInitiatedGPGSLogin) {
            alertUser("Login Failed", "We are not able to connect to Google Play Services, please try again after ensuring a proper network connection!");
        }
    }

    /**
     * Writes fields only. The Reset button then saves them with saveSettingsData.
     */
    private void resetSettingsData() {
        // These defaults give two playing colours, a green human and a blue system player, so
        // startNewGame accepts them as they are.
        greenPlayerName = "Player 1";
        greenPlayerType = GameData.PlayerType.PLAYER;
        greenPlayerStatus = GameData.PlayerStatus.SELF;
        redPlayerName = "None";
        redPlayerType = GameData.PlayerType.NONE;
        redPlayerStatus = GameData.PlayerStatus.NOT_PLAYING;
        yellowPlayerName = "None";
        yellowPlayerType = GameData.PlayerType.NONE;
        yellowPlayerStatus = GameData.PlayerStatus.NOT_PLAYING;
        bluePlayerName = "Android";
        bluePlayerType = GameData.PlayerType.SYSTEM;
        bluePlayerStatus = GameData.PlayerStatus.SELF;
        boardType = GameData.BoardType.PRO;
        isSoundEnabled = true;
        isFlingEffectEnabled = true;
        isFasterDice = false;
        isRealDice = false;
        isMultiColorDice = true;
        magicDiceNo = 6;
        enterBoardWithMagicNo = false;
        // 0.1 maps to slider step 3.
        coinMovingSpeed = 0.1f;
        whoIsTurnNow = GameData.CoinType.GREEN;
    }

    /**
     * Each enum is read back by indexing values() with the stored int, which saveSettingsData
     * writes from getValue(). A default applies when a key is absent, as on first launch.
     */
    private void loadSettingsData() {

        SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        boardType = GameData.BoardType.values()[pref.getInt(AppConstants.SETTINGS_BOARD_TYPE, 2)];
        greenPlayerName = pref.getString(AppConstants.SETTINGS_GREEN_PLAYER_NAME, "Player 1");
        greenPlayerType = GameData.PlayerType.values()[pref.getInt(AppConstants.SETTINGS_GREEN_PLAYER_TYPE, 0)];
        greenPlayerStatus = GameData.PlayerStatus.values()[pref.getInt(AppConstants.SETTINGS_GREEN_PLAYER_STATUS, 0)];
        redPlayerName = pref.getString(AppConstants.SETTINGS_RED_PLAYER_NAME, "None");
        redPlayerType = GameData.PlayerType.values()[pref.getInt(AppConstants.SETTINGS_RED_PLAYER_TYPE, 2)];
        redPlayerStatus = GameData.PlayerStatus.values()[pref.getInt(AppConstants.SETTINGS_RED_PLAYER_STATUS, 3)];
        bluePlayerName = pref.getString(AppConstants.SETTINGS_BLUE_PLAYER_NAME, "Android");
        bluePlayerType = GameData.PlayerType.values()[pref.getInt(AppConstants.SETTINGS_BLUE_PLAYER_TYPE, 1)];
        bluePlayerStatus = GameData.PlayerStatus.values()[pref.getInt(AppConstants.SETTINGS_BLUE_PLAYER_STATUS, 0)];
        yellowPlayerName = pref.getString(AppConstants.SETTINGS_YELLOW_PLAYER_NAME, "None");
        yellowPlayerType = GameData.PlayerType.values()[pref.getInt(AppConstants.SETTINGS_YELLOW_PLAYER_TYPE, 2)];
        yellowPlayerStatus = GameData.PlayerStatus.values()[pref.getInt(AppConstants.SETTINGS_YELLOW_PLAYER_STATUS, 3)];
        // Sound is read through the application object, not from these preferences, which matches
        // how saveSettingsData stores it.
        isSoundEnabled = snlApp.getSoundPreference();
        isFlingEffectEnabled = pref.getBoolean(AppConstants.SETTINGS_DICE_ROLL_EFFECT, true);
        isFasterDice = pref.getBoolean(AppConstants.SETTINGS_IS_FASTER_DICE, false);
        isRealDice = pref.getBoolean(AppConstants.SETTINGS_IS_REAL_DICE, false);
        isMultiColorDice = pref.getBoolean(AppConstants.SETTINGS_MULTI_COLOR_DICE, true);
        magicDiceNo = pref.getInt(AppConstants.SETTINGS_MAGIC_NO, 6);
        enterBoardWithMagicNo = pref.getBoolean(AppConstants.SETTINGS_ENTER_BOARD_MAGIC_NO, false);
        whoIsTurnNow = GameData.CoinType.values()[pref.getInt(AppConstants.SETTINGS_WHOS_TURN_NOW, 0)];
        coinMovingSpeed = pref.getFloat(AppConstants.SETTINGS_COIN_MOVE_SPEED, 0.1f);
    }

    /**
     * Writes every field at once, whichever control changed, so any single change also stores all
     * the others. Sound goes through the application object instead of this editor.
     */
    private void saveSettingsData() {

        SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // Order inside the editor does not matter; all keys are written together when commit runs.
        edit.putInt(AppConstants.SETTINGS_WHOS_TURN_NOW, whoIsTurnNow.getValue());
        edit.putInt(AppConstants.SETTINGS_BOARD_TYPE, boardType.getValue());
        snlApp.setSoundPreference(isSoundEnabled);
        edit.putBoolean(AppConstants.SETTINGS_MULTI_COLOR_DICE, isMultiColorDice);
        edit.putBoolean(AppConstants.SETTINGS_ENTER_BOARD_MAGIC_NO, enterBoardWithMagicNo);
        edit.putBoolean(AppConstants.SETTINGS_DICE_ROLL_EFFECT, isFlingEffectEnabled);
        edit.putBoolean(AppConstants.SETTINGS_IS_FASTER_DICE, isFasterDice);
        edit.putBoolean(AppConstants.SETTINGS_IS_REAL_DICE, isRealDice);
        edit.putInt(AppConstants.SETTINGS_MAGIC_NO, magicDiceNo);
        edit.putFloat(AppConstants.SETTINGS_COIN_MOVE_SPEED, coinMovingSpeed);
        edit.putString(AppConstants.SETTINGS_GREEN_PLAYER_NAME, greenPlayerName);
        edit.putInt(AppConstants.SETTINGS_GREEN_PLAYER_TYPE, greenPlayerType.getValue());
        edit.putInt(AppConstants.SETTINGS_GREEN_PLAYER_STATUS, greenPlayerStatus.getValue());
        edit.putString(AppConstants.SETTINGS_RED_PLAYER_NAME, redPlayerName);
        edit.putInt(AppConstants.SETTINGS_RED_PLAYER_TYPE, redPlayerType.getValue());
        edit.putInt(AppConstants.SETTINGS_RED_PLAYER_STATUS, redPlayerStatus.getValue());
        edit.putString(AppConstants.SETTINGS_BLUE_PLAYER_NAME, bluePlayerName);
        edit.putInt(AppConstants.SETTINGS_BLUE_PLAYER_TYPE, bluePlayerType.getValue());
        edit.putInt(AppConstants.SETTINGS_BLUE_PLAYER_STATUS, bluePlayerStatus.getValue());
        edit.putString(AppConstants.SETTINGS_YELLOW_PLAYER_NAME, yellowPlayerName);
        edit.putInt(AppConstants.SETTINGS_YELLOW_PLAYER_TYPE, yellowPlayerType.getValue());
        edit.putInt(AppConstants.SETTINGS_YELLOW_PLAYER_STATUS, yellowPlayerStatus.getValue());
        // commit writes synchronously, so the preferences are stored before this method returns.
        edit.commit();
    }

    /**
     * Refreshes every control from the fields; used at start-up and after a reset.
     */
    private void updateSettingControls() {

        setBoardTypeControls();

        setPlayerNameButtons();

        // Update playing order controls
        setPlayingOrderButtons();

        updateMagicNoButtons();

        // Can trigger onProgressChanged and a save; see the note in onCreate.
        updateCoinMoveSpeedSeekbar();

        updateDiceRollEffectButtonText();

        updateFasterDiceButtonText();

        updateRealDiceButtonText();

        updateMulticolorDiceButtonText();

        updateSoundButtonText();

        updateEnterWithMagicNoButtonText();
    }

    /**
     * Each colour's button shows its player name in that colour. The online modes later replace
     * these captions with white ones.
     */
    private void setPlayerNameButtons() {
        setButtonProperties(R.id.btn_player_green, greenPlayerName, Color.parseColor("#00FF00"));
        setButtonProperties(R.id.btn_player_red, redPlayerName, Color.parseColor("#FF0000"));
        setButtonProperties(R.id.btn_player_yellow, yellowPlayerName, Color.parseColor("#FFFF00"));
        setButtonProperties(R.id.btn_player_blue, bluePlayerName, Color.parseColor("#0000FF"));
    }

    /**
     * Picks the highest step whose threshold the speed reaches. For example, 0.12 is below 0.15
     * but at least 0.1, so it gives step 3. A speed below 0.025 leaves the slider where it is.
     */
    private void updateCoinMoveSpeedSeekbar() {
        SeekBar seekBar = ((SeekBar) findViewById(R.id.seek_coin_speed));
        if (coinMovingSpeed >= 0.25f) {
            seekBar.setProgress(0);
        } else if (coinMovingSpeed >= 0.2f) {
            seekBar.setProgress(1);
        } else if (coinMovingSpeed >= 0.15f) {
            seekBar.setProgress(2);
        } else if (coinMovingSpeed >= 0.1f) {
            seekBar.setProgress(3);
        } else if (coinMovingSpeed >= 0.05f) {
            seekBar.setProgress(4);
        } else if (coinMovingSpeed >= 0.025f) {
            seekBar.setProgress(5);
        }
    }

    /**
     * Marks the selected magic number. A value outside 1 to 6 leaves every button colour
     * unchanged.
     */
    private void updateMagicNoButtons() {
        switch (magicDiceNo) {
            case 1:
                updateMagicButtonsColor(((Button) findViewById(R.id.btn_magic_one)));
                break;
            case 2:
                updateMagicButtonsColor(((Button) findViewById(R.id.btn_magic_two)));
                break;
            case 3:
                updateMagicButtonsColor(((Button) findViewById(R.id.btn_magic_three)));
                break;
            case 4:
                updateMagicButtonsColor(((Button) findViewById(R.id.btn_magic_four)));
                break;
            case 5:
                updateMagicButtonsColor(((Button) findViewById(R.id.btn_magic_five)));
                break;
            case 6:
                updateMagicButtonsColor(((Button) findViewById(R.id.btn_magic_six)));
                break;
        }
    }

    private void updateDiceRollEffectButtonText() {
        ((Button) findViewById(R.id.btn_dice_roll_effect)).setText(isFlingEffectEnabled ? "FLING EFFECT" : "TOUCH EFFECT");
    }

    private void updateEnterWithMagicNoButtonText() {
        ((Button) findViewById(R.id.btn_enter_magicno)).setText(enterBoardWithMagicNo ? "YES" : "NO");
    }

    private void updateFasterDiceButtonText() {
        ((Button) findViewById(R.id.btn_faster_dice)).setText(isFasterDice ? "SPEEDY" : "STANDARD");
    }

    /**
     * Also hides the dice speed button while real dice are chosen, so the speed setting is kept
     * but cannot be changed until virtual dice return.
     */
    private void updateRealDiceButtonText() {
        if (isRealDice) {
            ((Button) findViewById(R.id.btn_real_dice)).setText("REAL DICE");
            findViewById(R.id.btn_faster_dice).setVisibility(View.GONE);
        } else {
            ((Button) findViewById(R.id.btn_real_dice)).setText("VIRTUAL DICE");
            findViewById(R.id.btn_faster_dice).setVisibility(View.VISIBLE);
        }
    }

    private void updateMulticolorDiceButtonText() {
        ((Button) findViewById(R.id.btn_multicolor_dice)).setText(isMultiColorDice ? "YES" : "NO");
    }

    private void updateSoundButtonText() {
        ((Button) findViewById(R.id.btn_sound)).setText(isSoundEnabled ? "SOUND ON" : "MUTED");
    }

    /**
     * Board captions differ from the enum names: NOVICE shows KIDS and TRAINED shows EXPERT.
     */
    private void setBoardTypeControls() {
        switch (boardType) {
            case NOVICE:
                ((Button) findViewById(R.id.btn_board_type)).setText("KIDS");
                break;
            case TRAINED:
                ((Button) findViewById(R.id.btn_board_type)).setText("EXPERT");
                break;
            case PRO:
                ((Button) findViewById(R.id.btn_board_type)).setText("PRO");
                break;
        }
    }

    /**
     * Fills the four order slots from the first coin onward, going round GREEN, RED, BLUE, YELLOW.
     * For example, BLUE gives blue, yellow, green, red.
     */
    private void setPlayingOrderButtons() {
        switch (whoIsTurnNow) {
            case GREEN:
                setPlayerOrderButtons(R.drawable.coin_green, R.drawable.coin_red, R.drawable.coin_blue, R.drawable.coin_yellow);
                break;
            case RED:
                setPlayerOrderButtons(R.drawable.coin_red, R.drawable.coin_blue, R.drawable.coin_yellow, R.drawable.coin_green);
                break;
            case BLUE:
                setPlayerOrderButtons(R.drawable.coin_blue, R.drawable.coin_yellow, R.drawable.coin_green, R.drawable.coin_red);
                break;
            case YELLOW:
                setPlayerOrderButtons(R.drawable.coin_yellow, R.drawable.coin_green, R.drawable.coin_red, R.drawable.coin_blue);
                break;
        }
    }

    /**
     * Arguments are drawables for the four slots, from the coin that plays first to the one that
     * plays last.
     */
    private void setPlayerOrderButtons(int playerOne, int playerTwo, int playerThree, int playerFour) {
        findViewById(R.id.btn_player_one).setBackgroundResource(playerOne);
        findViewById(R.id.btn_player_two).setBackgroundResource(playerTwo);
        findViewById(R.id.btn_player_three).setBackgroundResource(playerThree);
        findViewById(R.id.btn_player_four).setBackgroundResource(playerFour);
    }

    /**
     * Sets all six buttons to white and then the chosen one to black, so exactly one shows as
     * selected.
     */
    private void updateMagicButtonsColor(Button btnSelected) {
        ((Button) findViewById(R.id.btn_magic_one)).setTextColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_magic_two)).setTextColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_magic_three)).setTextColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_magic_four)).setTextColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_magic_five)).setTextColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_magic_six)).setTextColor(Color.WHITE);
        btnSelected.setTextColor(Color.BLACK);
    }

    /**
     * Single click handler for the layout's buttons, dispatched on view id. Most setting cases
     * change one field, refresh its control and save all settings.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mail_us:
                // Each outward action logs its own analytics event before leaving the app.
                sendFirebaseEvent("settings_mailus");
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Snakes N Ladders Android - Suggestions");
                intent.putExtra(Intent.EXTRA_TEXT, "Dear Developer, My suggestions for the game are");
                // The chooser lets the user pick a mail app on each send.
                startActivity(Intent.createChooser(intent, "Send email..."));
                break;

            // Marks the user as having rated as soon as the store page opens, whatever the user
            // does there.
            case R.id.btn_rate_us:
                sendFirebaseEvent("settings_rateus");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("market://details?id=com.sylanix.apps.ludov2.free"));
                startActivity(goToMarket);
                snlApp.setUserRated();
                break;

            case R.id.btn_snl:
                sendFirebaseEvent("settings_ludo_download");
                goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("market://details?id=com.sylanix.apps.ludoorg"));
                startActivity(goToMarket);
                break;

            // Cycles NOVICE, TRAINED, PRO and back to NOVICE.
            case R.id.btn_board_type:
                switch (boardType) {
                    case NOVICE:
                        boardType = GameData.BoardType.TRAINED;
                        break;
                    case TRAINED:
                        boardType = GameData.BoardType.PRO;
                        break;
                    case PRO:
                        boardType = GameData.BoardType.NOVICE;
                        break;
                }
                setBoardTypeControls();
                saveSettingsData();
                break;

            // Slot one already holds the first coin, so pressing it changes nothing.
            case R.id.btn_player_one:
                break;

            // Slot three shows the coin two places on, which becomes first. From GREEN that is
            // BLUE, and the slots then read blue, yellow, green, red.
            case R.id.btn_player_three:
                switch (whoIsTurnNow) {
                    case GREEN:
                        whoIsTurnNow = GameData.CoinType.BLUE;
                        break;
                    case RED:
                        whoIsTurnNow = GameData.CoinType.YELLOW;
                        break;
                    case BLUE:
                        whoIsTurnNow = GameData.CoinType.GREEN;
                        break;
                    case YELLOW:
                        whoIsTurnNow = GameData.CoinType.RED;
                        break;
                }
                setPlayingOrderButtons();
                saveSettingsData();
                break;

            // Slot two's coin, one place on, becomes first; for example, GREEN gives RED.
            case R.id.btn_player_two:
                switch (whoIsTurnNow) {
                    case GREEN:
                        whoIsTurnNow = GameData.CoinType.RED;
                        break;
                    case RED:
                        whoIsTurnNow = GameData.CoinType.BLUE;
                        break;
                    case BLUE:
                        whoIsTurnNow = GameData.CoinType.YELLOW;
                        break;
                    case YELLOW:
                        whoIsTurnNow = GameData.CoinType.GREEN;
                        break;
                }
                setPlayingOrderButtons();
                saveSettingsData();
                break;

            // Slot four holds the coin three places on, which is one place back; for example,
            // GREEN gives YELLOW.
            case R.id.btn_player_four:
                switch (whoIsTurnNow) {
                    case GREEN:
                        whoIsTurnNow = GameData.CoinType.YELLOW;
                        break;
                    case RED:
                        whoIsTurnNow = GameData.CoinType.GREEN;
                        break;
                    case BLUE:
                        whoIsTurnNow = GameData.CoinType.RED;
                        break;
                    case YELLOW:
                        whoIsTurnNow = GameData.CoinType.BLUE;
                        break;
                }
                setPlayingOrderButtons();
                saveSettingsData();
                break;

            // Each colour button records its index and then acts by screen mode: offline it cycles
            // the player type, in Play Games mode it starts an online match, and in Bluetooth mode
            // it starts a Bluetooth match.
            case R.id.btn_player_green:
                whichPlayerButtonPressed = 0;
                switch (screenMode) {
                    case OFFLINE:
                        offlinePlayerButtonPressed();
                        break;
                    case GPGS:
                        onlineMultiplayerButtonPressed();
                        break;
                    case BLUETOOTH:
                        bluetoothPlayerButtonPressed();
                        break;
                }
                break;
            case R.id.btn_player_red:
                whichPlayerButtonPressed = 1;
                switch (screenMode) {
                    case OFFLINE:
                        offlinePlayerButtonPressed();
                        break;
                    case GPGS:
                        onlineMultiplayerButtonPressed();
                        break;
                    case BLUETOOTH:
                        bluetoothPlayerButtonPressed();
                        break;
                }
                break;
            case R.id.btn_player_blue:
                whichPlayerButtonPressed = 2;
                switch (screenMode) {
                    case OFFLINE:
                        offlinePlayerButtonPressed();
                        break;
                    case GPGS:
                        onlineMultiplayerButtonPressed();
                        break;
                    case BLUETOOTH:
                        bluetoothPlayerButtonPressed();
                        break;
                }
                break;
            case R.id.btn_player_yellow:
                whichPlayerButtonPressed = 3;
                switch (screenMode) {
                    case OFFLINE:
                        offlinePlayerButtonPressed();
                        break;
                    case GPGS:
                        onlineMultiplayerButtonPressed();
                        break;
                    case BLUETOOTH:
                        bluetoothPlayerButtonPressed();
                        break;
                }
                break;

            case R.id.btn_stats:
                startActivity(new Intent(this, StatsActivity.class));
                break;

            // Leaderboard and achievements need a network first. Otherwise a connectivity popup
            // shows and no event is logged.
            case R.id.btn_leaderboard:
                if (SnlApplication.isDeviceOnline(this)) {
                    sendFirebaseEvent("settings_leaderboard");
                    showLeaderboardPopup();
                } else {
                    informUserForNoConnection();
                }
                break;

            case R.id.btn_achievements:
                if (SnlApplication.isDeviceOnline(this)) {
                    sendFirebaseEvent("settings_achievements");
                    showAchievements();
                } else {
                    informUserForNoConnection();
                }
                break;

            // Exit only finishes this screen; settings were already saved as each one changed.
            case R.id.btn_exit:
                finish();
                break;

            // Reset overwrites the fields, redraws every control and then saves, so the stored
            // values and the screen agree. The button is disabled in both online modes.
            case R.id.btn_reset:
                resetSettingsData();
                updateSettingControls();
                saveSettingsData();
                informUserForSettingsReset();
                break;

            case R.id.btn_multicolor_dice:
                isMultiColorDice = !isMultiColorDice;
                updateMulticolorDiceButtonText();
                saveSettingsData();
                break;

            // Toggling real dice also shows or hides the speed button through
            // updateRealDiceButtonText.
            case R.id.btn_real_dice:
                isRealDice = !isRealDice;
                updateRealDiceButtonText();
                saveSettingsData();
                break;

            case R.id.btn_faster_dice:
                isFasterDice = !isFasterDice;
                updateFasterDiceButtonText();
                saveSettingsData();
                break;

            case R.id.btn_sound:
                isSoundEnabled = !isSoundEnabled;
                updateSoundButtonText();
                saveSettingsData();
                break;

            case R.id.btn_dice_roll_effect:
                isFlingEffectEnabled = !isFlingEffectEnabled;
                updateDiceRollEffectButtonText();
                saveSettingsData();
                break;

            // Magic number buttons set the value directly and recolour all six buttons.
            case R.id.btn_magic_one:
                magicDiceNo = 1;
                updateMagicNoButtons();
                saveSettingsData();
                break;
            case R.id.btn_magic_two:
                magicDiceNo = 2;
                updateMagicNoButtons();
                saveSettingsData();
                break;
            case R.id.btn_magic_three:
                magicDiceNo = 3;
                updateMagicNoButtons();
                saveSettingsData();
                break;
            case R.id.btn_magic_four:
                magicDiceNo = 4;
                updateMagicNoButtons();
                saveSettingsData();
                break;
            case R.id.btn_magic_five:
                magicDiceNo = 5;
                updateMagicNoButtons();
                saveSettingsData();
                break;
            case R.id.btn_magic_six:
                magicDiceNo = 6;
                updateMagicNoButtons();
                saveSettingsData();
                break;

            case R.id.btn_enter_magicno:
                enterBoardWithMagicNo = !enterBoardWithMagicNo;
                updateEnterWithMagicNoButtonText();
                saveSettingsData();
                break;

            // Needs at least two playing colours; see startNewGame.
            case R.id.btn_play:
                startNewGame();
                break;
        }
    }

    /**
     * With an account, this fetches the achievements screen intent and opens it. Without one, it
     * offers the login popup, whose result comes back through onActivityResult and calls this
     * method again.
     */
    private void showAchievements() {
        if (snlApp.googleSignInAccount != null) {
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

    /**
     * Shown only while the activity is not finishing; both the close and OK buttons just dismiss
     * it.
     */
    private void informUserForNoConnection() {
        customPopup = new CustomPopup(this, 1);
        customPopup.setTitle("Connectivity Problem!");
        customPopup.setMessage("Please ensure proper internet connection in your device and try again.");
        if (!isFinishing()) {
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

    /**
     * Has three sources. A Play Games account opens the popup backed by Play Games. Otherwise an
     * existing DO player opens it empty and fills it from a server fetch. With neither, the login
     * popup shows.
     */
    private void showLeaderboardPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (snlApp.googleSignInAccount != null) {
                    leaderboardPopup = new LeaderboardPopup(GameSettingsActivity.this, snlApp, true);
                    leaderboardPopup.show();
                } else if (snlApp.isSelfDOPlayerExisting()) {
                    leaderboardPopup = new LeaderboardPopup(GameSettingsActivity.this, snlApp, false);
                    leaderboardPopup.show();

                    // The popup is already on screen when the fetch starts, so both callbacks
                    // first check that it is still showing before touching it.
                    DOManager doManager = new DOManager(GameSettingsActivity.this);
                    doManager.fetchLeaderboard(new DOLeaderboardListener() {
                        @Override
                        public void leaderboardFetched(final JSONObject results) {
                            // Result handling is posted to the UI thread, where the popup's views
                            // can be changed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (leaderboardPopup != null && leaderboardPopup.isShowing()) {
                                        try {
                                            // Expects a scores array whose entries hold name, wins
                                            // and rank. avatarURI is optional and becomes an empty
                                            // string when absent. A missing required key throws
                                            // JSONException, leaving the popup without scores.
                                            JSONArray leaderboardScores = results.getJSONArray("scores");
                                            List<PlayerScore> scoresList = new ArrayList<>();
                                            for (int i = 0; i < leaderboardScores.length(); i++) {
                                                JSONObject bestScore = leaderboardScores.getJSONObject(i);
                                                PlayerScore playerScore = new PlayerScore(bestScore.getString("name"), bestScore.getInt("wins"), bestScore.getInt("rank"), bestScore.has("avatarURI") ? bestScore.getString("avatarURI") : "");
                                                scoresList.add(playerScore);
                                            }
                                            // The user's own entry is passed apart from the list,
                                            // with rank -1 and with the win count and avatar taken
                                            // from the application object.
                                            leaderboardPopup.setScores(new PlayerScore("You", snlApp.getTotalWins(), -1L, snlApp.selfDOPlayer.getAvatarImageURI(snlApp.getLastSetDOAvatarType())), scoresList);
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
                                    // On failure the popup closes and an alert says the server
                                    // could not be reached. A popup the user has already closed is
                                    // left alone.
                                    if (leaderboardPopup != null && leaderboardPopup.isShowing()) {
                                        leaderboardPopup.dismiss();
                                        alertUser("No Network", "Not able to reach the server, please ensure proper network before you try again.");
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

    /**
     * A host needs one paired device for each other player: one to host 2 players, two for 3 and
     * three for 4. Joining needs one. The BT_MODE values passed are 1, 2 and 3 for hosting 2, 3
     * and 4 players, and 4 for joining.
     */
    private void bluetoothPlayerButtonPressed() {
        Set<BluetoothDevice> pairedDevices = snlApp.getPairedDevices();
        switch (whichPlayerButtonPressed) {
            case 0:
                if (pairedDevices.size() > 0)
                    launchBTPlayActivity(1);
                else
                    showBTAlertMessage("No Paired Devices Found!..", "Please pair the device with which you want to play a match!..");
                break;
            case 1:
                if (pairedDevices.size() > 1)
                    launchBTPlayActivity(2);
                else
                    showBTAlertMessage("No Paired Devices Found!..", "Please pair all the devices with each other before you can play a match!..");
                break;
            case 2:
                if (pairedDevices.size() > 0)
                    launchBTPlayActivity(4);
                else
                    showBTAlertMessage("No Paired Devices Found!..", "Please pair the device which is hosting the match");
                break;
            case 3:
                if (pairedDevices.size() > 2)
                    launchBTPlayActivity(3);
                else
                    showBTAlertMessage("No Paired Devices Found!..", "Please pair all the devices with each other before you can play a match!..");
                break;
        }
    }

    /**
     * CLEAR_TOP clears any screens above an existing Bluetooth screen instead of stacking another
     * one on top.
     */
    private void launchBTPlayActivity(int mode) {
        Intent intent = new Intent(GameSettingsActivity.this, BluetoothActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BT_MODE", mode);

        // Order matters here. The defaults reset the player data before setGameDataFromControls
        // fills it in, and the board and dice overrides come last, otherwise the copied settings
        // would replace them.
        setDefaultGameData();

        // Set the settings data to the game data
        setGameDataFromControls();
        // Every device of the match plays the Pro board with virtual dice, as this screen shows.
        snlApp.gameData.boardType = GameData.BoardType.PRO;
        snlApp.gameData.isRealDice = false;

        startActivity(intent);
    }

    /**
     * Resets the four colours' player data and copies the display and animation options. Players,
     * board and turn are left to setGameDataFromControls or to the online reset.
     */
    private void setDefaultGameData() {
        // Set game data default
        snlApp.gameData.greenPlayerData.reset();
        snlApp.gameData.redPlayerData.reset();
        snlApp.gameData.bluePlayerData.reset();
        snlApp.gameData.yellowPlayerData.reset();

        snlApp.gameData.isFlingEffectEnabled = isFlingEffectEnabled;
        snlApp.gameData.isFasterDice = isFasterDice;
        snlApp.gameData.isSoundEnabled = isSoundEnabled;
        snlApp.gameData.coinMovingSpeed = coinMovingSpeed;
        snlApp.gameData.isMultiColorDice = isMultiColorDice;
    }

    /**
     * Copies each colour's name, type and status and the board rules into gameData, and puts every
     * coin on the launch pad.
     */
    private void setGameDataFromControls() {
        snlApp.gameData.greenPlayerData.name = greenPlayerName;
        snlApp.gameData.greenPlayerData.status = greenPlayerStatus;
        snlApp.gameData.greenPlayerData.type = greenPlayerType;

        snlApp.gameData.redPlayerData.name = redPlayerName;
        snlApp.gameData.redPlayerData.status = redPlayerStatus;
        snlApp.gameData.redPlayerData.type = redPlayerType;

        snlApp.gameData.bluePlayerData.name = bluePlayerName;
        snlApp.gameData.bluePlayerData.type = bluePlayerType;
        snlApp.gameData.bluePlayerData.status = bluePlayerStatus;

        snlApp.gameData.yellowPlayerData.name = yellowPlayerName;
        snlApp.gameData.yellowPlayerData.type = yellowPlayerType;
        snlApp.gameData.yellowPlayerData.status = yellowPlayerStatus;

        //Set All coins to Launch Pad
        snlApp.gameData.greenPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
        snlApp.gameData.greenPlayerData.coinPosition = 0;
        snlApp.gameData.redPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
        snlApp.gameData.redPlayerData.coinPosition = 1;
        snlApp.gameData.bluePlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
        snlApp.gameData.bluePlayerData.coinPosition = 2;
        snlApp.gameData.yellowPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
        snlApp.gameData.yellowPlayerData.coinPosition = 3;

        snlApp.gameData.magicDiceNo = magicDiceNo;
        snlApp.gameData.isRealDice = isRealDice;
        snlApp.gameData.boardType = boardType;
        // Copied as chosen; launchPlayActivity may replace it afterwards with the first coin that
        // actually plays.
        snlApp.gameData.whoIsTurnNow = whoIsTurnNow;
        snlApp.gameData.enterBoardWithMagicNo = enterBoardWithMagicNo;
    }

    /**
     * Same one-button notice as the other popups, with text supplied by the Bluetooth checks.
     */
    private void showBTAlertMessage(String title, String msg) {
        customPopup = new CustomPopup(this, 1);
        customPopup.setTitle(title);
        customPopup.setMessage(msg);
        if (!isFinishing()) {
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

    private void informUserForSettingsReset() {
        customPopup = new CustomPopup(this, 1);
        customPopup.setTitle("Reset Settings");
        customPopup.setMessage("All the settings have been reset to their respective default values successfully.");
        if (!isFinishing()) {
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

    /**
     * The request code is passed on to the sign-in screen, so onActivityResult can resume the
     * leaderboard, achievements or online match that asked for login.
     */
    private void askUserToLoginToGooglePlayServies(final int requestType) {
        customPopup = new CustomPopup(this, 1);
        customPopup.setTitle("Not logged in!..");
        customPopup.setMessage("Please login into Google Play Games to access the leaderboard and achievements.");
        customPopup.show();
        customPopup.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPopup.dismiss();
            }
        });
        customPopup.setPopupButton(0, "Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPopup.dismiss();
                // Set before the sign-in screen opens, so a failed result shows an alert instead
                // of passing silently.
                hasPlayerInitiatedGPGSLogin = true;
                startActivityForResult(googleSignInClient.getSignInIntent(), requestType);
            }
        });
    }

    /**
     * An account already in snlApp lets the match start at once; otherwise the login result starts
     * it from onActivityResult.
     */
    private void onlineMultiplayerButtonPressed() {
        if (snlApp.googleSignInAccount != null) {
            launchPlayActivity(false, true, null);
        } else {
            askUserToLoginToGooglePlayServies(REQUEST_LOGIN_MULTIPLAYER_MATCH);
        }
    }

    /**
     * Each press cycles the colour through PLAYER, SYSTEM, NONE and back to PLAYER, and saves the
     * settings.
     */
    private void offlinePlayerButtonPressed() {
        // Only the colour matching whichPlayerButtonPressed changes. Its name follows the new
        // type, so the button and the saved name agree.
        switch (whichPlayerButtonPressed) {
            case 0:
                switch (greenPlayerType) {
                    case PLAYER:
                        greenPlayerType = GameData.PlayerType.SYSTEM;
                        greenPlayerStatus = GameData.PlayerStatus.SELF;
                        greenPlayerName = "Android";
                        ((Button) findViewById(R.id.btn_player_green)).setText("Android");
                        break;
                    case SYSTEM:
                        greenPlayerType = GameData.PlayerType.NONE;
                        greenPlayerStatus = GameData.PlayerStatus.NOT_PLAYING;
                        greenPlayerName = "None";
                        ((Button) findViewById(R.id.btn_player_green)).setText("None");
                        break;
                    // Here and below the name is "Player N" until the popup's OK stores a typed name.
                    case NONE:
                        greenPlayerType = GameData.PlayerType.PLAYER;
                        greenPlayerStatus = GameData.PlayerStatus.SELF;
                        greenPlayerName = "Player 1";
                        ((Button) findViewById(R.id.btn_player_green)).setText("Player 1");
                        askUserToEnterPlayerText("Player 1");
                        break;
                }
                break;
            case 1:
                switch (redPlayerType) {
                    case PLAYER:
                        redPlayerType = GameData.PlayerType.SYSTEM;
                        redPlayerStatus = GameData.PlayerStatus.SELF;
                        redPlayerName = "Android";
                        ((Button) findViewById(R.id.btn_player_red)).setText("Android");
                        break;
                    case SYSTEM:
                        redPlayerType = GameData.PlayerType.NONE;
                        redPlayerStatus = GameData.PlayerStatus.NOT_PLAYING;
                        redPlayerName = "None";
                        ((Button) findViewById(R.id.btn_player_red)).setText("None");
                        break;
                    case NONE:
                        redPlayerType = GameData.PlayerType.PLAYER;
                        redPlayerStatus = GameData.PlayerStatus.SELF;
                        redPlayerName = "Player 2";
                        ((Button) findViewById(R.id.btn_player_red)).setText("Player 2");
                        askUserToEnterPlayerText("Player 2");
                        break;
                }
                break;
            case 2:
                switch (bluePlayerType) {
                    case PLAYER:
                        bluePlayerType = GameData.PlayerType.SYSTEM;
                        bluePlayerStatus = GameData.PlayerStatus.SELF;
                        bluePlayerName = "Android";
                        ((Button) findViewById(R.id.btn_player_blue)).setText("Android");
                        break;
                    case SYSTEM:
                        bluePlayerType = GameData.PlayerType.NONE;
                        bluePlayerStatus = GameData.PlayerStatus.NOT_PLAYING;
                        bluePlayerName = "None";
                        ((Button) findViewById(R.id.btn_player_blue)).setText("None");
                        break;
                    case NONE:
                        bluePlayerType = GameData.PlayerType.PLAYER;
                        bluePlayerStatus = GameData.PlayerStatus.SELF;
                        bluePlayerName = "Player 3";
                        ((Button) findViewById(R.id.btn_player_blue)).setText("Player 3");
                        askUserToEnterPlayerText("Player 3");
                        break;
                }
                break;
            case 3:
                switch (yellowPlayerType) {
                    case PLAYER:
                        yellowPlayerType = GameData.PlayerType.SYSTEM;
                        yellowPlayerStatus = GameData.PlayerStatus.SELF;
                        yellowPlayerName = "Android";
                        ((Button) findViewById(R.id.btn_player_yellow)).setText("Android");
                        break;
                    case SYSTEM:
                        yellowPlayerType = GameData.PlayerType.NONE;
                        yellowPlayerStatus = GameData.PlayerStatus.NOT_PLAYING;
                        yellowPlayerName = "None";
                        ((Button) findViewById(R.id.btn_player_yellow)).setText("None");
                        break;
                    case NONE:
                        yellowPlayerType = GameData.PlayerType.PLAYER;
                        yellowPlayerStatus = GameData.PlayerStatus.SELF;
                        yellowPlayerName = "Player 4";
                        ((Button) findViewById(R.id.btn_player_yellow)).setText("Player 4");
                        askUserToEnterPlayerText("Player 4");
                        break;
                }
                break;
            default:
                break;

        }
        // Saves at once, so the placeholder name is stored even if the name popup is closed
        // without OK.
        saveSettingsData();
    }

    private void askUserToEnterPlayerText(String playerName) {
        final PlayerNamePopup popup = new PlayerNamePopup(GameSettingsActivity.this);
        popup.show();
        popup.setMessage("Type " + playerName + " name below.");
        // Kept in a field so the OK handler reads the text from this popup's input.
        playerTextView = popup.nameTextField;
        playerTextView.setText(playerName);
        // Selects the whole prefilled name, e.g. 0 to 8 for Player 1, so the first key typed
        // replaces it.
        if (playerName != null && playerName.length() > 0) {
            playerTextView.setSelection(0, playerName.length());
        }
        // Closing keeps the placeholder name that offlinePlayerButtonPressed has already saved.
        popup.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setOKButtonHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playerName = playerTextView.getText().toString();
                // An empty name keeps the popup open and changes no name, although the settings
                // are still saved below.
                if (playerName.length() > 0) {
                    popup.dismiss();
                    // The colour is taken from whichPlayerButtonPressed when OK is pressed.
                    switch (whichPlayerButtonPressed) {
                        case 0:
                            greenPlayerName = setPlayerName(playerName, ((Button) findViewById(R.id.btn_player_green)));
                            break;
                        case 1:
                            redPlayerName = setPlayerName(playerName, ((Button) findViewById(R.id.btn_player_red)));
                            break;
                        case 2:
                            bluePlayerName = setPlayerName(playerName, ((Button) findViewById(R.id.btn_player_blue)));
                            break;
                        case 3:
                            yellowPlayerName = setPlayerName(playerName, ((Button) findViewById(R.id.btn_player_yellow)));
                            break;
                        default:
                            break;
                    }
                }
                saveSettingsData();
            }
        });
    }

    /**
     * Shortens long names for the button and returns the button's text, so the stored name matches
     * what is shown. A 12-character name is kept whole; 13 or more keep only their first 11.
     */
    private String setPlayerName(String name, Button btn) {
        if (name.length() > 12) {
            btn.setText(name.substring(0, 11));
        } else {
            btn.setText(name);
        }
        return btn.getText().toString();
    }

    /**
     * A colour plays unless its type is NONE or its status is NOT_PLAYING or WON.
     */
    private boolean isThePlayerPlaying(GameData.PlayerType type, GameData.PlayerStatus status) {
        return !(type == GameData.PlayerType.NONE || status == GameData.PlayerStatus.NOT_PLAYING || status == GameData.PlayerStatus.WON);
    }

    /**
     * Counts the playing colours. Two or more start a new offline game; fewer shows a correction
     * popup and nothing is launched.
     */
    private void startNewGame() {
        short totalPlayers = 0;
        if (isThePlayerPlaying(yellowPlayerType, yellowPlayerStatus))
            ++totalPlayers;

        if (isThePlayerPlaying(bluePlayerType, bluePlayerStatus))
            ++totalPlayers;

        if (isThePlayerPlaying(redPlayerType, redPlayerStatus))
            ++totalPlayers;

        if (isThePlayerPlaying(greenPlayerType, greenPlayerStatus))
            ++totalPlayers;

        if (totalPlayers >= 2)
            launchPlayActivity(false, false, null);
        else {
            // Correction popup, shown only while the activity is not finishing.
            customPopup = new CustomPopup(this, 1);
            customPopup.setTitle("Correction");
            customPopup.setMessage("Please choose minimum two players / android to play.");
            if (!isFinishing()) {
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
    }

    /**
     * Locks the rules to fixed match values and turns the four player buttons into host and join
     * actions.
     */
    private void turnOnBluetoothMode() {
        screenMode = ScreenModes.BLUETOOTH;

        // As in the online mode, reset would put the player names back on the mode buttons.
        findViewById(R.id.btn_reset).setEnabled(false);
        // Play is disabled and hidden, because matches start from the mode buttons in this mode.
        setImageViewProperties(R.id.btn_play, false, true);

        // Names are read back from the buttons before their captions change, so the fields keep
        // the player names and later saves do not store the match captions.
        greenPlayerName = ((Button) findViewById(R.id.btn_player_green)).getText().toString();
        setButtonProperties(R.id.btn_player_green, "Host 2 Players Match", Color.WHITE);

        redPlayerName = ((Button) findViewById(R.id.btn_player_red)).getText().toString();
        setButtonProperties(R.id.btn_player_red, "Host 3 Players Match", Color.WHITE);

        yellowPlayerName = ((Button) findViewById(R.id.btn_player_yellow)).getText().toString();
        setButtonProperties(R.id.btn_player_yellow, "Host 4 Players Match", Color.WHITE);

        bluePlayerName = ((Button) findViewById(R.id.btn_player_blue)).getText().toString();
        setButtonProperties(R.id.btn_player_blue, "Join A Hosted Match", Color.WHITE);

        ((TextView) findViewById(R.id.txt_title_players)).setText("You can host a match and join from other devices or you can join a match which is hosted on other devices..");

        ((TextView) findViewById(R.id.txt_board_type)).setText("Board Type: Pro");
        // Labels state the fixed values, Pro board and virtual dice; launchBTPlayActivity writes
        // the same board and dice into gameData.
        findViewById(R.id.btn_board_type).setEnabled(false);

        // Turn order is fixed in this mode, so the four order slots are disabled.
        findViewById(R.id.btn_player_one).setEnabled(false);
        findViewById(R.id.btn_player_two).setEnabled(false);
        findViewById(R.id.btn_player_three).setEnabled(false);
        findViewById(R.id.btn_player_four).setEnabled(false);

        ((TextView) findViewById(R.id.txt_multicolor_dice)).setText("Different Color Dices will be used for each player");
        findViewById(R.id.btn_multicolor_dice).setEnabled(false);

        ((TextView) findViewById(R.id.txt_enter_magicno)).setText("Magic no is required to enter the board");
        findViewById(R.id.btn_enter_magicno).setEnabled(false);

        ((TextView) findViewById(R.id.txt_dice_type)).setText("Dice Type: Virtual Dice");
        findViewById(R.id.btn_real_dice).setEnabled(false);

        ((TextView) findViewById(R.id.txt_coin_speed)).setText("Coin Moving Speed: Fast");
        findViewById(R.id.seek_coin_speed).setEnabled(false);
    }

    /**
     * Same lock-down as Bluetooth mode with Play Games captions. Here the magic number is also
     * shown as 6 and its buttons are disabled.
     */
    private void turnOnOnlineMode() {
        screenMode = ScreenModes.GPGS;
        findViewById(R.id.btn_reset).setEnabled(false);
        setImageViewProperties(R.id.btn_play, false, true);

        ((TextView) findViewById(R.id.txt_board_type)).setText("Board Type: Pro");
        findViewById(R.id.btn_board_type).setEnabled(false);

        ((TextView) findViewById(R.id.txt_title_players)).setText("Online Multiplayer Options");

        // As in Bluetooth mode, names are kept from the buttons before the captions change.
        greenPlayerName = ((Button) findViewById(R.id.btn_player_green)).getText().toString();
        setButtonProperties(R.id.btn_player_green, "Quick 2 Players Match", Color.WHITE);

        redPlayerName = ((Button) findViewById(R.id.btn_player_red)).getText().toString();
        setButtonProperties(R.id.btn_player_red, "Quick 3 / 4 Players Match", Color.WHITE);

        yellowPlayerName = ((Button) findViewById(R.id.btn_player_yellow)).getText().toString();
        setButtonProperties(R.id.btn_player_yellow, "Invite Friends & Players", Color.WHITE);

        bluePlayerName = ((Button) findViewById(R.id.btn_player_blue)).getText().toString();
        setButtonProperties(R.id.btn_player_blue, "My Pending Invitations", Color.WHITE);

        ((TextView) findViewById(R.id.txt_title_magicno)).setText("Magic Dice Number: " + 6);
        findViewById(R.id.btn_magic_one).setEnabled(false);
        findViewById(R.id.btn_magic_two).setEnabled(false);
        findViewById(R.id.btn_magic_three).setEnabled(false);
        findViewById(R.id.btn_magic_four).setEnabled(false);
        findViewById(R.id.btn_magic_five).setEnabled(false);
        findViewById(R.id.btn_magic_six).setEnabled(false);

        findViewById(R.id.btn_player_one).setEnabled(false);
        findViewById(R.id.btn_player_two).setEnabled(false);
        findViewById(R.id.btn_player_three).setEnabled(false);
        findViewById(R.id.btn_player_four).setEnabled(false);

        ((TextView) findViewById(R.id.txt_multicolor_dice)).setText("Different Color Dices will be used for each player");
        findViewById(R.id.btn_multicolor_dice).setEnabled(false);

        ((TextView) findViewById(R.id.txt_enter_magicno)).setText("Magic no is required to enter the board");
        findViewById(R.id.btn_enter_magicno).setEnabled(false);

        ((TextView) findViewById(R.id.txt_dice_type)).setText("Dice Type: Virtual Dice");
        findViewById(R.id.btn_real_dice).setEnabled(false);

        ((TextView) findViewById(R.id.txt_coin_speed)).setText("Coin Moving Speed: Fast");
        findViewById(R.id.seek_coin_speed).setEnabled(false);
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its place in the layout.
     */
    private void setImageViewProperties(int id, boolean enabled, boolean hidden) {
        ImageView imageView = (ImageView) findViewById(id);
        imageView.setEnabled(enabled);
        if (hidden) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void setButtonProperties(int id, String caption, int color) {
        Button button = ((Button) findViewById(id));
        button.setText(caption);
        button.setTextColor(color);
    }

    private void openLastPlayedGame() {
        // Opens the play screen with the saved match; no setting is copied into gameData.
        launchPlayActivity(true, false, null);
    }

    /**
     * There are three paths. Reopening the last match only passes a flag. An online match resets
     * the game data and passes the chosen online mode. An offline match copies the settings in and
     * fixes the first turn. Offline game data is saved before the play screen opens.
     */
    private void launchPlayActivity(boolean openLastGame, boolean isMultiplayerOnline, String invitationId) {
        Intent intent = new Intent(this, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!openLastGame) {
            // Both new-game paths reset the players and the display options first.
            setDefaultGameData();
            snlApp.resetPlayersData();

            if (isMultiplayerOnline) {
                intent.putExtra("IS_ONLINE_GAME", true);
                // The online mode is the button index: 0 quick 2 players, 1 quick 3 or 4, 2
                // pending invitations, 3 invite friends, matching the captions set in
                // turnOnOnlineMode.
                intent.putExtra("ONLINE_GAMEMODE", whichPlayerButtonPressed);
                if (invitationId != null) {
                    intent.putExtra("ONLINE_INVITATION", invitationId);
                }
                snlApp.resetGameDataForOnlineMatches();
            } else {

                // Set the settings data to the game data
                setGameDataFromControls();

                // Hand the first turn to the next playing coin, starting from the chosen one
                switch (whoIsTurnNow) {
                    // Checks coins in play order from the chosen one. For example, RED chosen with
                    // red set to None and blue playing gives BLUE. The last coin is taken
                    // unchecked; it is reached only when the other three all sit out, which
                    // startNewGame's two-player minimum rules out.
                    case GREEN:
                        if (isThePlayerPlaying(greenPlayerType, greenPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.GREEN;
                        else if (isThePlayerPlaying(redPlayerType, redPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.RED;
                        else if (isThePlayerPlaying(bluePlayerType, bluePlayerStatus))
                            whoIsTurnNow = GameData.CoinType.BLUE;
                        else
                            whoIsTurnNow = GameData.CoinType.YELLOW;
                        break;
                    case RED:
                        if (isThePlayerPlaying(redPlayerType, redPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.RED;
                        else if (isThePlayerPlaying(bluePlayerType, bluePlayerStatus))
                            whoIsTurnNow = GameData.CoinType.BLUE;
                        else if (isThePlayerPlaying(yellowPlayerType, yellowPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.YELLOW;
                        else
                            whoIsTurnNow = GameData.CoinType.GREEN;
                        break;
                    case BLUE:
                        if (isThePlayerPlaying(bluePlayerType, bluePlayerStatus))
                            whoIsTurnNow = GameData.CoinType.BLUE;
                        else if (isThePlayerPlaying(yellowPlayerType, yellowPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.YELLOW;
                        else if (isThePlayerPlaying(greenPlayerType, greenPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.GREEN;
                        else
                            whoIsTurnNow = GameData.CoinType.RED;
                        break;
                    case YELLOW:
                        if (isThePlayerPlaying(yellowPlayerType, yellowPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.YELLOW;
                        else if (isThePlayerPlaying(greenPlayerType, greenPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.GREEN;
                        else if (isThePlayerPlaying(redPlayerType, redPlayerStatus))
                            whoIsTurnNow = GameData.CoinType.RED;
                        else
                            whoIsTurnNow = GameData.CoinType.BLUE;
                        break;
                }
                // The adjusted turn replaces the copy that setGameDataFromControls made, and the
                // field is updated as well.
                snlApp.gameData.whoIsTurnNow = whoIsTurnNow;
                // The new game state is stored before the play screen opens.
                snlApp.saveGameData();
            }
        } else
            intent.putExtra("LAST_PLAYED_MATCH", true);

        startActivity(intent);
    }

    /**
     * Maps the slider's current step to a speed, the reverse of updateCoinMoveSpeedSeekbar; e.g.
     * step 4 gives 0.05. Saves on every change, whether from the user or from setProgress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getProgress()) {
            case 0:
                coinMovingSpeed = 0.25f;
                break;
            case 1:
                coinMovingSpeed = 0.2f;
                break;
            case 2:
                coinMovingSpeed = 0.15f;
                break;
            case 3:
                coinMovingSpeed = 0.1f;
                break;
            case 4:
                coinMovingSpeed = 0.05f;
                break;
            case 5:
                coinMovingSpeed = 0.025f;
                break;
        }
        saveSettingsData();
    }

    /**
     * Only progress changes matter; touch start and end need no work.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Modes chosen from SCREEN_MODE; only OFFLINE leaves the settings editable.
     */
    enum ScreenModes {
        OFFLINE, GPGS, BLUETOOTH
    }

    /**
     * Plain alert with one OK button; cancelling the dialog also dismisses it.
     */
    private void alertUser(String title, String message) {
        customPopup = new CustomPopup(GameSettingsActivity.this, 1);
        customPopup.setTitle(title);
        customPopup.setMessage(message);
        customPopup.show();
        customPopup.setPopupButton(0, "OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPopup.dismiss();
            }
        });
        customPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }
}
