/*
 * Positions and draws a speech-bubble label with a player's name next to that player's coin.
 * setCalloutFor works out the coin's board position in the same way as coin placement, chooses one
 * of six bubble textures by the board half and horizontal third, and positions the name text. draw
 * then renders the chosen texture and the name. setCalloutFor must run before the first draw.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.game.GameConstants;
import com.sylanix.apps.ludov2.free.game.data.BoardCommand;
import com.sylanix.apps.ludov2.free.game.data.BoardData;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;
import com.sylanix.apps.ludov2.free.game.util.CoinFactory;

public class PlayerCoinCallout extends Actor {

	private TextureRegion	calloutTexture;

	private TextureRegion[]	calloutTextures;

	private BoardData		boardData;

	private String			playerName;

	private float			playerNameX;

	private float			playerNameY;

	BitmapFont				bitmapFont;

	/**
	 * The bubble is 60% of the board width, and its height keeps the first texture's aspect ratio,
	 * so all six textures are assumed to share that shape.
	 */
	public PlayerCoinCallout(TextureRegion[] calloutTextures, BoardData boardData, BitmapFont bitmapFont) {
		this.calloutTextures = calloutTextures;
		this.boardData = boardData;
		this.bitmapFont = bitmapFont;
		setWidth(this.boardData.bounds.width * 0.6f);
		setHeight((getWidth() / calloutTextures[0].getRegionWidth()) * calloutTextures[0].getRegionHeight());
	}

	/**
	 * Names longer than 24 characters keep their first 24 and gain "..". For example, a
	 * 30-character name becomes 26 characters.
	 */
	public void setCalloutFor(PlayerData playerData, float coinHeight, float coinWidth) {

		if (playerData.name.length() > 24) {
			playerName = playerData.name.substring(0, 24) + "..";
		} else {
			playerName = playerData.name;
		}

		GlyphLayout playerNameBounds = new GlyphLayout(bitmapFont, playerName);

		// On the launch pad the bubble either starts at the coin or ends at the coin's right edge,
		// depending on which side the board starts from.
		if (playerData.coinBoardIndex == GameConstants.LAUNCH_PAD_INDEX) {
			BoardCommand command = CoinFactory.getBoardCommandForLaunch(playerData.coinPosition, boardData);
			if (boardData.isStartingAtLeft) {
				calloutTexture = calloutTextures[0];
				setX(command.targetX);
				setY(command.targetY);
			} else {
				calloutTexture = calloutTextures[2];
				setX(command.targetX - getWidth() + coinWidth);
				setY(command.targetY);
			}

			playerNameY = getY() + (getHeight() * 0.85f);
			playerNameX = getX() + ((getWidth() - playerNameBounds.width) * 0.5f);

		} else if (playerData.coinBoardIndex == GameConstants.HOUSE_INDEX) {
			BoardCommand command = CoinFactory.getBoardCommandForHome(playerData.coinPosition, boardData);
			calloutTexture = calloutTextures[3];
			setX(command.targetX - coinWidth);
			setY(command.targetY - getHeight());
			playerNameY = getY() + (getHeight() * 0.55f);
			playerNameX = getX() + ((getWidth() - playerNameBounds.width) * 0.5f);
		} else {
			BoardCommand command = CoinFactory.getBoardCommandForIndex(playerData.coinBoardIndex, boardData,
					BoardCommand.CommandResult.NORMAL_CELL, coinHeight);

			// Y grows upward, so a coin in the lower half gets a bubble above it (textures 0 to 2)
			// and one in the upper half gets a bubble below it (textures 3 to 5).
			if (command.targetY <= (boardData.bounds.height * 0.5f)) {

				// Thirds are split at 40% and 60% of the width. On a 500-wide board, an X of 150
				// picks the left texture, 250 the centre texture and 350 the right texture.
				if (command.targetX <= (boardData.bounds.width * 0.4f)) {
					calloutTexture = calloutTextures[0];
					setX(command.targetX);
					setY(command.targetY + coinHeight);
				} else if (command.targetX <= (boardData.bounds.width * 0.6f)) {
					calloutTexture = calloutTextures[1];
					setX(command.targetX + (coinWidth * 0.5f) - (getWidth() * 0.5f));
					setY(command.targetY + coinHeight);
				} else {
					calloutTexture = calloutTextures[2];
					// This places the bubble's right edge a quarter of a coin width beyond the
					// coin's right edge.
					setX(command.targetX + (coinWidth * 1.25f) - getWidth());
					setY(command.targetY + coinHeight);
				}

				// Names are centred horizontally using the GlyphLayout width. They sit at 85% of
				// the height in bubbles above a coin and at 55% in bubbles below one.
				playerNameY = getY() + (getHeight() * 0.85f);
				playerNameX = getX() + ((getWidth() - playerNameBounds.width) * 0.5f);

			} else {

				if (command.targetX <= (boardData.bounds.width * 0.4f)) {
					calloutTexture = calloutTextures[3];
					setX(command.targetX - (coinWidth * 0.5f));
					setY(command.targetY - getHeight());
				} else if (command.targetX <= (boardData.bounds.width * 0.6f)) {
					calloutTexture = calloutTextures[4];
					setX(command.targetX + (coinWidth * 0.5f) - (getWidth() * 0.5f));
					setY(command.targetY - getHeight());
				} else {
					calloutTexture = calloutTextures[5];
					setX(command.targetX + (coinWidth * 1.25f) - getWidth());
					setY(command.targetY - getHeight());
				}

				playerNameY = getY() + (getHeight() * 0.55f);
				playerNameX = getX() + ((getWidth() - playerNameBounds.width) * 0.5f);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		batch.draw(calloutTexture, getX(), getY(), getWidth(), getHeight());
		bitmapFont.draw(batch, playerName, playerNameX, playerNameY);

	}
}
