/*
 * Callback for a player check-in: checkedIn carries the server's reply, and checkInFailed reports
 * a failed request or an unreadable reply.
 */
package com.sylanix.apps.ludov2.free.util;

/**
 * Result of DOManager.checkInPlayer.
 */
public interface DOCheckinListener {

    /**
     * success is false when the server does not know the player; count is the number of players online.
     */
    void checkedIn(boolean success, int wins, int winningStreak, int count);

    void checkInFailed();
}
