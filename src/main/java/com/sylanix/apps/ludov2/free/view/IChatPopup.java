/*
 * Callbacks for a ChatPopup: closing it, and sending a message with boolean flags and a preset
 * index.
 */
package com.sylanix.apps.ludov2.free.view;

import java.util.ArrayList;

public interface IChatPopup {
    void chatCloseButtonPressed(ChatPopup chatPopup);

    void chatMessageSent(ArrayList<Boolean> chatIds, String chatMessage, int presetIndex);
}
