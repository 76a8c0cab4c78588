/*
 * A single-method callback; gameId is the index of the pressed icon.
 */
package com.sylanix.apps.ludov2.free.util;

/**
 * Told which app icon of MoreAppsPopup was pressed (0 to 3).
 */
public interface MoreAppsPopupListener {

    void appIconPressed(int gameId);
}
