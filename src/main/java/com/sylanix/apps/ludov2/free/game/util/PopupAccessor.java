/*
 * Tween accessor for popup scale. It reads scaleX as the start value and writes both axes through
 * setScale, so the popup always ends up uniformly scaled.
 */
package com.sylanix.apps.ludov2.free.game.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.sylanix.apps.ludov2.free.game.actors.GamePopupWindow;

public class PopupAccessor implements TweenAccessor<GamePopupWindow> {
	
	@Override
	public int getValues(GamePopupWindow target, int tweenType, float[] returnValues) {
	    returnValues[0] = target.getScaleX();
	    return 1;
	}

	@Override
	public void setValues(GamePopupWindow target, int tweenType, float[] newValues) {
		target.setScale(newValues[0]);
	}
}
