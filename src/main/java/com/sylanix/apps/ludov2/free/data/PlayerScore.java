/*
 * Holds one player's name, win count, rank and avatar URI, and prints them as JSON.
 */
package com.sylanix.apps.ludov2.free.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerScore {
    public String name;
    public long wins;
    public long rank;
    public String avatarURI;

    public PlayerScore(String name, long wins, long rank, String avatarURI) {
        this.name = name;
        this.wins = wins;
        this.rank = rank;
        this.avatarURI = avatarURI;
    }

    /**
     * Builds a JSON object with the keys name, wins, rank and avatarURI. On a JSONException it
     * logs the error and falls back to Object's default text.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("wins", wins);
            json.put("rank", rank);
            json.put("avatarURI", avatarURI);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
