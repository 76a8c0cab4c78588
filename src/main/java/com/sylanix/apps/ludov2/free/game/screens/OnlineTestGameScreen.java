/*
 * Test screen that drives online-match events from the keyboard. Each frame it runs the normal
 * game loop, then checks keys and calls the screen's own onlineEvent and popup methods directly. A
 * announces that all players joined. D with a digit throws the dice while waiting for the
 * opponent. S disconnects the self player, O with a digit disconnects an opponent, and M opens the
 * message popup.
 */
package com.sylanix.apps.ludov2.free.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.sylanix.apps.ludov2.free.game.game.SnlGame;

public class OnlineTestGameScreen extends GameScreen {

	public OnlineTestGameScreen(SnlGame aGame) {
		super(aGame);
	}
	
	@Override
	protected void gameLoop(float aDelta){
		// The base loop runs first, so the key checks below see gameStatus as it was left this
		// frame.
		super.gameLoop(aDelta);
		
		onlineTestGameLoop(aDelta);
	}
	
	private void onlineTestGameLoop(float aDelta){
		switch(gameStatus){
			case GAME_START: {
				// Holding A repeats the all-joined event every frame for as long as gameStatus
				// stays GAME_START.
				if(Gdx.input.isKeyPressed(Input.Keys.A)){
					onlineEventAllPlayersJoined();
				}
			}
			break;
			case WAITING_ONLINE_OPPONENT_THROW_DICE: {
				// D plus a digit key sends that dice value. The fixed numbers are passed as the
				// swipe's start x and y and end x and y. Holding several digits sends one event
				// per digit in the same frame.
				if(Gdx.input.isKeyPressed(Input.Keys.D)){
					if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)){
						onlineEventDiceIsThrown(1, 185f, 636f, 210f, 690f);
					}
					if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)){
						onlineEventDiceIsThrown(2, 185f, 636f, 210f, 690f);
					}
					if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)){
						onlineEventDiceIsThrown(3, 185f, 636f, 210f, 690f);
					}
					if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)){
						onlineEventDiceIsThrown(4, 185f, 636f, 210f, 690f);
					}
					if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)){
						onlineEventDiceIsThrown(5, 185f, 636f, 210f, 690f);
					}
					if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)){
						onlineEventDiceIsThrown(6, 185f, 636f, 210f, 690f);
					}
				}
			}
			break;
		default:
			break;
		
		}
		
		// isKeyJustPressed fires once per press, unlike the held-key checks above, and works in
		// any game status.
		if(Gdx.input.isKeyJustPressed(Input.Keys.S)){
			onlineEventSelfGotDisconnected();
		}
		
		// O must be held. Digits 1 to 4 each fire once per press and map to coin types 0 to 3,
		// which the log names Green, Red, Blue and Yellow.
		if(Gdx.input.isKeyPressed(Input.Keys.O)){
			if(Gdx.input.isKeyJustPressed(Input.Keys.NUM_1)){
				System.out.println("Opponent Green got disconnected!..");
				onlineEventOpponentGotDisconnected(0);
			}
			if(Gdx.input.isKeyJustPressed(Input.Keys.NUM_2)){
				System.out.println("Opponent Red got disconnected!..");
				onlineEventOpponentGotDisconnected(1);
			}
			if(Gdx.input.isKeyJustPressed(Input.Keys.NUM_3)){
				System.out.println("Opponent Blue got disconnected!..");
				onlineEventOpponentGotDisconnected(2);
			}
			if(Gdx.input.isKeyJustPressed(Input.Keys.NUM_4)){
				System.out.println("Opponent Yellow got disconnected!..");
				onlineEventOpponentGotDisconnected(3);
			}
		}
		// Holding M reopens the message popup every frame, whatever the game status.
		if(Gdx.input.isKeyPressed(Input.Keys.M)){
			popupNewMessage();
		}
	}
}
