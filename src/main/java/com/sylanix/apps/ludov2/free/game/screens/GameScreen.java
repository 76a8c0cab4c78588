/*
 * Runs one match on screen: it builds the board, the dice and a row of buttons, then moves the
 * turn through the GameStates in gameStatus. gameLoop advances the timed states each frame. A
 * throw comes from a touch, from the computer timer or from an online event, and each one sets
 * diceResult before the die animates. diceRollingFinished then moves a coin or schedules the next
 * player, and coinIsMoved later decides between a win, an extra turn on the magic number, or
 * nextTurn. Online opponent throws that arrive while the screen is busy wait in onlineCommands
 * until that opponent's turn is set up. init must run before update or any touch, because every
 * other method uses the objects it creates.
 */
package com.sylanix.apps.ludov2.free.game.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.sylanix.apps.ludov2.free.game.GameConstants;
import com.sylanix.apps.ludov2.free.game.Screen;
import com.sylanix.apps.ludov2.free.game.actors.GameBoard;
import com.sylanix.apps.ludov2.free.game.actors.GameButton;
import com.sylanix.apps.ludov2.free.game.actors.GameDice;
import com.sylanix.apps.ludov2.free.game.actors.GameDiceNew;
import com.sylanix.apps.ludov2.free.game.actors.GamePlayer;
import com.sylanix.apps.ludov2.free.game.actors.GamePopupWindow;
import com.sylanix.apps.ludov2.free.game.actors.RealGameDice;
import com.sylanix.apps.ludov2.free.game.data.BoardData;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.OnlineCommand;
import com.sylanix.apps.ludov2.free.game.game.SnlGame;
import com.sylanix.apps.ludov2.free.game.util.DiceAccessor;
import com.sylanix.apps.ludov2.free.game.util.GameButtonAccessor;
import com.sylanix.apps.ludov2.free.game.util.IBoardListener;
import com.sylanix.apps.ludov2.free.game.util.IDiceActionListener;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;
import com.sylanix.apps.ludov2.free.game.util.PopupAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen is the board's and the die's listener and the callback for every real-die tween. Most
 * results leave it as messages and events sent through _game.gameListener.
 */
public class GameScreen extends Screen implements IBoardListener, IDiceActionListener, TweenCallback {

    /**
     * Which popup the screen considers open. touchUp and touchDown act only while this is
     * POPUP_NONE, and displayPopup passes three of these values on to the listener.
     */
    public enum PopupTypes {
        POPUP_NONE,
        POPUP_EXIT_SHOWING,
        ONLINE_OPPONENT_DROP_WITH_PLAYERS,
        ONLINE_OPPONENT_DROP_WITH_NO_PLAYERS,
        ONLINE_SELF_DROP;
    }

    /**
     * Turn states read by gameLoop. The timed states add frame time to lastDelta, while
     * COIN_MOVING, DICE_ROLLING, WAITING_GENERAL and GAME_OVER wait for a callback instead.
     */
    public enum GameStates {
        GAME_START,
        GAME_OVER,
        PLAYER_WON,
        DICE_ROLLING,
        COIN_MOVING,
        WAITING_ONLINE_SELF_THROW_DICE,
        WAITING_ONLINE_OPPONENT_THROW_DICE,
        WAITING_OFFLINE_THROW_DICE,
        WAITING_GENERAL,
        WAITING_NEXT_PLAYER,
        WAITING_ANDROID
    }

    /**
     * Holds the board, the dice and the buttons. touchUp hit-tests it after converting screen
     * coordinates to stage coordinates.
     */
    private Stage stage;
    /**
     * Set by initGameButtons. Only the chat and message buttons depend on the match type, and they
     * are shown only in online matches.
     */
    GameButton messageButton, chatButton, statsButton, ratingButton, soundButton, closeButton;

    private GameBoard gameBoard;

    /**
     * Starts as POPUP_NONE in init. popupExitPressed(false) returns it to POPUP_NONE.
     */
    protected PopupTypes popupType;
    /**
     * The current turn state. gameLoop, the touch handlers and throwDiceForOnlineEvent all branch
     * on it.
     */
    protected GameStates gameStatus;

    /**
     * Created only when isRealDice is set. The die at index i stands for face i + 1, so touching
     * it throws that number.
     */
    private RealGameDice[] realDices;
    /**
     * Touch-down and release points of a throw in y-up screen coordinates, where y is the screen
     * height minus the touch y. Computer throws and received online throws replace them as well.
     */
    private Vector2 startPoint = new Vector2(), endPoint = new Vector2();

    private BitmapFont popupFont;

    /**
     * Sprite-cache id of the full-screen board background. renderView draws it every frame.
     */
    private int cacheId;

    /**
     * When true, nextTurn keeps the current player. It is set when the roll equals magicDiceNo and
     * cleared after a win or after a dropped player's turn.
     */
    private boolean isSamePlayerTurnAgain = false;
    /**
     * Taken when the move starts and read by coinIsMoved to report who won.
     */
    private boolean isMoverComputer, isMoverOnlineSelf;
    /**
     * Seconds counted in the current timed state. Every timed branch of gameLoop shares it and
     * sets it back to 0 when it fires.
     */
    private float lastDelta = 0;

    private Sound soundDiceTouch, soundCoinMove, soundClaps;

    /**
     * Created only when isRealDice is not set. The touch handlers and the roll dynamics use it
     * without a null check, so they must not run in real-dice mode.
     */
    GameDice gameDice;

    /**
     * Opponent throws received at a busy moment, oldest first.
     */
    private List<OnlineCommand> onlineCommands;

    /**
     * The face of the current throw, from 1 to 6 once a throw has been made. mergeDices uses
     * diceResult - 1 as an index.
     */
    private short diceResult = 0;
    /**
     * Visibility that onEvent gives each real die when its tween ends: false after a merge and
     * true after a spread.
     */
    private boolean realDiceVisibility = false;

    /**
     * True from showWhosTurnMessage until setDiceRolling. While it is true, gameLoop repeats the
     * turn message every 5 seconds.
     */
    private boolean yetToThrowDice = false;

    private TweenManager tweenManager;
    /**
     * Counts opponents that dropped while still playing, and is passed to the last-opponent popup.
     */
    private int totalOpponentsDropped = 0;
    /**
     * Ordinal in GameData.CoinType of the most recently dropped opponent.
     */
    private int droppedPlayerIndex = 0;

    private SnlGame _game;

    /**
     * Only keeps the game. Every other object is built later, in init.
     */
    public GameScreen(SnlGame game) {
        _game = game;
    }

    /**
     * The order of these steps matters. The stage must exist before the board, dice and buttons
     * add their actors to it, and popupFont must be loaded before initGameBoard passes it to the
     * board. The board must come before the dice, which size themselves from its bounds, and
     * before the first setBoardInstruction call, which asks the board for the message location.
     * The tween manager is created last, and update needs it.
     */
    @Override
    public void init() {
        onlineCommands = new ArrayList<>();

        soundClaps = Gdx.audio.newSound(Gdx.files.internal("media/claps.mp3"));
        soundDiceTouch = Gdx.audio.newSound(Gdx.files.internal("media/dicerolling.mp3"));
        soundCoinMove = Gdx.audio.newSound(Gdx.files.internal("media/coinmoving.mp3"));

        // The stage shares the game camera, so the actors use the same projection as the cached
        // background drawn in renderView.
        stage = new Stage(new ScreenViewport(_game.camera));
        stage.getViewport().setCamera(_game.camera);
        initBitmapFonts();
        initGameBoard();
        initGameDice();
        initGameButtons();
        gameStatus = GameStates.GAME_START;
        if (_game.isOnlineMatch)
            setBoardInstruction("Please wait for the online match to start!..");
        else
            setBoardInstruction("Welcome!..");
        // Leaving this as POPUP_NONE lets the first touches reach the board and the dice.
        popupType = PopupTypes.POPUP_NONE;
        setSoundButtonTexture();

        // The saved turn may belong to a colour that is no longer playing. Advancing once here
        // means the match does not start on that colour.
        if (!gameBoard.isPlayerStillPlaying(_game.data.whoIsTurnNow))
            gameBoard.moveToNextPlayer();

        // The accessors must be registered before any Tween.to call on actors, popups or buttons,
        // such as the dice tweens and the message-button slide.
        Tween.registerAccessor(Actor.class, new DiceAccessor());
        Tween.registerAccessor(GamePopupWindow.class, new PopupAccessor());
        Tween.registerAccessor(GameButton.class, new GameButtonAccessor());
        tweenManager = new TweenManager();
    }

    /**
     * Chooses the grid, the coin size, the home cell and the starting side for the board type. It
     * then caches the background, seeds the coin positions and builds the GameBoard actor.
     */
    private void initGameBoard() {
        //READ BOARD PROPERTIES & PLACE THE BOARD
        int totalCols = 0, totalRows = 0, boardHomeIndex = 0;
        String boardId = "";
        float coinSize = 0;
        boolean isStartingAtLeft = false;

        switch (_game.data.boardType) {
            case NOVICE:
                boardId = "boardNovice";
                totalCols = 5;
                totalRows = 7;
                // The coin size comes from the screen width. At 1080 px: novice 1080 / 9.25 ≈
                // 116.8, trained 1080 / 6.65 ≈ 162.4, pro 1080 / 10.5 ≈ 102.9.
                coinSize = (float) Gdx.graphics.getWidth() / (totalCols * 1.85f);
                // The home index is the last cell of the grid: 5 × 7 = 35 cells gives 34, 7 × 9 =
                // 63 gives 62, and 10 × 10 gives 99.
                boardHomeIndex = 34;
                isStartingAtLeft = false;

                // The shared coinMovingSpeed is scaled in place: by 1.66 on the novice board, by
                // 1.33 on the trained board, and left unchanged on the pro board.
                _game.data.coinMovingSpeed *= 1.66f;
                break;
            case TRAINED:
                boardId = "boardTrained";
                totalCols = 7;
                totalRows = 9;
                coinSize = (float) Gdx.graphics.getWidth() / (totalCols * 0.95f);
                boardHomeIndex = 62;
                isStartingAtLeft = false;

                _game.data.coinMovingSpeed *= 1.33f;
                break;
            case PRO:
                boardId = "boardPro";
                totalCols = 10;
                totalRows = 10;
                coinSize = (float) Gdx.graphics.getWidth() / (totalCols * 1.05f);
                boardHomeIndex = 99;
                isStartingAtLeft = true;

                _game.data.coinMovingSpeed *= 1f;
                break;
        }

        // The background stretches to the whole screen and is built into the sprite cache once, so
        // each frame only draws the cache id.
        _game.spriteCache.beginCache();
        _game.spriteCache.add(ImageLoader.getTexture(boardId), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        cacheId = _game.spriteCache.endCache();

        // The board takes a band from 15.625% to 93.75% of the screen height. For example, at 1920
        // px tall it starts at y = 300, is 1500 high, and its top is at 1800.
        float boardStartRow = Gdx.graphics.getHeight() * 0.15625f;
        Rectangle boardBounds = new Rectangle(0, boardStartRow, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.78125f);
        // When the four saved positions add up to zero, for example all four at 0, they are set to
        // 0, 1, 2 and 3 in the order green, red, blue, yellow.
        if (_game.data.greenPlayerData.coinPosition +
                _game.data.redPlayerData.coinPosition +
                _game.data.bluePlayerData.coinPosition +
                _game.data.yellowPlayerData.coinPosition == 0) {
            _game.data.greenPlayerData.coinPosition = 0;
            _game.data.redPlayerData.coinPosition = 1;
            _game.data.bluePlayerData.coinPosition = 2;
            _game.data.yellowPlayerData.coinPosition = 3;
        }

        BoardData data = new BoardData(_game.data.boardType, boardBounds, totalRows, totalCols, isStartingAtLeft, coinSize, boardHomeIndex);
        gameBoard = new GameBoard(_game, data, this, popupFont);
        // init runs before the board is added to the stage.
        gameBoard.init();

        stage.addActor(gameBoard);
    }

    /**
     * Sizes every die from the board width, using 0.125 of it for real dice or a constant ratio
     * for the virtual die. The height follows the face image's aspect ratio. For example, a 1080
     * px board with real dice and a 90 × 90 face gives 135 px, so scaleFactor is 1.5 and the die
     * is 135 × 135.
     */
    private void initGameDice() {
        TextureRegion diceSkinGreen[] = getDiceTextures(GameData.CoinType.GREEN);
        TextureRegion diceSkinRed[] = getDiceTextures(GameData.CoinType.RED);
        TextureRegion diceSkinBlue[] = getDiceTextures(GameData.CoinType.BLUE);
        TextureRegion diceSkinYellow[] = getDiceTextures(GameData.CoinType.YELLOW);

        // Frame 0 of every skin array is the plain face, and this code uses it as the reference
        // for size.
        float diceSize = gameBoard.data.bounds.width * (_game.data.isRealDice ? 0.125f : GameConstants.DICE_SIZE_SCREENWIDTH_RATIO);
        float scaleFactor = diceSize / diceSkinRed[0].getRegionWidth();
        float width = diceSkinRed[0].getRegionWidth() * scaleFactor;
        float height = diceSkinRed[0].getRegionHeight() * scaleFactor;

        if (_game.data.isRealDice) {
            realDices = new RealGameDice[6];
            // Each call passes one frame per colour. Each face has step frames (three in the
            // 18-frame layout, five in the 30-frame faster one), so i * step is the first frame of
            // face i + 1. For example, i = 2 with three per face gives index 6, the "three" frame.
            int step = diceSkinRed.length / 6;
            for (int i = 0; i < realDices.length; i++)
                realDices[i] = createRealGameDice(diceSkinRed[i * step], diceSkinBlue[i * step], diceSkinGreen[i * step], diceSkinYellow[i * step], width, height);
            // Lays out the six real dice and gives each one the skin of the player whose turn it
            // is.
            setRealDiceSkinAndPositions();
        } else {
            gameDice = createDice(diceSkinRed, diceSkinBlue, diceSkinGreen, diceSkinYellow, scaleFactor, gameBoard.data.bounds, width, height);
            // Puts the virtual die at a random spot between 20% and 80% of the free width and
            // height of the screen.
            gameDice.setPosition((Gdx.graphics.getWidth() - gameDice.getWidth()) * MathUtils.random(0.2f, 0.8f), (Gdx.graphics.getHeight() - gameDice.getHeight()) * MathUtils.random(0.2f, 0.8f));
        }
    }

    /**
     * The RealGameDice constructor takes green first, so the red, blue, green and yellow arguments
     * are passed to it in a different order.
     */
    private RealGameDice createRealGameDice(TextureRegion red, TextureRegion blue, TextureRegion green, TextureRegion yellow, float width, float height) {
        RealGameDice actor = new RealGameDice(green, red, blue, yellow);
        actor.setSize(width, height);
        stage.addActor(actor);
        return actor;
    }

    /**
     * Chooses the faster die class when isFasterDice is set. That matches the 30-frame skins from
     * getDiceTextures and the rollDiceNew path used later. The constructor gets only the red
     * frames, and setDiceSkins then supplies all four colours.
     */
    private GameDice createDice(TextureRegion[] redSkins, TextureRegion[] blueSkins, TextureRegion[] greenSkins, TextureRegion[] yellowSkins, float scaleFactor, Rectangle boardBounds, float width, float height) {
        GameDice actor;
        if (_game.data.isFasterDice) {
            actor = new GameDiceNew(this, redSkins, scaleFactor, boardBounds);
        } else {
            actor = new GameDice(this, redSkins, scaleFactor, boardBounds);
        }
        actor.setDiceSkins(redSkins, blueSkins, greenSkins, yellowSkins);
        actor.setSize(width, height);
        stage.addActor(actor);
        return actor;
    }

    /**
     * Centres a row of six dice whose five gaps each take 20% of the width left over, so the row
     * spans the whole board. For example, with a board 1080 wide and dice 135 wide, the leftover
     * is 270, pad is 54 and startPosX is 540 − 405 − 135 = 0. The row sits 1.5 die heights above
     * the board's bottom edge.
     */
    private void setRealDiceSkinAndPositions() {
        float startPosX = gameBoard.data.bounds.x + gameBoard.data.bounds.width * 0.5f;
        float pad = (gameBoard.data.bounds.width - realDices[0].getWidth() * 6) * 0.2f;
        startPosX = startPosX - realDices[0].getWidth() * 3 - pad * 2.5f;
        for (int i = 0; i < realDices.length; i++) {
            realDices[i].setCurrentDiceSkin(_game.data.whoIsTurnNow);
            realDices[i].setX(startPosX + realDices[0].getWidth() * i + pad * i);
            realDices[i].setY(gameBoard.data.bounds.y + realDices[0].getHeight() * 1.5f);
        }
    }

    /**
     * Square buttons 7.5% of the screen width across, at x positions from 40.5% to 90.5% of the
     * width in steps of 10%. The message button starts at 1.145 × height, above the top of the
     * screen. popupNewMessage slides it down to the 0.945 row, and pressing chat slides it back
     * up.
     */
    private void initGameButtons() {
        float size = Gdx.graphics.getWidth() * 0.075f;
        messageButton = createGameButton("btn_message", size, Gdx.graphics.getWidth() * 0.405f, Gdx.graphics.getHeight() * 1.145f);
        chatButton = createGameButton("btn_chat", size, Gdx.graphics.getWidth() * 0.505f, Gdx.graphics.getHeight() * 0.945f);
        statsButton = createGameButton("btn_stats", size, Gdx.graphics.getWidth() * 0.605f, Gdx.graphics.getHeight() * 0.945f);
        ratingButton = createGameButton("btn_rating", size, Gdx.graphics.getWidth() * 0.705f, Gdx.graphics.getHeight() * 0.945f);
        soundButton = createGameButton("btn_sound", size, Gdx.graphics.getWidth() * 0.805f, Gdx.graphics.getHeight() * 0.945f);
        closeButton = createGameButton("btn_close", size, Gdx.graphics.getWidth() * 0.905f, Gdx.graphics.getHeight() * 0.945f);
        chatButton.setVisible(_game.isOnlineMatch);
        messageButton.setVisible(_game.isOnlineMatch);
    }

    private GameButton createGameButton(String icon, float size, float startX, float startY) {
        GameButton actor = new GameButton(ImageLoader.getTexture(icon));
        actor.setBounds(startX, startY, size, size);
        stage.addActor(actor);
        return actor;
    }

    /**
     * Chooses a font size bucket from the screen width. For example, a width of 1080 falls in the
     * "xl"/"xxl" bucket.
     */
    private void initBitmapFonts() {
        float width = Gdx.graphics.getWidth();
        if (width <= 320)
            loadFonts("vs", "s");
        else if (width <= 480)
            loadFonts("s", "m");
        else if (width <= 540)
            loadFonts("m", "l");
        else if (width <= 720)
            loadFonts("l", "vl");
        else if (width <= 800)
            loadFonts("vl", "xl");
        else if (width <= 1080)
            loadFonts("xl", "xxl");
        else if (width <= 1200)
            loadFonts("xxl", "xxxl");
        else if (width <= 1440)
            loadFonts("xxxl", "xxxxl");
        else
            loadFonts("xxxxl", "xxxxxl");
    }

    /**
     * Only the second suffix is used, to load popupFont from fonts/ludofont<suffix>.fnt with its
     * matching .png. With width 1080 that is ludofontxxl.
     */
    private void loadFonts(String defaultFontSuffix, String popupFontSuffix) {
        popupFont = new BitmapFont(Gdx.files.getFileHandle("fonts/ludofont" + popupFontSuffix + ".fnt", Files.FileType.Internal), Gdx.files.getFileHandle("fonts/ludofont" + popupFontSuffix + ".png", Files.FileType.Internal), false);
    }

    @Override
    public void diceRollingStarted() {
    }

    /**
     * The resultNo argument is ignored, and processing uses the diceResult field that was set
     * before the roll began.
     */
    @Override
    public void diceRollingFinished(int resultNo) {
        processAfterDiceRolling();
    }

    /**
     * When no coin can move, it shows why: the coin is still at the launch pad, or it simply
     * cannot move. It then sets WAITING_NEXT_PLAYER so gameLoop passes the turn after one second.
     * Rolling the magic number still gives the same player another turn even when nothing moved.
     */
    private void processAfterDiceRolling() {
        if (gameBoard.canMoveCoin(diceResult))
            moveCoin();
        else {
            if (gameBoard.currentPlayer.data.coinBoardIndex == GameConstants.LAUNCH_PAD_INDEX)
                setBoardInstruction((gameBoard.isCurrentPlayerOnlineSelf() ? "You" : gameBoard.currentPlayer.getPlayerName()) + " need the magic number to enter the board!..");
            else
                setBoardInstruction((gameBoard.isCurrentPlayerOnlineSelf() ? "You" : gameBoard.currentPlayer.getPlayerName()) + " cannot move coin!..");
            gameStatus = GameStates.WAITING_NEXT_PLAYER;
            isSamePlayerTurnAgain = _game.data.magicDiceNo == diceResult;
        }
    }

    /**
     * Marks the screen busy so that online throws get queued and touches are ignored. The turn
     * continues in coinIsMoved.
     */
    private void moveCoin() {
        gameStatus = GameStates.COIN_MOVING;
        // A win clears the mover's type before coinIsMoved, so it is read here.
        isMoverComputer = !gameBoard.currentPlayer.isPlayerTypePlayer();
        isMoverOnlineSelf = gameBoard.isCurrentPlayerOnlineSelf();
        gameBoard.moveCoin(diceResult);
    }

    /**
     * Each frame draws, then advances the actors, then runs the turn logic, and lastly advances
     * the tweens. Because init creates the tween manager, it must run first.
     */
    @Override
    public void update(float delta) {
        renderView();
        stage.act(delta);
        gameLoop(delta);

        tweenManager.update(delta);
    }

    /**
     * glClearColor takes values from 0 to 1 and clamps larger ones, so the screen is cleared to
     * white. The cached background is drawn before the stage, so the board and dice appear on top
     * of it.
     */
    private void renderView() {
        Gdx.gl.glClearColor(255f, 255f, 255f, 0);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

        _game.camera.update();
        _game.spriteBatch.setProjectionMatrix(_game.camera.combined);
        _game.spriteCache.setProjectionMatrix(_game.camera.combined);

        _game.spriteCache.begin();
        _game.spriteCache.draw(cacheId);
        _game.spriteCache.end();

        _game.spriteBatch.begin();

        _game.spriteBatch.end();

        stage.draw();
    }

    @Override
    public void popupExitPressed(boolean exitPressed) {
        if(exitPressed)
            _game.gameListener.exitPressed();
        else
            popupType = PopupTypes.POPUP_NONE;
    }

    /**
     * Advances the timed states by the frame time. Online matches leave GAME_START only through
     * onlineEventAllPlayersJoined. Offline matches start after WAITING_PERIOD_IN_SECONDS. The
     * computer throws after the same wait, and the turn passes after one second in
     * WAITING_NEXT_PLAYER and PLAYER_WON.
     */
    protected void gameLoop(float delta) {
        switch (gameStatus) {
            case GAME_OVER:
                break;
            case GAME_START:
                if(!_game.isOnlineMatch) {
                    lastDelta += delta;
                    if (lastDelta > GameConstants.WAITING_PERIOD_IN_SECONDS) {
                        lastDelta = 0;
                        startTheMatch();
                    }
                }
                break;
            case COIN_MOVING:
                break;
            case DICE_ROLLING:
                break;
            case PLAYER_WON:
                lastDelta += delta;
                if (lastDelta > 1) {
                    lastDelta = 0;
                    isSamePlayerTurnAgain = false;
                    nextTurn();
                }
                break;
            case WAITING_ANDROID:
                lastDelta += delta;
                if (lastDelta > GameConstants.WAITING_PERIOD_IN_SECONDS) {
                    lastDelta = 0;
                    // The computer picks a real die value directly. For the virtual die,
                    // rollVirtualDice draws the number itself.
                    if (_game.data.isRealDice)
                        rollRealDice(MathUtils.random(1, 6));
                    else
                        rollVirtualDice(false);
                }
                break;
            case WAITING_GENERAL:
                break;
            case WAITING_NEXT_PLAYER:
                lastDelta += delta;
                if (lastDelta > 1) {
                    lastDelta = 0;
                    nextTurn();
                }
                break;
            case WAITING_OFFLINE_THROW_DICE:
            case WAITING_ONLINE_OPPONENT_THROW_DICE:
            case WAITING_ONLINE_SELF_THROW_DICE:
                // showWhosTurnMessage sets lastDelta back to 0, so the reminder repeats every 5
                // seconds until the throw, not on every frame.
                if (yetToThrowDice) {
                    lastDelta += delta;
                    if (lastDelta > 5)
                        showWhosTurnMessage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tells the listener the match began, then sets up the first throw.
     */
    private void startTheMatch() {
        _game.gameListener.gameStarted();
        prepareDiceAndPlayers();
    }

    /**
     * Turns the board's players into offline players and restarts the current turn with offline
     * rules.
     */
    private void changeMatchToOffline() {
        _game.isOnlineMatch = false;

        gameBoard.changePlayersToOffline();
        prepareDiceAndPlayers();
    }

    /**
     * GAME_OVER makes gameLoop idle and lets the close button exit without the popup.
     */
    private void gameOver() {
        setBoardInstruction("Game Over!..");
        gameStatus = GameStates.GAME_OVER;
        _game.gameListener.gameOver();
    }

    /**
     * Sets up the throw for whoever's turn it is. The local online player and offline humans wait
     * for a touch. The online opponent waits for an event, and one queued throw is replayed at
     * once. Offline computer players go to the WAITING_ANDROID timer.
     */
    private void prepareDiceAndPlayers() {
        // Multi-colour dice take the colour of whoIsTurnNow, so the die shows whose turn it is.
        if (_game.data.isMultiColorDice) {
            if (_game.data.isRealDice) {
                for (RealGameDice d : realDices)
                    d.setCurrentDiceSkin(_game.data.whoIsTurnNow);
            } else
                gameDice.setCurrentDiceSkin(_game.data.whoIsTurnNow);
        }

        if (_game.isOnlineMatch) {
            if (gameBoard.isCurrentPlayerOnlineSelf()) {
                gameStatus = GameStates.WAITING_ONLINE_SELF_THROW_DICE;
                _game.gameListener.selfPlayerToRollDice();
                showWhosTurnMessage();
            } else {
                gameStatus = GameStates.WAITING_ONLINE_OPPONENT_THROW_DICE;
                _game.gameListener.opponentToRollDice(gameBoard.currentPlayer.getPlayerCoinType());
                showWhosTurnMessage();
                // Called after the status is set to WAITING_ONLINE_OPPONENT_THROW_DICE, because
                // throwDiceForOnlineEvent ignores throws in any other state.
                executeOnlineCommandQueue();
            }
        } else {
            if (gameBoard.isCurrentPlayerTypePlayer()) {
                gameStatus = GameStates.WAITING_OFFLINE_THROW_DICE;
            } else
                askAndroidToThrowDice();

            showWhosTurnMessage();
        }
    }

    /**
     * Turns on the 5-second reminder and shows "<name> turn now!..", or "turn again!.." during an
     * extra turn. The local online player sees "Your turn" instead.
     */
    private void showWhosTurnMessage() {
        yetToThrowDice = true;
        lastDelta = 0;
        if (_game.isOnlineMatch) {
            if (gameBoard.isCurrentPlayerOnlineSelf())
                setBoardInstruction("Your turn " + (isSamePlayerTurnAgain ? "again!.." : "now!.."));
            else
                setBoardInstruction(gameBoard.currentPlayer.getPlayerName() + " turn " + (isSamePlayerTurnAgain ? "again!.." : "now!.."));
        } else
            setBoardInstruction(gameBoard.currentPlayer.getPlayerName() + " turn " + (isSamePlayerTurnAgain ? "again!.." : "now!.."));
    }

    private void askAndroidToThrowDice() {
        gameStatus = GameStates.WAITING_ANDROID;
    }

    /**
     * The number comes from the die that was touched or from the computer's random pick. The coin
     * move starts right away, while the other dice are still sliding together.
     */
    private void rollRealDice(int no) {
        setDiceRolling();
        diceResult = (short) no;
        mergeDices();
        diceRollingFinished(diceResult);
    }

    /**
     * isNumberKnown is true for replayed online throws, which set diceResult beforehand. The local
     * online player's throw is sent out with its start and end points so opponents can replay the
     * same fling. The animation path must match the die class that createDice built.
     */
    private void rollVirtualDice(boolean isNumberKnown) {
        setDiceRolling();
        if (!isNumberKnown)
            diceResult = (short) MathUtils.random(1, 6);

        _game.gameListener.diceIsThrown(diceResult, gameBoard.currentPlayer.isPlayerSelf());
        if (gameBoard.isCurrentPlayerOnlineSelf())
            _game.gameListener.onlineEventDiceIsThrown(diceResult, startPoint.x, startPoint.y, endPoint.x, endPoint.y);

        if (_game.data.isFasterDice)
            playDiceRollingDynamicsNew(gameBoard.isCurrentPlayerTypePlayer());
        else
            playDiceRollingDynamicsOld(gameBoard.isCurrentPlayerTypePlayer());
    }

    /**
     * DICE_ROLLING makes the touch handlers ignore input and makes incoming online throws get
     * queued.
     */
    private void setDiceRolling() {
        yetToThrowDice = false;
        gameStatus = GameStates.DICE_ROLLING;
        playSoundForDiceTouch();
    }

    /**
     * Clearing the touch state first means the next throw needs a fresh touch on the die. Players
     * who are not of the player type get a random fling or drift. For a human fling, the speed is
     * the drag length over the screen width, clamped to between 0.25 and 0.33 and then doubled.
     * For example, a drag of 300 px right and 100 px on a 1080 px screen gives 400 / 1080 ≈ 0.37,
     * clamped to 0.33, so the speed is 0.66 and velocityX is 300 / 1080 × 2 ≈ 0.56.
     */
    private void playDiceRollingDynamicsNew(boolean isPlayerType) {
        gameDice.touchStatus = GameDice.DiceTouchStates.DICE_NOT_TOUCHED;

        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();

        if (!isPlayerType) {
            if (_game.data.isFlingEffectEnabled)
                gameDice.rollDiceNew(MathUtils.random(0.66f, 1f), MathUtils.random(-0.66f, 0.66f), MathUtils.random(-0.33f, 0.66f), diceResult);
            else
            if (MathUtils.randomBoolean())
                gameDice.rollDiceNew(MathUtils.random(0.66f, 1.33f), MathUtils.random(0.033f, 0.066f), MathUtils.random(-0.033f, -0.066f), diceResult);
            else
                gameDice.rollDiceNew(MathUtils.random(0.66f, 1.33f), MathUtils.random(-0.033f, -0.066f), MathUtils.random(0.033f, 0.066f), diceResult);
        } else {
            if (_game.data.isFlingEffectEnabled) {
                float velocity = Math.max(0.25f, Math.min(0.33f, (Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y)) / width));
                float velocityX = (endPoint.x - startPoint.x) / width * 2;
                float velocityY = (endPoint.y - startPoint.y) / height * 2;
                // A straight horizontal or vertical drag would leave one axis at zero, so that
                // axis gets a small random push. MathUtils.random(-0.01f, -0.02f) returns a value
                // between -0.02 and -0.01.
                if (velocityX == 0) {
                    if (MathUtils.randomBoolean())
                        velocityX = MathUtils.random(-0.01f, -0.02f);
                    else
                        velocityX = MathUtils.random(0.01f, 0.02f);
                }
                if (velocityY == 0) {
                    if (MathUtils.randomBoolean())
                        velocityY = MathUtils.random(0.01f, 0.02f);
                    else
                        velocityY = MathUtils.random(-0.01f, -0.02f);
                }
                gameDice.rollDiceNew(velocity * 2, velocityX, velocityY, diceResult);
            } else {
                // Without the fling effect, the die gets a random speed from 0.66 to 1.33 and a
                // small diagonal drift whose x and y parts have opposite signs.
                if (MathUtils.randomBoolean())
                    gameDice.rollDiceNew(MathUtils.random(0.66f, 1.33f), MathUtils.random(0.033f, 0.066f), MathUtils.random(-0.033f, -0.066f), diceResult);
                else
                    gameDice.rollDiceNew(MathUtils.random(0.66f, 1.33f), MathUtils.random(-0.033f, -0.066f), MathUtils.random(0.033f, 0.066f), diceResult);
            }
        }
    }

    /**
     * The direction comes from the quadrant of the end point relative to the start point. Ties
     * fall into the first branch that matches, so a throw with no movement goes
     * X_INCREASE_Y_INCREASE. With the fling effect, the speed is 10% of the drag on each axis, the
     * stop delay is halved, and the drag length over the screen height picks the rotation level.
     */
    private void playDiceRollingDynamicsOld(boolean isPlayerType) {
        gameDice.touchStatus = GameDice.DiceTouchStates.DICE_NOT_TOUCHED;

        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();

        short rotationTimes;
        int velocityLevel = 0;
        float velocityX, velocityY, stopDelay = 0.1f;
        if (!isPlayerType) {
            // For players who are not of the player type, a random throw is made up that starts
            // anywhere on screen and moves up to half the screen width and height. It overwrites
            // the shared startPoint and endPoint.
            startPoint.x = MathUtils.random(0, width);
            endPoint.x = MathUtils.random(startPoint.x - width * 0.5f, startPoint.x + width * 0.5f);
            startPoint.y = MathUtils.random(0, height);
            endPoint.y = MathUtils.random(startPoint.y - height * 0.5f, startPoint.y + height * 0.5f);

            if (!_game.data.isFlingEffectEnabled) {
                rotationTimes = (short) MathUtils.random(0, 1);
                velocityY = MathUtils.random(0.10f, 1f);
                velocityX = MathUtils.random(0.10f, 1f);

                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y)
                    gameDice.rollDice(diceResult, rotationTimes, stopDelay, velocityX, velocityY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, rotationTimes, stopDelay, velocityX, velocityY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, rotationTimes, stopDelay, velocityX, velocityY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                else
                    gameDice.rollDice(diceResult, rotationTimes, stopDelay, velocityX, velocityY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
            } else {
                // Computer flings use two levels: level 1 up to half the screen height of travel,
                // and level 2 beyond that.
                if (Math.sqrt(Math.abs(endPoint.x - startPoint.x) * Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y) * Math.abs(endPoint.y - startPoint.y)) / height <= 0.5)
                    velocityLevel = 1;
                else
                    velocityLevel = 2;
                velocityY = Math.abs(endPoint.y - startPoint.y) * 0.1f;
                velocityX = Math.abs(endPoint.x - startPoint.x) * 0.1f;
                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y)
                    gameDice.rollDice(diceResult, (short) velocityLevel, stopDelay * 0.5f, velocityX, velocityY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, (short) velocityLevel, stopDelay * 0.5f, velocityX, velocityY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, (short) velocityLevel, stopDelay * 0.5f, velocityX, velocityY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                else
                    gameDice.rollDice(diceResult, (short) velocityLevel, stopDelay * 0.5f, velocityX, velocityY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
            }
        } else {
            if (_game.data.isFlingEffectEnabled) {
                // Human flings use four levels at 0.25, 0.5 and 0.75 of the screen height. For
                // example, a 600 px drag on a 1920 px screen is 0.3125 of the height, which gives
                // level 1.
                if (Math.sqrt(Math.abs(endPoint.x - startPoint.x) * Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y) * Math.abs(endPoint.y - startPoint.y)) / height <= 0.25)
                    velocityLevel = 0;
                else if (Math.sqrt(Math.abs(endPoint.x - startPoint.x) * Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y) * Math.abs(endPoint.y - startPoint.y)) / height <= 0.5)
                    velocityLevel = 1;
                else if (Math.sqrt(Math.abs(endPoint.x - startPoint.x) * Math.abs(endPoint.x - startPoint.x) + Math.abs(endPoint.y - startPoint.y) * Math.abs(endPoint.y - startPoint.y)) / height <= 0.75)
                    velocityLevel = 2;
                else
                    velocityLevel = 3;

                velocityY = Math.abs(endPoint.y - startPoint.y) * 0.1f;
                velocityX = Math.abs(endPoint.x - startPoint.x) * 0.1f;
                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y)
                    gameDice.rollDice(diceResult, (short) velocityLevel, stopDelay * 0.5f, velocityX, velocityY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, (short) velocityLevel, stopDelay * 0.5f, velocityX, velocityY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, (short) velocityLevel, stopDelay * 0.5f, velocityX, velocityY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                else
                    gameDice.rollDice(diceResult, (short) velocityLevel, stopDelay * 0.5f, velocityX, velocityY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
            } else {
                // Without the fling effect, the die makes 0 or 1 extra rotations and gets random
                // speeds from 0.1 to 1 on each axis.
                rotationTimes = (short) MathUtils.random(0, 1);
                velocityY = MathUtils.random(0.10f, 1f);
                velocityX = MathUtils.random(0.10f, 1f);

                if (endPoint.x >= startPoint.x && endPoint.y >= startPoint.y)
                    gameDice.rollDice(diceResult, rotationTimes, stopDelay, velocityX, velocityY, GameDice.DiceMoveStates.X_INCREASE_Y_INCREASE);
                else if (endPoint.x >= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, rotationTimes, stopDelay, velocityX, velocityY, GameDice.DiceMoveStates.X_INCREASE_Y_DECREASE);
                else if (endPoint.x <= startPoint.x && endPoint.y <= startPoint.y)
                    gameDice.rollDice(diceResult, rotationTimes, stopDelay, velocityX, velocityY, GameDice.DiceMoveStates.X_DECREASE_Y_DECREASE);
                else
                    gameDice.rollDice(diceResult, rotationTimes, stopDelay, velocityX, velocityY, GameDice.DiceMoveStates.X_DECREASE_Y_INCREASE);
            }
        }
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        Vector2 v = stage.screenToStageCoordinates(new Vector2(x, y));
        switch (popupType) {
            case POPUP_NONE:
                Actor a = stage.hit(v.x, v.y, true);
                if (a instanceof GameButton) {
                    if (a == soundButton) {
                        _game.data.isSoundEnabled = !_game.data.isSoundEnabled;
                        setSoundButtonTexture();
                    } else
                    if(a == ratingButton)
                        _game.gameListener.ratingButtonPressed();
                    else
                    if(a == statsButton)
                        _game.gameListener.statsButtonPressed();
                    else if (a == chatButton || a == messageButton) {
                        if (_game.isOnlineMatch) {
                            _game.gameListener.showChatDialog();
                            Tween.to(messageButton, 0, 0.25f).target(Gdx.graphics.getHeight() * 1.145f).ease(Quad.OUT).start(tweenManager);
                        } else
                            setBoardInstruction("Not Available in Offline Match!..");
                        return false;
                    } else if (a == closeButton)
                        userPressedExit();
                } else {
                    // The board gets the raw screen coordinates, not the converted stage point.
                    gameBoard.touchUp(x, y);
                }

                if (gameStatus == GameStates.WAITING_OFFLINE_THROW_DICE || gameStatus == GameStates.WAITING_ONLINE_SELF_THROW_DICE) {
                    if (_game.data.isRealDice) {
                        if (a instanceof RealGameDice) {
                            // counter ends at the one-based index of the touched die, which is the
                            // face it stands for. For example, touching the third die throws 3.
                            int counter = 0;
                            for (RealGameDice d : realDices) {
                                counter++;
                                if (d == a)
                                    break;
                            }
                            rollRealDice(counter);
                        }
                    } else {
                        // A virtual throw happens only if touchDown or touchDragged marked the die
                        // as touched. The release point becomes the end of the fling.
                        endPoint = new Vector2((float) x, (float) Gdx.graphics.getHeight() - y);
                        if (gameDice.touchStatus == GameDice.DiceTouchStates.DICE_TOUCHED)
                            rollVirtualDice(false);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (popupType == PopupTypes.POPUP_NONE && !_game.data.isRealDice) {
            if (gameStatus == GameStates.WAITING_OFFLINE_THROW_DICE || gameStatus == GameStates.WAITING_ONLINE_SELF_THROW_DICE) {
                prepareDiceTouchStart(x, y);
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (popupType == PopupTypes.POPUP_NONE && !_game.data.isRealDice) {
            if (gameStatus == GameStates.WAITING_OFFLINE_THROW_DICE || gameStatus == GameStates.WAITING_ONLINE_SELF_THROW_DICE) {
                if (gameDice.touchStatus == GameDice.DiceTouchStates.DICE_NOT_TOUCHED)
                    prepareDiceTouchStart(x, y);
            }
        }
        return false;
    }

    /**
     * Flips y so that startPoint is in the same y-up space as endPoint and the die's own hit test.
     */
    private void prepareDiceTouchStart(int x, int y) {
        startPoint = new Vector2((float) x, (float) Gdx.graphics.getHeight() - y);
        if (gameDice.isTouched(startPoint.x, startPoint.y))
            gameDice.touchStatus = GameDice.DiceTouchStates.DICE_TOUCHED;
    }

    /**
     * Once the match is over, close exits at once. Before that, the listener shows the exit popup,
     * which answers through popupExitPressed.
     */
    private void userPressedExit() {
        if (gameStatus == GameStates.GAME_OVER)
            _game.gameListener.exitPressed();
        else
            displayPopup(PopupTypes.POPUP_EXIT_SHOWING);
    }

    @Override
    public void coinIsMoved(boolean won) {
        if (won) {
            isSamePlayerTurnAgain = false;
            playSoundForClaps();
            setBoardInstruction((isMoverOnlineSelf ? "You have" : gameBoard.currentPlayer.getPlayerName() + " has") + " won!..");
            _game.gameListener.playerHasWon(gameBoard.currentPlayer.getPlayerCoinType(), isMoverComputer, isMoverOnlineSelf);
            if (isMoverOnlineSelf)
                _game.gameListener.onlinePlayerSelfHasWon(_game.data.getTotalPlayersPlaying());
            if (gameBoard.isMatchOver()) {
                gameOver();
                return;
            }
        } else
            isSamePlayerTurnAgain = _game.data.magicDiceNo == diceResult;

        nextTurn();
        _game.gameListener.scoreUpdated();
    }

    @Override
    public void coinIsStepped() {
        playSoundForCoinStepping();
    }

    private void playSoundForDiceTouch() {
        if (_game.data.isSoundEnabled)
            soundDiceTouch.play(0.5f);
    }

    private void playSoundForClaps() {
        if (_game.data.isSoundEnabled)
            soundClaps.play(0.5f);
    }

    private void playSoundForCoinStepping() {
        if (_game.data.isSoundEnabled)
            soundCoinMove.play(0.5f);
    }

    /**
     * Slides the five other real dice onto the x position of the die that was thrown, with a
     * bounce lasting 0.25 s. The thrown die stays where it is. When each tween completes, onEvent
     * hides that die, because realDiceVisibility is false. For example, with diceResult 4 the dice
     * at indices 0, 1, 2, 4 and 5 move to realDices[3].
     */
    private void mergeDices() {
        realDiceVisibility = false;
        Timeline t = Timeline.createSequence();
        t.beginParallel();
        for (int i = 0; i < realDices.length; i++) {
            if (i != diceResult - 1) {
                t.push(Tween.to(realDices[i], 1, 0.25f).target(realDices[diceResult - 1].getX()).ease(Bounce.OUT).setUserData(realDices[i]).setCallback(this).start(tweenManager));
            }
        }
        t.end();
        t.start(tweenManager);
    }

    /**
     * Passes the request on to the listener, which shows the popup. Types without a case here do
     * nothing.
     */
    private void displayPopup(PopupTypes type) {
        switch (type) {
            case ONLINE_OPPONENT_DROP_WITH_NO_PLAYERS:
                _game.gameListener.showLastOpponentDropPopup(totalOpponentsDropped);
                break;
            case ONLINE_SELF_DROP:
                _game.gameListener.showSelfPlayerDropPopup();
                break;
            case POPUP_EXIT_SHOWING:
                _game.gameListener.showExitPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void popupLastOpponentDropPressed(boolean isYes) {
        if (isYes)
            changeMatchToOffline();
        else
            gameOver();
    }

    @Override
    public void popupSelfPlayerDropPressed(boolean isYes) {
        if (isYes)
            changeMatchToOffline();
        else
            gameOver();
    }

    /**
     * Marks the dropped colour as disconnected in the shared data and removes it from play. If it
     * was that player's turn, the turn passes at once and no extra turn is kept.
     */
    private void dropThePlayerFromOnlineMatch() {
        GamePlayer p = null;
        GameData.CoinType coinType = GameData.CoinType.values()[droppedPlayerIndex];
        switch (coinType) {
            case BLUE:
                p = gameBoard.bluePlayer;
                _game.data.bluePlayerData.name = "[DISCONNECTED]";
                break;
            case GREEN:
                p = gameBoard.greenPlayer;
                _game.data.greenPlayerData.name = "[DISCONNECTED]";
                break;
            case RED:
                p = gameBoard.redPlayer;
                _game.data.redPlayerData.name = "[DISCONNECTED]";
                break;
            case YELLOW:
                p = gameBoard.yellowPlayer;
                _game.data.yellowPlayerData.name = "[DISCONNECTED]";
                break;
        }

        p.setPlayerNotPlaying();
        if (gameBoard.currentPlayer == p) {
            isSamePlayerTurnAgain = false;
            nextTurn();
        }
    }

    /**
     * Spreads the real dice back out, moves to the next player unless this is an extra turn, and
     * then sets up the throw.
     */
    private void nextTurn() {
        if (_game.data.isRealDice)
            demergeDices();
        if (!isSamePlayerTurnAgain)
            gameBoard.moveToNextPlayer();
        prepareDiceAndPlayers();
    }

    /**
     * Puts the dice back at the same row positions as setRealDiceSkinAndPositions. Each die is
     * shown before it moves, so the slide is visible. realDiceVisibility is true, so completion
     * keeps them shown.
     */
    private void demergeDices() {
        realDiceVisibility = true;
        Timeline t = Timeline.createSequence();
        t.beginParallel();
        float startPosX = gameBoard.data.bounds.x + gameBoard.data.bounds.width * 0.5f;
        float pad = (gameBoard.data.bounds.width - realDices[0].getWidth() * 6) * 0.2f;
        startPosX = startPosX - realDices[0].getWidth() * 3 - pad * 2.5f;
        for (int i = 0; i < realDices.length; i++) {
            realDices[i].setVisible(true);
            t.push(Tween.to(realDices[i], 1, 0.25f).target(startPosX + realDices[0].getWidth() * i + pad * i).ease(Bounce.OUT).setUserData(realDices[i]).setCallback(this).start(tweenManager));
        }
        t.end();
        t.start(tweenManager);
    }

    @Override
    public void onEvent(int type, BaseTween<?> baseTween) {
        switch (type) {
            case TweenCallback.COMPLETE:
                ((RealGameDice) baseTween.getUserData()).setVisible(realDiceVisibility);
                break;
        }
    }

    /**
     * The listener draws the message at the position the board supplies.
     */
    private void setBoardInstruction(String inst) {
        _game.gameListener.displayMessage(inst, gameBoard.getMessageLocation());
    }

    /**
     * Returns the frames for faces one to six in order: five per face for the faster die and three
     * per face otherwise. That is 30 or 18 frames, and initGameDice relies on these counts.
     */
    private TextureRegion[] getDiceTextures(GameData.CoinType coinType) {
        String colorName = "";
        switch (coinType) {
            case RED:
                colorName = "red";
                break;
            case BLUE:
                colorName = "blue";
                break;
            case GREEN:
                colorName = "green";
                break;
            case YELLOW:
                colorName = "yellow";
                break;
        }

        return _game.data.isFasterDice ? new TextureRegion[]{
                ImageLoader.getTexture("dice_" + colorName + "_one"),
                ImageLoader.getTexture("dice_" + colorName + "_one_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_one_rb"),
                ImageLoader.getTexture("dice_" + colorName + "_one_rc"),
                ImageLoader.getTexture("dice_" + colorName + "_one_c"),
                ImageLoader.getTexture("dice_" + colorName + "_two"),
                ImageLoader.getTexture("dice_" + colorName + "_two_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_two_rb"),
                ImageLoader.getTexture("dice_" + colorName + "_two_rc"),
                ImageLoader.getTexture("dice_" + colorName + "_two_c"),
                ImageLoader.getTexture("dice_" + colorName + "_three"),
                ImageLoader.getTexture("dice_" + colorName + "_three_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_three_rb"),
                ImageLoader.getTexture("dice_" + colorName + "_three_rc"),
                ImageLoader.getTexture("dice_" + colorName + "_three_c"),
                ImageLoader.getTexture("dice_" + colorName + "_four"),
                ImageLoader.getTexture("dice_" + colorName + "_four_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_four_rb"),
                ImageLoader.getTexture("dice_" + colorName + "_four_rc"),
                ImageLoader.getTexture("dice_" + colorName + "_four_c"),
                ImageLoader.getTexture("dice_" + colorName + "_five"),
                ImageLoader.getTexture("dice_" + colorName + "_five_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_five_rb"),
                ImageLoader.getTexture("dice_" + colorName + "_five_rc"),
                ImageLoader.getTexture("dice_" + colorName + "_five_c"),
                ImageLoader.getTexture("dice_" + colorName + "_six"),
                ImageLoader.getTexture("dice_" + colorName + "_six_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_six_rb"),
                ImageLoader.getTexture("dice_" + colorName + "_six_rc"),
                ImageLoader.getTexture("dice_" + colorName + "_six_c")} : new TextureRegion[]{
                ImageLoader.getTexture("dice_" + colorName + "_one"),
                ImageLoader.getTexture("dice_" + colorName + "_one_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_one_c"),
                ImageLoader.getTexture("dice_" + colorName + "_two"),
                ImageLoader.getTexture("dice_" + colorName + "_two_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_two_c"),
                ImageLoader.getTexture("dice_" + colorName + "_three"),
                ImageLoader.getTexture("dice_" + colorName + "_three_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_three_c"),
                ImageLoader.getTexture("dice_" + colorName + "_four"),
                ImageLoader.getTexture("dice_" + colorName + "_four_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_four_c"),
                ImageLoader.getTexture("dice_" + colorName + "_five"),
                ImageLoader.getTexture("dice_" + colorName + "_five_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_five_c"),
                ImageLoader.getTexture("dice_" + colorName + "_six"),
                ImageLoader.getTexture("dice_" + colorName + "_six_ra"),
                ImageLoader.getTexture("dice_" + colorName + "_six_c")
        };
    }

    /**
     * Chooses "btn_sound" or "btn_sound_mute" to match isSoundEnabled.
     */
    private void setSoundButtonTexture() {
        soundButton.setTextureRegion(ImageLoader.getTexture("btn_sound" + (_game.data.isSoundEnabled ? "" : "_mute")));
    }

    @Override
    public void onlineEventAllPlayersJoined() {
        updateOnlinePlayerDetail(gameBoard.yellowPlayer);
        updateOnlinePlayerDetail(gameBoard.greenPlayer);
        updateOnlinePlayerDetail(gameBoard.redPlayer);
        updateOnlinePlayerDetail(gameBoard.bluePlayer);
        startTheMatch();
    }

    private void updateOnlinePlayerDetail(GamePlayer p) {
        if (p.data.status == GameData.PlayerStatus.SELF)
            gameBoard.setOnlinePlayerSelfCoinType(p.data.coinType);
    }

    @Override
    public void popupNewMessage() {
        Tween.to(messageButton, 0, 0.25f).target(Gdx.graphics.getHeight() * 0.945f).ease(Quad.OUT).start(tweenManager);
    }

    @Override
    public void onlineEventDiceIsThrown(int diceResult, float startPointX, float startPointY, float endPointX, float endPointY) {
        // Throws outside 1 to 6 are dropped.
        if (diceResult < 1 || diceResult > 6)
            return;
        // A throw that arrives while a die or coin is still animating, during the pause before the
        // turn passes, or before the match has started is queued. prepareDiceAndPlayers replays it
        // once the opponent's turn is set up.
        if (gameStatus == GameStates.COIN_MOVING || gameStatus == GameStates.DICE_ROLLING
                || gameStatus == GameStates.WAITING_NEXT_PLAYER || gameStatus == GameStates.GAME_START) {
            OnlineCommand cmd = new OnlineCommand();
            cmd.diceResult = diceResult;
            cmd.startPointX = startPointX;
            cmd.startPointY = startPointY;
            cmd.endPointX = endPointX;
            cmd.endPointY = endPointY;
            onlineCommands.add(cmd);
        } else
            throwDiceForOnlineEvent(diceResult, startPointX, startPointY, endPointX, endPointY);
    }

    /**
     * Replays only the oldest queued throw, and only when an opponent's turn is set up. Any later
     * throws stay queued for later turns.
     */
    private void executeOnlineCommandQueue() {
        if (onlineCommands.size() > 0) {
            OnlineCommand cmd = onlineCommands.get(0);
            throwDiceForOnlineEvent(cmd.diceResult, cmd.startPointX, cmd.startPointY, cmd.endPointX, cmd.endPointY);
            onlineCommands.remove(0);
        }
    }

    /**
     * Ignores the throw unless the screen is waiting for the opponent. It copies the sender's
     * fling points so the animation can follow them, then rolls with the number it received.
     */
    private void throwDiceForOnlineEvent(int diceResult, float startPointX, float startPointY, float endPointX, float endPointY) {
        if (gameStatus == GameStates.WAITING_ONLINE_OPPONENT_THROW_DICE) {
            startPoint = new Vector2(startPointX, startPointY);
            endPoint = new Vector2(endPointX, endPointY);
            this.diceResult = (short) diceResult;
            rollVirtualDice(true);
        }
    }

    @Override
    public void onlineEventOpponentGotDisconnected(int coinType) {
        if (coinType < 0 || coinType >= GameData.CoinType.values().length)
            return;
        if (gameBoard.isPlayerStillPlaying(GameData.CoinType.values()[coinType])) {
            totalOpponentsDropped++;
            droppedPlayerIndex = coinType;
            if (_game.data.getTotalPlayersPlaying() > 2) {
                displayPopup(PopupTypes.ONLINE_OPPONENT_DROP_WITH_PLAYERS);
                dropThePlayerFromOnlineMatch();
            } else
                displayPopup(PopupTypes.ONLINE_OPPONENT_DROP_WITH_NO_PLAYERS);
        }
    }

    @Override
    public void onlineEventSelfGotDisconnected() {
        displayPopup(PopupTypes.ONLINE_SELF_DROP);
    }

    @Override
    public boolean isGameOver() {
        return gameStatus == GameStates.GAME_OVER;
    }

    @Override
    public void destroy() {
        soundClaps.dispose();
        soundDiceTouch.dispose();
        soundCoinMove.dispose();
        stage.dispose();
        popupFont.dispose();
    }

    @Override
    public void backPressedByUser() {
        userPressedExit();
    }

    @Override
    public boolean canMoveCoinsForDiceResult(int diceResult) {
        return gameBoard.canMoveCoin(diceResult);
    }

    @Override
    public float getPlayerScore(GameData.CoinType coinType) {
        float result = 0;
        switch (coinType) {
            case BLUE:
                result = gameBoard.bluePlayer.getScore();
                break;
            case GREEN:
                result = gameBoard.greenPlayer.getScore();
                break;
            case RED:
                result = gameBoard.redPlayer.getScore();
                break;
            case YELLOW:
                result = gameBoard.yellowPlayer.getScore();
                break;
        }
        return result;
    }
}
