/*
 * Represents one player's single coin on the board as a scene2d group: init() loads the skins for
 * this coin colour and board level, creates the coin, places it from the shared PlayerData and
 * adds it as a child. moveCoin() asks CoinFactory for one BoardCommand per step and chains them
 * into a tween timeline. That timeline runs only when act() advances the private TweenManager.
 * Per-step callbacks change the coin's direction skin and notify the GameBoard, and the timeline's
 * end callback (onEvent) checks for the home cell and reports the finished move. Status changes
 * write straight into the public PlayerData.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.sylanix.apps.ludov2.free.game.GameConstants;
import com.sylanix.apps.ludov2.free.game.data.BoardCommand;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;
import com.sylanix.apps.ludov2.free.game.util.CoinAccessor;
import com.sylanix.apps.ludov2.free.game.util.CoinFactory;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

import java.util.List;

public class GamePlayer extends Group implements TweenCallback {

	private GameCoin				gameCoin;

	private List<BoardCommand>		boardCommands;

	private int						boardCommandCurrentIndex;

	private TextureRegion			coinNormalSkin;

	private TextureRegion			coinHappySkin;

	private TextureRegion			coinSadSkin;

	private TextureRegion			coinMoveLeftSkin;

	private TextureRegion			coinMoveRightSkin;

	private GameBoard				gameBoard;

	public PlayerData				data;

	private TweenManager			tweenManager;

	public enum Emotion {
		HAPPY(0), SAD(1), NORMAL(2);

		private final int	value;

		Emotion(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Registers CoinAccessor so GameCoin can be tweened, and gives this player its own
	 * TweenManager, which act() must drive.
	 */
	public GamePlayer(GameBoard gameBoard, PlayerData playerData) {
		this.gameBoard = gameBoard;
		this.data = playerData;

		Tween.registerAccessor(GameCoin.class, new CoinAccessor());
		tweenManager = new TweenManager();
	}

	/**
	 * Must run before any placement, move or skin call, because gameCoin is created here; the
	 * skins are loaded first because the coin starts with the normal skin.
	 */
	public void init() {

		initializeCoinSkins();

		gameCoin = new GameCoin(coinNormalSkin, data.coinType);
		gameCoin.setSize(gameBoard.data.coinSize, gameBoard.data.coinSize);

		placeCoinsOnBoard();

		addActor(gameCoin);
	}

	/**
	 * Picks the position from the stored coinBoardIndex: a launch-pad slot, a house slot, or a
	 * regular cell. For example, with a coin height of 40 the launch-pad coin sits 44 units below
	 * the command's target Y.
	 */
	public void placeCoinsOnBoard() {
		if (data.coinBoardIndex == GameConstants.LAUNCH_PAD_INDEX) {
			BoardCommand command = CoinFactory.getBoardCommandForLaunch(data.coinPosition, gameBoard.data);
			gameCoin.setPosition(command.targetX, command.targetY - (gameCoin.getHeight() * 1.1f));
		} else if (data.coinBoardIndex == GameConstants.HOUSE_INDEX) {
			BoardCommand command = CoinFactory.getBoardCommandForHome(data.coinPosition, gameBoard.data);
			if (gameBoard.data.boardType == GameData.BoardType.NOVICE) {
				gameCoin.setPosition(command.targetX - (gameCoin.getWidth() * 0.33f), command.targetY);
			} else {
				gameCoin.setPosition(command.targetX - (gameCoin.getWidth() * 0.33f),
						command.targetY + (gameCoin.getHeight() * 0.16f));
			}
		} else {
			BoardCommand command = CoinFactory.getBoardCommandForIndex(data.coinBoardIndex, gameBoard.data,
					BoardCommand.CommandResult.NORMAL_CELL, gameCoin.getHeight());
			gameCoin.setPosition(command.targetX, command.targetY);
		}
	}

	public float getCoinHeight() {
		return gameCoin.getHeight();
	}

	public float getCoinWidth() {
		return gameCoin.getWidth();
	}

	/**
	 * Builds texture keys from the colour and the board level. Novice and trained boards reuse the
	 * normal coin texture for the happy and sad skins. Pro boards have separate happy and sad
	 * textures and one "Move" texture for both directions.
	 */
	private void initializeCoinSkins() {

		String colorName = "";
		switch (data.coinType) {
			case BLUE:
				colorName = "Blue";
				break;
				
			case RED:
				colorName = "Red";
				break;
				
			case GREEN:
				colorName = "Green";
				break;
				
			case YELLOW:
				colorName = "Yellow";
				break;
				
			default:
				break;
		}

		String boardName = "";
		switch (gameBoard.data.boardType) {
			case NOVICE:
				boardName = "Novice";
				coinHappySkin = ImageLoader.getTexture("coinNovice" + colorName);
				coinSadSkin = ImageLoader.getTexture("coinNovice" + colorName);
				coinMoveLeftSkin = ImageLoader.getTexture("coinNovice" + colorName + "Left");
				coinMoveRightSkin = ImageLoader.getTexture("coinNovice" + colorName + "Right");
				break;

			case TRAINED:
				boardName = "Trained";
				coinHappySkin = ImageLoader.getTexture("coinTrained" + colorName);
				coinSadSkin = ImageLoader.getTexture("coinTrained" + colorName);
				coinMoveLeftSkin = ImageLoader.getTexture("coinTrained" + colorName + "Left");
				coinMoveRightSkin = ImageLoader.getTexture("coinTrained" + colorName + "Right");
				break;
				
			case PRO:
				boardName = "Pro";
				coinHappySkin = ImageLoader.getTexture("coinPro" + colorName + "Happy");
				coinSadSkin = ImageLoader.getTexture("coinPro" + colorName + "Sad");
				coinMoveLeftSkin = ImageLoader.getTexture("coinPro" + colorName + "Move");
				coinMoveRightSkin = coinMoveLeftSkin;
				break;
			default:
				break;
		}

		// For example, a RED coin on a PRO board loads "coinProRed".
		coinNormalSkin = ImageLoader.getTexture("coin" + boardName + colorName);

	}

	/**
	 * Only advances this player's tweens; coin movement never progresses unless the stage calls
	 * act.
	 */
	@Override
	public void act(float delta) {
		tweenManager.update(delta);
	}

	/**
	 * Sends the coin back to the launch pad and restores the normal skin, so an inactive player is
	 * drawn at its starting slot.
	 */
	public void setPlayerNotPlaying() {
		data.type = GameData.PlayerType.NONE;
		data.status = GameData.PlayerStatus.NOT_PLAYING;
		data.coinBoardIndex = GameConstants.LAUNCH_PAD_INDEX;
		placeCoinsOnBoard();
		setPlayerNormal();
	}

	/**
	 * Keeps the same role across the switch: the local player becomes a PLAYER type and an
	 * opponent becomes SYSTEM controlled, while players whose type is NONE are left as they are.
	 */
	public void changeToOffline() {
		if (data.type != GameData.PlayerType.NONE) {
			if (data.status == GameData.PlayerStatus.SELF) {
				data.type = GameData.PlayerType.PLAYER;
			} else if (data.status == GameData.PlayerStatus.OPPONENT) {
				data.type = GameData.PlayerType.SYSTEM;
			}
		}
	}

	/**
	 * Expects CoinFactory to return at least one command, since the skin set-up and onEvent both
	 * index into the list.
	 */
	public void moveCoin(int numOfSteps) {

		// Re-adding the coin puts it at the end of this group's children, which scene2d draws
		// last.
		removeActor(gameCoin);
		addActor(gameCoin);

		boardCommands = CoinFactory.getBoardCommandsForCoinMove(data.coinBoardIndex, numOfSteps, gameBoard.data,
				gameCoin.getHeight());

		Timeline timeline = Timeline.createSequence();

		for (int i = 0; i < boardCommands.size(); i++) {
			final BoardCommand command = boardCommands.get(i);
			// The index is overwritten for every command, so when the loop ends the data already
			// holds the final cell while the animation is still to play.
			data.coinBoardIndex = command.targetIndex;
			// Each step is a tween of type 1 toward the command's target, lasting the game's
			// coinMovingSpeed, and its completion callback advances the step counter.
			timeline.push(Tween.to(gameCoin, 1, gameBoard._game.data.coinMovingSpeed)
					.target(command.targetX, command.targetY).setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							stepCurrentCoinCellIndex();
						}
					}));
		}
		// The whole sequence reports its end through this object's onEvent.
		timeline.setCallback(this);
		timeline.start(tweenManager);

		// Resetting here is enough because no tween advances until the next act call.
		boardCommandCurrentIndex = 0;
		setCoinMoveSkinForCurrentCommand();
	}

	public void setWon() {
		data.status = GameData.PlayerStatus.WON;
		data.type = GameData.PlayerType.NONE;
	}

	public GameData.CoinType getPlayerCoinType() {
		return data.coinType;
	}

	public String getPlayerName() {
		return data.name;
	}

	public int getCurrentCoinBoardPosition() {
		return data.coinBoardIndex;
	}

	/**
	 * Runs as each step tween completes: the board is told about the step, then the next command's
	 * direction skin is applied if one remains.
	 */
	private void stepCurrentCoinCellIndex() {

		gameBoard.playerCoinStepped();

		boardCommandCurrentIndex++;

		if (boardCommandCurrentIndex < boardCommands.size()) {
			setCoinMoveSkinForCurrentCommand();
		}
	}

	private void setCoinMoveSkinForCurrentCommand() {
		if (boardCommands.get(boardCommandCurrentIndex).isLeftMoving) {
			gameCoin.setSkin(coinMoveLeftSkin);
		} else {
			gameCoin.setSkin(coinMoveRightSkin);
		}
	}

	/**
	 * Fires once the whole timeline has finished; reaching boardHomeIndex marks the player as won
	 * before the board receives the result and the last command.
	 */
	@Override
	public void onEvent(int type, BaseTween<?> source) {
		boolean isCoinAtHome = false;
		if (data.coinBoardIndex == gameBoard.data.boardHomeIndex) {
			isCoinAtHome = true;
		} else {
			isCoinAtHome = false;
		}

		if (isCoinAtHome) {
			setWon();
		}

		gameBoard.playerCoinMoved(isCoinAtHome, boardCommands.get(boardCommands.size() - 1));
	}

	public void setPlayerHappy() {
		setPlayerEmotion(Emotion.HAPPY);
	}

	public void setPlayerSad() {
		setPlayerEmotion(Emotion.SAD);
	}

	public void setPlayerNormal() {
		setPlayerEmotion(Emotion.NORMAL);
	}

	private void setPlayerEmotion(Emotion emotion) {

		switch (emotion) {
			case HAPPY:
				gameCoin.setSkin(coinHappySkin);
				break;

			case NORMAL:
				gameCoin.setSkin(coinNormalSkin);
				break;

			case SAD:
				gameCoin.setSkin(coinSadSkin);
				break;

			default:
				break;
		}
	}

	public boolean isTouched(float screenX, float screenY) {
		return gameCoin.isTouched(screenX, screenY);
	}

	public boolean isPlaying() {
		return data.isPlaying();
	}

	public boolean hasWon() {
		return data.hasWon();
	}

	public boolean isPlayerSelf() {
		return data.isPlayerSelf();
	}

	public boolean isPlayerTypePlayer() {
		return data.isPlayerTypePlayer();
	}

	/**
	 * The score is the coin's board index, so a coin further along the track scores higher.
	 */
	public int getScore() {
		return data.coinBoardIndex;
	}
}
