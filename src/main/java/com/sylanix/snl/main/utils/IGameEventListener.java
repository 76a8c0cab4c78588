/*
 * Callbacks from the game screen to its host: readiness, positioned messages, game over,
 * pause-overlay choices, score changes, outgoing dice throws and an online win.
 */
package com.sylanix.snl.main.utils;

public interface IGameEventListener {
    
    public enum MessageLocation {
        
        TOP,
        BOTTOM,
        MIDDLE
    }
    
    void screenCreated();

    void displayMessage(String message, MessageLocation location);

    void gameOver(boolean isTerminated);

    void exitPressed();

    void appPressed(int exitOptionNo);
    
    void scoreUpdated();

    void sendDiceThrownData(int result, float startPointX, float startPointY, float endPointX, float endPointY);

	void youHaveWonOnlineMatch(int opponentsLeft);

}
