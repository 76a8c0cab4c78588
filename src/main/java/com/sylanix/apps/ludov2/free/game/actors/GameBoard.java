/*
 * Board actor holding the four player actors; it tracks whose turn it is and applies the dice
 * rules to the current player's coin. Each GamePlayer wraps the matching PlayerData in the game's
 * shared data, so coin indexes, statuses and whoIsTurnNow are read and written there. Touching a
 * coin shows a callout that act() hides after a fixed period. Coin steps and finished moves are
 * passed on to the board listener.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.sylanix.apps.ludov2.free.game.GameConstants;
import com.sylanix.apps.ludov2.free.game.data.BoardCommand;
import com.sylanix.apps.ludov2.free.game.data.BoardData;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;
import com.sylanix.apps.ludov2.free.game.game.SnlGame;
import com.sylanix.apps.ludov2.free.game.util.IBoardListener;
import com.sylanix.apps.ludov2.free.game.util.IGameListener;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

public class GameBoard extends Group
{
	
	public SnlGame _game;
	public BoardData data;
	
	public GamePlayer redPlayer;
	public GamePlayer bluePlayer;
	public GamePlayer greenPlayer;
	public GamePlayer yellowPlayer;
	
	/**
	 * Set in init() from whoIsTurnNow and advanced by moveToNextPlayer(), which writes the choice
	 * back to the game data.
	 */
	public GamePlayer currentPlayer;
	
	protected PlayerCoinCallout callout;
	/**
	 * While the flag is set, act() adds frame time to lastDeltaCalloutTime; show and hide reset
	 * both.
	 */
	protected boolean isCalloutBeingShown = false;
	protected float lastDeltaCalloutTime = 0f;
	
	private IBoardListener boardListener;
	private GameData.CoinType onlinePlayerSelfCoinType;
	
	/**
	 * Players are only initialised and added as children in init(), so init() must run before the
	 * board is drawn or played.
	 */
	public GameBoard(
			SnlGame game, BoardData boardData , 
			IBoardListener listener, BitmapFont font)
	{
		_game = game;
		data = boardData;
		boardListener = listener;
		this.setBounds(
				data.bounds.x, data.bounds.y,
				data.bounds.width, data.bounds.height);
		
		greenPlayer = new GamePlayer(this,_game.data.greenPlayerData);
		redPlayer = new GamePlayer(this,_game.data.redPlayerData);
		bluePlayer = new GamePlayer(this,_game.data.bluePlayerData);
		yellowPlayer = new GamePlayer(this,_game.data.yellowPlayerData);
		
		createCallout(font);
	}
	
	public void init()
	{

		bluePlayer.init();
		redPlayer.init();
		greenPlayer.init();
		yellowPlayer.init();
		
		addActor(bluePlayer);
		addActor(redPlayer);
		addActor(greenPlayer);
		addActor(yellowPlayer);
		setCurrentPlayer();
	}
	
	private void setCurrentPlayer()
	{
		switch(_game.data.whoIsTurnNow)
		{
			case BLUE: currentPlayer = bluePlayer; break;
			case RED: currentPlayer = redPlayer; break;
			case GREEN: currentPlayer = greenPlayer; break;
			case YELLOW: currentPlayer = yellowPlayer; break;
		}
		
		// scene2d draws children in order, so removing and re-adding puts the current player's
		// coin on top.
		currentPlayer.remove();
		addActor(currentPlayer);
	}
	
	public IGameListener.MessageLocation getMessageLocation()
	{
		return IGameListener.MessageLocation.TOP;
	}
	
	/**
	 * Band limits depend on board type: NOVICE 0–9 and 10–24, TRAINED 0–20 and 21–48, PRO 0–29 and
	 * 30–69; coins at -1 or 100 fall in neither band.
	 */
	public IGameListener.MessageLocation getMessageLocationEx()
	{
		int countBelow = 0, countMiddle = 0;
		switch(data.boardType)
		{
			case NOVICE:
				if(greenPlayer.data.coinBoardIndex >= 0 && 
						greenPlayer.data.coinBoardIndex < 10)
					countBelow++;
				if(redPlayer.data.coinBoardIndex >= 0 && 
						redPlayer.data.coinBoardIndex < 10)
					countBelow++;
				if(bluePlayer.data.coinBoardIndex >= 0 && 
						bluePlayer.data.coinBoardIndex < 10)
					countBelow++;
				if(yellowPlayer.data.coinBoardIndex >= 0 && 
						yellowPlayer.data.coinBoardIndex < 10)
					countBelow++;
				
				if(greenPlayer.data.coinBoardIndex >= 10 && 
						greenPlayer.data.coinBoardIndex < 25)
					countMiddle++;
				if(redPlayer.data.coinBoardIndex >= 10 && 
						redPlayer.data.coinBoardIndex < 25)
					countMiddle++;
				if(bluePlayer.data.coinBoardIndex >= 10 && 
						bluePlayer.data.coinBoardIndex < 25)
					countMiddle++;
				if(yellowPlayer.data.coinBoardIndex >= 10 && 
						yellowPlayer.data.coinBoardIndex < 25)
					countMiddle++;
			break;
			
			case TRAINED:
				if(greenPlayer.data.coinBoardIndex >= 0 && 
						greenPlayer.data.coinBoardIndex < 21)
					countBelow++;
				if(redPlayer.data.coinBoardIndex >= 0 && 
						redPlayer.data.coinBoardIndex < 21)
					countBelow++;
				if(bluePlayer.data.coinBoardIndex >= 0 && 
						bluePlayer.data.coinBoardIndex < 21)
					countBelow++;
				if(yellowPlayer.data.coinBoardIndex >= 0 && 
						yellowPlayer.data.coinBoardIndex < 21)
					countBelow++;
				
				if(greenPlayer.data.coinBoardIndex >= 21 && 
						greenPlayer.data.coinBoardIndex < 49)
					countMiddle++;
				if(redPlayer.data.coinBoardIndex >= 21 && 
						redPlayer.data.coinBoardIndex < 49)
					countMiddle++;
				if(bluePlayer.data.coinBoardIndex >= 21 && 
						bluePlayer.data.coinBoardIndex < 49)
					countMiddle++;
				if(yellowPlayer.data.coinBoardIndex >= 21 && 
						yellowPlayer.data.coinBoardIndex < 49)
					countMiddle++;
			break;
			
			case PRO:
				if(greenPlayer.data.coinBoardIndex >= 0 && 
						greenPlayer.data.coinBoardIndex < 30)
					countBelow++;
				if(redPlayer.data.coinBoardIndex >= 0 && 
						redPlayer.data.coinBoardIndex < 30)
					countBelow++;
				if(bluePlayer.data.coinBoardIndex >= 0 && 
						bluePlayer.data.coinBoardIndex < 30)
					countBelow++;
				if(yellowPlayer.data.coinBoardIndex >= 0 && 
						yellowPlayer.data.coinBoardIndex < 30)
					countBelow++;
				
				if(greenPlayer.data.coinBoardIndex >= 30 && 
						greenPlayer.data.coinBoardIndex < 70)
					countMiddle++;
				if(redPlayer.data.coinBoardIndex >= 30 && 
						redPlayer.data.coinBoardIndex < 70)
					countMiddle++;
				if(bluePlayer.data.coinBoardIndex >= 30 && 
						bluePlayer.data.coinBoardIndex < 70)
					countMiddle++;
				if(yellowPlayer.data.coinBoardIndex >= 30 && 
						yellowPlayer.data.coinBoardIndex < 70)
					countMiddle++;
			break;
		}
		
		// Example on NOVICE: coins at 3, 15, -1 and 100 give countBelow 1 and countMiddle 1, so
		// TOP. If the 3 were 12, countBelow is 0 and BOTTOM wins before the middle count is
		// checked.
		if(countBelow == 0) return IGameListener.MessageLocation.BOTTOM;
		else if(countMiddle == 0) return IGameListener.MessageLocation.MIDDLE;
		else return IGameListener.MessageLocation.TOP;
	}
	
	/**
	 * Every player is checked, so overlapping coins set the callout once per match, ending on the
	 * last match in green, red, blue, yellow order.
	 */
	public void touchUp(int screenX, int screenY)
	{
		Vector2 posInBoard = screenToLocalCoordinates(
				new Vector2(screenX, screenY));
		
		checkForUserTouch(greenPlayer,posInBoard);
		checkForUserTouch(redPlayer, posInBoard);
		checkForUserTouch(bluePlayer, posInBoard);
		checkForUserTouch(yellowPlayer, posInBoard);
	}
	
	private boolean checkForUserTouch(GamePlayer player, Vector2 posInBoard)
	{
		if(player.data.status == GameData.PlayerStatus.NOT_PLAYING) return false;
		if(player.isTouched(posInBoard.x, posInBoard.y))
		{
			showCallout(player.data);
			return true;
		}
		return false;
	}
	
	private void createCallout(BitmapFont font)
	{
		TextureRegion [] skin = {
				ImageLoader.getTexture("calloutBL"), ImageLoader.getTexture("calloutBM"),
				ImageLoader.getTexture("calloutBR"), ImageLoader.getTexture("calloutTL"), 
				ImageLoader.getTexture("calloutTM"), ImageLoader.getTexture("calloutTR")
		};
		
		callout = new PlayerCoinCallout(skin, data, font);
	}
	
	/**
	 * Touching again resets the timer, restarting the full display period. The coin size passed
	 * comes from the current player, whichever player was touched.
	 */
	private void showCallout(PlayerData data)
	{
		isCalloutBeingShown = true;
		lastDeltaCalloutTime = 0;
		callout.setCalloutFor(data, currentPlayer.getCoinHeight(), currentPlayer.getCoinWidth());
		addActor(callout);
	}
	
	private void hideCallout()
	{
		isCalloutBeingShown = false;
		lastDeltaCalloutTime = 0;
		removeActor(callout);
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		if(isCalloutBeingShown)
		{
			// With the period at 1 s, frames of 0.016 s hide the callout after 63 frames.
			lastDeltaCalloutTime += delta;
			if(lastDeltaCalloutTime >= GameConstants.CALLOUT_DISPLAY_PERIOD_IN_SECONDS)
				hideCallout();
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
	}
	
	/**
	 * Only the entering roll is shortened; other rolls pass unchanged. Example: magic 6 from -1
	 * becomes 1 step to index 0, while 6 from index 4 stays 6.
	 */
	public void moveCoin(int diceNo)
	{
		// entering the board with the magic number moves the coin a single cell
		int finalDiceNo = (_game.data.enterBoardWithMagicNo && 
				currentPlayer.data.coinBoardIndex == GameConstants.LAUNCH_PAD_INDEX &&
				diceNo == _game.data.magicDiceNo) ? 1 : diceNo;
		currentPlayer.moveCoin(finalDiceNo);
	}
	
	/**
	 * Example with boardHomeIndex 99: from 95 a 4 lands on 99 and is allowed, but a 5 would reach
	 * 100 and is refused. Without the magic rule, a coin at -1 may move on any roll that fits.
	 */
	public boolean canMoveCoin(int diceResult)
	{

		return (_game.data.enterBoardWithMagicNo && 
				currentPlayer.data.coinBoardIndex == GameConstants.LAUNCH_PAD_INDEX)
				? 
				diceResult == _game.data.magicDiceNo
				:
				(currentPlayer.data.coinBoardIndex + diceResult <= data.boardHomeIndex);
	}
	
	public void playerCoinStepped()
	{
		boardListener.coinIsStepped();
	}
	
	/**
	 * Reaching home parks the coin at HOUSE_INDEX and ranks it; otherwise the landing cell sets
	 * the player's face. The listener is told either way.
	 */
	public void playerCoinMoved(boolean isHome, BoardCommand cmd)
	{
		if(isHome)
		{
			// If the current player's status already reads WON, the first finisher gets 0, the
			// second 1, and so on.
			int count = 0;
			if(bluePlayer.data.status == GameData.PlayerStatus.WON) count ++;
			if(greenPlayer.data.status == GameData.PlayerStatus.WON) count ++;
			if(redPlayer.data.status == GameData.PlayerStatus.WON) count ++;
			if(yellowPlayer.data.status == GameData.PlayerStatus.WON) count ++;
			
			currentPlayer.data.coinBoardIndex = GameConstants.HOUSE_INDEX;
			currentPlayer.data.coinPosition = count - 1;
			currentPlayer.setPlayerHappy();
			currentPlayer.placeCoinsOnBoard();
		}
		else
		{
			switch(cmd.result)
			{
				case NORMAL_CELL:
					// Happy only when no other on-board coin is strictly ahead.
					if(getPlayersCountAboveCurrentPlayer() == 0)
						currentPlayer.setPlayerHappy();
					else currentPlayer.setPlayerNormal();
					break;
				
				case SNAKE_CELL: currentPlayer.setPlayerSad(); break;
				case LADDER_CELL: currentPlayer.setPlayerHappy(); break;
			}
		}
		
		boardListener.coinIsMoved(isHome);
	}
	
	/**
	 * Coins on the launch pad or in the house and ties don't count. Example: current at 20 and
	 * others at 25, 20 and 100 gives 1.
	 */
	private int getPlayersCountAboveCurrentPlayer()
	{
		int count = 0;
		
		if(currentPlayer != bluePlayer && 
				bluePlayer.data.coinBoardIndex < GameConstants.HOUSE_INDEX &&
				bluePlayer.data.coinBoardIndex > GameConstants.LAUNCH_PAD_INDEX &&
				bluePlayer.data.coinBoardIndex > currentPlayer.data.coinBoardIndex)
		{
			count ++;
		}
		
		if(currentPlayer != greenPlayer && 
				greenPlayer.data.coinBoardIndex < GameConstants.HOUSE_INDEX &&
				greenPlayer.data.coinBoardIndex > GameConstants.LAUNCH_PAD_INDEX &&
				greenPlayer.data.coinBoardIndex > currentPlayer.data.coinBoardIndex)
		{
			count ++;
		}
		
		if(currentPlayer != redPlayer && 
				redPlayer.data.coinBoardIndex < GameConstants.HOUSE_INDEX &&
				redPlayer.data.coinBoardIndex > GameConstants.LAUNCH_PAD_INDEX &&
				redPlayer.data.coinBoardIndex > currentPlayer.data.coinBoardIndex)
		{
			count ++;
		}
		
		if(currentPlayer != yellowPlayer && 
				yellowPlayer.data.coinBoardIndex < GameConstants.HOUSE_INDEX &&
				yellowPlayer.data.coinBoardIndex > GameConstants.LAUNCH_PAD_INDEX &&
				yellowPlayer.data.coinBoardIndex > currentPlayer.data.coinBoardIndex)
		{
			count ++;
		}
		
		return count;
	}
	
	/**
	 * hasNextOpponentPlayers() returns exactly the opposite of this.
	 */
	public boolean isMatchOver()
	{
		return _game.data.getTotalPlayersPlaying() <= 1;
	}
	
	public boolean isPlayerStillPlaying(GameData.CoinType coinType)
	{
		switch(coinType)
		{
			case BLUE: return bluePlayer.isPlaying();
			case RED: return redPlayer.isPlaying(); 
			case GREEN: return greenPlayer.isPlaying();
			case YELLOW: return yellowPlayer.isPlaying();
		}
		
		return false;
	}
	
	public boolean isCurrentPlayerPlaying()
	{
		return currentPlayer.isPlaying();
	}
	
	public GameData.CoinType getOnlinePlayerSelfCoinType()
	{
		return onlinePlayerSelfCoinType;
	}
	
	public void setOnlinePlayerSelfCoinType(GameData.CoinType type)
	{
		onlinePlayerSelfCoinType = type;
	}
	
	/**
	 * setOnlinePlayerSelfCoinType() must be called first, because switching on a null enum throws
	 * NullPointerException.
	 */
	public GamePlayer getOnlinePlayerSelf()
	{
		switch(onlinePlayerSelfCoinType)
		{
			case BLUE: return bluePlayer;
			case RED: return redPlayer; 
			case GREEN: return greenPlayer;
			case YELLOW: return yellowPlayer;
		}
		
		return null;
	}
	
	public boolean isCurrentPlayerOnlineSelf()
	{
		return _game.isOnlineMatch && currentPlayer.isPlayerSelf();
	}
	
	public boolean isCurrentPlayerTypePlayer()
	{
		return currentPlayer.isPlayerTypePlayer();
	}
	
	public void changePlayersToOffline()
	{
		bluePlayer.changeToOffline();
		redPlayer.changeToOffline();
		greenPlayer.changeToOffline();
		yellowPlayer.changeToOffline();
	}
	
	public boolean hasNextOpponentPlayers()
	{
		return _game.data.getTotalPlayersPlaying() >= 2;
	}
	
	/**
	 * Order is green, red, blue, yellow, then green again, skipping players not playing. The
	 * choice is written back to whoIsTurnNow and raised to draw on top.
	 */
	public void moveToNextPlayer()
	{
		switch(currentPlayer.getPlayerCoinType())
		{
			case GREEN:
				setNextPlayerAsCurrentPlayer(redPlayer, bluePlayer, yellowPlayer);
			break;
			case RED:
				setNextPlayerAsCurrentPlayer(bluePlayer, yellowPlayer, greenPlayer);
			break;
			case BLUE:
				setNextPlayerAsCurrentPlayer(yellowPlayer, greenPlayer, redPlayer);
			break;
			case YELLOW:
				setNextPlayerAsCurrentPlayer(greenPlayer, redPlayer, bluePlayer);
			break;
		}
		
		_game.data.whoIsTurnNow = currentPlayer.data.coinType;
		
		removeActor(currentPlayer);
		addActor(currentPlayer);
	}
	
	private void setNextPlayerAsCurrentPlayer(
			GamePlayer p1, GamePlayer p2, GamePlayer p3)
	{
		// Stops at the first candidate still playing; if all three are out, currentPlayer keeps
		// the turn.
		if(p1.isPlaying())
			currentPlayer = p1;
		else if(p2.isPlaying())
			currentPlayer = p2;
		else if(p3.isPlaying())
			currentPlayer = p3;
	}
}
