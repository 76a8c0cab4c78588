/*
 * Tween accessor that animates only a button's y, keeping its current x on every set. tweenType is
 * ignored.
 */
package com.sylanix.apps.ludov2.free.game.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.sylanix.apps.ludov2.free.game.actors.GameButton;

public class GameButtonAccessor implements TweenAccessor<GameButton> {
	
	@Override
	public int getValues(GameButton target, int tweenType, float[] returnValues) {
	    returnValues[0] = target.getY();
	    return 1;
	}

	@Override
	public void setValues(GameButton target, int tweenType, float[] newValues) {
		target.setPosition(target.getX(), newValues[0]);
	}
}
