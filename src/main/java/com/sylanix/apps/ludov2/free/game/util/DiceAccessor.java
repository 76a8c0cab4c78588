/*
 * Tween accessor that animates only an actor's x. tweenType is ignored, and exactly one value is
 * read and written.
 */
package com.sylanix.apps.ludov2.free.game.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class DiceAccessor implements TweenAccessor<Actor> {
	
	@Override
	public int getValues(Actor target, int tweenType, float[] returnValues) {
	    returnValues[0] = target.getX();
	    return 1;
	}

	@Override
	public void setValues(Actor target, int tweenType, float[] newValues) {
		target.setX(newValues[0]);
	}
}
