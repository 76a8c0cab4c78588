/*
 * Looks up the region by name through ImageLoader and starts the drawn size at the region's pixel
 * size. The public fields may then be changed freely to move or scale the sprite.
 */
package com.sylanix.snl.main.sprites;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

/**
 * An atlas region with the place and size it is drawn at.
 */
public class GameSprite
{
	public TextureRegion skin;
	public float x, y, width, height;

	public GameSprite(String regionName, float x, float y)
	{
		skin = ImageLoader.getTexture(regionName);
		this.x = x;
		this.y = y;
		width = skin.getRegionWidth();
		height = skin.getRegionHeight();
	}
}
