/*
 * Moves toast, vibration, beep, alert and input-method-picker requests from any calling thread
 * onto one background looper thread. The static entry points lazily create the single UIHandler
 * and its HandlerThread, then send a Message. Its what field picks the action, arg1 and arg2 carry
 * durations, toggle states or resource ids, and obj carries text or a payload. handleMessage
 * dispatches on what and does the work on that thread. One shared Toast is reused for plain text,
 * custom gesture and app-cycle displays by swapping its view, so a new display replaces the one on
 * screen rather than queueing behind it. The gesture toast type setting chooses between the custom
 * view and a plain text toast.
 */
package com.ralvaria.gc;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.ApplicationCycleManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.view.AlertActivity;
import com.ralvaria.gc.view.ApplicationThemeEnum;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

public final class UIHandler extends Handler {

	/**
	 * Message.what codes dispatched in handleMessage. DISPLAY_IM_PICKER is private, so only
	 * showIMPicker posts it.
	 */
	public static final int DISPLAY_UI_TOAST = 0;
	public static final int DISPLAY_GESTURE_TOAST = 1;
	public static final int VIBRATE = 2;
	public static final int DISPLAY_APP_CYCLE = 3;
	public static final int DISPLAY_ALERT = 4;
	public static final int BEEP = 5;
	private static final int DISPLAY_IM_PICKER = 6;

	/**
	 * Created on first use by getInstance or by any static sender. Every static method posts to
	 * this one handler, whose looper runs on a HandlerThread named "UIHandler".
	 */
	private static UIHandler instance;
	/**
	 * Holds the info from the latest showAppCycle call. A queued DISPLAY_APP_CYCLE message whose
	 * obj is not this same reference is skipped, so fast cycling only renders the newest request.
	 */
	private static RecentTaskInfo appCycleNotification;

	/**
	 * Always stored as the application context, so the long-lived singleton holds no activity.
	 */
	private Context context;

	/**
	 * These views are swapped into the shared toast. textToastView is the platform's default
	 * text-toast view; the gesture and app-cycle views are inflated from layouts on first use.
	 */
	private View textToastView;
	private View gestureToastView;
	private View appCycleToastView;
	/**
	 * The single Toast used for every display. Setting a new view and calling show again replaces
	 * what is showing.
	 */
	private Toast toast;

	private IconResizer resizer;
	private IconResizer gestureResizer;
	private ToneGenerator toneGenerator;

	/**
	 * Builds the thread and instance only on the first call. Later calls ignore the context
	 * argument and return the existing handler.
	 */
	public static Handler getInstance(Context context) {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		return instance;
	}

	private UIHandler(Looper looper) {
		super(looper);
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void handleMessage(Message message) {
		
		try {
		
		// arg1 is the Toast duration. The first time, the platform-built toast supplies the view
		// that is cached. Later calls rewrite that view's message TextView and put the view back,
		// because a gesture or app-cycle display may have replaced it.
		if (message.what == DISPLAY_UI_TOAST) {
			if (textToastView == null) {
				Toast textToast = Toast.makeText(context, (String) message.obj, message.arg1);
				textToastView = textToast.getView();
				// The new toast becomes the shared one only when none exists yet.
				if (toast == null) {
					toast = textToast;
				}
			} else {
				TextView view = (TextView) textToastView.findViewById(android.R.id.message);
				view.setText((String) message.obj);
				if (toast.getView() != textToastView) {
					toast.setView(textToastView);
				}
				toast.setDuration(message.arg1);
			}
			
			toast.show();
		} else if (message.what == DISPLAY_GESTURE_TOAST) {
			// obj is either a CustomGesture, shown by name with its toggle state from arg2 (1, 0
			// or -1 from getToggleState), or a UIMessage. Any other obj shows nothing.
			if (message.obj instanceof CustomGesture) {
				Drawable iconDrawable = null;
				CustomGesture gesture = (CustomGesture) message.obj;
				if (gesture.getLaunch() != null) {
					iconDrawable = gesture.getLaunch().getIconDrawable(context);
				}
				
				showGesture(gesture.getNameWithState(context, message.arg2), iconDrawable);
			} else if (message.obj instanceof UIMessage) {
				UIMessage uiMessage = (UIMessage) message.obj;
				Drawable drawable = null;
				try {
					// A supplied Drawable wins over the resource id. If the lookup fails, for
					// example when a UIMessage built from a null Drawable leaves icon at 0 and
					// getDrawable rejects id 0, the toast is shown without an icon.
					drawable = uiMessage.getIconDrawable() != null ? uiMessage.getIconDrawable() : context.getResources().getDrawable(uiMessage.getIcon());
				} catch (Exception e) {
					// ignored, drawable will be null anyway
				}
					
				showGesture(uiMessage.getMessage(), drawable);
			}
		} else if (message.what == VIBRATE) {
			// arg1 is the vibration length in milliseconds. vibrate(Context, int) only posts
			// positive values.
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(message.arg1);
		} else if (message.what == BEEP) {
			playSound(context);
		} else if (message.what == DISPLAY_APP_CYCLE) {
			if (message.obj == appCycleNotification) {
				showAppCycle((RecentTaskInfo) message.obj, message.arg1);
			}
		} else if (message.what == DISPLAY_ALERT) {
			// arg1 is the title string resource, or -1 when sent by showBuyAlert. arg2 is the
			// message resource.
			showAlert(message.arg1, message.arg2);
		} else if (message.what == DISPLAY_IM_PICKER) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showInputMethodPicker();
		}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so the looper keeps handling later messages.
			SLF.e("handleMessage", e);
		}
	}

	/**
	 * A title that is not positive selects the upgrade title and adds the "buy" extra.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
	 * context, not from an activity.
	 */
	private void showAlert(int title, int message) {
		Intent intent = new Intent(context, AlertActivity.class);
		if (title > 0) {
			intent.putExtra("title", title);
		} else {
			intent.putExtra("title", R.string.alert_title_upgrade);
			intent.putExtra("buy", true);
		}
		intent.putExtra("message", message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Builds the custom gesture toast. It shows the text with an optional icon on its left,
	 * colours it for the current theme, and shows it briefly through the shared toast.
	 */
	private void showGesture(String message, Drawable icon) {
		if (gestureToastView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gestureToastView = li.inflate(R.layout.gesture_toast_layout, null);
		}
		
		// Created once. The multiplier is the inverse of display density; for example, density 2.0
		// gives 0.5.
		if (gestureResizer == null) {
			gestureResizer = new IconResizer(context);
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			float multiplier = 1.0f / metrics.density;
			gestureResizer.setMultiplier(multiplier);
		}

		TextView view = (TextView) gestureToastView.findViewById(R.id.gestureMessage);
		view.setText(message);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setCompoundDrawablePadding(5);

		try {
			if (icon != null) {
				// setCompoundDrawables draws the icon with the bounds already on the drawable, so
				// a square of 24dp converted to pixels is set first. Clearing uses the
				// intrinsic-bounds variant with all nulls.
				int size = IconResizer.convertDp2Px(context, 24);
				icon.setBounds(0, 0, size, size);
				view.setCompoundDrawables(icon, null, null, null);
			} else {
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		} catch (Exception e) {
			// ignored
		}

		if (PropertiesRepository.getInstance(context).getApplicationTheme() == ApplicationThemeEnum.DARK) {
			view.setBackgroundResource(R.drawable.gesture_dark_toast_border);
			view.setTextColor(Color.LTGRAY);
		} else {
			view.setBackgroundResource(R.drawable.gesture_toast_border);
			view.setTextColor(Color.BLACK);
		}

		// If no text toast exists yet, a blank one is created and its default view cached. This
		// lets a later DISPLAY_UI_TOAST restore the plain text view after this custom view
		// replaced it.
		if (toast == null) {
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			textToastView = toast.getView();
		}
		toast.setView(gestureToastView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	private void playSound(Context context) {
		try {
			AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Skips the beep when the music stream is muted; the tone plays on that stream at
			// volume 50. One generator is made once and reused for every beep.
			if (manager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
				if (toneGenerator == null) {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 50);
				}
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
			}
		} catch (Exception e) {
			// cannot do anything
		}
	}

	/**
	 * Shows the current task's icon between the previous and next tasks. Each icon comes from the
	 * package of that task's base intent component. A failed lookup or a null task clears that
	 * slot, so no icon from an earlier cycle stays on the reused view.
	 */
	public void showAppCycle(RecentTaskInfo info, int time) {
		if (resizer == null) {
			resizer = new IconResizer(context);
			resizer.setUpscale(true);
		}
		
		if (appCycleToastView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appCycleToastView = li.inflate(R.layout.app_cycle_toast, null);
		}
		
		// The background is set on each call because the theme setting can change between
		// displays.
		View panel = appCycleToastView.findViewById(R.id.toast_panel);
		if (PropertiesRepository.getInstance(context).getApplicationTheme() == ApplicationThemeEnum.DARK) {
			panel.setBackgroundResource(R.drawable.gesture_dark_toast_border);
		} else {
			panel.setBackgroundResource(R.drawable.gesture_toast_border);
		}

		// getPrevApp is given the current task, while getNextApp is not. When the invert setting
		// is on, the two side slots swap.
		RecentTaskInfo prev = ApplicationCycleManager.getPrevApp(context, info);
		RecentTaskInfo next = ApplicationCycleManager.getNextApp(context);
		
		if (PropertiesRepository.getInstance(context).getAppCycleInvertIconsOrder()) {
			RecentTaskInfo swp = next;
			next = prev;
			prev = swp;
		}

		if (info != null) {
			try {
				PackageManager pm = context.getPackageManager();

				ApplicationInfo applicationInfo = pm.getApplicationInfo(info.baseIntent.getComponent().getPackageName(), 0);

				ImageView view = (ImageView) appCycleToastView.findViewById(R.id.appCurrent);
				Drawable drawable = applicationInfo.loadIcon(pm);
				resizer.setMultiplier(2.0f);
				view.setImageDrawable(drawable);

			} catch (Exception e) {
				((ImageView) appCycleToastView.findViewById(R.id.appCurrent)).setImageDrawable(null);
			}
		} else {
			((ImageView) appCycleToastView.findViewById(R.id.appCurrent)).setImageDrawable(null);
		}

		if (prev != null) {
			try {
				PackageManager pm = context.getPackageManager();

				ApplicationInfo applicationInfo = pm.getApplicationInfo(prev.baseIntent.getComponent().getPackageName(), 0);

				ImageView view = (ImageView) appCycleToastView.findViewById(R.id.appPrev);
				Drawable drawable = applicationInfo.loadIcon(pm);
				resizer.setMultiplier(1.0f);
				view.setImageDrawable(drawable);

			} catch (Exception e) {
				((ImageView) appCycleToastView.findViewById(R.id.appPrev)).setImageDrawable(null);
			}
		} else {
			((ImageView) appCycleToastView.findViewById(R.id.appPrev)).setImageDrawable(null);
		}

		if (next != null) {
			try {
				PackageManager pm = context.getPackageManager();

				ApplicationInfo applicationInfo = pm.getApplicationInfo(next.baseIntent.getComponent().getPackageName(), 0);

				ImageView view = (ImageView) appCycleToastView.findViewById(R.id.appNext);
				resizer.setMultiplier(1.0f);
				view.setImageDrawable(applicationInfo.loadIcon(pm));

			} catch (Exception e) {
				((ImageView) appCycleToastView.findViewById(R.id.appNext)).setImageDrawable(null);
			}
		} else {
			((ImageView) appCycleToastView.findViewById(R.id.appNext)).setImageDrawable(null);
		}
		
		// Same lazy creation as in showGesture, for the case where this is the first toast shown.
		if (toast == null) {
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			textToastView = toast.getView();
		}
		
		toast.setView(appCycleToastView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The string resource is resolved on the calling thread, before posting.
	 */
	public static void showToast(Context context, int res) {
		showToast(context, context.getString(res));
	}

	public static void showToast(Context context, String message) {
		// Unlike the other senders, this returns silently when there is no handler yet and the
		// context is null.
		if (instance == null) {
			if (context == null) {
				return;
			}
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
		msg.arg1 = Toast.LENGTH_SHORT;
		instance.sendMessage(msg);
	}

	/**
	 * Returns 1 when the toggled feature is on and 0 when it is off. For PAUSE_GC, 1 means
	 * gestures are not paused; for DISABLE_TOUCH, 1 means touch input is not disabled. It returns
	 * -1 for any other launch or if a step throws, for example valueOf on an unknown action name.
	 */
	private static int getToggleState(Context context, Launch launch) {
		try {
			if (launch.getType() == LaunchTypeEnum.ACTION) {
				ActionEnum ae = ActionEnum.valueOf(launch.getData());
				if (ae == ActionEnum.PAUSE_GC) {
					return !PropertiesRepository.getInstance(context).getPauseGestures() ? 1 : 0;
				} else if (ae == ActionEnum.TOGGLE_BAR) {
					return SystemBarUtil.isSystemBarVisible(context) ? 1 : 0;
				} else if (ae == ActionEnum.DISABLE_TOUCH) {
					return !PropertiesRepository.getInstance(context).isDisableTouchInput() ? 1 : 0;
				}
			}
		} catch (Exception ee) {
		}

		return -1;
	}

	/**
	 * The toggle state is read on the caller's thread at call time and sent in arg2. A message is
	 * sent only for WHITE_BLUE (custom view) or STANDARD (plain text with the state in the name).
	 * Any other toast type sends nothing.
	 */
	public static void showGestureToast(Context context, CustomGesture customGesture) {

		int state = -1;
		if (customGesture.getLaunch() != null) {
			state = getToggleState(context, customGesture.getLaunch());
		}
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		GestureToastTypeEnum toastEnum = PropertiesRepository.getInstance(context).getGestureToastType();

		if (toastEnum == GestureToastTypeEnum.WHITE_BLUE) {
			Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, customGesture);
			msg.arg1 = Toast.LENGTH_SHORT;
			msg.arg2 = state;
			instance.sendMessage(msg);
		} else if (toastEnum == GestureToastTypeEnum.STANDARD) {
			Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, customGesture.getNameWithState(context, state));
			msg.arg1 = Toast.LENGTH_SHORT;
			instance.sendMessage(msg);
		}
	}

	/**
	 * The icon resource id is resolved later, on the handler thread. The message is sent only for
	 * the WHITE_BLUE or STANDARD toast types.
	 */
	public static void showGestureToast(Context context, String message, int icon) {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		GestureToastTypeEnum toastEnum = PropertiesRepository.getInstance(context).getGestureToastType();

		if (toastEnum == GestureToastTypeEnum.WHITE_BLUE) {
			Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, new UIMessage(message, icon));
			msg.arg1 = Toast.LENGTH_SHORT;
			instance.sendMessage(msg);
		} else if (toastEnum == GestureToastTypeEnum.STANDARD) {
			Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
			msg.arg1 = Toast.LENGTH_SHORT;
			instance.sendMessage(msg);
		}
	}

	/**
	 * Same as the resource-id overload, but the Drawable itself travels in the UIMessage.
	 */
	public static void showGestureToast(Context context, String message, Drawable drawable) {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		GestureToastTypeEnum toastEnum = PropertiesRepository.getInstance(context).getGestureToastType();

		if (toastEnum == GestureToastTypeEnum.WHITE_BLUE) {
			Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, new UIMessage(message, drawable));
			msg.arg1 = Toast.LENGTH_SHORT;
			instance.sendMessage(msg);
		} else if (toastEnum == GestureToastTypeEnum.STANDARD) {
			Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
			msg.arg1 = Toast.LENGTH_SHORT;
			instance.sendMessage(msg);
		}
	}

	/**
	 * Same as showToast but with Toast.LENGTH_LONG, and a null context is not guarded.
	 */
	public static void showLongToast(Context context, String message) {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
		msg.arg1 = Toast.LENGTH_LONG;
		instance.sendMessage(msg);
	}

	public static void showAlert(Context context, int title, int message) {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		Message msg = instance.obtainMessage(DISPLAY_ALERT);
		msg.arg1 = title;
		msg.arg2 = message;
		instance.sendMessage(msg);
	}

	/**
	 * arg1 of -1 makes showAlert use the upgrade title and set the buy extra.
	 */
	public static void showBuyAlert(Context context, int message) {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		Message msg = instance.obtainMessage(DISPLAY_ALERT, Integer.valueOf(message));
		msg.arg1 = -1;
		msg.arg2 = message;
		instance.sendMessage(msg);
	}

	/**
	 * A zero or negative duration returns before the handler is created or any message is sent.
	 */
	public static void vibrate(Context context, int duration) {
		if (duration > 0) {
			if (instance == null) {
				HandlerThread thread = new HandlerThread("UIHandler");
				thread.start();
				instance = new UIHandler(thread.getLooper());
				instance.setContext(context);
			}

			Message msg = instance.obtainMessage(VIBRATE);
			msg.arg1 = duration;
			instance.sendMessage(msg);
		}
	}

	/**
	 * resource is placed in arg1. handleMessage plays the same fixed tone for every BEEP.
	 */
	public static void beep(Context context, int resource) {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		Message msg = instance.obtainMessage(BEEP);
		msg.arg1 = resource;
		instance.sendMessage(msg);
	}

	/**
	 * Does nothing when the gesture toast type is NONE. The info is recorded before posting, so
	 * handleMessage, comparing by reference, skips any older pending cycle message. The cast keeps
	 * only the low 32 bits of the current time, so arg1 can be negative.
	 */
	public static void showAppCycle(Context context, RecentTaskInfo info) {
		if (PropertiesRepository.getInstance(context).getGestureToastType() == GestureToastTypeEnum.NONE) {
			return;
		}

		appCycleNotification = info;

		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		Message msg = instance.obtainMessage(DISPLAY_APP_CYCLE, info);
		msg.arg1 = (int) System.currentTimeMillis();
		instance.sendMessage(msg);
	}

	/**
	 * Opening the picker is done on the handler thread, like every other action.
	 */
	public static void showIMPicker(Context context) {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			instance = new UIHandler(thread.getLooper());
			instance.setContext(context);
		}

		Message msg = instance.obtainMessage(DISPLAY_IM_PICKER);
		instance.sendMessage(msg);
	}

	/**
	 * Payload for DISPLAY_GESTURE_TOAST from the string overloads. Each constructor sets either
	 * the icon id or the Drawable, and handleMessage prefers the Drawable when present.
	 */
	public static class UIMessage {
		private int icon;
		private String message;
		private Drawable iconDrawable;

		private UIMessage(String message, int icon) {
			this.message = message;
			this.icon = icon;
		}
		
		public UIMessage(String message, Drawable drawable) {
			this.message = message;
			this.iconDrawable = drawable;
		}

		public String getMessage() {
			return message;
		}

		public int getIcon() {
			return icon;
		}
		
		public Drawable getIconDrawable() {
			return iconDrawable;
		}
	}

}
