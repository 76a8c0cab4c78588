/*
 * Dice callbacks: a start notice, and a finish notice that carries the rolled value.
 */
package com.sylanix.apps.ludov2.free.game.util;

public interface IDiceActionListener {

	public void diceRollingStarted();
	public void diceRollingFinished(int rolledValue);
}
