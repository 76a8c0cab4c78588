/*
 * Keeps one in-memory GameData for the whole app process and persists it, along with a rate-us
 * launch counter, in a single private SharedPreferences file. Game state moves through three
 * steps: a reset method fills defaults, saveGameData writes every field, and loadPreferencesData
 * rebuilds the object from the stored keys. checkIfLastPlayedPending reads the same keys to decide
 * whether a saved game can be resumed. canRatingNowShown counts launches per app version, using
 * the rated and denied flags set by setUserRated and setUserDenied. Every write uses commit(), so
 * it finishes before the method returns.
 */
package com.sylanix.apps.ludov2.free;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sylanix.apps.ludov2.free.gpgs.GameHelper;
import com.sylanix.snl.main.data.GameData;
import com.sylanix.snl.main.data.PlayerData;

/**
 * Shared holder for the current game state and the rate-us counters. Both are stored in the same
 * private "sylanix.snlgame.pref" file, so their keys must not overlap.
 */
public class ApplicationData extends Application {

    /**
     * Created once in the constructor and never replaced. The reset and load methods swap in new
     * PlayerData objects and field values but keep this same GameData instance.
     */
    public GameData gameData;
    public GameHelper gpgsHelper;
    /**
     * Only builds the empty GameData. Preferences are read later through the load methods, because
     * getSharedPreferences needs the application context, which is attached after construction.
     */
    public ApplicationData() {
        super();
        gameData = new GameData();
    }

    /**
     * Counts launches for the current version and returns true on every fifth call once the user
     * has neither rated nor denied. For example: launch 1 resets the counter and stores 1;
     * launches 2, 3 and 4 raise it to 2, 3 and 4; launch 5 reads 4, resets it to 0 and returns
     * true; launches 6 to 9 raise it from 1 to 4, and launch 10 returns true again. Every call
     * writes the counter, so calling it twice in one launch advances the count twice.
     */
    public boolean canRatingNowShown() {
        // Check if a new version of app is loaded
        Log.d("GPGSC", "canRatingNowShown Invoked");
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);

        int lastAppVersion = preferences.getInt("GAME_CURRENT_VERSION_NO", 0);

        // A missing key reads as 0, so a fresh install takes this branch whenever the current
        // version number is above 0. A version upgrade takes it as well.
        if (lastAppVersion < AppConstants.GAME_CURRENT_VERSION_NO) {
            // It is new version
            Log.d("GPGSC", "New Version, resetting the param");
            // Order matters: resetRateusParams sets the counter to 0 and records the version. The
            // next line then counts this launch as 1. Swapping the two calls would leave the
            // counter at 0.
            resetRateusParams();
            setTotalTimesPlayed(1);     // Since we are opening the app now, so we set to 1

        } else {
            // Load the last available details
            boolean hasUserRated = preferences.getBoolean("RATEUS_HAS_USER_RATED", false);
            boolean hasUserDenied = preferences.getBoolean("RATEUS_HAS_USER_DENIED", false);
            int totalNoTimesUserOpened = preferences.getInt("RATEUS_TOTAL_TIMES_PLAYED", 0);

            Log.d("GPGSC", "Same version, checking the params ["
                    + hasUserRated + "]["
                    + hasUserDenied + "]["
                    + totalNoTimesUserOpened + "]");

            // The rated and denied flags are cleared only when the version changes. Once either is
            // set, this method keeps returning false until the next version.
            if (!hasUserRated && !hasUserDenied && totalNoTimesUserOpened > 3) {
                resetTotalTimesPlayed();
                return true;
            } else {
                // Increase the play count
                setTotalTimesPlayed(preferences.getInt("RATEUS_TOTAL_TIMES_PLAYED", 0) + 1);
            }
        }

        return false;
    }

    /**
     * Sets only the counter back to 0 and leaves the rated, denied and version keys unchanged.
     */
    public void resetTotalTimesPlayed() {
        // Reset
        Log.d("GPGSC", "resetTotalTimesPlayed");
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("RATEUS_TOTAL_TIMES_PLAYED", 0);
        editor.commit();
    }

    /**
     * Returns 0 if the counter has never been written.
     */
    public int getTotalTimesPlayed() {
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        int totalTimesPlayed = preferences.getInt("RATEUS_TOTAL_TIMES_PLAYED", 0);
        return totalTimesPlayed;
    }

    /**
     * After this call, canRatingNowShown returns false for the rest of the current version.
     */
    public void setUserRated() {
        Log.d("GPGSC", "setUserRated");
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("RATEUS_HAS_USER_RATED", true);
        editor.commit();
    }

    /**
     * Has the same effect on canRatingNowShown as setUserRated, but uses its own flag, so the two
     * outcomes stay distinguishable.
     */
    public void setUserDenied() {
        Log.d("GPGSC", "setUserDenied");
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("RATEUS_HAS_USER_DENIED", true);
        editor.commit();
    }

    /**
     * Overwrites the counter with the given value as is, without any bounds check.
     */
    public void setTotalTimesPlayed(int totalTimesPlayed) {
        Log.d("GPGSC", "setTotalTimesPlayed : " + totalTimesPlayed);
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("RATEUS_TOTAL_TIMES_PLAYED", totalTimesPlayed);
        editor.commit();
    }

    /**
     * Stores the current version number along with the cleared flags. Later calls to
     * canRatingNowShown in this version therefore take the same-version branch.
     */
    private void resetRateusParams() {
        Log.d("GPGSC", "resetRateusParams");
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Reset all the data
        editor.putInt("GAME_CURRENT_VERSION_NO", AppConstants.GAME_CURRENT_VERSION_NO);
        editor.putBoolean("RATEUS_HAS_USER_RATED", false);
        editor.putBoolean("RATEUS_HAS_USER_DENIED", false);
        editor.putBoolean("RATEUS_HAS_USER_ASKED_FIRST_TIME", false);
        editor.putInt("RATEUS_TOTAL_TIMES_PLAYED", 0);
        editor.commit();
    }

    /**
     * Default setup for an offline game: yellow is the human "Player 1" and moves first, green is
     * played by the device, and red and blue have no player. New PlayerData objects replace the
     * old ones, so any code still holding the previous references will not see the reset.
     */
    public void resetGameData() {
        // Reset all to default
        gameData.yellowPlayerData = createEmptyPlayerData(PlayerData.CoinType.YELLOW);
        gameData.yellowPlayerData.playerName = "Player 1";
        gameData.yellowPlayerData.playerType = PlayerData.PlayerType.USER;
        gameData.greenPlayerData = createEmptyPlayerData(PlayerData.CoinType.GREEN);
        gameData.greenPlayerData.playerName = "Android";
        gameData.greenPlayerData.playerType = PlayerData.PlayerType.ANDROID;
        gameData.redPlayerData = createEmptyPlayerData(PlayerData.CoinType.RED);
        gameData.bluePlayerData = createEmptyPlayerData(PlayerData.CoinType.BLUE);

        gameData.boardType = GameData.BoardType.EGG_PLANT;
        gameData.isSoundEnabled = true;
        gameData.isFlingEffectEnabled = true;
        gameData.isRealDice = false;
        gameData.isMultiColorDice = true;
        gameData.magicDiceNo = 6;
        gameData.coinMovingSpeed = 0.1F;

        // Set First Player to Yellow
        gameData.whoIsTurnNow = PlayerData.CoinType.YELLOW;
    }

    /**
     * Same defaults as resetGameData, except that all four colours are left without a player and
     * with empty names. The caller must then fill in the seats for an online match.
     */
    public void resetOnlineGameData() {
        // Reset all to default
        gameData.yellowPlayerData = createEmptyPlayerData(PlayerData.CoinType.YELLOW);
        gameData.greenPlayerData = createEmptyPlayerData(PlayerData.CoinType.GREEN);
        gameData.redPlayerData = createEmptyPlayerData(PlayerData.CoinType.RED);
        gameData.bluePlayerData = createEmptyPlayerData(PlayerData.CoinType.BLUE);

        gameData.boardType = GameData.BoardType.EGG_PLANT;
        gameData.isSoundEnabled = true;
        gameData.isFlingEffectEnabled = true;
        gameData.isRealDice = false;
        gameData.isMultiColorDice = true;
        gameData.magicDiceNo = 6;
        gameData.coinMovingSpeed = 0.1F;

        // Set First Player to Yellow
        gameData.whoIsTurnNow = PlayerData.CoinType.YELLOW;
    }

    /**
     * Builds a seat with no player, an empty name and coin index 0, tagged with the given colour.
     */
    private PlayerData createEmptyPlayerData(PlayerData.CoinType coinType) {
        PlayerData pd = new PlayerData();
        pd.coinIndex = 0;
        pd.playerName = "";
        pd.coinType = coinType;
        pd.playerType = PlayerData.PlayerType.NONE;
        return pd;
    }

    /**
     * Reverses saveGameData. Missing keys fall back to: player type 2 (no player), name "None"
     * (unlike the empty name from createEmptyPlayerData), coin index 0, and turn 0. Coin types are
     * not stored; each colour gets its fixed number here. The wins total is not read;
     * loadTotalWinsSoFarData or checkIfLastPlayedPending loads it.
     */
    public void loadPreferencesData() {
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);

        gameData.setBoardType(preferences.getInt(AppConstants.GAME_BOARD_TYPE, 2));
        gameData.isSoundEnabled = preferences.getBoolean(AppConstants.GAME_SOUND_ON, true);
        gameData.isFlingEffectEnabled = preferences.getBoolean(AppConstants.GAME_DICE_ROLL_EFFECT, true);
        gameData.isRealDice = preferences.getBoolean(AppConstants.GAME_IS_REAL_DICE, false);
        gameData.isMultiColorDice = preferences.getBoolean(AppConstants.GAME_MULTI_COLOR_DICE, true);
        gameData.magicDiceNo = preferences.getInt(AppConstants.GAME_MAGIC_NO, 6);
        gameData.coinMovingSpeed = preferences.getFloat(AppConstants.GAME_COIN_MOVE_SPEED, 0.1F);
        gameData.setWhosTurnNow(preferences.getInt(AppConstants.GAME_WHOS_TURN_NOW, 0));

        // Coin types: 0 yellow, 1 green, 2 red, 3 blue; player type 2 means no player
        PlayerData bluePlayerData = new PlayerData();
        bluePlayerData.setCoinType(3);
        bluePlayerData.setPlayerType(preferences.getInt(AppConstants.GAME_BLUE_PLAYER_TYPE, 2));
        bluePlayerData.playerName = preferences.getString(AppConstants.GAME_BLUE_PLAYER_NAME, "None");
        bluePlayerData.coinIndex = preferences.getInt(AppConstants.GAME_BLUE_COIN_INDEX, 0);
        gameData.bluePlayerData = bluePlayerData;

        PlayerData redPlayerData = new PlayerData();
        redPlayerData.setCoinType(2);
        redPlayerData.setPlayerType(preferences.getInt(AppConstants.GAME_RED_PLAYER_TYPE, 2));
        redPlayerData.playerName = preferences.getString(AppConstants.GAME_RED_PLAYER_NAME, "None");
        redPlayerData.coinIndex = preferences.getInt(AppConstants.GAME_RED_COIN_INDEX, 0);
        gameData.redPlayerData = redPlayerData;

        PlayerData greenPlayerData = new PlayerData();
        greenPlayerData.setCoinType(1);
        greenPlayerData.setPlayerType(preferences.getInt(AppConstants.GAME_GREEN_PLAYER_TYPE, 2));
        greenPlayerData.playerName = preferences.getString(AppConstants.GAME_GREEN_PLAYER_NAME, "None");
        greenPlayerData.coinIndex = preferences.getInt(AppConstants.GAME_GREEN_COIN_INDEX, 0);
        gameData.greenPlayerData = greenPlayerData;

        PlayerData yellowPlayerData = new PlayerData();
        yellowPlayerData.setCoinType(0);
        yellowPlayerData.setPlayerType(preferences.getInt(AppConstants.GAME_YELLOW_PLAYER_TYPE, 2));
        yellowPlayerData.playerName = preferences.getString(AppConstants.GAME_YELLOW_PLAYER_NAME, "None");
        yellowPlayerData.coinIndex = preferences.getInt(AppConstants.GAME_YELLOW_COIN_INDEX, 0);
        gameData.yellowPlayerData = yellowPlayerData;
    }

    /**
     * Loads only the wins total and leaves the rest of gameData untouched.
     */
    public void loadTotalWinsSoFarData() {
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        gameData.totalWinsSoFar = preferences.getInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, 0);
    }

    /**
     * Reports whether saved state holds at least two seated players. For example, a yellow user
     * and a green device player with red and blue stored as 2 give a count of 2, so the result is
     * true. A fresh install reads 2 for every colour, giving 0 and false. As a side effect it
     * loads the wins total into gameData.
     */
    public boolean checkIfLastPlayedPending() {
        int totalPlayers = 0;
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        gameData.totalWinsSoFar = preferences.getInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, 0);
        if (preferences.getInt(AppConstants.GAME_YELLOW_PLAYER_TYPE, 2) != 2) {
            totalPlayers++;
        }
        if (preferences.getInt(AppConstants.GAME_GREEN_PLAYER_TYPE, 2) != 2) {
            totalPlayers++;
        }
        if (preferences.getInt(AppConstants.GAME_RED_PLAYER_TYPE, 2) != 2) {
            totalPlayers++;
        }
        if (preferences.getInt(AppConstants.GAME_BLUE_PLAYER_TYPE, 2) != 2) {
            totalPlayers++;
        }

        // One seated player is not enough to resume, so a count of 1 returns false.
        return totalPlayers >= 2;
    }

    /**
     * Writes only the wins total, leaving the saved board and seats unchanged.
     */
    public void saveTotalWinsData() {
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, gameData.totalWinsSoFar);
        editor.commit();
    }

    /**
     * Writes every key that loadPreferencesData reads, plus the wins total, in one commit. All
     * four player objects must be set, as they are after a reset or a load, or the getters throw a
     * NullPointerException.
     */
    public void saveGameData() {
        SharedPreferences preferences = getSharedPreferences("sylanix.snlgame.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.GAME_WHOS_TURN_NOW, gameData.getWhosTurnNow());
        editor.putInt(AppConstants.GAME_BOARD_TYPE, gameData.getBoardType());
        editor.putBoolean(AppConstants.GAME_SOUND_ON, gameData.isSoundEnabled);
        editor.putBoolean(AppConstants.GAME_MULTI_COLOR_DICE, gameData.isMultiColorDice);
        editor.putBoolean(AppConstants.GAME_DICE_ROLL_EFFECT, gameData.isFlingEffectEnabled);
        editor.putBoolean(AppConstants.GAME_IS_REAL_DICE, gameData.isRealDice);
        editor.putInt(AppConstants.GAME_MAGIC_NO, gameData.magicDiceNo);
        editor.putFloat(AppConstants.GAME_COIN_MOVE_SPEED, gameData.coinMovingSpeed);

        editor.putString(AppConstants.GAME_BLUE_PLAYER_NAME, gameData.bluePlayerData.playerName);
        editor.putInt(AppConstants.GAME_BLUE_PLAYER_TYPE, gameData.bluePlayerData.getPlayerType());
        editor.putInt(AppConstants.GAME_BLUE_COIN_INDEX, gameData.bluePlayerData.coinIndex);

        editor.putString(AppConstants.GAME_GREEN_PLAYER_NAME, gameData.greenPlayerData.playerName);
        editor.putInt(AppConstants.GAME_GREEN_PLAYER_TYPE, gameData.greenPlayerData.getPlayerType());
        editor.putInt(AppConstants.GAME_GREEN_COIN_INDEX, gameData.greenPlayerData.coinIndex);

        editor.putString(AppConstants.GAME_RED_PLAYER_NAME, gameData.redPlayerData.playerName);
        editor.putInt(AppConstants.GAME_RED_PLAYER_TYPE, gameData.redPlayerData.getPlayerType());
        editor.putInt(AppConstants.GAME_RED_COIN_INDEX, gameData.redPlayerData.coinIndex);

        editor.putString(AppConstants.GAME_YELLOW_PLAYER_NAME, gameData.yellowPlayerData.playerName);
        editor.putInt(AppConstants.GAME_YELLOW_PLAYER_TYPE, gameData.yellowPlayerData.getPlayerType());
        editor.putInt(AppConstants.GAME_YELLOW_COIN_INDEX, gameData.yellowPlayerData.coinIndex);

        editor.putInt(AppConstants.GAME_TOTAL_WINS_SO_FAR, gameData.totalWinsSoFar);
        editor.commit();
    }

    /**
     * Logs the settings and all four seats under the caller's tag. Like saveGameData, it needs all
     * four player objects to be set.
     */
    public void printGameData(String tag) {
        Log.d(tag, "Board Type: " + gameData.boardType);
        Log.d(tag, "Sound: " + gameData.isSoundEnabled);
        Log.d(tag, "Fling: " + gameData.isFlingEffectEnabled);
        Log.d(tag, "Real Dice: " + gameData.isRealDice);
        Log.d(tag, "Multicolor Dice: " + gameData.isMultiColorDice);
        Log.d(tag, "Magic No: " + gameData.magicDiceNo);
        Log.d(tag, "Coin Speed: " + gameData.coinMovingSpeed);
        Log.d(tag, "Who Is Turn: " + gameData.whoIsTurnNow);

        Log.d(tag, "Yellow: [" + gameData.yellowPlayerData.playerName + "]["
                + gameData.yellowPlayerData.playerType + "]["
                + gameData.yellowPlayerData.coinType + "]["
                + gameData.yellowPlayerData.coinIndex + "]");

        Log.d(tag, "Red: [" + gameData.redPlayerData.playerName + "]["
                + gameData.redPlayerData.playerType + "]["
                + gameData.redPlayerData.coinType + "]["
                + gameData.redPlayerData.coinIndex + "]");

        Log.d(tag, "Green: [" + gameData.greenPlayerData.playerName + "]["
                + gameData.greenPlayerData.playerType + "]["
                + gameData.greenPlayerData.coinType + "]["
                + gameData.greenPlayerData.coinIndex + "]");

        Log.d(tag, "Blue: [" + gameData.bluePlayerData.playerName + "]["
                + gameData.bluePlayerData.playerType + "]["
                + gameData.bluePlayerData.coinType + "]["
                + gameData.bluePlayerData.coinIndex + "]");
    }

}
