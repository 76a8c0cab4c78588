/*
 * Draws one texture region stretched over the actor's current bounds, so position and size come
 * from the usual Actor setters. setTextureRegion swaps the picture, and the change shows on the
 * next draw call.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A screen button: one texture region stretched to the actor's bounds. Being a plain Actor,
 * stage.hit returns the button itself.
 */
public class GameButton extends Actor
{
	private TextureRegion textureRegion;
	
	public GameButton(TextureRegion textureRegion)
	{
		this.textureRegion = textureRegion;
	}
	
	public void setTextureRegion(TextureRegion textureRegion)
	{
		this.textureRegion = textureRegion;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		batch.draw(textureRegion, getX(), getY(), getWidth(), getHeight());
	}
}
