// Stand-in for Google Play Games' Games entry point: hands out the clients the app uses. No
// Play Games server runs here; its data (leaderboard scores, achievements, invitations, real-time
// rooms) is held in memory per application, so a new application (each test) starts with an empty
// service.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Games {

    /** The player ids chosen on the select-opponents screen (see RealTimeMultiplayerClient). */
    public static final String EXTRA_PLAYER_IDS = "games.PLAYER_IDS";

    static final class Store {
        /** Leaderboard id to (player id to that player's best score), in order of first submission. */
        final Map<String, LinkedHashMap<String, LeaderboardScore>> scores = new HashMap<>();
        final Set<String> unlockedAchievements = new HashSet<>();
        final HashMap<String, Integer> achievementSteps = new HashMap<>();
        final List<Invitation> invitations = new ArrayList<>();
        final List<Room> rooms = new ArrayList<>();
    }

    private static final Map<Context, Store> STORES = new WeakHashMap<>();

    private Games() {
    }

    static synchronized Store store(Context context) {
        Context app = context.getApplicationContext();
        Store store = STORES.get(app);
        if (store == null) {
            store = new Store();
            STORES.put(app, store);
        }
        return store;
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(store(context), account);
    }

    /**
     * The account is not passed on, so every account signed in on this application shares one set
     * of unlocks and steps; in Play Games, achievements belong to each player.
     */
    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(store(context));
    }

    public static InvitationsClient getInvitationsClient(Context context, GoogleSignInAccount account) {
        return new InvitationsClient(store(context));
    }

    public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Context context, GoogleSignInAccount account) {
        return new RealTimeMultiplayerClient(store(context), account);
    }
}
