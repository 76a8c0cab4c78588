/*
 * Top-level game object. create sets up a camera sized to the backbuffer, loads the shared image
 * atlas, builds the sprite batch and cache, selects the screen named GameScreen, registers itself
 * as the input processor and reports the backbuffer size to gameListener. From then on, lifecycle
 * calls, touches and external events are forwarded to the current screen. Nearly every forwarder
 * does nothing, or returns a neutral value, while no screen is set. data, isOnlineMatch and
 * gameListener are fixed at construction.
 */
package com.sylanix.apps.ludov2.free.game.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.sylanix.apps.ludov2.free.game.Game;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.util.IGameListener;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

public class SnlGame extends Game {
	
	public GameData data;
	public boolean isOnlineMatch;
	public IGameListener gameListener;

	public SnlGame(GameData aGameData, boolean isOnlineMatch, IGameListener gameListener){
		this.data = aGameData;
		this.isOnlineMatch = isOnlineMatch;
		this.gameListener = gameListener;
	}
		
	@Override
	public void create () {
		super.create();
		
		// The viewport matches the backbuffer size at create time. Centering the camera makes
		// world (0,0) the bottom-left corner; for example, 480x800 puts the camera at (240,400).
		camera = new OrthographicCamera(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
		camera.position.set(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f, 0);
		
		// Must run before anything calls ImageLoader.getTexture, because the atlas stays null
		// until it is loaded.
		ImageLoader.load();
		
		spriteBatch = new SpriteBatch();
		spriteCache = new SpriteCache();
		
		setScreen("GameScreen");
		
		// With this object registered, touches reach the screen only through the touch overrides
		// below.
		Gdx.input.setInputProcessor(this);
		
		gameListener.screenDimensionsSet(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public void render () {
		// Without a screen, the frame is only cleared to opaque black.
		if(screen != null){
			float deltaTime = Gdx.graphics.getDeltaTime();
			
			screen.update(deltaTime);
			
		} else {
			Gdx.gl.glClearColor( 0, 0, 0, 1 );
			Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
		}
	}

	@Override
	public void pause() {
		if(screen != null){
			screen.pause();
		}
	}
	
	@Override
	public void resume() {
		if(screen != null){
			screen.resume();
		}
	}
	
	@Override public void resize(int width, int height) {
		if(screen != null){
			screen.resize(width, height);
		}
	}	
	
	@Override public void dispose () {
		if(screen != null){
			screen.dispose();
		}
	}
	
	@Override public boolean touchDown (int x, int y, int pointer, int button) {
		if(screen != null){
			return screen.touchDown(x, y, pointer, button);
		} else {
			return super.touchDown(x, y, pointer, button);
		}
	}
	
	@Override public boolean touchUp (int x, int y, int pointer, int button) {
		if(screen != null){
			return screen.touchUp(x, y, pointer, button);
		} else {
			return super.touchUp(x, y, pointer, button);
		}
	}
	
	public boolean touchDragged (int screenX, int screenY, int pointer) {
		if(screen != null){
			return screen.touchDragged(screenX, screenY, pointer);
		} else {
			return super.touchDragged(screenX, screenY, pointer);
		}
		
	}
	
	/**
	 * Reports 0 for both width and height until a screen exists.
	 */
	public float getWidth(){
		if(screen != null){
			return screen.getWidth();
		} else {
			return 0f;
		}
	}
	
	public float getHeight(){
		if(screen != null){
			return screen.getHeight();
		} else {
			return 0f;
		}
	}
	
	public void popupExitPressed(boolean isOk){
		if(screen != null){
			screen.popupExitPressed(isOk);
		}
	}
	
	/**
	 * Passes a remote dice value, with the swipe's start and end points, straight to the screen.
	 */
	public void diceIsThrown(int diceResult, float startPointX, float startPointY, float endPointX, float endPointY){
		if(screen != null){
			screen.onlineEventDiceIsThrown(diceResult, startPointX, startPointY, endPointX, endPointY);
		}
	}
	

	public void newMessageHasCome(){
		if(screen != null){
			screen.popupNewMessage();
		}
	}

	public void opponentPlayerGotDisconnected(int coinType){
		if(screen != null){
			screen.onlineEventOpponentGotDisconnected(coinType);
		}
	}
	
	public void selfPlayerGotDisconnected(){
		if(screen != null){
			screen.onlineEventSelfGotDisconnected();
		}
	}
	
	public void allPlayersJoined(){
		if(screen != null){
			screen.onlineEventAllPlayersJoined();
		}
	}

	public void backPressedByUser() {
		if(screen != null){
			screen.backPressedByUser();
		}
		
	}

	/**
	 * Without a screen, the game counts as not over.
	 */
	public boolean isGameOver() {
		if(screen != null){
			return screen.isGameOver();
		}
		return false;
		
	}

	public void popupLastOpponentDropPressed(boolean isOk) {
		if(screen != null){
			screen.popupLastOpponentDropPressed(isOk);
		}
		
	}

	public void popupSelfPlayerDropPressed(boolean isOk) {
		if(screen != null){
			screen.popupSelfPlayerDropPressed(isOk);
		}
		
	}

	/**
	 * This method and canMoveCoinsForDiceResult use screen without a null check, so a screen must
	 * be set before either is called.
	 */
	public float getPlayerScore(GameData.CoinType aType){
		return screen.getPlayerScore(aType);
	}

	public boolean canMoveCoinsForDiceResult(int diceResult){
		return screen.canMoveCoinsForDiceResult(diceResult);
	}
}
