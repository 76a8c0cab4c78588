/*
 * Two board callbacks: coinIsMoved carries a home flag, and coinIsStepped takes no arguments.
 */
package com.sylanix.apps.ludov2.free.game.util;

public interface IBoardListener {

	public void coinIsMoved(boolean isHome);
	public void coinIsStepped();
}
