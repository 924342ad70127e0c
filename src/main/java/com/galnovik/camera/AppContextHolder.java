package com.galnovik.camera;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.camera.toast.GeakToast;
import com.galnovik.camera.util.EditorSettings;

/**
 * Base of the camera screen: keeps the screen and application contexts that the helpers read, and
 * loads the editor settings before the screen uses them.
 */
public class AppContextHolder extends bluefay.app.c {

	/** The camera screen; EditorSettings and CameraUtils cast it to Activity. */
	public static Context context;
	public static Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		appContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		EditorSettings.getInstance().loadSettings();
	}

	public final void showToast(String text) {
		GeakToast.create(this, text).show();
	}
}
