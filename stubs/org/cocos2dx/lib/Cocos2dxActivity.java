/*
 * Stand-in for the cocos2d-x game engine's activity (org.cocos2dx.lib.Cocos2dxActivity), which is
 * not rebuilt here: a plain view stands for the GL surface, one thread stands for the GL thread
 * and runs the posted runnables in order, and the native game library (stubs/game.c) is loaded.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

	static {
		System.loadLibrary("game");
	}

	private final ExecutorService glThread = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}
}
