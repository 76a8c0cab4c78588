/*
 * Lets the tween engine move a coin on both axes: x and y fill the first two slots and are written
 * back together, whatever the tween type.
 */
package com.sylanix.snl.main.utils;

import aurelienribon.tweenengine.TweenAccessor;

import com.sylanix.snl.main.actors.GameCoin;

public class CoinAccessor implements TweenAccessor<GameCoin> {

    @Override
    public int getValues(GameCoin coin, int tweenType, float[] values) {

        values[0] = coin.getX();
        values[1] = coin.getY();
        return 2;
    }

    @Override
    public void setValues(GameCoin coin, int tweenType, float[] values) {

        coin.setPosition(values[0], values[1]);
    }
}
