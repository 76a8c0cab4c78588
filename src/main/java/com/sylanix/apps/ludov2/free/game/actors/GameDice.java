/*
 * Animates a die as a scene2d actor that tumbles across a board rectangle and reports its result
 * to an IDiceActionListener. Before anything else, setDiceSkins stores four colour frame arrays,
 * and setCurrentDiceSkin picks one of them as the active skin. rollDice works out how many frame
 * switches the roll will take and arms the roll. act, called every frame, steps through the skin
 * frames on a timer that slowly grows. At each switch it also moves the actor diagonally and
 * bounces it off the board edges. When the count runs out, act notifies the listener.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.util.IDiceActionListener;

public class GameDice extends Actor {

	/**
	 * touchStatus starts as DICE_NOT_TOUCHED, and nothing in this class changes it afterwards.
	 */
	public static enum DiceTouchStates {DICE_NOT_TOUCHED, DICE_TOUCHED};
	public DiceTouchStates touchStatus;

	/**
	 * Each constant gives the sign applied to xStep and yStep on the next switch. act flips one of
	 * the two signs when the die reaches the matching board edge.
	 */
	public static enum DiceMoveStates {X_INCREASE_Y_INCREASE, X_DECREASE_Y_INCREASE, X_INCREASE_Y_DECREASE, X_DECREASE_Y_DECREASE};
	protected DiceMoveStates moveStatus; //x and y increase and decrease
	
	protected boolean isDiceRolling;
	private IDiceActionListener listener;
	protected TextureRegion[] diceSkins;
	/**
	 * Index into diceSkins of the frame draw shows. setDice treats every three frames as one face.
	 */
	protected short frameIndex;
	protected float sizeRatio;
	
	//Frame switching
	protected short frameSwitchingIndex;
	/**
	 * Counts for the running roll: frameSwitchingIndex rises by one per switch until it reaches
	 * totalTimesOfFrameSwitching.
	 */
	protected short totalTimesOfFrameSwitching;
	protected float lastDelta;
	protected float durationBetweenFrames;
	/**
	 * durationBetweenFrames is the current wait between switches, and totalDurationBetweenFrames
	 * is the wait it grows toward.
	 */
	protected float totalDurationBetweenFrames;
	protected short diceResult;
	
	//Board Limits for align the dice
	protected Rectangle boardRect;
	
	//Changing per frame
	protected float xStep;
	protected float yStep;
	
	//All types of dice skins
	protected TextureRegion[] redDiceSkins;
	protected TextureRegion[] blueDiceSkins;
	protected TextureRegion[] greenDiceSkins;
	protected TextureRegion[] yellowDiceSkins;
	
	public GameDice(IDiceActionListener listener, TextureRegion[] diceSkins, float sizeRatio, Rectangle board) {
		this.listener = listener;
		this.diceSkins = diceSkins;
		this.sizeRatio = sizeRatio;
		boardRect = board;
		touchStatus = DiceTouchStates.DICE_NOT_TOUCHED;
		frameIndex = 0;
	}
	
	/**
	 * Must run before setCurrentDiceSkin, which otherwise copies a null array into diceSkins.
	 */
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
	public void setCurrentDiceSkin(GameData.CoinType coinType) {
		// Passing a null coinType makes the switch throw a NullPointerException.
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
	
	/**
	 * To roll the dice on the board.
	 * @param diceResult The final result of the dice. V.V. Imp - Dice Result must be of short type always
	 * @param diceRoundsExtra Number of turns the dice should spin apart from the default ones.
	 * @param durationBetweenFrames The duration between subsequent frames of dice spinning
	 * @param xStep The horizontal shift of the dice per frame
	 * @param yStep The vertical shift of the dice per frame
	 */
	public void rollDice(short diceResult, short diceRoundsExtra, float durationBetweenFrames, float xStep, float yStep, DiceMoveStates initialMoveState) {
		isDiceRolling = true;
		this.totalDurationBetweenFrames = durationBetweenFrames;
		// The first switch comes after only 0.01 s. act then lengthens the wait, so the die starts
		// fast and slows down.
		this.durationBetweenFrames = 0.01f;
		this.diceResult = diceResult;
		// Adding this count to the current frameIndex lands on (diceResult-1)*3 modulo the skin
		// count, which is the frame setDice uses for that face. Example: 18 frames, frameIndex 0,
		// 2 extra rounds, result 4 gives 18+1+36-1+9 = 63, and 63 mod 18 = 9 = (4-1)*3.
		totalTimesOfFrameSwitching = (short) (diceSkins.length - (frameIndex - 1) + (diceRoundsExtra * (diceSkins.length)) - 1 + ((diceResult-1) * 3));
		frameSwitchingIndex = 0;
		this.lastDelta = 0;
		this.xStep = xStep;
		this.yStep = yStep;
		this.moveStatus = initialMoveState;
	}
	
	public void rollDiceNew(float durationBetweenFrames, float xStep, float yStep, int diceResult) {
		
	}
	
	public void setDice(int diceFace) {
		// Face 1 maps to frame 0 and face 2 to frame 3. The width and height are not updated here.
		frameIndex = (short) ((diceFace - 1) * 3);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(diceSkins[frameIndex], getX(), getY(), getWidth(), getHeight());
	}
	
	public boolean isTouched(float touchX, float touchY) {
		// All edges count as inside, so a touch exactly on the border hits.
		return touchX >= getX() && touchX <= getX() + getWidth() && touchY >= getY() && touchY <= getY() + getHeight();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if(isDiceRolling) {
			// Frame times are summed until the current wait has passed. lastDelta is then set to
			// 0, so any time beyond the wait is dropped.
			lastDelta += delta;
			if(lastDelta >= durationBetweenFrames) {
				
				frameSwitchingIndex++;
				// The listener is called before frameIndex advances. The last switch therefore
				// still moves the frame and position, and the die ends on the result frame.
				if(frameSwitchingIndex >= totalTimesOfFrameSwitching) {
					isDiceRolling = false;
					listener.diceRollingFinished(diceResult);
				}
				
				//Set the dice image
				frameIndex++;
				if(frameIndex >= diceSkins.length)
					frameIndex = 0;
				// The actor size follows each region scaled by sizeRatio. Until the first switch
				// it keeps whatever size was set elsewhere.
				setWidth(diceSkins[frameIndex].getRegionWidth() * sizeRatio);
				setHeight(diceSkins[frameIndex].getRegionHeight() * sizeRatio);
					
				lastDelta = 0;
				
				// The wait grows by 0.005 s per switch until it reaches or passes the target. With
				// a target of 0.05, the wait goes 0.01, 0.015 and so on, levelling out after about
				// eight switches.
				if(durationBetweenFrames < totalDurationBetweenFrames)
					this.durationBetweenFrames += 0.005f;
				
				//Change position of dice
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
					// The left limit here is x = 0, not boardRect.x.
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
	}
}
