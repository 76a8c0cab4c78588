/*
 * Replaces the parent's counted frame switching with a tween-driven roll, while keeping the same
 * edge-bounce movement. rollDiceNew tweens a Vector2 from (0,0) toward screen-scaled distances
 * with Sine.OUT easing. Each act takes how far the tween moved that frame and uses it as the step.
 * The frame changes on a fixed 0.025 s timer. When an update moves neither coordinate,
 * onTweenComplete sets the result face, five frames per face, and notifies the listener. The class
 * declares its own private copies of the parent's field names, so its methods read and write those
 * copies, not the parent's.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.util.IDiceActionListener;
import com.sylanix.apps.ludov2.free.game.util.VectorAccessor;

public class GameDiceNew extends GameDice {
	
	/**
	 * These fields hide the protected and public fields of the same names in GameDice. The
	 * parent's own methods keep using the parent's copies.
	 */
	private IDiceActionListener listener;
	private TextureRegion[] diceSkins;
	private int frameIndex;
	private float sizeRatio;
	
	public DiceTouchStates touchStatus;
	
	//variables for tweening
	private TweenManager tweenManager;
	/**
	 * diceData is the point the tween drives, and lastDiceData holds its value before the current
	 * update. Their difference is the distance to move this frame.
	 */
	private Vector2 diceData, lastDiceData;
	private float xStep, yStep;
	private DiceMoveStates moveStatus;
	private int diceResult;
	private float lastDeltaForFrameSwitch = 0;
	private boolean isRolling = false;
	
	//Board Limits for align the dice
	private Rectangle boardRect;
	
	//All types of dice skins
	private TextureRegion[] redDiceSkins;
	private TextureRegion[] blueDiceSkins;
	private TextureRegion[] greenDiceSkins;
	private TextureRegion[] yellowDiceSkins;
	
	public GameDiceNew(IDiceActionListener listener, TextureRegion[] diceSkins, float sizeRatio, Rectangle board) {
		super(listener, diceSkins, sizeRatio, board);
		
		this.listener = listener;
		this.diceSkins = diceSkins;
		this.sizeRatio = sizeRatio;
		boardRect = board;
		touchStatus = DiceTouchStates.DICE_NOT_TOUCHED;
		frameIndex = 0;
		diceData = new Vector2();
		lastDiceData = new Vector2();
		tweenManager = new TweenManager();
		// Tween registrations are static, so every new instance registers the Vector2 accessor
		// again.
		Tween.registerAccessor(Vector2.class, new VectorAccessor());
	}
	
	@Override
	public void setDiceSkins(TextureRegion[] redDiceSkins, TextureRegion[] blueDiceSkins, TextureRegion[] greenDiceSkins,
			TextureRegion[] yellowDiceSkins) {
		this.blueDiceSkins = blueDiceSkins;
		this.greenDiceSkins = greenDiceSkins;
		this.redDiceSkins = redDiceSkins;
		this.yellowDiceSkins = yellowDiceSkins;
	}
	
	/**
	 * Change the dice skin of the current player.
	 * 
	 * @param coinType The current coin of the player
	 */
	@Override
	public void setCurrentDiceSkin(GameData.CoinType coinType) {
		switch(coinType) {
		
		case RED:
			diceSkins = redDiceSkins;
			break;
			
		case BLUE:
			diceSkins = blueDiceSkins;
			break;
			
		case GREEN:
			diceSkins = greenDiceSkins;
			break;
			
		case YELLOW:
			diceSkins = yellowDiceSkins;
		}
	}
	
	@Override
	public void rollDiceNew(float durationBetweenFrames, float xStep, float yStep, int diceResult) {
		this.diceResult = diceResult;
		
		diceData.x = 0;
		diceData.y = 0;
		this.lastDiceData.x = 0;
		this.lastDiceData.y = 0;
		this.xStep = 0;
		this.yStep = 0;
		
		// Only the signs of xStep and yStep choose the starting direction, and zero counts as
		// decreasing.
		if(xStep > 0) {
			if(yStep > 0) 
				moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
			else
				moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
		}else {
			if(yStep > 0)
				moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
			else
				moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
		}
		
		// The magnitudes are fractions of the screen size. Example: xStep -0.5 and yStep 0.3 on an
		// 800x480 screen give a target of (400, 144), travelled mostly early on because Sine.OUT
		// slows toward the end.
		Tween.to(diceData, 0, durationBetweenFrames)
		.target(Math.abs(xStep) * Gdx.graphics.getWidth(),Math.abs(yStep) * Gdx.graphics.getHeight())
		.ease(Sine.OUT)
		.start(tweenManager);
		
		isRolling = true;
		// The listener hears the roll start here, while GameDice.rollDice sends no start event.
		listener.diceRollingStarted();
	}
	
	@Override
	public void setDice(int diceFace) {
		// Five frames per face, so face 6 is frame 25, which needs at least 26 skins.
		frameIndex = (diceFace - 1) * 5;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(diceSkins[frameIndex], getX(), getY(), getWidth(), getHeight());
	}
	
	@Override
	public boolean isTouched(float touchX, float touchY) {
		return touchX >= getX() && touchX <= getX() + getWidth() && touchY >= getY() && touchY <= getY() + getHeight();
	}
	
	@Override
	public void act(float delta) {
		// The parent's act still runs. It does anything only while the parent's isDiceRolling
		// field is true, which only GameDice.rollDice sets.
		super.act(delta);
		
		if(isRolling) {
			// The value must be saved before tweenManager.update, or the difference below would
			// always be zero.
			lastDiceData.x = diceData.x;
			lastDiceData.y = diceData.y;
			
			tweenManager.update(delta);
			
			xStep = diceData.x - lastDiceData.x;
			yStep = diceData.y - lastDiceData.y;
			
			// The roll ends whenever an update moves neither coordinate. That covers the tween
			// finishing, a zero target, or a frame with zero delta.
			if(xStep == 0f && yStep == 0f) {
				onTweenComplete();
				return;
			}
			
			lastDeltaForFrameSwitch += delta;
			// The timer is reset to 0, not reduced by 0.025, so the frames change at a steady rate
			// however fast the die moves.
			if(lastDeltaForFrameSwitch > 0.025f) {
				lastDeltaForFrameSwitch = 0;
				frameIndex++;
				if(frameIndex >= diceSkins.length)
					frameIndex = 0;
				setWidth(diceSkins[frameIndex].getRegionWidth() * sizeRatio);
				setHeight(diceSkins[frameIndex].getRegionHeight() * sizeRatio);
			}
			
			// Same bounce rules as GameDice.act, but applied on every frame with the tween's step
			// rather than only at frame switches.
			switch(moveStatus) {
			case X_INCREASE_Y_DECREASE :
				setX(getX() + xStep);
				setY(getY() - yStep);
				if(getX() + getWidth() >= boardRect.x + boardRect.width) {
					setX(boardRect.x + boardRect.width - getWidth());
					if(getY() <= boardRect.y) {
						setY(boardRect.y);
						moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
					}else {
						moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
					}
				}else {
					if(getY() <= boardRect.y) {
						setY(boardRect.y);
						moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
					}else {
						moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
					}
				}
				break;
			case X_INCREASE_Y_INCREASE :
				setX(getX() + xStep);
				setY(getY() + yStep);
				if(getX() + getWidth() >= boardRect.x + boardRect.width) {
					setX(boardRect.x + boardRect.width - getWidth());
					if(getY() + getHeight() >= boardRect.y + boardRect.height) {
						setY(boardRect.y + boardRect.height - getHeight());
						moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
					}else {
						moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
					}
				}else {
					if(getY() + getHeight() >= boardRect.y + boardRect.height) {
						setY(boardRect.y + boardRect.height - getHeight());
						moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
					}else {
						moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
					}
				}
				break;
			case X_DECREASE_Y_DECREASE :
				setX(getX() - xStep);
				setY(getY() - yStep);
				// The left limit is x = 0, as in the parent.
				if(getX() <= 0) {
					setX(0);
					if(getY() <= boardRect.y) {
						setY(boardRect.y);
						moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
					}else {
						moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
					}
				}else {
					if(getY() <= boardRect.y) {
						setY(boardRect.y);
						moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
					}else {
						moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
					}
				}
				break;
			case X_DECREASE_Y_INCREASE :
				setX(getX() - xStep);
				setY(getY() + yStep);
				if(getX() <= 0) {
					setX(0);
					if(getY() + getHeight() >= boardRect.y + boardRect.height) {
						setY(boardRect.y + boardRect.height - getHeight());
						moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
					}else {
						moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
					}
				}else {
					if(getY() + getHeight() >= boardRect.y + boardRect.height) {
						setY(boardRect.y + boardRect.height - getHeight());
						moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
					}else {
						moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
					}
				}
				break;
			}
		}	
	}
	
	/**
	 * The face is set from diceResult rather than from where the animation stopped, and the size
	 * is refreshed to that frame. touchStatus is reset before the listener is called.
	 */
	private void onTweenComplete() {
		isRolling = false;
		touchStatus = DiceTouchStates.DICE_NOT_TOUCHED;
		//set dice again
		this.frameIndex = (diceResult - 1) * 5;
		setWidth(diceSkins[frameIndex].getRegionWidth() * sizeRatio);
		setHeight(diceSkins[frameIndex].getRegionHeight() * sizeRatio);
		listener.diceRollingFinished(diceResult);
	}
}
