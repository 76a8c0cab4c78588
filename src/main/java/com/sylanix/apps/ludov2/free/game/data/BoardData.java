/*
 * Holds one board's layout: its type, pixel bounds, grid size, coin size and home cell index. Cell
 * dimensions are derived once from the bounds and the grid counts. The no-argument form leaves the
 * grid at zero, the bounds empty and the home index at 99.
 */
package com.sylanix.apps.ludov2.free.game.data;

import com.badlogic.gdx.math.Rectangle;

public class BoardData {

	public GameData.BoardType boardType = GameData.BoardType.NOVICE;
	public Rectangle bounds = new Rectangle();
	public boolean isStartingAtLeft = false;

	public float cellWidth = 0;
	public float cellHeight = 0;
	public float coinSize = 0;

	public int totalCols = 0;
	public int totalRows = 0;

	public int boardHomeIndex = 99;

	public BoardData() {
		this.totalCols = 0;
		this.totalRows = 0;
		this.isStartingAtLeft = false;
	}

	public BoardData(GameData.BoardType boardType, Rectangle bounds, int totalRows,
			int totalCols, boolean isStartingAtLeft, float coinSize,
			int boardHomeIndex) {
		this.boardType = boardType;
		this.bounds = bounds;
		this.totalCols = totalCols;
		this.totalRows = totalRows;
		this.isStartingAtLeft = isStartingAtLeft;

		// Cell size is the bounds split evenly over the grid, e.g. 600 wide over 10 columns gives
		// 60. It is computed only here, so later edits to the passed Rectangle do not update it.
		// Zero columns or rows give an infinite or NaN float rather than an exception.
		this.cellWidth = bounds.width / totalCols;
		this.cellHeight = bounds.height / totalRows;
		this.coinSize = coinSize;
		this.boardHomeIndex = boardHomeIndex;
	}
}
