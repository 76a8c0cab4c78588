/*
 * Each method passes its arguments to gameListener unchanged. If gameListener is still null, these
 * calls throw a NullPointerException.
 */
package com.sylanix.snl.main;

/**
 * The older game: hands the online screen's events on to its listener.
 */
public class SnlGame extends Game
{
	public void thisPlayerHasWonOnlineMatch(int opponentsLeft)
	{
		gameListener.youHaveWonOnlineMatch(opponentsLeft);
	}

	public void sendDiceThrownData(int result, float startPointX, float startPointY, float endPointX, float endPointY)
	{
		gameListener.sendDiceThrownData(result, startPointX, startPointY, endPointX, endPointY);
	}
}
