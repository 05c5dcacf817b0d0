/*
 * Caches lists of Launch entries per LaunchListType in memory, loading each list lazily from
 * PropertiesRepository on first access and writing it back on every change. getLaunchList fills
 * launchListMap through load, while addLaunch and remove edit the cached list and then call save.
 * save rewrites the stored set and drops the cached package set for that type, and getPackageSet
 * rebuilds it from the cached list on demand. A per-type timestamp records the last load or save.
 * convertToFolderManager moves stored launchpad lists into FolderManager folders, then empties
 * both caches so later reads reload.
 */
package com.ralvaria.gc.launch;

import android.content.Context;

import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Class used for saving/loading various lists of Launches in shared prefs
 */
public class LaunchListRepository {

	/**
	 * Single shared instance; the constructor is private, so getInstance is how other code obtains
	 * it.
	 */
	private static LaunchListRepository instance;
	
	private Map<LaunchListType, List<Launch>> launchListMap;
	/**
	 * Package names per type, built on demand by getPackageSet; save removes a type's entry so the
	 * next call rebuilds it from the current list.
	 */
	private Map<LaunchListType, Set<String>> launchListPackageMap;
	/**
	 * Milliseconds of the last load or save per type; getTimestamp reports -1 for a type never
	 * loaded or saved.
	 */
	private Map<LaunchListType, Long> timestampMap;
	
	private LaunchListRepository() {
		this.launchListMap = new HashMap<LaunchListType, List<Launch>>();
		this.launchListPackageMap = new HashMap<LaunchListType, Set<String>>();
		this.timestampMap = new HashMap<LaunchListType, Long>();
	}

	/**
	 * Orders the list in place by title text, in ascending String order, only when the type says
	 * it is sortable; other lists keep their stored order.
	 */
	private void sort(final Context context, LaunchListType type, List<Launch> launches) {
		if (type.isSortable()) {
			Collections.sort(launches, new Comparator<Launch>() {
				@Override
				public int compare(Launch o1, Launch o2) {
					return o1.getTitle(context).toString().compareTo(o2.getTitle(context).toString());
				}
			});
		}
	}
	
	public static synchronized LaunchListRepository getInstance() {
		if (instance == null) {
			instance = new LaunchListRepository();
		}
		return instance;
	}
	
	public boolean convertToFolderManager(Context context) {
		boolean converted = false;
		// Folder ids start from a different base in each mode and add the launchpad ordinal, e.g.
		// ordinal 2 gives -998, or -1998 when isSpenMode is true.
		long folderId = VersionUtil.isSpenMode(context) ? -2000L : -1000L;
		for (LaunchpadTypeEnum type : LaunchpadTypeEnum.values()) {
			List<Launch> launches = getLaunchList(context, type);
			if (launches != null && !launches.isEmpty()) {
				SLF.d("converting launchpad: " + type);
				long newFolderId = folderId + type.ordinal();
				FolderManager.add(context, newFolderId, type.name()).getItems().addAll(launches);
				FolderManager.save(context);
				SLF.d("converted launchpad:" + type + " items:" + launches.size());
				// The stored list for this type is cleared once its items are in the folder, so a
				// later call finds nothing left to convert. An empty list rather than none, so that
				// CENTER does not fall back to the older launchPad list again.
				PropertiesRepository.getInstance(context).saveLaunchList(context, type, new HashSet<String>());
				converted = true;
			}
		}
		// Both caches are emptied so the next getLaunchList reloads from storage, which now holds
		// empty sets for converted types; timestamps are kept.
		this.launchListMap.clear();
		this.launchListPackageMap.clear();
		return converted;
	}
	
	private void load(Context context, LaunchListType type) {
		if (launchListMap == null) {
			launchListMap = new HashMap<LaunchListType, List<Launch>>();
		}
		List<Launch> launchList = launchListMap.get(type);
		if (launchList == null) {
			launchList = new ArrayList<Launch>();
			launchListMap.put(type, launchList);
		}
		Set<String> loadedList = PropertiesRepository.getInstance(context).loadLaunchList(
				context, type);
		if (loadedList != null) {
			// Entries are ordered by the integer fromURI returns; if two entries return the same
			// integer, only the one put last survives.
			Map<Integer, Launch> sortedMap = new TreeMap<Integer, Launch>();
			for (String uri : loadedList) {
				// An entry whose parsing throws is skipped, so one bad string does not stop the
				// rest from loading.
				try {
					Launch launch = new Launch(null);
					sortedMap.put(launch.fromURI(uri), launch);
				} catch (Exception e) {
				}
			}
			launchList.addAll(sortedMap.values());
		}
		// The sort runs after the stored order is restored, so for sortable types title order
		// wins.
		sort(context, type, launchList);
		updateTimestamp(type);
	}
	
	/**
	 * Returns the live cached list, so a caller's edits change the cache directly; a null type
	 * yields an immutable empty list.
	 */
	public List<Launch> getLaunchList(Context context, LaunchListType type) {
		if (type == null) {
			return Collections.emptyList();
		}
		if (!launchListMap.containsKey(type)) {
			load(context, type);
		}
		return launchListMap.get(type);
	}
	
	public Set<String> getPackageSet(Context context, LaunchListType type) {
		// The set returned is the cached one itself, valid until the next save or
		// convertToFolderManager.
		Set<String> packageSet = launchListPackageMap.get(type);
		if (packageSet == null) {
			packageSet = new HashSet<String>();
			for (Launch launch : getLaunchList(context, type)) {
				packageSet.add(launch.getApplicationPackage());
			}
			launchListPackageMap.put(type, packageSet);
		}
		return packageSet;
	}
	
	public void addLaunch(Context context, LaunchListType type, Launch launch) {
		getLaunchList(context, type).add(launch);
		// Sorting before saving means the positions written by save follow title order for
		// sortable types.
		sort(context, type, getLaunchList(context, type));
		save(context, type);
	}
	
	public void save(Context context, LaunchListType type) {
		launchListPackageMap.remove(type);
		Set<String> uriSet = new HashSet<String>();
		// Written as "on|TYPE|title|icon|data", the form load reads, with on the list position so
		// that load keeps the order.
		for (Launch launch : getLaunchList(context, type)) {
			CharSequence title = launch.getTitle(context, false);
			// A missing title, icon data or data is written as an empty field, so every entry
			// keeps five fields.
			uriSet.add(uriSet.size() + "|" + launch.getType() + "|" + (title != null ? title : "") + "|"
					+ (launch.getIconData() != null ? launch.getIconData() : "") + "|"
					+ (launch.getData() != null ? launch.getData() : ""));
		}
		PropertiesRepository props = PropertiesRepository.getInstance(context);
		props.saveLaunchList(context, type, uriSet);
		updateTimestamp(type);
	}
	
	public void remove(Context context, LaunchListType type, Launch launch) {
		// List.remove drops only the first element equal to launch; the list is saved even when
		// nothing matched.
		getLaunchList(context, type).remove(launch);
		save(context, type);
	}
	
	public long getTimestamp(LaunchListType type) {
		Long ts = timestampMap.get(type);
		return ts != null ? ts : -1;
	}
	
	public void updateTimestamp(LaunchListType type) {
		timestampMap.put(type, System.currentTimeMillis());
	}
}
