/*
 * Sets up process-wide state when the app starts. It switches off the menu-key flag in the current
 * ViewConfiguration and hides action groups according to the version mode. It creates a handler on
 * the main looper, then converts legacy launchpads into folders. The static calibrate and
 * updateCalibration calls post messages to that handler, so CalibrationManager always runs on the
 * main thread whichever thread calls them. Before onCreate has set the handler, both calls do
 * nothing.
 */
package com.ralvaria.gc;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewConfiguration;

import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.calibration.CalibrationManager;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.ActionGroupEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.FolderImportManager;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

public class MainApplication extends Application {
	private static StatusChangeHandler statusChangeHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		//overrides menu key settings
		try {
			// Reflection on a private ViewConfiguration field. If the field is missing or cannot
			// be accessed, the empty catch lets startup continue with the platform default.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
		}		
		// The modes are checked in order, so isSpenMode wins over isFullVersion. Only the spen
		// mode also installs FolderImportManager as the FolderManager provider.
		if (VersionUtil.isSpenMode(getApplicationContext())){
			ActionGroupEnum.setHiddenGroups(ActionGroupEnum.LITE);
			FolderManager.setProvider(new FolderImportManager());
		} else if (VersionUtil.isFullVersion(getApplicationContext())){
			ActionGroupEnum.setHiddenGroups(ActionGroupEnum.SAMSUNG, ActionGroupEnum.LITE);
		} else {
			ActionGroupEnum.setHiddenGroups(ActionGroupEnum.SAMSUNG);
		}
		statusChangeHandler = new StatusChangeHandler(getMainLooper());
		//import folders for existing gestures
		importLegacyLaunchpads();
	}
	
	private void importLegacyLaunchpads(){
		try {
			//converts Launchpad to folder list
			boolean folderCreated = LaunchListRepository.getInstance().convertToFolderManager(getApplicationContext());
			// Gestures are patched only when this conversion reports that folders were created.
			// Otherwise the loop is skipped entirely.
			SLF.d("Folders converted: " + folderCreated);
			if (folderCreated){
				List<Gesture> gestures = GestureRepository.getInstance(getApplicationContext()).getCustomGestures(getApplicationContext());
				// Folder id = position ordinal + offset. For example, a position with ordinal 2
				// gives -998, or -1998 in spen mode.
				long offset = -1000;
				if (VersionUtil.isSpenMode(this)){
					offset = -2000;
				}
				for (Gesture gesture : gestures) {
					Launch launch = gesture.getLaunch();
					if (launch!=null && launch.getType()==LaunchTypeEnum.LAUNCHPAD){
						LaunchpadTypeEnum lp = launch.getProperty(LaunchPropertyKey.POSITION);
						Set<Long> folders = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY);
						folders.add(lp.ordinal()+offset);
						gesture.getLaunch().setProperty(LaunchPropertyKey.FOLDERS_KEY, folders);
						GestureRepository.getInstance(getApplicationContext()).saveCustomGesture(getApplicationContext(), gesture);
					}
				}
			}
		} catch (Exception e){
			// Any failure, such as a gesture with no FOLDERS_KEY set, stops the import at that
			// point. Gestures already saved keep their new folder ids.
			SLF.e("importLegacyLaunchpads", e);
		}		
	}
	
	public static void calibrate() {
		if (statusChangeHandler!=null){
			// The enum ordinal is used as msg.what. handleMessage compares against the same
			// ordinals, so reordering the enum changes both sides together.
			Message msg = statusChangeHandler.obtainMessage(StatusMessageEnum.CALIBRATE.ordinal());			
			statusChangeHandler.sendMessage(msg);
		}
	}
	
	public static void updateCalibration() {
		if (statusChangeHandler!=null){
			Message msg = statusChangeHandler.obtainMessage(StatusMessageEnum.UPDATE_CALIBRATION.ordinal());			
			statusChangeHandler.sendMessage(msg);
		}
	}
	
	private enum StatusMessageEnum{
		CALIBRATE,
		UPDATE_CALIBRATION
	}
	
	class StatusChangeHandler extends Handler {       
		
        public StatusChangeHandler(Looper looper) {
			super(looper);
		}

		@Override
        public void handleMessage(Message msg) {
			try {
	            if (msg.what == StatusMessageEnum.CALIBRATE.ordinal()) {
					// A CALIBRATE message shows the dialog only when manual calibration is forced.
					// Otherwise it is ignored.
					if (PropertiesRepository.getInstance(getApplicationContext()).getForceManualCalibration()){
						CalibrationManager.showCalibrationDialog(getApplicationContext(), true, null);
					}
				}else if (msg.what == StatusMessageEnum.UPDATE_CALIBRATION.ordinal()) {
					CalibrationManager.updateCalibration(getApplicationContext());
				}
			} catch (Exception e) {
				SLF.e("StatusChangeHandler", e);
			}
        }
    }
	

}
