/*
 * Carries one move's start and end points together with its dice result.
 */
package com.sylanix.apps.ludov2.free.game.data;

public class OnlineCommand {
	public float startPointX;
	public float startPointY;
	public float endPointX;
	public float endPointY;
	public int diceResult;
}
