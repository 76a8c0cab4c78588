/*
 * Runs the turn loop of a board game as a scene2d Group that also listens for its players' coin
 * events. start() builds one GamePlayer for each colour whose type is not NONE and picks the
 * current player. act() then drives a state machine: timed waiting states advance after
 * GameConstants.WAITING_PERIOD_IN_SECONDS, and finished throws and moves come back through
 * diceIsThrown, coinMoved and playerHasWon. Turn changes, wins and coin indexes are written back
 * into the shared GameData. Messages, player updates and game over go out through
 * IBoardEventListener. Dice drawing and touch-down handling are empty hooks here.
 */
package com.sylanix.snl.main.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.sylanix.snl.main.GameConstants;
import com.sylanix.snl.main.data.BoardDimension;
import com.sylanix.snl.main.data.GameData;
import com.sylanix.snl.main.data.PlayerData;
import com.sylanix.snl.main.data.PlayerData.CoinType;
import com.sylanix.snl.main.data.PlayerData.PlayerType;
import com.sylanix.snl.main.utils.IBoardEventListener;
import com.sylanix.snl.main.utils.IGameEventListener.MessageLocation;
import com.sylanix.snl.main.utils.IPlayerEventListener;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameBoard extends Group implements IPlayerEventListener {
	/**
	 * act() handles only USER_WAITING_TO_THROW_DICE and the three WAITING_FOR_* states.
	 * COIN_MOVING and DICE_ROLLING idle until a callback moves the board on. GAME_OVER stops
	 * setDiceThrowingStatus from changing the state.
	 */
	public enum BoardStates {
		USER_WAITING_TO_THROW_DICE,
		COIN_MOVING,DICE_ROLLING,
		GAME_OVER,
		WAITING_FOR_AUTO_COIN_MOVEMENT,
		WAITING_FOR_AUTO_DICE_THROWING,
		WAITING_FOR_INSTRUCTIONS
	}
	/**
	 * Seconds spent in the current waiting state. All WAITING_FOR_* states share it, and
	 * resetDeltaClock zeroes it at each transition.
	 */
	protected float lastDeltaTime = 0f;
	/**
	 * A separate clock for how long the callout has been shown. It only advances while the board
	 * waits for a user throw.
	 */
	protected float lastDeltaCalloutTime = 0f;
	/**
	 * Set by setNextTurn and read by moveToNextTurn. True hands the turn to the next player; false
	 * gives the same player another throw.
	 */
	protected boolean moveToNextPlayer = false;
	protected GameData gameData;
	protected BoardDimension boardDimension;
	public GamePlayer currentPlayer;
	protected IBoardEventListener boardListener;
	protected float screenWidth;
	
	private Sound soundClaps;
	private Sound soundDiceTouch;
	private Sound soundCoinMove;
	/**
	 * The last dice result, set by the automatic throw in act() or by diceIsThrown. playerHasWon
	 * sets it to 0.
	 */
	protected int currentStepsToMove;
	public BoardStates status;
	/**
	 * The turn order, filled by start() in yellow, red, blue, green order. A winner is removed
	 * from it, so its size is the number of players still in play.
	 */
	protected List<GamePlayer> gamePlayers;
	protected PlayerCoinCallout callout;
	/** index the current player held when it was taken off gamePlayers (won or disconnected); its
	 * follower now sits there */
	protected int leftPlayerIndex;
	
	/** gameData keeps information about game, store whoIsTurnNow too*/
	/** @param screenWidth screen width given at creation and passed on to the players
	 * */
	public GameBoard(GameData gameData, BoardDimension boardDimension, IBoardEventListener boardListener, float screenWidth) {
		this.gameData = gameData;
		this.boardDimension = boardDimension;
		this.boardListener = boardListener;
		this.screenWidth = screenWidth;
		
		//--- init sounds
		soundClaps = Gdx.audio.newSound(Gdx.files.internal("media/claps.mp3"));
		soundDiceTouch = Gdx.audio.newSound(Gdx.files.internal("media/dicerolling.wav"));
		soundCoinMove = Gdx.audio.newSound(Gdx.files.internal("media/coinmoving.mp3"));
		
		// Starting in this state means that act() called before start() only runs the callout
		// timer, which touches neither gamePlayers nor currentPlayer.
		status = BoardStates.USER_WAITING_TO_THROW_DICE;
		createCallout();
	}

	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		// Each timed branch waits WAITING_PERIOD_IN_SECONDS and resets the clock before changing
		// state, so the next state gets its own full wait. It then fires exactly one action.
		switch(status) {
			case USER_WAITING_TO_THROW_DICE:
				// hide the callout once it has been shown long enough
				lastDeltaCalloutTime += deltaTime;
				if(lastDeltaCalloutTime >= GameConstants.CALLOUT_PERIOD_IN_SECONDS) {
					hideCallout();
				}
				break;
			case WAITING_FOR_AUTO_COIN_MOVEMENT:
				lastDeltaTime += deltaTime;
				if(lastDeltaTime >= GameConstants.WAITING_PERIOD_IN_SECONDS) {
					resetDeltaClock();
					status = BoardStates.COIN_MOVING;
					showCoinMovingMessage();
					currentPlayer.moveCoin(currentStepsToMove);
				}
				break;
			case WAITING_FOR_AUTO_DICE_THROWING:
				lastDeltaTime += deltaTime;
				if(lastDeltaTime >= GameConstants.WAITING_PERIOD_IN_SECONDS) {
					resetDeltaClock();
					status = BoardStates.DICE_ROLLING;
					// For ANDROID players the board rolls 1 to 6 inclusive itself. throwDice is
					// empty here, and diceIsThrown is what passes a result on to processOutcome.
					currentStepsToMove = MathUtils.random(1, 6);
					throwDice(currentStepsToMove);
				}
				break;
			case WAITING_FOR_INSTRUCTIONS:
				lastDeltaTime += deltaTime;
				if(lastDeltaTime >= GameConstants.WAITING_PERIOD_IN_SECONDS) {
					resetDeltaClock();
					// This state is reached after a coin could not move or a player won. When the
					// pause ends, the turn passes on or repeats, depending on moveToNextPlayer.
					moveToNextTurn();
				}
				break;
			default:
				break;
		}
	}

	public void start() {
		gamePlayers =new ArrayList<GamePlayer>(); 

		// The order of these appends becomes the turn order. The colour matching whoIsTurnNow
		// becomes currentPlayer, so whoIsTurnNow must name a colour whose type is not NONE, or
		// currentPlayer stays null for the calls below.
		if(gameData.yellowPlayerData.playerType != PlayerType.NONE) {
			gamePlayers.add(new GamePlayer(gameData.yellowPlayerData,"yCoinNormal","yCoinMoving", "yCoinHappy", "yCoinSad",boardDimension, gameData.coinMovingSpeed, this, screenWidth));
			if(gameData.whoIsTurnNow == CoinType.YELLOW) {
				currentPlayer = gamePlayers.get(gamePlayers.size()-1);
			}
		}
		if(gameData.redPlayerData.playerType != PlayerType.NONE) {
			gamePlayers.add(new GamePlayer(gameData.redPlayerData,"rCoinNormal","rCoinMoving", "rCoinHappy", "rCoinSad",boardDimension, gameData.coinMovingSpeed, this, screenWidth));
			if(gameData.whoIsTurnNow == CoinType.RED) {
				currentPlayer = gamePlayers.get(gamePlayers.size()-1);
			}
		}
		if(gameData.bluePlayerData.playerType != PlayerType.NONE) {
			gamePlayers.add(new GamePlayer(gameData.bluePlayerData,"bCoinNormal","bCoinMoving", "bCoinHappy", "bCoinSad",boardDimension, gameData.coinMovingSpeed, this, screenWidth));
			if(gameData.whoIsTurnNow == CoinType.BLUE) {
				currentPlayer = gamePlayers.get(gamePlayers.size()-1);
			}
		}
		if(gameData.greenPlayerData.playerType != PlayerType.NONE) {
			gamePlayers.add(new GamePlayer(gameData.greenPlayerData,"gCoinNormal","gCoinMoving", "gCoinHappy", "gCoinSad",boardDimension, gameData.coinMovingSpeed, this, screenWidth));
			if(gameData.whoIsTurnNow == CoinType.GREEN) {
				currentPlayer = gamePlayers.get(gamePlayers.size()-1);
			}
		}
		
		for(GamePlayer gamePlayer : gamePlayers) {
			this.addActor(gamePlayer);
		}
		
		showTurnNowMessage();
		setDiceThrowingStatus();
		
		showCallout();		
	}
	
	private void createCallout() {
		TextureRegion[] callouts = new TextureRegion[6];
		callouts[0] = ImageLoader.getTexture("calloutBL");
		callouts[1] = ImageLoader.getTexture("calloutBM");
		callouts[2] = ImageLoader.getTexture("calloutBR");
		callouts[3] = ImageLoader.getTexture("calloutTL");
		callouts[4] = ImageLoader.getTexture("calloutTM");
		callouts[5] = ImageLoader.getTexture("calloutTR");
		callout = new PlayerCoinCallout(callouts, boardDimension);
	}

	protected void showCallout() {
		resetDeltaClock();
		callout.setCalloutFor(currentPlayer.data);
		this.addActor(callout);
	}
	protected void showCallout(PlayerData playerData) {
		// Shows the callout for any player, such as one whose coin was touched, and restarts the
		// callout clock, so act() hides it CALLOUT_PERIOD_IN_SECONDS later.
		lastDeltaCalloutTime = 0f;
		callout.setCalloutFor(playerData);
		this.addActor(callout);
	}
	
	protected void hideCallout() {
		lastDeltaCalloutTime = 0f;
		this.removeActor(callout);
	}
	protected void bringCurrentPlayerUp() {
		// Removing and re-adding the actor moves it to the end of the Group's children, so it
		// draws above the other coins.
		this.removeActor(currentPlayer);
		this.addActor(currentPlayer);
		bringDiceToFront();
	}
	private void setDiceThrowingStatus() {
		// Once the game is over the state must stay GAME_OVER, so a later moveToNextTurn cannot
		// restart throwing.
		if(status != BoardStates.GAME_OVER) {
			resetDeltaClock();
			status = getDiceThrowingStatus();
		}
	}
	private BoardStates getDiceThrowingStatus() {
		// ANDROID players get the timed automatic throw; every other player type waits for user
		// input.
		return (currentPlayer.data.playerType == PlayerType.ANDROID) ? 
				BoardStates.WAITING_FOR_AUTO_DICE_THROWING : 
					BoardStates.USER_WAITING_TO_THROW_DICE;
	}
	protected void setGameOver(boolean isTerminated) {
		this.status = BoardStates.GAME_OVER;
		boardListener.gameOver(isTerminated);
	}

	public void moveToNextPlayer() {
		// If currentPlayer has just been removed, indexOf gives -1, so leftPlayerIndex is used
		// instead, which is where the follower now sits. Example: in [yellow, red, blue], red wins
		// at index 1; the list becomes [yellow, blue] and blue plays next. Had blue won at index
		// 2, that index reaches size 2, wraps to 0, and yellow plays.
		int currentPlayerIndex = gamePlayers.indexOf(currentPlayer);
		currentPlayerIndex++;
		if(!gamePlayers.contains(currentPlayer)) {
			currentPlayerIndex = leftPlayerIndex;
		}
		if(currentPlayerIndex >= gamePlayers.size()) {
			currentPlayerIndex = 0;
		}
		currentPlayer = gamePlayers.get(currentPlayerIndex);
		
		// modify gameData to save the current whoIsTurnNow
		gameData.whoIsTurnNow = currentPlayer.data.coinType;
		showTurnNowMessage();

		//--- need to set diceTextures to show user the current color of the player about to play
		if(gameData.isMultiColorDice) {
			setDiceTexturesForCurrentPlayer();
		}
		bringCurrentPlayerUp();
		boardListener.movedToNextPlayer();
	}

	public void updateGameData() {
		// Copies each remaining coin's index back into GameData. Players already removed after
		// winning are not in the list, so they keep their last stored index.
		for(GamePlayer gamePlayer : gamePlayers) {
			switch(gamePlayer.data.coinType) {
				case BLUE:
					gameData.bluePlayerData.coinIndex = gamePlayer.coin.index;
					break;
				case RED:
					gameData.redPlayerData.coinIndex = gamePlayer.coin.index;
					break;
				case GREEN:
					gameData.greenPlayerData.coinIndex = gamePlayer.coin.index;
					break;
				case YELLOW:
					gameData.yellowPlayerData.coinIndex = gamePlayer.coin.index;
					break;
				default:
					break;
			}				
		}			
	}
	
	/** bring dice of the current player to front*/
	protected void bringDiceToFront() {
		// implemented by subclasses
	}
	/** sets the lastDeltaTime variable to 0 after each stage of the game so that
	 * the next action will take place only after the wait of WAITING_PERIOD_IN_SECONDS*/
	protected void resetDeltaClock() {
		lastDeltaTime = 0f;
	}
	protected void processOutcome() {
		// If coin can move then change action status else move to next turn
		
		if(currentPlayer.canCoinMove(currentStepsToMove)) {
			showCoinMovingMessage();
			setNextTurn(currentStepsToMove, 
					currentStepsToMove != gameData.magicDiceNo, 
					BoardStates.WAITING_FOR_AUTO_COIN_MOVEMENT);			
		} else {
			showCannotMoveCoinMessage();
			setNextTurn(currentStepsToMove, 
					currentStepsToMove != gameData.magicDiceNo, 
					BoardStates.WAITING_FOR_INSTRUCTIONS);		
		}
	}
	
	protected void playSoundForDiceTouch() {
		if(gameData.isSoundEnabled) {
			// todo: need to set volume from the user configuration page
			soundDiceTouch.play(0.5f);
		}
	}
	
	protected void playSoundForCoinStepping() {
		if(gameData.isSoundEnabled) {
			// todo: need to set volume from the user configuration page
			soundCoinMove.play(0.5f);						
		}
	}
	
	@Override
	public void coinStepped(GameCoin gameCoin) {
		playSoundForCoinStepping();
	}
	/**
	 * @param stepsToMove current dice result
	 * @param moveToNextPlayer allow/disallow current player another dice throw
	 * @param boardStatus resulted game status
	 */
	private void setNextTurn(int stepsToMove, boolean moveToNextPlayer,
			BoardStates boardStatus) {
		// Resetting the clock here gives the new state a full WAITING_PERIOD_IN_SECONDS pause
		// before act() acts on it.
		resetDeltaClock();
		this.currentStepsToMove = stepsToMove;
		this.moveToNextPlayer = moveToNextPlayer;
		status = boardStatus;
	}
	protected void throwDice(int diceResult) {
	}
	protected void diceIsThrown(int diceResult) {
		// Entry point for a finished throw: it stores the result and lets processOutcome choose
		// the next state.
		currentStepsToMove = diceResult;
		resetDeltaClock();
		processOutcome();
	}

	@Override
	public void playerHasWon(GameCoin gameCoin) {
		// play sound for won player
		updateWonPlayer();		
		// After the winner's removal, a single remaining player ends the game as not terminated.
		// Otherwise the win is announced, and after the pause moveToNextPlayer hands the turn to
		// the winner's follower.
		if(gamePlayers.size() == 1) {
			setGameOver(false);
		} else {
			moveToNextPlayer = true;
			showWonMessage();
			setNextTurn(0, moveToNextPlayer, BoardStates.WAITING_FOR_INSTRUCTIONS);	
		}
	}
	
	private void updateWonPlayer() {
		switch(currentPlayer.data.coinType) {
		case BLUE:
			// Setting the winner's type to NONE in GameData keeps that player out of gamePlayers
			// if start() runs again from this data.
			gameData.bluePlayerData.playerType = PlayerType.NONE;
			break;
		case RED:
			gameData.redPlayerData.playerType = PlayerType.NONE;
			break;
		case GREEN:
			gameData.greenPlayerData.playerType = PlayerType.NONE;
			break;
		case YELLOW:
			gameData.yellowPlayerData.playerType = PlayerType.NONE;
			break;
		default:
			break;
		}			
		
		if(gameData.isSoundEnabled) {
			soundClaps.play(0.5f);						
		}
		// The index must be read before the removal, because moveToNextPlayer relies on it once
		// currentPlayer is no longer in the list.
		leftPlayerIndex = gamePlayers.indexOf(currentPlayer);
		gamePlayers.remove(currentPlayer);
	}
	@Override
	public void coinMoved(GameCoin gameCoin) {
		// Called when a coin's move has finished. The turn is resolved at once, with no waiting
		// pause.
		resetDeltaClock();
		moveToNextTurn();
	}
	protected void moveToNextTurn() {
		// Either way, the dice state is then set for whoever is now current, and the listener is
		// given that player.
		if(moveToNextPlayer) {
			moveToNextPlayer();
		} else {
			showTurnAgainMessage();
		}
		setDiceThrowingStatus();
		
		boardListener.updatePlayerStates(currentPlayer);
	}
	
	/** @return BOTTOM if bottom of playground has fewer coins than middle and top,
	 * 			MIDDLE if middle has fewer coins than top,
	 * 			TOP otherwise
	 */
	protected MessageLocation getLocationForMessages() {
		// Counts coins in three bands of board index: below 10, 41 to 59, and above 80; indexes 10
		// to 40 and 60 to 80 count nowhere. Example: coins at 3, 7 and 90 give bottom 2, middle 0
		// and top 1. Bottom is not below top, but middle 0 is below top 1, so MIDDLE is returned.
		// With all counts 0 the result is TOP.
		int bottomPlayersCount = 0;
		int topPlayersCount = 0;
		int middlePlayersCount = 0;
		for(GamePlayer gamePlayer : gamePlayers) {
			if(gamePlayer.coin.index < 10) {
				bottomPlayersCount++;
			}
			if(gamePlayer.coin.index > 40 && gamePlayer.coin.index < 60) {
				middlePlayersCount++;
			}
			if(gamePlayer.coin.index > 80) {
				topPlayersCount++;
			}
		}
		return (bottomPlayersCount < topPlayersCount && bottomPlayersCount < middlePlayersCount) ? 
					MessageLocation.BOTTOM :
						(middlePlayersCount < topPlayersCount && middlePlayersCount < topPlayersCount) ?
								MessageLocation.MIDDLE :
									MessageLocation.TOP;
	}
	protected void showTurnNowMessage() {
		// Every message is placed through getLocationForMessages, so its position follows where
		// the coins currently are.
		boardListener.showMessage(currentPlayer.data.playerName + " turn now...", getLocationForMessages());
	}
	protected void showCoinMovingMessage() {
		boardListener.showMessage(currentPlayer.data.playerName + " moving coin...",getLocationForMessages());			
	}
	protected void showCannotMoveCoinMessage() {
		boardListener.showMessage(currentPlayer.data.playerName + " cannot move coin...",getLocationForMessages());			
	}
	protected void showWonMessage() {
		// currentPlayer still refers to the winner here, because moveToNextPlayer has not run yet.
		boardListener.showMessage(currentPlayer.data.playerName + " has Won!...", getLocationForMessages());
	}
	protected void showTurnAgainMessage() {
		boardListener.showMessage(currentPlayer.data.playerName + " turn again...", getLocationForMessages());
	}

	public void touchUp(int x, int y) {
		boolean isCoinTouched = false;
		// The touch is first converted from screen to this group's local coordinates. The first
		// player in turn order whose coin is hit gets the callout; a touch that hits no coin hides
		// it.
		Vector2 touchPoint = screenToLocalCoordinates(new Vector2(x, y));

		for(GamePlayer gamePlayer : gamePlayers) {
			if(gamePlayer.isTouched(touchPoint.x,
					touchPoint.y)) {
				isCoinTouched = true;
				showCallout(gamePlayer.data);
				break;
			}
		}
		if(!isCoinTouched) {
			hideCallout();
		}
	}
	
	/** This method will be called only in case of multicolor dices*/
	protected void setDiceTexturesForCurrentPlayer() {
		// implemented by subclasses
	}
	
	public void touchDown(int x, int y) {
		// implemented by subclasses
	}

	public void touchDragged(int x, int y) {
		// implemented by subclasses
	}
	
	protected TextureRegion [] getDiceTextures(CoinType coinType){
		
		// There are three regions per face, faces one to six in order, each with the L, RL and TL
		// variants. Face n therefore uses indexes (n - 1) * 3 to (n - 1) * 3 + 2; face four uses 9
		// to 11. A colour letter prefixes each name, and any other coin type falls back to r.
		TextureRegion [] diceSkins = new TextureRegion[18];
		String appendix="r";
		switch (coinType) {
			case BLUE:
				appendix = "b";
				break;
			case RED:
				appendix = "r";
				break;
			case GREEN:
				appendix = "g";
				break;
			case YELLOW:
				appendix = "y";
				break;
			default:
				break;
		}
				
		diceSkins[0] = ImageLoader.getTexture(appendix + "diceOneL");
		diceSkins[1] = ImageLoader.getTexture(appendix + "diceOneRL");
		diceSkins[2] = ImageLoader.getTexture(appendix + "diceOneTL");
		
		diceSkins[3] = ImageLoader.getTexture(appendix + "diceTwoL");
		diceSkins[4] = ImageLoader.getTexture(appendix + "diceTwoRL");
		diceSkins[5] = ImageLoader.getTexture(appendix + "diceTwoTL");
		
		diceSkins[6] = ImageLoader.getTexture(appendix + "diceThreeL");
		diceSkins[7] = ImageLoader.getTexture(appendix + "diceThreeRL");
		diceSkins[8] = ImageLoader.getTexture(appendix + "diceThreeTL");
		
		diceSkins[9] = ImageLoader.getTexture(appendix + "diceFourL");
		diceSkins[10] = ImageLoader.getTexture(appendix + "diceFourRL");
		diceSkins[11] = ImageLoader.getTexture(appendix + "diceFourTL");
		
		diceSkins[12] = ImageLoader.getTexture(appendix + "diceFiveL");
		diceSkins[13] = ImageLoader.getTexture(appendix + "diceFiveRL");
		diceSkins[14] = ImageLoader.getTexture(appendix + "diceFiveTL");
		
		diceSkins[15] = ImageLoader.getTexture(appendix + "diceSixL");
		diceSkins[16] = ImageLoader.getTexture(appendix + "diceSixRL");
		diceSkins[17] = ImageLoader.getTexture(appendix + "diceSixTL");
		
		return diceSkins;
	}
}
