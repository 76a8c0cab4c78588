/*
 * Callback for a player edit. A reply whose success is false counts as a failure.
 */
package com.sylanix.apps.ludov2.free.util;

/**
 * Result of DOManager.editPlayer.
 */
public interface DOEditPlayerListener {

    void playerEdited();

    void playerEditFailed();
}
