/*
 * Persists any Serializable object as a private file in the app's internal storage using Java
 * object streams, reads it back, and checks whether the file exists. Each operation takes a file
 * name and has an overload that uses "config.ser". The single shared instance takes the
 * application context from DroidPollsApp when it is first created, so that app instance must exist
 * before getInstance is first called. Errors are logged and swallowed instead of thrown.
 */
package com.dravovo.encuestas.io;

import android.content.Context;
import android.util.Log;

import com.dravovo.encuestas.DroidPollsApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializer {

	/**
	 * Taken once at construction; every file name below is resolved against this context's private
	 * files directory.
	 */
	private Context current = DroidPollsApp.getInstance()
			.getApplicationContext();

	private static Serializer instance;

	private Serializer() {

	}

	public static synchronized Serializer getInstance() {
		if (instance == null)
			instance = new Serializer();
		return instance;
	}

	public void serialize(Serializable object, String fileName) { // Escribir
		Log.d("serializing", "about to serialize object");
		// MODE_PRIVATE replaces any existing file of that name, and try-with-resources closes both
		// streams even when writing fails.
		try (FileOutputStream fos = current
					.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos)) {

			oos.writeObject(object);
			Log.d("serialization", "Object serialized successfully to "
					+ fileName);
		} catch (IOException e) {
			Log.e("serialization-error", "error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void serialize(Serializable object) { // Escribir
		this.serialize(object, "config.ser");
	}

	public Object deSerialize(String fileName) { // Leer
		// Stays null when opening, reading or class lookup fails, so callers get null for a
		// missing or unreadable file.
		Object o = null;
		Log.d("serializing", "about to deserialize object");
		try (FileInputStream fis = current.openFileInput(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis)) {

			o = ois.readObject();

		} catch (IOException e) {
			Log.e("deserialization-error", "error: " + e.getMessage());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e("deserialization-error", "error: " + e.getMessage());
			e.printStackTrace();
		}
		Log.d("serialization", "Object deserialized successfully from "
				+ fileName);
		return o;
	}

	public Object deSerialize() { // Leer
		return this.deSerialize("config.ser");
	}

	public boolean exists(String fileName) {
		boolean bool = false;
		// getFileStreamPath resolves the same directory that openFileOutput writes to, so this
		// checks for what serialize created.
		File file = current.getFileStreamPath(fileName);
		Log.d("exists-fileName", fileName);
		Log.d("exists-bool", file.exists() + "");

		try {
			bool = file.exists();
		} catch (Exception e) {
			Log.e("serializer-exists-error", "error: " + e.getMessage());
		}
		return bool;
	}

	public boolean exists() {
		return this.exists("config.ser");
	}
}
