/*
 * Runs an online match screen. createScreen sizes the board above a reserved ad strip, bakes the
 * chosen background into a sprite cache, picks one of five pause overlays at random and puts a
 * GameBoardOL actor on a stage, so it must run before start, update or any input. The board
 * reports turns, scores and results through the IBoardEventListener methods, while the game
 * forwards remote dice throws and disconnections in through the other overrides. A GameStates
 * value gates input and drawing: only PLAYING_SELF passes touch-down and drags to the board, and
 * PAUSE draws the overlay and turns taps into exit, resume or app choices.
 */
package com.sylanix.snl.main.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.sylanix.snl.main.SnlGame;
import com.sylanix.snl.main.actors.GameBoard;
import com.sylanix.snl.main.actors.GameBoardOL;
import com.sylanix.snl.main.actors.GamePlayer;
import com.sylanix.snl.main.data.BoardDimension;
import com.sylanix.snl.main.data.PlayerData;
import com.sylanix.snl.main.sprites.GameSprite;
import com.sylanix.snl.main.utils.IBoardEventListener;
import com.sylanix.snl.main.utils.IGameEventListener;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

public class GameScreenOL extends Screen implements IBoardEventListener {

    public String appendix;
    public SnlGame _game;
    /**
     * Current screen state; it is read by the touch handlers, update and isGameOver, and changed
     * by turn changes, game over and the pause overlay.
     */
    public GameStates status;
    private Stage stage;
    private GameBoardOL gameBoard;
    private BoardDimension boardDimension;
    /**
     * Handle returned by endCache in createScreen; update draws the whole background through it
     * each frame.
     */
    private int cacheId;
    private GameSprite exitOption;
    /**
     * Which overlay was chosen, 0 to 4; it is passed to appPressed so the listener knows which one
     * was tapped.
     */
    private int exitOptionNo;
    /**
     * State saved when pausing and restored when the resume half of the overlay is tapped.
     */
    private GameStates prevStatus;

    public GameScreenOL(SnlGame game) {

        _game = game;
    }

    @Override
    public void createScreen() {

        // Set the screen appendix
        setAppendix();

        // Create board dimension
        float adHeight = getAdHeight();
        // The board sits above the ad strip: on an 800-pixel-tall screen getAdHeight gives 75, so
        // the board starts at y 75 and is 725 tall.
        boardDimension = new BoardDimension(0, adHeight, _game.screenWidth,
                _game.screenHeight - adHeight);

        // Cache the Board Background
        _game.spriteCache.beginCache();
        switch (_game.data.boardType) {

            case BEACH:

                _game.spriteCache.add(ImageLoader.getTexture("boardBeach"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;

            case COLORS:

                _game.spriteCache.add(ImageLoader.getTexture("boardColors"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;

            case EGG_PLANT:

                _game.spriteCache.add(ImageLoader.getTexture("boardEggPlant"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;

            case GARDEN:

                _game.spriteCache.add(ImageLoader.getTexture("boardFlowers"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;

            case GREEN:

                _game.spriteCache.add(ImageLoader.getTexture("boardGreen"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;

            case HIGHWAYS:

                _game.spriteCache.add(ImageLoader.getTexture("boardHighways"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;

            case PINK:

                _game.spriteCache.add(ImageLoader.getTexture("boardPink"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;

            case VINTAGE:

                _game.spriteCache.add(ImageLoader.getTexture("boardVintage"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;

            case WOOD:

                _game.spriteCache.add(ImageLoader.getTexture("boardWood"), boardDimension.x, boardDimension.y, boardDimension.width, boardDimension.height);
                break;
        }
        // Closing the cache here lets update draw the background with a single call per frame.
        cacheId = _game.spriteCache.endCache();

        // Create the exit option sprite, picked at random
        exitOptionNo = MathUtils.random(0, 4);

        switch (exitOptionNo) {

            case 0:
                exitOption = new GameSprite("exitOptionCoins", 0, 0);
                break;
            case 1:
                exitOption = new GameSprite("exitOptionMatch", 0, 0);
                break;
            case 2:
                exitOption = new GameSprite("exitOptionNokia", 0, 0);
                break;
            case 3:
                exitOption = new GameSprite("exitOptionLudo", 0, 0);
                break;
            case 4:
                exitOption = new GameSprite("exitOptionSpace", 0, 0);
                break;
        }

        // The overlay spans 80% of the screen width, keeps the texture region's aspect ratio and
        // is centred; a 480-wide screen with a 400 by 200 region gives 384 by 192 at x 48.
        exitOption.width = _game.screenWidth * 0.8f;
        exitOption.height = (exitOption.width / exitOption.skin.getRegionWidth()) * exitOption.skin.getRegionHeight();
        exitOption.x = (_game.screenWidth - exitOption.width) / 2;
        exitOption.y = (_game.screenHeight - exitOption.height) / 2;

        // Create stage
        stage = new Stage(new ScreenViewport(_game.camera));
        // The stage uses the game camera, so the board and the cached background share one
        // projection.
        stage.getViewport().setCamera(_game.camera);

        // Create game board
        gameBoard = new GameBoardOL(_game.data, boardDimension, this, _game.screenWidth, _game.screenHeight, getAdHeight(), this);

        // Add actor to stage
        stage.addActor(gameBoard);

        // STARTING ignores touch-down and drags until movedToNextPlayer sets a playing state.
        status = GameStates.STARTING;

        // Inform screen shown
        showMessage("Please wait, starting the match...", IGameEventListener.MessageLocation.TOP);

        _game.gameListener.screenCreated();
    }

    @Override
    public void start() {

        // Start the board events
        gameBoard.start();
    }

    @Override
    public void setThisPlayerType(PlayerData.CoinType coinType) {

        // The board records which coin is this device's, movedToNextPlayer then works out whether
        // it is this device's turn, and the board is left waiting for a dice throw.
        gameBoard.setThisPlayer(coinType);

        movedToNextPlayer();
        gameBoard.status = GameBoard.BoardStates.USER_WAITING_TO_THROW_DICE;
    }

    @Override
    public void movedToNextPlayer() {

        // Example: paused with prevStatus PLAYING_SELF when the opponent's turn begins, status
        // stays PAUSE and prevStatus becomes PLAYING_OPPONENT, so resume lands on the right turn.
        GameStates shownStatus = status;
        if (gameBoard.currentPlayer != gameBoard.thisPlayer) {

            status = GameStates.PLAYING_OPPONENT;
        }
        else {

            status = GameStates.PLAYING_SELF;
        }
        // A game that is over stays over, and while paused the new turn's state waits in
        // prevStatus for resume.
        if (shownStatus == GameStates.PAUSE && prevStatus != GameStates.GAME_OVER) {

            prevStatus = status;
        }
        if (shownStatus == GameStates.PAUSE || shownStatus == GameStates.GAME_OVER) {

            status = shownStatus;
        }
    }

    @Override
    public void update(float deltaTime) {

        Gdx.gl.glClearColor(255, 255, 255, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        _game.camera.update();
        _game.spriteBatch.setProjectionMatrix(_game.camera.combined);
        _game.spriteCache.setProjectionMatrix(_game.camera.combined);

        // The background is drawn first so the stage and the overlay paint over it.
        _game.spriteCache.begin();
        _game.spriteCache.draw(cacheId);
        _game.spriteCache.end();

        _game.spriteBatch.begin();
        _game.spriteBatch.end();

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

        // The overlay is drawn last, on top of the board, and only while paused.
        if (status == GameStates.PAUSE) {

            _game.spriteBatch.begin();

            _game.spriteBatch.draw(exitOption.skin, exitOption.x, exitOption.y, exitOption.width, exitOption.height);

            _game.spriteBatch.end();
        }
    }

    @Override
    public void updatePlayerStates(GamePlayer gamePlayer) {

        // Board data is refreshed before the host is told the score changed.
        gameBoard.updateGameData();

        _game.gameListener.scoreUpdated();
    }

    @Override
    public void playerHasWonOnlineMatch(int opponentsLeft) {

        _game.thisPlayerHasWonOnlineMatch(opponentsLeft);
    }

    /**
     * Set the Appendix for the screen
     */
    private void setAppendix() {

        appendix = "L";
    }

    public float getAdHeight() {

        // The ad strip grows in steps: 50 up to 480 pixels, 75 up to 960, 90 up to 1280, 120 up to
        // 1920, else 150; a 1000-pixel screen gets 90.
        if (_game.screenHeight <= 480) {

            return 50f;
        }
        else if (_game.screenHeight <= 960) {

            return 75f;
        }
        else if (_game.screenHeight <= 1280) {

            return 90f;
        }
        else if (_game.screenHeight <= 1920) {

            return 120f;
        }

        return 150;
    }

    @Override
    public void sendDiceThrownData(int result, float startPointX, float startPointY, float endPointX, float endPointY) {

        // Throws made here go out through the game; remote throws come back through
        // diceThrownDataReceived and are replayed by the board.
        _game.sendDiceThrownData(result, startPointX, startPointY, endPointX, endPointY);
    }

    @Override
    public void diceThrownDataReceived(int result, float startPointX, float startPointY, float endPointX, float endPointY) {

        gameBoard.diceThrownDataReceived(result, startPointX, startPointY, endPointX, endPointY);
    }

    @Override
    public void playerDisconnectionDataReceived(PlayerData.CoinType coinType) {

        gameBoard.playerDisconnectionDataReceived(coinType);
    }

    @Override
    public boolean isGameOver() {

        // A match that ended while paused reports false until the overlay is dismissed, because
        // GAME_OVER then waits in prevStatus.
        return status == GameStates.GAME_OVER;
    }

    @Override
    public void showMessage(String message, IGameEventListener.MessageLocation location) {

        _game.gameListener.displayMessage(message, location);
    }

    @Override
    public void gameOver(boolean isTerminated) {

        status = GameStates.GAME_OVER;
        showMessage("Game is over!!!", IGameEventListener.MessageLocation.MIDDLE);

        _game.gameListener.gameOver(isTerminated);
    }

    @Override
    public void destroy() {

        stage.dispose();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        // Touch-up reaches the board in every state, unlike touch-down and drags; returning false
        // reports the event as unhandled.
        gameBoard.touchUp(screenX, screenY);
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        if (status == GameStates.PLAYING_SELF) {

            gameBoard.touchDown(screenX, screenY);
        }
        else if (status == GameStates.PAUSE) {

            // The touch is converted into the board's local coordinates before it is compared with
            // the overlay rectangle.
            Vector2 touchPoint = gameBoard.screenToLocalCoordinates(new Vector2(screenX, screenY));

            if (touchPoint.y > exitOption.y && touchPoint.y < exitOption.y + exitOption.height) {

                // Top quarter of the option holds the exit / resume buttons, the rest opens the app
                if (touchPoint.y > exitOption.y + (exitOption.height * 3) / 4f) {

                    if (touchPoint.x > exitOption.x && touchPoint.x < exitOption.x + exitOption.width) {

                        // Within the top quarter the left half exits and the right half restores
                        // the saved state.
                        if (touchPoint.x < exitOption.x + exitOption.width / 2) {

                            _game.gameListener.exitPressed();
                        }
                        else {

                            status = prevStatus;
                        }
                    }
                }
                else {

                    // Any tap below the top quarter but within the overlay's height opens the app,
                    // whatever its x.
                    _game.gameListener.appPressed(exitOptionNo);
                }
            }
        }

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        if (status == GameStates.PLAYING_SELF) {

            gameBoard.touchDragged(screenX, screenY);
        }

        return false;
    }

    /**
     * Remembers the current state so resume can return to it instead of a fixed state. A second
     * exit event while paused keeps the state saved by the first.
     */
    @Override
    public void handleExitEvent() {

        if (status != GameStates.PAUSE) {

            prevStatus = status;
        }
        status = GameStates.PAUSE;
    }

    /**
     * STARTING lasts until the first turn is known, PLAYING_SELF or PLAYING_OPPONENT follow the
     * turn, PAUSE holds while the overlay shows, and GAME_OVER marks the end of the match.
     */
    public enum GameStates {

        PLAYING_SELF,
        PLAYING_OPPONENT,
        GAME_OVER,
        PAUSE,
        STARTING
    }
}
