/*
 * Scene2d actor for one coin: it keeps a texture region and a colour type, draws the region
 * stretched to its own bounds, and offers a rectangle hit test.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.game.data.GameData;

public class GameCoin extends Actor
{
	private TextureRegion skin;
	private GameData.CoinType coinType;
	
	public GameCoin(TextureRegion texture, GameData.CoinType coinType)
	{
		skin = texture;
		this.coinType = coinType;
	}
	
	public GameData.CoinType getCoinType()
	{
		return coinType;
	}
	
	public void setSkin(TextureRegion skin)
	{
		this.skin = skin;
	}
	
	public TextureRegion getSkin()
	{
		return skin;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		batch.draw(skin, getX(), getY(), getWidth(), getHeight());
	}
	
	/**
	 * Edges count as hits, and x, y must be in the parent's space like getX()/getY(). Example: a
	 * 30×30 coin at (10,20) accepts (40,50) but not (40.1,50).
	 */
	public boolean isTouched(float x, float y)
	{
		if(x >= getX() && x <= getX() + getWidth() && 
				y >= getY() && y <= getY() + getHeight())
		{
			return true;
		}
		return false;
	}
	
}
