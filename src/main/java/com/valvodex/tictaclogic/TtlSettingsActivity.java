/*
 * Builds the Tic-Tac-Logic list of settings entries for the generic settings screen. The entries
 * are show conflicts, show time, show tablet-only volumes (on phones only), and then the backup
 * and restore items that the generic activity supports. They are appended to alSettings in that
 * order.
 */
package com.valvodex.tictaclogic;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenericApplication;

import java.util.ArrayList;

public class TtlSettingsActivity extends GenSettingsActivity {

	// data
	protected static final String SHOW_CONFLICTS = "Settings-ShowConflicts";

	
	
	
	@Override
	protected void loadSettings(ArrayList<SettingsObject> alSettings) {
		
		// Show conflicts is read straight from this private preferences file and defaults to false
		// when the key is absent; the other two values come from inherited getters.
		SharedPreferences prefs = GenericApplication.getAppContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		
		// show conflicts setting
		
		{

			SettingsObject settingsObject = new SettingsObject();
			
			// id
			settingsObject.id = SHOW_CONFLICTS;		
			// title
			settingsObject.name = getString(R.string.AllSettingsNameShowConflicts);
			// description
			settingsObject.description = getString(R.string.TtlSettingsDescriptionShowConflicts);
			// current value
			settingsObject.value = prefs.getBoolean(settingsObject.id, false); 
					
			alSettings.add(settingsObject);
			
		}
		
		// show time setting
		
		{

			SettingsObject settingsObject = new SettingsObject();
			
			// id
			settingsObject.id = "Settings-ShowTime";
			// title
			settingsObject.name = getString(R.string.AllSettingsNameShowTime);
			// description
			settingsObject.description = getString(R.string.AllSettingsDescriptionShowTime);			
			// current value
			settingsObject.value = getShowTime(); 
					
			alSettings.add(settingsObject);
				
		}
		
		// on phones offer showing tablet only volumes

		if( GenAppUtils.isDevicePhone() ){

			SettingsObject settingsObject = new SettingsObject();
			
			// id
			settingsObject.id = "Settings-ShowTabletOnlyVolumes";
			// name
			settingsObject.name = getString(R.string.AllSettingsNameShowTabletVolumes);
			// description
			settingsObject.description = getString(R.string.AllSettingsDescriptionShowTabletVolumes);
			// current value
			settingsObject.value = getShowTabletVolumes(); 
					
			alSettings.add(settingsObject);
		}
		
		
		
		addSupportedBackupAndRestoreItems(alSettings);
		
	}
	
	
}
