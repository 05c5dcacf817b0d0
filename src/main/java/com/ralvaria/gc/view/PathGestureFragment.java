/*
 * Lets the user build a gesture path from the eight compass directions: each button tap appends a
 * direction, CE removes the last one and C clears them all. Every edit changes the shared path
 * list and then calls updateView, which redraws the preview and its text name. On Done the list
 * goes back to EditGestureFragment, and across recreation it is kept in the saved state under
 * "path".
 */
package com.ralvaria.gc.view;

import static com.ralvaria.gc.Motion.Direction.DOWN;
import static com.ralvaria.gc.Motion.Direction.DOWN_LEFT;
import static com.ralvaria.gc.Motion.Direction.DOWN_RIGHT;
import static com.ralvaria.gc.Motion.Direction.LEFT;
import static com.ralvaria.gc.Motion.Direction.RIGHT;
import static com.ralvaria.gc.Motion.Direction.UP;
import static com.ralvaria.gc.Motion.Direction.UP_LEFT;
import static com.ralvaria.gc.Motion.Direction.UP_RIGHT;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PathGestureFragment extends AbstractFragmentWithHelp {
	/**
	 * Directions a button can add; cleanupPath uses this set to detect a path that holds any other
	 * direction.
	 */
	private static final Set<Direction> SUPPORTED_DIRECTION_SET = new HashSet<Direction>(
			Arrays.asList(UP_LEFT, UP, UP_RIGHT, LEFT, RIGHT, DOWN_LEFT, DOWN,
					DOWN_RIGHT));

	private CustomGesture gesture;

	/**
	 * Working list of the directions being edited; in an instance built by the no-argument
	 * constructor it stays null until onCreateView restores it.
	 */
	private List<Direction> path;

	private GestureDrawable gestureDrawable;

	private ImageView gestureImageView;
	private EditText pathTextView;

	public PathGestureFragment() {

	}

	public PathGestureFragment(CustomGesture gesture) {
		this.gesture = gesture;
		// Copies the gesture's path, or starts empty if it has none, so edits do not touch the
		// gesture's own list before Done.
		this.path = gesture.getGesturePath() != null ? new ArrayList<Direction>(
				gesture.getGesturePath()) : new ArrayList<Direction>();
	}

	@Override
	public void onStart() {
		super.onStart();

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_path_gesture);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_path_gesture,
				container, false);

		// Recreated (e.g. on rotation) through the no-argument constructor: the path comes back
		// from the saved state.
		if (path == null) {
			path = (List<Direction>) savedInstanceState.getSerializable("path");
		}

		gestureImageView = (ImageView) rootView
				.findViewById(R.id.gestureImageView);
		pathTextView = (EditText) rootView.findViewById(R.id.pathEditText);
		// The preview starts from the current path, and updateView runs right after so the text
		// field matches it too.
		gestureDrawable = new GestureDrawable(getActivity());
		gestureDrawable.setDrawBorder(true);
		gestureDrawable.setGesture(this.path, 1);
		gestureImageView.setImageDrawable(gestureDrawable);

		updateView();

		createButton(rootView, R.id.imageButtonUL, UP_LEFT);
		createButton(rootView, R.id.imageButtonU, UP);
		createButton(rootView, R.id.imageButtonUR, UP_RIGHT);
		createButton(rootView, R.id.imageButtonL, LEFT);
		createButton(rootView, R.id.imageButtonR, RIGHT);
		createButton(rootView, R.id.imageButtonDL, DOWN_LEFT);
		createButton(rootView, R.id.imageButtonD, DOWN);
		createButton(rootView, R.id.imageButtonDR, DOWN_RIGHT);

		rootView.findViewById(R.id.buttonCE).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drops only the last direction, so [UP, RIGHT] becomes [UP]; on an empty
						// path nothing is redrawn.
						if (!path.isEmpty()) {
							path.remove(path.size() - 1);
							updateView();
						}
					}
				});

		rootView.findViewById(R.id.buttonC).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the whole path, and is skipped when the path is already empty.
						if (!path.isEmpty()) {
							path.clear();
							updateView();
						}
					}
				});

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves a fresh ArrayList, which is Serializable, holding the directions as they are at
		// this moment.
		outState.putSerializable("path", new ArrayList<Direction>(path));
	}

	private void createButton(View container, int id, Direction direction) {
		final Direction finalDirection = direction;

		ImageView imageView = (ImageView) container.findViewById(id);
		GestureDrawable drawable = new GestureDrawable(getActivity());

		drawable.setDrawBorder(false);
		// A single-direction gesture drawn with its pointer and no border forms the button image.
		drawable.setGesture(Arrays.asList(finalDirection), 1);
		drawable.setDrawPointer(true);
		imageView.setImageDrawable(drawable);

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// cleanupPath runs before the add, so a path that held an unsupported direction is
				// replaced rather than extended.
				cleanupPath();
				path.add(finalDirection);
				updateView();
			}
		});
	}

	private void cleanupPath() {
		// Clears the whole path at the first direction outside SUPPORTED_DIRECTION_SET. Returning
		// at once matters, because going on with the for-each over a list just cleared would throw
		// ConcurrentModificationException. For example, [UP, X] with X not in the set becomes [],
		// and the tapped direction then makes it [direction].
		for (Direction direction : this.path) {
			if (!SUPPORTED_DIRECTION_SET.contains(direction)) {
				this.path.clear();
				return;
			}
		}
	}

	private void updateView() {
		// Points the drawable at the same list again, sets the text from CustomGesture.getPathName
		// and invalidates the image so the change is drawn.
		gestureDrawable.setGesture(path, 1);
		pathTextView.setText(CustomGesture.getPathName(path));
		gestureImageView.invalidate();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.record_gesture_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns to EditGestureFragment first, so that it is created even after a recreation,
		// then looks it up by its class name as tag and passes it this same list object.
		if (item.getItemId() == R.id.action_done) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.popBackStackImmediate();
			((EditGestureFragment) fragmentManager.findFragmentByTag(
					EditGestureFragment.class.getName()))
					.setGesturePath(path);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initHelp() {
		PointTarget target = new PointTarget(
				-IconResizer.convertDp2Px(getActivity(), 48),
				IconResizer.convertDp2Px(getActivity(), 16));

		addHelp(R.string.help_path_gesture_title1,
				R.string.help_path_gesture_message1, target);
	}

}
