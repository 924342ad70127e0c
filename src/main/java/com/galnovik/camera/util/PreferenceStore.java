/*
 * Wraps one SharedPreferences file held in static fields. Every accessor is static and works on
 * that shared field, so the instance returned by getInstance is only a handle. The first
 * getInstance call must get a non-null context; once preferences is set, later calls ignore their
 * argument and return the same instance. Writes go through apply(), so they are visible in memory
 * at once and reach disk asynchronously.
 */
package com.galnovik.camera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class PreferenceStore {

	static PreferenceStore instance;
	static Context appContext;
	static SharedPreferences preferences;

	private PreferenceStore(Context context) {
		appContext = context;
		preferences = context.getSharedPreferences("com.galnovik.camera", Context.MODE_APPEND);
	}

	/**
	 * The null check is on preferences, not instance. The constructor has already loaded
	 * preferences, and asking again for the same name returns the same SharedPreferences object.
	 */
	public static PreferenceStore getInstance(Context context) {
		if(preferences == null){
			appContext = context;
			instance = new PreferenceStore(context);
			preferences = appContext.getSharedPreferences("com.galnovik.camera", Context.MODE_APPEND);
		}
		return instance;
	}

	public static void putString(String key, String value) {
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Missing keys read as null here; the other one-argument getters default to false for
	 * getBoolean and -1 for getInt.
	 */
	public static String getString(String key) {
		return preferences.getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void putInt(String key, int value) {
		Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getInt(String key) {
		return preferences.getInt(key, -1);
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
	
	public static long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public static boolean contains(String key) {
		return preferences.contains(key);
	}

	public static void putLong(String key, long value) {
		Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static void remove(String key) {
		Editor editor = preferences.edit();
		editor.remove(key);
		editor.apply();
	}

}
