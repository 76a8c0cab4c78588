/*
 * Callbacks that each pass a coin: one per step, one per move and one for a win.
 */
package com.sylanix.snl.main.utils;

import com.sylanix.snl.main.actors.GameCoin;

public interface IPlayerEventListener {

    void coinStepped(GameCoin coin);

    void coinMoved(GameCoin coin);

    void playerHasWon(GameCoin coin);
}
