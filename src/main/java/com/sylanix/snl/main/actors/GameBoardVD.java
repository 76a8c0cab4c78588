/*
 * Adds a draggable, animated dice to the game board and turns touch gestures into throws. start()
 * builds one dice actor with a skin set for each coin colour and centres it on the board. While
 * the board waits for a throw, touchDown or touchDragged marks the dice as touched and records a
 * start point in board-local coordinates. touchUp records the end point and throws a random value
 * from 1 to 6. throwDice passes that value to the base class and then animates the dice, taking
 * spin count, step sizes and direction from the start and end points, which are randomised for
 * ANDROID players. The listener callbacks handed to the dice set DICE_ROLLING and pass the final
 * result on to diceIsThrown.
 */
package com.sylanix.snl.main.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.sylanix.snl.main.data.BoardDimension;
import com.sylanix.snl.main.data.GameData;
import com.sylanix.snl.main.data.PlayerData;
import com.sylanix.snl.main.utils.IBoardEventListener;
import com.sylanix.snl.main.utils.IDiceActionListener;

public class GameBoardVD extends GameBoard implements IDiceActionListener
{
	//Variable Declaration
    protected GameDice gameDice;
    /**
     * Start and end of the current swipe in board-local coordinates. The touch handlers replace
     * them with new vectors, and the ANDROID branch of playDiceRollingDynamics overwrites them
     * with random points.
     */
    protected Vector2 startPoint = new Vector2();
    protected Vector2 endPoint = new Vector2();

    /**
     * Screen sizes are kept for the dice and for scaling swipe lengths. adHeight is only passed on
     * to GameDice.
     */
    private float screenWidth, screenHeight, adHeight;

    public GameBoardVD(GameData gameData, BoardDimension boardDimension, float screenWidth, float screenHeight, float adHeight, IBoardEventListener boardListener)
    {
        // Only the screen width reaches the base class; height and adHeight are needed here for
        // the dice.
        super(gameData, boardDimension, boardListener, screenWidth);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.adHeight = adHeight;
    }

    @Override
    public void start()
    {
        super.start();
        TextureRegion[] redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins;
        redDiceSkins = getDiceTextures(PlayerData.CoinType.RED);
        greenDiceSkins = getDiceTextures(PlayerData.CoinType.GREEN);
        blueDiceSkins = getDiceTextures(PlayerData.CoinType.BLUE);
        yellowDiceSkins = getDiceTextures(PlayerData.CoinType.YELLOW);
        // The red set is the dice's first skin, and setDiceSkins then registers all four sets so
        // the skin can follow the player's colour.
        gameDice = new GameDice(redDiceSkins, this, screenWidth, screenHeight, adHeight);
        gameDice.setDiceSkins(redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins);
        gameDice.setX(boardDimension.width * 0.5f);
        gameDice.setY(boardDimension.height * 0.5f);
        addActor(gameDice);

        // With multi-colour dice the skin matches the current player's coin colour from the first
        // turn; otherwise start leaves the red skin in place.
        if (gameData.isMultiColorDice)
        {
            setDiceTexturesForCurrentPlayer();
        }

        bringCurrentPlayerUp();
    }

    @Override
    protected void bringDiceToFront()
    {
        // Removing and re-adding the dice makes it the last child, so it draws over actors that
        // were added before it.
        removeActor(gameDice);
        addActor(gameDice);
    }

    @Override
    public void touchUp(int x, int y)
    {
        super.touchUp(x, y);

        if(status == BoardStates.USER_WAITING_TO_THROW_DICE)
        {
            //touchUp (end point - x, y) are calculated
            endPoint = screenToLocalCoordinates(new Vector2(x, y));
            // A throw happens only if touchDown or touchDragged hit the dice first. The value is
            // uniform over 1 to 6 inclusive and does not depend on the swipe, which shapes only
            // the animation.
            if (gameDice.touchStatus == GameDice.DiceTouchStates.DICE_TOUCHED)
                throwDice(MathUtils.random(1,6));
        }
    }

    @Override
    public void touchDown(int x, int y)
    {
        super.touchDown(x, y);

        if(status == BoardStates.USER_WAITING_TO_THROW_DICE)
        {
            startPoint = screenToLocalCoordinates(new Vector2(x, y));
            // The hit test uses the converted board-local point, not raw screen coordinates.
            if(gameDice.isTouched(startPoint.x, startPoint.y))
            {
                gameDice.touchStatus = GameDice.DiceTouchStates.DICE_TOUCHED;
            }
        }

    }
    @Override
    public void touchDragged(int x, int y)
    {
        super.touchDragged(x, y);

        if(status == BoardStates.USER_WAITING_TO_THROW_DICE)
        {
            // Once the dice is touched, later drag events leave startPoint alone, so the swipe is
            // measured from the first contact with the dice.
            if(gameDice.touchStatus == GameDice.DiceTouchStates.DICE_NOT_TOUCHED)
            {
                //a drag that reaches the dice also counts as touching it and sets the start point
                startPoint = screenToLocalCoordinates(new Vector2(x, y));
                if(gameDice.isTouched(startPoint.x, startPoint.y))
                {
                    gameDice.touchStatus = GameDice.DiceTouchStates.DICE_TOUCHED;
                }
            }
        }
    }

    @Override
    public void diceRollingStarted()
    {
        // The touch handlers act only in USER_WAITING_TO_THROW_DICE, so this state blocks new
        // throws while the dice rolls.
        status = BoardStates.DICE_ROLLING;
    }

    @Override
    public void diceRollingFinished(int result)
    {
        diceIsThrown(result);
    }

    @Override
    protected void throwDice(int diceResult)
    {
        // The base class runs first, then the animation starts with the same value.
        super.throwDice(diceResult);
        playDiceRollingDynamics(diceResult);
    }

    @Override
    public void coinMoved(GameCoin gameCoin)
    {
        super.coinMoved(gameCoin);
    }

    private void playDiceRollingDynamics(int diceResult)
    {
        playSoundForDiceTouch();
        // Clearing the touch flag means the next throw needs a fresh touch on the dice.
        gameDice.touchStatus = GameDice.DiceTouchStates.DICE_NOT_TOUCHED;

        //Type 1 - Android Die
        if(currentPlayer.data.playerType == PlayerData.PlayerType.ANDROID)
        {
            // ANDROID players make no swipe, so one is invented. The start is anywhere on screen,
            // and on each axis the end is within half a screen of the start, which can lie off
            // screen.
            startPoint.x = MathUtils.random(0f, screenWidth);
            endPoint.x = MathUtils.random(startPoint.x - screenWidth * 0.5f, startPoint.x + screenWidth * 0.5f);

            startPoint.y = MathUtils.random(0f, screenHeight);
            endPoint.y = MathUtils.random(startPoint.y - screenHeight * 0.5f, startPoint.y + screenHeight * 0.5f);

            if(gameData.isFlingEffectEnabled)
            {
                //fling effect
                short timesOfLoopingOfSixFaces;

                // Euclidean swipe length. Compared with the screen height, it gives one spin
                // through the six faces up to half a height and two beyond that.
                double swipeDistance = Math.sqrt(Math.abs(endPoint.x - startPoint.x) * Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y) * Math.abs(endPoint.y - startPoint.y));

                if (swipeDistance / screenHeight <= 0.5)
                    timesOfLoopingOfSixFaces = 1;
                else
                    timesOfLoopingOfSixFaces = 2;

                // Each step is a tenth of the distance on its axis.
                float stepY = Math.abs(endPoint.y - startPoint.y) * 0.1f;
                float stepX = Math.abs(endPoint.x - startPoint.x) * 0.1f;

                // The quadrant of the end relative to the start picks the direction, and ties take
                // the first branch that fits, e.g. endX equal to startX with endY below startY
                // gives X_INCREASE_Y_DECREASE. Example: start (100,200) and end (400,600) give dx
                // 300, dy 400, length 500, stepX 30, stepY 40 and X_INCREASE_Y_INCREASE.
                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                else
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
            }
            else
            {
                //no fling effect
                short timesOfLoopingOfSixFaces = (short)MathUtils.random(0, 1);
                // Without fling the spin count is 0 or 1 and the steps are random between 0.1 and
                // 1. The direction still comes from the points, and 0.1f is passed instead of
                // 0.05f.
                float stepY = MathUtils.random(0.1f, 1f);
                float stepX = MathUtils.random(0.1f, 1f);

                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                else
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
            }
        }
        //Type 2 - Manual dice
        else
        {
            if(gameData.isFlingEffectEnabled)
            {
                //fling effect
                short timesOfLoopingOfSixFaces;
                double swipeDistance = Math.sqrt(Math.abs(endPoint.x - startPoint.x) * Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y) * Math.abs(endPoint.y - startPoint.y));

                // Manual throws use four bands of swipe length over screen height: up to 0.25
                // gives 0 spins, up to 0.5 gives 1, up to 0.75 gives 2, and beyond that 3. With
                // height 800, a 500-unit swipe (0.625) gives 2.
                if (swipeDistance / screenHeight <= 0.25)
                    timesOfLoopingOfSixFaces = 0;
                else if (swipeDistance / screenHeight <= 0.5)
                    timesOfLoopingOfSixFaces = 1;
                else if (swipeDistance / screenHeight <= 0.75)
                    timesOfLoopingOfSixFaces = 2;
                else
                    timesOfLoopingOfSixFaces = 3;

                float stepY = Math.abs(endPoint.y - startPoint.y) * 0.1f;
                float stepX = Math.abs(endPoint.x - startPoint.x) * 0.1f;

                // Same quadrant choice as the ANDROID branch, but with the player's real start and
                // end points.
                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                else
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);

            }
            else
            {
                //no fling effect
                short timesOfLoopingOfSixFaces = (short)MathUtils.random(0, 1);
                // As in the ANDROID branch, the swipe affects only the direction here.
                float stepY = MathUtils.random(0.1f, 1f);
                float stepX = MathUtils.random(0.1f, 1f);

                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                else
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
            }
        }
    }

    @Override
    protected void setDiceTexturesForCurrentPlayer()
    {
        // Switches to the skin set registered for the current player's coin colour.
        gameDice.setCurrentDiceSkin(currentPlayer.data.coinType);
    }

}
