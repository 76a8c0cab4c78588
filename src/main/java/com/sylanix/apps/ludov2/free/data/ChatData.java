/*
 * Holds one chat line: sender name, text, time and profile URI as strings, plus whether the local
 * player sent it.
 */
package com.sylanix.apps.ludov2.free.data;

public class ChatData {

    public String playerName;
    public String message;
    public String time;
    public String profileURI;
    public boolean isSelfPlayer;

    public ChatData(String name, String message, String time, String profileURI, boolean isSelfPlayer) {
        this.playerName = name;
        this.message = message;
        this.time = time;
        this.profileURI = profileURI;
        this.isSelfPlayer = isSelfPlayer;
    }
}
