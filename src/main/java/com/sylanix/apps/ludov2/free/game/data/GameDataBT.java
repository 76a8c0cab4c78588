/*
 * Carries a game setup as plain ints, strings and booleans so that it can travel as
 * Java-serialized bytes; GameData fills and reads it using each enum's int code. serialize writes
 * this object into a byte array, and deserialize rebuilds one while refusing any stream that names
 * another class.
 */
package com.sylanix.apps.ludov2.free.game.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GameDataBT implements Serializable {
	/**
	 * Codes here follow the getValue numbering of GameData's enums, e.g. whoIsTurnNow 2 means red.
	 */
	public int boardType = 0;

	public String greenPlayerName = "";
	public int greenPlayerType = 0;
	public int greenPlayerStatus = 0;

	public String redPlayerName = "";
	public int redPlayerType = 0;
	public int redPlayerStatus = 0;

	public String bluePlayerName = "";
	public int bluePlayerType = 0;
	public int bluePlayerStatus = 0;

	public String yellowPlayerName = "";
	public int yellowPlayerType = 0;
	public int yellowPlayerStatus = 0;

	public int whoIsTurnNow = 0;

	public int magicDiceNo = 6;
	public boolean enterBoardWithMagicNo = false;

	public GameDataBT() {
		super();
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(bas);
		os.writeObject(this);
		return bas.toByteArray();
	}

	public static GameDataBT deserialize(byte[] data) throws IOException,
			ClassNotFoundException {
		ByteArrayInputStream bas = new ByteArrayInputStream(data);
		// resolveClass is called for each class descriptor in the stream, so a stream naming any
		// class other than GameDataBT fails with InvalidClassException before an object of that
		// class is built.
		ObjectInputStream is = new ObjectInputStream(bas) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!GameDataBT.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in game data");
				}
				return super.resolveClass(desc);
			}

			// Any dynamic proxy descriptor fails the read with InvalidClassException.
			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				throw new InvalidClassException(
						"Unexpected proxy class in game data");
			}
		};
		// The cast holds because only GameDataBT can pass the resolveClass check above.
		return (GameDataBT) is.readObject();
	}
}
