package com.ralvaria.gc.view;

import static com.ralvaria.Fixtures.clearStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditGraphicalGestureDialogTest {

	@Test
	public void recordedGestureKeepsPauseAndKeyboardChoices() throws Exception {
		// the dialog may be the first to ask for the settings
		clearStatic(PropertiesRepository.class, "instance");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditGraphicalGestureDialog dialog = new EditGraphicalGestureDialog(activity);
		dialog.show();
		// -1 prepares the dialog for a new gesture.
		dialog.prepare(-1);

		// a stroke drawn while recording, then kept
		dialog.moveTo(0, 100, 100);
		dialog.drawTo(0, 300, 100);
		dialog.drawTo(0, 300, 300);
		dialog.finishRecording();
		// Keeps the recording first. buttonSaveCustomGesture later saves the whole gesture with
		// the options set below.
		dialog.findViewById(R.id.buttonSaveRecording).performClick();
		((CheckBox) dialog.findViewById(R.id.checkBoxIgnorePause)).setChecked(true);
		((Spinner) dialog.findViewById(R.id.spinnerDisableOnKeyboard)).setSelection(TriStateEnum.FALSE.ordinal());
		dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();

		List<Gesture> gestures = GestureRepository.getInstance(activity).getCustomGestures(activity);
		CustomGesture saved = (CustomGesture) gestures.get(gestures.size() - 1);
		// GRAPHICAL shows that the recording was saved, not a path.
		assertEquals(Gesture.GestureType.GRAPHICAL, saved.getType());
		assertEquals(TriStateEnum.TRUE, saved.getActiveOnSuspension());
		assertEquals(TriStateEnum.FALSE, saved.getActiveOnKeyboard());

		// opened again over other values, the saved gesture shows its own
		((CheckBox) dialog.findViewById(R.id.checkBoxIgnorePause)).setChecked(false);
		((Spinner) dialog.findViewById(R.id.spinnerDisableOnKeyboard)).setSelection(TriStateEnum.TRUE.ordinal());
		// Reopening the saved gesture must overwrite the values set just above.
		dialog.prepare(gestures.size() - 1);
		assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxIgnorePause)).isChecked());
		assertEquals(TriStateEnum.FALSE.ordinal(), ((Spinner) dialog.findViewById(R.id.spinnerDisableOnKeyboard)).getSelectedItemPosition());
	}
}
