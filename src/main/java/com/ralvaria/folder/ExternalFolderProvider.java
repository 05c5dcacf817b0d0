package com.ralvaria.folder;

import android.content.Context;

import java.util.List;

/**
 * Supplies folders kept by another app. FolderManager lists them flagged imported.
 */
public interface ExternalFolderProvider {

	/**
	 * Return folders flagged imported; FolderManager.save stores any that are not.
	 */
	List<Folder> getFolders(Context context);
}
