/*
 * Lets the tween engine animate only an actor's x position: one value is read and written,
 * whatever the tween type.
 */
package com.sylanix.snl.main.utils;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorAccessor implements TweenAccessor<Actor> {

    @Override
    public int getValues(Actor actor, int tweenType, float[] values) {

        values[0] = actor.getX();
        return 1;
    }

    @Override
    public void setValues(Actor actor, int tweenType, float[] values) {

        actor.setX(values[0]);
    }
}
