/*
 * Turns board positions into BoardCommand targets for coin animation. getBoardCommandsForCoinMove
 * builds an ordered list: one normal-cell command per step, then at most one ladder or snake jump
 * taken from the board type's table. Each of those commands gets its coordinates from
 * getBoardCommandForIndex, which maps a cell index onto a zigzag grid. getBoardCommandForLaunch
 * places a coin by id along the bottom edge, and getBoardCommandForHome places it at the top of
 * the bounds.
 */
package com.sylanix.apps.ludov2.free.game.util;

import com.sylanix.apps.ludov2.free.game.GameConstants;
import com.sylanix.apps.ludov2.free.game.data.BoardCommand;
import com.sylanix.apps.ludov2.free.game.data.BoardCommand.CommandResult;
import com.sylanix.apps.ludov2.free.game.data.BoardData;

import java.util.ArrayList;
import java.util.List;

public class CoinFactory {

	/**
	 * Returns commands in play order. A move that would pass HOUSE_INDEX adds no step commands and
	 * leaves currentIndex as it was. Example on NOVICE from 0 with moves 2: steps to 1 and 2, then
	 * cell 2 adds a LADDER_CELL command to 10, giving three commands.
	 */
	public static List<BoardCommand> getBoardCommandsForCoinMove(int currentIndex, int moves, BoardData data, float actorHeight){
		
		List<BoardCommand> listOfCommands = new ArrayList<BoardCommand>();
		
		// Add regular steps
		if((currentIndex + moves) <= GameConstants.HOUSE_INDEX){
			for(int move = 0 ; move < moves ; move++){
				// The pre-increment makes the first step target currentIndex + 1. It also leaves
				// currentIndex on the final cell for the jump lookup below.
				BoardCommand command = getBoardCommandForIndex(++currentIndex, data, CommandResult.NORMAL_CELL, actorHeight);
				listOfCommands.add(command);
			}
		}
		
		// Add any ladders or snakes
		switch(data.boardType){
		case NOVICE:
			switch(currentIndex){
				case 2:
					listOfCommands.add(getBoardCommandForIndex(10, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 13:
					listOfCommands.add(getBoardCommandForIndex(4, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 15:
					listOfCommands.add(getBoardCommandForIndex(27, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 19:
					listOfCommands.add(getBoardCommandForIndex(31, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 22:
					listOfCommands.add(getBoardCommandForIndex(18, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 32:
					listOfCommands.add(getBoardCommandForIndex(21, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
			}
			break;
		case TRAINED:
			switch(currentIndex){
				case 3:
					listOfCommands.add(getBoardCommandForIndex(16, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 14:
					listOfCommands.add(getBoardCommandForIndex(57, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 18:
					listOfCommands.add(getBoardCommandForIndex(36, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 22:
					listOfCommands.add(getBoardCommandForIndex(4, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 28:
					listOfCommands.add(getBoardCommandForIndex(15, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 32:
					listOfCommands.add(getBoardCommandForIndex(45, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 39:
					listOfCommands.add(getBoardCommandForIndex(25, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 40:
					listOfCommands.add(getBoardCommandForIndex(55, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 50:
					listOfCommands.add(getBoardCommandForIndex(37, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 60:
					listOfCommands.add(getBoardCommandForIndex(17, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
			}
			break;
		case PRO:
			switch(currentIndex){
				case 5:
					listOfCommands.add(getBoardCommandForIndex(15, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 8:
					listOfCommands.add(getBoardCommandForIndex(30, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 16:
					listOfCommands.add(getBoardCommandForIndex(4, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 18:
					listOfCommands.add(getBoardCommandForIndex(37, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 27:
					listOfCommands.add(getBoardCommandForIndex(83, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 39:
					listOfCommands.add(getBoardCommandForIndex(77, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 44:
					listOfCommands.add(getBoardCommandForIndex(13, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 49:
					listOfCommands.add(getBoardCommandForIndex(66, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 60:
					listOfCommands.add(getBoardCommandForIndex(21, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 71:
					listOfCommands.add(getBoardCommandForIndex(93, data, CommandResult.LADDER_CELL, actorHeight));
					break;
				case 76:
					listOfCommands.add(getBoardCommandForIndex(57, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 86:
					listOfCommands.add(getBoardCommandForIndex(65, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 91:
					listOfCommands.add(getBoardCommandForIndex(31, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
				case 97:
					listOfCommands.add(getBoardCommandForIndex(23, data, CommandResult.SNAKE_CELL, actorHeight));
					break;
			}
			break;
		// Board types without a table add no jump.
		default:
			break;
		
		}
		return listOfCommands;
	}
	
	/**
	 * Maps a cell index to coordinates: row = index / totalCols and col = index % totalCols, with
	 * alternate rows mirrored so the path zigzags.
	 */
	public static BoardCommand getBoardCommandForIndex(int targetIndex, BoardData data, CommandResult result, float actorHeight){
		BoardCommand command = new BoardCommand();
		command.isExecuted = false;
		command.targetIndex = targetIndex;
		command.result = result;
		
		int targetRow = targetIndex / data.totalCols;
		int targetCol = targetIndex % data.totalCols;
		// A left start mirrors odd rows. A right start mirrors even rows and sets isLeftMoving for
		// them; only that branch writes isLeftMoving. With 10 columns and a left start, index 13
		// is row 1, col 3, mirrored to col 6.
		if(data.isStartingAtLeft){
			if((targetRow % 2) == 1){
				targetCol = (data.totalCols - targetCol - 1);
			}
		} else {
			if((targetRow % 2) == 0){
				targetCol = (data.totalCols - targetCol - 1);
				command.isLeftMoving = true;
			} else {
				command.isLeftMoving = false;
			}
		}
		// X centers the coin in its column using coinSize, and Y centers it in its row using
		// actorHeight, without adding bounds.y. Example: bounds.x 0, cellWidth 48, coinSize 32 and
		// col 6 give 288 + 8 = 296.
		command.targetX = data.bounds.x + (targetCol * data.cellWidth) + ((data.cellWidth - data.coinSize) * 0.5f);
		command.targetY = (targetRow * data.cellHeight) + ((data.cellHeight - actorHeight) * 0.5f);
		
		return command;
	}
	
	/**
	 * A left start lines coins up from the left edge with a quarter-coin margin and a 1.25-coin
	 * pitch. A right start lines them up leftward from the right edge. With coinSize 40, left coin
	 * 0 is at bounds.x + 10 and coin 1 at bounds.x + 60; right coin 0 is at the right edge - 50.
	 */
	public static BoardCommand getBoardCommandForLaunch(int coinId, BoardData data){
		BoardCommand command = new BoardCommand();
		command.isExecuted = false;
		if(data.isStartingAtLeft){
			command.targetX = data.bounds.x + (data.coinSize * 0.25f) + (coinId * (data.coinSize * 1.25f));
		} else {
			command.targetX = data.bounds.x + data.bounds.width - ((coinId + 1) * (data.coinSize * 1.25f)); 
		} 
		command.targetY = 0f;
		return command;
	}
	
	/**
	 * 0.0972 is twice 0.0486, so coin k sits at (2k + 1) * 0.0486 of the width, not shifted by
	 * bounds.x. A width of 480 gives about 23.3 for coin 0 and 70.0 for coin 1.
	 */
	public static BoardCommand getBoardCommandForHome(int coinId, BoardData data){
		BoardCommand command = new BoardCommand();
		command.isExecuted = false;
		command.targetX = (data.bounds.width * 0.0486f) + (coinId * (data.bounds.width * 0.0972f)); 
		command.targetY = data.bounds.height;
		return command;
	}
}
