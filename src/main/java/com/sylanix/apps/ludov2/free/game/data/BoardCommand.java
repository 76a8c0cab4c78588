package com.sylanix.apps.ludov2.free.game.data;

public class BoardCommand {
	public CommandResult result;
	// If result is ladder or snake, then we can use the below value
	public int targetIndex;
	public float targetX = 0;
	public float targetY = 0;
	public boolean isExecuted = false;
	public boolean isLeftMoving = false;

	/**
	 * toString omits result and isLeftMoving, so log lines do not show the cell kind.
	 */
	@Override
	public String toString() {
		return "TargetX[" + targetX + "] TargetY[" + targetY + "] Status["
				+ isExecuted + "] Target Index[" + targetIndex + "]";
	}

	public static enum CommandResult {
		SNAKE_CELL, LADDER_CELL, NORMAL_CELL;
	}
}
