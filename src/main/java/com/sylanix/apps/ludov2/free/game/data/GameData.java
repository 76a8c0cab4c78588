/*
 * Keeps the user's settings and the four seats' player records, and moves them between three
 * forms: in-memory defaults from reset, a seat-only copy from getDuplicateData, and the flat
 * GameDataBT record of ints and strings used for Bluetooth exchange. The constructor builds no
 * player records, so reset, or assignment of all four PlayerData fields, must come before any
 * method that reads them, or a NullPointerException follows. Each enum's int code equals its
 * ordinal, so codes double as values() indices.
 */
package com.sylanix.apps.ludov2.free.game.data;

import com.sylanix.apps.ludov2.free.game.GameConstants;

public class GameData {

	// Users Settings Data //
	public BoardType boardType = BoardType.NOVICE;
	public boolean isSoundEnabled = true;
	public boolean isFlingEffectEnabled = true;
	public boolean isFasterDice = false;
	public boolean isRealDice = false;
	public boolean isMultiColorDice = true;

	public int magicDiceNo = 6;
	public boolean enterBoardWithMagicNo = false;

	public float coinMovingSpeed = 0.2f;

	public PlayerData greenPlayerData;
	public PlayerData redPlayerData;
	public PlayerData bluePlayerData;
	public PlayerData yellowPlayerData;

	/**
	 * Seat whose turn it is; it starts with green, and reset restores green.
	 */
	public CoinType whoIsTurnNow = CoinType.GREEN;

	/**
	 * Each color's value equals its ordinal, so getValue and values()[n] invert each other, e.g.
	 * RED gives 2 and values()[2] is RED.
	 */
	public static enum CoinType {
		YELLOW(0), GREEN(1), RED(2), BLUE(3);

		private final int value;

		private CoinType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public int getWhosTurnNow() {
		return whoIsTurnNow.getValue();
	}

	/**
	 * Takes a code as returned by getWhosTurnNow; anything outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException instead of being ignored.
	 */
	public void setWhosTurnNow(int whosTurnNow) {
		this.whoIsTurnNow = CoinType.values()[whosTurnNow];
	}

	public static enum BoardType {
		NOVICE(0), TRAINED(1), PRO(2);

		private final int value;

		private BoardType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public int getBoardType() {
		return boardType.getValue();
	}

	/**
	 * Same ordinal-indexed lookup as setWhosTurnNow, so only 0 to 2 are accepted.
	 */
	public void setBoardType(int boardTypeValue) {
		this.boardType = BoardType.values()[boardTypeValue];
	}

	public GameData() {
	};

	/**
	 * Sends every seat's coin back to the launch pad and fixes its seat position as green 0, red
	 * 1, blue 2 and yellow 3, the same mapping PlayerData.resetCoinIndices uses. All four records
	 * must already exist.
	 */
	public void resetPlayersData() {
		greenPlayerData.resetCoinIndex();
		greenPlayerData.coinPosition = 0;
		redPlayerData.resetCoinIndex();
		redPlayerData.coinPosition = 1;
		bluePlayerData.resetCoinIndex();
		bluePlayerData.coinPosition = 2;
		yellowPlayerData.resetCoinIndex();
		yellowPlayerData.coinPosition = 3;
	}

	/**
	 * Rebuilds all four player records as new objects, so references held to the old ones no
	 * longer track this data. Green becomes a local human, blue a system player, and red and
	 * yellow sit out.
	 */
	public void reset() {

		// Set Initial Values
		boardType = BoardType.PRO;

		isSoundEnabled = true;
		isFlingEffectEnabled = true;
		isFasterDice = false;
		isRealDice = false;
		isMultiColorDice = true;

		magicDiceNo = 6;
		enterBoardWithMagicNo = false;

		coinMovingSpeed = 0.2f;

		// Defaults
		greenPlayerData = new PlayerData(CoinType.GREEN);
		greenPlayerData.name = "Player 1";
		greenPlayerData.status = PlayerStatus.SELF;
		greenPlayerData.type = PlayerType.PLAYER;

		redPlayerData = new PlayerData(CoinType.RED);
		redPlayerData.name = "";
		redPlayerData.status = PlayerStatus.NOT_PLAYING;
		redPlayerData.type = PlayerType.NONE;

		bluePlayerData = new PlayerData(CoinType.BLUE);
		bluePlayerData.name = "Android";
		bluePlayerData.status = PlayerStatus.SELF;
		bluePlayerData.type = PlayerType.SYSTEM;

		yellowPlayerData = new PlayerData(CoinType.YELLOW);
		yellowPlayerData.name = "";
		yellowPlayerData.status = PlayerStatus.NOT_PLAYING;
		yellowPlayerData.type = PlayerType.NONE;

		// Runs only after the four records are built, because it dereferences each of them.
		resetPlayersData();

		whoIsTurnNow = CoinType.GREEN;
	}

	/**
	 * Produces a fresh GameData whose settings are reset defaults, not copies of this one's. Only
	 * each seat's name, status and type are carried over; coin positions and board indices come
	 * from reset.
	 */
	public GameData getDuplicateData() {
		GameData data = new GameData();
		data.reset();

		data.bluePlayerData.name = this.bluePlayerData.name;
		data.bluePlayerData.status = this.bluePlayerData.status;
		data.bluePlayerData.type = this.bluePlayerData.type;

		data.greenPlayerData.name = this.greenPlayerData.name;
		data.greenPlayerData.status = this.greenPlayerData.status;
		data.greenPlayerData.type = this.greenPlayerData.type;

		data.redPlayerData.name = this.redPlayerData.name;
		data.redPlayerData.status = this.redPlayerData.status;
		data.redPlayerData.type = this.redPlayerData.type;

		data.yellowPlayerData.name = this.yellowPlayerData.name;
		data.yellowPlayerData.status = this.yellowPlayerData.status;
		data.yellowPlayerData.type = this.yellowPlayerData.type;

		return data;

	}

	public enum PlayerStatus {
		SELF(0), OPPONENT(1), WON(2), NOT_PLAYING(3);

		private final int value;

		private PlayerStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum PlayerType {
		PLAYER(0), SYSTEM(1), NONE(2);

		private final int value;

		private PlayerType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Counts the seats that isPlaying accepts, so seats that have won or have type NONE are
	 * excluded; the result ranges from 0 to 4.
	 */
	public int getTotalPlayersPlaying() {
		int totalPlayers = 0;
		if (greenPlayerData.isPlaying()) {
			totalPlayers++;
		}
		if (redPlayerData.isPlaying()) {
			totalPlayers++;
		}
		if (bluePlayerData.isPlaying()) {
			totalPlayers++;
		}
		if (yellowPlayerData.isPlaying()) {
			totalPlayers++;
		}
		return totalPlayers;
	}

	/**
	 * Checks seats in the order blue, red, green, yellow and returns the first whose type is
	 * PLAYER and status SELF, or null when none matches. After reset this is green, since blue is
	 * SYSTEM.
	 */
	public PlayerData getSelfOnlinePlayerData() {
		if (bluePlayerData.isPlayerSelf()) {
			return bluePlayerData;
		}
		if (redPlayerData.isPlayerSelf()) {
			return redPlayerData;
		}
		if (greenPlayerData.isPlayerSelf()) {
			return greenPlayerData;
		}
		if (yellowPlayerData.isPlayerSelf()) {
			return yellowPlayerData;
		}
		return null;
	}

	/**
	 * Flattens the enums into their int codes and copies the names. The dice options and the turn
	 * are included, but the sound, dice style and coin speed settings are not.
	 */
	public GameDataBT getBluetoothData() {
		GameDataBT bluetoothData = new GameDataBT();

		bluetoothData.boardType = this.boardType.getValue();
		bluetoothData.greenPlayerName = this.greenPlayerData.name;
		bluetoothData.greenPlayerType = this.greenPlayerData.type.getValue();
		bluetoothData.greenPlayerStatus = this.greenPlayerData.status
				.getValue();
		bluetoothData.redPlayerName = this.redPlayerData.name;
		bluetoothData.redPlayerType = this.redPlayerData.type.getValue();
		bluetoothData.redPlayerStatus = this.redPlayerData.status.getValue();
		bluetoothData.bluePlayerName = this.bluePlayerData.name;
		bluetoothData.bluePlayerType = this.bluePlayerData.type.getValue();
		bluetoothData.bluePlayerStatus = this.bluePlayerData.status.getValue();
		bluetoothData.yellowPlayerName = this.yellowPlayerData.name;
		bluetoothData.yellowPlayerType = this.yellowPlayerData.type.getValue();
		bluetoothData.yellowPlayerStatus = this.yellowPlayerData.status
				.getValue();

		bluetoothData.whoIsTurnNow = this.whoIsTurnNow.getValue();
		bluetoothData.magicDiceNo = this.magicDiceNo;
		bluetoothData.enterBoardWithMagicNo = this.enterBoardWithMagicNo;

		return bluetoothData;
	}

	/**
	 * Applies a received record to the existing player objects, so all four must already exist.
	 * The received boardType is not read; the board is set to PRO. Each coin is returned to the
	 * launch pad and seated at its fixed position.
	 */
	public void setBluetoothData(GameDataBT bluetoothData) {

		// Set Initial Values
		boardType = BoardType.PRO;

		// Unknown type or status codes fall back to NONE and NOT_PLAYING through the helpers
		// below, which leaves that seat out of play rather than failing.
		yellowPlayerData.name = bluetoothData.yellowPlayerName;
		yellowPlayerData.type = getPlayerType(bluetoothData.yellowPlayerType);
		yellowPlayerData.status = getPlayerStatus(bluetoothData.yellowPlayerStatus);
		yellowPlayerData.coinPosition = 3;
		yellowPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;

		bluePlayerData.name = bluetoothData.bluePlayerName;
		bluePlayerData.type = getPlayerType(bluetoothData.bluePlayerType);
		bluePlayerData.status = getPlayerStatus(bluetoothData.bluePlayerStatus);
		bluePlayerData.coinPosition = 2;
		bluePlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;

		redPlayerData.name = bluetoothData.redPlayerName;
		redPlayerData.type = getPlayerType(bluetoothData.redPlayerType);
		redPlayerData.status = getPlayerStatus(bluetoothData.redPlayerStatus);
		redPlayerData.coinPosition = 1;
		redPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;

		greenPlayerData.name = bluetoothData.greenPlayerName;
		greenPlayerData.type = getPlayerType(bluetoothData.greenPlayerType);
		greenPlayerData.status = getPlayerStatus(bluetoothData.greenPlayerStatus);
		greenPlayerData.coinPosition = 0;
		greenPlayerData.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;

		// A turn code outside 0 to 3 matches no case and keeps the current turn.
		switch (bluetoothData.whoIsTurnNow) {
		case 0:
			whoIsTurnNow = CoinType.YELLOW;
			break;
		case 1:
			whoIsTurnNow = CoinType.GREEN;
			break;
		case 2:
			whoIsTurnNow = CoinType.RED;
			break;
		case 3:
			whoIsTurnNow = CoinType.BLUE;
			break;
		}

		this.magicDiceNo = bluetoothData.magicDiceNo;
		this.enterBoardWithMagicNo = bluetoothData.enterBoardWithMagicNo;
		// Real dice are switched off for a received game, whatever the local setting was.
		this.isRealDice = false;
	}

	/**
	 * Unlike the values()[n] lookups, this switch never throws; for example, code 7 matches no
	 * case and returns NOT_PLAYING.
	 */
	private PlayerStatus getPlayerStatus(int playerStatus) {

		switch (playerStatus) {
		case 0:
			return PlayerStatus.SELF;
		case 1:
			return PlayerStatus.OPPONENT;
		case 2:
			return PlayerStatus.WON;
		case 3:
			return PlayerStatus.NOT_PLAYING;

		}

		return PlayerStatus.NOT_PLAYING;
	}

	/**
	 * Follows the same pattern as getPlayerStatus, with unknown codes mapped to NONE.
	 */
	private PlayerType getPlayerType(int playerType) {
		switch (playerType) {
		case 0:
			return PlayerType.PLAYER;
		case 1:
			return PlayerType.SYSTEM;
		case 2:
			return PlayerType.NONE;

		}

		return PlayerType.NONE;
	}

}
