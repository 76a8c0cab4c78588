/*
 * Holds the shared game settings and state: four players' data, whose turn it is, the chosen
 * board, and option flags with their defaults. The turn and the board each have an int get/set
 * pair that maps the enum to a code and back, so a stored code round-trips to the same enum.
 * moveToNextBoard and moveToPrevBoard step through the nine boards by passing through that board
 * pair.
 */
package com.sylanix.snl.main.data;

public class GameData {
	public static enum BoardType
	{
		BEACH, COLORS, EGG_PLANT, GARDEN, GREEN, HIGHWAYS,PINK, VINTAGE, WOOD
	}
	
	public PlayerData greenPlayerData;
	public PlayerData redPlayerData;
	public PlayerData bluePlayerData;
	public PlayerData yellowPlayerData;
	public PlayerData.CoinType whoIsTurnNow;
	
	public BoardType boardType = BoardType.EGG_PLANT;
	public boolean isSoundEnabled = true;
	public boolean isFlingEffectEnabled = true;
	public boolean isRealDice = false;
	public boolean isMultiColorDice = true;
	public int magicDiceNo = 6;
	public float coinMovingSpeed = 0.2f;
	public int totalWinsSoFar = 0;
	
	/**
	 * Green is 1, red 2 and blue 3; yellow falls through to the initial 0, which matches
	 * setWhosTurnNow(0). A null whoIsTurnNow makes the switch throw NullPointerException.
	 */
	public int getWhosTurnNow()
	{
		int turn = 0;
		switch(whoIsTurnNow)
		{
		case GREEN:
			turn = 1;
			break;
		case RED:
			turn = 2;
			break;
		case BLUE:
			turn = 3;
			break;
		}
		
		return turn;
	}
	
	/**
	 * Codes outside 0 to 3 match no case, so the current turn stays unchanged.
	 */
	public void setWhosTurnNow(int whosturn)
	{
		switch(whosturn)
		{
		case 1:
			whoIsTurnNow = PlayerData.CoinType.GREEN;
			break;
		case 2:
			whoIsTurnNow = PlayerData.CoinType.RED;
			break;
		case 3:
			whoIsTurnNow = PlayerData.CoinType.BLUE;
			break;
		case 0:
			whoIsTurnNow = PlayerData.CoinType.YELLOW;
			break;
		}
		
	}
	
	/**
	 * Adds one to the board index and wraps anything above 8 (WOOD) to 0.
	 */
	public void moveToNextBoard()
	{
		int currentBoardIndex = this.getBoardType();
		currentBoardIndex++;
		if(currentBoardIndex > 8)
		{
			currentBoardIndex = 0;
		}
		
		this.setBoardType(currentBoardIndex);
	}

	/**
	 * Subtracts one from the board index and wraps below 0 to 8 (WOOD).
	 */
	public void moveToPrevBoard()
	{
		int currentBoardIndex = this.getBoardType();
		currentBoardIndex--;
		if(currentBoardIndex < 0)
		{
			currentBoardIndex = 8;
		}
		
		this.setBoardType(currentBoardIndex);
	}

	/**
	 * Codes follow the enum's declaration order, from BEACH as 0 to WOOD as 8; for example, the
	 * default EGG_PLANT is 2, so moveToNextBoard moves to 3, GARDEN.
	 */
	public int getBoardType()
	{
		int board = 0;
		switch(boardType)
		{
		case BEACH:
			board = 0;
			break;
		case COLORS:
			board = 1;
			break;
		case EGG_PLANT:
			board = 2;
			break;
		case GARDEN:
			board = 3;
			break;
		case GREEN:
			board = 4;
			break;
		case HIGHWAYS:
			board = 5;
			break;
		case PINK:
			board = 6;
			break;
		case VINTAGE:
			board = 7;
			break;
		case WOOD:
			board = 8;
			break;
		}
		
		return board;
	}
	
	/**
	 * Codes outside 0 to 8 leave boardType unchanged, so the wrap in the two move methods is what
	 * keeps every step landing on a real board.
	 */
	public void setBoardType(int board)
	{
		switch(board)
		{
		case 0:
			boardType = BoardType.BEACH;
			break;
		case 1:
			boardType = BoardType.COLORS;
			break;
		case 2:
			boardType = BoardType.EGG_PLANT;
			break;
		case 3:
			boardType = BoardType.GARDEN;
			break;
		case 4:
			boardType = BoardType.GREEN;
			break;
		case 5:
			boardType = BoardType.HIGHWAYS;
			break;
		case 6:
			boardType = BoardType.PINK;
			break;
		case 7:
			boardType = BoardType.VINTAGE;
			break;
		case 8:
			boardType = BoardType.WOOD;
			break;
		}
	}
	
}
