/*
 * Runs an online match board with one shared die: the local player's swipe over the die, tracked
 * by touchDown, touchDragged and touchUp, rolls a random face and animates it. When the local
 * player holds the turn, that face and the swipe points also go out through the board listener so
 * other clients can replay the throw via diceThrownDataReceived. Both paths go through throwDice,
 * which calls the base board and then plays a roll animation whose loops, step sizes and direction
 * come from the swipe's start and end points. The die reports back through the IDiceActionListener
 * callbacks, and the finish callback hands the result to diceIsThrown. Messages are worded for the
 * local player when thisPlayer holds the turn, and act repeats the turn prompt after more than ten
 * seconds without one.
 */
package com.sylanix.snl.main.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.sylanix.snl.main.data.BoardDimension;
import com.sylanix.snl.main.data.GameData;
import com.sylanix.snl.main.data.PlayerData;
import com.sylanix.snl.main.screens.GameScreenOL;
import com.sylanix.snl.main.utils.IBoardEventListener;
import com.sylanix.snl.main.utils.IDiceActionListener;

public class GameBoardOL extends GameBoard implements IDiceActionListener {

    /*Variables for dice movement*/
    protected Vector2 startPoint = new Vector2();
    protected Vector2 endPoint = new Vector2();

    /**
     * The only die on this board; it starts on red skins and switches per player when multi-colour
     * dice are on.
     */
    protected GameDice gameDice;

    private GameScreenOL gameScreen;

    private float screenWidth;
    private float screenHeight;

    /**
     * Seconds of frame time since a turn prompt was last shown; showTurnNowMessage and
     * showTurnAgainMessage reset it to zero.
     */
    private float lastDeltaTime = 0f;

    /**
     * Player controlled on this device; it stays null until setThisPlayer finds a coin-type match.
     */
    public GamePlayer thisPlayer;

    /**
     * The board passes itself to the die as its action listener, so diceRollingStarted and
     * diceRollingFinished below receive the die's callbacks. The die is placed at half the board's
     * width and height, measured from zero rather than from the board's x and y.
     */
    public GameBoardOL(GameData gameData, BoardDimension boardDimension, GameScreenOL gameScreen, float screenWidth, float screenHeight, float adHeight, IBoardEventListener boardListener) {
        super(gameData, boardDimension, boardListener, screenWidth);

        this.gameScreen = gameScreen;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        TextureRegion redDiceSkins[] = getDiceTextures(PlayerData.CoinType.RED);
        TextureRegion greenDiceSkins[] = getDiceTextures(PlayerData.CoinType.GREEN);
        TextureRegion blueDiceSkins[] = getDiceTextures(PlayerData.CoinType.BLUE);
        TextureRegion yellowDiceSkins[] = getDiceTextures(PlayerData.CoinType.YELLOW);

        gameDice = new GameDice(redDiceSkins, this, screenWidth, screenHeight, adHeight);
        gameDice.setDiceSkins(redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins);
        gameDice.setX(boardDimension.width * 0.5f);
        gameDice.setY(boardDimension.height * 0.5f);
    }

    @Override
    public void start(){
        super.start();
        // Adding the die after super.start puts it after the base board's actors in draw order, so
        // it is painted on top of them.
        addActor(gameDice);

        if(gameData.isMultiColorDice) {
            setDiceTexturesForCurrentPlayer();
        }
        bringCurrentPlayerUp();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        lastDeltaTime += delta;
        // Fires once the summed deltas pass ten seconds; at 60 frames a second that is about 600
        // frames, and the call inside resets the counter.
        if(lastDeltaTime > 10 ){
            showTurnNowMessage();
            lastDeltaTime = 0;
        }
    }

    protected void bringDiceToFront() {
        // Removing and re-adding moves the die to the end of the children list, which scene2d
        // draws last.
        removeActor(gameDice);
        addActor(gameDice);
    }

    public void setThisPlayer(PlayerData.CoinType coinType) {
        // Takes the first player whose coin type matches; if none does, thisPlayer keeps its
        // previous value.
        for(GamePlayer gamePlayer : gamePlayers) {
            if(gamePlayer.data.coinType == coinType) {
                thisPlayer = gamePlayer;
                break;
            }
        }

        showTurnNowMessage();
    }

    @Override
    protected void showTurnNowMessage() {
        // A reference comparison: while thisPlayer is null and some player holds the turn, the
        // base wording is used.
        if(currentPlayer != thisPlayer)
            super.showTurnNowMessage();
        else
            boardListener.showMessage("Your turn now, throw dice...", getLocationForMessages());

        // Restarts the ten-second reminder interval counted in act.
        lastDeltaTime = 0;
    }

    @Override
    protected void showCoinMovingMessage() {
        if(currentPlayer != thisPlayer)
            super.showCoinMovingMessage();
        else
            boardListener.showMessage("Your coin is being moved...", getLocationForMessages());
    }


    @Override
    protected void showCannotMoveCoinMessage() {
        if(currentPlayer != thisPlayer)
            super.showCannotMoveCoinMessage();
        else
            boardListener.showMessage("You cannot move the coin...", getLocationForMessages());
    }

    @Override
    protected void showWonMessage() {
        if(currentPlayer != thisPlayer)
            super.showWonMessage();
        else
            boardListener.showMessage("Your have Won!...", getLocationForMessages());
    }

    @Override
    protected void showTurnAgainMessage() {
        if(currentPlayer != thisPlayer)
            super.showTurnAgainMessage();
        else
            boardListener.showMessage("Your turn again, throw dice...", getLocationForMessages());

        lastDeltaTime = 0;
    }

    public void diceThrownDataReceived(int result, float startPointX, float startPointY, float endPointX, float endPointY) {
        // Replays a remote throw: the sender's board-local swipe points drive the same animation
        // here, and the touched flag mirrors the local touch path before throwDice clears it
        // again.
        startPoint = new Vector2(startPointX, startPointY);
        endPoint = new Vector2(endPointX, endPointY);
        gameDice.touchStatus = GameDice.DiceTouchStates.DICE_TOUCHED;
        throwDice(result);
    }

    public void playerDisconnectionDataReceived(PlayerData.CoinType coinType) {
        GamePlayer disconnectedPlayer = null;
        for(GamePlayer gamePlayer : gamePlayers) {
            if(gamePlayer.data.coinType == coinType) {
                disconnectedPlayer = gamePlayer;
                break;
            }
        }

        // An unknown coin type changes nothing. With one player or none left the game ends,
        // otherwise the turn moves on if it was the disconnected player's.
        if(disconnectedPlayer != null){
            disconnectedPlayer.getDisconnected();
            if(disconnectedPlayer == currentPlayer)
                leftPlayerIndex = gamePlayers.indexOf(disconnectedPlayer);
            gamePlayers.remove(disconnectedPlayer);
            if(gamePlayers.size() <= 1)
                setGameOver(true);
            else if(disconnectedPlayer == currentPlayer)
                moveToNextPlayer();
        }
    }

    @Override
    public void playerHasWon(GameCoin gameCoin){
        // Reports how many other players are still in the list, and only when the winner is the
        // local player; e.g. three players remaining gives 2.
        if(thisPlayer == currentPlayer)
            boardListener.playerHasWonOnlineMatch(gamePlayers.size() - 1);

        super.playerHasWon(gameCoin);
    }

    @Override
    public void touchUp(int x, int y) {
        super.touchUp(x, y);
        // A throw needs this device to be playing its own turn and the board to be waiting, and it
        // fires only if touchDown or touchDragged marked the die touched.
        if(gameScreen.status == GameScreenOL.GameStates.PLAYING_SELF && status == BoardStates.USER_WAITING_TO_THROW_DICE) {
            endPoint = screenToLocalCoordinates(new Vector2(x, y));
            if(gameDice.touchStatus == GameDice.DiceTouchStates.DICE_TOUCHED) {
                // The face is drawn on the throwing device and only the thrower sends it, so the
                // other clients animate the same result.
                int diceResult = MathUtils.random(1, 6);
                throwDice(diceResult);

                if(currentPlayer == thisPlayer) {
                    // These are board-local coordinates, the same space diceThrownDataReceived
                    // stores on the receiving side.
                    boardListener.sendDiceThrownData(diceResult, startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                }
            }
        }
    }

    @Override
    public void touchDown(int x, int y) {
        super.touchDown(x, y);
        // No screen-status check here, so a start point is recorded whenever the board waits for a
        // throw; touchUp decides whether it is used.
        if(status == BoardStates.USER_WAITING_TO_THROW_DICE) {
            startPoint = screenToLocalCoordinates(new Vector2(x, y));
            if(gameDice.isTouched(startPoint.x, startPoint.y))
                gameDice.touchStatus = GameDice.DiceTouchStates.DICE_TOUCHED;
        }
    }

    @Override
    public void touchDragged(int x, int y) {
        super.touchDragged(x, y);
        // Lets a swipe that starts off the die pick it up once the finger slides onto it; after
        // that the start point stays fixed.
        if(status == BoardStates.USER_WAITING_TO_THROW_DICE && gameDice.touchStatus == GameDice.DiceTouchStates.DICE_NOT_TOUCHED){
            startPoint = screenToLocalCoordinates(new Vector2(x, y));
            if(gameDice.isTouched(startPoint.x, startPoint.y)) {
                gameDice.touchStatus = GameDice.DiceTouchStates.DICE_TOUCHED;
            }
        }
    }

    @Override
    public void diceRollingStarted() {
        status = BoardStates.DICE_ROLLING;
    }

    @Override
    public void diceRollingFinished(int result) {
        // The base board gets the result only once the die's animation has ended.
        diceIsThrown(result);
    }

    @Override
    protected void throwDice(int diceResult){
        // The base handling runs before the animation starts.
        super.throwDice(diceResult);
        playDiceRollingDynamics(diceResult);
    }

    @Override
    public void coinMoved(GameCoin gameCoin){
        super.coinMoved(gameCoin);
    }

    @Override
    public void moveToNextPlayer(){
        super.moveToNextPlayer();
    }

    private void playDiceRollingDynamics(int diceResult) {
        playSoundForDiceTouch();
        // Clearing the flag means the next throw needs a fresh touch on the die.
        gameDice.touchStatus = GameDice.DiceTouchStates.DICE_NOT_TOUCHED;

        // Computer players make no swipe, so start and end points are drawn at random, the end
        // within half a screen of the start on each axis.
        if (currentPlayer.data.playerType == PlayerData.PlayerType.ANDROID) {
            startPoint.x = MathUtils.random(0, screenWidth);
            endPoint.x = MathUtils.random(startPoint.x - screenWidth * 0.5f, startPoint.x + screenWidth * 0.5f);
            startPoint.y = MathUtils.random(0, screenHeight);
            endPoint.y = MathUtils.random(startPoint.y - screenHeight * 0.5f, startPoint.y + screenHeight * 0.5f);

            if (gameData.isFlingEffectEnabled) {
                // Straight-line swipe length; divided by the screen height it selects the number
                // of full six-face loops.
                double swipeDistance = Math.sqrt(Math.abs(endPoint.x - startPoint.x) * Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y) * Math.abs(endPoint.y - startPoint.y));
                short timesOfLoopingOfSixFaces;
                // Computer throws get one loop up to half a screen height of distance and two
                // beyond.
                if(swipeDistance / screenHeight <= 0.5)
                    timesOfLoopingOfSixFaces = 1;
                else
                    timesOfLoopingOfSixFaces = 2;
                // Each step is a tenth of the displacement on that axis; e.g. a 300-pixel
                // horizontal swipe gives stepX 30.
                float stepY = (Math.abs(endPoint.y - startPoint.y)) * 0.1f;
                float stepX = (Math.abs(endPoint.x - startPoint.x)) * 0.1f;

                // Direction comes from the end point's quadrant relative to the start; ties fall
                // into the earlier branch, so a zero-length swipe counts as X increasing and Y
                // increasing.
                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                } else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                } else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                } else {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
                }
            } else {
                // Without the fling effect the swipe only sets the direction: loops are 0 or 1 and
                // steps random between 0.1 and 1.
                short timesOfLoopingOfSixFaces = (short) MathUtils.random(0, 1);
                float stepY = (MathUtils.random(0.1f, 1));
                float stepX = (MathUtils.random(0.1f, 1));
                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                } else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                } else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                } else {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
                }
            }
        } else{
            if (gameData.isFlingEffectEnabled) {
                double swipeDistance = Math.sqrt(Math.abs(endPoint.x - startPoint.x) * Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y) * Math.abs(endPoint.y - startPoint.y));
                short timesOfLoopingOfSixFaces;
                // Human swipes map to 0 to 3 loops in quarter-screen bands; e.g. screen height 800
                // and a 300-pixel swipe give 0.375, so one loop.
                if(swipeDistance / screenHeight <= 0.25)
                    timesOfLoopingOfSixFaces = 0;
                else if(swipeDistance / screenHeight <= 0.5)
                    timesOfLoopingOfSixFaces = 1;
                else if(swipeDistance / screenHeight <= 0.75)
                    timesOfLoopingOfSixFaces = 2;
                else
                    timesOfLoopingOfSixFaces = 3;
                float stepY = (Math.abs(endPoint.y - startPoint.y)) * 0.1f;
                float stepX = (Math.abs(endPoint.x - startPoint.x)) * 0.1f;

                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                } else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                } else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                } else {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.05f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
                }
            } else {
                short timesOfLoopingOfSixFaces = (short) MathUtils.random(0, 1);
                float stepY = (MathUtils.random(0.1f, 1));
                float stepX = (MathUtils.random(0.1f, 1));
                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                } else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                } else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y) {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                } else {
                    gameDice.rollDice(diceResult, timesOfLoopingOfSixFaces, 0.1f, stepX, stepY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
                }
            }
        }
    }

    @Override
    protected void setDiceTexturesForCurrentPlayer() {
        // Switches the single die to the current player's coin colour.
        gameDice.setCurrentDiceSkin(currentPlayer.data.coinType);
    }
}
