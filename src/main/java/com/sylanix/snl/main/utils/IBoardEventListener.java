/*
 * Callbacks from the board to its screen: turn changes, score changes, outgoing dice throws,
 * messages, game over and an online win with the count of opponents left.
 */
package com.sylanix.snl.main.utils;

import com.sylanix.snl.main.actors.GamePlayer;

public interface IBoardEventListener {

    void updatePlayerStates(GamePlayer gamePlayer);

    void movedToNextPlayer();

    void sendDiceThrownData(int result, float startPointX, float startPointY, float endPointX, float endPointY);

    void gameOver(boolean isTerminated);

    void showMessage(String message, IGameEventListener.MessageLocation location);

    void playerHasWonOnlineMatch(int opponentsLeft);
}
