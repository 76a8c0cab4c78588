/*
 * Callback that passes a chat text, with four flags, to opponents.
 */
package com.sylanix.apps.ludov2.free.events;

public interface IChatEvent {
    public void sendChatTextsToOpponents(String txtMessage, boolean arg0, boolean arg1, boolean arg2, boolean arg3);
}
