/*
 * Holds the app's settings in a lazily created singleton. The first getInstance call reads every
 * stored value from one private SharedPreferences file into fields, and most setters then update
 * the field and write the same key back with a synchronous commit. It also owns touch-input
 * calibration: the calibrated width and height are kept in the panel's natural orientation, a
 * rotation offset is applied for listed models, and border and gesture thresholds are converted
 * from millimetres into calibrated units. initCalibration must run for the current input element
 * before the threshold getters return scaled values. Launchpad settings are keyed per pad type as
 * "TYPE@property", falling back to older untyped keys.
 */
package com.ralvaria.gc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.gc.MainApplication;
import com.ralvaria.gc.gesture.ConsumeEventPointsEnum;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListType;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadHorizontalPositionEnum;
import com.ralvaria.gc.launchpad.LaunchpadSettingsDialogFragment;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadVerticalPositionEnum;
import com.ralvaria.gc.parser.EventParser;
import com.ralvaria.gc.service.NotificationPriorityEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.view.AdvancedFragment;
import com.ralvaria.gc.view.ApplicationThemeEnum;
import com.ralvaria.gc.view.LaunchpadItemSizeEnum;
import com.ralvaria.gc.view.LaunchpadLabelSizeEnum;
import com.ralvaria.slf.SLF;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class PropertiesRepository {

	/**
	 * Used as the SharedPreferences file name for every read and write in this class, so changing
	 * it would leave all stored settings unread.
	 */
	final static String TAG = "GestureControl";
	
	/**
	 * Created on the first getInstance call and kept for the life of the process; the Context
	 * passed to later calls is not used.
	 */
	private static PropertiesRepository instance;
	
	private int borderDeltaX, borderDeltaY, defaultDelta;
	private int defaultGestureDelta;
	private boolean manualCalibrationStarted;
	/**
	 * Calibrated touch range in the input device's own units, held for the natural (rotation 0)
	 * orientation; getCalibratedWidth and getCalibratedHeight swap the two when the screen is
	 * turned.
	 */
	private int calibratedWidth, calibratedHeight;
	/**
	 * Largest x and y seen while manual calibration runs; they only grow until
	 * resetManualCalibrationToZero sets them back to 0.
	 */
	private int manualCalibratedWidth, manualCalibratedHeight;
	/**
	 * -1 means not yet decided; initRotationOffset replaces any negative value with the model
	 * default before getRotation uses it.
	 */
	private int rotationOffset = -1;
	private boolean screenLocked;
	private boolean appCycleRoundRobin;
	private boolean appCycleInvertGestureDirection;
	private boolean appCycleInvertIconsOrder;
	private int gestureVibrationStrength;
	private int borderVibrationStrength;
	private boolean drawSpenPath;
	private String detectedMultitouchDevice;
	private String detectedMultitouchDeviceFile;
	private boolean samsungGesture;
	private boolean developerMode;
	private boolean launchpadAnimated;
	private boolean debugDisplayToast;
	private boolean debugVerboseLog;
	private boolean forceManualCalibration;
	
	private String overrideMultitouchDeviceName;
	private EventParser.ParserEnum overrideEventParserName;
	private boolean overrideEventParser;
	private boolean overrideMultitouchDevice;
	
	/**
	 * Default display captured in load; every resolution and rotation lookup in this class goes
	 * through it.
	 */
	private Display display;

	private boolean gesturesOnKeyboardEnabled;
	private int gestureSizeAdjustment;
	private GestureToastTypeEnum gestureToastType;
	private ConsumeEventPointsEnum consumeEventsPoints;
	private ApplicationThemeEnum applicationTheme;
	
	/**
	 * Caches the recent-apps flag per pad type so SharedPreferences is read once per type;
	 * setRecentAppsPad keeps the cache and storage in step.
	 */
	private Map<Enum<?>, Boolean> recentAppsPadMap = new HashMap<Enum<?>, Boolean>();
	/**
	 * Null until getDisabledTriggers fills it from storage on first use.
	 */
	private Set<TriggerEnum> disabledTriggers;
	private boolean defaultGesturesMultitouch;
	private boolean consumeTouchEvents;
	private boolean disableTouchInput;
	private boolean service;
	private boolean pauseGestures;
	private boolean autostart;
	private boolean showBarOnScreenLock;
	private boolean hideBarOnScreenOn;
	private boolean hideBarOnScreenUnlock;
	private boolean statusBarVisible;
	private boolean showBlacklistNotification;
	private boolean displayAppCycleIcons;
	private boolean triggersEnabled = true;
	private boolean consumeTriggerTouchEvents;
	private boolean matchTapSource = false;
	private boolean consumeSpenEvents = false;
	private boolean useBusyBox;
	private boolean appCycleAnimation;
	private boolean spenDetached = false;
	private NotificationPriorityEnum serviceNotificationPriority;
	/**
	 * Status bar height in dp; -1 means unknown. resetCalibration sets it for the sec_e-pen
	 * element, and getStatusBarHeight may derive it in spen mode.
	 */
	private int statusBarHeight = -1;
	/**
	 * Pixel value converted from statusBarHeight; once it is non-negative, getStatusBarHeight
	 * returns it without recomputing.
	 */
	private int statusBarHeightPx = -1;
	private Launch spenSpenDetachLaunch;
	private Launch spenSpenAttachLaunch;
	private boolean unlockScreenOnDetach;
	private boolean restoreTouchInputOnScreenOff;
	private String spenDetachSoundTitle;
	private String spenDetachRingtoneUri;
	private String spenDetachMediaFile;
	private String spenAttachSoundTitle;
	private String spenAttachRingtoneUri;
	private String spenAttachMediaFile;
	private boolean runInLowProfile;
	private boolean runInLowProfileEnabled;
	private boolean startOnBoot;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19; // 19dp
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	
	
	private PropertiesRepository() {
	}

	/**
	 * Creates and loads the instance on the first call only. Later calls skip load, so stored
	 * values changed without going through these setters are not picked up.
	 */
	public static PropertiesRepository getInstance(Context context) {
		if (instance == null) {
			instance = new PropertiesRepository();
			instance.load(context);
		}
		return instance;
	}

	/**
	 * Reads every persisted setting into fields, using built-in defaults for missing keys; it runs
	 * once, from getInstance.
	 */
	private void load(Context context) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		
		this.detectedMultitouchDevice = settings.getString("detectedMultitouchDevice", null);
		this.detectedMultitouchDeviceFile = settings.getString("detectedMultitouchDeviceFile", null);
		// load defaults
		this.useBusyBox = settings.getBoolean("use_busy_box", false);
		this.gestureVibrationStrength = settings.getInt("gestureVibrationStrength", 20);
		this.borderVibrationStrength = settings.getInt("borderVibrationStrength", 0);
		this.launchpadAnimated = settings.getBoolean("launchpadAnimated", true);
		// Manual calibration state is never restored from storage, so each process starts outside
		// calibration mode.
		this.manualCalibrationStarted = false;
		this.defaultGesturesMultitouch = settings.getBoolean("multitouch", true);

		this.service = settings.getBoolean("service", true);
		this.autostart = settings.getBoolean("autostart", true);
		this.showBarOnScreenLock = settings.getBoolean("showBarOnScreenLock", true);
		this.hideBarOnScreenOn = settings.getBoolean("hideBarOnScreenOn", false);
		this.hideBarOnScreenUnlock = settings.getBoolean("hideBarOnScreenUnlock", false);
		this.statusBarVisible = settings.getBoolean("statusBarVisible", true);
		String device = Build.MODEL;
		// For the four listed models the default for consuming touch events is false; every other
		// model defaults to true. A stored value wins in both cases.
		if(device.equals("GT-N8013") || device.equals("GT-N8000") || device.equals("GT-N8010") || device.equals("GT-N8020")){
			this.consumeTouchEvents = settings.getBoolean("consumeTouchEvents", false);
		}else{
			this.consumeTouchEvents = settings.getBoolean("consumeTouchEvents", true);
		}
		this.showBlacklistNotification = settings.getBoolean("showBlacklistNotification", true);
		this.gesturesOnKeyboardEnabled = settings.getBoolean("gesturesOnKeyboardEnabled", false);
		this.developerMode = settings.getBoolean("developerMode", false);
		this.forceManualCalibration = settings.getBoolean("forceManualCalibration", false);
		this.consumeTriggerTouchEvents = settings.getBoolean("consumeTriggerTouchEvents", true);
		this.consumeSpenEvents = settings.getBoolean("consumeSpenEvents", true);
		this.overrideMultitouchDevice = settings.getBoolean("overrideMultitouchDevice", false);
		this.overrideMultitouchDeviceName = settings.getString("overrideMultitouchDeviceName", null);
		this.overrideEventParser = settings.getBoolean("overrideEventParser", false);
		// A stored parser name of "ICS_NOTE" is mapped to ICS_DEFAULT before lookup. Any other
		// name that is not in ParserEnum, or a non-string stored value, lands in the catch and
		// falls back to NOT_DETECTED.
		try {
			String eventParserName = settings.getString("overrideEventParserName", EventParser.ParserEnum.NOT_DETECTED.name());
			if (eventParserName.equals("ICS_NOTE")) {
				eventParserName = EventParser.ParserEnum.ICS_DEFAULT.name();
			}
			this.overrideEventParserName = EventParser.ParserEnum.valueOf(eventParserName);
		} catch (Exception e) {
			this.overrideEventParserName = EventParser.ParserEnum.NOT_DETECTED;
		}
		// Enum settings go through the generic load, which returns the given default when the key
		// is missing or names a constant that no longer exists.
		this.consumeEventsPoints = load(context, "consumeEventsPoints", 
				ConsumeEventPointsEnum.class, ConsumeEventPointsEnum.THREE);

		this.gestureToastType = load(context, "gestureToastType", GestureToastTypeEnum.class, GestureToastTypeEnum.WHITE_BLUE);
		this.serviceNotificationPriority = load(context, "serviceNotificationPriority", 
				NotificationPriorityEnum.class, NotificationPriorityEnum.DEFAULT);

		// The boolean darkThemeEnabled only supplies the default; a stored applicationTheme value
		// overrides it.
		ApplicationThemeEnum applicationThemeDefault;
		if (settings.getBoolean("darkThemeEnabled", false)) {
			applicationThemeDefault = ApplicationThemeEnum.DARK;
		} else {
			applicationThemeDefault = ApplicationThemeEnum.LIGHT;
		}
		applicationTheme = load(context, "applicationTheme", ApplicationThemeEnum.class, applicationThemeDefault);
		this.gestureSizeAdjustment = settings.getInt("gestureSizeAdjustment", 0);
		
		this.displayAppCycleIcons = settings.getBoolean("displayAppCycleIcons", true);
		this.appCycleRoundRobin = settings.getBoolean("appCycleRoundRobin", false);
		this.appCycleAnimation = settings.getBoolean("appCycleAnimation", true);
		this.drawSpenPath = settings.getBoolean("drawSpenPath", true);
		
		// existing installations derive the default from the old inverted setting
		String previousVersion = settings.getString("previousVersion", null);
		if (previousVersion != null) {
			// When previousVersion is stored, the new key defaults to the negation of
			// appCycleInvertDirection. That key itself defaults to true, so the result is false
			// unless appCycleInvertDirection was stored as false. Without previousVersion the
			// default is false directly.
			this.appCycleInvertGestureDirection = settings.getBoolean("appCycleInvertGestureDirection", 
					!settings.getBoolean("appCycleInvertDirection", true));
		} else {
			this.appCycleInvertGestureDirection = settings.getBoolean("appCycleInvertGestureDirection", false);
		}
		this.appCycleInvertIconsOrder = settings.getBoolean("appCycleInvertIconsOrder", false);
		// Must be set before any calibration method runs, because they all pass this display to
		// DisplayUtil for the screen size.
		this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Runs after developerMode is read, because it checks that flag to decide on verbose
		// logging.
		this.initDeveloperMode(context);

		// loadLaunch never yields null, so these fields hold an EMPTY launch when nothing is
		// stored or parsing fails.
		spenSpenDetachLaunch = loadLaunch(context, "spenSpenDetachLaunch");
		spenSpenAttachLaunch = loadLaunch(context, "spenSpenAttachLaunch");
		unlockScreenOnDetach = settings.getBoolean("unlockScreenOnDetach", true);
		runInLowProfileEnabled = settings.getBoolean("runInLowProfileEnabled", true);
		restoreTouchInputOnScreenOff = settings.getBoolean("restoreTouchInputOnScreenOff", true);
		// String settings default to null; the matching setters remove the key when given null, so
		// a cleared value reads back as null.
		spenDetachSoundTitle = load(context, "spenDetachSoundTitle", null);
		spenDetachRingtoneUri = load(context, "spenDetachRingtoneUri", null);
		spenDetachMediaFile = load(context, "spenDetachMediaFile", null);
		spenAttachSoundTitle = load(context, "spenAttachSoundTitle", null);
		spenAttachRingtoneUri = load(context, "spenAttachRingtoneUri", null);
		spenAttachMediaFile = load(context, "spenAttachMediaFile", null);
		
		startOnBoot = settings.getBoolean("startOnBoot", false);
		
	}

	private void initDeveloperMode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		this.debugDisplayToast = settings.getBoolean("debugDisplayToast", false);
		this.debugVerboseLog = settings.getBoolean("debugVerboseLog", false);
		// Verbose logging is switched on only when both developerMode and debugVerboseLog are set;
		// nothing here switches it off.
		if (developerMode && debugVerboseLog) {
			
			SLF.verbose = true;
		}
	}

	/**
	 * Prepares calibration for the named input element. On the element's first use (no
	 * autocalibrated_ flag) it computes and stores device defaults; otherwise it reads the stored
	 * width and height, falling back to the current screen resolution. It then recomputes
	 * thresholds, reloads the saved rotation offset, fills in the model default when none is
	 * saved, and notifies the application.
	 */
	public void initCalibration(Context context, String elementName, List<String> properties) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		int screenResolutionX = DisplayUtil.getWidth(display);
		int screenResolutionY = DisplayUtil.getHeight(display);
		// A null element name skips the reset and reads keys with the suffix "null", for example
		// "calibratedWidth_null".
		if (elementName != null && !settings.contains("autocalibrated_"+elementName)) {
			resetCalibrationToDefault(context, elementName, true, properties);	
		} else {
			calibratedWidth = settings.getInt("calibratedWidth_"+elementName, screenResolutionX);
			calibratedHeight = settings.getInt("calibratedHeight_"+elementName, screenResolutionY);
		}
		// Must follow the width and height assignment, because the thresholds are scaled by the
		// larger calibrated dimension.
		initGestureDelta(context, elementName, false);
		// Replaces whatever offset resetCalibration chose with the stored one; a stored or default
		// -1 is resolved by the next line.
		rotationOffset = settings.getInt("rotationOffset", -1);
		this.initRotationOffset(context);
		MainApplication.updateCalibration();
	}

	/**
	 * Computes two thresholds from physical size: a border delta of 4 mm and a gesture delta of 5
	 * mm. Each is converted to pixels, then scaled from screen pixels to calibrated units by the
	 * ratio of the larger calibrated dimension to the larger screen dimension. Stored per-element
	 * border deltas then override the default, unless force removes them first.
	 */
	private void initGestureDelta(Context context, String elementName, boolean force) {
		int screenResolutionX = DisplayUtil.getWidth(display);
		int screenResolutionY = DisplayUtil.getHeight(display);
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		defaultDelta = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 4, metrics);
		// Example: 4 mm at an xdpi of 320 is about 50 px; with a calibrated maximum of 4095 and a
		// screen maximum of 1280, 50 * 4095 / 1280 gives 159 after integer division. The
		// multiplication runs before the division so a ratio below one is not truncated to zero.
		defaultDelta = defaultDelta * Math.max(calibratedWidth, calibratedHeight) / Math.max(screenResolutionX, screenResolutionY);
		
		defaultGestureDelta = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5, metrics);
		// Same scaling for 5 mm, with a floor of 40 units. Under the same ratio, 62 px becomes
		// 198, while a scaled result of 25 would be raised to 40.
		defaultGestureDelta = Math.max(40, defaultGestureDelta * Math.max(calibratedWidth, calibratedHeight) / Math.max(screenResolutionX, screenResolutionY));
		
		// force clears the per-element overrides so the freshly computed default applies after a
		// calibration change. defaultGestureDelta is never read from storage, so removing the
		// gestureDelta_ key does not affect it.
		if (force) {
			settings.edit()
				.remove("borderDeltaX_"+elementName)
				.remove("borderDeltaY_"+elementName)
				.remove("gestureDelta_"+elementName)
				.commit();
		}
		borderDeltaX = settings.getInt("borderDeltaX_"+elementName, defaultDelta);
		borderDeltaY = settings.getInt("borderDeltaY_"+elementName, defaultDelta);
	}

	/**
	 * forceManual - should we force manual calibration prompt if touch screen input not detected
	 */
	private void resetCalibration(Context context, String elementName, boolean forceManual, List<String> properties) {
		// defaultCalibrationSet records whether a table entry or the parsed properties supplied
		// the range; while it stays false, the screen resolution is used.
		boolean defaultCalibrationSet = false;
		// Cleared so that initRotationOffset, which resetCalibrationToDefault calls afterwards,
		// recomputes the model default.
		rotationOffset = -1;
	
		if (elementName != null) {
			// Samsung touchscreen
			if (elementName.equals("sec_touchscreen") ) {
				String device = Build.MODEL;
				// The four listed models get a fixed range. Other models use the screen
				// resolution, yet the flag is still set, so no manual calibration is requested for
				// this element.
				if(device.equals("GT-N8013") || device.equals("GT-N8000") || device.equals("GT-N8010") || device.equals("GT-N8020")){
					calibratedWidth = 4095;
					calibratedHeight = 4073;
				}else{
					resetCalibrationToScreenResolution(context);
				}
				defaultCalibrationSet = true;
			// if Nexus 10 related device
			} else if (elementName.equals("Atmel maXTouch Touchscreen") && Build.DEVICE.equals("manta")) {
				calibratedWidth = 4085;
				calibratedHeight = 4070;
				defaultCalibrationSet = true;
			} else if (elementName.equals("elan-touchscreen") && Build.DEVICE.equals("grouper")) { // Nexus 7 2012
				calibratedWidth = 1279;
				calibratedHeight = 2111;
				defaultCalibrationSet = true;
			} else if (elementName.equals("elan-touchscreen") && Build.DEVICE.equals("flo")) { // Nexus 7 2013
				calibratedWidth = 1343;
				calibratedHeight = 2239;
				defaultCalibrationSet = true;
			} else if (elementName.equals("touch_dev") && Build.DEVICE.equals("mako")) { //LG Nexus 4
				calibratedWidth = 1535;
				calibratedHeight = 2559;
				defaultCalibrationSet = true;
			} else if (elementName.equals("touch_dev") && Build.DEVICE.equals("hammerhead")) { //LG Nexus 5
				calibratedWidth = 1080;
				calibratedHeight = 1920;
				defaultCalibrationSet = true;
			} else if (elementName.equals("elantech_touchscreen")) {
				//one size fits all elantech_touchscreen devices
				calibratedWidth = 1157;
				calibratedHeight = 464;
				defaultCalibrationSet = true;
			// if Galaxy Note, S pen
			} else if (elementName.equals("sec_e-pen")) {
				// The sec_e-pen branch chooses by the display width in natural orientation, so the
				// result does not depend on how the device is held.
				int screenResolutionX = getRotation0DisplayWidth(context);
				// 25 dp is the default for this element; only the 1280-wide case sets it to 0, and
				// getStatusBarHeight later converts the dp value to pixels.
				statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
				if (screenResolutionX == 800) {
					if (Build.MODEL.startsWith("GT-N5")) { //Samsung Galaxy Note 8 touch input is slightly different
						calibratedWidth = 10802;
						calibratedHeight = 17303;	
					} else {
						calibratedWidth = 7120;
						calibratedHeight = 11262;
					}
					
					defaultCalibrationSet = true;
				} else if (screenResolutionX == 720) {
					calibratedWidth = 6912;
					calibratedHeight = 12238;
					defaultCalibrationSet = true;
				} else if (screenResolutionX == 1280) {
					calibratedWidth = 21897;
					calibratedHeight = 13761;
					statusBarHeight = 0;
					defaultCalibrationSet = true;
				} else if (screenResolutionX == 1080) {
					calibratedWidth = 7074;
					calibratedHeight = 12576;
					defaultCalibrationSet = true;
				} else if (screenResolutionX == 2560 && Build.MODEL.startsWith("SM-P600")){
					calibratedWidth = 21658;
					calibratedHeight = 13537;
					defaultCalibrationSet = true;
				} else {
					// Falls back to the max values found in the device properties; if either is
					// missing or not a number, the flag stays false.
					defaultCalibrationSet = parseDeviceProperties(elementName, properties);
				}
			}
		}
		if (!defaultCalibrationSet) {
			resetCalibrationToScreenResolution(context);
			// Stores the forced-manual flag persistently before asking the application to start
			// calibration.
			if(forceManual){
			  setForceManualCalibration(context,true);
			  MainApplication.calibrate();
			}
		}
	}

	/**
	 * Reads the X and Y maxima from property lines: a line containing "0000" and "max" gives the
	 * width, and one containing "0001" and "max" gives the height, with a later match overwriting
	 * an earlier one. Both fields start at -1, so a missing axis makes the result false. For any
	 * element other than sec_e-pen nothing is parsed, and the result reflects the current field
	 * values.
	 */
	private boolean parseDeviceProperties(String elementName, List<String> properties) {
		if (elementName == null || properties == null) {
			return false;
		}
		// get X and Y resolution from the device properties
		if (elementName.equals("sec_e-pen")) {
			calibratedWidth = -1;
			calibratedHeight = -1;
			for (String property : properties) {
				if (property.contains("0000") && property.contains("max")) {
					calibratedWidth = parseNextNumber(property, "max");
				} else if (property.contains("0001") && property.contains("max")) {
					calibratedHeight = parseNextNumber(property, "max");
				}
			}
		}
		return calibratedWidth > 0 && calibratedHeight > 0;
	}

	/**
	 * Returns the integer between the label and the next comma. Example: in "0000 min 0, max 1023,
	 * fuzz 0" the text after "max" up to the comma is " 1023", which is trimmed and parsed to
	 * 1023. A missing comma after the label, or a non-numeric value, throws inside the try and
	 * yields -1.
	 */
	private int parseNextNumber(String property, String label) {
		try {
			int start = property.indexOf(label);
			int end = property.indexOf(',', start);
			String maxString = property.substring(start+label.length(), end).trim();
			return Integer.parseInt(maxString);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Stores the range in natural orientation: at rotation 90 or 270 the width and height are
	 * swapped, so a display reporting 1280 x 800 is stored as 800 x 1280.
	 */
	private void resetCalibrationToScreenResolution(Context context) {
		int screenResolutionX = DisplayUtil.getWidth(display);
		int screenResolutionY = DisplayUtil.getHeight(display);
		// getRotation includes the model offset, so the swap follows the offset-adjusted rotation,
		// not the raw display rotation.
		switch (getRotation(context)) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				calibratedWidth = screenResolutionX;
				calibratedHeight = screenResolutionY;
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				calibratedWidth = screenResolutionY;
				calibratedHeight = screenResolutionX;
				break;
		}
	}

	/**
	 * Returns the display width in its natural orientation, swapping when the screen is turned; -1
	 * is returned only when the rotation is none of the four Surface constants.
	 */
	public int getRotation0DisplayWidth(Context context) {
		switch (getRotation(context)) {
		/* this is the device's natural orientation */
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			return DisplayUtil.getWidth(display);
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			return DisplayUtil.getHeight(display);
		}
		return -1;
	}

	/**
	 * Reads an enum constant by name. It returns defaultValue when the key is absent, when the
	 * stored name no longer matches a constant, or when the stored value is not a string, because
	 * getString or valueOf throws in those cases and the catch returns the default.
	 */
	private <T extends Enum<T>> T load(Context context, String property, Class<T> enumClass, T defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		try {
			return Enum.valueOf(enumClass, settings.getString(property, defaultValue.name()));
		} catch (Exception e) {
			// string representation could be not found, if enums were changed
			return defaultValue;		
		}
	}
	
	private int load(Context context, String property, int defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return settings.getInt(property, defaultValue);		
	}
	
	private String load(Context context, String property, String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return settings.getString(property, defaultValue);
	}
	
	/**
	 * Per-type key is "TYPE@property"; for example LaunchpadTypeEnum.CENTER with "launchpadTheme"
	 * reads the key "CENTER@launchpadTheme".
	 */
	private <T extends Enum<T>> T loadByType(Context context, String property, Class<T> enumClass, T defaultValue, 
			Enum<?> type) {
		return load(context, type.name() + "@" + property, enumClass, defaultValue);		
	}

	/**
	 * Decodes a stored launch with Launch.fromURI. A missing key or any parse failure yields a new
	 * EMPTY launch, so callers never receive null; parse failures are logged with the property
	 * name.
	 */
	private Launch loadLaunch(Context context, String property) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String launchEncoded =settings.getString(property, null);
		if (launchEncoded == null) {
			return new Launch(LaunchTypeEnum.EMPTY);
		} else {
			try {
				Launch launch = new Launch(null);
				launch.fromURI(launchEncoded);
				return launch;
			} catch(Exception e) {
				SLF.e("loadLaunch: " + property, e);
				return new Launch(LaunchTypeEnum.EMPTY);
			}
		}
	}
	
	private void saveByType(Context context, String property, Enum<?> value, Enum<?> type) {
		save(context, type.name() + "@" + property, value.name());
	}
	
	/**
	 * Each save writes synchronously with commit, so the value is stored before the call returns;
	 * the commit result is not checked.
	 */
	private void save(Context context, String property, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(property, value);
		editor.commit();
	}
	
	private void save(Context context, String property, Enum<?> value) {
		String valueName = null;
		if (value != null) {
			valueName = value.name();
		}
		// A null enum becomes a null name, which the String overload turns into removal of the
		// key.
		save(context, property, valueName); 
	}
	
	/**
	 * Null removes the key instead of storing null, so a later load returns its default.
	 */
	private void save(Context context, String property, String value) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (value != null) {
			editor.putString(property, value);
		} else {
			editor.remove(property);
		}
		editor.commit();
	}
	
	private void save(Context context, String property, int value) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(property, value);
		editor.commit();
	}
	
	/**
	 * Stores the launch as JSON text for loadLaunch to read back. If toJson throws, the error is
	 * logged and the empty edit is still committed, so the previously stored value stays. Null
	 * removes the key.
	 */
	private void save(Context context, String property, Launch value) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (value != null) {
			try {
				editor.putString(property, value.toJson().toString());
			} catch (JSONException e) {
				SLF.e("save", e);			
			}
		} else {
			editor.remove(property);
		}
		editor.commit();
	}
	
	public void save(Context context, String property, Set<String> value) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		if (value != null) {
			editor.putStringSet(property, value);
		} else {
			editor.remove(property);
		}
		editor.commit();
	}
	
	private void remove(Context context, String property) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(property);
		editor.commit();
	}
	
	public boolean isUseBusyBox() {
		return useBusyBox;
	}

	public void setUseBusyBox(Context context, boolean useBusyBox) {
		this.useBusyBox = useBusyBox;
		save(context, "use_busy_box", useBusyBox);
	}

	public int getDefaultDelta() {
		return defaultDelta;
	}
	
	/**
	 * Reverses setBorderDeltaMM: one millimetre is converted to pixels and scaled to calibrated
	 * units, then borderDeltaX is divided by it and rounded. Example: 1 mm at an xdpi of 320 is
	 * about 12.6 px, times 4095 / 1280 is about 40.3, so a border delta of 159 reads back as 4 mm.
	 * Only the X delta is used.
	 */
	public int getBorderDeltaMM(Context context) {
		int screenResolutionX = DisplayUtil.getWidth(display);
		int screenResolutionY = DisplayUtil.getHeight(display);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float singleMM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, metrics);
		singleMM = singleMM * Math.max(calibratedWidth, calibratedHeight) / Math.max(screenResolutionX, screenResolutionY);
		return Math.round(borderDeltaX / singleMM);
	}
	
	/**
	 * Converts millimetres to calibrated units the same way the default border delta is derived,
	 * and stores the result for both axes of the element.
	 */
	public void setBorderDeltaMM(Context context, String elementName, int deltaMM) {
		int screenResolutionX = DisplayUtil.getWidth(display);
		int screenResolutionY = DisplayUtil.getHeight(display);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int delta = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, deltaMM, metrics);
		delta = delta * Math.max(calibratedWidth, calibratedHeight) / Math.max(screenResolutionX, screenResolutionY);
		setBorderDeltaX(context, elementName, delta);
		setBorderDeltaY(context, elementName, delta);
	}
	
	public int getBorderDeltaX() {
		return borderDeltaX;
	}
	
	public int getBorderDeltaY() {
		return borderDeltaY;
	}
	
	/**
	 * Applies the user adjustment in tenths of the base: a positive value enlarges by adding, a
	 * negative value shrinks by dividing. With a base of 40, adjustment 5 gives 40 + 40 * 5 / 10 =
	 * 60, and adjustment -5 gives 400 / 15 = 26. Zero returns the base unchanged.
	 */
	public int getGestureDelta() {
		if (gestureSizeAdjustment >= 0) {
			return defaultGestureDelta + defaultGestureDelta * gestureSizeAdjustment / 10;
		} else {
			return (defaultGestureDelta * 10) / (10 + Math.abs(gestureSizeAdjustment));
		}
	}
	
	public int getDefaultGestureDelta() {
		return defaultGestureDelta;
	}
	
	public void setBorderDeltaX(Context context, String elementName, int value) {
		borderDeltaX = value;
		save(context, "borderDeltaX_"+elementName, value);
	}
	
	public void setBorderDeltaY(Context context, String elementName, int value) {
		borderDeltaY = value;
		save(context, "borderDeltaY_"+elementName, value);
	}
	
	public boolean getManualCalibrationStarted() {
		return manualCalibrationStarted;
	}
	
	/**
	 * Kept only in memory; load sets it to false on each start.
	 */
	public void setManualCalibrationStarted(Context context, boolean value) {
		manualCalibrationStarted = value;
	}
	
	/**
	 * Takes a Surface rotation constant. For 0 and 180 it returns the stored width, otherwise the
	 * stored height, so at ROTATION_90 a stored 4095 x 4073 range reports a width of 4073.
	 */
	public int getCalibratedWidth(int screenOrientation) {
		boolean widthDimension = screenOrientation == Surface.ROTATION_0
				|| screenOrientation == Surface.ROTATION_180;
		return widthDimension ? calibratedWidth : calibratedHeight;
	}
	
	/**
	 * Stored natural-orientation value, without the rotation swap.
	 */
	public int getCalibratedWidthRaw() {
		return calibratedWidth;
	}
	
	public int getCalibratedHeight(int screenOrientation) {
		boolean heightDimension = screenOrientation == Surface.ROTATION_0
				|| screenOrientation == Surface.ROTATION_180;
		return heightDimension ? calibratedHeight : calibratedWidth;
	}
	
	public int getCalibratedHeightRaw() {
		return calibratedHeight;
	}
	
	/**
	 * Adds the model offset to the display rotation modulo 4; with offset 1 (ROTATION_90), a
	 * display rotation of 3 becomes (3 + 1) % 4 = 0. An offset of 0 returns the display rotation
	 * unchanged, and initRotationOffset runs first so a negative offset is never added.
	 */
	public int getRotation(Context context) {
		initRotationOffset(context);
		return rotationOffset > 0 ? (display.getRotation() + rotationOffset) % 4 : display.getRotation();
	}
	
	public int getRotationOffset(Context context) {
		initRotationOffset(context);
		return rotationOffset;
	}
	
	/**
	 * Saves before updating the field. Passing -1 makes the next initRotationOffset call choose
	 * the model default again.
	 */
	public void setRotationOffset(Context context, int value) {
		save(context, "rotationOffset", value);
		rotationOffset = value;
	}
	
	/**
	 * Widens the manual range to the largest x and y seen so far; points inside the current range
	 * change nothing, and the application is notified only when a maximum grew.
	 */
	public void setManualCalibration(Context context, Point screenCoordinatePoint) {
		boolean updateCalibration = false;
		if (screenCoordinatePoint.x > manualCalibratedWidth) {
			manualCalibratedWidth = screenCoordinatePoint.x;
			updateCalibration = true;
		}
		if (screenCoordinatePoint.y > manualCalibratedHeight) {
			manualCalibratedHeight = screenCoordinatePoint.y;
			updateCalibration = true;
		}
		if (updateCalibration) {
			MainApplication.updateCalibration();
		}
	}
	
	/**
	 * Adopts the maxima gathered by setManualCalibration as the element's calibration and persists
	 * them. The thresholds are then recomputed with force, which drops stored border overrides so
	 * they follow the new range.
	 */
	public void saveManualCalibration(Context context, String elementName) {
		calibratedWidth = manualCalibratedWidth;
		calibratedHeight = manualCalibratedHeight;
		save(context, "calibratedWidth_"+elementName, calibratedWidth);
		save(context, "calibratedHeight_"+elementName, calibratedHeight);
		this.initRotationOffset(context);
		this.initGestureDelta(context, elementName, true);
		AdvancedFragment.updateCalibration();
	}

	/**
	 * Fills a negative offset with a per-model default: ROTATION_90 for the first group of listed
	 * models and devices, ROTATION_270 for the last listed model, and 0 for all others. A
	 * non-negative offset, whether stored or set, is left untouched.
	 */
	private void initRotationOffset(Context context) {
		if (rotationOffset < 0) {
			if (Build.MODEL.equals("Next10P12") ||
					Build.MODEL.equals("ONDA MID") ||
					Build.DEVICE.equals("g06ref")) {
				rotationOffset = Surface.ROTATION_90;
			} else if (Build.MODEL.equals("U9GT2")) {
				rotationOffset = Surface.ROTATION_270;
			} else {
				rotationOffset = 0;
			}
		}
	}

	/**
	 * Recomputes the element's device default and persists it together with the autocalibrated_
	 * flag, so initCalibration reads the stored values next time instead of resetting again. Order
	 * matters: the new width and height must be set before initGestureDelta scales thresholds with
	 * them, and the rotation offset cleared by resetCalibration is filled in afterwards.
	 */
	public void resetCalibrationToDefault(Context context, String elementName, boolean forceManual, List<String> properties) {
		setManualCalibrationStarted(context, false);
		resetCalibration(context, elementName, forceManual, properties);
		save(context, "calibratedWidth_"+elementName, calibratedWidth);
		save(context, "calibratedHeight_"+elementName, calibratedHeight);		
		save(context, "autocalibrated_"+elementName, true);
		this.initGestureDelta(context, elementName, true);
		this.initRotationOffset(context);
		AdvancedFragment.updateCalibration();
	}
	
	/**
	 * Starts a new manual calibration pass; the maxima begin at 0 so the first touched point sets
	 * them.
	 */
	public void resetManualCalibrationToZero(Context context) {
		manualCalibratedWidth = 0;
		manualCalibratedHeight = 0;
		MainApplication.updateCalibration();
	}

	public int getManualCalibratedWidth() {
		return manualCalibratedWidth;
	}

	public void setManualCalibratedWidth(int manualCalibratedWidth) {
		this.manualCalibratedWidth = manualCalibratedWidth;
	}

	public int getManualCalibratedHeight() {
		return manualCalibratedHeight;
	}

	public void setManualCalibratedHeight(int manualCalibratedHeight) {
		this.manualCalibratedHeight = manualCalibratedHeight;
	}
	
	/**
	 * Spen mode overrides the stored choice and always reports false.
	 */
	public boolean getDefaultGesturesMultitouch(Context context) {
		if (VersionUtil.isSpenMode(context)) {
			return false;
		}
		return defaultGesturesMultitouch;
	}

	public void setDefaultGesturesMultitouch(Context context, boolean defaultGesturesMultitouch) {
		this.defaultGesturesMultitouch = defaultGesturesMultitouch;
		save(context, "multitouch", defaultGesturesMultitouch);
		// invalidate collision detection and trigger recalculation
		GestureRepository.getInstance(context).setDirtyCollision(true);
	}

	public boolean getService() {
		return service;
	}

	public void setService(Context context, boolean service) {
		this.service = service;
		save(context, "service", service);
	}

	public boolean getAutostart() {
		return autostart;
	}

	public void setAutostart(Context context, boolean autostart) {
		this.autostart = autostart;
		save(context, "autostart", autostart);
	}
	
	public boolean getShowBarOnScreenLock() {
		return showBarOnScreenLock;
	}

	public void setShowBarOnScreenLock(Context context, boolean value) {
		this.showBarOnScreenLock = value;
		save(context, "showBarOnScreenLock", value);
	}

	public boolean getHideBarOnScreenOn() {
		return hideBarOnScreenOn;
	}

	public void setHideBarOnScreenOn(Context context, boolean value) {
		this.hideBarOnScreenOn = value;
		save(context, "hideBarOnScreenOn", value);
	}
	
	public boolean getHideBarOnScreenUnlock() {
		return hideBarOnScreenUnlock;
	}

	public void setHideBarOnScreenUnlock(Context context, boolean value) {
		this.hideBarOnScreenUnlock = value;
		save(context, "hideBarOnScreenUnlock", value);
	}
	
	/**
	 * Writes the untyped "launchPad" key, which loadLaunchList still reads for the CENTER pad when
	 * no typed list exists.
	 */
	public void saveLaunchPad(Context context, Set<String> value) {
		save(context, "launchPad", value);
	}
	
	public Set<String> loadLaunchPad(Context context) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return settings.getStringSet("launchPad", null);
	}
	
	/**
	 * Builds the default from the untyped integer "launchpadWidth" (default 4) for the CENTER pad,
	 * and from width 1 for other pads, mapped through getByWidth; an unmatched width keeps ITEM_4
	 * or ITEM_1. A stored "TYPE@launchpadWidthEnum" value overrides that default.
	 */
	public LaunchpadSettingsDialogFragment.LaunchpadWidthEnum getLaunchpadWidth(Context context, LaunchpadTypeEnum launchpadType) {
		int width = launchpadType == LaunchpadTypeEnum.CENTER ? load(context, "launchpadWidth", 4) : 1;
		LaunchpadSettingsDialogFragment.LaunchpadWidthEnum defaultValue = launchpadType == LaunchpadTypeEnum.CENTER ? 
				LaunchpadSettingsDialogFragment.LaunchpadWidthEnum.ITEM_4 : LaunchpadSettingsDialogFragment.LaunchpadWidthEnum.ITEM_1;
		try {
			defaultValue = LaunchpadSettingsDialogFragment.LaunchpadWidthEnum.getByWidth(width);
		} catch (Exception e) {
			// width couldn't be found
		}					
		return loadByType(context, "launchpadWidthEnum", LaunchpadSettingsDialogFragment.LaunchpadWidthEnum.class, 
				defaultValue, launchpadType);
	}
	
	public void setLaunchpadWidth(Context context, LaunchpadSettingsDialogFragment.LaunchpadWidthEnum launchpadWidth, 
			LaunchpadTypeEnum launchpadType) {
		saveByType(context, "launchpadWidthEnum", launchpadWidth, launchpadType);		
	}
	
	public LaunchpadItemSizeEnum getLaunchpadItemSize(Context context, LaunchpadTypeEnum launchpadType) {
		// The untyped launchpadItemSize value serves as the default for every pad type until a
		// per-type value is saved.
		LaunchpadItemSizeEnum defaultValue = load(context, "launchpadItemSize", LaunchpadItemSizeEnum.class, LaunchpadItemSizeEnum.NORMAL);
		return loadByType(context, "launchpadItemSize", LaunchpadItemSizeEnum.class, defaultValue, launchpadType);							
	}
	
	public void setLaunchpadItemSize(Context context, LaunchpadItemSizeEnum itemSizeType, LaunchpadTypeEnum launchpadType) {
		saveByType(context, "launchpadItemSize", itemSizeType, launchpadType);		
	}
	
	public LaunchpadLabelSizeEnum getLaunchpadLabelSize(Context context, LaunchpadTypeEnum launchpadType) {
		// Same fallback as item size: the untyped label size is the default for each pad type.
		LaunchpadLabelSizeEnum defaultValue = load(context, "launchpadLabelSize", LaunchpadLabelSizeEnum.class, LaunchpadLabelSizeEnum.NORMAL);
		return loadByType(context, "launchpadLabelSize", LaunchpadLabelSizeEnum.class, defaultValue, launchpadType);							
	}
	
	public void setLaunchpadLabelSize(Context context, LaunchpadLabelSizeEnum labelSize, LaunchpadTypeEnum launchpadType) {
		saveByType(context, "launchpadLabelSize", labelSize, launchpadType);		
	}
	
	public LaunchpadSettingsDialogFragment.LaunchpadThemeEnum getLaunchpadTheme(Context context, LaunchpadTypeEnum launchpadType) {
		return loadByType(context, "launchpadTheme", LaunchpadSettingsDialogFragment.LaunchpadThemeEnum.class, 
				LaunchpadSettingsDialogFragment.LaunchpadThemeEnum.HOLO_LIGHT, launchpadType);
	}	
	
	public LaunchpadHorizontalPositionEnum getLaunchpadHorizontalPosition(Context context, LaunchpadTypeEnum launchpadType) {
		return loadByType(context, "launchpadHorizontalPosition", LaunchpadHorizontalPositionEnum.class, 
				LaunchpadHorizontalPositionEnum.CENTER, launchpadType);
	}
	
	public LaunchpadVerticalPositionEnum getLaunchpadVerticalPosition(Context context, LaunchpadTypeEnum launchpadType) {
		return loadByType(context, "launchpadVerticalPosition", LaunchpadVerticalPositionEnum.class, 
				LaunchpadVerticalPositionEnum.CENTER, launchpadType);
	}
	
	public void setLaunchpadHorizontalPosition(Context context, LaunchpadHorizontalPositionEnum horizontalPosition, 
			LaunchpadTypeEnum launchpadType) {
		saveByType(context, "launchpadHorizontalPosition", horizontalPosition, launchpadType);
	}
	
	public void setLaunchpadVerticalPosition(Context context, LaunchpadVerticalPositionEnum verticalPosition, 
			LaunchpadTypeEnum type) {
		saveByType(context, "launchpadVerticalPosition", verticalPosition, type);	
	}
	
	public void setLaunchpadTheme(Context context, LaunchpadSettingsDialogFragment.LaunchpadThemeEnum theme,
			LaunchpadTypeEnum launchpadType) {
		saveByType(context, "launchpadTheme", theme, launchpadType);		
	}
	
	public String getRegistrationKey(Context context) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return settings.getString("registrationKey", null);
	}
	
	public void setRegistrationKey(Context context, String registrationKey) {
		if (registrationKey == null) {
			remove(context, "registrationKey");
		} else {
			save(context, "registrationKey", registrationKey);
		}	
	}
	
	/**
	 * Not persisted; setting it refreshes the service icon and the gesture activity.
	 */
	public void setPauseGestures(Context context, boolean pauseGestures) {
		this.pauseGestures = pauseGestures;
		
		BackgroundService.updateIcon(context);
		GestureActivity.updatePause();
	}

	public boolean getPauseGestures() {
		return pauseGestures;
	}
	
	public boolean getConsumeTouchEvents() {
		return consumeTouchEvents;
	}

	public void setConsumeTouchEvents(Context context, boolean consumeTouchEvents) {
		this.consumeTouchEvents = consumeTouchEvents;
		save(context, "consumeTouchEvents", consumeTouchEvents);
	}
	
	public void setScreenLocked(boolean screenLocked) {
		this.screenLocked = screenLocked;
	}

	public boolean isScreenLocked() {
		return screenLocked;
	}

	/**
	 * True when either the device override or the event parser override is on.
	 */
	public boolean getOverrideMultitouchDevice() {
		return this.overrideMultitouchDevice || this.overrideEventParser;
	}

	/**
	 * Besides setting the device override, this clears the event parser override in memory and in
	 * storage, leaving only the device override in effect.
	 */
	public void setOverrideMultitouchDevice(Context context, boolean overrideMultitouchDevice) {
		this.overrideMultitouchDevice = overrideMultitouchDevice;
		save(context, "overrideMultitouchDevice", overrideMultitouchDevice);
		// remove other override
		this.overrideEventParser = false;
		remove(context, "overrideEventParser");
	}
	
	public void setOverrideMultitouchDeviceName(Context context, String overrideMultitouchDeviceName) {
		this.overrideMultitouchDeviceName = overrideMultitouchDeviceName;
		save(context, "overrideMultitouchDeviceName", overrideMultitouchDeviceName);
	}
	
	/**
	 * A null parser removes the stored name, and load then falls back to NOT_DETECTED.
	 */
	public void setOverrideEventParserName(Context context, EventParser.ParserEnum overrideEventParserName) {
		this.overrideEventParserName = overrideEventParserName;
		save(context, "overrideEventParserName", overrideEventParserName);
	}
	
	public String getOverrideMultitouchDeviceName() {
		return overrideMultitouchDeviceName;
	}
	
	public EventParser.ParserEnum getOverrideEventParserName() {
		return overrideEventParserName;
	}	
	
	public ConsumeEventPointsEnum getConsumeEventsPoints() {
		return consumeEventsPoints;
	}
	
	/**
	 * The argument must not be null, because its name() is taken before saving; the same holds for
	 * the toast type, notification priority and theme setters.
	 */
	public void setConsumeEventsPoints(Context context, ConsumeEventPointsEnum consumeEventsPoints) {
		this.consumeEventsPoints = consumeEventsPoints;
		save(context, "consumeEventsPoints", consumeEventsPoints.name());
	}
	
	public boolean getDisplayAppCycleIcons() {
		return displayAppCycleIcons;
	}
	
	public void setDisplayAppCycleIcons(Context context, boolean displayAppCycleIcons) {
		this.displayAppCycleIcons = displayAppCycleIcons;
		save(context, "displayAppCycleIcons", displayAppCycleIcons);
	}

	public boolean getAppCycleRoundRobin() {
		return this.appCycleRoundRobin;
	}
	
	public void setAppCycleRoundRobin(Context context, boolean appCycleRoundRobin) {
		this.appCycleRoundRobin = appCycleRoundRobin;
		save(context, "appCycleRoundRobin", appCycleRoundRobin);
	}

	public boolean getAppCycleInvertGestureDirection() {
		return this.appCycleInvertGestureDirection;
	}
	
	public void setAppCycleInvertGestureDirection(Context context, boolean appCycleInvertGestureDirection) {
		this.appCycleInvertGestureDirection = appCycleInvertGestureDirection;
		save(context, "appCycleInvertGestureDirection", appCycleInvertGestureDirection);
	}

	public boolean getAppCycleInvertIconsOrder() {
		return this.appCycleInvertIconsOrder;
	}
	
	public void setAppCycleInvertIconsOrder(Context context, boolean appCycleInvertIconsOrder) {
		this.appCycleInvertIconsOrder = appCycleInvertIconsOrder;
		save(context, "appCycleInvertIconsOrder", appCycleInvertIconsOrder);
	}

	public Set<String> getDefaultGesturesParameters(Context context) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return settings.getStringSet("defaultGestureParameters", null);
	}
	
	public void setDefaultGesturesParameters(Context context, Set<String> defaultGesturesParameters) {
		save(context, "defaultGestureParameters", defaultGesturesParameters);
	}	
	
	/**
	 * Gestures are evaluated only on release in spen mode; otherwise this returns false.
	 */
	public boolean getEvaluateGestureOnlyOnRelease(Context context) {
		if (VersionUtil.isSpenMode(context)) {
			return true;
		}
		return false;
	}
	
	public GestureToastTypeEnum getGestureToastType() {
		return gestureToastType;
	}

	public void setGestureToastType(Context context, GestureToastTypeEnum gestureToastType) {
		this.gestureToastType = gestureToastType;
		save(context, "gestureToastType", gestureToastType.name());
	}
	
	public NotificationPriorityEnum getServiceNotificationPriority() {
		return serviceNotificationPriority;
	}
	
	public void setServiceNotificationPriority(Context context, NotificationPriorityEnum notificationPriority) {
		this.serviceNotificationPriority = notificationPriority;
		save(context, "serviceNotificationPriority", notificationPriority.name());
	}

	public ApplicationThemeEnum getApplicationTheme() {
		return applicationTheme;
	}

	public void setApplicationTheme(Context context, ApplicationThemeEnum applicationTheme) {
		this.applicationTheme = applicationTheme;
		save(context, "applicationTheme", applicationTheme.name());
	}
	
	public Set<String> loadLaunchList(Context context, LaunchListType launchListType) {
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		boolean hasSavedLaunches = settings.contains(launchListType + "@LAUNCHLIST");
		if (!hasSavedLaunches && launchListType == LaunchpadTypeEnum.CENTER) {
			return loadLaunchPad(context);
		}
		return settings.getStringSet(launchListType + "@LAUNCHLIST", null);
	}
	
	public void saveLaunchList(Context context, LaunchListType launchListType, Set<String> launchList) {
		save(context, launchListType + "@LAUNCHLIST", launchList);	
	}

	/**
	 * save name of resource(device or file) which we detected as producing multi-pointer input
	 */
	public void setDetectedMultitouchDevice(Context context, String detectedMultitouchDevice) {
		this.detectedMultitouchDevice = detectedMultitouchDevice;
		save(context, "detectedMultitouchDevice", detectedMultitouchDevice);	
	}

	/**
	 * save name of the file which we detected as producing multi-pointer input
	 */
	public void setDetectedMultitouchDeviceFile(Context context, String detectedMultitouchDeviceFile) {
		this.detectedMultitouchDeviceFile = detectedMultitouchDeviceFile;
		save(context, "detectedMultitouchDeviceFile", detectedMultitouchDeviceFile);	
	}
	
	/**
	 * Get the device name of the detected multi-touch input device.
	 */
	public String getDetectedMultitouchDevice() {
		return this.detectedMultitouchDevice;
	}

	/**
	 * Get the file name of the detected multi-touch input device.
	 */
	public String getDetectedMultitouchDeviceFile() {
		return this.detectedMultitouchDeviceFile;
	}
	
	/**
	 * Keeps the given set object as the cached value and stores the names of its constants; the
	 * set must not be null.
	 */
	public void saveDisabledTriggers(Context context, Set<TriggerEnum> disabledTriggers) {
		this.disabledTriggers = disabledTriggers;
		saveEnumSet(context, "disabledTriggers", disabledTriggers);
	}
	
	/**
	 * Loaded lazily once, skipping names that no longer match a TriggerEnum constant. The cached
	 * set itself is returned, so a caller's changes to it are seen by later calls but are not
	 * stored until saveDisabledTriggers.
	 */
	public Set<TriggerEnum> getDisabledTriggers(Context context) {
		if (disabledTriggers == null) {
			disabledTriggers = new HashSet<TriggerEnum>(); 
			SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			Set<String> disabledTriggerStrings = settings.getStringSet("disabledTriggers", null);
			if (disabledTriggerStrings != null) {
				for (String disabledTrigger : disabledTriggerStrings) {
					try {
						disabledTriggers.add(TriggerEnum.valueOf(disabledTrigger));
					} catch (Exception e) {
						//string representation could be not found, if enums were changed					
					}
				}				
			}
		}
		return disabledTriggers;
	}
	
	/**
	 * Converts constants to their names because SharedPreferences stores only string sets.
	 */
	private <T extends Enum<T>> void saveEnumSet(Context context, String property, Set<T> enumSet) {
		Set<String> stringSet = new HashSet<String>();
		for (T element : enumSet) {
			stringSet.add(element.name());
		}
		save(context, property, stringSet);
	}
	
	/**
	 * Returns the cached flag, loading it on the first request for each type. A stored
	 * "TYPE@RECENT_APPS_PAD" value wins; otherwise only LaunchpadTypeEnum.BOTTOM defaults to true.
	 */
	public <T extends Enum<T>> boolean getRecentAppsPad(Context context, T launchListType) {
		Boolean value = recentAppsPadMap.get(launchListType);
		if (value == null) {
			boolean defaultValue = false;
			
			SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			String property = launchListType.name() + "@RECENT_APPS_PAD";
			if (settings.contains(property)) {
				value = settings.getBoolean(property, false);	
			} else {			
				// the bottom pad shows recent apps by default
				if (launchListType != null && launchListType.equals(LaunchpadTypeEnum.BOTTOM)) {
					defaultValue = true;
				}
				value = defaultValue;
			}
			
			recentAppsPadMap.put(launchListType, value);
		}
		return value;
	}
	
	/**
	 * Updates the cache and storage together so later reads skip SharedPreferences.
	 */
	public <T extends Enum<T>> void setRecentAppsPad(Context context, T launchListType, boolean value) {
		recentAppsPadMap.put(launchListType, value);
		save(context, launchListType.name() + "@RECENT_APPS_PAD", value);
	}
	
	public boolean getShowBlacklistNotification() {
		return showBlacklistNotification;
	}
	
	public void setShowBlacklistNotification(Context context, boolean showBlacklistNotification) {
		this.showBlacklistNotification = showBlacklistNotification;
		save(context, "showBlacklistNotification", showBlacklistNotification);
	}
	
	public boolean getTriggersEnabled() {
		return triggersEnabled;
	}

	/**
	 * Kept only in memory; each process starts with triggers enabled.
	 */
	public void setTriggersEnabled(boolean triggersEnabled) {
		this.triggersEnabled = triggersEnabled;
	}

	public boolean getForceManualCalibration() {
		return forceManualCalibration;
	}

	public void setForceManualCalibration(Context context, boolean forceManualCalibration) {
		this.forceManualCalibration = forceManualCalibration;
		save(context, "forceManualCalibration", forceManualCalibration);
	}

	public boolean getConsumeTriggerTouchEvents(Context context) {
		if (VersionUtil.isSpenMode(context)) {
			return false;
		}
		return consumeTriggerTouchEvents;
	}
	
	public void setConsumeTriggerTouchEvents(Context context, boolean consumeTriggerTouchEvents) {
		this.consumeTriggerTouchEvents = consumeTriggerTouchEvents;
		save(context, "consumeTriggerTouchEvents", consumeTriggerTouchEvents);
	}
	
	public boolean getMatchTapSource() {
		return matchTapSource;
	}

	public void setMatchTapSource(boolean matchTapSource) {
		this.matchTapSource = matchTapSource;
	}
	
	public boolean getDebugDisplayToast() {
		return debugDisplayToast;
	}
	
	public void setDebugDisplayToast(Context context, boolean debugDisplayToast) {
		this.debugDisplayToast = debugDisplayToast;
		save(context, "debugDisplayToast", debugDisplayToast);
	}
	
	public boolean getDebugVerboseLog() {
		return debugVerboseLog;
	}
	
	/**
	 * Unlike initDeveloperMode, this sets the logger flag directly, without checking
	 * developerMode.
	 */
	public void setDebugVerboseLog(Context context, boolean debugVerboseLog) {
		this.debugVerboseLog = debugVerboseLog;
		save(context, "debugVerboseLog", debugVerboseLog);
		SLF.verbose = debugVerboseLog;
	}
	
	public boolean isDeveloperMode() {
		return this.developerMode;
	}
	
	public void setDeveloperMode(Context context, boolean developerMode) {
		this.developerMode = developerMode;
		save(context, "developerMode", developerMode);
	}
	
	public boolean getLaunchpadAnimated() {
		return this.launchpadAnimated;
	}
	
	public void setLaunchpadAnimated(Context context, boolean launchpadAnimated) {
		this.launchpadAnimated = launchpadAnimated;
		save(context, "launchpadAnimated", launchpadAnimated);		
	}

	public boolean getAppCycleAnimation() {
		return appCycleAnimation;
	}

	public void setAppCycleAnimation(Context context, boolean appCycleAnimation) {
		this.appCycleAnimation = appCycleAnimation;
		save(context, "appCycleAnimation", appCycleAnimation);
	}

	public boolean getConsumeSpenEvents() {
		return consumeSpenEvents;
	}
	
	public void setConsumeSpenEvents(Context context, boolean consumeSpenEvents) {
		this.consumeSpenEvents = consumeSpenEvents;
		save(context, "consumeSpenEvents", consumeSpenEvents);
	}
	
	public boolean isSpenMultitouch() {
		return true;
	}
	
	public Display getDisplay() {
		return display;
	}
	/**
	 * Get status bar height in pixels; it is only known in S pen mode or after S pen calibration, otherwise 0
	 */
	public int getStatusBarHeight(Context context, Display display) {
		// Returns the cached pixel height when there is one. Otherwise it converts a known dp
		// height, or in spen mode derives one (0 dp for a natural width of 1280, 25 dp otherwise),
		// and caches the pixels. Outside spen mode with no known height it returns 0 without
		// caching. Example: 25 dp at density 2 gives 50 px.
		if (statusBarHeightPx >= 0) {
			return statusBarHeightPx;
		}
		if (statusBarHeight >= 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			statusBarHeightPx =	(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusBarHeight, metrics);
			return statusBarHeightPx;
		}
		if (VersionUtil.isSpenMode(context)) {
			statusBarHeight = getRotation0DisplayWidth(context) == 1280 ? 0 : MEDIUM_DPI_STATUS_BAR_HEIGHT;
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			statusBarHeightPx =	(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusBarHeight, metrics);
			return statusBarHeightPx;
		}
		return 0;
	}
	
	
	public void setSamsungGesture(boolean samsungGesture) {
		this.samsungGesture = samsungGesture;
	}
	
	public boolean getSamsungGesture() {
		return samsungGesture;
	}

	public boolean getDrawSpenPath() {
		return drawSpenPath;
	}

	public void setDrawSpenPath(Context context, boolean value) {
		this.drawSpenPath = value;
		save(context, "drawSpenPath", value);
	}

	public boolean getDisableTriggerConsumeOnKeyboard() {
		return false;
	}

	public int getGestureVibrationStrength() {
		return gestureVibrationStrength;
	}
	
	public void setGestureVibrationStrength(Context context, int value) {
		this.gestureVibrationStrength = value;
		save(context, "gestureVibrationStrength", value);
	}
	
	public int getBorderVibrationStrength() {
		return borderVibrationStrength;
	}
	
	public void setBorderVibrationStrength(Context context, int value) {
		this.borderVibrationStrength = value;
		save(context, "borderVibrationStrength", value);
	}

	public boolean isDisableTouchInput() {
		return disableTouchInput;		
	}

	/**
	 * Kept only in memory; the service icon is refreshed to reflect the change.
	 */
	public void setDisableTouchInput(Context context, boolean value) {
		this.disableTouchInput = value;
		BackgroundService.updateIcon(context);
	}
	
	public void setStatusBarVisible(Context context, boolean value) {
		this.statusBarVisible = value;
		save(context, "statusBarVisible", value);
	}

	public boolean isStatusBarVisible() {
		return statusBarVisible;		
	}
	
	public boolean isSpenDetached() {
		return spenDetached;
	}
	
	public void setSpenDetached(Context context, boolean spenDetached) {
		// Kept only in memory; each process starts with the flag false.
		this.spenDetached = spenDetached;
	}
	
	public void setSpenDetachLaunch(Context context, Launch launch) {
		this.spenSpenDetachLaunch = launch;
		save(context, "spenSpenDetachLaunch", launch);
	}
	
	public void setSpenAttachLaunch(Context context, Launch launch) {
		this.spenSpenAttachLaunch = launch;
		save(context, "spenSpenAttachLaunch", launch);
	}
	
	public Launch getSpenDetachLaunch() {
		return spenSpenDetachLaunch;
	}
	
	public Launch getSpenAttachLaunch() {
		return spenSpenAttachLaunch;
	}

	/**
	 * Spen mode uses a fixed 100 instead of the scaled, user-adjusted gesture delta.
	 */
	public float getGraphicalGestureDelta(Context context) {
		if (VersionUtil.isSpenMode(context)) {
			return 100;
		} else {
			return getGestureDelta();
		}
	}

	public boolean getUnlockScreenOnDetach() {
		return unlockScreenOnDetach;
	}
	
	public void setUnlockOnDetach(Context context, boolean value) {
		this.unlockScreenOnDetach = value;
		save(context, "unlockScreenOnDetach", value);
	}

	public void setSpenDetachSoundTitle(Context context, String value) {
		this.spenDetachSoundTitle = value;
		save(context, "spenDetachSoundTitle", value);		
	}

	public void setSpenDetachRingtoneUri(Context context, String value) {
		this.spenDetachRingtoneUri = value;
		save(context, "spenDetachRingtoneUri", value);		
	}

	public void setSpenDetachMediaFile(Context context, String value) {
		this.spenDetachMediaFile = value;
		save(context, "spenDetachMediaFile", value);
	}

	public void setSpenAttachSoundTitle(Context context, String value) {
		this.spenAttachSoundTitle = value;
		save(context, "spenAttachSoundTitle", value);		
	}

	public void setSpenAttachRingtoneUri(Context context, String value) {
		this.spenAttachRingtoneUri = value;
		save(context, "spenAttachRingtoneUri", value);		
	}

	public void setSpenAttachMediaFile(Context context, String value) {
		this.spenAttachMediaFile = value;
		save(context, "spenAttachMediaFile", value);
	}

	public String getSpenDetachSoundTitle() {
		return spenDetachSoundTitle;
	}

	public String getSpenDetachRingtoneUri() {
		return spenDetachRingtoneUri;
	}

	public String getSpenDetachMediaFile() {
		return spenDetachMediaFile;
	}

	public String getSpenAttachSoundTitle() {
		return spenAttachSoundTitle;
	}

	public String getSpenAttachRingtoneUri() {
		return spenAttachRingtoneUri;
	}

	public String getSpenAttachMediaFile() {
		return spenAttachMediaFile;
	}

	public boolean isRunInLowProfile() { 
		return runInLowProfile;
	}

	public void setRunInLowProfile(boolean runInLowProfile) {
		// Low profile can be turned on only while runInLowProfileEnabled is set; otherwise the
		// flag becomes false whatever is passed.
		if (this.runInLowProfileEnabled) {
			this.runInLowProfile = runInLowProfile;
		} else {
			this.runInLowProfile = false;
		}
	}

	public boolean getRunInLowProfileEnabled() {
		return runInLowProfileEnabled;
	}

	public void setRunInLowProfileEnabled(Context context, boolean runInLowProfileEnabled) {
		this.runInLowProfileEnabled = runInLowProfileEnabled;
		save(context, "runInLowProfileEnabled", runInLowProfileEnabled);
	}

	public boolean getRestoreTouchInputOnScreenOff() {
		return true;
	}

	public void setRestoreTouchInputOnScreenOff(Context context, boolean restoreTouchInputOnScreenOff) {
		this.restoreTouchInputOnScreenOff = restoreTouchInputOnScreenOff;
		save(context, "restoreTouchInputOnScreenOff", restoreTouchInputOnScreenOff);
	}

	public boolean getStartOnBoot() {
		return startOnBoot;
		
	}

	public void setStartOnBoot(Context context, boolean startOnBoot) {
		this.startOnBoot = startOnBoot;
		save(context, "startOnBoot", startOnBoot);
	}

	public void setGesturesOnKeyboardEnabled(Context context, boolean value) {
		this.gesturesOnKeyboardEnabled = value;
		save(context, "gesturesOnKeyboardEnabled", value);		
	}

	public int getGestureSizeAdjustment() {
		return gestureSizeAdjustment;
	}

	/**
	 * getGestureDelta applies this value in tenths of the base gesture delta, as a growth when
	 * positive and a division when negative.
	 */
	public void setGestureSizeAdjustment(Context context, int value) {
		this.gestureSizeAdjustment = value;
		save(context, "gestureSizeAdjustment", value);
	}

	public boolean getGesturesOnKeyboardEnabled() {
		return false;
	}
	
}
