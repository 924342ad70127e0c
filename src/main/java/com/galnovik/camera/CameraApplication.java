package com.galnovik.camera;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application; remembers the pictures taken in this run for the thumbnail and the gallery.
 */
public class CameraApplication extends Application {

	private static String lastFileName;
	private static final List<String> fileNames = new ArrayList<String>();

	public static void setLastFileName(String fileName) {
		lastFileName = fileName;
	}

	public static String getLastFileName() {
		return lastFileName;
	}

	public static void addFileName(String fileName) {
		fileNames.add(fileName);
	}
}
