/*
 * Turns raw touch events into directional motion stacks and runs the custom swipe, tap, hold and
 * graphical gesture whose rules they match. onTouch runs on the view's thread: it feeds the
 * graphical path recorder and queues each event. The handler's own thread drains the queue into
 * handleMessage, which grows a stack per pointer source in motionsMap, may switch the system into
 * event-consuming mode when a touch starts in a trigger zone, and calls testGesture as the finger
 * travels and on release. motionsMap and dismissDownEvents are shared with the hold timer thread
 * and the tap scheduler thread. The hold timer is created in run, so the thread must be started
 * before events reach handleMessage.
 */
package com.ralvaria.gc;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.disable.DisableManager;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Result;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.gesture.GraphicalGesturePathStack;
import com.ralvaria.gc.gesture.NullGraphicalGesturePathListener;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.trigger.TriggerManager;
import com.ralvaria.gc.trigger.TriggerManager.GestureStartingDirections;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.TimerThread;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A thread that owns the gesture state and also serves as the touch listener; every onTouch call
 * returns true, so the view consumes all touches.
 */
public class MotionEventHandler extends Thread implements View.OnTouchListener {

	static final String TAG = "GestureControl";

	private Context context;
	/**
	 * Checked by the run loop; because the queue poll times out after one second, the loop notices
	 * it within about that long even when no events arrive.
	 */
	private boolean quit = false;
	/**
	 * Per-source motion stacks plus touch-wide state: meta state, border flags, tap record,
	 * timestamp, keyboard and notification-panel visibility.
	 */
	private MotionMap motionsMap = new MotionMap();
	/**
	 * Set once a gesture has fired, a stack is full or the screen is locked during a hold; while
	 * true, down and move events are dropped until an up event resets it.
	 */
	private boolean dismissDownEvents;
	private int actionUpCount;
	/**
	 * Created in run with a 700 ms period; started on the first finger down, reset on a further
	 * finger, cancelled once movement passes the gesture delta or the touch ends.
	 */
	private TimerThread holdGestureTimer;
	/**
	 * Created lazily in scheduleTapGesture and recreated if it has been shut down.
	 */
	private ScheduledExecutorService tapGestureScheduler;
	/**
	 * Holds at most 200 events; put blocks the touch thread when it is full.
	 */
	private BlockingQueue<MotionEvent> eventQueue = new ArrayBlockingQueue<MotionEvent>(200);
	/**
	 * True while a single finger that began in a consuming trigger zone still waits for its first
	 * direction to decide whether events should be consumed.
	 */
	private boolean triggerConsumeInitialized = false;
	private GraphicalGesturePathListener graphicalGesturePath;
	/**
	 * Foreground app and allowed directions captured at touch start, so the later direction check
	 * uses the app that was active when the touch began.
	 */
	private String triggerConsumeApp;
	private GestureStartingDirections triggerConsumeDirections;
	/**
	 * Rebuilt for each event in debug mode and shown again with tap counts on release.
	 */
	private StringBuilder debugToast = new StringBuilder();
	/**
	 * When true, the path listener is a do-nothing object and testGraphicalGestures returns at
	 * once.
	 */
	private boolean graphicalGesturesDisabled = false;
	/**
	 * Latched: once DisableManager reports disabled it stays true without further queries until an
	 * ACTION_UP reaches onTouch and clears it.
	 */
	private boolean disabledByManager;

	public MotionEventHandler(Context context) {
		super("MotionEventHandler");
		SLF.v("creating MotionEventHandler");
		// Keeps the application context, whose lifetime is the process, rather than the caller's
		// context.
		this.context = context.getApplicationContext();
	}

	/**
	 * Created on first call; the flag's value at that moment decides the listener type, and later
	 * changes to the flag have no effect.
	 */
	public GraphicalGesturePathListener getGraphicalGesturePathListener() {
		if (graphicalGesturePath == null) {
			if(graphicalGesturesDisabled) {
				graphicalGesturePath = new NullGraphicalGesturePathListener();
			}
			else {
				// The path stack is built with the graphical gesture delta from the properties.
				graphicalGesturePath = new GraphicalGesturePathStack(
					PropertiesRepository.getInstance(context).getGraphicalGestureDelta(context)
				);
			}
		}
		return graphicalGesturePath;
	}

	@Override
	public void run() {
		// Starts the timer thread which will be used to detect hold gestures
		holdGestureTimer = new TimerThread(700, new Runnable() {
			public void run() {
				testHoldGestures();
			}
		});
		holdGestureTimer.start();
		while (!quit) {
			try {
				// Waits up to one second for an event, then loops, so the quit flag is rechecked
				// even when no touches arrive.
				MotionEvent msg = eventQueue.poll(1000, TimeUnit.MILLISECONDS);
				if (msg != null) {
					handleMessage(msg);
				}
			} catch (Exception e) {
				SLF.e("MotionEventHandler.run", e);
			}
		}
		// The timer is stopped only after the loop exits.
		holdGestureTimer.stopTimer();
	}

	public boolean onTouch(View v, MotionEvent event) {
		// DisableManager is queried only while not latched, so a disabled state persists for the
		// whole touch.
		if(disabledByManager == false) {
			disabledByManager = DisableManager.getInstance().isDisabled(context);
		}
		// ACTION_UP always passes so the disabled state can be reset
		if ((disabledByManager || dismissDownEvents == true) && event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		try {
			// React as first when the gesture controller is disabled
			if(disabledByManager) {
				motionsMap.clear();
				disabledByManager = false;
				// Do not publish when the gesture control is disabled
				return true;
			}
			if (quit == false) {
				// In S Pen mode no path is drawn here; the stylus is handled like a finger in
				// handleMessage.
				if(!VersionUtil.isSpenMode(context)) {
					// While a parser recording listener is set, every event feeds it and returns
					// early, so no gesture is matched during recording.
					if (TouchParserContext.getParser().getGraphicalPathListener() != null) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							TouchParserContext.getParser().getGraphicalPathListener().finishRecording();
						}
						else {
							TouchParserContext.getParser().getGraphicalPathListener().drawTo(event.getSource(), (int)event.getX(), (int)event.getY());
						}
						return true;
					}
					else {
						// The graphical path is recorded only when at least one custom graphical
						// gesture exists; testGraphicalGestures reads it on release.
						List<CustomGesture> allCustomGraphicalGestures = GestureRepository.getInstance(context).getCustomGraphicalGestures(context);
						if (!allCustomGraphicalGestures.isEmpty()) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								getGraphicalGesturePathListener().finishRecording();
							} else {
								getGraphicalGesturePathListener().drawTo(event.getSource(), (int)event.getX(), (int)event.getY());
							}
						}
					}
				}
				// The event goes to the handler thread; with a full queue this call blocks.
				eventQueue.put(event);
				SLF.raw("MotionEventHandler publishing message");
			}
		} catch (Exception e) {
			SLF.e("MotionEventHandler.onTouch", e);
		}

		return true;
	}

	/**
	 * Runs on the handler thread for each queued event: grows the stack of the event's source,
	 * tests gestures, and on release or reset registers taps and clears the touch state.
	 */
	public boolean handleMessage(MotionEvent event) {
		SLF.raw("MotionEventHandler handleMessage, dismissDownEvents=", dismissDownEvents);
		PropertiesRepository properties = PropertiesRepository.getInstance(context);
		boolean spenDetected = false;
		// Any nonzero source is rewritten to 0 so all stylus events land in a single stack;
		// spenDetected later keeps these touches from being registered as taps.
		if (VersionUtil.isSpenMode(context) && event.getSource() > 0) {
			// fool the rest of the code to believe it's always a finger touch!
			event.setSource(0);
			spenDetected = true;
		}

		int minDelta = properties.getGestureDelta();
		int rotation = properties.getRotation(context);
		int width = properties.getCalibratedWidth(rotation);
		int height = properties.getCalibratedHeight(rotation);
		int borderDeltaX = PropertiesRepository.getInstance(context).getBorderDeltaX();
		int borderDeltaY = PropertiesRepository.getInstance(context).getBorderDeltaY();

		// The first event with a nonzero meta state starts a fresh map tagged with it; a later
		// event whose meta state differs ends the touch in the reset branch below.
		if (event.getMetaState() > 0 && motionsMap.getMetastate() == 0) {
			motionsMap.clear();
			motionsMap.setMetastate(event.getMetaState());
		}

		MotionStack stack = null;
		// Taken before the stack lookup, so it describes the state before this event: exactly one
		// stack holding only its start point.
		boolean singleFinger = motionsMap.size() == 1 && motionsMap.getStack(0).size() == 1;

		// A null result skips all stack work and goes straight to the reset branch.
		stack = motionsMap.getOrCreatebySource(event.getSource());

		// An UP on an empty stack and any POINTER_UP never add points; only downs, moves and UPs
		// that end a real stroke enter here.
		if (dismissDownEvents == false && stack!=null && (event.getAction() != MotionEvent.ACTION_UP || stack.isEmpty() == false) && event.getAction() != MotionEvent.ACTION_POINTER_UP ) {
			// A full stack falls to the else branch, which sets dismissDownEvents and so drops the
			// rest of this touch.
			if (stack.size() < MotionStack.MAX) {
				if(!VersionUtil.isSpenMode(context) && singleFinger)
					motionsMap.setKeyboardVisible(BlacklistManager.getInstance().isKeyboardVisible(context));
				// An empty stack means this is the source's first event, i.e. its finger-down.
				if (stack.isEmpty()) {
					if (motionsMap.isEmpty()) {
						// When motion event starts, start the hold gesture stopwatch
						holdGestureTimer.startTimer();
					}
					else {
						// Also when the second finger is down the stopwatch should be reset
						holdGestureTimer.resetTimer();
					}

					// The border bitmask is kept on the stack and OR-ed into the map so trigger
					// zones can be matched later.
					int borders = checkBorders(event.getX(), event.getY(), width, height, borderDeltaX, borderDeltaY);
					stack.setBorders(borders);
					motionsMap.addBorder(borders);
					// The start point is pushed without a direction; later moves are measured from
					// it.
					stack.push(event.getX(), event.getY());
					stack.setLastMotion(event.getX(), event.getY());


					// Determine if notification bar start motion event was started.
					boolean keyboardVisible = BlacklistManager.getInstance().isKeyboardVisible(context);

					// Trigger-zone consumption is only considered while the launch pad is not
					// running, the keyboard rule allows it and the notification panel is not
					// recorded as open.
					if (ProcessUtil.isLaunchPadStarted() == false && (!properties.getDisableTriggerConsumeOnKeyboard() || !keyboardVisible) && !motionsMap.isNotificationPanelVisible()) {
						// Check if we're starting on a trigger
						if (motionsMap.size() == 1 && motionsMap.hitTrigger(context, TriggerEnum.BOTTOM, properties)) {
							// hit bottom trigger zone with single finger
							motionsMap.setNotificationPanelVisible(BlacklistManager.getInstance().isNotificationPanelVisible(context));
						}
						// A pending zone decision and a new finger-down: events are consumed when
						// the touch is less than 1500 ms old, and the pending state is dropped
						// either way.
						if (triggerConsumeInitialized) {
							if ((System.currentTimeMillis() - motionsMap.getTimestamp()) < 1500) {
								SLF.raw("Consume triggerzone 1");
								ProcessUtil.setConsumeEvents(context, true);
							}
							triggerConsumeInitialized = false;
						} else {
							Map<TriggerEnum, GestureStartingDirections> consumeEventZones = TriggerManager.getConsumeEventZones(context);
							// Every listed condition must hold, including a start point on a
							// border (borders != 0) and events not already being consumed.
							if (properties.getConsumeTriggerTouchEvents(context) && !consumeEventZones.isEmpty() && borders != 0 && properties.getTriggersEnabled() && !dismissDownEvents && !ProcessUtil.isConsumeEvents() && !ProcessUtil.isLaunchPadStarted() && !properties.getPauseGestures() && !properties.isScreenLocked() && (!properties.getDisableTriggerConsumeOnKeyboard() || !BlacklistManager.getInstance().isKeyboardVisible(context)) && !motionsMap.isNotificationPanelVisible()) {
								final Iterator<Entry<TriggerEnum, GestureStartingDirections>> iterator = consumeEventZones.entrySet().iterator();
								while (iterator.hasNext()) {
									Entry<TriggerEnum, GestureStartingDirections> entry = iterator.next();
									TriggerEnum zone = entry.getKey();
									// The first zone containing the start point ends the search,
									// even when its directions do not match.
									if (zone.match(event.getX(), event.getY(), borders, width, height)) {
										// Consume all events when starting action started in a zone that needs to consume all events!
										triggerConsumeDirections = entry.getValue();
										triggerConsumeApp = BlacklistManager.getInstance().getCurrentApp(context, 500);
										GestureStartingDirections value = entry.getValue();
										// No direction and a count of 0: checks only whether the
										// zone applies to this app and keyboard state before any
										// movement.
										if (value.matchDirection(triggerConsumeApp, null, 0, keyboardVisible)) {
											if (properties.getBorderVibrationStrength() > 0) {
												UIHandler.vibrate(context, properties.getBorderVibrationStrength());
											}

											// With more than one finger consume right away, otherwise wait for the starting direction
											if (motionsMap.size() > 1) {
												SLF.raw("Consume triggerzone 2");
												ProcessUtil.setConsumeEvents(context, true);
											} else {
												SLF.raw("Init triggerzone");
												triggerConsumeInitialized = true;
											}
										}
										break;
									}
								}
							}
						}
					}
				}
				else {
					// A move: lastMotion is the top of the stack, and dx and dy are measured from
					// its end point.
					stack.setLastMotion(event.getX(), event.getY());
					Motion lastMotion = stack.peek();
					float dx = event.getX() - lastMotion.getX();
					float dy = event.getY() - lastMotion.getY();
					// Only the start point exists so far.
					if (lastMotion.hasDirection() == false) {
						// A pending zone decides on the first move beyond half the delta; for a
						// delta of 20 that is more than 10 px on either axis (integer division).
						// Events are consumed only within 1500 ms, with one finger and an allowed
						// direction, and the pending state is cleared after this move in every
						// case.
						if (triggerConsumeInitialized) {
							if ((Math.abs(dx) > minDelta/2 || Math.abs(dy) > minDelta/2)) {
								if ((System.currentTimeMillis() - motionsMap.getTimestamp()) < 1500) {
									Direction direction = Motion.calculateDirection(dx, dy);
									boolean keyboardVisible = BlacklistManager.getInstance().isKeyboardVisible(context);
									if (triggerConsumeDirections != null && motionsMap.size() == 1 && triggerConsumeDirections.matchDirection(triggerConsumeApp, direction, 1, keyboardVisible)) {
										ProcessUtil.setConsumeEvents(context, true);
									}
								}
								triggerConsumeInitialized = false;
							}
						}

						// Moving beyond the delta means no hold: the timer is cancelled and the
						// first directional segment is pushed; for a delta of 20, dx 25 and dy 3
						// pass.
						if ((Math.abs(dx) > minDelta || Math.abs(dy) > minDelta)) {
							holdGestureTimer.cancelTimer();
							Direction direction = Motion.calculateDirection(dx, dy);
							stack.push(event.getX(), event.getY(), direction);
							testGesture(false, event.getMetaState());
							stack.setLastTest(event.getX(), event.getY());
						}
					}
					else {
						// Same direction extends the current segment in place, so the stack size
						// does not grow.
						Direction direction = Motion.calculateDirection(dx, dy);
						if (direction == lastMotion.getDirection()) {
							lastMotion.setX(event.getX());
							lastMotion.setY(event.getY());
						} else if ((Math.abs(dx) > minDelta || Math.abs(dy) > minDelta)) {
							// A similar direction with the same dx and dy signs as the stack's
							// last step is merged into the current segment, whose direction is
							// then recomputed from that step.
							if (direction.isSimilarDirection(lastMotion.getDirection()) && (Math.signum(dx) == Math.signum(stack.getLastDx()) && (Math.signum(dy) == Math.signum(stack.getLastDy())))) {
								// Similar direction moving the same way: extend the last motion
								lastMotion.setX(event.getX());
								lastMotion.setY(event.getY());
								Direction lastCalculatedDirection = Motion.calculateDirection(stack.getLastDx(), stack.getLastDy());
								if (lastCalculatedDirection != lastMotion.getDirection()) {
									stack.updateLastDirection(lastCalculatedDirection);
								}
							}
							else {
								stack.push(event.getX(), event.getY(), direction);
							}
						}

						// Gestures are retested only after another delta of travel since the last
						// test point, which limits evaluations during long moves.
						dx = event.getX() - stack.getLastTest().getX();
						dy = event.getY() - stack.getLastTest().getY();
						if ((Math.abs(dx) > minDelta || Math.abs(dy) > minDelta)) {
							testGesture(false, event.getMetaState());
							stack.setLastTest(event.getX(), event.getY());
						}
					}
				}
			}
			else {
				// The stack reached MotionStack.MAX, so the rest of this touch is ignored.
				dismissDownEvents = true;
			}
		}

		if (stack != null) {
			// When we have a valid non-empty stack, more than one points have been detected, and this is not a tap
			if (stack.size() > 1) {
				motionsMap.clearTap();
			}
		}

		// Consumption also starts once enough fingers are down; the threshold comes from
		// getConsumeEventsPoints.
		if(dismissDownEvents == false && ProcessUtil.isConsumeEvents() == false && properties.getPauseGestures() == false && properties.isScreenLocked() == false && properties.getConsumeTouchEvents() && motionsMap.size() >= properties.getConsumeEventsPoints().getPoints()) {
			ProcessUtil.setConsumeEvents(context, true);
		}

		if (properties.getDebugDisplayToast() && properties.isScreenLocked() == false) {
			// For debug/dev only
			if (stack != null && stack.size() > 0) {
				debugToast = new StringBuilder();
				for (int i=0; i<motionsMap.size(); i++) {
					MotionStack sourceStack = motionsMap.getStack(i);
					debugToast.append(motionsMap.getSource(i) + ": ");
					// Starts at 1 because the start point carries no direction.
					for (int j = 1; j < sourceStack.size(); j++) {
						debugToast.append(sourceStack.get(j).getDirection().getAbreviation());
						if (j+1 < sourceStack.size()) {
							debugToast.append("-");
						}
					}

					// Marks a still finger while the hold timer runs.
					if (holdGestureTimer.isTimerStarted() && sourceStack.size() == 1) {
						debugToast.append(" (H)");
					}
					if (i+1 < motionsMap.size()) {
						debugToast.append("\n");
					}
				}
				debugToast.append("\nRotation: " + properties.getRotation(context) + " (+" + properties.getRotationOffset(context) + ")");
				debugToast.append("\nKeyboard: " + motionsMap.isKeyboardVisible());
				debugToast.append("\nNotification: " + motionsMap.isNotificationPanelVisible());
				debugToast.append("\nBorder: " + checkBorders(event.getX(), event.getY(), width, height, borderDeltaX, borderDeltaY));
				// Not shown on release, where the reset branch shows its own toast with tap
				// counts.
				if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_POINTER_UP) {
					UIHandler.showToast(context, debugToast.toString());
				}
			}
		}

		// Ends a finger or the whole touch: any up event, a missing stack, or a meta state
		// different from the map's.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP || stack == null || motionsMap.getMetastate() != event.getMetaState()) {
			actionUpCount++;
			if (actionUpCount >= 0) {
				actionUpCount = 0;
				holdGestureTimer.cancelTimer();
				SLF.raw("Reset triggerzone");
				triggerConsumeInitialized = false;
				// A non-empty stack outside S Pen mode is recorded as a tap, passing twice the
				// gesture delta (40 for a delta of 20), the source, the tap-source setting and the
				// meta state.
				if (stack != null && stack.isEmpty() == false && spenDetected == false) {
					SLF.raw("Register tap: " + motionsMap);
					motionsMap.registerTap(minDelta*2, event.getSource(), properties.getMatchTapSource(), event.getMetaState());
				}
				if (SLF.verboseRaw) {
					SLF.raw( "Map: " + motionsMap);
					SLF.raw( "Tap: " + motionsMap.getTapCount() + "x" + motionsMap.getTapPoints());
				}
				if (properties.getDebugDisplayToast() && properties.isScreenLocked() == false) {
					String toast = debugToast + "\nTap: " + motionsMap.getTapCount() + "x" + motionsMap.getTapPoints();
					UIHandler.showToast(context, toast);
				}

				// The release test runs only on a full ACTION_UP not already dismissed, so a
				// gesture that fired during the move is not fired again.
				if (dismissDownEvents == false && stack != null && event.getAction() == MotionEvent.ACTION_UP) {
					testGesture(true, event.getMetaState());
				}
				dismissDownEvents = false;
				if (stack != null) {
					stack.setActionUp(true);
				}
				// A POINTER_UP keeps the map so the remaining fingers carry on; otherwise the map
				// and any queued events of the old touch are discarded.
				if (event.getAction() != MotionEvent.ACTION_POINTER_UP) {
					motionsMap.clear();
					if (ProcessUtil.isConsumeEvents()) {
						// Consumption is switched off only by a real ACTION_UP and never in S Pen
						// mode.
						if (!VersionUtil.isSpenMode(context) && event.getAction() == MotionEvent.ACTION_UP) {
							ProcessUtil.setConsumeEvents(context, false);
						}
					}
					eventQueue.clear();
				}

				// Reached for a missing stack or a meta-state change; if the cleared map's meta
				// state still differs from the event's, the rest of this touch is ignored.
				if(event.getAction()!=MotionEvent.ACTION_UP && event.getAction()!=MotionEvent.ACTION_POINTER_UP) {
					if(motionsMap.getMetastate()!=event.getMetaState()) {
						UIHandler.showToast(context, "dismiss :(");
						dismissDownEvents = true;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Test if all given trigger zones have been hit by the motion stacks
	 * @param triggerZones
	 * @return true if every trigger zone has been hit
	 */
	private boolean hitTrigger(TriggerEnum[] triggerZones, PropertiesRepository properties) {
		// An empty array returns true; the first missed zone returns false.
		for (TriggerEnum triggerZone : triggerZones) {
			if(hitTrigger(triggerZone, properties) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Test if a trigger zone has been hit by the motion stacks
	 * @param triggerZone
	 * @return true if the trigger zone is NONE or has been hit
	 */
	private boolean hitTrigger(TriggerEnum triggerZone, PropertiesRepository properties) {
		if (triggerZone == TriggerEnum.NONE) {
			return true;
		}

		return motionsMap.hitTrigger(context, triggerZone, properties);
	}


	/**
	 * Test if a point with the given borders lies in a trigger zone
	 * @param triggerZone
	 * @return true if the trigger zone is NONE or matches the point
	 */
	private boolean hitTrigger(int x, int y, int borders, int width, int height, TriggerEnum triggerZone, PropertiesRepository properties) {
		if (triggerZone == TriggerEnum.NONE) {
			return true;
		}
		return triggerZone.match(x, y, borders, width, height);
	}


	/**
	 * Test if all given trigger zones have been hit by any of the points
	 * @param triggerZones
	 * @return true if every trigger zone has been hit
	 */
	private boolean hitTrigger(List<Pt> pattern, int width, int height, TriggerEnum[] triggerZones, PropertiesRepository properties) {
		for (TriggerEnum triggerZone : triggerZones) {
			if(hitTrigger(pattern, width, height, triggerZone, properties) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Test if any of the points lies in the trigger zone
	 * @param triggerZone
	 * @return true if the trigger zone is NONE or one of the points matches it
	 */
	private boolean hitTrigger(List<Pt> points, int width, int height, TriggerEnum triggerZone, PropertiesRepository properties) {
		if (triggerZone == TriggerEnum.NONE) {
			return true;
		}
		// Each point gets its own border flags, computed with the current border widths.
		int borderDeltaX = properties.getBorderDeltaX();
		int borderDeltaY = properties.getBorderDeltaY();
		for (Pt pt : points) {
			int borders = checkBorders(pt.x, pt.y, width, height, borderDeltaX, borderDeltaY);
			if (triggerZone.match(pt.x, pt.y, borders, width, height)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Order matters: nothing runs while disabled or before release in release-only mode; on
	 * release graphical gestures are tried first; then four swipe passes run, border-requiring
	 * gestures before others, and expand gestures only in the last two passes. The first pass that
	 * fires ends the test.
	 */
	private void testGesture(boolean touchEnded, int metastate) {
		SLF.raw("MotionEventHandler testGesture ", motionsMap);
		if (DisableManager.getInstance().isDisabled(context)) {
			return;
		}
		PropertiesRepository properties = PropertiesRepository.getInstance(context);
		boolean evaluateOnlyOnRelease = properties.getEvaluateGestureOnlyOnRelease(context);
		if (evaluateOnlyOnRelease && touchEnded == false) {
			return;
		}
		boolean pauseGestures = properties.getPauseGestures();
		if (touchEnded) {
			if (testGraphicalGestures(properties, pauseGestures, metastate)) {
				return;
			}
		}

		if (testGesture(properties, touchEnded, pauseGestures, evaluateOnlyOnRelease, true, false)) {
			return;
		}
		else if (testGesture(properties, touchEnded, pauseGestures, evaluateOnlyOnRelease, false, false)) {
			return;
		}
		else if (testGesture(properties, touchEnded, pauseGestures, evaluateOnlyOnRelease, true, true)) {
			return;
		}
		else if (testGesture(properties, touchEnded, pauseGestures, evaluateOnlyOnRelease, false, true)) {
			return;
		}
	}

	private boolean testGraphicalGestures(PropertiesRepository properties, boolean pauseGestures, int metaState) {
		if(graphicalGesturesDisabled) {
			return false;
		}
		SLF.v("testGraphicalGestures");
		try {
			// Do not evaluate graphical gestures when the keyboard or the notification panel is visible
			if(VersionUtil.isSpenMode(context)) {
				// Graphical gestures are always evaluated for stylus
			}
			else if((properties.getGesturesOnKeyboardEnabled() == false && motionsMap.isKeyboardVisible()) || motionsMap.isNotificationPanelVisible()) {
				return false;
			}
			ContinuousGestureRecognizer recognizer = GestureRepository.getInstance(context).getGraphicalGesturesRecognizer(context);
			if (recognizer == null) {
				SLF.v("testGraphicalGestures recognizer==null");
				return false;
			}

			// The path is read and then reset, so the next touch starts with an empty path whether
			// or not a gesture matches.
			GraphicalGesturePathStack path = (GraphicalGesturePathStack)graphicalGesturePath;
			List<Pt> points = path.getLastGesturePath();
			List<Pt> startPoints = path.getStartPoints();
			path.reset();

			// Outside S Pen mode a path narrower and shorter than five deltas is ignored; for a
			// delta of 20 that is under 100 px on both axes.
			int delta = properties.getGestureDelta()*5;

			if(points == null || points.size() < 2 || (!VersionUtil.isSpenMode(context) && path.getWidth() < delta && path.getHeight() < delta)) {
				SLF.v("testGraphicalGestures path==null");
				return false;
			}

			int rotation = properties.getRotation(context);
			int width = properties.getCalibratedWidth(rotation);
			int height = properties.getCalibratedHeight(rotation);

			// Only full matches of enabled gestures are accepted, and the first other result ends
			// the loop. A border-requiring gesture whose zones are hit wins at once; otherwise the
			// first non-border match whose zones are hit is kept while the loop looks for a border
			// one.
			List<Result> results = recognizer.recognize(points);
			Result gestureResult = null;
			for (Result result : results) {
				CustomGesture gesture = (CustomGesture) result.getPattern().getContext();
				// In S Pen mode a result whose meta state differs is skipped; outside it meta
				// state is not compared.
				if(gesture.getMetastate() != metaState) {
					if(VersionUtil.isSpenMode(context)) {
						// We don't filter graphical gestures for pointer count when using Spen device since the user may use the stylus pen only
						continue;
					}
				}
				if (result.getProbabilityPercent() == 100 && gesture.isEnabled()) {
					if(pauseGestures) {
						if(gesture.isActiveOnSuspension() == false) {
							continue;
						}
					}
					if (gesture.getStartingZones() != null && gesture.getRequiresBorder()) {
						if(hitTrigger(startPoints, width, height, gesture.getStartingZones(), properties)) {
							gestureResult = result;
							break;
						}
					}
					else {
						if (gestureResult == null && hitTrigger(startPoints, width, height, gesture.getStartingZones(), properties)) {
							gestureResult = result;
						}
					}
				}
				else {
					// Stop at the first result that is not a full match of an enabled gesture
					break;
				}
			}

			if (gestureResult != null) {
				CustomGesture gesture = (CustomGesture) gestureResult.getPattern().getContext();
				if (gestureResult.getProbabilityPercent() == 100) {
					SLF.v("Graphical gesture: ", gesture, gestureResult.getProbability() );
					// Firing marks the rest of this touch as dismissed and clears the tap record
					// before the action runs.
					dismissDownEvents = true;
					motionsMap.clearTap();
					gesture.executeAction(context);
					return true;
				}
				else {
					SLF.v("Miss graphical gesture: ", gesture, gestureResult.getProbability(), "pathSize:"+points.size());
					if(PropertiesRepository.getInstance(context).isDeveloperMode()) {
						UIHandler.showLongToast(context, (gestureResult.getProbability() > 1 ? "MATCH: " + gestureResult.getProbability() : "NO MATCH: " + gestureResult.getProbability()));
					}
				}
			}
			else {
				SLF.v("Graphical gestureResult=null");
				return false;
			}
		}
		catch(Exception e) {
			SLF.e("testGraphicalGestures", e);
		}
		return false;
	}

	/**
	 * Test if a gesture is disabled when keyboard is visible
	 *
	 * @param properties
	 * @param gesture
	 *
	 * @return true if the gesture is disabled when keyboard is visible
	 */
	private boolean isDisabledByKeyboard(PropertiesRepository properties, CustomGesture gesture) {
		return gesture.isActiveOnKeyboard() == false && motionsMap.isKeyboardVisible();
	}

	/**
	 * One pass over the swipe gestures; the filters drop gestures that do not fit the pass, the
	 * lock screen, suspension, keyboard, notification panel or release timing, and the first
	 * gesture whose zones and motions match fires.
	 */
	private boolean testGesture(PropertiesRepository properties, boolean touchEnded, boolean pauseGestures, boolean evaluateOnlyOnRelease, boolean requiresBorder, boolean allowEmptyBorder) {
		List<CustomGesture> customGestures = GestureRepository.getInstance(context).getCustomSwipeGestures(context);
		for(CustomGesture gesture : customGestures) {
			try {
				// Expand gestures are only allowed in passes that accept an empty border.
				if(allowEmptyBorder == false && gesture.isExpandGesture()) {
					continue;
				}
				if(properties.isScreenLocked() && gesture.isActiveOnLockScreen() == false) {
					continue;
				}
				TriggerEnum[] zones = gesture.getStartingZones();
				boolean gestureRequiresBorder = zones != null && gesture.getRequiresBorder();
				// The pass must match the gesture's own border requirement, which needs both
				// starting zones and the flag.
				if(requiresBorder != gestureRequiresBorder) {
					continue;
				}
				if(pauseGestures) {
					if(gesture.isActiveOnSuspension() == false) {
						continue;
					}
				}
				if(isDisabledByKeyboard(properties, gesture)) {
					continue;
				}
				if(this.motionsMap.isNotificationPanelVisible()) {
					continue;
				}
				if(gesture.isEnabled() == false) {
					continue;
				}
				if( gesture.isExecuteOnRelease() && touchEnded == false ) {
					continue;
				}
				if (hitTrigger(gesture.getStartingZones(), properties)) {
					if (gesture.hit(context, motionsMap, evaluateOnlyOnRelease || gesture.isExecuteOnRelease(), touchEnded)) {
						// Tap gestures with a collision flag, or in release-only mode, are
						// deferred to scheduleTapGesture, which rechecks them later; this returns
						// true without setting dismissDownEvents.
						if (!VersionUtil.isSpenMode(context) && gesture.isTapGesture() && (gesture.isCollision() || evaluateOnlyOnRelease)) {
							scheduleTapGesture(gesture, true);
							return true;
						} else {
							if (SLF.verboseRaw) {
								SLF.raw( "Custom gesture: ", gesture);
								SLF.raw(motionsMap.toString());
							}
							dismissDownEvents = true;
							motionsMap.clearTap();
							gesture.executeAction(context);
							return true;
						}
					}
				}
			}
			catch(Exception e) {
				SLF.e("Gesture: "+gesture.getClass().getSimpleName(), e);
			}
		}
		return false;
	}

	/**
	 * Runs the tap gesture on the scheduler thread after 500 ms, only if it still matches the map
	 * as it is then, tested without release-only evaluation.
	 */
	private void scheduleTapGesture(final CustomGesture gesture, final boolean touchEnded) {
		if(tapGestureScheduler == null || tapGestureScheduler.isShutdown()) {
			tapGestureScheduler = Executors.newSingleThreadScheduledExecutor();
		}
		PropertiesRepository.getInstance(context);
		tapGestureScheduler.schedule(
			new Runnable() {
				public void run() {
					try {
						if (gesture.hit(context, motionsMap, false, touchEnded)) {
							if (SLF.verboseRaw) {
								SLF.raw("Tap gesture: ", gesture);
								SLF.raw(motionsMap.toString());
							}
							motionsMap.clearTap();
							gesture.executeAction(context);
						}
					}
					catch(Exception e) {
						SLF.e("scheduleTapGesture", e);
					};
				}
			}
			, 500,
			TimeUnit.MILLISECONDS);
	}

	/**
	 * Called by the hold timer thread. A locked screen ends the touch; otherwise only enabled hold
	 * gestures passing the suspension, keyboard and panel filters are checked, motions first and
	 * starting zones second, and the first match fires.
	 */
	private boolean testHoldGestures() {
		SLF.raw("MotionEventHandler testHoldGesture ", motionsMap);
		PropertiesRepository properties = PropertiesRepository.getInstance(context);
		properties.getEvaluateGestureOnlyOnRelease(context);
		if(properties.isScreenLocked()) {
			dismissDownEvents = true;
			return false;
		}
		boolean pauseGestures = properties.getPauseGestures();
		List<CustomGesture> customGestures = GestureRepository.getInstance(context).getCustomSwipeGestures(context);
		for(CustomGesture gesture : customGestures) {
			try {
				if(pauseGestures) {
					if(gesture.isActiveOnSuspension() == false) {
						continue;
					}
				}
				if(isDisabledByKeyboard(properties, gesture)) {
					continue;
				}
				if(this.motionsMap.isNotificationPanelVisible()) {
					continue;
				}
				if(gesture.isEnabled() == false) {
					continue;
				}
				if( gesture.isHoldGesture() == false ) {
					continue;
				}
				if (gesture.hitOnHold(context, motionsMap, false, false)) {
					if (hitTrigger(gesture.getStartingZones(), properties)) {
						if (SLF.verboseRaw) {
							SLF.raw("Custom gesture: ", gesture);
							SLF.raw(motionsMap.toString());
						}
						dismissDownEvents = true;
						motionsMap.clearTap();
						gesture.executeAction(context);
						return true;
					}
				}
			}
			catch(Exception e) {
				SLF.e("Gesture: "+gesture.getClass().getSimpleName(), e);
			}
		}
		return false;
	}

	/**
	 * The run loop exits after its current poll returns, then stops the hold timer.
	 */
	public void quit() {
		quit = true;
	}

	/**
	 * Border flags: 4 left, 8 right, 1 top, 2 bottom
	 */
	private int checkBorders(float x, float y, int width, int height, int deltaX, int deltaY) {
		int borders = 0;

		if (x<deltaX&&x>=-deltaX) {
			borders = 4;
		}
		else if (x>width-deltaX&&x<=width+deltaX) {
			borders = 8;
		}
		if (y<deltaY&&y>=-deltaY) {
			borders = borders | 1;
		}
		else if (y>height-deltaY&&y<=height+deltaY) {
			borders = borders | 2;
		}
		return borders;
	}
}
