/*
 * Holds a player's name, id and avatar URI; the empty constructor sets all three to empty strings
 * rather than null.
 */
package com.sylanix.apps.ludov2.free.data;

public class GPGSPlayer {

    public String name;
    public String id;
    public String avatarURI;

    public GPGSPlayer () {
        name = "";
        id = "";
        avatarURI = "";
    }

    public GPGSPlayer (String name, String id, String avatarURI) {
        this.name = name;
        this.id = id;
        this.avatarURI = avatarURI;
    }
}
