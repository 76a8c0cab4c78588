/*
 * Draws an animated dice on screen and, when a roll is requested, cycles through its face frames
 * while bouncing it around a rectangle. rollDice works out how many frame switches to play from
 * the current frame, the wanted result and the number of loops. act then plays them at a slowly
 * growing interval, resizing and moving the dice on each switch. When the count is used up,
 * rolling stops and the listener gets the result. setDiceSkins must supply the per-colour frame
 * sets before setCurrentDiceSkin picks one of them.
 */
package com.sylanix.snl.main.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.snl.main.GameConstants;
import com.sylanix.snl.main.data.PlayerData;
import com.sylanix.snl.main.utils.IDiceActionListener;

public class GameDice extends Actor {
	// dice rolling states;

	private float durationBetweenFrames;
	/**
	 * Time gathered since the last frame switch; it is set back to 0 on each switch, so any time
	 * beyond the interval is dropped rather than carried over.
	 */
	private float lastDelta;
	private boolean isDiceRolling;
	private float screenWidth;
	private float screenHeight;
	/**
	 * The lowest Y the dice may reach while bouncing; the other bounds are 0 on the left,
	 * screenWidth on the right and screenHeight at the top.
	 */
	private float adHeight;

	/**
	 * How many frame switches a roll plays before it stops, worked out in rollDice and held in a
	 * short.
	 */
	private short totalTimesOfFrameSwitching;
	private short frameSwitchingIndex;

	// step distribution to move dice
	private float xStep;
	private float yStep;

	// current dice skin
	private TextureRegion[] diceSkins;

	/**
	 * Scale from texture pixels to actor size, taken from the first skin so every later frame is
	 * drawn at the same scale.
	 */
	private float ratio;
	/**
	 * Upper limit for the interval between frames; the interval grows towards it during a roll.
	 */
	private float totalDurationBetweenFrames;
	// dice skin set for every coin
	private TextureRegion[] redDiceSkins;
	private TextureRegion[] blueDiceSkins;
	private TextureRegion[] greenDiceSkins;
	private TextureRegion[] yellowDiceSkins;
	private IDiceActionListener listener;

	private short frameIndex;
	private DiceMoveStates moveStatus;

	public int diceResult;
	public DiceTouchStates touchStatus;

	public enum DiceTouchStates {
		DICE_NOT_TOUCHED, DICE_TOUCHED
	}

	public enum DiceMoveStates {
		X_INCREASE_Y_INCREASE, X_DECREASE_Y_INCREASE, X_INCREASE_Y_DECREASE, X_DECREASE_Y_DECREASE
	}

	/**
	 * The dice starts square, its side a fixed fraction of the screen width, and shows frame 0
	 * until setDice or a roll changes it.
	 */
	public GameDice(TextureRegion[] _diceSkins, IDiceActionListener _listener, float _screenWidth,
			float _screenHeight, float _adHeight) {
		diceSkins = _diceSkins;
		touchStatus = DiceTouchStates.DICE_NOT_TOUCHED;
		screenWidth = _screenWidth;
		screenHeight = _screenHeight;
		adHeight = _adHeight;
		listener = _listener;
		frameIndex = 0;

		setWidth(GameConstants.DICE_SIZE_SCREENWIDTH_RATIO * screenWidth);
		setHeight(GameConstants.DICE_SIZE_SCREENWIDTH_RATIO * screenWidth);

		ratio = getWidth() / diceSkins[0].getRegionWidth();
	}

	public void setDiceSkins(TextureRegion[] redDiceSkins, TextureRegion[] blueDiceSkins,
			TextureRegion[] greenDiceSkins, TextureRegion[] yellowDiceSkins) {
		this.blueDiceSkins = blueDiceSkins;
		this.greenDiceSkins = greenDiceSkins;
		this.redDiceSkins = redDiceSkins;
		this.yellowDiceSkins = yellowDiceSkins;
	}

	/**
	 * Only switches arrays and keeps frameIndex, so every set must be at least as long as the
	 * current index allows. If setDiceSkins was not called first, diceSkins becomes null and draw
	 * will throw.
	 */
	public void setCurrentDiceSkin(PlayerData.CoinType coinType) {
		switch (coinType) {
		case BLUE:
			diceSkins = blueDiceSkins;
			break;
		case RED:
			diceSkins = redDiceSkins;
			break;
		case GREEN:
			diceSkins = greenDiceSkins;
			break;
		case YELLOW:
			diceSkins = yellowDiceSkins;
			break;
		}
	}

	/**
	 * Each face owns three frames in a row, so face 1 starts at frame 0 and face 4 at frame 9.
	 */
	public void setDice(short _diceNo) {
		frameIndex = (short) ((_diceNo - 1) * 3);
	}

	public void rollDice(int _diceResult, short timesOfLoopingOfSixFaces, float _duration, float _xStep, float _yStep,
			DiceMoveStates _moveStatus) {
		isDiceRolling = true;

		if (listener != null) {
			listener.diceRollingStarted();
		}

		totalDurationBetweenFrames = _duration;
		// The first switches come every 0.01 s and then slow down, which makes the roll look like
		// it is easing out.
		durationBetweenFrames = 0.01f;
		diceResult = _diceResult;

		// Frames left in the current pass, plus full passes, plus the offset into the result face.
		// With 18 frames, frameIndex 0, 2 loops and result 4 this gives (18+1)+36-1+9 = 63
		// switches.
		totalTimesOfFrameSwitching = (short) ((diceSkins.length - (frameIndex - 1))
				+ (diceSkins.length * timesOfLoopingOfSixFaces) - 1 + ((_diceResult - 1) * 3));
		frameSwitchingIndex = 0;
		lastDelta = 0;

		xStep = _xStep;
		yStep = _yStep;
		moveStatus = _moveStatus;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(diceSkins[frameIndex], getX(), getY(), getWidth(), getHeight());
	}

	public boolean isDiceNotRolling() {
		return !isDiceRolling;
	}

	/**
	 * Bounds are inclusive and use the actor's own X/Y space, so a touch on the very edge counts.
	 */
	public boolean isTouched(float x, float y) {
		if (x >= getX() && x <= getX() + getWidth() && y >= getY() && y <= getY() + getHeight()) {
			return true;
		}
		return false;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (isDiceRolling) {
			lastDelta = lastDelta + delta;
			if (lastDelta >= durationBetweenFrames) {

				frameSwitchingIndex++;
				// After it stops, this same tick still advances one frame and moves the dice once
				// more before act returns.
				if (frameSwitchingIndex >= totalTimesOfFrameSwitching) {
					isDiceRolling = false;
					if (listener != null) {
						listener.diceRollingFinished(diceResult);
					}
				}

				frameIndex++;
				// Wraps to the first frame so the roll can loop over the whole set as many times
				// as the count needs.
				if (frameIndex >= diceSkins.length) {
					frameIndex = 0;
				}

				// Frames may differ in size, so each one is resized with the shared ratio instead
				// of keeping the constructor's square size.
				setWidth(diceSkins[frameIndex].getRegionWidth() * ratio);
				setHeight(diceSkins[frameIndex].getRegionHeight() * ratio);

				lastDelta = 0;

				// Adds 0.005 s per switch until the limit is reached; it can pass the limit by
				// less than 0.005 s.
				if (durationBetweenFrames < totalDurationBetweenFrames) {
					durationBetweenFrames = durationBetweenFrames + 0.005f;
				}

				// dice moving.

				switch (moveStatus) {
				case X_INCREASE_Y_INCREASE:
					setX(getX() + xStep);
					setY(getY() + yStep);

					if (getX() + getWidth() >= screenWidth) {
						setX(screenWidth - getWidth());
						if (getY() + getHeight() >= screenHeight) {
							setY(screenHeight - getHeight());
							moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
						} else {
							moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
						}
					} else {
						if (getY() + getHeight() >= screenHeight) {
							setY(screenHeight - getHeight());
							moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
						} else {
							moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
						}
					}
					break;
				case X_DECREASE_Y_INCREASE:
					setX(getX() - xStep);
					setY(getY() + yStep);

					if (getX() <= 0) {
						setX(0);
						if (getY() + getHeight() >= screenHeight) {
							setY(screenHeight - getHeight());
							moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
						} else {
							moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
						}
					} else {
						if (getY() + getHeight() >= screenHeight) {
							setY(screenHeight - getHeight());
							moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
						} else {
							moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
						}
					}
					break;
				case X_INCREASE_Y_DECREASE:
					setX(getX() + xStep);
					setY(getY() - yStep);

					if (getX() + getWidth() >= screenWidth) {
						setX(screenWidth - getWidth());
						// The floor is adHeight, not 0, so the dice bounces off above that strip.
						if (getY() <= adHeight) {
							setY(adHeight);
							moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
						} else {
							moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
						}
					} else {
						if (getY() <= adHeight) {
							setY(adHeight);
							moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
						} else {
							moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
						}
					}
					break;
				case X_DECREASE_Y_DECREASE:
					setX(getX() - xStep);
					setY(getY() - yStep);

					if (getX() <= 0) {
						setX(0);
						if (getY() <= adHeight) {
							setY(adHeight);
							moveStatus = DiceMoveStates.X_INCREASE_Y_INCREASE;
						} else {
							moveStatus = DiceMoveStates.X_INCREASE_Y_DECREASE;
						}
					} else {
						if (getY() <= adHeight) {
							setY(adHeight);
							moveStatus = DiceMoveStates.X_DECREASE_Y_INCREASE;
						} else {
							moveStatus = DiceMoveStates.X_DECREASE_Y_DECREASE;
						}
					}
					break;
				}
			}
		}
	}
}
