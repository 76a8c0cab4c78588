/*
 * Holds the app's shared names and addresses as public static fields. These are string keys for
 * stored user, opponent, statistics, rating, game and settings values, base URLs of remote
 * services, and a list of country indices. None of the fields is final, and class initialization
 * runs in text order. Each URL field first gets its literal default, then the static block may
 * replace all seven URLs from the snl.server system property, and last PUSHER_SERVER is read from
 * snl.pusher. Any code that reads a field triggers this initialization first, so callers always
 * see the replaced values.
 */
package com.sylanix.apps.ludov2.free;

public class AppConstants {

    public static String APP_PREF = "pref.sylanix.snl";
    /**
     * The version the older ApplicationData stores and compares; the manifest's versionCode.
     */
    public static int GAME_CURRENT_VERSION_NO = 1;
    /**
     * The key text, not the field name, is what is used, so the DO_USER_ fields carry values
     * starting with ANONYM_. Search by value as well as by field name when tracing where one is
     * read or written.
     */
    public static String DO_USER_NAME = "ANONYM_USER_NAME";
    public static String DO_USER_COUNTRY = "ANONYM_USER_COUNTRY";
    public static String DO_USER_ID = "ANONYM_USER_ID";
    public static String DO_USER_TYPE = "ANONYM_USER_TYPE";
    /**
     * Unlike its neighbours, this value matches its field name instead of starting with ANONYM_.
     */
    public static String DO_LAST_SET_AVATAR_TYPE = "DO_LAST_SET_AVATAR_TYPE";
    public static String DO_USER_IS_IOS = "ANONYM_USER_IS_IOS";
    public static String DO_USER_PROFILE = "ANONYM_USER_PROFILE";
    public static String DO_USER_PROFILE_URI = "ANONYM_USER_PROFILE_URI";
    public static String DO_USER_RANK = "ANONYM_USER_RANK";
    public static String DO_USER_GPGS_ID = "ANONYM_USER_GPGS_ID";

    /**
     * Three keys for one player's id, name and image URI, kept separate from the DO_USER_GPGS_ID
     * key above.
     */
    public static String GPGS_PLAYER_ID = "GPGS_PLAYER_ID";
    public static String GPGS_PLAYER_NAME = "GPGS_PLAYER_NAME";
    public static String GPGS_PLAYER_IMAGE_URI = "GPGS_PLAYER_IMAGE_URI";

    /**
     * Four parallel keys, one each for opponent ids, names, avatars and flags.
     */
    public static String NOTIF_OPPO_IDS = "NOTIF_OPPO_IDS";
    public static String NOTIF_OPPO_NAMES = "NOTIF_OPPO_NAMES";
    public static String NOTIF_OPPO_AVATARS = "NOTIF_OPPO_AVATARS";
    public static String NOTIF_OPPO_FLAGS = "NOTIF_OPPO_FLAGS";

    /**
     * Offline results have one won and one lost key, while online wins are split into three keys
     * numbered 1 to 3.
     */
    public static String STATS_TOTAL_OFFLINE = "STATS_TOTAL_OFFLINE";
    public static String STATS_TOTAL_ONLINE = "STATS_TOTAL_ONLINE";
    public static String STATS_WON_OFFLINE = "STATS_WON_OFFLINE";
    public static String STATS_LOST_OFFLINE = "STATS_LOST_OFFLINE";
    public static String STATS_WON_1_ONLINE = "STATS_WON_1_ONLINE";
    public static String STATS_WON_2_ONLINE = "STATS_WON_2_ONLINE";
    public static String STATS_WON_3_ONLINE = "STATS_WON_3_ONLINE";

    /**
     * Each group has six keys, one per die face from 1 to 6, so face f maps to the key ending in
     * _f. A 4 counted offline for YOU uses STATS_OFFLINE_YOU_DICE_4. Four such groups follow:
     * offline YOU, offline AND, online YOU and online OPPO.
     */
    public static String STATS_OFFLINE_YOU_DICE_1 = "STATS_OFFLINE_YOU_DICE_1";
    public static String STATS_OFFLINE_YOU_DICE_2 = "STATS_OFFLINE_YOU_DICE_2";
    public static String STATS_OFFLINE_YOU_DICE_3 = "STATS_OFFLINE_YOU_DICE_3";
    public static String STATS_OFFLINE_YOU_DICE_4 = "STATS_OFFLINE_YOU_DICE_4";
    public static String STATS_OFFLINE_YOU_DICE_5 = "STATS_OFFLINE_YOU_DICE_5";
    public static String STATS_OFFLINE_YOU_DICE_6 = "STATS_OFFLINE_YOU_DICE_6";

    public static String STATS_OFFLINE_AND_DICE_1 = "STATS_OFFLINE_AND_DICE_1";
    public static String STATS_OFFLINE_AND_DICE_2 = "STATS_OFFLINE_AND_DICE_2";
    public static String STATS_OFFLINE_AND_DICE_3 = "STATS_OFFLINE_AND_DICE_3";
    public static String STATS_OFFLINE_AND_DICE_4 = "STATS_OFFLINE_AND_DICE_4";
    public static String STATS_OFFLINE_AND_DICE_5 = "STATS_OFFLINE_AND_DICE_5";
    public static String STATS_OFFLINE_AND_DICE_6 = "STATS_OFFLINE_AND_DICE_6";

    public static String STATS_ONLINE_YOU_DICE_1 = "STATS_ONLINE_YOU_DICE_1";
    public static String STATS_ONLINE_YOU_DICE_2 = "STATS_ONLINE_YOU_DICE_2";
    public static String STATS_ONLINE_YOU_DICE_3 = "STATS_ONLINE_YOU_DICE_3";
    public static String STATS_ONLINE_YOU_DICE_4 = "STATS_ONLINE_YOU_DICE_4";
    public static String STATS_ONLINE_YOU_DICE_5 = "STATS_ONLINE_YOU_DICE_5";
    public static String STATS_ONLINE_YOU_DICE_6 = "STATS_ONLINE_YOU_DICE_6";

    public static String STATS_ONLINE_OPPO_DICE_1 = "STATS_ONLINE_OPPO_DICE_1";
    public static String STATS_ONLINE_OPPO_DICE_2 = "STATS_ONLINE_OPPO_DICE_2";
    public static String STATS_ONLINE_OPPO_DICE_3 = "STATS_ONLINE_OPPO_DICE_3";
    public static String STATS_ONLINE_OPPO_DICE_4 = "STATS_ONLINE_OPPO_DICE_4";
    public static String STATS_ONLINE_OPPO_DICE_5 = "STATS_ONLINE_OPPO_DICE_5";
    public static String STATS_ONLINE_OPPO_DICE_6 = "STATS_ONLINE_OPPO_DICE_6";

    /**
     * Per-colour win keys, four colours each for offline and online.
     */
    public static String STATS_OFFLINE_WON_RED = "STATS_OFFLINE_WON_RED";
    public static String STATS_OFFLINE_WON_GREEN = "STATS_OFFLINE_WON_GREEN";
    public static String STATS_OFFLINE_WON_YELLOW = "STATS_OFFLINE_WON_YELLOW";
    public static String STATS_OFFLINE_WON_BLUE = "STATS_OFFLINE_WON_BLUE";

    public static String STATS_ONLINE_WON_RED = "STATS_ONLINE_WON_RED";
    public static String STATS_ONLINE_WON_GREEN = "STATS_ONLINE_WON_GREEN";
    public static String STATS_ONLINE_WON_YELLOW = "STATS_ONLINE_WON_YELLOW";
    public static String STATS_ONLINE_WON_BLUE = "STATS_ONLINE_WON_BLUE";

    public static String RATEUS_TOTAL_TIMES_PLAYED = "RATEUS_TOTAL_TIMES_PLAYED";
    public static String RATEUS_HAS_USER_RATED = "RATEUS_HAS_USER_RATED";
    public static String RATEUS_HAS_USER_DENIED = "RATEUS_HAS_USER_DENIED";

    public static String NOTIF_PUBLIC4_PLAYED = "NOTIF_PUBLIC4_PLAYED";
    public static String NOTIF_BLUETOOTH_PLAYED = "NOTIF_BLUETOOTH_PLAYED";

    /**
     * Per-colour GAME_ keys come in groups of four (status, type, name, coin position, coin
     * index), always listed for yellow, green, red and blue, though in varying order.
     */
    public static String GAME_GREEN_PLAYER_STATUS = "GAME_GREEN_PLAYER_STATUS";
    public static String GAME_BLUE_PLAYER_STATUS = "GAME_BLUE_PLAYER_STATUS";
    public static String GAME_RED_PLAYER_STATUS = "GAME_RED_PLAYER_STATUS";
    public static String GAME_YELLOW_PLAYER_STATUS = "GAME_YELLOW_PLAYER_STATUS";

    public static String GAME_GREEN_PLAYER_TYPE = "GAME_GREEN_PLAYER_TYPE";
    public static String GAME_BLUE_PLAYER_TYPE = "GAME_BLUE_PLAYER_TYPE";
    public static String GAME_RED_PLAYER_TYPE = "GAME_RED_PLAYER_TYPE";
    public static String GAME_YELLOW_PLAYER_TYPE = "GAME_YELLOW_PLAYER_TYPE";

    public static String GAME_WHOS_TURN_NOW = "GAME_WHOS_TURN_NOW";
    public static String GAME_BOARD_TYPE = "GAME_BOARD_TYPE";
    public static String GAME_MAGIC_NO = "GAME_MAGIC_NO";
    public static String GAME_ENTER_BOARD_MAGIC_NO = "GAME_ENTER_BOARD_MAGIC_NO";
    public static String GAME_SOUND_ON = "GAME_SOUND_ON";
    public static String GAME_AVATARS_ON = "GAME_AVATARS_ON";
    public static String GAME_MULTI_COLOR_DICE = "GAME_MULTI_COLOR_DICE";
    public static String GAME_IS_REAL_DICE = "GAME_IS_REAL_DICE";
    public static String GAME_IS_FASTER_DICE = "GAME_IS_FASTER_DICE";
    public static String GAME_NOTIFICATIONS_ON = "GAME_NOTIFICATIONS_ON";
    public static String GAME_COIN_MOVE_SPEED = "GAME_COIN_MOVE_SPEED";
    public static String GAME_DICE_ROLL_EFFECT = "GAME_DICE_ROLL_EFFECT";
    public static String GAME_TOTAL_WINS_SO_FAR = "GAME_TOTAL_WINS_SO_FAR";
    public static String GAME_FAVORITE_COLOR = "GAME_FAVORITE_COLOR";
    public static String GAME_YELLOW_PLAYER_NAME = "GAME_YELLOW_PLAYER_NAME";
    public static String GAME_GREEN_PLAYER_NAME = "GAME_GREEN_PLAYER_NAME";
    public static String GAME_RED_PLAYER_NAME = "GAME_RED_PLAYER_NAME";
    public static String GAME_BLUE_PLAYER_NAME = "GAME_BLUE_PLAYER_NAME";

    public static String GAME_YELLOW_COIN_POSITION = "GAME_YELLOW_COIN_POSITION";
    public static String GAME_RED_COIN_POSITION = "GAME_RED_COIN_POSITION";
    public static String GAME_BLUE_COIN_POSITION = "GAME_BLUE_COIN_POSITION";
    public static String GAME_GREEN_COIN_POSITION = "GAME_GREEN_COIN_POSITION";

    public static String GAME_YELLOW_COIN_INDEX = "GAME_YELLOW_COIN_INDEX";
    public static String GAME_RED_COIN_INDEX = "GAME_RED_COIN_INDEX";
    public static String GAME_BLUE_COIN_INDEX = "GAME_BLUE_COIN_INDEX";
    public static String GAME_GREEN_COIN_INDEX = "GAME_GREEN_COIN_INDEX";
    public static String GAME_BT_SELF_NAME = "GAME_BT_SELF_NAME";

    /**
     * The SETTINGS_ keys mirror the GAME_ ones for player status, type and name, turn, board, the
     * two magic numbers, sound, and the dice and speed options. They have no counterpart for
     * avatars, notifications, total wins, favourite colour, coin positions and indices, or the BT
     * self name.
     */
    public static String SETTINGS_YELLOW_PLAYER_STATUS = "SETTINGS_YELLOW_PLAYER_STATUS";
    public static String SETTINGS_GREEN_PLAYER_STATUS = "SETTINGS_GREEN_PLAYER_STATUS";
    public static String SETTINGS_RED_PLAYER_STATUS = "SETTINGS_RED_PLAYER_STATUS";
    public static String SETTINGS_BLUE_PLAYER_STATUS = "SETTINGS_BLUE_PLAYER_STATUS";

    public static String SETTINGS_GREEN_PLAYER_TYPE = "SETTINGS_GREEN_PLAYER_TYPE";
    public static String SETTINGS_BLUE_PLAYER_TYPE = "SETTINGS_BLUE_PLAYER_TYPE";
    public static String SETTINGS_RED_PLAYER_TYPE = "SETTINGS_RED_PLAYER_TYPE";
    public static String SETTINGS_YELLOW_PLAYER_TYPE = "SETTINGS_YELLOW_PLAYER_TYPE";

    public static String SETTINGS_GREEN_PLAYER_NAME = "SETTINGS_GREEN_PLAYER_NAME";
    public static String SETTINGS_RED_PLAYER_NAME = "SETTINGS_RED_PLAYER_NAME";
    public static String SETTINGS_BLUE_PLAYER_NAME = "SETTINGS_BLUE_PLAYER_NAME";
    public static String SETTINGS_YELLOW_PLAYER_NAME = "SETTINGS_YELLOW_PLAYER_NAME";

    public static String SETTINGS_WHOS_TURN_NOW = "SETTINGS_WHOS_TURN_NOW";
    public static String SETTINGS_BOARD_TYPE = "SETTINGS_BOARD_TYPE";
    public static String SETTINGS_MAGIC_NO = "SETTINGS_MAGIC_NO";
    public static String SETTINGS_ENTER_BOARD_MAGIC_NO = "SETTINGS_ENTER_BOARD_MAGIC_NO";
    public static String SETTINGS_SOUND_ON = "SETTINGS_SOUND_ON";
    public static String SETTINGS_MULTI_COLOR_DICE = "SETTINGS_MULTI_COLOR_DICE";
    public static String SETTINGS_IS_REAL_DICE = "SETTINGS_IS_REAL_DICE";
    public static String SETTINGS_IS_FASTER_DICE = "SETTINGS_IS_FASTER_DICE";
    public static String SETTINGS_COIN_MOVE_SPEED = "SETTINGS_COIN_MOVE_SPEED";
    public static String SETTINGS_DICE_ROLL_EFFECT = "SETTINGS_DICE_ROLL_EFFECT";

    /**
     * Both base URLs end with a slash, as do their replacements in the static block, so both forms
     * take a relative path in the same way.
     */
    public static String AVATAR_URL_KADAL_PURA = "http://assets.example/ludo/avatars/";
    public static String FLAG_URL_KADAL_PURA = "http://assets.example/ludo/countries/";

    /**
     * These are device defaults. The static block below can overwrite all of them, which is why
     * the fields are not final.
     */
    public static String PUSH_MESSAGE_URL = "http://203.0.113.12:8080/";
    public static String DO_BOX_PRIVATE_URL = "http://203.0.113.10:8281/";
    public static String DO_BOX_PUBLIC_URL = "http://203.0.113.10:8282/";
    public static String DO_BOX_PUBLIC_FALLBACK_URL = "http://203.0.113.11:8082/";
    /**
     * This is the only URL here with a path and no trailing slash, and its replacement below keeps
     * that shape.
     */
    public static String DO_BOX_SOLITAIRE_URL = "http://203.0.113.10:8182/ludoredirect";

    /**
     * A host that runs the app away from the game's servers (the tests, the start command) names
     * the machine standing in for them in the system property "snl.server", as "http://host:port/".
     * Each service then has its own path there. On a device the property is not set.
     */
    static {
        // The property is read once, when the class initializes, so setting it after any field of
        // this class has been touched has no effect.
        String server = System.getProperty("snl.server");
        if (server != null) {
            AVATAR_URL_KADAL_PURA = server + "avatars/";
            FLAG_URL_KADAL_PURA = server + "countries/";
            PUSH_MESSAGE_URL = server + "push/";
            DO_BOX_PRIVATE_URL = server + "private/";
            DO_BOX_PUBLIC_URL = server + "public/";
            // Public and fallback get the same path, so with the property set both URLs point at
            // one service.
            DO_BOX_PUBLIC_FALLBACK_URL = server + "public/";
            DO_BOX_SOLITAIRE_URL = server + "ludoredirect";
        }
    }

    /**
     * The Pusher service of the online matches: null for the cluster PusherManager names, or the
     * "host:port" of a Pusher-protocol server without TLS, from the system property "snl.pusher"
     * (the tests, the start command). On a device the property is not set.
     */
    public static String PUSHER_SERVER = System.getProperty("snl.pusher");

    // Country indices treated as popular
    public static int[] pop_countries = {
        104,
        169,
        240,
        239,
        105,
        46,
        49,
        135,
        68,
        32,
        1,
        238,
        4,
        231,
        117,
        40,
        84,
        176,
        59,
        60,
        58,
        52,
        55,
        17,
        22,
        72,
        66,
        77,
        19
    };

}
