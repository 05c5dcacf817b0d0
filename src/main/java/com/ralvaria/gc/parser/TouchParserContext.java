package com.ralvaria.gc.parser;

import android.content.Context;
import android.view.View;

import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the input devices from the reader's "getevent -p" output and chooses the multitouch device
 * and its parser. GlobalTouchObserverThread fills it at each start; the others only read it.
 */
public class TouchParserContext {

	private static final String S_PEN_DEVICE = "sec_e-pen";

	private static AbstractEventParser parser;

	private static EventParser.ParserEnum parserName;

	private static String detectedMultitouchDevice;

	private static String detectedMultitouchDeviceFile;

	/**
	 * One instance, updated in place, because a settings adapter keeps it as its backing list.
	 */
	private static final List<String> detectedDevices = new ArrayList<String>();

	/**
	 * Device file to device name, in listing order.
	 */
	private static final Map<String, String> detectedDevicesMap = new LinkedHashMap<String, String>();

	private static final Map<String, List<String>> deviceProperties = new HashMap<String, List<String>>();

	private static volatile boolean finishedListingDevices;

	/**
	 * Reads the listing up to the "---" line or the end of the stream. Each "add device N: <file>"
	 * starts a device, its "name:" line names it, and its other lines are its properties.
	 */
	public static void listDevices(DataInputStream in) throws IOException {

		// Readers see false while the listing is read, and true only once the new lists are in
		// place.
		finishedListingDevices = false;
		// Collected into local lists and copied at the end, so the shared lists keep the previous
		// listing until the new one is complete.
		List<String> names = new ArrayList<String>();
		Map<String, String> files = new LinkedHashMap<String, String>();
		Map<String, List<String>> properties = new HashMap<String, List<String>>();
		String file = null;
		List<String> current = null;
		String line;
		while ((line = in.readLine()) != null && !line.equals("---")) {

			SLF.devices("device: ", line);
			if (line.startsWith("add device")) {

				// For example "add device 1: /dev/input/event2" gives the file
				// "/dev/input/event2".
				file = line.substring(line.indexOf(':') + 1).trim();
				current = new ArrayList<String>();
			} else if (line.trim().startsWith("name:") && file != null) {

				// The name is the text between the first and last quote, e.g. name: "sec_e-pen"
				// gives sec_e-pen.
				String name = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
				names.add(name);
				files.put(file, name);
				// Two devices with one name share this entry, and the later one's properties
				// replace the earlier's.
				properties.put(name, current);
			} else if (current != null) {

				// Lines both before and after the name line go into the same list, since current
				// is the list stored under the name.
				current.add(line);
			}
		}

		// Cleared and refilled rather than replaced, so the adapter that holds this list sees the
		// new listing.
		detectedDevices.clear();
		detectedDevices.addAll(names);
		detectedDevicesMap.clear();
		detectedDevicesMap.putAll(files);
		deviceProperties.clear();
		deviceProperties.putAll(properties);
		finishedListingDevices = true;
	}

	/**
	 * Chooses the device and parser set in device setup when detection is overridden, otherwise
	 * (or for the part left unset) the detected ones: in S Pen mode the S Pen device with SPEN,
	 * else the first device with slots (ICS_DEFAULT) or, failing that, with multitouch positions
	 * (HC_DEFAULT). Returns the new parser, or null when no device or parser was found.
	 */
	public static AbstractEventParser chooseParser(Context context, View.OnTouchListener listener) {

		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		boolean override = prop.getOverrideMultitouchDevice();
		boolean spenMode = VersionUtil.isSpenMode(context);

		String device = null;
		// An override naming a device missing from this listing falls back to detection.
		if (override && deviceProperties.containsKey(prop.getOverrideMultitouchDeviceName())) {

			device = prop.getOverrideMultitouchDeviceName();
		} else if (spenMode) {

			// In S Pen mode without the pen device, device stays null and no parser is made.
			if (deviceProperties.containsKey(S_PEN_DEVICE)) {

				device = S_PEN_DEVICE;
			}
		} else {

			// Slots win across the whole list before positions are tried. Within each pass, the
			// first device in listing order wins.
			for (String name : detectedDevices) {

				if (getParserName(name) == EventParser.ParserEnum.ICS_DEFAULT) {

					device = name;
					break;
				}
			}
			if (device == null) {

				for (String name : detectedDevices) {

					if (getParserName(name) == EventParser.ParserEnum.HC_DEFAULT) {

						device = name;
						break;
					}
				}
			}
		}

		EventParser.ParserEnum name = EventParser.ParserEnum.NOT_DETECTED;
		// The parser override applies whenever override is on, even to a detected device. null or
		// NOT_DETECTED keeps the detected parser.
		if (override && prop.getOverrideEventParserName() != null && prop.getOverrideEventParserName() != EventParser.ParserEnum.NOT_DETECTED) {

			name = prop.getOverrideEventParserName();
		} else if (device != null) {

			// In S Pen mode a found device always gets SPEN, even one chosen by override.
			name = spenMode ? EventParser.ParserEnum.SPEN : getParserName(device);
		}

		detectedMultitouchDevice = device;
		detectedMultitouchDeviceFile = null;
		// The file is found by the device's name. With duplicate names, it is the first such file
		// in listing order.
		for (Map.Entry<String, String> entry : detectedDevicesMap.entrySet()) {

			if (entry.getValue().equals(device)) {

				detectedMultitouchDeviceFile = entry.getKey();
				break;
			}
		}
		parserName = name;
		// Cleared first, so a failed construction leaves null rather than the previous parser.
		parser = null;
		if (device != null && name.getParserClass() != null) {

			try {

				// Each parser class needs a public constructor taking (Context,
				// View.OnTouchListener).
				parser = name.getParserClass().getConstructor(Context.class, View.OnTouchListener.class).newInstance(context, listener);
			} catch (Exception e) {

				SLF.e("chooseParser", e);
			}
		}
		SLF.v("Multitouch device: " + device + " " + detectedMultitouchDeviceFile + " parser: " + name);
		return parser;
	}

	/**
	 * ICS_DEFAULT for a device with slots (ABS 002f), HC_DEFAULT for one with multitouch positions
	 * (ABS 0035 and 0036) but no slots, otherwise NOT_DETECTED.
	 */
	private static EventParser.ParserEnum getParserName(String device) {

		// A device with both slots and positions counts as ICS_DEFAULT.
		if (hasAbs(device, "002f")) {

			return EventParser.ParserEnum.ICS_DEFAULT;
		}
		if (hasAbs(device, "0035") && hasAbs(device, "0036")) {

			return EventParser.ParserEnum.HC_DEFAULT;
		}
		return EventParser.ParserEnum.NOT_DETECTED;
	}

	/**
	 * An ABS property line reads "<code>  : value 0, min 0, max 719, ...".
	 */
	private static boolean hasAbs(String device, String code) {

		// The device must be in deviceProperties. The callers pass only names from the listing.
		for (String property : deviceProperties.get(device)) {

			// For example "    002f  : value 0, min 0, max 9" matches code 002f. The \b keeps the
			// code from matching inside a longer hex number such as 1002f.
			if (property.matches(".*\\b" + code + "\\s+: value.*")) {

				return true;
			}
		}
		return false;
	}

	public static AbstractEventParser getParser() {

		return parser;
	}

	public static EventParser.ParserEnum getParserName() {

		return parserName;
	}

	public static String getDetectedMultitouchDevice() {

		return detectedMultitouchDevice;
	}

	public static String getDetectedMultitouchDeviceFile() {

		return detectedMultitouchDeviceFile;
	}

	public static List<String> getDetectedDevices() {

		return detectedDevices;
	}

	public static Map<String, String> getDetectedDevicesMap() {

		return detectedDevicesMap;
	}

	public static List<String> getDeviceProperties(String deviceName) {

		return deviceProperties.get(deviceName);
	}

	public static boolean isFinishedListingDevices() {

		return finishedListingDevices;
	}
}
