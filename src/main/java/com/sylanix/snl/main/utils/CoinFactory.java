/*
 * Turns a dice move into board commands, one per cell stepped, plus one more when the landing cell
 * starts a ladder or snake. Each command carries its target index, cell-centre coordinates and
 * whether it is a normal, ladder or snake cell. getBoardCommandForIndex maps an index to a point
 * on the ten-column serpentine grid described by BoardDimension.
 */
package com.sylanix.snl.main.utils;

import com.sylanix.snl.main.GameConstants;
import com.sylanix.snl.main.data.BoardCommand;
import com.sylanix.snl.main.data.BoardDimension;

import java.util.ArrayList;
import java.util.List;

public class CoinFactory {

    /**
     * A move that would pass HOUSE_INDEX returns an empty list. Example: index 2 with 3 steps
     * gives normal commands for 3, 4 and 5, then a ladder command to 15.
     */
    public static List<BoardCommand> getBoardCommandsForCoinMove(int coinIndex, int steps, BoardDimension boardDimension) {

        List<BoardCommand> boardCommands = new ArrayList<>();

        if (coinIndex + steps <= GameConstants.HOUSE_INDEX) {

            for (int i = 0; i < steps; i++) {

                coinIndex++;
                boardCommands.add(getBoardCommandForIndex(coinIndex, boardDimension, BoardCommand.CommandResult.NORMAL_CELL));
            }

            // Only the final cell is checked, so passing over a snake or ladder mid-move does
            // nothing, and the jump target is not checked again.
            switch (coinIndex) {

                case 5:
                    boardCommands.add(getBoardCommandForIndex(15, boardDimension, BoardCommand.CommandResult.LADDER_CELL));
                    break;
                case 8:
                    boardCommands.add(getBoardCommandForIndex(30, boardDimension, BoardCommand.CommandResult.LADDER_CELL));
                    break;
                case 16:
                    boardCommands.add(getBoardCommandForIndex(4, boardDimension, BoardCommand.CommandResult.SNAKE_CELL));
                    break;
                case 18:
                    boardCommands.add(getBoardCommandForIndex(37, boardDimension, BoardCommand.CommandResult.LADDER_CELL));
                    break;
                case 27:
                    boardCommands.add(getBoardCommandForIndex(83, boardDimension, BoardCommand.CommandResult.LADDER_CELL));
                    break;
                case 39:
                    boardCommands.add(getBoardCommandForIndex(77, boardDimension, BoardCommand.CommandResult.LADDER_CELL));
                    break;
                case 44:
                    boardCommands.add(getBoardCommandForIndex(13, boardDimension, BoardCommand.CommandResult.SNAKE_CELL));
                    break;
                case 49:
                    boardCommands.add(getBoardCommandForIndex(66, boardDimension, BoardCommand.CommandResult.LADDER_CELL));
                    break;
                case 60:
                    boardCommands.add(getBoardCommandForIndex(21, boardDimension, BoardCommand.CommandResult.SNAKE_CELL));
                    break;
                case 71:
                    boardCommands.add(getBoardCommandForIndex(93, boardDimension, BoardCommand.CommandResult.LADDER_CELL));
                    break;
                case 76:
                    boardCommands.add(getBoardCommandForIndex(57, boardDimension, BoardCommand.CommandResult.SNAKE_CELL));
                    break;
                case 86:
                    boardCommands.add(getBoardCommandForIndex(65, boardDimension, BoardCommand.CommandResult.SNAKE_CELL));
                    break;
                case 91:
                    boardCommands.add(getBoardCommandForIndex(31, boardDimension, BoardCommand.CommandResult.SNAKE_CELL));
                    break;
                case 97:
                    boardCommands.add(getBoardCommandForIndex(23, boardDimension, BoardCommand.CommandResult.SNAKE_CELL));
                    break;
            }
        }

        return boardCommands;
    }

    public static BoardCommand getBoardCommandForIndex(int coinIndex, BoardDimension boardDimension, BoardCommand.CommandResult result) {

        BoardCommand boardCommand = new BoardCommand();

        boardCommand.isExecuted = false;
        boardCommand.targetIndex = coinIndex;
        boardCommand.result = result;

        // With ten cells per row, index 15 is row 1, column 5; the odd-row flip makes it column 4,
        // giving x plus 4.5 cell widths and y plus 1.5 cell heights.
        int rowIndex = coinIndex / 10;
        int columnIndex = coinIndex % 10;

        // Odd rows run right to left
        if (rowIndex % 2 == 1) {

            columnIndex = 9 - columnIndex;
        }

        // Adding half a cell centres the target; y grows with the row, so row 0 lies nearest
        // boardDimension.y.
        boardCommand.targetX = boardDimension.x + columnIndex * boardDimension.cellWidth + boardDimension.cellWidth * 0.5f;
        boardCommand.targetY = boardDimension.y + rowIndex * boardDimension.cellHeight + boardDimension.cellHeight * 0.5f;

        return boardCommand;
    }
}
