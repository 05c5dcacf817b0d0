/*
 * Lists the user's custom gestures and gesture groups in a drag-sortable TouchListView. Header
 * buttons add a gesture, a graphical gesture or a named group, and a context menu edits or removes
 * entries. The view is backed by a GestureArrayAdapter over the repository's custom-gesture list.
 * A drop moves the item in both the adapter and the repository, and onPause saves the order with
 * saveReorder. The static instance, set in onActivityCreated, lets notifyDataSetChanged refresh
 * the list from outside, such as after the add-group dialog saves.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureGroup;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gclib.R;

import java.util.List;

public class CustomGesturesFragment extends Fragment {
	/**
	 * Read by the static notifyDataSetChanged, which does nothing while this is null.
	 */
	private static CustomGesturesFragment instance;
	private TouchListView tlv;
	private ArrayAdapter<Gesture> adapter;

	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
	    @Override
	    public void drop(int from, int to) {
	  	  	// Dropping an item on its own position changes nothing.
	  	  	if(from == to) return;
			Gesture gesture = adapter.getItem(from);
			adapter.remove(gesture);
			// After the remove, the adapter holds one item fewer, so the target is clamped to the
			// count. With 5 items, dragging index 1 to 5 leaves count 4, so pos is 4 and the item
			// is appended. The repository is moved to the same pos, keeping both orders equal.
			int pos = Math.min(to, adapter.getCount());
			adapter.insert(gesture, pos);
 		    GestureRepository.getInstance(getActivity()).move(getActivity(), gesture, pos);
	    }
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.touch_list_view, container, false);
		// Kept here because onActivityCreated and the menu handlers all use tlv.
		tlv = (TouchListView) view.findViewById(R.id.tlv);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;

		final Activity activity = getActivity();

		final View headerView = activity.getLayoutInflater().inflate(R.layout.fragment_custom_gestures, null);
		// The header is only a label: not selectable, so taps and long presses on it reach no
		// item listener nor the context menu.
		tlv.addHeaderView(headerView, null, false);

		((Button)activity.findViewById(R.id.buttonAddGesture)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				activity.showDialog(DialogEnum.ADD_GESTURE_DIALOG.ordinal());
			}
		});

		((Button)activity.findViewById(R.id.buttonGesturePath)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				activity.showDialog(DialogEnum.ADD_GRAPHICAL_GESTURE_DIALOG.ordinal());
			}
		});

		((Button)activity.findViewById(R.id.buttonAddGroup)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				final EditText input = new EditText(activity);

				new AlertDialog.Builder(activity).setTitle(R.string.title_gestures_group).setMessage(R.string.label_group_name).setView(input)
					.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int whichButton) {
							// The group is saved under whatever was typed, an empty name included,
							// then the list is refreshed through the static method.
							Editable value = input.getText(); 
							GestureGroup item = new GestureGroup();
							item.setName(value.toString());
							GestureRepository.getInstance(activity).saveCustomGesture(activity, item);
							CustomGesturesFragment.notifyDataSetChanged();
						}
					}
				).setNegativeButton(R.string.label_cancel, null).show();
			}
		});

		tlv.setDropListener(onDrop); 

		tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Once a header is added, the list's own adapter wraps the header and counts it in
				// positions. Reading through tlv.getAdapter() rather than adapter keeps position
				// and item aligned.
				final Gesture itemValue = (Gesture)tlv.getAdapter().getItem(position);
				Bundle args = new Bundle();
				args.putInt("gestureIndex", GestureRepository.getInstance(activity).getIndex(itemValue));
				// Only GRAPHICAL and PATH gestures open an edit dialog; other types, such as
				// groups, open nothing. The dialog receives the gesture's repository index.
				if(itemValue.getType() == Gesture.GestureType.GRAPHICAL)
					getActivity().showDialog(DialogEnum.EDIT_GRAPHICAL_GESTURE_DIALOG.ordinal(), args);
				else
				if(itemValue.getType() == Gesture.GestureType.PATH)
					getActivity().showDialog(DialogEnum.EDIT_GESTURE_DIALOG.ordinal(), args);
			}
		});

		// The adapter is built over this list from the repository.
		final List<Gesture> customGestures = GestureRepository.getInstance(activity).getCustomGestures(activity);

		adapter = new GestureArrayAdapter(activity, R.layout.gesture_list_item, customGestures);
		adapter.setDropDownViewResource(R.layout.gesture_list_item);
		tlv.setAdapter(adapter);
		// Registering makes long presses on rows reach onCreateContextMenu.
		registerForContextMenu(tlv);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		if(view.getId() == R.id.tlv) {
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
			// The position is read through the list's adapter, as in the click listener, so the
			// header offset is already counted.
			final Gesture item = (Gesture) tlv.getAdapter().getItem(menuInfo.position);
			menu.setHeaderTitle(item.getActionName(getActivity()));
			// Groups get the gestureListGroupMenu strings and other gestures get gestureListMenu.
			// Each item's id is its array index, so only the first two entries are acted on below.
			if(item.getType() == Gesture.GestureType.GROUP)
				for(int i = 0, length = getResources().getStringArray(R.array.gestureListGroupMenu).length; i < length; i++) {
					String s = getResources().getStringArray(R.array.gestureListGroupMenu)[i];
					menu.add(Menu.NONE, i, i, s).setActionView(tlv);
				}
			else
				for(int i = 0, length = getResources().getStringArray(R.array.gestureListMenu).length; i < length; i++) {
					String s = getResources().getStringArray(R.array.gestureListMenu)[i];
					menu.add(Menu.NONE, i, i, s).setActionView(tlv);
				}
		}
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
		// The action view marks items as coming from this list's menu; all others only reach
		// super.
		if(item.getActionView() == tlv) {
			// Id 0 opens the edit dialog for the gesture's type, as a tap does; for a group
			// nothing opens.
			if(item.getItemId() == 0) {
				final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				final Gesture itemValue = (Gesture) tlv.getAdapter().getItem(menuInfo.position);
				Bundle args = new Bundle();
                args.putInt("gestureIndex", GestureRepository.getInstance(getActivity()).getIndex(itemValue));
				if(itemValue.getType() == Gesture.GestureType.GRAPHICAL)
					getActivity().showDialog(DialogEnum.EDIT_GRAPHICAL_GESTURE_DIALOG.ordinal(), args);
				else
				if(itemValue.getType() == Gesture.GestureType.PATH)
					getActivity().showDialog(DialogEnum.EDIT_GESTURE_DIALOG.ordinal(), args);
			} else
			if(item.getItemId() == 1) {
				final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				final Gesture itemValue = (Gesture) tlv.getAdapter().getItem(menuInfo.position);
				// The gesture is removed from the repository first, then the adapter is told to
				// redraw.
				GestureRepository.getInstance(getActivity()).remove(getActivity(), itemValue);
				adapter.notifyDataSetChanged();
			}
		}
        return super.onContextItemSelected(item); 
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The order set by drops is persisted only here, when the fragment pauses.
		GestureRepository.getInstance(getActivity()).saveReorder(getActivity());
	}

	public static void notifyDataSetChanged() {
		// Refreshes the adapter of the fragment last set as instance, if there is one.
		if(instance != null)
			instance.adapter.notifyDataSetChanged();
	}
}
