/*
 * Records a drawn gesture. While resumed, the fragment registers with the current touch parser,
 * receives each pointer move through the GraphicalGesturePathListener methods and collects the
 * points in a path stack. When a recording finishes, its last stroke becomes the new template
 * shown in the preview, and Done passes that template to EditGestureFragment and returns to it.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Template;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.gesture.GraphicalGesturePathStack;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;

import java.util.List;

public class RecordGestureFragment extends AbstractFragmentWithHelp implements
		GraphicalGesturePathListener {
	/**
	 * Collects pointer points between recordings and is built with the graphical gesture delta
	 * from the properties.
	 */
	private GraphicalGesturePathStack path = new GraphicalGesturePathStack(PropertiesRepository.getInstance(getActivity())
			.getGraphicalGestureDelta(getActivity()));

	/**
	 * Template shown and handed back on Done: it starts as the edited gesture's template, is null
	 * through the no-argument constructor, and is replaced by each accepted recording.
	 */
	private Template gestureTemplate;

	private GestureDrawable gestureDrawable;
	private ImageView gestureImageView;

	public RecordGestureFragment() {

	}

	public RecordGestureFragment(CustomGesture gesture) {
		this.gestureTemplate = gesture.getGraphicalGestureTemplate();
	}

	@Override
	public void onStart() {
		super.onStart();

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_record_gesture);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_record_gesture,
				container, false);

		gestureImageView = (ImageView) rootView
				.findViewById(R.id.gestureImageView);
		gestureDrawable = new GestureDrawable(getActivity());
		gestureDrawable.setGesture(gestureTemplate);
		gestureDrawable.setDrawBorder(false);
		gestureImageView.setImageDrawable(gestureDrawable);

		return rootView;
	}

	@Override
	protected void initHelp() {
		PointTarget target = new PointTarget(
				-IconResizer.convertDp2Px(getActivity(), 48),
				IconResizer.convertDp2Px(getActivity(), 16));

		addHelp(R.string.help_record_gesture_title1,
				VersionUtil.isSpenMode(getActivity()) ? R.string.help_spen_record_gesture_message1
						: R.string.help_record_gesture_message1, target);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.record_gesture_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The template is passed on while this fragment is still on top, and popBackStack then
		// returns to the edit screen.
		if (item.getItemId() == R.id.action_done) {
			((EditGestureFragment) getFragmentManager().findFragmentByTag(
					EditGestureFragment.class.getName()))
					.setGestureTemplate(gestureTemplate);
			getFragmentManager().popBackStack();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unregisters by passing null so the parser stops sending points once the fragment is
		// stopped; onResume registers it again.
		if (TouchParserContext.getParser() != null) {
			TouchParserContext.getParser().recordGesture(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (TouchParserContext.getParser() != null) {
			TouchParserContext.getParser().recordGesture(this);
		}
	}

	@Override
	public void moveTo(int pointerId, int x, int y) {
		path.moveTo(pointerId, x, y);
	}

	@Override
	public void drawTo(int pointerId, int x, int y) {
		this.path.drawTo(pointerId, x, y);
	}

	@Override
	public void finishRecording() {
		this.path.finishRecording();
		// The stack is reset right after the last path is taken so the next recording starts
		// empty; a result with fewer than two points, such as a single tap, keeps the previous
		// template.
		List<Pt> points = this.path.getLastGesturePath();

		path.reset();

		if (points != null && points.size() >= 2) {
			gestureTemplate = new Template("", points);
			gestureDrawable.setGesture(gestureTemplate);
			// postInvalidate queues the redraw on the UI thread.
			gestureImageView.postInvalidate();
		}
	}

}
