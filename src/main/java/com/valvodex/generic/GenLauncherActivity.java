/*
 * One list screen shows either the family's volumes or, after a volume is tapped, that volume's
 * puzzles, chosen by whether the volume field is null. Every switch and every onResume rebuilds
 * the adapter through showList, so progress and thumbnails reflect saves made on the puzzle
 * screen. A tapped puzzle opens the app's puzzle activity with the volume id and index as extras,
 * back returns from puzzles to volumes, and the menu item opens the settings activity; both
 * classes come from the application's concreteClasses map.
 */
package com.valvodex.generic;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the volumes, then a tapped volume's puzzles, which open the app's puzzle screen.
 */
public class GenLauncherActivity extends ListActivity {

	/** A puzzle with no save yet shows its givens. */
	private static final String EMPTY_SAVE = "<save/>";

	/** The volume whose puzzles are listed, or null while the volumes are listed. */
	private GenVolumesManager.Volume volume;

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here picks up saves made while the puzzle screen was open.
		showList();
	}

	private void showList() {
		GenVolumesManager.Family family = GenVolumesManager.getSharedManager().getFamily();
		ArrayList<Bitmap> images = new ArrayList<>();
		ArrayList<String> texts = new ArrayList<>();
		if (volume == null) {
			for (GenVolumesManager.Volume each : family.getVolumes()) {
				images.add(each.getSmallThumbnail());
				texts.add(each.getName() + "\n" + (each.getIsPurchased() ? Math.round(each.getProgress() * 100) + "%" : getString(R.string.GenNotPurchased)));
			}
		} else {
			// Looked up again by id because after GenVolumesManager.reset, as a restore does, the
			// family holds new Volume objects.
			volume = family.getVolumeWithId(volume.getVolumeId());
			GenericApplication application = (GenericApplication) getApplication();
			for (int i = 0; i < volume.getPuzzlesCount(); i++) {
				GenVolumesManager.Puzzle puzzle = volume.getPuzzles().get(i);
				// A puzzle with no save is drawn from EMPTY_SAVE; only the first generated
				// thumbnail is used.
				images.add(application.generatePuzzleThumbnails(puzzle.getData(), puzzle.getSave() != null ? puzzle.getSave() : EMPTY_SAVE)[0]);
				// Numbering starts at 1, so index 0 reads as puzzle number 1.
				texts.add(getString(R.string.GenPuzzleNumber, i + 1));
			}
		}
		// The adapter captures images and indexes it by the same position as texts, so both lists
		// must be filled in step.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item, android.R.id.text1, texts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The stock row has its text in text1 and an icon view in icon; the bitmap is set
				// on every call because a recycled row still shows its previous one.
				View row = super.getView(position, convertView, parent);
				((ImageView) row.findViewById(android.R.id.icon)).setImageBitmap(images.get(position));
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (volume == null) {
			// Position indexes the family's volume list directly, which is the order showList
			// added the rows.
			volume = GenVolumesManager.getSharedManager().getFamily().getVolumes().get(position);
			showList();
		} else {
			// The position is the puzzle's index in the volume, which the puzzle screen reads back
			// from the extra.
			startActivity(new Intent(this, concreteClass(GenPuzzleActivity.class))
					.putExtra(GenPuzzleActivity.EXTRA_VOLUME_ID, volume.getVolumeId())
					.putExtra(GenPuzzleActivity.EXTRA_PUZZLE_INDEX, position));
		}
	}

	@Override
	public void onBackPressed() {
		if (volume != null) {
			volume = null;
			showList();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.GenSettings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, concreteClass(GenSettingsActivity.class)));
		return true;
	}

	/**
	 * A HashMap lookup, so a name with no registered class gives null.
	 */
	private Class<?> concreteClass(Class<?> genericClass) {
		return ((GenericApplication) getApplication()).concreteClasses.get(genericClass.getName());
	}
}
