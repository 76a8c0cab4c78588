/*
 * Holds one player's profile and moves it to and from JSON in two key styles. setJson and getJson
 * use short keys such as id, name and wins, so getJson output can be read back by setJson or the
 * JSON constructor. The setObject methods read longer keys such as playerName and totalWins and
 * never set rank or gpgsID. The URI getters build image URLs from the profile fields.
 */
package com.sylanix.apps.ludov2.free.data;

import com.sylanix.apps.ludov2.free.AppConstants;
import com.sylanix.apps.ludov2.free.game.data.GameData;

import org.json.JSONException;
import org.json.JSONObject;

public class DOPlayer {

    public String objectID;
    public String playerName;
    public String profileURI;
    public String gpgsID;
    public String avatarURI;
    public int countryID;
    public int profileID;
    public int totalWins;
    public int type;
    public boolean isIOS;
    public boolean isConnected;
    public boolean isAttemptingToConnect;
    public boolean isHost;
    public boolean isSelfPlayer;
    public int rank;
    public GameData.CoinType coinType;

    /**
     * Strings start empty rather than null; the numeric and boolean fields keep their Java
     * defaults.
     */
    public DOPlayer () {
        this.objectID = "";
        this.playerName = "";
        this.profileURI = "";
        this.gpgsID = "";
    }

    /**
     * Fields after the first missing or mistyped key keep their defaults, because setJson stops at
     * the first JSONException.
     */
    public DOPlayer (JSONObject object) {
        setJson(object);
    }
    /**
     * With isLogin, a non-empty profileURI wins, otherwise the avatar for profileID is used.
     * Without isLogin, a positive profileID wins, otherwise the 100x100 picture for profileURI is
     * used. For example, profileID 7 and profileURI "abc" give the abc picture with isLogin and
     * 7.png without it.
     */
    public String getAvatarImageURI (boolean isLogin) {
        if (isLogin) {
            if (profileURI != null && profileURI.length() > 0) {
                return "https://graph.facebook.com/" + profileURI + "/picture?height=100&width=100";
            } else {
                return AppConstants.AVATAR_URL_KADAL_PURA + profileID + ".png";
            }
        } else {
            if (profileID > 0) {
                return AppConstants.AVATAR_URL_KADAL_PURA + profileID + ".png";
            } else {
                return "https://graph.facebook.com/" + profileURI + "/picture?height=100&width=100";
            }
        }
    }

    public String getFlagImageURI () {
        return AppConstants.FLAG_URL_KADAL_PURA + countryID + ".png";
    }

    /**
     * Keys are read in order, and the first failure stops the rest, leaving the fields before it
     * updated. Only gpgsId is optional.
     */
    public void setJson (JSONObject json) {
        try {
            objectID = json.getString("id");
            playerName = json.getString("name");
            countryID = json.getInt("country");
            profileID = json.getInt("profile");
            profileURI = json.getString("profileUri");
            totalWins = json.getInt("wins");
            type = json.getInt("type");
            isIOS = json.getBoolean("isIOS");
            rank = json.getInt("rank");
            if (json.has("gpgsId")) gpgsID = json.getString("gpgsId");
        } catch (JSONException e) {
           e.printStackTrace();
        }
    }

    public void setObject (JSONObject object) {
        try {
            objectID = object.getString("objectID");
            playerName = object.getString("playerName");
            countryID = object.getInt("countryID");
            profileID = object.getInt("profileID");
            profileURI = object.getString("profileURI");
            totalWins = object.getInt("totalWins");
            type = object.getInt("type");
            isIOS = object.getBoolean("isIOS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * opID supplies objectID instead of a key in str. isHost is optional and keeps its old value
     * when absent. A str that is not valid JSON leaves every field unchanged, because parsing
     * fails before any assignment.
     */
    public void setObject (String opID, String str) {
        try {
            JSONObject json = new JSONObject(str);
            objectID =opID;
            playerName = json.getString("playerName");
            countryID = json.getInt("countryID");
            profileID = json.getInt("profileID");
            profileURI = json.getString("profileURI");
            totalWins = json.getInt("totalWins");
            type = json.getInt("type");
            isIOS = json.getBoolean("isIOS");
            if (json.has("isHost")) isHost = json.getBoolean("isHost");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same short keys that setJson reads, including rank and gpgsId; isHost, coinType
     * and the connection flags are not written.
     */
    public JSONObject getJson () {
        JSONObject json = new JSONObject();
        try {
            json.put("id", objectID);
            json.put("name", playerName);
            json.put("country", countryID);
            json.put("profile", profileID);
            json.put("profileUri", profileURI);
            json.put("wins", totalWins);
            json.put("type", type);
            json.put("isIOS", isIOS);
            json.put("rank", rank);
            json.put("gpgsId", gpgsID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString () {
        return getJson().toString();
    }
}
