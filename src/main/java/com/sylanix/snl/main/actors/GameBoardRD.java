/*
 * Runs a board where the thrower picks a face directly: six dice, fixed to faces one to six, sit
 * in a centred row. Tapping one in touchUp, or a call to throwDice, slides the other five onto its
 * x with bounce tweens and passes its face to diceIsThrown. When the next turn begins,
 * demergeDices shows all six and tweens them back to their row. Each tween's completion callback
 * sets the moved die's visibility from diceVisibility, hidden after a merge and shown after a
 * demerge, so after a merge the chosen face stays alone on screen. The dice and the tween manager
 * are built in start, which must run before act.
 */
package com.sylanix.snl.main.actors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Bounce;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.snl.main.data.BoardDimension;
import com.sylanix.snl.main.data.GameData;
import com.sylanix.snl.main.data.PlayerData;
import com.sylanix.snl.main.utils.ActorAccessor;
import com.sylanix.snl.main.utils.IBoardEventListener;

public class GameBoardRD extends GameBoard implements TweenCallback {

    /**
     * Last actor hit by a tap; it is read only inside touchUp.
     */
    private Actor actor;
    /**
     * Index i holds the die fixed to face i + 1, so a face value minus one is its index.
     */
    private GameDice[] manualDices;
    private Vector2 touchPoint;
    private TweenManager tweenManager;
    /**
     * Visibility applied to a die when its tween completes: false after a merge, true after a
     * demerge.
     */
    private boolean diceVisibility = false;

    private float screenWidth;
    private float screenHeight;

    public GameBoardRD(GameData gameData, BoardDimension boardDimension, float screenWidth, float screenHeight, IBoardEventListener boardListener) {
        super(gameData, boardDimension, boardListener, screenWidth);

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public void start(){
        super.start();
        manualDices = new GameDice[6];

        TextureRegion redDiceSkins[] = getDiceTextures(PlayerData.CoinType.RED);
        TextureRegion greenDiceSkins[] = getDiceTextures(PlayerData.CoinType.GREEN);
        TextureRegion blueDiceSkins[] = getDiceTextures(PlayerData.CoinType.BLUE);
        TextureRegion yellowDiceSkins[] = getDiceTextures(PlayerData.CoinType.YELLOW);

        // These dice get no action listener and an adHeight of 0; each shows one face and carries
        // that face in diceResult.
        this.manualDices[0] = new GameDice(redDiceSkins, null, screenWidth, screenHeight, 0);
        this.manualDices[0].setDiceSkins(redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins);
        this.manualDices[0].setDice((short)1);
        this.manualDices[0].diceResult = 1;

        this.manualDices[1] = new GameDice(redDiceSkins, null, screenWidth, screenHeight, 0);
        this.manualDices[1].setDiceSkins(redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins);
        this.manualDices[1].setDice((short)2);
        this.manualDices[1].diceResult = 2;

        this.manualDices[2] = new GameDice(redDiceSkins, null, screenWidth, screenHeight, 0);
        this.manualDices[2].setDiceSkins(redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins);
        this.manualDices[2].setDice((short)3);
        this.manualDices[2].diceResult = 3;

        this.manualDices[3] = new GameDice(redDiceSkins, null, screenWidth, screenHeight, 0);
        this.manualDices[3].setDiceSkins(redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins);
        this.manualDices[3].setDice((short)4);
        this.manualDices[3].diceResult = 4;

        this.manualDices[4] = new GameDice(redDiceSkins, null, screenWidth, screenHeight, 0);
        this.manualDices[4].setDiceSkins(redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins);
        this.manualDices[4].setDice((short)5);
        this.manualDices[4].diceResult = 5;

        this.manualDices[5] = new GameDice(redDiceSkins, null, screenWidth, screenHeight, 0);
        this.manualDices[5].setDiceSkins(redDiceSkins, blueDiceSkins, greenDiceSkins, yellowDiceSkins);
        this.manualDices[5].setDice((short)6);
        this.manualDices[5].diceResult = 6;

        setDiceCoordinates();

        addActor(this.manualDices[0]);
        addActor(this.manualDices[1]);
        addActor(this.manualDices[2]);
        addActor(this.manualDices[3]);
        addActor(this.manualDices[4]);
        addActor(this.manualDices[5]);

        // Registers the accessor that the tweens below use to move Actors; the registration is
        // global to the tween engine.
        Tween.registerAccessor(Actor.class, new ActorAccessor());
        tweenManager = new TweenManager();

        if(gameData.isMultiColorDice) {
            setDiceTexturesForCurrentPlayer();
        }
        bringCurrentPlayerUp();
    }

    @Override
    protected void bringDiceToFront() {
        for(GameDice gameDice : manualDices){
            removeActor(gameDice);
            addActor(gameDice);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Advances every running tween by the frame time; tweenManager is created in start, so act
        // relies on start having run first.
        tweenManager.update(delta);
    }

    private void setDiceCoordinates() {
        float centre = boardDimension.x + boardDimension.width * 0.5f;
        // Leftover width is split into five gaps between six dice, and firstStartX centres the
        // row; e.g. board x 0, width 600, die width 80: gap 24, centre 300, firstStartX 0, dice at
        // 0, 104 up to 520, the last ending at 600.
        float gap = (boardDimension.width - (6 * manualDices[0].getWidth())) * 0.2f;
        float firstStartX = centre  - 3 * manualDices[0].getWidth() - 2.5f * gap;
        for (int i = 0; i < manualDices.length; i++) {
            manualDices[i].setX(i * manualDices[0].getWidth() + firstStartX + i * gap);
            // All six dice share one row, three and a half die heights above the board's bottom
            // edge.
            manualDices[i].setY(boardDimension.y + manualDices[0].getHeight() * 3.5f);
        }
    }

    @Override
    public void touchUp(int x, int y) {
        super.touchUp(x, y);
        if (status ==  BoardStates.USER_WAITING_TO_THROW_DICE) {
            touchPoint = screenToLocalCoordinates(new Vector2(x, y));
            // hit returns the touchable actor under the point, so taps on coins or empty board are
            // dropped by the instanceof check.
            actor = hit(touchPoint.x, touchPoint.y, true);
            if (actor instanceof GameDice) {
                GameDice gameDice = (GameDice) actor;
                mergeDices(gameDice.diceResult);
                diceIsThrown(gameDice.diceResult);
            }
        }
    }

    @Override
    public void onEvent(int callbackType, BaseTween<?> tween) {
        if (callbackType == TweenCallback.COMPLETE) {
            // Each tween's user data is the die it moves, so the callback knows which one to show
            // or hide.
            GameDice dice = (GameDice) tween.getUserData();
            dice.setVisible(diceVisibility);
        }
    }

    private void mergeDices(int diceResult){
        playSoundForDiceTouch();
        // Set before the tweens start so every completion hides its die; the chosen die is not
        // tweened and stays visible.
        diceVisibility = false;
        Timeline tweens = Timeline.createSequence();
        tweens.beginParallel();
        for (int i = 0; i < manualDices.length; i++) {
            // diceResult must be 1 to 6; each other die slides to the chosen die's x with a
            // quarter-second bounce.
            if(i != diceResult - 1)
                tweens.push(Tween.to(manualDices[i], 1, 0.25f)
                        .target(manualDices[diceResult - 1].getX())
                        .ease(Bounce.OUT)
                        .setUserData(manualDices[i])
                        .setCallback(this)
                        .start(tweenManager));
        }
        tweens.end();
        tweens.start(tweenManager);
    }

    @Override
    protected void throwDice(int diceResult){
        super.throwDice(diceResult);
        // Throws made without a tap apply the result at once, with no rolling animation.
        status = BoardStates.DICE_ROLLING;
        mergeDices(diceResult);
        diceIsThrown(diceResult);
    }

    @Override
    public void coinMoved(GameCoin gameCoin){
        super.coinMoved(gameCoin);
    }

    protected void moveToNextTurn(){
        super.moveToNextTurn();
        // Runs after the base turn change, restoring the row for the next throw.
        demergeDices();
    }

    private void demergeDices(){
        diceVisibility = true;
        Timeline tweens = Timeline.createSequence();
        tweens.beginParallel();

        float centre = boardDimension.x + boardDimension.width * 0.5f;
        float gap = (boardDimension.width - (6 * manualDices[0].getWidth())) * 0.2f;
        float firstStartX = centre  - 3 * manualDices[0].getWidth() - 2.5f * gap;
        for (int i = 0; i < manualDices.length; i++) {
            // Shown at once so the dice are visible while sliding back; their completion callbacks
            // then set them visible again.
            manualDices[i].setVisible(true);
            tweens.push(Tween.to(manualDices[i], 1, 0.25f)
                    .target(i * manualDices[0].getWidth() + firstStartX + i * gap)
                    .ease(Bounce.OUT)
                    .setUserData(manualDices[i])
                    .setCallback(this)
                    .start(tweenManager));
        }
        tweens.end();
        tweens.start(tweenManager);
    }

    @Override
    protected void setDiceTexturesForCurrentPlayer() {
        for(GameDice gameDice : manualDices) {
            // Every die takes the current player's colour.
            gameDice.setCurrentDiceSkin(currentPlayer.data.coinType);
        }
    }
}
