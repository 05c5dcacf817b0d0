package com.ralvaria.folder;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's folders, stored as one JSON array string in the prefs file "folders" (the format
 * FolderImportManager reads from the other app), followed by the provider's folders, which are
 * flagged imported and never stored here.
 */
public class FolderManager {

	private static final String PREFS_NAME = "folders";
	private static final String KEY_FOLDERS = "folders";

	/**
	 * Loaded on first use; null until then.
	 */
	private static List<Folder> folders;
	private static ExternalFolderProvider provider;

	/**
	 * Returns the live list: adapters and callers change it in place, and save writes it.
	 */
	public static List<Folder> getFolders(Context context) {
		if (folders == null) {
			folders = new ArrayList<Folder>();
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String rawJson = prefs.getString(KEY_FOLDERS, null);
			if (rawJson != null) {
				try {
					JSONArray array = new JSONArray(rawJson);
					for (int i = 0; i < array.length(); i++) {
						// Placeholder id and name; fromJson replaces both.
						Folder folder = new Folder(0L, null);
						folder.fromJson(context, array.getJSONObject(i));
						folders.add(folder);
					}
				} catch (JSONException e) {
					SLF.e("FolderManager.load", e);
				}
			}
			// The provider flags its folders imported, so save leaves them out.
			if (provider != null) {
				// Appended after the local folders, so list positions past the last local folder
				// belong to the provider.
				folders.addAll(provider.getFolders(context));
			}
		}
		return folders;
	}

	/**
	 * Returns null when no folder has this id.
	 */
	public static Folder getFolder(Context context, long id) {
		// Returns the first match, so a local folder wins over a provider folder with the same id.
		for (Folder folder : getFolders(context)) {
			if (folder.getId() == id) {
				return folder;
			}
		}
		return null;
	}

	/**
	 * The id starts from the current time, so it is positive (legacy ids are negative) and
	 * unlikely to meet an id the provider's app gave; it is raised past any id in use. Does not
	 * save.
	 */
	public static Folder add(Context context, String name) {
		long id = System.currentTimeMillis();
		// Example: if ids t and t+1 are in use, t being the current time, the new id is t+2.
		while (getFolder(context, id) != null) {
			id++;
		}
		return add(context, id, name);
	}

	/**
	 * Appends a folder with the given id. Does not save.
	 */
	public static Folder add(Context context, long id, String name) {
		Folder folder = new Folder(id, name);
		getFolders(context).add(folder);
		return folder;
	}

	/**
	 * Removes by list position. Does not save.
	 */
	public static void remove(Context context, int position) {
		// The position counts imported folders too. Removing one lasts only until the list is
		// loaded again.
		getFolders(context).remove(position);
	}

	/**
	 * Writes the local folders in list order; imported folders are left out.
	 */
	public static void save(Context context) {
		try {
			JSONArray array = new JSONArray();
			for (Folder folder : getFolders(context)) {
				if (!folder.isImported()) {
					array.put(folder.toJson());
				}
			}
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// commit writes before returning, on the calling thread.
			prefs.edit().putString(KEY_FOLDERS, array.toString()).commit();
		} catch (JSONException e) {
			SLF.e("FolderManager.save", e);
		}
	}

	/**
	 * Drops the loaded list, so the next getFolders loads it again with this provider's folders.
	 */
	public static void setProvider(ExternalFolderProvider provider) {
		FolderManager.provider = provider;
		// Unsaved changes to the dropped list are lost; call save first to keep them.
		folders = null;
	}
}
