/*
 * Draws a coin as one of four sprites (normal, moving, happy or sad) and moves all four together,
 * so switching sprite keeps the coin in place. Positions refer to each sprite's origin point:
 * setPosition places every sprite so its origin lands on the given point, and getX/getY read that
 * point back from the current sprite. Touch tests use a rectangle that only setNormal, setHappy
 * and setSad rebuild.
 */
package com.sylanix.snl.main.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sylanix.snl.main.GameConstants;

public class GameCoin extends Actor
{
    /**
     * Board position, starting at GameConstants.LAUNCH_PAD_INDEX.
     */
    public int index = 0;

    private Sprite normalSkin;
    private Sprite movingSkin;
    private Sprite happySkin;
    private Sprite sadSkin;
    private Sprite skin;

    /**
     * Hit area of the sprite as it stood at the last setNormal, setHappy or setSad call;
     * setPosition and move do not update it.
     */
    private Rectangle dimension;

    public  GameCoin(Sprite normal, Sprite moving, Sprite happy, Sprite sad)
    {
        normalSkin = normal;
        movingSkin = moving;
        happySkin = happy;
        sadSkin= sad;

        index = GameConstants.LAUNCH_PAD_INDEX;
        // Sets skin and dimension before draw or isTouched can run.
        setNormal();
    }

    public void setNormal()
    {
        skin = normalSkin;
        setDimension();
    }

    public void setMoving()
    {
        // Unlike the other setters, this one leaves the hit rectangle unchanged.
        skin = movingSkin;
    }

    public void setHappy()
    {
        skin = happySkin;
        setDimension();
    }

    public void setSad()
    {
        skin = sadSkin;
        setDimension();
    }

    private void setDimension()
    {
        dimension = new Rectangle();

        dimension.x = skin.getX();
        dimension.y = skin.getY();

        // Size is scaled, but x and y are the sprite's unscaled corner, e.g. a 64-wide sprite at
        // scale 0.5 gives width 32 measured from that corner.
        dimension.width = skin.getWidth() * skin.getScaleX();
        dimension.height = skin.getHeight() * skin.getScaleY();
    }

    @Override
    public void setPosition(float x, float y)
    {
        // Subtracting the origin makes (x, y) the origin point, so getX returns x again. The
        // actor's own stored x and y are not set.
        normalSkin.setPosition(x - normalSkin.getOriginX(), y - normalSkin.getOriginY());
        movingSkin.setPosition(x - movingSkin.getOriginX(), y - movingSkin.getOriginY());
        happySkin.setPosition(x - happySkin.getOriginX(), y - happySkin.getOriginY());
        sadSkin.setPosition(x - sadSkin.getOriginX(), y - sadSkin.getOriginY());
    }

    public void setPosition(Vector2 position)
    {
        normalSkin.setPosition(position.x - normalSkin.getOriginX(), position.y - normalSkin.getOriginY());
        movingSkin.setPosition(position.x - movingSkin.getOriginX(), position.y - movingSkin.getOriginY());
        happySkin.setPosition(position.x - happySkin.getOriginX(), position.y - happySkin.getOriginY());
        sadSkin.setPosition(position.x - sadSkin.getOriginX(), position.y - sadSkin.getOriginY());
    }

    public void move(float xBy, float yBy)
    {
        // Shifts every sprite by the same offset so they stay aligned.
        normalSkin.setPosition(normalSkin.getX() + xBy, normalSkin.getY() + yBy);
        movingSkin.setPosition(movingSkin.getX() + xBy, movingSkin.getY() + yBy);
        happySkin.setPosition(happySkin.getX() + xBy, happySkin.getY() + yBy);
        sadSkin.setPosition(sadSkin.getX() + xBy, sadSkin.getY() + yBy);
    }

    @Override
    public float getX()
    {
        // Reads the origin point from the current sprite rather than from the actor's stored
        // position.
        return skin.getX() + skin.getOriginX();
    }

    @Override
    public float getY()
    {
        return skin.getY() + skin.getOriginY();
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        skin.draw(batch);
    }

    public boolean isTouched(float x, float y)
    {
        return dimension.contains(x, y);
    }

}
