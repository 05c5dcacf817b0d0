package com.ralvaria.gc.view;

import static com.ralvaria.Fixtures.clickPreference;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.OpenableColumns;

import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SpenSettingPreferencesFragmentTest {

	/** A documents provider: it names its files but has no file path (no _data column). */
	public static class Documents extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Whatever the projection asks for, there is only a DISPLAY_NAME column. It holds the
			// URI's last segment, so "ding.mp3" for the test's sound.
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The same type for every URI.
			return "audio/mpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is written. The test only queries.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A custom detach sound picked from a provider without file paths is kept, named by its URI. */
	@Test
	public void customSoundFromDocumentsProviderIsKept() {
		// The authority has to match the one in the sound URI below, or the query finds no
		// provider.
		ShadowContentResolver.registerProviderInternal("com.example.documents", new Documents());
		Uri sound = Uri.parse("content://com.example.documents/document/ding.mp3");
		GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().visible().get();
		// the S Pen settings item of the gesture list's menu (shown in S Pen mode)
		shadowOf(activity).clickMenuItem(R.id.action_spen_settings);
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
		clickPreference(settings.getPreferenceScreen(), "keySpenDetachSound");
		// Custom sound, then the picked file comes back
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// Answers the picker activity the fragment started, as if the user had chosen the file.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(sound));

		// The summary comes from DISPLAY_NAME, since the provider has no file path.
		assertEquals("ding.mp3", settings.findPreference("keySpenDetachSound").getSummary());
		// The full content URI string is stored, not a path.
		assertEquals(sound.toString(), PropertiesRepository.getInstance(activity).getSpenDetachMediaFile());
	}
}
