/*
 * Draws a speech-bubble image with a player's name next to that player's cell on a 10-by-10
 * snake-pattern board. setCalloutFor must run before draw: it picks one of six bubble images and
 * places the bubble and the name from the player's coin index. The size of the bubble and the font
 * scale are fixed at construction from the board dimensions.
 */
package com.sylanix.snl.main.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.snl.main.data.BoardDimension;
import com.sylanix.snl.main.data.PlayerData;

public class PlayerCoinCallout extends Actor {
	private BoardDimension boardDimension;
	private TextureRegion calloutTexture;
	private TextureRegion[] calloutTextures;
	private String playerName;
	private float playerNameX;
	private float playerNameY;
	BitmapFont bitmapFont;

	public PlayerCoinCallout(TextureRegion[] calloutTextures, BoardDimension boardDimension) {
		this.calloutTextures = calloutTextures;
		this.boardDimension = boardDimension;
		// The bubble is three cells wide, and its height keeps the first texture's aspect ratio;
		// all six textures are drawn at this size.
		setWidth(boardDimension.cellWidth * 3);
		setHeight((getWidth() / calloutTextures[0].getRegionWidth()) * calloutTextures[0].getRegionHeight());

		bitmapFont = new BitmapFont();
		bitmapFont.setColor(Color.WHITE);
		// Text scales with board height, so a 720-pixel-high board draws the font at scale 1.
		bitmapFont.getData().setScale(boardDimension.height / 720.0f);
	}

	public void setCalloutFor(PlayerData playerData) {
		
		// Names longer than 16 characters keep their first 16 and gain "..", so the shown text is
		// at most 18 characters.
		if (playerData.playerName.length() > 16) {
			playerName = playerData.playerName.substring(0, 16) + "..";
		} else {
			playerName = playerData.playerName;
		}

		GlyphLayout bounds = new GlyphLayout(bitmapFont, playerName);

		// Rows hold 10 cells, and odd rows run right to left. Index 57 gives row 5 and column 7,
		// which flips to column 2.
		int positionYIndex = playerData.coinIndex / 10;
		int positionXIndex = playerData.coinIndex % 10;
		if (positionYIndex % 2 != 0) {
			positionXIndex = 9 - positionXIndex;
		}

		// Indexes below 50 show the bubble above the coin's row using textures 0–2; higher ones
		// show it below using textures 3–5.
		if (playerData.coinIndex < 50) {
			// Column 0 starts the bubble at the left edge, and column 9 starts it two cells left
			// so it ends at the right edge. Any other column centres the three-cell bubble on the
			// coin.
			if (positionXIndex == 0) {
				calloutTexture = calloutTextures[0];
				setX(positionXIndex * boardDimension.cellWidth);
			} else if (positionXIndex == 9) {
				calloutTexture = calloutTextures[2];
				setX((positionXIndex - 2) * boardDimension.cellWidth);
			} else {
				calloutTexture = calloutTextures[1];
				setX((positionXIndex - 1) * boardDimension.cellWidth);
			}
			// One row up, then lowered a quarter cell so the bubble overlaps the coin's row
			// slightly.
			setY(boardDimension.y + (positionYIndex + 1) * boardDimension.cellHeight - (boardDimension.cellHeight * 0.25f));
			playerNameY = getY()+ (getHeight()*0.8f);
		} else {
			if (positionXIndex == 0) {
				calloutTexture = calloutTextures[3];
				setX(positionXIndex * boardDimension.cellWidth);
			} else if (positionXIndex == 9) {
				calloutTexture = calloutTextures[5];
				setX((positionXIndex - 2) * boardDimension.cellWidth);
			} else {
				calloutTexture = calloutTextures[4];
				setX((positionXIndex - 1) * boardDimension.cellWidth);
			}
			setY(boardDimension.y + (positionYIndex - 1) * boardDimension.cellHeight + (boardDimension.cellHeight * 0.5f));
			playerNameY = getY()+ (getHeight()*0.5f);
		}
		
		// Centres the name across the bubble using its measured width.
		playerNameX = getX()+((getWidth()-bounds.width)*0.5f);
		System.out.println("Player:"+playerName+" X:"+playerNameX + " Y:"+playerNameY);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(calloutTexture, getX(), getY(), getWidth(), getHeight());
		bitmapFont.draw(batch, playerName, playerNameX, playerNameY);
	}
}
