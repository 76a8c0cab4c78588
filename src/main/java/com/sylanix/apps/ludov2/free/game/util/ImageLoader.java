/*
 * Static access to one shared texture atlas. load must run before either getTexture, since the
 * atlas field stays null until then.
 */
package com.sylanix.apps.ludov2.free.game.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ImageLoader {

	private static TextureAtlas atlas;
	
	public static void load(){
		// Reads the pack file at data/pack and resolves its page images relative to the data
		// directory.
		atlas = new TextureAtlas(Gdx.files.internal("data/pack"), Gdx.files.internal("data"));
	}
	
	public static TextureRegion getTexture(String name){
		return atlas.findRegion(name);
	}
	
	/**
	 * index selects one of several regions that share a name.
	 */
	public static TextureRegion getTexture(String name, int index){
		return atlas.findRegion(name, index);
	}
	
}
