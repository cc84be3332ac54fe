/*
 * Checks the settings screen opened from the launcher's first menu item. Its rows are read through
 * the list adapter. Toggles are verified both in the shared preferences file and by reopening the
 * screen. Backup and restore are checked through their toasts and through the volume progress kept
 * by the shared volumes manager.
 */
package com.valvodex.tictaclogic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Checkable;

import com.valvodex.generic.GenLauncherActivity;
import com.valvodex.generic.GenVolumesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static TtlSettingsActivity open() throws Exception {
		GenLauncherActivity launcher = LauncherTest.launcher().get();
		shadowOf(launcher).clickMenuItem(0);
		// The launcher only records the started intent, so the settings activity is built from it
		// by hand.
		return Robolectric.buildActivity(TtlSettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	private static boolean isOn(TtlSettingsActivity settings, int position) {
		// Passing a null convert view makes the adapter inflate a fresh row, so the check reflects
		// the stored value, not a recycled view.
		return ((Checkable) settings.getListAdapter().getView(position, null, settings.getListView())).isChecked();
	}

	@Test
	public void listsSettingsWithTabletVolumesOnPhonesOnly() throws Exception {
		String phone = "Show conflicts\nMark broken rules.|Show time\nShow the time played.|Show tablet volumes\nList volumes made for tablets."
				+ "|Backup\nSave progress to storage.|Restore\nLoad the last backup.";
		assertEquals(phone, String.join("|", LauncherTest.rows(open())));
		// Adding the sw600dp qualifier makes the device count as a tablet, which must drop only
		// the tablet-volumes row and keep the other four in order.
		RuntimeEnvironment.setQualifiers("+sw600dp");
		assertEquals(phone.replace("|Show tablet volumes\nList volumes made for tablets.", ""), String.join("|", LauncherTest.rows(open())));
	}

	@Test
	public void tappedSettingIsStoredAndShownAgain() throws Exception {
		TtlSettingsActivity settings = open();
		LauncherTest.click(settings, 0);
		LauncherTest.click(settings, 1);
		// These are the preference file and keys that the toggles write to, so the test reads them
		// directly rather than through the screen.
		SharedPreferences preferences = settings.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		assertTrue(preferences.getBoolean("Settings-ShowConflicts", false) && preferences.getBoolean("Settings-ShowTime", false));
		settings = open();
		// Row 2 was never tapped, so it must stay off; this rules out a screen that just shows
		// every row as checked.
		assertTrue(isOn(settings, 0) && isOn(settings, 1) && !isOn(settings, 2));
	}

	@Test
	public void restoreBringsBackupProgressBack() throws Exception {
		TtlSettingsActivity settings = open();
		// Restoring before any backup exists must fail with a toast and change nothing.
		LauncherTest.click(settings, 4);
		assertEquals("No backup to restore.", ShadowToast.getTextOfLatestToast());
		LauncherTest.click(settings, 3);
		assertEquals("Backup saved.", ShadowToast.getTextOfLatestToast());

		GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumes().get(0);
		// Solving one of the volume's two puzzles after the backup gives progress 0.5, which
		// updateVolume stores; the restore must then return it to the backed-up 0.
		volume.getPuzzles().get(0).setSave(LauncherTest.save(0, 0, true));
		assertEquals(0.5f, volume.calculateProgress(), 1e-6);
		GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);

		LauncherTest.click(settings, 4);
		assertEquals("Backup restored.", ShadowToast.getTextOfLatestToast());
		assertEquals(0f, GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volume.getVolumeId()).getProgress(), 0);
	}
}
