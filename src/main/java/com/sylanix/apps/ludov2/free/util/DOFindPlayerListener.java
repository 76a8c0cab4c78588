/*
 * Three outcomes of a player lookup: found with the parsed player, unknown to the server, or the
 * request failed.
 */
package com.sylanix.apps.ludov2.free.util;

import com.sylanix.apps.ludov2.free.data.DOPlayer;

/**
 * Result of DOManager.findGPGSPlayer and findFBPlayer.
 */
public interface DOFindPlayerListener {

    void playerFound(DOPlayer player);

    void playerNotFound();

    void playerFindFailed();
}
