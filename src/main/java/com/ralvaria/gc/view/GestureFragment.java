package com.ralvaria.gc.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractFragmentWithHelp;
import com.ralvaria.showcase.target.ViewTarget;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

/**
 * Main screen of GestureActivity: the gestures of GestureRepository with drag reordering, swipe
 * removal with timed undo and a check box enabling each gesture, a button adding a gesture, and a
 * menu opening the settings screens.
 */
public class GestureFragment extends AbstractFragmentWithHelp {

	public GestureFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Not attached here, because the fragment manager adds the view to the container itself.
		View rootView = inflater.inflate(R.layout.fragment_gesture,
				container, false);
		
		ImageButton addButton = (ImageButton) rootView.findViewById(R.id.add_gesture_button);
		
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// null makes the editor create a new gesture
				((GestureActivity) getActivity()).editGesture(null);
			}
		});
		
		DynamicListView list = (DynamicListView) rootView.findViewById(R.id.gesture_list);
		
		// The application context is captured so the dismiss callback can use it after the undo
		// timeout, when this screen may be gone.
		final Context context = getActivity().getApplicationContext();
		
		// The adapter shows the repository's live list, so changes made through the repository
		// need only a notifyDataSetChanged.
		final GestureAdapter adapter = new GestureAdapter(getActivity(), GestureRepository.getInstance(context).getCustomGestures(context));
		
		OnDismissCallback listener = new OnDismissCallback() {
			
			public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
				
				GestureRepository repository = GestureRepository.getInstance(context);
				
				// Positions arrive highest first, so each removal leaves the lower positions still
				// to remove unchanged. remove saves the list.
				for (int position : reverseSortedPositions) {
					
					// Each gesture is looked up by position right before its removal. This relies
					// on the highest-first order.
					repository.remove(context, repository.getGesture(context, position));
				}
				
				// One refresh after all the removals rather than one per removal.
				adapter.notifyDataSetChanged();
			}
		};
		
		// The callback runs only once the undo timeout passes without an undo.
		TimedUndoAdapter swipeUndoAdapter = new TimedUndoAdapter(adapter, getActivity(), listener);
		
		// The undo adapter needs the list before it is set as the list's adapter.
		swipeUndoAdapter.setAbsListView(list);
		
		list.setAdapter(swipeUndoAdapter);
		
		list.enableDragAndDrop();
		
		list.enableSimpleSwipeUndo();
		
		// Dragging starts only from the row's gesture icon.
		list.setDraggableManager(new TouchViewDraggableManager(R.id.icon));
		
		list.setOnItemMovedListener(new OnItemMovedListener() {
			
			public void onItemMoved(int originalPosition, int newPosition) {
				
				// GestureAdapter.swapItems changes the order in memory only; it is saved after
				// every completed drag.
				GestureRepository.getInstance(context).saveReorder(context);
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				
				// The position is also the repository's index, because the adapter shows the
				// repository's live list.
				Gesture gesture = GestureRepository.getInstance(context).getGesture(context, position);
				
				// A group row opens nothing: the editor takes a CustomGesture.
				if (gesture.getType() != Gesture.GestureType.GROUP) {
					
					((GestureActivity) getActivity()).editGesture((CustomGesture) gesture);
				}
			}
		});
		
		return rootView;
	}

	@Override
	public void onStart() {
		
		super.onStart();
		
		// The other screens show the up arrow and their own title; back here both are reset.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		
		// Shows the activity's title again in place of the previous screen's title.
		getActivity().getActionBar().setTitle(getActivity().getTitle());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.gesture_menu, menu);
		
		// The S Pen settings belong to S Pen mode only.
		menu.findItem(R.id.action_spen_settings).setVisible(VersionUtil.isSpenMode(getActivity()));
		
		// Called after inflating, so the superclass can add its own items to this menu.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.action_settings) {
			
			showScreen(new SettingPreferencesFragment());
			
			return true;
		}
		else if (item.getItemId() == R.id.action_setup) {
			
			showScreen(new SetupPreferencesFragment());
			
			return true;
		}
		else if (item.getItemId() == R.id.action_spen_settings) {
			
			showScreen(new SpenSettingPreferencesFragment());
			
			return true;
		}
		
		// Items handled by none of the branches above go to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces this screen as GestureActivity's own methods do, so Back returns to the list.
	 */
	private void showScreen(Fragment fragment) {
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		// Tagged with the class name, so the screen can be found again through its tag.
		transaction.replace(R.id.container, fragment, fragment.getClass().getName());
		// Back pops this transaction and brings the gesture list back.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	protected void initHelp() {
		
		addHelp(R.string.help_gestures_title1,
				R.string.help_gestures_message1);
		
		// The second page points at the add button.
		addHelp(R.string.help_gestures_title2,
				R.string.help_gestures_message2,
				new ViewTarget(R.id.add_gesture_button, getActivity()));
	}
}
