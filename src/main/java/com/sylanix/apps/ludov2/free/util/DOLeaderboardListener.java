/*
 * leaderboardFetched receives the server's JSON object exactly as it came, with none of its keys
 * checked.
 */
package com.sylanix.apps.ludov2.free.util;

import org.json.JSONObject;

/**
 * Result of DOManager.fetchLeaderboard: {"scores":[{"name","wins","rank","avatarURI"}, ...]}.
 */
public interface DOLeaderboardListener {

    void leaderboardFetched(JSONObject response);

    void leaderboardFetchFailed();
}
