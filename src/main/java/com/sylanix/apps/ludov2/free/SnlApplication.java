/*
 * Keeps the game's process-wide state and stores it in one private SharedPreferences file named by
 * AppConstants.APP_PREF. Screens read and change the public gameData, statsData, selfDOPlayer,
 * selfGPGSPlayer and notifPlayers objects, then call a matching save method. loadData and the
 * separate load methods rebuild those objects from the stored keys, so a save followed by a load
 * gives back the same values. Turn order, pending-game detection, win totals and the rate-prompt
 * counter are worked out here from those same keys. Smaller helpers check Bluetooth and network
 * state, build image addresses, and send win totals and achievement steps to Play Games when a
 * sign-in account is set.
 */
package com.sylanix.apps.ludov2.free;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylanix.apps.ludov2.free.data.DOPlayer;
import com.sylanix.apps.ludov2.free.data.GPGSPlayer;
import com.sylanix.apps.ludov2.free.data.NotifPlayers;
import com.sylanix.apps.ludov2.free.data.StatsData;
import com.sylanix.apps.ludov2.free.game.GameConstants;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;

import cz.msebera.android.httpclient.Header;

import java.util.Set;

/**
 * As the Application subclass, one instance lives for the whole process, so every activity that
 * reaches it sees the same in-memory objects. Values changed on them are lost when the process
 * ends unless a save method has run.
 */
public class SnlApplication extends Application {

    /**
     * loadGameData replaces the four player entries inside this object with new PlayerData
     * instances each time it runs. Code should therefore read players through gameData rather than
     * keep references to older PlayerData objects.
     */
    public  GameData                     gameData                    = new GameData();
    /**
     * Filled by loadStatsData. Each of the four save...StatsData methods stores one group of its
     * counters.
     */
    public  StatsData                    statsData                   = new StatsData();
    /**
     * removeDOPlayer replaces this with a fresh DOPlayer, so references held to the old object
     * keep the old values.
     */
    public  DOPlayer                     selfDOPlayer                = new DOPlayer();
    /**
     * isSelfGPGSPlayerExisting treats the player as present only when the id here is non-empty.
     */
    public  GPGSPlayer                   selfGPGSPlayer              = new GPGSPlayer();
    /**
     * loadDOPlayer creates a new instance here on each call rather than refilling the existing
     * one.
     */
    public  NotifPlayers                 notifPlayers                = new NotifPlayers();
    /**
     * Stays null until something outside this class sets it, and setGPGSScore does nothing while
     * it is null.
     */
    public  GoogleSignInAccount          googleSignInAccount;


    /**
     * These five flags live in memory only; no method in this class stores or loads them.
     */
    public boolean showNotifOppoPlayers;
    public boolean showNotifOppoCountryPlayers;
    public boolean showNotifSelfCountryPlayers;
    public boolean showNotifTopPlayers;
    public boolean showNotifNewPlayers;

    @Override
    protected void attachBaseContext(Context base){
        // MultiDex.install runs right after super.attachBaseContext so that classes in secondary
        // dex files can be loaded before onCreate or any other startup code touches them.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    /**
     * Decides whether to show the rating prompt and moves a play counter forward on each call.
     * After a version change, the first call stores the new version code, clears the rated and
     * denied flags, sets the counter to 1 and returns false. With the version unchanged, and the
     * user having neither rated nor denied, a counter above 1 returns true and resets the counter
     * to 0; otherwise the counter goes up by one. Starting from an update, successive calls give
     * false (1), false (2), true (0), false (1), false (2), true, so the prompt comes on every
     * third call.
     */
    public boolean canRatingNowShown() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);
        // The default is 0 when nothing is stored, so on a first install any real versionCode
        // counts as newer and takes the reset branch.
        int savedVersionNo                  = sharedPreferences.getInt("GAME_CURRENT_VERSION_NO", 0);

        try {
            PackageInfo pInfo      = getPackageManager().getPackageInfo(getPackageName(), 0);
            int         newVersion = pInfo.versionCode;

            // resetRateusParams has to run before setTotalTimesPlayed(1). It writes the counter as
            // 0, and the later apply() overwrites that with 1 in the in-memory preferences,
            // leaving 1 as the result.
            if (newVersion > savedVersionNo) {
                resetRateusParams();                                    // Reset rating preferences when the app version changes
                setTotalTimesPlayed(1);                                 // Reset total times played since app's last update, start counting once again
            } else {

                boolean userHasRated      = sharedPreferences.getBoolean(AppConstants.RATEUS_HAS_USER_RATED, false);
                boolean userHasDenied     = sharedPreferences.getBoolean(AppConstants.RATEUS_HAS_USER_DENIED, false);
                int     totalTimesPlayed  = sharedPreferences.getInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, 0);

                // Either flag blocks the prompt for the rest of this version, because only a new
                // versionCode clears them.
                if(!userHasRated && !userHasDenied && totalTimesPlayed > 1) {
                    resetTotalTimesPlayed();
                    return true;
                } else {
                    // Counting goes on even after the user has rated or denied, but the stored
                    // flags keep this method returning false.
                    setTotalTimesPlayed(sharedPreferences.getInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, 0) + 1);
                }
            }
        } catch (Exception ex) {
        }
        // Reached on every path except the prompt case. This includes the case where the package
        // lookup throws, and then no preference is changed.
        return false;
    }

    /**
     * Sets the counter with apply(), so the in-memory preferences change at once and the disk
     * write happens in the background.
     */
    public void resetTotalTimesPlayed() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, 0);
        editor.apply();
    }

    /**
     * Returns 0 when the counter has never been stored.
     */
    public int getTotalTimesPlayed() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, 0);
    }

    /**
     * Once this flag is stored, canRatingNowShown stops returning true until a new versionCode
     * triggers resetRateusParams.
     */
    public void setUserRated() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AppConstants.RATEUS_HAS_USER_RATED, true);
        editor.apply();
    }

    /**
     * Has the same effect on the prompt as setUserRated: the flag stays until the next version
     * reset.
     */
    public void setUserDenied() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AppConstants.RATEUS_HAS_USER_DENIED, true);
        editor.apply();
    }

    /**
     * Overwrites the counter with any value, including 0 or a negative number. canRatingNowShown
     * only shows the prompt once the counter is above 1.
     */
    public void setTotalTimesPlayed(int totalTimesPlayed) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, totalTimesPlayed);
        editor.apply();
    }

    /**
     * Records the running versionCode and clears both flags and the counter in one editor, so all
     * of them are applied together. If the package lookup throws, the version key keeps its old
     * value while the flags and counter are still cleared.
     */
    private void resetRateusParams() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            editor.putInt("GAME_CURRENT_VERSION_NO", pInfo.versionCode);
        } catch (Exception ex) {
        }

        editor.putBoolean(AppConstants.RATEUS_HAS_USER_RATED, false);
        editor.putBoolean(AppConstants.RATEUS_HAS_USER_DENIED, false);
        editor.putInt(AppConstants.RATEUS_TOTAL_TIMES_PLAYED, 0);
        editor.apply();
    }

    /**
     * Delegates to GameData.reset and writes nothing to preferences.
     */
    public void resetGameData() {
        gameData.reset();
    }


    public void resetPlayersData() {
        gameData.resetPlayersData();
    }

    /**
     * Prepares the in-memory game for an online match. Each of the four players is muted and has
     * its coin indices reset, then speed, first turn and dice settings are set to fixed values
     * whatever the user has stored. Nothing is saved here, and board type, sound and the fling
     * effect keep their current values.
     */
    public void resetGameDataForOnlineMatches() {

        // mute and resetCoinIndices are called on all four players, including any that are not
        // playing.
        gameData.greenPlayerData.mute();
        gameData.greenPlayerData.resetCoinIndices();

        gameData.redPlayerData.mute();
        gameData.redPlayerData.resetCoinIndices();

        gameData.bluePlayerData.mute();
        gameData.bluePlayerData.resetCoinIndices();

        gameData.yellowPlayerData.mute();
        gameData.yellowPlayerData.resetCoinIndices();

        gameData.coinMovingSpeed  = 0.1f;
        gameData.whoIsTurnNow     = GameData.CoinType.GREEN;
        gameData.magicDiceNo      = 6;
        gameData.isMultiColorDice = true;

        gameData.isRealDice = false;
    }

    /**
     * Each loader reads only its own keys and none uses another's result. loadDOPlayer also
     * rebuilds notifPlayers as part of this sequence.
     */
    public void loadData() {
        loadGameData();
        loadStatsData();
        loadDOPlayer();
        loadGPGSPlayer();
    }

    /**
     * The defaults are empty strings, so before any setGPGSPlayerInfo call
     * isSelfGPGSPlayerExisting returns false.
     */
    public void loadGPGSPlayer() {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);

        selfGPGSPlayer.id        = sharedPreferences.getString(AppConstants.GPGS_PLAYER_ID, "");
        selfGPGSPlayer.name      = sharedPreferences.getString(AppConstants.GPGS_PLAYER_NAME,"");
        selfGPGSPlayer.avatarURI = sharedPreferences.getString(AppConstants.GPGS_PLAYER_IMAGE_URI, "");
    }

    /**
     * Copies the stored online profile into selfDOPlayer. totalWins comes from the same key that
     * getTotalWins and the win setters use, and rank defaults to -1 when unset, while
     * getPlayerRank defaults to 0 for that key.
     */
    public void loadDOPlayer() {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        selfDOPlayer.objectID     = sharedPreferences.getString(AppConstants.DO_USER_ID, "");
        selfDOPlayer.playerName   = sharedPreferences.getString(AppConstants.DO_USER_NAME, "");
        // Country and profile fall back to 1, not 0, when they were never saved.
        selfDOPlayer.countryID    = sharedPreferences.getInt(AppConstants.DO_USER_COUNTRY, 1);
        selfDOPlayer.profileID    = sharedPreferences.getInt(AppConstants.DO_USER_PROFILE, 1);
        selfDOPlayer.profileURI   = sharedPreferences.getString(AppConstants.DO_USER_PROFILE_URI, "");
        selfDOPlayer.gpgsID       = sharedPreferences.getString(AppConstants.DO_USER_GPGS_ID, "");
        selfDOPlayer.isIOS        = sharedPreferences.getBoolean(AppConstants.DO_USER_IS_IOS, false);
        selfDOPlayer.totalWins    = sharedPreferences.getInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, 0);
        selfDOPlayer.type         = sharedPreferences.getInt(AppConstants.DO_USER_TYPE, 0);
        selfDOPlayer.rank         = sharedPreferences.getInt(AppConstants.DO_USER_RANK, -1);

        // Opponents start from a fresh NotifPlayers, filled from the four strings written by
        // saveOpponentIDs, saveOpponentNames, saveOpponentProfiles and saveOpponentFlags.
        notifPlayers = new NotifPlayers();
        notifPlayers.loadOpponentPlayers(sharedPreferences.getString(AppConstants.NOTIF_OPPO_IDS,      ""),
                sharedPreferences.getString(AppConstants.NOTIF_OPPO_NAMES,    ""),
                sharedPreferences.getString(AppConstants.NOTIF_OPPO_AVATARS,  ""),
                sharedPreferences.getString(AppConstants.NOTIF_OPPO_FLAGS,    ""));
    }

    /**
     * Deletes the stored profile keys that saveDOPlayer writes, so the next loadDOPlayer falls
     * back to its defaults for them. The stored rank, total wins and opponent lists stay in place,
     * and so does the in-memory notifPlayers.
     */
    public void removeDOPlayer() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Remove DO Player Details
        editor.remove(AppConstants.DO_USER_ID);
        editor.remove(AppConstants.DO_USER_NAME);
        editor.remove(AppConstants.DO_USER_COUNTRY);
        editor.remove(AppConstants.DO_USER_PROFILE);
        editor.remove(AppConstants.DO_USER_PROFILE_URI);
        editor.remove(AppConstants.DO_USER_GPGS_ID);
        editor.remove(AppConstants.DO_USER_IS_IOS);
        editor.remove(AppConstants.DO_USER_TYPE);
        editor.apply();

        // Code still holding the previous selfDOPlayer keeps seeing its old values.
        selfDOPlayer = new DOPlayer();
    }

    /**
     * Updates the in-memory selfGPGSPlayer and the stored copy together, so a later loadGPGSPlayer
     * returns the same three values.
     */
    public void setGPGSPlayerInfo(String selfPlayerGPGSId, String selfPlayerName, String selfPlayerImageUri) {

        selfGPGSPlayer.id        = selfPlayerGPGSId;
        selfGPGSPlayer.name      = selfPlayerName;
        selfGPGSPlayer.avatarURI = selfPlayerImageUri;

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppConstants.GPGS_PLAYER_ID, selfPlayerGPGSId);
        editor.putString(AppConstants.GPGS_PLAYER_NAME, selfPlayerName);
        editor.putString(AppConstants.GPGS_PLAYER_IMAGE_URI, selfPlayerImageUri);
        editor.apply();
    }

    /**
     * Writes each key that removeDOPlayer deletes. Rank and total wins are not written here;
     * setPlayerRank and the win methods store them.
     */
    public void saveDOPlayer() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putString(AppConstants.DO_USER_ID, selfDOPlayer.objectID);
        editor.putString(AppConstants.DO_USER_NAME, selfDOPlayer.playerName);
        editor.putInt(AppConstants.DO_USER_COUNTRY, selfDOPlayer.countryID);
        editor.putInt(AppConstants.DO_USER_PROFILE, selfDOPlayer.profileID);
        editor.putString(AppConstants.DO_USER_GPGS_ID, selfDOPlayer.gpgsID);
        editor.putInt(AppConstants.DO_USER_TYPE, selfDOPlayer.type);
        editor.putBoolean(AppConstants.DO_USER_IS_IOS, selfDOPlayer.isIOS);
        editor.putString(AppConstants.DO_USER_PROFILE_URI, selfDOPlayer.profileURI);
        editor.apply();
    }

    /**
     * Unlike the three-argument overload, this writes only the stored name and image.
     * selfGPGSPlayer and the stored id are left untouched, and the in-memory object picks up the
     * new values only on the next loadGPGSPlayer.
     */
    public void setGPGSPlayerInfo(String selfPlayerName, String selfPlayerImageUri) {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppConstants.GPGS_PLAYER_NAME, selfPlayerName);
        editor.putString(AppConstants.GPGS_PLAYER_IMAGE_URI, selfPlayerImageUri);
        editor.apply();
    }

    /**
     * Returns null when no image was ever stored, while loadGPGSPlayer uses an empty string for
     * the same key.
     */
    public String getGPGSPlayerImageURI() {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(AppConstants.GPGS_PLAYER_IMAGE_URI,null);
    }

    /**
     * The four opponent strings are stored under separate keys and combined only when loadDOPlayer
     * passes them to NotifPlayers.loadOpponentPlayers. Callers therefore save all four for the
     * same set of opponents before the next load.
     */
    public void saveOpponentIDs(String ids) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppConstants.NOTIF_OPPO_IDS, ids);
        editor.apply();
    }

    public void saveOpponentNames(String names) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppConstants.NOTIF_OPPO_NAMES, names);
        editor.apply();
    }

    public void saveOpponentProfiles(String avatars) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppConstants.NOTIF_OPPO_AVATARS, avatars);
        editor.apply();
    }

    public void saveOpponentFlags(String flags) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppConstants.NOTIF_OPPO_FLAGS, flags);
        editor.apply();
    }

    /**
     * Rebuilds the game from stored values. Enum fields are restored by indexing values() with the
     * stored number, so each getValue() written by saveGameData and saveGameScoreAndStatus has to
     * equal that constant's position in its enum. A stored number outside the range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void loadGameData() {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        // With no saved game, the first turn goes to the constant at position 0 of CoinType, and
        // the board to the constant at position 2 of BoardType.
        gameData.whoIsTurnNow       = GameData.CoinType.values()[sharedPreferences.getInt(AppConstants.GAME_WHOS_TURN_NOW, 0)];
        gameData.boardType          = GameData.BoardType.values()[sharedPreferences.getInt(AppConstants.GAME_BOARD_TYPE, 2)];
        gameData.isSoundEnabled     = sharedPreferences.getBoolean(AppConstants.GAME_SOUND_ON, true);
        gameData.isFlingEffectEnabled = sharedPreferences.getBoolean(AppConstants.GAME_DICE_ROLL_EFFECT, true);
        gameData.isRealDice         = sharedPreferences.getBoolean(AppConstants.GAME_IS_REAL_DICE, false);
        gameData.isFasterDice       = sharedPreferences.getBoolean(AppConstants.GAME_IS_FASTER_DICE, false);
        gameData.isMultiColorDice   = sharedPreferences.getBoolean(AppConstants.GAME_MULTI_COLOR_DICE, true);
        gameData.enterBoardWithMagicNo = sharedPreferences.getBoolean(AppConstants.GAME_ENTER_BOARD_MAGIC_NO, false);
        // The defaults here, magic number 6 and coin speed 0.1, are the same values
        // resetGameDataForOnlineMatches forces.
        gameData.magicDiceNo        = sharedPreferences.getInt(AppConstants.GAME_MAGIC_NO, 6);
        gameData.coinMovingSpeed    = sharedPreferences.getFloat(AppConstants.GAME_COIN_MOVE_SPEED,
                                      0.1f);

        // Each player gets a new PlayerData, so references taken before this call no longer follow
        // the game. With no saved game, green is named "Player 1" with type and status at position
        // 0. Blue is "Android" with type 1 and status 0. Red and yellow are unnamed, with type 2
        // and status 3.
        gameData.greenPlayerData    = new PlayerData(GameData.CoinType.GREEN);
        gameData.greenPlayerData.name   = sharedPreferences.getString(AppConstants.GAME_GREEN_PLAYER_NAME, "Player 1");
        gameData.greenPlayerData.type   = GameData.PlayerType.values()[sharedPreferences.getInt(AppConstants.GAME_GREEN_PLAYER_TYPE, 0)];
        gameData.greenPlayerData.status = GameData.PlayerStatus.values()[sharedPreferences.getInt(AppConstants.GAME_GREEN_PLAYER_STATUS, 0)];
        // Coin positions default to 0 for green, 1 for red, 2 for blue and 3 for yellow, and each
        // coin starts at LAUNCH_PAD_INDEX. This is the same layout that saveGameOverData and
        // resetGameCoinIndices restore.
        gameData.greenPlayerData.coinBoardIndex = sharedPreferences.getInt(AppConstants.GAME_GREEN_COIN_INDEX, GameConstants.LAUNCH_PAD_INDEX);
        gameData.greenPlayerData.coinPosition   = sharedPreferences.getInt(AppConstants.GAME_GREEN_COIN_POSITION, 0);


        gameData.redPlayerData      = new PlayerData(GameData.CoinType.RED);
        gameData.redPlayerData.name = sharedPreferences.getString(AppConstants.GAME_RED_PLAYER_NAME, "");
        gameData.redPlayerData.type = GameData.PlayerType.values()[sharedPreferences.getInt(AppConstants.GAME_RED_PLAYER_TYPE, 2)];
        gameData.redPlayerData.status = GameData.PlayerStatus.values()[sharedPreferences.getInt(AppConstants.GAME_RED_PLAYER_STATUS, 3)];
        gameData.redPlayerData.coinBoardIndex   = sharedPreferences.getInt(AppConstants.GAME_RED_COIN_INDEX,
                GameConstants.LAUNCH_PAD_INDEX);
        gameData.redPlayerData.coinPosition   = sharedPreferences.getInt(AppConstants.GAME_RED_COIN_POSITION, 1);

        gameData.bluePlayerData     = new PlayerData(GameData.CoinType.BLUE);
        gameData.bluePlayerData.name = sharedPreferences.getString(AppConstants.GAME_BLUE_PLAYER_NAME, "Android");
        gameData.bluePlayerData.type = GameData.PlayerType.values()[sharedPreferences.getInt(AppConstants.GAME_BLUE_PLAYER_TYPE, 1)];
        gameData.bluePlayerData.status = GameData.PlayerStatus.values()[sharedPreferences.getInt(AppConstants.GAME_BLUE_PLAYER_STATUS, 0)];
        gameData.bluePlayerData.coinBoardIndex   = sharedPreferences.getInt(AppConstants.GAME_BLUE_COIN_INDEX,
                GameConstants.LAUNCH_PAD_INDEX);
        gameData.bluePlayerData.coinPosition     = sharedPreferences.getInt(AppConstants.GAME_BLUE_COIN_POSITION, 2);

        gameData.yellowPlayerData   = new PlayerData(GameData.CoinType.YELLOW);
        gameData.yellowPlayerData.name = sharedPreferences.getString(AppConstants.GAME_YELLOW_PLAYER_NAME, "");
        gameData.yellowPlayerData.type = GameData.PlayerType.values()[sharedPreferences.getInt(AppConstants.GAME_YELLOW_PLAYER_TYPE, 2)];
        gameData.yellowPlayerData.status = GameData.PlayerStatus.values()[ sharedPreferences.getInt(AppConstants.GAME_YELLOW_PLAYER_STATUS, 3)];
        gameData.yellowPlayerData.coinBoardIndex   = sharedPreferences.getInt(AppConstants.GAME_YELLOW_COIN_INDEX,
                GameConstants.LAUNCH_PAD_INDEX);
        gameData.yellowPlayerData.coinPosition     = sharedPreferences.getInt(AppConstants.GAME_YELLOW_COIN_POSITION, 3);
    }

    /**
     * Counts the players whose isPlaying() is true, giving a result from 0 to 4.
     */
    public int getTotalPlayersPlaying() {

        int totalPlaying = 0;

        if (gameData.yellowPlayerData.isPlaying()) {
            totalPlaying++;
        }

        if (gameData.bluePlayerData.isPlaying()) {
            totalPlaying++;
        }

        if (gameData.redPlayerData.isPlaying()) {
            totalPlaying++;
        }

        if (gameData.greenPlayerData.isPlaying()) {
            totalPlaying++;
        }
        return totalPlaying;
    }


    /**
     * Passes the three other colours in the fixed cycle green, red, blue, yellow, starting after
     * the current one. setCurrentPlayerTurn gives the turn to the first of the three that is
     * playing, so if none of the three is playing the turn stays with the current colour.
     */
    public void moveToNextPlayer() {
        switch (gameData.whoIsTurnNow) {
            case GREEN:
                setCurrentPlayerTurn(gameData.redPlayerData, gameData.bluePlayerData, gameData.yellowPlayerData);
                break;
            case RED:
                setCurrentPlayerTurn(gameData.bluePlayerData, gameData.yellowPlayerData, gameData.greenPlayerData);
                break;
            case BLUE:
                setCurrentPlayerTurn(gameData.yellowPlayerData, gameData.greenPlayerData, gameData.redPlayerData);
                break;
            case YELLOW:
                setCurrentPlayerTurn(gameData.greenPlayerData, gameData.redPlayerData, gameData.bluePlayerData);
                break;
        }
    }


    /**
     * Tries the three players in the order given, and the first one that is playing takes the
     * turn; if none is, whoIsTurnNow keeps its value. For example, with green to move and red not
     * playing, moveToNextPlayer passes red, blue and yellow, and blue takes the turn.
     */
    public void setCurrentPlayerTurn(PlayerData firstPlayerData, PlayerData secondPlayerData, PlayerData thirdPlayerData) {

        if (firstPlayerData.isPlaying()) {
            gameData.whoIsTurnNow = firstPlayerData.coinType;
        } else if (secondPlayerData.isPlaying()) {
            gameData.whoIsTurnNow = secondPlayerData.coinType;
        } else if (thirdPlayerData.isPlaying()) {
            gameData.whoIsTurnNow = thirdPlayerData.coinType;
        }
    }

    /**
     * Reports a pending game only when at least two players are isPlayingWithCoinOnBoard. With
     * green and blue counted the count is 2 and the result is true; with only green it is 1 and
     * the result is false.
     */
    public boolean isLastPlayedGamePending() {

        int pendingPlayerCount = 0;
        if (gameData.greenPlayerData.isPlayingWithCoinOnBoard()) {
            pendingPlayerCount ++;
        }
        if (gameData.redPlayerData.isPlayingWithCoinOnBoard()) {
            pendingPlayerCount ++;
        }
        if (gameData.bluePlayerData.isPlayingWithCoinOnBoard()) {
            pendingPlayerCount ++;
        }
        if (gameData.yellowPlayerData.isPlayingWithCoinOnBoard()) {
            pendingPlayerCount ++;
        }

        return (pendingPlayerCount > 1);
    }


    /**
     * Writes only whose turn it is and the coin index, coin position and status of each player.
     * Names, types and settings keep their last saved values. commit() makes the caller wait for
     * the write.
     */
    public void saveGameScoreAndStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AppConstants.GAME_WHOS_TURN_NOW, gameData.whoIsTurnNow.getValue());

        editor.putInt(AppConstants.GAME_GREEN_COIN_INDEX, gameData.greenPlayerData.coinBoardIndex);
        editor.putInt(AppConstants.GAME_GREEN_COIN_POSITION, gameData.greenPlayerData.coinPosition);
        editor.putInt(AppConstants.GAME_GREEN_PLAYER_STATUS, gameData.greenPlayerData.status.getValue());


        editor.putInt(AppConstants.GAME_RED_COIN_INDEX, gameData.redPlayerData.coinBoardIndex);
        editor.putInt(AppConstants.GAME_RED_COIN_POSITION, gameData.redPlayerData.coinPosition);
        editor.putInt(AppConstants.GAME_RED_PLAYER_STATUS, gameData.redPlayerData.status.getValue());

        editor.putInt(AppConstants.GAME_BLUE_COIN_INDEX, gameData.bluePlayerData.coinBoardIndex);
        editor.putInt(AppConstants.GAME_BLUE_COIN_POSITION, gameData.bluePlayerData.coinPosition);
        editor.putInt(AppConstants.GAME_BLUE_PLAYER_STATUS, gameData.bluePlayerData.status.getValue());

        editor.putInt(AppConstants.GAME_YELLOW_COIN_INDEX, gameData.yellowPlayerData.coinBoardIndex);
        editor.putInt(AppConstants.GAME_YELLOW_COIN_POSITION, gameData.yellowPlayerData.coinPosition);
        editor.putInt(AppConstants.GAME_YELLOW_PLAYER_STATUS, gameData.yellowPlayerData.status.getValue());
        editor.commit();
    }

    /**
     * Writes every key that loadGameData reads, so this is the full snapshot. It uses commit(),
     * which blocks the calling thread until the write finishes. When only the turn, coins and
     * statuses have changed, saveGameScoreAndStatus writes just those.
     */
    public void saveGameData() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(AppConstants.GAME_WHOS_TURN_NOW, gameData.whoIsTurnNow.getValue());
        editor.putInt(AppConstants.GAME_BOARD_TYPE, gameData.boardType.getValue());
        editor.putBoolean(AppConstants.GAME_SOUND_ON, gameData.isSoundEnabled);

        editor.putBoolean(AppConstants.GAME_MULTI_COLOR_DICE, gameData.isMultiColorDice);
        editor.putBoolean(AppConstants.GAME_ENTER_BOARD_MAGIC_NO, gameData.enterBoardWithMagicNo);
        editor.putBoolean(AppConstants.GAME_DICE_ROLL_EFFECT, gameData.isFlingEffectEnabled);
        editor.putBoolean(AppConstants.GAME_IS_FASTER_DICE, gameData.isFasterDice);
        editor.putBoolean(AppConstants.GAME_IS_REAL_DICE, gameData.isRealDice);
        editor.putInt(AppConstants.GAME_MAGIC_NO, gameData.magicDiceNo);
        editor.putFloat(AppConstants.GAME_COIN_MOVE_SPEED, gameData.coinMovingSpeed);

        editor.putString(AppConstants.GAME_BLUE_PLAYER_NAME, gameData.bluePlayerData.name);
        editor.putInt(AppConstants.GAME_BLUE_PLAYER_TYPE, gameData.bluePlayerData.type.getValue());
        editor.putInt(AppConstants.GAME_BLUE_PLAYER_STATUS, gameData.bluePlayerData.status.getValue());
        editor.putInt(AppConstants.GAME_BLUE_COIN_INDEX, gameData.bluePlayerData.coinBoardIndex);
        editor.putInt(AppConstants.GAME_BLUE_COIN_POSITION, gameData.bluePlayerData.coinPosition);

        editor.putString(AppConstants.GAME_GREEN_PLAYER_NAME, gameData.greenPlayerData.name);
        editor.putInt(AppConstants.GAME_GREEN_PLAYER_TYPE, gameData.greenPlayerData.type.getValue());
        editor.putInt(AppConstants.GAME_GREEN_PLAYER_STATUS, gameData.greenPlayerData.status.getValue());
        editor.putInt(AppConstants.GAME_GREEN_COIN_INDEX, gameData.greenPlayerData.coinBoardIndex);
        editor.putInt(AppConstants.GAME_GREEN_COIN_POSITION, gameData.greenPlayerData.coinPosition);

        editor.putString(AppConstants.GAME_RED_PLAYER_NAME, gameData.redPlayerData.name);
        editor.putInt(AppConstants.GAME_RED_PLAYER_TYPE, gameData.redPlayerData.type.getValue());
        editor.putInt(AppConstants.GAME_RED_PLAYER_STATUS, gameData.redPlayerData.status.getValue());
        editor.putInt(AppConstants.GAME_RED_COIN_INDEX, gameData.redPlayerData.coinBoardIndex);
        editor.putInt(AppConstants.GAME_RED_COIN_POSITION, gameData.redPlayerData.coinPosition);

        editor.putString(AppConstants.GAME_YELLOW_PLAYER_NAME, gameData.yellowPlayerData.name);
        editor.putInt(AppConstants.GAME_YELLOW_PLAYER_TYPE, gameData.yellowPlayerData.type.getValue());
        editor.putInt(AppConstants.GAME_YELLOW_PLAYER_STATUS, gameData.yellowPlayerData.status.getValue());
        editor.putInt(AppConstants.GAME_YELLOW_COIN_INDEX, gameData.yellowPlayerData.coinBoardIndex);
        editor.putInt(AppConstants.GAME_YELLOW_COIN_POSITION, gameData.yellowPlayerData.coinPosition);
        editor.commit();
    }

    /**
     * Tells a stored 0 apart from no value at all. getTotalWins cannot do this, since it also
     * returns 0 when the key is absent.
     */
    public boolean hasTotalWins() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.contains(AppConstants.GAME_TOTAL_WINS_SO_FAR);
    }

    public int getTotalWins() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, 0);
    }

    /**
     * For example, with 5 stored, setTotalWins(3) leaves 5 in place and setTotalWins(8) stores 8.
     */
    public void setTotalWins(int totalWins) {

        // Only store the total wins when it is higher than the saved value
        if (totalWins > getTotalWins()) {
            SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor     = sharedPreferences.edit();
            editor.putInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, totalWins);
            editor.apply();
        }
    }

    /**
     * Adds to the stored total without the higher-only check that setTotalWins makes. With 5
     * stored, saveTotalWinsData(2) stores 7, and a negative argument lowers the total.
     */
    public void saveTotalWinsData(int totalWins) {
        int uptoLatestWins = totalWins + getTotalWins();
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, uptoLatestWins);
        editor.apply();
    }

    /**
     * Adds totalWins to the stored total, moves each coin back to LAUNCH_PAD_INDEX with positions
     * 0 to 3 in green, red, blue, yellow order, then writes the whole game with saveGameData.
     * Statuses, names and the current turn are saved as they stand.
     */
    public void saveGameOverData(int totalWins) {

        saveTotalWinsData(totalWins);

        // Reset the game coin positions and indices

        gameData.greenPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
        gameData.greenPlayerData.coinPosition   = 0;

        gameData.redPlayerData.coinBoardIndex   = GameConstants.LAUNCH_PAD_INDEX;
        gameData.redPlayerData.coinPosition     = 1;

        gameData.bluePlayerData.coinBoardIndex  = GameConstants.LAUNCH_PAD_INDEX;
        gameData.bluePlayerData.coinPosition    = 2;

        gameData.yellowPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
        gameData.yellowPlayerData.coinPosition   = 3;

        saveGameData();
    }

    /**
     * Does the same coin reset as saveGameOverData but only in memory. saveGameData or
     * saveGameScoreAndStatus has to run for it to be stored.
     */
    public void resetGameCoinIndices() {
        // Reset the game coin positions and indices

        gameData.greenPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
        gameData.greenPlayerData.coinPosition   = 0;

        gameData.redPlayerData.coinBoardIndex   = GameConstants.LAUNCH_PAD_INDEX;
        gameData.redPlayerData.coinPosition     = 1;

        gameData.bluePlayerData.coinBoardIndex  = GameConstants.LAUNCH_PAD_INDEX;
        gameData.bluePlayerData.coinPosition    = 2;

        gameData.yellowPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
        gameData.yellowPlayerData.coinPosition   = 3;
    }

    /**
     * Goes through setTotalWins, so the sum is stored only when it is higher than the current
     * total. With 5 stored, an argument of 2 stores 7, while 0 or a negative argument changes
     * nothing.
     */
    public void addTotalWinsData(int totalWins) {
        int uptoLatestWins = totalWins + getTotalWins();
        setTotalWins(uptoLatestWins);
    }

    /**
     * Runs only when a sign-in account is set. It submits the stored total wins to the
     * leaderboard, unlocks one achievement and adds one step to each of nine incremental
     * achievements, so each call counts as one more step toward every one of them. The clients
     * return tasks whose results are not checked here.
     */
    public void setGPGSScore() {
        if (googleSignInAccount != null) {
            Games.getLeaderboardsClient(SnlApplication.this, googleSignInAccount)
                    .submitScore(getString(R.string.leaderboard_snakes_n_ladders),
                            getTotalWins());

            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).unlock(getString(R.string.achievement_hiker));
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_climber), 1);
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_creeper), 1);
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_squeaker), 1);
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_escaper), 1);
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_cliff_hanger), 1);
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_victor), 1);
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_conquerer), 1);
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_medal_winner), 1);
            Games.getAchievementsClient(SnlApplication.this, googleSignInAccount).increment(getString(R.string.achievement_champion_of_snake_land), 1);
        }
    }

    /**
     * Writes a debug dump to the log under the given tag: one line per player from
     * printPlayerData, then the turn, the board, each game setting and the stored total wins.
     */
    public void printData(String tag) {
        printPlayerData(tag, gameData.greenPlayerData);
        printPlayerData(tag, gameData.redPlayerData);
        printPlayerData(tag, gameData.bluePlayerData);
        printPlayerData(tag, gameData.yellowPlayerData);

        switch (gameData.whoIsTurnNow) {
            case GREEN:
                Log.d(tag, "Turn: Green Player");
                break;
            case RED:
                Log.d(tag, "Turn: Red Player");
                break;
            case BLUE:
                Log.d(tag, "Turn: Blue Player");
                break;
            case YELLOW:
                Log.d(tag, "Turn: Yellow Player");
                break;
        }


        switch (gameData.boardType) {
            case NOVICE:
                Log.d(tag, "Board: Novice");
                break;
            case TRAINED:
                Log.d(tag, "Board: Trained");
                break;
            case PRO:
                Log.d(tag, "Board: Pro");
                break;
        }

        Log.d(tag, "Sound: " + gameData.isSoundEnabled);
        Log.d(tag, "Fling: " + gameData.isFlingEffectEnabled);
        Log.d(tag, "Real Dice: " + gameData.isRealDice);
        Log.d(tag, "Faster Dice: " + gameData.isFasterDice);
        Log.d(tag, "Multicolor Dice: " + gameData.isMultiColorDice);
        Log.d(tag, "Magic No: " + gameData.magicDiceNo);
        Log.d(tag, "Coin Speed: " + gameData.coinMovingSpeed);
        Log.d(tag, "Enter Board with Magic No: " + gameData.enterBoardWithMagicNo);
        Log.d(tag, "Total Wins: " + getTotalWins());
    }

    /**
     * Builds a single log line for the player: colour and name first, then status, type, coin
     * index and coin position, joined by commas.
     */
    private void printPlayerData(String tag, PlayerData playerData) {
        String playerInfo = "";

        switch (playerData.coinType) {
            case GREEN:
                playerInfo += "Green Player : " + playerData.name;
                break;
            case RED:
                playerInfo += "Red Player : " + playerData.name;
                break;
            case BLUE:
                playerInfo += "Blue Player : " + playerData.name;
                break;
            case YELLOW:
                playerInfo += "Yellow Player : " + playerData.name;
                break;
        }

        switch (playerData.status) {
            case NOT_PLAYING:
                playerInfo += ", Not Playing";
                break;
            case OPPONENT:
                playerInfo += ", Opponent";
                break;
            case WON:
                playerInfo += ", Won";
                break;
            case SELF:
                playerInfo += ", Self";
                break;
        }

        switch (playerData.type) {
            case SYSTEM:
                playerInfo += ", Android";
                break;
            case NONE:
                playerInfo += ", None";
                break;
            case PLAYER:
                playerInfo += ", Player";
                break;
        }

        playerInfo += ", Coin Index: " + playerData.coinBoardIndex;
        playerInfo += ", Coin Position: " + playerData.coinPosition;

        Log.d(tag, playerInfo);
    }

    /**
     * Every counter defaults to 0. The keys fall into four groups that match the keys written by
     * saveDiceOutcomesOfflineStatsData, saveDiceOutcomesOnlineStatsData, saveMatchWinningStatsData
     * and saveCoinWinningStatsData. Each save method can therefore run on its own after its group
     * changes.
     */
    public void loadStatsData() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);

        statsData.diceCountOfflineYou6    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_YOU_DICE_6, 0);
        statsData.diceCountOfflineYou5    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_YOU_DICE_5, 0);
        statsData.diceCountOfflineYou4    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_YOU_DICE_4, 0);
        statsData.diceCountOfflineYou3    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_YOU_DICE_3, 0);
        statsData.diceCountOfflineYou2    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_YOU_DICE_2, 0);
        statsData.diceCountOfflineYou1    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_YOU_DICE_1, 0);

        statsData.diceCountOnlineYou6    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_YOU_DICE_6, 0);
        statsData.diceCountOnlineYou5    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_YOU_DICE_5, 0);
        statsData.diceCountOnlineYou4    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_YOU_DICE_4, 0);
        statsData.diceCountOnlineYou3    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_YOU_DICE_3, 0);
        statsData.diceCountOnlineYou2    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_YOU_DICE_2, 0);
        statsData.diceCountOnlineYou1    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_YOU_DICE_1, 0);

        statsData.diceCountOfflineAnd6    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_AND_DICE_6, 0);
        statsData.diceCountOfflineAnd5    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_AND_DICE_5, 0);
        statsData.diceCountOfflineAnd4    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_AND_DICE_4, 0);
        statsData.diceCountOfflineAnd3    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_AND_DICE_3, 0);
        statsData.diceCountOfflineAnd2    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_AND_DICE_2, 0);
        statsData.diceCountOfflineAnd1    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_AND_DICE_1, 0);

        statsData.diceCountOnlineOppo6    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_OPPO_DICE_6, 0);
        statsData.diceCountOnlineOppo5    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_OPPO_DICE_5, 0);
        statsData.diceCountOnlineOppo4    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_OPPO_DICE_4, 0);
        statsData.diceCountOnlineOppo3    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_OPPO_DICE_3, 0);
        statsData.diceCountOnlineOppo2    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_OPPO_DICE_2, 0);
        statsData.diceCountOnlineOppo1    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_OPPO_DICE_1, 0);

        statsData.totalOfflineMatchesPlayed = sharedPreferences.getInt(AppConstants.STATS_TOTAL_OFFLINE, 0);
        statsData.totalOfflineMatchesWon    = sharedPreferences.getInt(AppConstants.STATS_WON_OFFLINE, 0);
        statsData.totalOfflineMatchesLost   = sharedPreferences.getInt(AppConstants.STATS_LOST_OFFLINE, 0);

        statsData.totalOnlineMatchesPlayed = sharedPreferences.getInt(AppConstants.STATS_TOTAL_ONLINE, 0);
        statsData.totalOnlineMatchesWon1   = sharedPreferences.getInt(AppConstants.STATS_WON_1_ONLINE, 0);
        statsData.totalOnlineMatchesWon2   = sharedPreferences.getInt(AppConstants.STATS_WON_2_ONLINE, 0);
        statsData.totalOnlineMatchesWon3   = sharedPreferences.getInt(AppConstants.STATS_WON_3_ONLINE, 0);

        statsData.totalOfflineMatchesWonGreen  = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_WON_GREEN, 0);
        statsData.totalOfflineMatchesWonRed    = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_WON_RED, 0);
        statsData.totalOfflineMatchesWonBlue   = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_WON_BLUE, 0);
        statsData.totalOfflineMatchesWonYellow = sharedPreferences.getInt(AppConstants.STATS_OFFLINE_WON_YELLOW, 0);

        statsData.totalOnlineMatchesWonGreen  = sharedPreferences.getInt(AppConstants.STATS_ONLINE_WON_GREEN, 0);
        statsData.totalOnlineMatchesWonRed    = sharedPreferences.getInt(AppConstants.STATS_ONLINE_WON_RED, 0);
        statsData.totalOnlineMatchesWonBlue   = sharedPreferences.getInt(AppConstants.STATS_ONLINE_WON_BLUE, 0);
        statsData.totalOnlineMatchesWonYellow = sharedPreferences.getInt(AppConstants.STATS_ONLINE_WON_YELLOW, 0);
    }

    /**
     * Stores only the twelve offline dice counters, faces 6 down to 1, for the You and And sides.
     * The other stats keys keep their stored values, and apply() returns before the disk write.
     */
    public void saveDiceOutcomesOfflineStatsData() {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AppConstants.STATS_OFFLINE_YOU_DICE_6, statsData.diceCountOfflineYou6);
        editor.putInt(AppConstants.STATS_OFFLINE_YOU_DICE_5, statsData.diceCountOfflineYou5);
        editor.putInt(AppConstants.STATS_OFFLINE_YOU_DICE_4, statsData.diceCountOfflineYou4);
        editor.putInt(AppConstants.STATS_OFFLINE_YOU_DICE_3, statsData.diceCountOfflineYou3);
        editor.putInt(AppConstants.STATS_OFFLINE_YOU_DICE_2, statsData.diceCountOfflineYou2);
        editor.putInt(AppConstants.STATS_OFFLINE_YOU_DICE_1, statsData.diceCountOfflineYou1);

        editor.putInt(AppConstants.STATS_OFFLINE_AND_DICE_6, statsData.diceCountOfflineAnd6);
        editor.putInt(AppConstants.STATS_OFFLINE_AND_DICE_5, statsData.diceCountOfflineAnd5);
        editor.putInt(AppConstants.STATS_OFFLINE_AND_DICE_4, statsData.diceCountOfflineAnd4);
        editor.putInt(AppConstants.STATS_OFFLINE_AND_DICE_3, statsData.diceCountOfflineAnd3);
        editor.putInt(AppConstants.STATS_OFFLINE_AND_DICE_2, statsData.diceCountOfflineAnd2);
        editor.putInt(AppConstants.STATS_OFFLINE_AND_DICE_1, statsData.diceCountOfflineAnd1);
        editor.apply();
    }

    /**
     * Stores only the twelve online dice counters, faces 6 down to 1, for the You and Oppo sides.
     * The offline and match counters are left as stored.
     */
    public void saveDiceOutcomesOnlineStatsData() {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AppConstants.STATS_ONLINE_YOU_DICE_6, statsData.diceCountOnlineYou6);
        editor.putInt(AppConstants.STATS_ONLINE_YOU_DICE_5, statsData.diceCountOnlineYou5);
        editor.putInt(AppConstants.STATS_ONLINE_YOU_DICE_4, statsData.diceCountOnlineYou4);
        editor.putInt(AppConstants.STATS_ONLINE_YOU_DICE_3, statsData.diceCountOnlineYou3);
        editor.putInt(AppConstants.STATS_ONLINE_YOU_DICE_2, statsData.diceCountOnlineYou2);
        editor.putInt(AppConstants.STATS_ONLINE_YOU_DICE_1, statsData.diceCountOnlineYou1);

        editor.putInt(AppConstants.STATS_ONLINE_OPPO_DICE_6, statsData.diceCountOnlineOppo6);
        editor.putInt(AppConstants.STATS_ONLINE_OPPO_DICE_5, statsData.diceCountOnlineOppo5);
        editor.putInt(AppConstants.STATS_ONLINE_OPPO_DICE_4, statsData.diceCountOnlineOppo4);
        editor.putInt(AppConstants.STATS_ONLINE_OPPO_DICE_3, statsData.diceCountOnlineOppo3);
        editor.putInt(AppConstants.STATS_ONLINE_OPPO_DICE_2, statsData.diceCountOnlineOppo2);
        editor.putInt(AppConstants.STATS_ONLINE_OPPO_DICE_1, statsData.diceCountOnlineOppo1);
        editor.apply();
    }

    /**
     * Writes the offline played, won and lost counts, and the online played count with its three
     * won counters, as one apply().
     */
    public void saveMatchWinningStatsData() {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(AppConstants.STATS_TOTAL_OFFLINE, statsData.totalOfflineMatchesPlayed);
        editor.putInt(AppConstants.STATS_WON_OFFLINE, statsData.totalOfflineMatchesWon);
        editor.putInt(AppConstants.STATS_LOST_OFFLINE, statsData.totalOfflineMatchesLost);
        editor.putInt(AppConstants.STATS_TOTAL_ONLINE, statsData.totalOnlineMatchesPlayed);
        editor.putInt(AppConstants.STATS_WON_1_ONLINE, statsData.totalOnlineMatchesWon1);
        editor.putInt(AppConstants.STATS_WON_2_ONLINE, statsData.totalOnlineMatchesWon2);
        editor.putInt(AppConstants.STATS_WON_3_ONLINE, statsData.totalOnlineMatchesWon3);
        editor.apply();
    }

    /**
     * Writes the eight per-colour win counters, offline and online, in one editor so they are
     * applied together.
     */
    public void saveCoinWinningStatsData() {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(AppConstants.STATS_OFFLINE_WON_GREEN, statsData.totalOfflineMatchesWonGreen);
        editor.putInt(AppConstants.STATS_OFFLINE_WON_RED, statsData.totalOfflineMatchesWonRed);
        editor.putInt(AppConstants.STATS_OFFLINE_WON_BLUE, statsData.totalOfflineMatchesWonBlue);
        editor.putInt(AppConstants.STATS_OFFLINE_WON_YELLOW, statsData.totalOfflineMatchesWonYellow);
        editor.putInt(AppConstants.STATS_ONLINE_WON_GREEN, statsData.totalOnlineMatchesWonGreen);
        editor.putInt(AppConstants.STATS_ONLINE_WON_RED, statsData.totalOnlineMatchesWonRed);
        editor.putInt(AppConstants.STATS_ONLINE_WON_BLUE, statsData.totalOnlineMatchesWonBlue);
        editor.putInt(AppConstants.STATS_ONLINE_WON_YELLOW, statsData.totalOnlineMatchesWonYellow);
        editor.apply();
    }

    public boolean isBluetoothAvailable() {
        // getDefaultAdapter returns null on a device without Bluetooth, and that is the only case
        // in which this reports false.
        return (BluetoothAdapter.getDefaultAdapter() != null);
    }

    /**
     * Precondition: isBluetoothAvailable() is true, because the adapter is used here without a
     * null check.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Has the same precondition as isBluetoothEnabled. Returns the devices already bonded with
     * this one.
     */
    public Set<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.getBondedDevices();
    }

    public void saveBTSelfName(String btSelfName) {

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppConstants.GAME_BT_SELF_NAME, btSelfName);
        editor.apply();
    }

    /**
     * Returns the caller's defaultName when saveBTSelfName has never stored a name.
     */
    public String getBTSelfName(String defaultName) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(AppConstants.GAME_BT_SELF_NAME, defaultName);
    }

    /**
     * Appends the number and ".png" to the avatar base address, so avatar 7 gives the base
     * followed by "7.png". The String overload does the same with a name.
     */
    public String getAvatarImageURI(int avatarNo) {
        return AppConstants.AVATAR_URL_KADAL_PURA + avatarNo + ".png";
    }

    public String getAvatarImageURI(String imageName) {
        return AppConstants.AVATAR_URL_KADAL_PURA + imageName + ".png";
    }

    /**
     * Uses the same scheme for flags, keyed by country number. loadDOPlayer's countryID defaults
     * to 1, which gives the base followed by "1.png".
     */
    public String getFlagImageURI(int countryNo) {
        return AppConstants.FLAG_URL_KADAL_PURA + countryNo + ".png";
    }

    public String getFlagImageURI(String imageName) {
        return AppConstants.FLAG_URL_KADAL_PURA + imageName + ".png";
    }

    /**
     * Builds the address of a 100 by 100 profile picture for the given id. The id is inserted as
     * it is, without encoding.
     */
    public String getFacebookProfileImageURI(String facebookId) {
        return "https://graph.facebook.com/" +facebookId + "/picture?height=100&width=100";
    }

    /**
     * One-way flag: setBluethoothPlayed sets it and no method here clears it.
     */
    public boolean hasBluetoothPlayedOnce() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(AppConstants.NOTIF_BLUETOOTH_PLAYED, false);
    }

    public void setBluethoothPlayed() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AppConstants.NOTIF_BLUETOOTH_PLAYED, true);
        editor.apply();
    }

    /**
     * Reads the same key that saveGameData and loadGameData use for gameData.isSoundEnabled, with
     * a default of true.
     */
    public boolean getSoundPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(AppConstants.GAME_SOUND_ON, true);
    }

    /**
     * Updates gameData as well as the stored key, so the running game and a later saveGameData
     * agree without a reload.
     */
    public void setSoundPreference(boolean isEnableSound) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AppConstants.GAME_SOUND_ON, isEnableSound);
        editor.apply();
        gameData.isSoundEnabled = isEnableSound;
    }

    /**
     * Defaults to true when never set, as getAvatarsPreference does for its own key.
     */
    public boolean getNotificationPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(AppConstants.GAME_NOTIFICATIONS_ON, true);
    }

    public void setNotificationPreference(boolean isEnableNotification) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AppConstants.GAME_NOTIFICATIONS_ON, isEnableNotification);
        editor.apply();
    }

    public boolean getAvatarsPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(AppConstants.GAME_AVATARS_ON, true);
    }

    public void setAvatarsPreference(boolean isEnableAvatars) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AppConstants.GAME_AVATARS_ON, isEnableAvatars);
        editor.apply();
    }

    /**
     * Returns null when no colour was ever chosen.
     */
    public String getColorPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(AppConstants.GAME_FAVORITE_COLOR,null);
    }

    public void setColorPreference(String color) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putString(AppConstants.GAME_FAVORITE_COLOR, color);
        editor.apply();
    }

    /**
     * Defaults to false when unset; otherwise returns whatever setDOAvatarType last wrote.
     */
    public boolean getLastSetDOAvatarType() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(AppConstants.DO_LAST_SET_AVATAR_TYPE, false);
    }

    public void setDOAvatarType(boolean isUsingGPGSAvatar) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putBoolean(AppConstants.DO_LAST_SET_AVATAR_TYPE, isUsingGPGSAvatar);
        editor.apply();
    }

    /**
     * One-way like the Bluetooth flag: only setPublic4PlayersPlayed writes it.
     */
    public boolean hasPublic4PlayersPlayedOnce() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(AppConstants.NOTIF_PUBLIC4_PLAYED, false);
    }

    public void setPublic4PlayersPlayed() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putBoolean(AppConstants.NOTIF_PUBLIC4_PLAYED, true);
        editor.apply();
    }

    /**
     * Starts an asynchronous GET to AppConstants.DO_BOX_SOLITAIRE_URL and returns at once. Both
     * callbacks are empty, so the response and any failure are ignored. The catch covers only
     * errors raised while starting the request.
     */
    public void sendRedirectDataToSolitaireServer(Context context) {

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(context, AppConstants.DO_BOX_SOLITAIRE_URL, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Check for Internet connectivity
    public static boolean isDeviceOnline(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which gives false, as
        // does a network that is present but not connected. Because the method is static, it can
        // be called without the Application instance.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo                 = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSelfGPGSPlayerExisting() {
        // False for the empty id that loadGPGSPlayer sets when nothing is stored.
        return (selfGPGSPlayer.id.length() > 0);
    }

    public boolean isSelfDOPlayerExisting() {
        // True once objectID holds a non-empty id, either loaded by loadDOPlayer or set by a
        // caller before saveDOPlayer.
        return (selfDOPlayer.objectID.length() > 0);
    }

    /**
     * Defaults to 0 when unset, while loadDOPlayer puts -1 into selfDOPlayer.rank for the same
     * missing key.
     */
    public int getPlayerRank() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AppConstants.DO_USER_RANK, 0);
    }

    /**
     * Stored separately from saveDOPlayer, and removeDOPlayer leaves this key in place.
     */
    public void setPlayerRank(int playerRank) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putInt(AppConstants.DO_USER_RANK, playerRank);
        editor.apply();
    }
}
