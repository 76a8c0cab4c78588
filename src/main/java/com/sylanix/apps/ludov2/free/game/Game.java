/*
 * Base libGDX application listener that also takes input and holds the shared camera, batches and
 * active screen. Screens are built by reflection from a simple class name inside the screens
 * package. Each is cached by full name and reused, so create() must run before the first setScreen
 * call.
 */
package com.sylanix.apps.ludov2.free.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.sylanix.apps.ludov2.free.game.game.SnlGame;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public abstract class Game extends InputAdapter implements ApplicationListener
{
	/**
	 * Keyed by fully qualified class name; each value is the single instance reused on later
	 * switches to that screen.
	 */
	protected HashMap<String, Screen> _screens;
	public Screen screen;
	public OrthographicCamera camera;
	public SpriteBatch spriteBatch;
	public SpriteCache spriteCache;
	
	@Override
	public void create()
	{
		_screens = new HashMap<String, Screen>();
	}

	/**
	 * If reflection fails, screen stays null and the method returns early, so the running screen
	 * stays as it is. Asking for the active screen again destroys and then re-initialises that
	 * same cached instance.
	 */
	public void setScreen(String screenName)
	{
		Screen screen = null;
		String fullClassName = GameConstants.PACKAGE_NAME_SCREENS + "." + screenName;
		
		if(!_screens.containsKey(fullClassName))
		{
			try
			{
				Class<?> cls = Class.forName(fullClassName);
		        // The screen class needs a public constructor taking one SnlGame, and this game
		        // object is passed to it.
		        Constructor<?> constructor = cls.getConstructor(SnlGame.class);
		        screen = (Screen)constructor.newInstance(this);
		        _screens.put(fullClassName, screen);
			}
			catch (ClassNotFoundException ex)
			{
				System.err.println(ex  + " Screen Class Not Found.");
			}
			catch (NoSuchMethodException ex)
			{
			}
			catch (IllegalAccessException ex)
			{
				System.err.println(ex  + " Screen with Wrong number of args.");
			}
			catch (InvocationTargetException ex)
			{
				System.err.println(ex  + " Screen with Wrong args in Constructor.");
			}
			catch (InstantiationException ex)
			{
				System.err.println(ex  + " Screen Must be a concrete class.");
			} 
		}
		else
		{
			screen = _screens.get(fullClassName);
		}
		
		if(screen == null) return;
		
		// The old screen is destroyed before the new one is initialised.
		if(this.screen != null) this.screen.destroy();
		
		this.screen = screen;
		this.screen.init();
	}
}
