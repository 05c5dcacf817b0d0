package com.ralvaria.folder;

import android.content.Context;

import com.ralvaria.gc.launch.Launch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named launchpad folder holding an ordered list of launches. Imported folders come from an
 * ExternalFolderProvider and are never saved by FolderManager.
 */
public class Folder {

	private long id;
	private String name;
	private List<Launch> items = new ArrayList<Launch>();
	/**
	 * Not written by toJson, so a folder read back from the prefs is never imported.
	 */
	private boolean imported;

	public Folder(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The live list: changes are kept until FolderManager.save writes them.
	 */
	public List<Launch> getItems() {
		return items;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);
		JSONArray itemsJson = new JSONArray();
		for (Launch launch : items) {
			itemsJson.put(launch.toJson());
		}
		json.put("items", itemsJson);
		return json;
	}

	/**
	 * Reads what toJson writes. The items replace any held before.
	 */
	public void fromJson(Context context, JSONObject json) throws JSONException {
		// A missing "id" or "name" throws before anything changes. A missing "items" throws after
		// id and name are replaced and the old items cleared.
		id = json.getLong("id");
		name = json.getString("name");
		items.clear();
		JSONArray itemsJson = json.getJSONArray("items");
		for (int i = 0; i < itemsJson.length(); i++) {
			Launch launch = new Launch(null);
			launch.fromJson(itemsJson.getJSONObject(i));
			items.add(launch);
		}
	}
}
