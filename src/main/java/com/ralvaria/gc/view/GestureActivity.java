/*
 * Hosts the gesture settings screens in a single fragment container, and handles the theme, the
 * version-update flag and root setup before the background service starts. onCreate applies the
 * theme and compares the stored version with the installed one. It then adds the main gesture
 * fragment and, when intent extras ask for it, a setup or settings screen on top. The navigation
 * methods each swap in one screen on the back stack, which the home button unwinds. A static
 * reference to the resumed instance lets updateStatus and updatePause refresh its options menu
 * from outside.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.SpenTriggerSoundResultHandler;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.blacklist.PerAppSettingsFragment;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.ui.PerAppGestureActionFragment;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.view.LaunchpadSettingsActivity;

import java.util.concurrent.Callable;

public class GestureActivity extends Activity {

	/**
	 * Name of the private shared preferences file that holds previousVersion.
	 */
	static final String TAG = "GestureControl";
	
	private String previousVersion;
	private boolean versionUpdate;
	
	/**
	 * Per-process flag: until setup completes once, onStart always goes through the root check and
	 * setup, even when su is available.
	 */
	private static boolean firstTime = true;
	
	/**
	 * Changes the default UI theme and calls the super class with the instance state information
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("GestureControlSettingsActivity onCreate");
		// The theme is applied before setContentView so the layout inflates with it;
		// LaunchpadSettingsActivity gets the matching theme.
		if (PropertiesRepository.getInstance(this).getApplicationTheme() == ApplicationThemeEnum.DARK) {
			super.setTheme(R.style.Theme_Dark);
			LaunchpadSettingsActivity.setApplicationTheme(R.style.Theme_Dark);
		} else {
			LaunchpadSettingsActivity.setApplicationTheme(R.style.Theme_Light);
		}
		
		SharedPreferences sharedPreferences=getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// With nothing stored, the default is used instead, so a first run counts as an update
		// unless the installed version equals that default.
		previousVersion=sharedPreferences.getString("previousVersion", "1.0.1");
		versionUpdate=!previousVersion.equals(VersionUtil.getVersionName(this));
		
		setContentView(R.layout.activity_gesture);

		// savedInstanceState is null only on a fresh start; after recreation the fragment manager
		// restores the fragments, so adding again would duplicate them.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new GestureFragment(), GestureFragment.class.getName()).commit();
		}
		
		if(savedInstanceState == null && getIntent()!=null)
		{
			// Setup wins over settings when both extras are set; either screen goes onto the back
			// stack above the main fragment, so back returns to it.
			if(getIntent().getBooleanExtra("DEVICE_SETUP", false))
			{
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				SetupPreferencesFragment setupFragment = new SetupPreferencesFragment();
				
				transaction.replace(R.id.container, setupFragment, SetupPreferencesFragment.class.getName());
				transaction.addToBackStack(null);
				transaction.commit();
			} else if(getIntent().getBooleanExtra("SETTINGS", false))
			{
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				
				SettingPreferencesFragment settingsFragment = new SettingPreferencesFragment();
				
				transaction.replace(R.id.container, settingsFragment, SettingPreferencesFragment.class.getName());
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				// Home pops one screen while any are stacked, and closes the activity at the root.
				if(getFragmentManager().getBackStackEntryCount()>0)
					getFragmentManager().popBackStack();
				else
					finish();
				
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * This and each following navigation method replaces the container's content with one
	 * fragment, tagged by its class name, and pushes the change onto the back stack.
	 */
	public void editGesture(CustomGesture gesture)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		EditGestureFragment editGestureFragment = new EditGestureFragment(gesture);
		
		transaction.replace(R.id.container, editGestureFragment, EditGestureFragment.class.getName());
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void recordGesture(CustomGesture gesture)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		RecordGestureFragment recordGestureFragment = new RecordGestureFragment(gesture);
		
		transaction.replace(R.id.container, recordGestureFragment, RecordGestureFragment.class.getName());
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void pathGesture(CustomGesture gesture)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		PathGestureFragment pathGestureFragment = new PathGestureFragment(gesture);
		
		transaction.replace(R.id.container, pathGestureFragment, PathGestureFragment.class.getName());
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void gestureAdvancedOptions(CustomGesture gesture)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		GestureAdvancedPreferencesFragment gestureAdvancedFragment = new GestureAdvancedPreferencesFragment(gesture);

		transaction.replace(R.id.container, gestureAdvancedFragment, GestureAdvancedPreferencesFragment.class.getName());
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void perAppSettings(){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		PerAppSettingsFragment perAppSettingFragment = new PerAppSettingsFragment();
		transaction.replace(R.id.container, perAppSettingFragment, PerAppSettingsFragment.class.getName());
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void perAppGestureAction(CustomGesture gesture){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		PerAppGestureActionFragment perAppMappingFragment = new PerAppGestureActionFragment(gesture);

		transaction.replace(R.id.container, perAppMappingFragment, PerAppGestureActionFragment.class.getName());
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * The screen now shown, asked to redraw when the bar or pause state changes.
	 */
	private static GestureActivity shown;
	
	private SpenTriggerSoundResultHandler spenTriggerSoundResultHandler;
	
	/**
	 * Both updates only refresh the options menu of the resumed instance, and do nothing when none
	 * is resumed.
	 */
	public static void updateStatus(boolean barVisible) {
		redraw();
	}
	
	public static void updatePause() {
		redraw();
	}
	
	private static void redraw() {
		// Copied to a local so that a pause between the null check and the posted run cannot null
		// it out; runOnUiThread lets this be called from any thread.
		final GestureActivity activity = shown;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.invalidateOptionsMenu();
				}
			});
		}
	}
	
	public void setSpenTriggerSoundResultHandler(SpenTriggerSoundResultHandler handler) {
		spenTriggerSoundResultHandler = handler;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only when a handler has been set.
		if (spenTriggerSoundResultHandler != null) {
			spenTriggerSoundResultHandler.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume and cleared in onPause, so shown refers to an instance only while it is
		// in the foreground.
		shown = this;
	}
	
	@Override
	protected void onPause() {
		shown = null;
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		SLF.v("GestureControlSettingsActivity onStart");
		super.onStart();
		
		// Fast path: once setup has run in this process and su is available, only the service
		// setting is checked.
		if(RootAvailableTask.isSuAvailable() && !firstTime)
		{
			if(PropertiesRepository.getInstance(this).getService())
				BackgroundService.start(this);
		}
		else
		{
			// check root access and run the setup before starting the service
			new RootAvailableTask(this, true, new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// After the root check, setup runs only when su is available, and it receives
					// versionUpdate so it can act on a version change.
					if(RootAvailableTask.isSuAvailable())
						new SetupTask(GestureActivity.this, versionUpdate, new Runnable() {

							@Override
							public void run() {
								// When setup finishes, the flag and the stored version are
								// updated, so later starts skip setup and later onCreate calls see
								// no update.
								firstTime = false;
								// The next start compares against this version.
								getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("previousVersion", VersionUtil.getVersionName(GestureActivity.this)).commit();
								
								// Root is checked once more before the service is started.
								if(PropertiesRepository.getInstance(GestureActivity.this).getService())
									if(RootAvailableTask.isSuAvailable())
										BackgroundService.start(GestureActivity.this);
							}
						}).execute();
					else
					{
						// Without root, an alert titled for S Pen or standard mode is shown, and
						// the service is not started.
						int title;
						if (VersionUtil.isSpenMode(GestureActivity.this)) {
							title=R.string.alert_title_gmd_spen;
						}
						else {
							title=R.string.alert_title_gmd_gc;
						}
						UIHandler.showAlert(GestureActivity.this,title, R.string.alert_message_no_root);
					}
					return null;
				}
			}).execute();
		}
		
		SLF.v("GestureControlSettingsActivity onStart done.");
	}
}
