/*
 * Activity that hosts the launchpad settings screens in one container. On first creation, the
 * intent action picks the first fragment: the launch preferences, the folder manager, or the items
 * of one folder looked up by its id. Any other action hands off to the gesture activity. The
 * listener and the theme are static and must be set by callers before the activity starts. The
 * activity passes the listener to each preferences or folder-manager fragment, including ones the
 * system restores, through onAttachFragment.
 */
package com.ralvaria.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderItemsFragment;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.folder.FolderManagerFragment;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.launchpad.R;

public class LaunchpadSettingsActivity extends Activity {
	/**
	 * Static, so it survives recreation of this activity, and it is shared by every fragment it
	 * hands out.
	 */
	private static LaunchPropertiesListener launchPropertiesListener;
	/**
	 * 0 means no theme has been set, and the manifest theme is kept.
	 */
	private static int applicationTheme;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView, so the layout is inflated with this
		// theme.
		if (applicationTheme != 0) {
			super.setTheme(applicationTheme);
		}
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launchpad_settings_activity);

		if (savedInstanceState != null) {
			// Recreated, e.g. after a rotation: the fragment manager has restored the screen.
		} else if ("com.ralvaria.LaunchpadSettings".equals(getIntent().getAction())) {
			LaunchpadPreferencesFragment launchpadPreferencesFragment = new LaunchpadPreferencesFragment();
			launchpadPreferencesFragment.setLaunchPropertiesListener(launchPropertiesListener);
			getFragmentManager().beginTransaction().add(R.id.container, launchpadPreferencesFragment).commit();
		} else if ("com.ralvaria.FolderManager".equals(getIntent().getAction())) {
            FolderManagerFragment folderManagerFragment = new FolderManagerFragment();
            folderManagerFragment.setLaunchPropertiesListener(launchPropertiesListener);
            getFragmentManager().beginTransaction().add(R.id.container, folderManagerFragment).commit();
        } else if ("com.ralvaria.FolderItems".equals(getIntent().getAction())) {
            // A missing extra gives -1 as the id. If no folder is found for it, the activity
            // closes.
            Folder f = FolderManager.getFolder(this, getIntent().getLongExtra("folderId",-1));

			if(f != null) {
				FolderItemsFragment folderItemsFragment = new FolderItemsFragment();
				folderItemsFragment.setFolder(f);
				getFragmentManager().beginTransaction().add(R.id.container, folderItemsFragment).commit();
			} else {
				finish();
			}
        } else {

			// With an unknown or missing action, starts the gesture activity by class name with
			// the settings action. The flags put it in a new task and clear that task's existing
			// activities.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setAction("com.ralvaria.LaunchpadSettings");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClassName(this, "com.ralvaria.gc.view.GestureActivity");
			startActivity(intent);

		}
	}

	/**
	 * Fragments that the system restores get the listener again, before their onCreate.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only these two fragment types take the listener. Any other fragment is attached
		// unchanged.
		if (fragment instanceof LaunchpadPreferencesFragment) {
			((LaunchpadPreferencesFragment) fragment).setLaunchPropertiesListener(launchPropertiesListener);
		} else if (fragment instanceof FolderManagerFragment) {
			((FolderManagerFragment) fragment).setLaunchPropertiesListener(launchPropertiesListener);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button acts like back: it pops a fragment pushed from the preferences, such
			// as the folder manager, and closes the activity only when the stack is empty.
			if ( getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStack();
			else
				finish();
			return true;
		}



		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Must be called before the activity creates or restores its fragments, because they read the
	 * listener at their own onCreate.
	 */
	public static void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {
		LaunchpadSettingsActivity.launchPropertiesListener = launchPropertiesListener;
	}
	
	public static void setApplicationTheme(int applicationTheme) {
		LaunchpadSettingsActivity.applicationTheme = applicationTheme;
	}
}
