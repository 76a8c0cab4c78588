/*
 * Base screen on top of libGDX's Screen interface. Lifecycle, input and online-event hooks default
 * to doing nothing or returning false. Subclasses must supply init, update, destroy, the dice-move
 * check, scoring and the three popup answers. Game.setScreen calls init on entering and destroy on
 * leaving, so per-screen setup and teardown belong there.
 */
package com.sylanix.apps.ludov2.free.game;

import com.badlogic.gdx.Gdx;
import com.sylanix.apps.ludov2.free.game.data.GameData;

public abstract class Screen implements com.badlogic.gdx.Screen
{
	public abstract void init();
	public abstract void update(float delta);
	public void render(float delta){}
	public abstract void destroy();
	public void backPressedByUser(){}
	
	public void resize(int width,int height){}
	public void show(){}

	public void onlineEventDiceIsThrown(int diceResult, float startPointX, float startPointY, float endPointX, float endPointY){}
	public void onlineEventAllPlayersJoined(){}
	public void onlineEventSelfGotDisconnected(){}
	public void onlineEventOpponentGotDisconnected(int coinTypeDropped){}
	public abstract boolean canMoveCoinsForDiceResult(int diceResult);
	public abstract float getPlayerScore(GameData.CoinType coinType);
	public boolean isGameOver(){return false;}

	public abstract void popupExitPressed(boolean isYes);
	public abstract void popupLastOpponentDropPressed(boolean isYes);
	public abstract void popupSelfPlayerDropPressed(boolean isYes);
	public void popupNewMessage(){}
	
	public void hide(){}
	public void pause(){}
	public void resume(){}
	public void dispose(){}
	
	/**
	 * Touch handlers return false, meaning not handled, unless a subclass overrides them.
	 */
	public boolean touchDown (int x, int y, int pointer, int button) {return false;}
	public boolean touchDragged (int x, int y, int pointer) {return false;}
	public boolean touchUp (int x, int y, int pointer, int button) {return false;}
	public boolean touchMoved (int x, int y) {return false;}
	
	/**
	 * Full window size in pixels from Gdx.graphics, not a camera or viewport size.
	 */
	public float getWidth(){return Gdx.graphics.getWidth();}
	public float getHeight(){return Gdx.graphics.getHeight();}
	
}
