/*
 * Holds shared rendering and game state in public fields and has no behaviour of its own. SnlGame
 * adds methods that forward to gameListener, so that field must be assigned before any of them is
 * called.
 */
package com.sylanix.snl.main;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.sylanix.snl.main.data.GameData;
import com.sylanix.snl.main.utils.IGameEventListener;

/**
 * State the older screens read through their _game field.
 */
public abstract class Game
{
	public float screenWidth;
	public float screenHeight;
	public SpriteCache spriteCache;
	public SpriteBatch spriteBatch;
	public OrthographicCamera camera;
	public GameData data;
	public IGameEventListener gameListener;
}
