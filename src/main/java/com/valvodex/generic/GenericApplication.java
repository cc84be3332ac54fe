package com.valvodex.generic;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public abstract class GenericApplication extends Application {

	private static Context appContext;

	/** Generic screen class name to the app's class for it. */
	protected final Map<String, Class<?>> concreteClasses = new HashMap<>();

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// the family is read anew from its store on each start
		GenVolumesManager.reset();
		appInitialize();
	}

	protected void appInitialize() {
		try {
			builtinVolumes();
		} catch (Exception e) {
			Log.i("builtinVolumes failed: %s", e);
		}
	}

	public abstract float calculatePuzzleProgress(String puzzleXmlString, String saveXmlString);

	public abstract Bitmap[] generatePuzzleThumbnails(String data, String save);

	protected abstract void builtinVolumes() throws Exception;
}
