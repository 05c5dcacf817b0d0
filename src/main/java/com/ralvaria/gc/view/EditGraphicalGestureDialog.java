/*
 * Records a drawn gesture path, lets the user test new strokes against it, and edits the gesture's
 * settings before storing it in the gesture repository. The dialog switches between a record
 * layout (modes RECORD and TEST) and a detail layout (DETAILS). While the record layout is shown,
 * the dialog registers itself with the current touch parser, which sends pointer events to moveTo,
 * drawTo and finishRecording. Points collect in the path stack, and a finished path of two or more
 * points becomes gestureTemplate. The save-recording button copies that template to
 * savedGestureTemplate, and saveGesture writes savedGestureTemplate into the gesture. prepare uses
 * views looked up in onCreate, so the content view must exist before it runs.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.gesture.GraphicalGesturePathStack;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to record, test and edit a graphical gesture.
 */
public class EditGraphicalGestureDialog extends Dialog implements GraphicalGesturePathListener{
	/**
	 * RECORD waits for a new path, TEST compares each new path with gestureTemplate, and DETAILS
	 * shows the settings form.
	 */
	private enum Mode {RECORD, TEST, DETAILS};
	/**
	 * Template from the latest accepted path, or restored from savedGestureTemplate by the path
	 * button; this is the template TEST compares against.
	 */
	private ContinuousGestureRecognizer.Template gestureTemplate;
	/**
	 * Committed template: prepare loads it from the edited gesture, and saveGesture refuses to
	 * store a gesture without it or with no points in it.
	 */
	private ContinuousGestureRecognizer.Template savedGestureTemplate;
	private Context context;
	private Activity activity;
	private IconResizer resizer;
	/**
	 * Gesture being edited, or null when adding; saveGesture updates this same instance in place.
	 */
	private CustomGesture editGesture;
	/**
	 * Action to assign on save; prepare resets it to null, and while it stays null saveGesture
	 * leaves the gesture's existing launch untouched.
	 */
	protected Launch launch;
	/**
	 * Null until the first setMode call, which treats null as not being in the record layout.
	 */
	private Mode mode;
	/**
	 * Gathers pointer points between moveTo/drawTo calls and finishRecording; the constructor
	 * builds it with the graphical gesture delta from the properties.
	 */
	private GraphicalGesturePathStack path;
	private GestureImageView imageViewGestureRecord;
	
    public EditGraphicalGestureDialog(Activity activity) {
    	super(activity);
		path=new GraphicalGesturePathStack(PropertiesRepository.getInstance(activity).getGraphicalGestureDelta(activity));
		this.activity=activity;
		this.context=activity;
		resizer=new IconResizer(activity);
    }


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_graphical_gesture_dialog);

		setTitle("Create Gesture");
		
		((Button) findViewById(R.id.buttonGesturePath)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning to the path view drops any unsaved tested path: the committed template
				// is shown again, and if there is none a fresh recording starts.
				gestureTemplate=savedGestureTemplate;
				imageViewGestureRecord.setGesture(savedGestureTemplate);
				imageViewGestureRecord.postInvalidate();
				setMode(savedGestureTemplate!=null ? Mode.TEST : Mode.RECORD);
			}
		});
		
		((Button) findViewById(R.id.buttonAction)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launch picker is a dialog owned by the activity and identified by the enum
				// ordinal.
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});
		
		
		((Button) findViewById(R.id.buttonCancelCustomGesture)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dismiss();
			}
		});

		((Button) findViewById(R.id.buttonSaveCustomGesture)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close only if the gesture was saved
				if(saveGesture()) {
					// The list is refreshed before closing so that the saved gesture shows up in
					// it.
					CustomGesturesFragment.notifyDataSetChanged();
					dismiss();
				}
			}
		});

		
		((Spinner) findViewById(R.id.triggerSpinner)).setAdapter(new ArrayAdapter<MessageContainer<TriggerEnum>>(activity, android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, TriggerEnum.values())) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Adds drawable padding to the row's text view; the dropdown reuses this method,
				// so both get the same look.
				View view=super.getView(position, convertView, parent);
				((TextView) view.findViewById(android.R.id.text1)).setCompoundDrawablePadding(10);
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Dropdown rows get the same setup as the closed spinner.
				return getView(position, convertView, parent);
			}
		});

		imageViewGestureRecord=(GestureImageView)findViewById(R.id.imageViewGestureRecord);
		((Button) findViewById(R.id.buttonStartRecording)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(Mode.RECORD);
			}
		});
		
		((Button) findViewById(R.id.buttonSaveRecording)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// temporarily save
				savedGestureTemplate= mode != Mode.RECORD ? gestureTemplate : null;
				// Switching to DETAILS does not unregister the listener, which is why the parser
				// is told to stop recording explicitly below.
				setMode(Mode.DETAILS);
				// cancel any ongoing recording
				if(TouchParserContext.getParser()!=null) TouchParserContext.getParser().recordGesture(null);				
				((GestureImageView)findViewById(R.id.imageViewGesturePreview)).setGesture(savedGestureTemplate);
			}
		});

		((Button) findViewById(R.id.buttonCancelRecording)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as saving the recording, but the whole dialog then closes instead of only
				// the record layout.
				setMode(Mode.DETAILS);
				// cancel any ongoing recording
				if(TouchParserContext.getParser()!=null) TouchParserContext.getParser().recordGesture(null);
				dismiss();
			}
		});
		
		((Spinner) findViewById(R.id.spinnerDisableOnKeyboard)).setAdapter(new ArrayAdapter<MessageContainer<TriStateEnum>>(activity, android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, TriStateEnum.values())));
		
		// hide the keyboard option in S Pen mode
		if(VersionUtil.isSpenMode(activity)) {
			findViewById(R.id.layoutDisableOnKeyboard).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Layouts change only when moving between the record layout and DETAILS; going from RECORD to
	 * TEST keeps the layout. Each entry into RECORD or TEST registers this dialog as the parser's
	 * listener again, while DETAILS leaves the unregistering to callers.
	 */
	private void setMode(Mode mode) {
		if (mode==Mode.RECORD || mode==Mode.TEST) {
			if(!(this.mode==Mode.RECORD || this.mode==Mode.TEST)) {
				findViewById(R.id.detailLayout).setVisibility(View.GONE);
				findViewById(R.id.recordLayout).setVisibility(View.VISIBLE);
			}
			// Starting a recording clears the drawn preview and any half-collected points; TEST
			// keeps them, so the tested gesture stays visible.
			if(mode==Mode.RECORD) {
				imageViewGestureRecord.resetGesture();
				path.reset();
			}
			if(TouchParserContext.getParser()!=null) TouchParserContext.getParser().recordGesture(this);
			updateInfoText(mode);
		} else {
			findViewById(R.id.detailLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.recordLayout).setVisibility(View.GONE);
		}
		// Stored last, so the checks above compare against the previous mode; for example, going
		// from TEST to RECORD leaves the layouts as they are.
		this.mode=mode;
	}
	
	private void updateInfoText(final Mode mode) {
		// Posted to the UI thread, so the info text can be updated from whichever thread calls
		// setMode.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        TextView tv=(TextView)findViewById(R.id.textViewInfo);
		        if (mode==Mode.RECORD) {
		        	tv.setText(R.string.info_gesture_recording);
		        	tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_recording, 0, 0, 0);
		        } else {
		        	tv.setText(R.string.info_gesture_testing);
		        	tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_testing, 0, 0, 0);
		        }
			}
		});
	}

	/**
	 * Prepares common default values for all dialog fields.
	 * @param editGestureIndex index of the gesture to edit, negative to add a new one
	 */
	public void prepare(int editGestureIndex) {
		Display display=PropertiesRepository.getInstance(context).getDisplay();
    	// Gives the record view at least the size of the display.
    	imageViewGestureRecord.setMinimumWidth(DisplayUtil.getWidth(display));
    	imageViewGestureRecord.setMinimumHeight(DisplayUtil.getHeight(display));

    	
		// The index points into the repository's custom gesture list; an index past its end
		// throws, and an entry that is not a CustomGesture fails the cast.
		editGesture=editGestureIndex>=0 ? (CustomGesture) GestureRepository.getInstance(activity).getCustomGestures(getContext()).get(editGestureIndex) : null;
		boolean addGesture=editGesture==null;

		
		
		// A new gesture opens straight on recording, and an edited one opens on its details.
		setMode(addGesture ? Mode.RECORD : Mode.DETAILS);
		
		// scroll edit gesture dialog to top
		((ScrollView)findViewById(R.id.detailLayout)).scrollTo(0, 0);
		
		((CheckBox) findViewById(R.id.checkBoxGestureEnabled)).setChecked(addGesture || editGesture.isEnabled());
		
		// A new gesture starts with this box unchecked; an edited one shows its own setting.
		CheckBox checkBoxIgnorePause=(CheckBox) findViewById(R.id.checkBoxIgnorePause);
		if(addGesture) {
			checkBoxIgnorePause.setChecked(false);
		} else {
			checkBoxIgnorePause.setChecked(editGesture.isActiveOnSuspension());
		}
		
		Spinner spinnerDisableOnKeyboard=((Spinner) findViewById(R.id.spinnerDisableOnKeyboard));
		// The position doubles as the TriStateEnum ordinal, matching how the adapter was built;
		// new gestures take the first value.
		spinnerDisableOnKeyboard.setSelection(addGesture ? 0 : editGesture.getActiveOnKeyboard().ordinal());
		
		// trigger
		savedGestureTemplate=addGesture ? null : editGesture.getGraphicalGestureTemplate();
		// Any tested template from an earlier session is dropped, so the path button shows only
		// the committed template.
		gestureTemplate=null;
		imageViewGestureRecord.setGesture(savedGestureTemplate);
		((GestureImageView)findViewById(R.id.imageViewGesturePreview)).setGesture(savedGestureTemplate);
		((Spinner) findViewById(R.id.triggerSpinner)).setSelection(addGesture ? 0 : editGesture.getStartingZones()[0].ordinal());
		
		Button buttonAction=(Button) findViewById(R.id.buttonAction);
		// Cleared so that a launch picked for an earlier gesture is not carried over to this one.
		launch=null;
		Launch currentLaunch= addGesture ? null : editGesture.getLaunch();
		// The button shows the current action's title and a resized icon, or a prompt when there
		// is no action.
		if(currentLaunch!=null) {
			buttonAction.setText(currentLaunch.getTitle(activity));
			buttonAction.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(currentLaunch.getIconDrawable(activity)), null, null, null);
		}
		else {
			buttonAction.setText(R.string.select_action);
			buttonAction.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Returns each activity that matches the launcher main intent; flag 0 adds no extra query
	 * options.
	 */
	public List<ResolveInfo> getApplicationList(Context context) {
		
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = context.getPackageManager();
		
		return pm.queryIntentActivities(intent, 0);
	}


	
	/**
	 * @return true if save was successful, false otherwise
	 */
	private boolean saveGesture() {
		try {
			// A scratch object: setting the trigger on it produces the starting-zone form, which
			// is copied onto the real gesture below.
			CustomGesture zoneGesture=new CustomGesture();

			// check if a valid gesture path was found
			if(savedGestureTemplate==null || savedGestureTemplate.pts.size()<=0) {
				UIHandler.showLongToast(activity, "Invalid gesture path");
				return false;
			}
			
			// get trigger
			Spinner spinner=(Spinner) findViewById(R.id.triggerSpinner);
			// The spinner position indexes TriggerEnum.values(), the same order the adapter was
			// built from.
			TriggerEnum trigger=TriggerEnum.values()[spinner.getSelectedItemPosition()];

			zoneGesture.setStartingZones(trigger);

			// Editing changes the repository's own instance; adding creates a new one.
			CustomGesture gesture=editGesture==null ? new CustomGesture() : editGesture;
			
			gesture.setEnabled(((CheckBox) findViewById(R.id.checkBoxGestureEnabled)).isChecked());
			
			CheckBox checkBoxIgnorePause=(CheckBox) findViewById(R.id.checkBoxIgnorePause);
			// Stored only when changed, so an untouched box keeps the default that follows the action.
			if(checkBoxIgnorePause.isChecked()!=gesture.isActiveOnSuspension()) {
				gesture.setActiveOnSuspension(TriStateEnum.valueOf(checkBoxIgnorePause.isChecked()));
			}
			gesture.setMetastate(1);
			
			gesture.setGraphicalGestureTemplate(savedGestureTemplate);
			
			gesture.setStartingZones(zoneGesture.getStartingZones());
			
			// set action
			if(launch!=null) {
				gesture.setLaunch(launch);
			}
			
            Spinner spinnerTriStateKeyboard=(Spinner)findViewById(R.id.spinnerDisableOnKeyboard);
            // The adapter is built from TriStateEnum.values(), so position equals ordinal.
            gesture.setActiveOnKeyboard(TriStateEnum.values()[spinnerTriStateKeyboard.getSelectedItemPosition()]);
            
			// If persisting fails, control passes to the catch block, so the dialog stays open.
			GestureRepository.getInstance(activity).saveCustomGesture(getContext(), gesture);
			
			return true;			
		} catch (Throwable e) {
			UIHandler.showLongToast(activity,"Invalid gesture.");
			SLF.e("EditGraphicalGestureDialog.saveGesture", e);
		} 
		
		return false;
	}


	@Override
	public void moveTo(int pointerId, int x, int y) {
		// While this dialog is registered, pointer events from the touch parser go straight into
		// the path stack.
		path.moveTo(pointerId, x, y);
	}


	@Override
	public void drawTo(int pointerId, int x, int y) {
		path.drawTo(pointerId, x, y);
	}



	@Override
	public void finishRecording() {
		path.finishRecording();
		
		// The finished path is read before reset empties the stack for the next stroke.
		final List tps=path.getLastGesturePath();
		path.reset();
		// In RECORD, a path with fewer than two points is ignored and recording continues. Two or
		// more points become the template and switch to TEST, so the next stroke is tested against
		// it.
		if(mode==Mode.RECORD) {
			// only accept the path if there are at least 2 points
			if(tps!=null && tps.size()>=2) {
				gestureTemplate=new ContinuousGestureRecognizer.Template("",tps);
				imageViewGestureRecord.setGesture(gestureTemplate);
				setMode(Mode.TEST);
			}
		} else if(mode==Mode.TEST && gestureTemplate!=null && gestureTemplate.pts.size()>=2 && tps!=null && tps.size()>=2) {
			// test the gesture in a background thread
			new Thread() {
				@Override
				public void run() {
					try {
						// dont test if no path was recorded
						if(gestureTemplate==null || gestureTemplate.pts.size()<2) {
							UIHandler.showLongToast(context,"NO MATCH");
							return;
						}
						
						// The recognizer holds a single pattern, the template itself, so get(0) is
						// that pattern's result.
						List<ContinuousGestureRecognizer.Pattern> pattern=new ArrayList<ContinuousGestureRecognizer.Pattern>();
						pattern.add(new ContinuousGestureRecognizer.Pattern(gestureTemplate,null));
						ContinuousGestureRecognizer recognizer=new ContinuousGestureRecognizer(pattern);
						ContinuousGestureRecognizer.Result r=(ContinuousGestureRecognizer.Result) recognizer.recognize(tps).get(0);
						
						// check if developer mode is enabled
						PropertiesRepository prop=PropertiesRepository.getInstance(context);
						if(prop.isDeveloperMode()) {
							// Developer mode shows the raw probability measured against the
							// threshold; otherwise a percentage is shown, and only 100 or more
							// counts as a match.
							UIHandler.showLongToast(context,(r.getProbability()>=ContinuousGestureRecognizer.THRESHOLD ? "MATCH: " : "NO MATCH: ")+r.getProbability());
						} else {
							UIHandler.showLongToast(context,r.getProbabilityPercent()>=100 ? "Gesture match: "+r.getProbabilityPercent()+"%" : "Gesture missed: "+r.getProbabilityPercent()+"%");
						}
					} catch(IllegalArgumentException e) {
						// do nothing
					} catch (Exception e) {
						SLF.e("test gesture",e);
						UIHandler.showLongToast(context,"NO MATCH");
					}
				}
			}.start();
		}
	}
	
	@Override
	protected void onStop() {
		// Runs however the dialog closes, including cancel and back, so the parser stops sending
		// events to it.
		super.onStop();
		// make sure recording stops if dialog was cancelled
		if(TouchParserContext.getParser()!=null) TouchParserContext.getParser().recordGesture(null);
	}

}
