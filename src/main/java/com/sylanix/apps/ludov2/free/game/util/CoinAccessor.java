/*
 * Universal Tween Engine accessor that animates a coin's x and y together and ignores tweenType.
 * getValues returns 2, the number of values it writes.
 */
package com.sylanix.apps.ludov2.free.game.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.sylanix.apps.ludov2.free.game.actors.GameCoin;

public class CoinAccessor implements TweenAccessor<GameCoin> {
	
	@Override
	public int getValues(GameCoin target, int tweenType, float[] returnValues) {
	    returnValues[0] = target.getX();
	    returnValues[1] = target.getY();
	    return 2;
	}

	@Override
	public void setValues(GameCoin target, int tweenType, float[] newValues) {
		target.setPosition(newValues[0], newValues[1]);
	}
}
