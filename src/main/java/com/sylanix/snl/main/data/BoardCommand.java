/*
 * Holds one board move: its target position and cell index, whether it has been executed, and
 * whether it lands on a snake, ladder or normal cell.
 */
package com.sylanix.snl.main.data;

public class BoardCommand {
	public static enum CommandResult
	{
		SNAKE_CELL, LADDER_CELL, NORMAL_CELL
	}
	
	public float targetX = 0;
	public float targetY = 0;
	public boolean isExecuted = true;
	public int targetIndex;
	public BoardCommand.CommandResult result;
	
	public String toString()
	{
		return "TargetX[" + targetX + "] TargetY[" + targetY + "] Status[" + isExecuted + "] Target Index[" + targetIndex + "]";
		
	}

}
