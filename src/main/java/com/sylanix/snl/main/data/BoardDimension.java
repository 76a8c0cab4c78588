/*
 * Gives the board's rectangle and makes each cell one tenth of its width and height; for example,
 * a width of 720 gives a cell width of 72.
 */
package com.sylanix.snl.main.data;

import com.badlogic.gdx.math.Rectangle;

public class BoardDimension extends Rectangle {
	private static final long serialVersionUID = 1L;
	public float cellWidth;	
	public float cellHeight;	
	
	public BoardDimension(float x, float y, float width, float height) {
		super(x, y, width, height);
		this.cellWidth = width * 0.1f;
		this.cellHeight = height * 0.1f;
	}

}
