package com.sylanix.apps.ludov2.free.util;

import android.content.Context;

import org.json.JSONObject;

public class DOManager {

    public DOManager(Context context) {
    }

    public void checkInPlayer(JSONObject params, DOCheckinListener listener) {
    }

    public void saveNewPlayer(JSONObject params, DOSaveNewPlayerListener listener) {
    }

    public void editPlayer(JSONObject params, DOEditPlayerListener listener) {
    }

    public void findGPGSPlayer(JSONObject params, DOFindPlayerListener listener) {
    }

    public void findFBPlayer(JSONObject params, DOFindPlayerListener listener) {
    }

    public void fetchLeaderboard(DOLeaderboardListener listener) {
    }
}
