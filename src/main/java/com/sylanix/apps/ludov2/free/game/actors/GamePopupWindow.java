/*
 * Draws a centred confirmation dialog with two message lines and yes/no button labels, whose text
 * depends on the popup type given at construction. Sizes and offsets are written in the popup
 * texture's own pixel units and multiplied by one scale factor. Text positions are fixed in screen
 * space when the window is built. Button hit boxes stay relative to the window and are tested by
 * the two press checks.
 */
package com.sylanix.apps.ludov2.free.game.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.apps.ludov2.free.game.screens.GameScreen;
import com.sylanix.apps.ludov2.free.game.util.ImageLoader;

public class GamePopupWindow extends Actor {

	private TextureRegion	windowTexture;

	private BitmapFont		bitmapFont;

	private float			message1X	= 0;

	private float			message1Y	= 0;

	private final String	message1Text;

	private float			message2X	= 0;

	private float			message2Y	= 0;

	private final String	message2Text;

	private float			buttonYesX	= 0;

	private float			buttonYesY	= 0;

	private final String	yesButtonText;

	private float			buttonNoX	= 0;

	private float			buttonNoY	= 0;

	private final String	noButtonText;

	private Rectangle		okButtonRect;

	private Rectangle		cancelButtonRect;

	/**
	 * windowScale maps texture pixels to screen pixels. For example, a 1000-pixel-wide screen and
	 * an 800-pixel-wide texture give a width of 950 and a scale of 1.1875.
	 */
	public GamePopupWindow(BitmapFont bitmapFont, GameScreen.PopupTypes types) {
		this.bitmapFont = bitmapFont;

		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();

		windowTexture = ImageLoader.getTexture("popup");

		float popupWindowWidth = screenWidth * 0.95f;
		float windowScale = popupWindowWidth / windowTexture.getRegionWidth();
		float popupWindowHeight = windowTexture.getRegionHeight() * windowScale;

		setWidth(popupWindowWidth);
		setHeight(popupWindowHeight);
		setPosition((screenWidth - popupWindowWidth) * 0.5f, (screenHeight - popupWindowHeight) * 0.5f);

		// The hit rectangles are relative to the window's bottom-left corner, so the press checks
		// subtract the window position before testing.
		okButtonRect = new Rectangle(230 * windowScale, 0, 150 * windowScale, 50 * windowScale);
		cancelButtonRect = new Rectangle(390 * windowScale, 0, 150 * windowScale, 50 * windowScale);

		// Each text position gets the window position added once, here, so moving the actor after
		// construction does not move the text.
		message1Y = 180 * windowScale;
		message1Y += getY();

		message2Y = 140 * windowScale;
		message2Y += getY();

		buttonYesY = 45 * windowScale;
		buttonYesY += getY();

		buttonNoY = 45 * windowScale;
		buttonNoY += getY();

		message1X = 65 * windowScale;
		message1X += getX();

		message2X = 65 * windowScale;
		message2X += getX();

		buttonYesX = 275 * windowScale;
		buttonYesX += getX();

		buttonNoX = 435 * windowScale;
		buttonNoX += getX();

		// Each branch assigns all four final text fields. The two "Continue" variants also shift
		// both messages and the yes label left to fit longer text.
		switch (types) {
			case ONLINE_OPPONENT_DROP_WITH_PLAYERS:
				message1Text = "One of your opponent player is being";
				message2Text = "disconnected from the match!..";
				yesButtonText = "";
				noButtonText = "Ok";
				break;

			case ONLINE_OPPONENT_DROP_WITH_NO_PLAYERS:
				message1Text = "All your opponents got dropped from match, ";
				message2Text = "Do you want to continue with Android?";
				yesButtonText = "Continue";
				noButtonText = "Exit";

				float xPosition = 40 * windowScale;
				message1X = xPosition;
				message1X += getX();
				message2X = xPosition;
				message2X += getX();
				buttonYesX = 250 * windowScale;
				buttonYesX += getX();
				break;

			case ONLINE_SELF_DROP:
				message1Text = "You got disconnected from the match, Do you";
				message2Text = "want to continue the same match with Android?";
				yesButtonText = "Continue";
				noButtonText = "Exit";

				xPosition = 40 * windowScale;
				message1X = xPosition;
				message1X += getX();
				message2X = xPosition;
				message2X += getX();
				buttonYesX = 253 * windowScale;
				buttonYesX += getX();
				break;

			default:
				message1Text = "";
				message2Text = "";
				yesButtonText = "Yes";
				noButtonText = "No";
				break;
		}

	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	/**
	 * The background is always centred on the screen and sized by the actor's scale. The text is
	 * drawn only once the horizontal scale reaches 0.95, so a popup that is scaling up shows no
	 * text until it is nearly full size.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {

		float drawWidth = getWidth() * getScaleX();
		float drawHeight = getHeight() * getScaleY();

		float drawX = (Gdx.graphics.getWidth() - drawWidth) * 0.5f;
		float drawY = (Gdx.graphics.getHeight() - drawHeight) * 0.5f;
		batch.draw(windowTexture, drawX, drawY, drawWidth, drawHeight);

		if (getScaleX() >= 0.95f) {
			bitmapFont.draw(batch, message1Text, message1X, message1Y);
			bitmapFont.draw(batch, message2Text, message2X, message2Y);
			bitmapFont.draw(batch, yesButtonText, buttonYesX, buttonYesY);
			bitmapFont.draw(batch, noButtonText, buttonNoX, buttonNoY);
		}
	}

	/**
	 * Converts a point into window-relative coordinates and tests it against the left button area;
	 * the cancel check does the same for the right area.
	 */
	public boolean isOkButtonPressed(float screenX, float screenY) {
		screenX = screenX - getX();
		screenY = screenY - getY();
		return okButtonRect.contains(screenX, screenY);
	}

	public boolean isCancelButtonPressed(float screenX, float screenY) {
		screenX = screenX - getX();
		screenY = screenY - getY();
		return cancelButtonRect.contains(screenX, screenY);
	}
}
