/*
 * Provides a preference screen for editing one custom gesture: its enabled flag, touch point
 * count, starting zone, drawn or recorded shape, action and per-app actions. Every edit goes into
 * the working copy gestureData, either from the preference listeners here or from the hosting
 * GestureActivity, which receives that same object for recording, path input, advanced and per-app
 * options and can push a shape back through setGestureTemplate or setGesturePath. The save menu
 * item writes the working copy into the edited gesture, or turns the working copy into a new
 * gesture, stores it in GestureRepository and pops the back stack. Across recreation the working
 * copy travels as JSON in the saved state and the edited gesture as its repository index. onCreate
 * must assign pathPreference before notifyDataChanged runs, since that method reads its selection.
 */
package com.ralvaria.gc.view;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.gesture.GestureParser;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GestureSelectionEnum;
import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;
import com.ralvaria.slf.SLF;
import com.ralvaria.view.LaunchpadPreferencesFragment;

import org.json.JSONException;

import java.util.List;

public class EditGestureFragment extends AbstractPreferenceFragmentWithHelp {

	
	/**
	 * the gesture data used for maintaining most recent state.
	 */
	private CustomGesture gestureData = new CustomGesture();
	
	/**
	 * the gesture data to be saved when save button pressed.
	 */
	private CustomGesture gesture;
	
	/**
	 * the add launch dialog
	 */
	private AddLaunchDialogFragment addLaunchDialogFragment;
	
	/**
	 * the gesture selection preference.
	 */
	private GesturePathPreference pathPreference;
	
	/**
	 * the touch point titles.
	 */
	private int[] TOUCH_POINT_TITLE = {
		R.string.touch_point_0,	// the number i refers to the title resource for i touch points.
		R.string.touch_point_1,
		R.string.touch_point_2,
		R.string.touch_point_3,
		R.string.touch_point_4,
		R.string.touch_point_5
	};
	
	/**
	 * the touch point icons.
	 */
	private int[] TOUCH_POINT_ICON = {
		R.drawable.ic_looks_1_grey600_48dp, // 0
		R.drawable.ic_looks_1_grey600_48dp,	// 1
		R.drawable.ic_looks_2_grey600_48dp,	// 2
		R.drawable.ic_looks_3_grey600_48dp, // 3
		R.drawable.ic_looks_4_grey600_48dp, // 4
		R.drawable.ic_looks_5_grey600_48dp	// 5
	};
	
	/**
	 * the configuration widget frame of the action preference.
	 */
	private View actionConfigurationWidget;
	
	/**
	 * Default constructor.
	 */
	public EditGestureFragment() {
	}
	
	/**
	 * Constructor accepting a gesture for edit.
	 * 
	 * @param gesture the model for this view.
	 */
	public EditGestureFragment(CustomGesture gesture) {
		// Kept apart from gestureData, so the original changes only when save copies the working
		// copy back into it.
		this.gesture = gesture;
		
		if (gesture != null) {
			copyGesture(gesture,gestureData);
		} else if (VersionUtil.isSpenMode(getActivity())) {
			// With no gesture to edit, Spen mode starts the new working copy with metastate 1;
			// otherwise it keeps the values of a freshly built CustomGesture.
			gestureData.setMetastate(1);
		}
	}
	
	/**
	 * Copies fourteen settings from source to dest through the setters; it loads the working copy
	 * from the original and, on save, writes the working copy back into the original.
	 */
	private void copyGesture(Gesture source, CustomGesture dest) {
	  dest.setEnabled(source.isEnabled());
	  dest.setGraphicalGestureTemplate(source.getGraphicalGestureTemplate());
	  dest.setGesturePath(source.getGesturePath());
	  dest.setPointCount(source.getPointCount());
	  dest.setStartingZones(source.getStartingZones());
	  dest.setLaunch(source.getLaunch());
	  dest.setActiveOnKeyboard(source.getActiveOnKeyboard());
	  dest.setActiveOnLockScreen(source.isActiveOnLockScreen());
	  dest.setActiveOnSuspension(source.getActiveOnSuspension());
	  dest.setExecuteOnRelease(source.isExecuteOnRelease());
	  dest.setShowToast(source.getShowToast());
	  dest.setConsumeTouchEvents(source.getConsumeTouchEvents());
	  dest.setPerAppActionMap(source.getPerAppActionMap());
	  dest.setMetastate(source.getMetastate());
  }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Recreated (e.g. on rotation) through the default constructor: the working copy and the
		// edited gesture come back from the saved state.
		if (savedInstanceState != null && savedInstanceState.getString("gestureData") != null) {
			// This runs before the preferences are built, because each of them takes its first
			// value from gestureData; an index of -1 means the screen was editing a new gesture,
			// so gesture stays null.
			copyGesture(GestureParser.fromJson(getActivity(), savedInstanceState.getString("gestureData")), gestureData);
			int index = savedInstanceState.getInt("gesture", -1);
			gesture = index < 0 ? null : (CustomGesture) GestureRepository.getInstance(getActivity()).getGesture(getActivity(), index);
		}

		// Load the preferences from an XML resource
		addPreferencesFromResource(VersionUtil.isSpenMode(getActivity())?
				R.xml.edit_spen_gesture_layout :
				R.xml.edit_gesture_layout);
		
		setHasOptionsMenu(true);
		
		// The switch mirrors the working copy's enabled flag, and returning true lets the
		// preference keep the new state.
		final SwitchPreference enabledSwitch = (SwitchPreference)(findPreference("keyEnabled"));
		enabledSwitch.setChecked(gestureData.isEnabled());
		enabledSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean newBooleanValue = (Boolean)newValue;
				
				gestureData.setEnabled(newBooleanValue);
				
				return true;
			}
		});
		
		// This must be assigned before notifyDataChanged can run, because that method asks it for
		// the current selection.
		pathPreference = (GesturePathPreference) findPreference("keyGesturePath");
		pathPreference.setIcon(R.drawable.ic_gesture_grey600_48dp);

		initTouchPoints();
		initStartingZone();
		initAction();
		pathPreference.setGesture(gestureData);
		pathPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				GestureSelectionEnum selection = (GestureSelectionEnum)newValue;
				// Refreshing first keeps the touch point row in step with the new selection, since
				// recording and path input take the point count from different places.
				notifyDataChanged();
				
				// The activity gets the working copy itself, not a copy, so whatever it sets on it
				// is what save stores.
				if (selection == GestureSelectionEnum.RECORD_GESTURE) {
					((GestureActivity)getActivity()).recordGesture(gestureData);
				} else if (selection == GestureSelectionEnum.PATH_GESTURE) {
					((GestureActivity)getActivity()).pathGesture(gestureData);
				}
				
				return true;
			}
		});
		
		// The advanced options screen also edits the working copy by reference.
		findPreference("keyAdvancedOptions").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				((GestureActivity)getActivity()).gestureAdvancedOptions(gestureData);
				
				return true;
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// If serialization fails it is only logged; the key is then missing, and onCreate
			// skips the restore and keeps a fresh working copy.
			outState.putString("gestureData", GestureParser.toJson(getActivity(), gestureData));
		} catch (JSONException e) {
			SLF.e("EditGestureFragment.onSaveInstanceState", e);
		}
		// onCreate reads this index back and treats a negative value as having no original
		// gesture.
		outState.putInt("gesture", GestureRepository.getInstance(getActivity()).getIndex(gesture));
	}
	
	@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
	  return super.onCreateView(inflater,container,savedInstanceState);
  }
	
	@Override
	public void onStart() {
		super.onStart();
		  getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    	getActivity().getActionBar().setTitle(R.string.fragment_edit_gesture);
	}

	@Override
  public void onResume() {
	  super.onResume();
	  
	  // Refreshes the touch point and action rows, so changes made to gestureData while another
	  // screen was shown appear here.
	  notifyDataChanged();
  }	
		
	/**
	 * Notifies the view that data has changed.
	 */
	public void notifyDataChanged() {
		// The Spen layout has no touch point row, so only the action row is refreshed in that
		// mode.
		if (!VersionUtil.isSpenMode(getActivity())) {
			Preference touchPointsPreference = findPreference("keyTouchPoints");
			
			// number of touch points depends on type of gesture
	    // input method.
			int pointCount = gestureData.getPointCount();
			// When recording, the count comes from the template, e.g. a template with 2 touch
			// points gives the title touch_point_2 and the icon looks_2; with no template yet it
			// shows 1, and the row is disabled because the recording fixes the count.
			if (pathPreference.getSelection() == GestureSelectionEnum.RECORD_GESTURE) {
			  if (gestureData.getGraphicalGestureTemplate() != null) {
			    pointCount = gestureData.getGraphicalGestureTemplate().getTouchPointCount();
			  } else {
			    pointCount = 1;
			  }
			  
				touchPointsPreference.setEnabled(false);
			} else {
				touchPointsPreference.setEnabled(true);
			}
			
			// Both arrays are indexed directly by the count, so it must lie between 0 and 5.
			touchPointsPreference.setTitle(TOUCH_POINT_TITLE[pointCount]);
			touchPointsPreference.setIcon(TOUCH_POINT_ICON[pointCount]);
		}
		
		Preference actionPreference = findPreference("keyAction");
		// Without a launch the row falls back to the generic icon and the default action title.
		if (gestureData.getLaunch() != null) {
			actionPreference.setIcon(gestureData.getLaunch().getIconDrawable(getActivity()));
			actionPreference.setTitle(gestureData.getLaunch().getTitle(getActivity()));
		} else {
			actionPreference.setIcon(R.drawable.ic_android_grey600_48dp);
			actionPreference.setTitle(R.string.pref_action);
		}
	}

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  inflater.inflate(R.menu.edit_gesture_menu, menu);
	  super.onCreateOptionsMenu(menu, inflater);
  }
  
  @Override
	protected void initHelp() {
		addHelp(R.string.help_edit_gesture_title1, VersionUtil.isSpenMode(getActivity())?
				R.string.help_spen_edit_gesture_message1 : R.string.help_edit_gesture_message1);
		addHelp(R.string.help_edit_gesture_title2, R.string.help_edit_gesture_message2);
		addHelp(R.string.help_edit_gesture_title3, R.string.help_edit_gesture_message3);
		addHelp(R.string.help_edit_gesture_title4, R.string.help_edit_gesture_message4);
		// The offsets are 48dp and 16dp, converted to pixels for the current screen density, with
		// the first one negated.
		PointTarget pointTarget = new PointTarget(-IconResizer.convertDp2Px(getActivity(), 48), IconResizer.convertDp2Px(getActivity(), 16));
		addHelp(R.string.help_edit_gesture_title5, R.string.help_edit_gesture_message5, 
				pointTarget);
	}

  
  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
  	if (item.getItemId() == R.id.action_save) {
  		if (gesture != null) {
  			// An existing gesture gets the working values copied into it; a new gesture becomes
  			// the working copy object itself.
  			copyGesture(gestureData,gesture);
  		} else {
  			gesture = gestureData;
  		}
  		
  		// Only the representation that matches the current selection is kept: a recorded template
  		// drops the path, and any other selection drops the template.
  		if (pathPreference.getSelection() == GestureSelectionEnum.RECORD_GESTURE) {
  			gesture.setGesturePath(null);
  		} else {
  			gesture.setGraphicalGestureTemplate(null);
  		}
  		
			// After storing, popping the back stack leaves this screen; the super call still runs
			// for every menu item.
			GestureRepository.getInstance(getActivity()).saveCustomGesture(getActivity(), gesture);
			
    	getFragmentManager().popBackStack();
		}
  
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Convenience method for initializing touch points preference.
	 */
	private void initTouchPoints() {
		if (VersionUtil.isSpenMode(getActivity())) {
			return;
		}
		
		final Preference touchPoints = findPreference("keyTouchPoints");
		touchPoints.setTitle(TOUCH_POINT_TITLE[gestureData.getPointCount()]);
		touchPoints.setIcon(TOUCH_POINT_ICON[gestureData.getPointCount()]);
		touchPoints.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_touch_points, null, false);
				// Button i stands for i + 1 touch points, so the five buttons cover counts 1 to 5.
				final View[] BUTTONS = {
					dialog.findViewById(R.id.imageButton1),
					dialog.findViewById(R.id.imageButton2),
					dialog.findViewById(R.id.imageButton3),
					dialog.findViewById(R.id.imageButton4),
					dialog.findViewById(R.id.imageButton5),
				};
				
				// pre-select current touch point count
				BUTTONS[gestureData.getPointCount()-1].setBackgroundColor(Color.LTGRAY);
				
				// The click handler clears every button and then marks the clicked one, so at most
				// one is activated; OK reads the activated flag, not the colour, so the
				// pre-selected button only counts once it has been clicked.
				for (int i=0;i<BUTTONS.length;i++) {
					BUTTONS[i].setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							for (int j=0;j<BUTTONS.length;j++) {
								BUTTONS[j].setBackgroundColor(Color.WHITE);
								BUTTONS[j].setActivated(false);
							}
							v.setBackgroundColor(Color.LTGRAY);
							v.setActivated(true);
						}
					});
				}
				
				new AlertDialog.Builder(getActivity())
				.setTitle("Touch Points")
				.setMessage("Select number of gesture touch points:")
				.setView(dialog)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// The first activated button sets the count, e.g. the third button gives 3
						// and the title touch_point_3; with none activated the count stays
						// unchanged.
						for (int i=0;i<BUTTONS.length;i++) {
							if (BUTTONS[i].isActivated()) {
								gestureData.setPointCount(i+1);
								touchPoints.setTitle(TOUCH_POINT_TITLE[gestureData.getPointCount()]);
								touchPoints.setIcon(TOUCH_POINT_ICON[gestureData.getPointCount()]);
								break;
							}
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					// Cancel leaves the point count as it was.
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				})
				.show();
				return true;
			}
		});	
	}
	
	private void initStartingZone() {
		final Preference keyStartingZone = findPreference("keyStartingZone");
		// The title comes from the first starting zone only, while the 48dp square icon draws all
		// of them.
		keyStartingZone.setTitle(gestureData.getStartingZones()[0].getMessageKey());
		
		int sz = IconResizer.convertDp2Px(getActivity(), 48);
		GestureDrawable gd = new GestureDrawable(getActivity(), sz, sz);
		gd.setSquare(true);
		gd.setDrawBorder(true);
		gd.setTriggers(gestureData.getStartingZones());
		keyStartingZone.setIcon(gd);
		keyStartingZone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				// Every TriggerEnum value becomes one row, and getView puts a 40dp square drawing
				// of that zone to the left of its text.
				ArrayAdapter<MessageContainer<TriggerEnum>> adapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(
						getActivity(), android.R.layout.simple_list_item_1, MessageContainer.asArray(getActivity(), 
								TriggerEnum.values())) {

					@Override
          public View getView(int position, View convertView, ViewGroup parent) {
	          View view = super.getView(position, convertView, parent);
	          
	          TextView textView = (TextView) view.findViewById(android.R.id.text1);
	          textView.setCompoundDrawablePadding(10);
	          GestureDrawable gd = new GestureDrawable(getContext());
	          int sz = IconResizer.convertDp2Px(getContext(), 40);
	      		gd.setBounds(0, 0, sz, sz);
	      		gd.setDrawBorder(true);
	      		gd.setSquare(true);
	      		
	      		MessageContainer<TriggerEnum> mc = getItem(position);
	      		gd.setTriggers(mc.getValue());
	      		
	      		textView.setCompoundDrawables(gd, null, null, null);
	      		
	          return view;
          }
				};
				
				new AlertDialog.Builder(getActivity())
				.setTitle("Select Starting Zone")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int which) {
						// The row position matches the order of TriggerEnum.values() used to build
						// the adapter, so which maps straight to a value, and that single zone
						// replaces the previous list; the title and icon are then rebuilt as in
						// the initial setup.
						gestureData.setStartingZones(TriggerEnum.values()[which]);
		        keyStartingZone.setTitle(gestureData.getStartingZones()[0].getMessageKey());
		        int sz = IconResizer.convertDp2Px(getActivity(), 48);
		        GestureDrawable gd = new GestureDrawable(getActivity(),sz,sz);
		    		gd.setSquare(true);
		    		gd.setDrawBorder(true);
		    		gd.setTriggers(gestureData.getStartingZones());
		        keyStartingZone.setIcon(gd);
					}
				})
				.show();
				
				return true;
			}
		});
	}
	
	/**
	 * Convenience method for initializing action preference.
	 */
	private void initAction() {
		// The keyAction entry has to be a PreferenceWrapper in both layouts, otherwise this cast
		// fails.
		final PreferenceWrapper action = (PreferenceWrapper) findPreference("keyAction");

		if (gestureData.getLaunch() != null) {
			action.setIcon(gestureData.getLaunch().getIconDrawable(getActivity()));
			action.setTitle(gestureData.getLaunch().getTitle(getActivity()));
		}
		
		action.setOnWidgetCreateListener(new PreferenceWrapper.OnWidgetCreateListener() {
			
			public void onCreate(View widget) {
				// The widget frame, and with it the configuration button, is shown only when the
				// launch is a LAUNCHPAD.
				actionConfigurationWidget =  action.getView().findViewById(android.R.id.widget_frame);
				
				if (gestureData.getLaunch() != null && gestureData.getLaunch().getType() == LaunchTypeEnum.LAUNCHPAD) {
					actionConfigurationWidget.setVisibility(View.VISIBLE);
				} else {
					actionConfigurationWidget.setVisibility(View.GONE);
				}
				
				ImageButton configButton = (ImageButton)widget.findViewById(R.id.configButton);
				// Keeping the button unfocusable lets the preference row itself still take clicks
				// in its list.
				configButton.setFocusable(false);
				configButton.setFocusableInTouchMode(false);
				configButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
				    // go to the launchpad preferences page.
				    final FragmentTransaction ft = getFragmentManager().beginTransaction();
						// The launchpad screen reads the launch through getLaunch, which returns
						// the working copy's launch, and onChange does nothing here; the
						// transaction goes onto the back stack so Back returns to this editor.
						final LaunchpadPreferencesFragment launchpadPreferencesFragment = new LaunchpadPreferencesFragment();
						launchpadPreferencesFragment.setLaunchPropertiesListener(new LaunchPropertiesListener() {
							
							public void onChange(Launch selectedFolder) {
							}
							
							public Launch getLaunch() {
								return gestureData.getLaunch();
							}
						});
				    ft.replace(R.id.container, launchpadPreferencesFragment, 
				    		EditGestureFragment.class.getName());
				    ft.addToBackStack(null);
				    ft.commit();
					}
				});
			}
		});
		
		action.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				// One dialog fragment is created and reused, but its listener is set again on each
				// click.
				if (addLaunchDialogFragment == null) {
					addLaunchDialogFragment = new AddLaunchDialogFragment();
				}
				
				addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
					
					public void onAddLaunchResult(Launch launch) {
						// An ICON result only replaces the icon data of the current launch, and
						// does nothing if there is none; any other result replaces the launch and
						// refreshes the icon, the title and the visibility of the configuration
						// widget.
						if (launch.getType() == LaunchTypeEnum.ICON) {
							if (gestureData.getLaunch() != null) {
								gestureData.getLaunch().setIconData(launch.getIconData());
							}
						} else {
							gestureData.setLaunch(launch);
							action.setIcon(gestureData.getLaunch().getIconDrawable(getActivity()));
							action.setTitle(gestureData.getLaunch().getTitle(getActivity()));
							
							if (gestureData.getLaunch() != null && gestureData.getLaunch().getType() == LaunchTypeEnum.LAUNCHPAD) {
								// actionConfigurationWidget is the frame stored when the row's
								// widget was created.
								actionConfigurationWidget.setVisibility(View.VISIBLE);
							} else {
								actionConfigurationWidget.setVisibility(View.GONE);
							}
						}
					}
				});
				addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
				return true;
			}
		});
		
		// The per-app action screen also works on the working copy by reference.
		findPreference("keyPerAppAction").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				((GestureActivity)getActivity()).perAppGestureAction(gestureData);
				return true;
			}
		});
	}
	
	/**
	 * Returns the live working copy, not a snapshot.
	 */
	public CustomGesture getGestureData() {
		return gestureData;
	}
	
	/**
	 * Stores a recorded template in the working copy and redraws the path preference so it shows
	 * the new shape.
	 */
	public void setGestureTemplate(ContinuousGestureRecognizer.Template template) {
		gestureData.setGraphicalGestureTemplate(template);
		pathPreference.notifyDataChanged();
	}
	
	/**
	 * Stores a directional path in the working copy and redraws the path preference in the same
	 * way.
	 */
	public void setGesturePath(List<Motion.Direction> path) {
		gestureData.setGesturePath(path);
		pathPreference.notifyDataChanged();
	}
}
