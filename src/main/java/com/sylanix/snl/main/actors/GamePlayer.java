/*
 * Holds one player's coin on the board and animates its moves with the tween engine. At
 * construction it builds four same-scaled mood sprites, places the coin on the cell for its stored
 * index, and sets up its own TweenManager, which act advances each frame. moveCoin turns a board
 * command list into a tween sequence that hops cell by cell. It reports each hop and, at the end,
 * either a win or the final snake, ladder or normal result, which also sets the coin's mood.
 */
package com.sylanix.snl.main.actors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.sylanix.snl.main.GameConstants;
import com.sylanix.snl.main.data.BoardCommand;
import com.sylanix.snl.main.data.BoardDimension;
import com.sylanix.snl.main.data.PlayerData;
import com.sylanix.snl.main.utils.CoinAccessor;
import com.sylanix.snl.main.utils.CoinFactory;
import com.sylanix.snl.main.utils.IPlayerEventListener;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

import java.util.List;

public class GamePlayer extends Group implements TweenCallback {
	public GameCoin coin;
	private TweenManager tweenManager;
	/**
	 * Seconds each single-cell hop takes in moveCoin.
	 */
	private float coinMoveSpeed = 0.5f;
	public enum PlayerMood{ NORMAL, MOVING,HAPPY,SAD}
	private BoardDimension boardDimension;
	
	 private IPlayerEventListener eventListener;
	 /**
	  * Result of the last command in the most recent move, read in onEvent to choose the mood.
	  */
	 private BoardCommand.CommandResult lastCommandResult;
	 
	 public PlayerData data;
	
	public GamePlayer(PlayerData playerData,String normalTexture, String movingTexture,String happyTexture,String sadTexture,BoardDimension boardDimension, float coinMoveSpeed, IPlayerEventListener eventListener,float screenWidth){
		this.data = playerData;
		this.boardDimension=  boardDimension;
		this.eventListener = eventListener;
		this.coinMoveSpeed = coinMoveSpeed;
		Sprite normalSprite = new Sprite(ImageLoader.getTexture(normalTexture));
		normalSprite.setOrigin(normalSprite.getWidth()*0.5f,normalSprite.getHeight()*0.5f);
		// Every mood sprite uses the scale taken from the normal sprite, so all four show at the
		// same on-screen size only if their textures share its width.
		float scale = (GameConstants.COIN_SIZE_SCREENWIDTH_RATIO*screenWidth)/normalSprite.getRegionWidth();
		normalSprite.setScale(scale);
		
		Sprite movingSprite = new Sprite(ImageLoader.getTexture(movingTexture));
		movingSprite.setOrigin(movingSprite.getWidth()*0.5f,movingSprite.getHeight()*0.5f);
		movingSprite.setScale(scale);
		
		Sprite happySprite = new Sprite(ImageLoader.getTexture(happyTexture));
		happySprite.setOrigin(happySprite.getWidth()*0.5f,happySprite.getHeight()*0.5f);
		happySprite.setScale(scale);
		
		Sprite sadSprite = new Sprite(ImageLoader.getTexture(sadTexture));
		sadSprite.setOrigin(sadSprite.getWidth()*0.5f,sadSprite.getHeight()*0.5f);
		sadSprite.setScale(scale);
		
		coin = new GameCoin(normalSprite,movingSprite,happySprite,sadSprite);	
		coin.index = data.coinIndex;
		// Places the coin straight on its cell, with no animation, using the same command lookup
		// that moves use.
		BoardCommand boardCommand = CoinFactory.getBoardCommandForIndex(data.coinIndex, boardDimension, BoardCommand.CommandResult.NORMAL_CELL);
		coin.setPosition(boardCommand.targetX, boardCommand.targetY);
		
		// Registration is global to the tween engine and runs again for every player built; tween
		// type 1 below relies on this accessor.
		Tween.registerAccessor(GameCoin.class, new CoinAccessor());
		tweenManager = new TweenManager();
		
		addActor(coin);

	}
	
	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		// Without this update no move tween would ever advance or fire its callbacks.
		tweenManager.update(deltaTime);
	}
	
	/**
	 * Puts the coin back on the launch pad index and removes it from the group, so it is no longer
	 * drawn or updated.
	 */
	public void getDisconnected()
	{
		data.playerType = PlayerData.PlayerType.NONE;
		coin.index = GameConstants.LAUNCH_PAD_INDEX;
		removeActor(coin);
	}
	
	public void setMood(PlayerMood playerMood)
	{
		switch (playerMood) {
		case NORMAL:
			coin.setNormal();
			break;
		case MOVING:
			coin.setMoving();
			break;
		case HAPPY:
			coin.setHappy();
			break;
		case SAD:
			coin.setSad();
			break;

		}
	}
	
	/**
	 * A move is allowed only if it does not pass HOUSE_INDEX.
	 */
	public boolean canCoinMove(int stepsToMove)
	{
		return (coin.index + stepsToMove) <= GameConstants.HOUSE_INDEX;
	}
	
	public void moveCoin(int stepsToMove)
	{
		List<BoardCommand> commands =  CoinFactory.getBoardCommandsForCoinMove(coin.index, stepsToMove, boardDimension);
		// With nothing to animate, the listener is told at once, and onEvent and its mood change
		// are skipped.
		if(commands.size() == 0)
		{
			eventListener.coinMoved(coin);
			return;
		}
		coin.setMoving();
		Timeline seq = Timeline.createSequence();
		BoardCommand command =null;
		for(int i = 0 ; i < commands.size() ; i++)
		{
			command = commands.get(i);
			// tween type 1 moves the coin's x/y position
			seq.push(Tween.to(coin, 1, coinMoveSpeed).target(command.targetX, command.targetY).setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					coin.setNormal();
					eventListener.coinStepped(coin);
				}
			}));
			
			// adding small pause to allow visible animation for normal sprite
			seq.push(Tween.to(coin, 1, 0.01f).target(command.targetX, command.targetY).setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					coin.setMoving();
				}
			}));
			// Overwritten on each pass, so only the last command's result survives.
			lastCommandResult = command.result;
		}
		// The index jumps to the destination before any animation runs, so isWon, isPlaying and
		// canCoinMove already reflect the target while the coin is still moving.
		coin.index = command.targetIndex;
		// The sequence calls this object's onEvent when it finishes, after all per-hop callbacks.
		seq.setCallback(this);
		seq.start(tweenManager);
	}
	
	@Override
	public void onEvent(int callbackType, BaseTween<?> source) {
		coin.setNormal();
		// Uses >= here, while isWon and isPlaying test for an exact match with HOUSE_INDEX.
		if(coin.index >= GameConstants.HOUSE_INDEX)
		{
			eventListener.playerHasWon(coin);
			setMood(PlayerMood.HAPPY);
		}else
		{
			eventListener.coinMoved(coin);
			switch (lastCommandResult) {
			case SNAKE_CELL:
				setMood(PlayerMood.SAD);
				break;
			case LADDER_CELL:
				setMood(PlayerMood.HAPPY);
				break;
			case NORMAL_CELL:
				setMood(PlayerMood.NORMAL);
				break;
			}
		}
	}
	public boolean isTouched(float X,float Y)
	{
		return coin.isTouched(X, Y);
	}
	
	/**
	 * Every index except HOUSE_INDEX counts as playing, the launch pad included.
	 */
	public boolean isPlaying()
	{
		if(coin.index != GameConstants.HOUSE_INDEX)
		{
			return true;
		}
		return false;
	}
	
	public boolean isWon()
	{
		if(coin.index == GameConstants.HOUSE_INDEX)
		{
			return true;
		}else
		{
			return false;
		}
	}
	
}
