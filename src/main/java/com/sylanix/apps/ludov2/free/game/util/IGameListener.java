/*
 * Callbacks from the game to its host: wins, game over, dice throws, turn prompts, online
 * outcomes, popup requests, button presses, score changes and messages. SnlGame calls
 * screenDimensionsSet once in create, passing the backbuffer size.
 */
package com.sylanix.apps.ludov2.free.game.util;

import com.sylanix.apps.ludov2.free.game.data.GameData;

public interface IGameListener {

	public void playerHasWon(GameData.CoinType coinType, boolean isComputer, boolean isOnlineSelf);
	public void gameOver();
	public void diceIsThrown(int diceValue, boolean isSelfPlayer);
	public void gameStarted();
	public void opponentToRollDice(GameData.CoinType coinType);
	public void selfPlayerToRollDice();
	public void onlineEventDiceIsThrown(int diceValue, float startX, float startY, float endX, float endY);
	public void onlinePlayerSelfHasWon(int playersStillPlaying);
	public void showChatDialog();
	public void showExitPopup();
	public void showLastOpponentDropPopup(int totalOpponentsDropped);
	public void showSelfPlayerDropPopup();
	public void exitPressed();
	public void displayMessage(String message, MessageLocation messagePosition); 
	public void screenDimensionsSet(float width, float height);
	public void ratingButtonPressed();
	public void statsButtonPressed();
	public void scoreUpdated();
	
	/**
	 * Where displayMessage places its text.
	 */
	enum MessageLocation {
		
		TOP,
		BOTTOM,
		MIDDLE;
	}
}
