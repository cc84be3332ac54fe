/*
 * Opens the puzzle named by the intent's volume id and index on the native game screen and keeps
 * its save in the family as the game reports changes. onCreate resolves the volume and puzzle,
 * reads whether the save is solved, hands the shared preferences to the subclass, and only then
 * registers itself in the static currentPuzzleActivity. The native game calls
 * onNativePuzzleChanged, which reaches the open screen only through that field, stores the save
 * and progress, and refreshes the menu on the UI thread.
 */
package com.valvodex.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;

import com.valvodex.generic.format.GenFormatSave;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.xml.sax.InputSource;

/**
 * Screen of the puzzle that the intent names, played by the native game.
 */
public abstract class GenPuzzleActivity extends Cocos2dxActivity {

	public static final String EXTRA_VOLUME_ID = "volumeId";
	public static final String EXTRA_PUZZLE_INDEX = "puzzleIndex";

	/** The puzzle screen that is open, or null. */
	protected static GenPuzzleActivity currentPuzzleActivity;

	protected boolean isPuzzleSolved;

	private GenVolumesManager.Volume volume;
	private GenVolumesManager.Puzzle puzzle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(getIntent().getStringExtra(EXTRA_VOLUME_ID));
		// A missing index extra picks puzzle 0; getPuzzleAtIndex gives null when that puzzle's
		// data is missing.
		puzzle = volume.getPuzzleAtIndex(getIntent().getIntExtra(EXTRA_PUZZLE_INDEX, 0));
		// A null save, as for a puzzle never played, fails inside isSolved and counts as unsolved.
		isPuzzleSolved = isSolved(puzzle.getSave());
		loadPreferences(getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE));
		currentPuzzleActivity = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer puzzle screen that already registered
		// is not unset.
		if (currentPuzzleActivity == this) currentPuzzleActivity = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gen_puzzle, menu);
		return super.onCreateOptionsMenu(menu);
	}

	protected abstract void loadPreferences(SharedPreferences preferences);

	protected abstract void onNativePuzzleChangedExt(int changeIdentifier);

	/** Called by the native game with each change of the save. */
	public static void onNativePuzzleChanged(int changeIdentifier, String saveXml) {
		final GenPuzzleActivity activity = currentPuzzleActivity;
		// Changes that arrive with no open screen are dropped and not stored.
		if (activity == null) return;
		activity.puzzle.setSave(saveXml);
		// Progress is recomputed after setSave so it includes the new save, and before
		// updateVolume so the stored progress matches it.
		activity.volume.calculateProgress();
		GenVolumesManager.getSharedManager().getFamily().updateVolume(activity.volume);
		activity.isPuzzleSolved = isSolved(saveXml);
		// The menu is rebuilt on the UI thread so it reflects the new isPuzzleSolved.
		activity.runOnUiThread(activity::invalidateOptionsMenu);
		activity.onNativePuzzleChangedExt(changeIdentifier);
	}

	/**
	 * Any parse failure, including the exception from a null string, yields false.
	 */
	private static boolean isSolved(String saveXml) {
		GenFormatSave save = new GenFormatSave();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(saveXml)), save);
		} catch (Exception e) {
			return false;
		}
		return save.isSolved();
	}
}
