/*
 * Describes one player by coin colour, controller type, coin index and name, with int get/set
 * pairs that turn the two enums into codes and back.
 */
package com.sylanix.snl.main.data;

public class PlayerData {
	public static enum CoinType
	{
		BLUE, RED, GREEN,YELLOW
	}
	
	public static enum PlayerType
	{
		
		USER, ANDROID, NONE 
	}
	
	public CoinType coinType;
	public PlayerType playerType;
	public int coinIndex;
	public String playerName;
	public int getPlayerType()
	{
		int type = 0;
		switch (playerType) {
		case USER:
			type = 0;
			break;
		case ANDROID:
			type = 1;
			break;
		case NONE:
			type = 2;
			break;
		}
		
		return type;
		
	}
	
	/**
	 * Codes other than 0 to 2 match no case and leave playerType unchanged.
	 */
	public void setPlayerType(int type)
	{
		switch (type) {
		case 0:
			playerType = PlayerData.PlayerType.USER;
			break;
		case 1:
			playerType = PlayerData.PlayerType.ANDROID;
			break;
		case 2:
			playerType = PlayerData.PlayerType.NONE;
			break;
		}
		
	}
	
	/**
	 * Codes run opposite to the enum order: blue 3, red 2, green 1, with yellow falling through to
	 * 0; these are the same codes GameData uses for turns.
	 */
	public int getCoinType()
	{
		int coin = 0;
		switch(coinType)
		{
		case BLUE:
			coin = 3;
			break;
		case RED:
			coin = 2;
			break;
		case GREEN:
			coin = 1;
			break;
		}
		
		return coin;
	}
	
	public void setCoinType(int type)
	{
		switch (type) {
		case 3:
			coinType = PlayerData.CoinType.BLUE;
			break;
		case 2:
			coinType = PlayerData.CoinType.RED;
			break;
		case 1:
			coinType = PlayerData.CoinType.GREEN;
			break;
		case 0:
			coinType = PlayerData.CoinType.YELLOW;
			break;
		}
		
	}

}
