/*
 * Adds a pencilmarks toggle to the generic puzzle screen and shows the identical-lines alert. The
 * Java flag pencilmarksButtonOn drives the bar button icon and is pushed to native code through
 * nativePencilmarksMode on the GL thread whenever it changes. It changes either by a tap on the
 * button or by a change notification with identifier 3. Menu refreshes go through
 * invalidateOptionsMenu, which leads to onPrepareOptionsMenu redrawing the icon from the flag.
 */
package com.valvodex.tictaclogic;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import com.valvodex.generic.GenPuzzleActivity;

/**
 * Tic-Tac-Logic implementation of the generic puzzle activity.
 */
public class TtlPuzzleActivity extends GenPuzzleActivity {
	
	/**
	 * Mirrors the native pencilmarks mode; it is changed on the UI thread and read on the GL
	 * thread by the runnables that pass it on.
	 */
	private boolean pencilmarksButtonOn;
	
	@Override
	protected void loadPreferences(SharedPreferences preferences) {
		// The mode always starts off, whatever the stored preferences hold.
		this.pencilmarksButtonOn = false;
	}
	
    /**
     * Called before showing the main menu.
     */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Pencilmarks
		MenuItem barbuttonPencilmarks = menu.findItem(R.id.barbutton_pencilmarks);
		// Once the puzzle is solved, the button shows the off icon, is disabled and is dimmed to
		// alpha 130 out of 255, even if the flag is still on.
		barbuttonPencilmarks.setIcon(!this.isPuzzleSolved && this.pencilmarksButtonOn ? R.drawable.barbutton_pencilmarks_on : R.drawable.barbutton_pencilmarks);
		barbuttonPencilmarks.setEnabled(!this.isPuzzleSolved);
		barbuttonPencilmarks.getIcon().setAlpha(!this.isPuzzleSolved ? 255 : 130);
		

    	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Handles the pencilmarks bar button, other items go to the generic activity.
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
	    switch(item.getItemId()){
		case R.id.barbutton_pencilmarks:
			// toggle
			this.pencilmarksButtonOn = !this.pencilmarksButtonOn;
			item.setIcon(this.pencilmarksButtonOn ? R.drawable.barbutton_pencilmarks_on : R.drawable.barbutton_pencilmarks);
			// The runnable reads the field when it runs on the GL thread, so native code receives
			// the flag's value at that moment.
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					TtlPuzzleActivity.nativePencilmarksMode(pencilmarksButtonOn);
				}
			});
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@Override
	protected void onNativePuzzleChangedExt(int changeIdentifier) {
		
		// on change 3 switch the pencilmarks button off
		if (changeIdentifier == 3 && this.pencilmarksButtonOn) {
			// The flag and the menu are updated on the UI thread first, and only then is the
			// native mode set on the GL thread, so the icon and the native state both end up off.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pencilmarksButtonOn = false;
					invalidateOptionsMenu();
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							TtlPuzzleActivity.nativePencilmarksMode(pencilmarksButtonOn);
						}
					});
				}
			});
		}
		
	}
	
	public static void onNativeAlertIdenticalLines() {
		// Nothing is shown when no puzzle activity is current; the dialog can't be cancelled and
		// closes only through its OK button.
		if (currentPuzzleActivity != null) {
			currentPuzzleActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				        AlertDialog.Builder builder = new AlertDialog.Builder(currentPuzzleActivity);
				        builder.setTitle(R.string.GenErrorAlertTitle).setMessage(R.string.TtlErrorIdenticalLines).setCancelable(false).setPositiveButton(R.string.GenButtonTitleOk, null);
				        builder.create().show();
					}

			});
		}
	}

	
	
	// native functions
	/**
	 * Checks whether the pencilmarks mode is turned on.
	 */
	private static native boolean nativeIsPencilmarksMode();
	
	/**
	 * Sets the pencilmarks value to the native library.
	 */
	private static native void nativePencilmarksMode(boolean value);

}
