package com.ralvaria.gc.view;

import static com.ralvaria.Fixtures.clearStatic;
import static com.ralvaria.Fixtures.addLauncherApp;
import static com.ralvaria.Fixtures.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GestureSelectionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditGestureFragmentTest {

	@Test
	public void pickedApplicationIsSavedOnTheGesture() throws Exception {
		// Robolectric keeps the repository singleton across tests: load it again from the prefs.
		reloadRepository();
		// visible() attaches the views, so the list rows exist as children that can be clicked.
		GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().visible().get();
		addLauncherApp(activity, "com.example.alpha", "Alpha");
		addLauncherApp(activity, "com.example.beta", "Beta");
		// Runs the queued main-thread work, including the two added apps, before any clicking.
		shadowOf(Looper.getMainLooper()).idle();

		// the first gesture's row opens the editor, its Action row the add launch dialog
		ListView gestures = (ListView) activity.findViewById(R.id.gesture_list);
		gestures.performItemClick(gestures.getChildAt(0), 0, gestures.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		EditGestureFragment editor = (EditGestureFragment) activity.getFragmentManager()
				.findFragmentById(R.id.container);
		// The Action row opens the add-launch dialog, which is then looked up by its tag.
		clickItem((ListView) editor.getView().findViewById(android.R.id.list), editor.findPreference("keyAction"));
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
				.findFragmentByTag("addLaunchDialogFragment");
		// Application, then the second of the two made-up launcher apps
		ListView list = (ListView) dialog.getView().findViewById(R.id.list);
		clickItem(list, LaunchTypeEnum.APPLICATION);
		for (int i = 0; i < list.getCount(); i++) {
			// The row is found by its label, so the app's position in the list does not matter.
			if ("Beta".equals(((ResolveInfo) list.getItemAtPosition(i)).nonLocalizedLabel)) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).clickMenuItem(R.id.action_save);
		shadowOf(Looper.getMainLooper()).idle();

		// Reloaded from the prefs so the check sees what was saved, not the copy held in memory.
		reloadRepository();
		// Index 0 is the gesture edited above.
		Launch launch = GestureRepository.getInstance(activity).getCustomGestures(activity).get(0).getLaunch();
		assertEquals(LaunchTypeEnum.APPLICATION, launch.getType());
		assertEquals("com.example.beta", launch.getApplicationPackage());
	}

	@Test
	public void newGestureSavedWithoutPathIsStored() throws Exception {
		reloadRepository();
		GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Counted first, because the repository may already hold gestures.
		int count = GestureRepository.getInstance(activity).getCustomGestures(activity).size();

		// the add button opens the editor for a new gesture; Save before any path is picked
		activity.findViewById(R.id.add_gesture_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Save is pressed before any path is set and must still store the gesture.
		shadowOf(activity).clickMenuItem(R.id.action_save);
		shadowOf(Looper.getMainLooper()).idle();

		reloadRepository();
		// Exactly one more gesture after reloading from the prefs.
		assertEquals(count + 1, GestureRepository.getInstance(activity).getCustomGestures(activity).size());
	}

	/** Recreated in the editor (e.g. on rotation): Save changes the edited gesture, with the edits made before. */
	@Test
	public void editsMadeBeforeRecreationAreSavedOnTheEditedGesture() throws Exception {
		reloadRepository();
		ActivityController<GestureActivity> controller = Robolectric.buildActivity(GestureActivity.class).setup().visible();
		List<Gesture> gestures = GestureRepository.getInstance(controller.get()).getCustomGestures(controller.get());
		int count = gestures.size();
		// Kept so the check can tell the click flipped the value rather than set a fixed one.
		boolean enabled = gestures.get(0).isEnabled();
		EditGestureFragment editor = editFirstGesture(controller.get());
		clickItem(preferenceList(editor), editor.findPreference("keyEnabled"));

		// recreate() destroys and rebuilds the activity. The edit made before it must survive into
		// the save.
		controller.recreate();
		save(controller.get());

		gestures = GestureRepository.getInstance(controller.get()).getCustomGestures(controller.get());
		// Same count: Save changed the edited gesture and did not add a new one.
		assertEquals(count, gestures.size());
		assertNotEquals(enabled, gestures.get(0).isEnabled());
	}

	/** Recreated on the advanced options: the screen comes back, and a switch changed there is saved on the gesture. */
	@Test
	public void advancedOptionsChangedAcrossRecreationAreSavedOnTheGesture() throws Exception {
		reloadRepository();
		ActivityController<GestureActivity> controller = Robolectric.buildActivity(GestureActivity.class).setup().visible();
		boolean showToast = GestureRepository.getInstance(controller.get()).getCustomGestures(controller.get()).get(0).getShowToast();
		EditGestureFragment editor = editFirstGesture(controller.get());
		clickItem(preferenceList(editor), editor.findPreference("keyAdvancedOptions"));
		shadowOf(Looper.getMainLooper()).idle();
		GestureAdvancedPreferencesFragment advanced = (GestureAdvancedPreferencesFragment) controller.get()
				.getFragmentManager().findFragmentById(R.id.container);
		clickItem(preferenceList(advanced), advanced.findPreference("keyShowToast"));

		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation the container must again hold the advanced screen, not the editor.
		assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.container) instanceof GestureAdvancedPreferencesFragment);
		// Up goes back to the editor, where Save is then pressed.
		shadowOf(controller.get()).clickMenuItem(android.R.id.home);
		save(controller.get());

		assertNotEquals(showToast, GestureRepository.getInstance(controller.get())
				.getCustomGestures(controller.get()).get(0).getShowToast());
	}

	/** Recreated while composing a path: the path so far is kept, and a direction tapped then is added to it. */
	@Test
	public void pathComposedAcrossRecreationIsSavedOnTheGesture() throws Exception {
		reloadRepository();
		ActivityController<GestureActivity> controller = Robolectric.buildActivity(GestureActivity.class).setup().visible();
		EditGestureFragment editor = editFirstGesture(controller.get());
		clickItem(preferenceList(editor), editor.findPreference("keyGesturePath"));
		// The row at PATH_GESTURE's ordinal picks the path editor from the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getListView()
				.performItemClick(null, GestureSelectionEnum.PATH_GESTURE.ordinal(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Only UP and RIGHT end up in the path, so pressing buttonC leaves no direction in it.
		controller.get().findViewById(R.id.buttonC).performClick();
		controller.get().findViewById(R.id.imageButtonU).performClick();

		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapped after recreation, this must be appended after UP rather than start a new path.
		controller.get().findViewById(R.id.imageButtonR).performClick();
		// Done hands the path back to the editor before Save.
		shadowOf(controller.get()).clickMenuItem(R.id.action_done);
		shadowOf(Looper.getMainLooper()).idle();
		save(controller.get());

		assertEquals(Arrays.asList(Direction.UP, Direction.RIGHT), ((CustomGesture) GestureRepository
				.getInstance(controller.get()).getCustomGestures(controller.get()).get(0)).getGesturePath());
	}

	/** The first gesture's row opens the editor. */
	private static EditGestureFragment editFirstGesture(GestureActivity activity) {
		// Idles first so the list is filled before its first row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView gestures = (ListView) activity.findViewById(R.id.gesture_list);
		gestures.performItemClick(gestures.getChildAt(0), 0, gestures.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		return (EditGestureFragment) activity.getFragmentManager().findFragmentById(R.id.container);
	}

	private static ListView preferenceList(android.app.Fragment fragment) {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** Presses Save in the editor and loads the repository again. */
	private static void save(GestureActivity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).clickMenuItem(R.id.action_save);
		shadowOf(Looper.getMainLooper()).idle();
		// Reloaded so the caller reads the gestures as saved in the prefs.
		reloadRepository();
	}

	private static void reloadRepository() throws Exception {
		// Drops the singleton, so the next getInstance loads from the prefs again.
		clearStatic(GestureRepository.class, "instance");
	}
}
