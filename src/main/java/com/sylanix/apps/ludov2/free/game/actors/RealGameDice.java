/*
 * Draws the dice in the colour of the current player and answers hit tests against its own bounds;
 * setCurrentDiceSkin must be called before the first draw.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.game.data.GameData;

public class RealGameDice extends Actor {

	private TextureRegion	greenDiceSkin;

	private TextureRegion	redDiceSkin;

	private TextureRegion	blueDiceSkin;

	private TextureRegion	yellowDiceSkin;

	private TextureRegion	currentDiceSkin;

	public RealGameDice(TextureRegion greenSkin, TextureRegion redSkin, TextureRegion blueSkin,
			TextureRegion yellowSkin) {
		this.greenDiceSkin = greenSkin;
		this.redDiceSkin = redSkin;
		this.blueDiceSkin = blueSkin;
		this.yellowDiceSkin = yellowSkin;
	}

	/**
	 * A coin type without a matching case leaves the previous skin in place.
	 */
	public void setCurrentDiceSkin(GameData.CoinType coinType) {
		switch (coinType) {
			case BLUE:
				currentDiceSkin = blueDiceSkin;
				break;

			case GREEN:
				currentDiceSkin = greenDiceSkin;
				break;

			case RED:
				currentDiceSkin = redDiceSkin;
				break;

			case YELLOW:
				currentDiceSkin = yellowDiceSkin;
				break;

			default:
				break;
		}
	}

	/**
	 * The bounds are inclusive on all four edges and use the same coordinates as the actor's
	 * position.
	 */
	public boolean isTouched(float screenX, float screenY) {
		return screenX >= getX() && screenX <= getX() + getWidth() && screenY >= getY()
				&& screenY <= getY() + getHeight();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(currentDiceSkin, getX(), getY(), getWidth(), getHeight());
	}
}
