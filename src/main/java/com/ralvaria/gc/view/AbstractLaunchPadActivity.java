/*
 * Shows launch entries as a grid of rows and closes itself once one is started or the screen is
 * touched. onCreate sizes the root view, applies the theme and fills the row cache; onStart
 * refills it if needed and redraws it. prepare builds the cache from either the stored launch list
 * or the recent tasks, split into rows of the configured width. redraw inflates one row view per
 * cached row, and applyAction binds each item's icon, label, click and long-click. The cache and
 * its two stamps are static, so every instance of this class shares them.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gc.launch.ApplicationCycleManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadSettingsDialogFragment;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.List;

public class AbstractLaunchPadActivity extends Activity
{private static long lastPrepare = 0;

 private static int lastWidth = 0;

 /**
  * Rows of exactly launchpad-width slots; unused slots at the end of the last row stay null, and
  * redraw skips them.
  */
 private static List<Launch[]> launchList = new ArrayList<Launch[]>();

 private LaunchpadTypeEnum type;

 private LaunchpadSettingsDialogFragment launchpadSettingsDialogFragment;

 private AddLaunchDialog addLaunchDialog;

 private DisplayMetrics metrics;

 private int rowLayoutId;

 private IconResizer resizer;

 /**
  * Entry that was long-pressed last; the Remove menu item acts on it.
  */
 private Launch menuLaunch;

 static final String TAG = "GestureControl";

 public AbstractLaunchPadActivity(LaunchpadTypeEnum type)
 {this.type = type;
 }

 /**
  * Called by subclasses with their own layout ids; super.onCreate runs only after the views are
  * set up.
  */
 public void onCreate(Bundle savedInstanceState, int layoutResID, int rowLayoutId, int alignment, int defaultBackground)
 {SLF.init(this);
	SLF.v("LaunchPadActivity onCreate");
	this.rowLayoutId = rowLayoutId;
	resizer = new IconResizer(this);
	resizer.setUpscale(true);
	metrics = getResources().getDisplayMetrics();
	setContentView(layoutResID);
	View mainLayout = findViewById(R.id.root);
	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	int width  = DisplayUtil.getWidth(display);
	int height = DisplayUtil.getHeight(display);
	// The larger side is used for both minimums, so the root covers the screen in either
	// orientation.
	int size = Math.max(width, height);
	mainLayout.setMinimumWidth(size);
	mainLayout.setMinimumHeight(size);
	
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	     android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	params.gravity = alignment;

	LinearLayout launchPadLayout = (LinearLayout)findViewById(R.id.launchPadLayout);
	
	findViewById(R.id.main).setLayoutParams(params);
	
	LaunchpadSettingsDialogFragment.LaunchpadThemeEnum theme = PropertiesRepository.getInstance(this).getLaunchpadTheme(this, type);
	// Resource 0 clears the background; themes not listed here fall back to the subclass's default
	// background.
	switch(theme)
	{case TRANSPARENT:
		launchPadLayout.setBackgroundResource(0); break;
	 case HOLO_DARK: 
	 	launchPadLayout.setBackgroundResource(android.R.drawable.alert_dark_frame); break;
	 case HOLO_LIGHT:
	 	launchPadLayout.setBackgroundResource(android.R.drawable.alert_light_frame); break;
     default:
        launchPadLayout.setBackgroundResource(defaultBackground);
	}
    // Fills the cache without drawing; onStart does the first redraw.
    prepare(false);
    updateWidth();
    launchpadSettingsDialogFragment = new LaunchpadSettingsDialogFragment();
    ((ImageButton)this.findViewById(R.id.launchpadSettingsButton)).setOnClickListener(new View.OnClickListener()
	   {@Override
		public void onClick(View v)
		{
		} } );
	super.onCreate(savedInstanceState);
 }

 private void updateWidth()
 {
 }

 private int getLaunchpadWidth()
 {return PropertiesRepository.getInstance(this).getLaunchpadWidth(this, type).getWidth();
 }

 private void prepare(boolean redraw)
 {boolean recentAppsPad = PropertiesRepository.getInstance(this).getRecentAppsPad(this, type);
  if(!recentAppsPad)
	{long timestamp = LaunchListRepository.getInstance().getTimestamp(type);
     int width = getLaunchpadWidth();
	 // The cache key is the list timestamp plus the width; if both match the last build, the
	 // existing rows are kept.
	 if(lastPrepare == timestamp && lastWidth == width) return;
     lastPrepare = timestamp;
     lastWidth = width;
	 launchList.clear();
	 SLF.v("prepare LP");
	 List<Launch> list = LaunchListRepository.getInstance().getLaunchList(this, type);
	 if(list.isEmpty())
		{Launch[] launchs = new Launch[width];
		 for(int i = 0; i < launchs.length; i++)
		 {launchs[i] = new Launch(null);
		 }
		 launchList.add(launchs);
		}
	 else
		{int c = 0;
	     Launch[] launchs = null;
		 for(Launch launch: list)
		 {if(c == 0)
			{launchs = new Launch[width];
			 launchList.add(launchs);
			}
		  launchs[c++] = launch;
		  if(c == width) c = 0;
		 }
		}
	}
  else
	{lastPrepare = 0;
     launchList.clear();
	 int width = getLaunchpadWidth();
	 List<ActivityManager.RecentTaskInfo> list = ApplicationCycleManager.getRecentList(this, false, ApplicationCycleManager.MAX);
     if(list.isEmpty())
		{Launch[] launchs = new Launch[width];
		 for(int i = 0; i < launchs.length; i++)
		 {launchs[i] = new Launch(null);
		 }
		 launchList.add(launchs);
		}
	 else
		{int c = 0;
		 Launch[] launchs = null;
		 for(ActivityManager.RecentTaskInfo info: list)
		 {if(c == 0)
			{launchs = new Launch[width];
			 launchList.add(launchs);
			}
		  // Each recent task becomes an application launch bound to that task.
		  Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
		  launch.setApplication(this, info);
		  launchs[c++] = launch;
		  if(c == width) c = 0;
		 }
		}
	}
  if(redraw)
	{updateWidth();
	 this.redraw();
	}
 }

 private void redraw()
 {SLF.v("redraw LP");
 
  LinearLayout launchPadLayout = (LinearLayout) findViewById(R.id.launchPadLayout);
  launchPadLayout.removeAllViews();
  LayoutInflater inflater = getLayoutInflater();
  // Counts the drawn entries across all rows, so in the lite version the ninth entry onward (m >
  // 8) is disabled.
  int m = 0;
  boolean fullVersion = VersionUtil.isFullVersion(this);
  // Recent-apps mode doubles as shortcut mode: the lite limit is lifted and there is no context
  // menu.
  boolean shortcutMode = PropertiesRepository.getInstance(this).getRecentAppsPad(this, type);
  for(Launch[] row: launchList)
	{View view = inflater.inflate(rowLayoutId, launchPadLayout, false);
	 LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.row);
	 for(Launch launch: row)
		{if(launch != null)
		    {View item = inflater.inflate(R.layout.launch_pad_item, linearLayout, false);
			 boolean disableForLite = !fullVersion && (++m) > 8;
			 this.applyAction(launch, item, disableForLite, shortcutMode);
			 linearLayout.addView(item);
			}
		}
	 launchPadLayout.addView(view);
	}
 }

 private void applyAction(final Launch launch, View item, final boolean disableForLite, final boolean shortcutMode)
 {TextView textView = (TextView) item.findViewById(R.id.textView1);
  ImageView imageView = (ImageView) item.findViewById(R.id.imageView1);
  // Both sizes come from the settings for this pad type; the label size is in inches, because of
  // COMPLEX_UNIT_IN below.
  float sizeMultiplier = PropertiesRepository.getInstance(this).getLaunchpadItemSize(this, type).getMultiplier(metrics);
  float textSize = PropertiesRepository.getInstance(this).getLaunchpadLabelSize(this, type).getSize(metrics);
  if(launch != null)
  	{resizer.setMultiplier(sizeMultiplier);
	 // A failing icon is only logged, so the item still gets its label and listeners.
	 try{imageView.setImageDrawable(resizer.createIconThumbnail(launch.getIconDrawable(this)));} catch(Exception e) {SLF.e("LaunchPad.setIcon", e); }
     try
		{if(textSize > 0)
	 	{textView.setText(launch.getTitle(this));
		 textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSize);
		 textView.setVisibility(View.VISIBLE);
		}
     else
	 	{textView.setVisibility(View.GONE);
     	}
	 }
	 catch(Exception e) {SLF.e("LaunchPad.setText", e); }
     AbstractLaunchPadActivity activity = this;
     View.OnClickListener startListener = new View.OnClickListener()
 	   {@Override
 	    public void onClick(View view)
	 	{// allow click on full version only
		 // Disabled lite entries ignore clicks, unless the pad is in recent-apps mode.
		 if(!disableForLite || shortcutMode)
		    {Context context = activity.getApplicationContext();
			 boolean finished = false;
			 if(launch.getType() == LaunchTypeEnum.ACTION)
				{try
				 {// a valid action name closes the pad before the action runs
				  // An unknown name makes valueOf throw; this is caught, finished stays false, and
				  // the pad closes after execute instead.
				  ActionEnum action = ActionEnum.valueOf(launch.getData());
				  activity.finish();
				  finished = true;
				 }
				 catch(Exception e) {}
				}
			 // The application context is passed because it stays valid after this activity
			 // finishes.
			 LaunchExecutor.execute(context, launch, LaunchContextEnum.LAUNCH_PAD, null);
			 if(!finished) activity.finish();
			}
		}
	   };
     textView.setOnClickListener(startListener);
     imageView.setOnClickListener(startListener);
  	}
  else
  	{textView.setVisibility(View.GONE);
  	}
  // Only the stored-list pad lets the user edit entries.
  if(!shortcutMode)
	 {registerForContextMenu(textView);
	  registerForContextMenu(imageView);
	  AbstractLaunchPadActivity activity = this;
	  View.OnLongClickListener launchLongClickListener = new View.OnLongClickListener()
  		{@Override
  	     public boolean onLongClick(View v)
  	     {activity.setMenuLaunch(launch);
  	   	  textView.showContextMenu();
    	  return true;
          }
  		};
	  textView.setOnLongClickListener(launchLongClickListener);
	  imageView.setOnLongClickListener(launchLongClickListener);
	 }
 }

 @Override
 protected void onStart()
 {SLF.v("LaunchPadActivity " + type +" onStart");
  super.onStart();
  // Every time the pad becomes visible the views are rebuilt, even when prepare kept the cached
  // rows.
  prepare(false);
  this.redraw();
 }

 @Override
 protected void onResume()
 {super.onResume();
  // The flag is true only while the pad is in the foreground.
  ProcessUtil.setLaunchPadStarted(true);
 }

 @Override
 protected void onPause()
 {super.onPause();
  ProcessUtil.setLaunchPadStarted(false);
 }

 @Override
 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
 {super.onCreateContextMenu(menu, v, menuInfo);
  // The item ids 0 to 3 are the ones matched in onContextItemSelected.
  menu.add(Menu.NONE, 0, Menu.NONE, "Add");
  menu.add(Menu.NONE, 1, Menu.NONE, "Edit");
  menu.add(Menu.NONE, 2, Menu.NONE, "Remove");
  menu.add(Menu.NONE, 3, Menu.NONE, "Settings...");
 }

 @Override
 public boolean onContextItemSelected(MenuItem menuItem)
 {if(menuItem.getItemId() == 0) // add
	 {this.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
	 }
  else if(menuItem.getItemId() == 1) // edit
     {this.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
     }
  else if(menuItem.getItemId() == 2) // remove
     {LaunchListRepository.getInstance().remove(this, type, menuLaunch);
      // Rebuilds and redraws, provided the repository timestamp or the width differs from the
      // cached values.
      this.prepare(true);
      LaunchpadSettingsDialogFragment.updateLaunchList();
     }
  else if(menuItem.getItemId() == 3) // settings: nothing to do here
     {
     }
  return super.onContextItemSelected(menuItem);
 }

 @Override
 protected Dialog onCreateDialog(int id)
 {DialogEnum dialogEnum = DialogEnum.values()[id];
  switch(dialogEnum)
  {case ADD_LAUNCH_DIALOG:
      addLaunchDialog = new AddLaunchDialog(this);
      return addLaunchDialog;
  }
  return super.onCreateDialog(id);
 }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data)
 {super.onActivityResult(requestCode, resultCode, data);
 }

 @Override
 public boolean onTouchEvent(MotionEvent event)
 {finish();
  return super.onTouchEvent(event);
 }

 public void setMenuLaunch(Launch menuLaunch) { this.menuLaunch = menuLaunch; }

 public LaunchpadTypeEnum getType() { return type; }
}
