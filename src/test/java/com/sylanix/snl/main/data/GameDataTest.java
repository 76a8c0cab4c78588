/*
 * Checks that WOOD follows VINTAGE and BEACH follows WOOD in the board order, and that moving back
 * from BEACH gives WOOD.
 */
package com.sylanix.snl.main.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The older game's data: the board selection. */
public class GameDataTest {

    @Test
    public void boardsCycleThroughWoodBothWays() {
        GameData data = new GameData();
        data.boardType = GameData.BoardType.VINTAGE;
        data.moveToNextBoard();
        assertEquals(GameData.BoardType.WOOD, data.boardType);
        data.moveToNextBoard();
        assertEquals(GameData.BoardType.BEACH, data.boardType);
        data.moveToPrevBoard();
        assertEquals(GameData.BoardType.WOOD, data.boardType);
    }
}
