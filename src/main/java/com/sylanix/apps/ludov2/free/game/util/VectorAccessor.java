/*
 * Tween accessor that writes x and y straight into the given Vector2, so every holder of that
 * vector sees each tweened value. tweenType is ignored.
 */
package com.sylanix.apps.ludov2.free.game.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Vector2;

public class VectorAccessor implements TweenAccessor<Vector2> {
	
	@Override
	public int getValues(Vector2 target, int tweenType, float[] returnValues) {
	    returnValues[0] = target.x;
	    returnValues[1] = target.y;
	    return 2;
	}

	@Override
	public void setValues(Vector2 target, int tweenType, float[] newValues) {
		target.x = newValues[0];
		target.y = newValues[1];
	}
}
