/*
 * Lists every visible TriggerEnum as a checkable row whose check mark means the trigger is in the
 * disabled-triggers set. Each tap toggles a row, saves the whole set to PropertiesRepository at
 * once and marks TriggerManager dirty. Below the list, a spinner and two toggle buttons bind the
 * consume-event settings, and the spinner is enabled only while the consume-touch toggle is on.
 * All views are looked up through the activity's hierarchy in onActivityCreated.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ralvaria.gc.gesture.ConsumeEventPointsEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.trigger.TriggerManager;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import java.util.Set;

/**
 * Fragment to display all touch triggers.
 */
public class TriggerFragment extends Fragment {
  /**
   * Backs the trigger list. Its positions exclude the header row.
   */
  private ArrayAdapter<MessageContainer<TriggerEnum>> adapter;
  /**
   * The triggers stored as disabled. A row is checked exactly when its trigger is in this set.
   */
  private Set<TriggerEnum>                            triggers;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_trigger, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    final Activity activity = getActivity();
    final Context context = getActivity();
    final PropertiesRepository prop = PropertiesRepository.getInstance(context);

    View headerView = activity.getLayoutInflater().inflate(
        R.layout.fragment_trigger_header, null);

    final ListView listView = (ListView) activity.findViewById(R.id.listView);
    // The header is only a label: not selectable, so taps on it reach no item listener.
    listView.addHeaderView(headerView, null, false);

    adapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(activity, // context
        android.R.layout.simple_list_item_checked,
        MessageContainer.asArrayVisibleOnly(getActivity(), TriggerEnum.values())) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // User super class to create the View
        View row = super.getView(position, convertView, parent);
        // The position given here is already an adapter index, so no header offset applies.
        TriggerEnum currentTrigger = getItem(position).getValue();

        CheckedTextView tv = (CheckedTextView)row.findViewById(android.R.id.text1);
        // The padding is in pixels.
        tv.setCompoundDrawablePadding(10);

        // Rows are recycled, so the check state must be set again on every bind from the set, not
        // left from a previous row.
        tv.setChecked(triggers.contains(currentTrigger));

        return row;
      }
    };
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list's positions count the header. With one header, a tap at list position 1 becomes
        // adapter index 0.
        position = position - listView.getHeaderViewsCount();
        CheckedTextView checkedTextView = (CheckedTextView)v.findViewById(android.R.id.text1);
        // The view is toggled first, and its new state decides whether the trigger is added to or
        // removed from the set.
        checkedTextView.toggle();
        if(checkedTextView.isChecked()) {
          triggers.add(adapter.getItem(position).getValue());
        } else {
          triggers.remove(adapter.getItem(position).getValue());
        }
        
        // The full set is saved on every tap, then TriggerManager is flagged as dirty.
        PropertiesRepository.getInstance(getActivity()).saveDisabledTriggers(activity, triggers);
        TriggerManager.markDirty();
      }
    });

    triggers = PropertiesRepository.getInstance(activity).getDisabledTriggers(activity);

    final Spinner spinnerConsumeEvents = (Spinner)activity.findViewById(R.id.spinnerConsumeEvents);
    // This local adapter shadows the field of the same name, and the spinner listener below uses
    // this local one.
    final ArrayAdapter<ConsumeEventPointsEnum> adapter = new ArrayAdapter<ConsumeEventPointsEnum>(activity,
                                                                                                android.R.layout.simple_spinner_item,
                                                                                                ConsumeEventPointsEnum.values());
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerConsumeEvents.setAdapter(adapter);
    
    // The stored value is shown, so the initial selection the spinner reports once laid out
    // writes back the same value.
    spinnerConsumeEvents.setSelection(prop.getConsumeEventsPoints().ordinal());
    
    spinnerConsumeEvents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position,
                                 long id) {
        // Every selection, including the initial one, writes the chosen value straight to the
        // repository.
        prop.setConsumeEventsPoints(context, adapter.getItem(position));
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    final ToggleButton toggleConsumeTouch = (ToggleButton)activity.findViewById(R.id.toggleConsumeTouch);
    toggleConsumeTouch.setChecked(prop.getConsumeTouchEvents());
    toggleConsumeTouch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        prop.setConsumeTouchEvents(context, toggleConsumeTouch.isChecked());
        // The spinner's enabled state follows the consume-touch toggle.
        spinnerConsumeEvents.setEnabled(toggleConsumeTouch.isChecked());
      }
    });
    // This sets the same dependency once at start, because the click listener only runs on later
    // taps.
    spinnerConsumeEvents.setEnabled(toggleConsumeTouch.isChecked());

    final ToggleButton toggleConsumeTrigger = (ToggleButton)activity.findViewById(R.id.toggleConsumeTrigger);
    toggleConsumeTrigger.setChecked(prop.getConsumeTriggerTouchEvents(context));
    toggleConsumeTrigger.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The new checked state is written to the repository on each click.
        prop.setConsumeTriggerTouchEvents(context, toggleConsumeTrigger.isChecked());
      }
    });
  }
}
