/*
 * Describes one seat: identity fields, player type and status, coin color, seat position and the
 * coin's board index. Its predicates combine type and status to decide whether a seat plays, is
 * the local human, or has a coin on the board. reset, mute and resetCoinIndices each clear a
 * different subset of these fields.
 */
package com.sylanix.apps.ludov2.free.game.data;

import com.sylanix.apps.ludov2.free.game.GameConstants;

import java.io.Serializable;

public class PlayerData implements Serializable {

	public String id = "";
	public String name;
	public String avatarURI = "";
	public GameData.PlayerType type;
	public GameData.PlayerStatus status;
	public GameData.CoinType coinType;
	public int coinPosition;
	public int coinBoardIndex;

	private PlayerData() {
	}

	/**
	 * A new record's coin starts on the launch pad. Type and status stay null until set, so
	 * getPlayerStatus and getPlayerType throw a NullPointerException before then.
	 */
	public PlayerData(GameData.CoinType coinType) {
		this.coinType = coinType;
		this.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
	}

	/**
	 * Takes the seat out of play and returns the coin to the launch pad, but keeps the name and
	 * seat position; mute instead clears the name and leaves the board index.
	 */
	public void reset() {
		this.type = GameData.PlayerType.NONE;
		this.status = GameData.PlayerStatus.NOT_PLAYING;
		this.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
	}

	public void resetCoinIndices() {
		this.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
		switch (this.coinType) {
		case GREEN:
			this.coinPosition = 0;
			break;

		case RED:
			this.coinPosition = 1;
			break;

		case BLUE:
			this.coinPosition = 2;
			break;

		case YELLOW:
			this.coinPosition = 3;
			break;
		}
	}

	public int getPlayerStatus() {
		return status.getValue();
	}

	/**
	 * Each status's value equals its index, so this inverts getPlayerStatus; codes outside 0 to 3
	 * throw.
	 */
	public void setPlayerStatus(int playerStatus) {
		this.status = GameData.PlayerStatus.values()[playerStatus];
	}

	public int getPlayerType() {
		return type.getValue();
	}

	public void setPlayerType(int playerType) {
		this.type = GameData.PlayerType.values()[playerType];
	}

	public int getCoinType() {
		return coinType.getValue();
	}

	public void setCoinType(int coinType) {
		this.coinType = GameData.CoinType.values()[coinType];
	}

	public boolean hasWon() {
		return this.status == GameData.PlayerStatus.WON;
	}

	public boolean isPlayerSelf() {
		return this.type == GameData.PlayerType.PLAYER
				&& this.status == GameData.PlayerStatus.SELF;
	}

	public boolean isPlayerTypePlayer() {
		return this.type == GameData.PlayerType.PLAYER;
	}

	public boolean isPlaying() {
		return this.type != GameData.PlayerType.NONE
				&& this.status != GameData.PlayerStatus.NOT_PLAYING
				&& this.status != GameData.PlayerStatus.WON;
	}

	public boolean isPlayingWithCoinOnBoard() {
		// Both bounds are strict, so a coin still on the launch pad or already at the house index
		// does not count.
		return (isPlaying() && coinBoardIndex > GameConstants.LAUNCH_PAD_INDEX && coinBoardIndex < GameConstants.HOUSE_INDEX);
	}

	public void resetCoinIndex() {
		coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
	}

	public void setData(String playerNamePar, GameData.PlayerType playerTypePar,
			GameData.PlayerStatus playerStatusPar, int coinPositionPar, String avatarPar) {
		// Names over 12 characters keep their first 11 and gain "..", so a 15-character name
		// becomes 13 characters; a null name throws.
		if (playerNamePar.length() > 12) {
			name = playerNamePar.substring(0, 11) + "..";
		} else {
			name = playerNamePar;
		}
		type = playerTypePar;
		status = playerStatusPar;
		coinPosition = coinPositionPar;
		avatarURI = avatarPar;
	}

	public void mute() {
		this.name = "";
		this.type = GameData.PlayerType.NONE;
		this.status = GameData.PlayerStatus.NOT_PLAYING;
	}
}
