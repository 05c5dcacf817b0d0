/*
 * Reads folder definitions from a shared-preferences XML file at a fixed path, taking the text of
 * its first string element as a JSON array. Each array object becomes a Folder marked as imported.
 * Any failure is logged and the folders built so far are returned, so the result may be partial or
 * empty but is never null.
 */
package com.ralvaria.gc.launchpad;

import android.content.Context;

import com.ralvaria.folder.ExternalFolderProvider;
import com.ralvaria.folder.Folder;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.slf.SLF;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FolderImportManager implements ExternalFolderProvider {

	@Override
	public List<Folder> getFolders(Context context) {
		List<Folder> folders = new ArrayList<Folder>();
		try {
			String path = "/data/data/com.goodmooddroid.gesturecontrol/shared_prefs/folders.xml";
			String file = ProcessUtil.getFileAsString(context, path);
			SLF.d("parse: " + file);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(file));
			String rawJson = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only the first string element is used; later ones are ignored.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("string")) {
					parser.next();
					rawJson = parser.getText();
					break;
				}
				eventType = parser.next();
			}
			SLF.d("parsed: " + rawJson);
			if (rawJson != null) {
				// A JSON error stops the loop but keeps the folders already added.
				try {
					JSONArray array = new JSONArray(rawJson);
					for (int i = 0; i < array.length(); i++) {
						Folder folder = new Folder(0L, null);
						folder.fromJson(context, array.getJSONObject(i));
						folder.setImported(true);
						folders.add(folder);
					}
				} catch (JSONException e) {
					SLF.e("load folder", e);
				}
			}
		} catch (Exception e) {
			SLF.e("FolderImportManager.load", e);
		}
		return folders;
	}
}
