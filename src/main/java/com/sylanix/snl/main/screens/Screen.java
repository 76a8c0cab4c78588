/*
 * Defines the lifecycle hooks every screen must implement, plus online-event and touch hooks with
 * empty defaults. A screen overrides only the events it handles.
 */
package com.sylanix.snl.main.screens;

import com.sylanix.snl.main.data.PlayerData;

/**
 * Base of the older screens. The online events do nothing unless a screen overrides them.
 */
public abstract class Screen
{
	public abstract void createScreen();
	public abstract void start();
	public abstract void update(float delta);
	public abstract boolean isGameOver();
	public abstract void destroy();
	public abstract void handleExitEvent();

	public void setThisPlayerType(PlayerData.CoinType coinType){}
	public void diceThrownDataReceived(int result, float startPointX, float startPointY, float endPointX, float endPointY){}
	public void playerDisconnectionDataReceived(PlayerData.CoinType coinType){}

	/**
	 * The touch hooks return false by default, reporting the event as not handled.
	 */
	public boolean touchDown(int x, int y, int pointer, int button) {return false;}
	public boolean touchDragged(int x, int y, int pointer) {return false;}
	public boolean touchUp(int x, int y, int pointer, int button) {return false;}
}
