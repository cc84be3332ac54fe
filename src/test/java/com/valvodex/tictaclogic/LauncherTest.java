/*
 * Drives the launcher with Robolectric through the volume list, the puzzle list, one puzzle change
 * and the settings menu, checking the row texts on the way. It relies on the app's built-in
 * volumes: three volumes named as asserted, with two puzzles in the first.
 */
package com.valvodex.tictaclogic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvodex.generic.GenLauncherActivity;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenVolumesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void listsVolumesAndPuzzlesAndOpensPuzzleAndSettings() throws Exception {
		ActivityController<GenLauncherActivity> controller = launcher();
		GenLauncherActivity launcher = controller.get();
		System.out.println(String.join("\n", rows(launcher)));
		// All three built-in volumes start with no progress.
		assertEquals("Tic-Tac-Logic\nVolume 1\n0%|Tic-Tac-Logic\nVolume 2\n0%|Tic-Tac-Logic\nVolume 3\n0%", String.join("|", rows(launcher)));

		click(launcher, 0);
		assertEquals("Puzzle 1|Puzzle 2", String.join("|", rows(launcher)));
		assertNotNull(((ImageView) launcher.getListAdapter().getView(1, null, null).findViewById(android.R.id.icon)).getDrawable());

		Intent puzzleIntent = click(launcher, 1);
		// The launcher is paused while the puzzle screen runs and resumed after, so onResume
		// rebuilds the list.
		controller.pause();
		ActivityController<?> puzzle = Robolectric.buildActivity(TtlPuzzleActivity.class, puzzleIntent).setup();
		// The expected 50% afterwards is the mean over the first volume's two puzzles, this one
		// with a solved save and the other unsaved.
		GenPuzzleActivity.onNativePuzzleChanged(1, save(0, 1, true));
		puzzle.pause().destroy();
		controller.resume();
		// Back leaves the puzzle list and shows the volumes again.
		launcher.onBackPressed();
		assertEquals("Tic-Tac-Logic\nVolume 1\n50%", rows(launcher)[0]);

		shadowOf(launcher).clickMenuItem(0);
		// The menu resolves through concreteClasses to the app's settings class.
		assertEquals(TtlSettingsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	static ActivityController<GenLauncherActivity> launcher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch activity is taken from the package's launch intent, so the test runs whatever
		// class the app registers.
		return (ActivityController<GenLauncherActivity>) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	static Intent click(ListActivity screen, int position) {
		// getNextStartedActivity gives the intent the click started, or null when it started none,
		// as for a volume row.
		screen.getListView().performItemClick(null, position, 0);
		return shadowOf(screen).getNextStartedActivity();
	}

	static String[] rows(ListActivity screen) {
		String[] rows = new String[screen.getListAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = ((TextView) screen.getListAdapter().getView(i, null, screen.getListView()).findViewById(android.R.id.text1)).getText().toString();
		}
		return rows;
	}

	static String save(int volume, int puzzle, boolean solved) {
		String data = GenVolumesManager.getSharedManager().getFamily().getVolumes().get(volume).getPuzzles().get(puzzle).getData();
		// Copies the puzzle's source element into a save; 9 is the length of </source>, so the
		// substring ends just after that tag.
		return "<save solved=\"" + solved + "\">" + data.substring(data.indexOf("<source>"), data.indexOf("</source>") + 9) + "</save>";
	}
}
