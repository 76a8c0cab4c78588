/*
 * Runs the in-game screen. createScreen places the board beside an ad band and bakes the selected
 * board image into a sprite cache; it also picks a random exit-panel image and builds a stage
 * holding a GameBoardRD or a GameBoardVD, depending on isRealDice. start must follow createScreen,
 * because it sets the PLAYING state on the board that createScreen built. update draws the cached
 * board, then the stage, then the exit panel while paused. The touch handlers pass input to the
 * board only while playing, and board events come back through the listener methods, which report
 * to the game's listener.
 */
package com.sylanix.snl.main.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.sylanix.snl.main.Game;
import com.sylanix.snl.main.SnlGame;
import com.sylanix.snl.main.actors.GameBoard;
import com.sylanix.snl.main.actors.GameBoardRD;
import com.sylanix.snl.main.actors.GameBoardVD;
import com.sylanix.snl.main.actors.GamePlayer;
import com.sylanix.snl.main.data.BoardDimension;
import com.sylanix.snl.main.data.GameData;
import com.sylanix.snl.main.sprites.GameSprite;
import com.sylanix.snl.main.utils.IBoardEventListener;
import com.sylanix.snl.main.utils.IGameEventListener;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

public class GameScreen extends Screen implements IBoardEventListener {
	public static enum GameStates{
		PLAYING, GAME_OVER, PAUSE
	}
	public Game _game;
		
	private GameSprite exitOption;
	private int exitOptionNo;
	private int cacheId;
	private GameBoard gameBoard;
	private GameStates status;
	private Stage stage;
	public String appendix;
	private BoardDimension boardDimension; 
	
	public GameScreen(SnlGame game) {
		_game = game;
	}

	public void createScreen()
	{
		setAppendix();
		float adSize = getAdHeight();
		// The board starts adSize up from the origin and takes the rest of the height; for
		// example, a screen 1080 high gives an ad of 90 and a board 990 high.
		boardDimension = new BoardDimension(0, adSize, _game.screenWidth, _game.screenHeight - adSize);
               
		// The background is recorded once between beginCache and endCache, and update redraws it
		// by cacheId every frame without rebuilding it.
		_game.spriteCache.beginCache();
		switch (_game.data.boardType){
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
		
		cacheId = _game.spriteCache.endCache();
		
		// MathUtils.random(0, 4) includes both ends, so there are five panel choices; exitOptionNo
		// is kept because appPressed reports it.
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
		// The panel is 80% of the screen width, keeps the region's aspect ratio and is centred;
		// for example, a width of 720 gives 576, and a 400x300 region then gives a height of 432.
		exitOption.width = _game.screenWidth * 0.8f;
		exitOption.height = exitOption.width/exitOption.skin.getRegionWidth() * exitOption.skin.getRegionHeight();
		exitOption.x = (_game.screenWidth - exitOption.width)/2;
		exitOption.y = (_game.screenHeight - exitOption.height)/2;
		
		stage = new Stage(new ScreenViewport(_game.camera));
		stage.getViewport().setCamera(_game.camera);
		
		// Only the GameBoardVD constructor also receives the ad height.
		if(_game.data.isRealDice)
		{
			this.gameBoard = new GameBoardRD(_game.data, boardDimension, _game.screenWidth, _game.screenHeight, this);
		}
		else
		{
			this.gameBoard = new GameBoardVD(_game.data, boardDimension, _game.screenWidth, _game.screenHeight, getAdHeight(), this);
		}
		
		stage.addActor(gameBoard);
		
		showMessage("Starting", IGameEventListener.MessageLocation.TOP);
		
		_game.gameListener.screenCreated();
		
	}
	
	public void start()
	{
		status = GameStates.PLAYING;
		gameBoard.start();
	}
	
	/**
	 * The draw order sets the layering: the cached background first, then the stage actors, and
	 * the exit panel on top only while paused.
	 */
	public void update(float delta)
	{
    	Gdx.gl.glClearColor(255f, 255f, 255f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        _game.camera.update();
        _game.spriteBatch.setProjectionMatrix(_game.camera.combined);
        _game.spriteCache.setProjectionMatrix(_game.camera.combined);
        
        
    	_game.spriteCache.begin();
    	_game.spriteCache.draw(cacheId);
    	_game.spriteCache.end();
    	
    	_game.spriteBatch.begin();
    	_game.spriteBatch.end();

    	// The stage's actors advance by the frame time before they are drawn.
    	stage.act(Gdx.graphics.getDeltaTime());
    	stage.draw();
    	
    	if(status == GameStates.PAUSE){
    		_game.spriteBatch.begin();
    		_game.spriteBatch.draw(exitOption.skin, exitOption.x, exitOption.y, exitOption.width, exitOption.height);
    		_game.spriteBatch.end();
    		}
	}

	/**
	 * Refreshes the board's game data first, then tells the listener that the score changed.
	 */
	public void updatePlayerStates(GamePlayer gamePlayer){
		gameBoard.updateGameData();
		_game.gameListener.scoreUpdated();
	}
	
	@Override
	public void playerHasWonOnlineMatch(int opponentsLeft) {
		
	}
	
	private void setAppendix()
	{
		appendix = "L";
	}
	
	/**
	 * Picks the ad height from screen-height thresholds: up to 480 gives 50, up to 960 gives 75,
	 * up to 1280 gives 90, up to 1920 gives 120, and anything higher gives 150. For example, 1080
	 * passes the 960 test and gets 90.
	 */
	public float getAdHeight()
	{
		return (_game.screenHeight <= 480) ? 50 : (_game.screenHeight <= 960)? 75 : (_game.screenHeight <= 1280)? 90 : (_game.screenHeight <= 1920)? 120 : 150;
	}

	public boolean isGameOver(){
		return status == GameStates.GAME_OVER;
	}
		
	public void showMessage(String message, IGameEventListener.MessageLocation l)
	{
		_game.gameListener.displayMessage(message, l);
	}
	
	/**
	 * Once in GAME_OVER, all three touch handlers ignore input, because they act only in PLAYING,
	 * or in PAUSE for touchDown.
	 */
	@Override
	public void gameOver(boolean isTerminated) {
		this.status = GameStates.GAME_OVER;
		showMessage("Game is over!!!", IGameEventListener.MessageLocation.MIDDLE);
		_game.gameListener.gameOver(isTerminated);
	}

	/**
	 * Always returns false, so the event is never reported as handled.
	 */
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		if(status == GameStates.PLAYING)
		{
			gameBoard.touchUp(x, y);
		}
		
		return false;
	}
	
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		if(status == GameStates.PLAYING)
		{
			gameBoard.touchDown(x, y);
		}
		else if(status == GameStates.PAUSE)
		{
      	  // Taps are converted with the board's screenToLocalCoordinates and tested against the
      	  // panel. Within the band above three quarters of its height, the left half calls
      	  // exitPressed and the right half resumes play. Anywhere lower on the panel reports
      	  // exitOptionNo through appPressed, and taps outside the panel's vertical span do
      	  // nothing.
      	  Vector2 touchPoint = gameBoard.screenToLocalCoordinates(new Vector2(x, y));
	      	  if((touchPoint.y > exitOption.y) && touchPoint.y < (exitOption.y + exitOption.height))
	      	  {
	      		  if(touchPoint.y > (exitOption.y + ((3*exitOption.height)/4f)))
	      		  {
	      			if((touchPoint.x > exitOption.x) && (touchPoint.x < (exitOption.x + exitOption.width)))
	      			{
	      				if(touchPoint.x < (exitOption.x+(exitOption.width/2)))
	      				{
	      					_game.gameListener.exitPressed();
	      				}
	      				else
	      				{
	      					status = GameStates.PLAYING;
	      				}
	      			}
	      		  }
	      		  else
	      		  {
	      			 _game.gameListener.appPressed(exitOptionNo);
	      		  }
	      	  }	
		}
		
		return false;
	}
	
	public boolean touchDragged(int x, int y, int pointer)
	{
		if(status == GameStates.PLAYING)
		{
			gameBoard.touchDragged(x, y);
		}
		
		return false;
		
	}
	
	public void sendDiceThrownData(int result, float startPointX,
			float startPointY, float endPointX, float endPointY) {
		
	}


	/**
	 * Pausing stops board input and makes update draw the exit panel; only a tap on the panel's
	 * resume half returns the screen to PLAYING.
	 */
	public void handleExitEvent() {
		status = GameStates.PAUSE;
  	}

	/**
	 * Disposes only the stage; the sprite cache and the textures are not released here.
	 */
	public void destroy() {
		stage.dispose();
	}

	@Override
	public void movedToNextPlayer() {
		
	}
	
}
