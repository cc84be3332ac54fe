/*
 * Shows the settings that a subclass supplies through loadSettings as a checked list; tapping a
 * plain setting flips it and writes it as a boolean under its id to the Cocos2dxPrefsFile
 * preferences that the puzzle screen also reads. Two fixed ids turn rows into actions: backup
 * copies the volumes database file into the app's external files directory, and restore copies it
 * back. Before either copy GenVolumesManager.reset closes the database, so the next
 * getSharedManager call reads the family anew from the file.
 */
package com.valvodex.generic;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Lists the app's settings; a tapped one flips and is stored under its id. Backup and restore
 * copy the volumes database.
 */
public abstract class GenSettingsActivity extends ListActivity {

	/**
	 * isAction recognizes the two action rows by these ids alone, so no setting may use either
	 * one.
	 */
	private static final String BACKUP = "Settings-Backup";
	private static final String RESTORE = "Settings-Restore";

	/**
	 * One row; id is also the preferences key, and value is the checked state, left false for
	 * action rows.
	 */
	public static class SettingsObject {
		public String id;
		public String name;
		public String description;
		public boolean value;
	}

	private final ArrayList<SettingsObject> settings = new ArrayList<>();

	protected abstract void loadSettings(ArrayList<SettingsObject> alSettings);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled once per creation; the adapter shows this same list, so its order is the row
		// order.
		loadSettings(settings);
		// Layout resource 0 is never inflated, because getView inflates its own row.
		setListAdapter(new ArrayAdapter<SettingsObject>(this, 0, settings) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SettingsObject settingsObject = getItem(position);
				CheckedTextView row = (CheckedTextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
				row.setText(settingsObject.name + "\n" + settingsObject.description);
				row.setChecked(settingsObject.value);
				// Action rows hide the check mark.
				if (isAction(settingsObject)) row.setCheckMarkDrawable(null);
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SettingsObject settingsObject = settings.get(position);
		if (isAction(settingsObject)) {
			// Any action whose id is not BACKUP is treated as restore.
			copyDatabase(BACKUP.equals(settingsObject.id));
		} else {
			settingsObject.value = !settingsObject.value;
			// The in-memory value is already flipped before apply writes it, and
			// notifyDataSetChanged redraws the check.
			getSettingsPreferences().edit().putBoolean(settingsObject.id, settingsObject.value).apply();
			((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
		}
	}

	protected boolean getShowTime() {
		// An unset key reads as false.
		return getSettingsPreferences().getBoolean("Settings-ShowTime", false);
	}

	protected boolean getShowTabletVolumes() {
		return getSettingsPreferences().getBoolean("Settings-ShowTabletOnlyVolumes", false);
	}

	/** Where the app's external storage is available. */
	protected void addSupportedBackupAndRestoreItems(ArrayList<SettingsObject> alSettings) {
		// Without external storage neither action is offered, so copyDatabase only runs when
		// getExternalFilesDir gives a directory.
		if (getExternalFilesDir(null) == null) return;
		alSettings.add(newAction(BACKUP, R.string.GenSettingsNameBackup, R.string.GenSettingsDescriptionBackup));
		alSettings.add(newAction(RESTORE, R.string.GenSettingsNameRestore, R.string.GenSettingsDescriptionRestore));
	}

	private SettingsObject newAction(String id, int name, int description) {
		SettingsObject settingsObject = new SettingsObject();
		settingsObject.id = id;
		settingsObject.name = getString(name);
		settingsObject.description = getString(description);
		return settingsObject;
	}

	private static boolean isAction(SettingsObject settingsObject) {
		return BACKUP.equals(settingsObject.id) || RESTORE.equals(settingsObject.id);
	}

	private SharedPreferences getSettingsPreferences() {
		return GenericApplication.getAppContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	private void copyDatabase(boolean backup) {
		File database = getDatabasePath(GenVolumesManager.DATABASE_NAME);
		File backupFile = new File(getExternalFilesDir(null), GenVolumesManager.DATABASE_NAME);
		int message;
		// A restore with no backup file changes nothing and does not reset the manager.
		if (!backup && !backupFile.exists()) {
			message = R.string.GenRestoreNoBackup;
		} else {
			// The open helper is closed before the file is read or replaced; the family is reread
			// on the next getSharedManager call.
			GenVolumesManager.reset();
			try {
				// Backup copies database to backupFile and restore the reverse; REPLACE_EXISTING
				// overwrites an earlier backup or the current database.
				Files.copy((backup ? database : backupFile).toPath(), (backup ? backupFile : database).toPath(), StandardCopyOption.REPLACE_EXISTING);
				message = backup ? R.string.GenBackupDone : R.string.GenRestoreDone;
			} catch (IOException e) {
				Log.i("copy of the volumes database failed: %s", e);
				// A failure in either direction shows the same backup failure message.
				message = R.string.GenBackupFailed;
			}
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
