/*
 * playerCreateFailed covers both a failed request and a reply that lacks a player object.
 */
package com.sylanix.apps.ludov2.free.util;

import com.sylanix.apps.ludov2.free.data.DOPlayer;

/**
 * Result of DOManager.saveNewPlayer.
 */
public interface DOSaveNewPlayerListener {

    void playerCreated(DOPlayer player);

    void playerCreateFailed();
}
