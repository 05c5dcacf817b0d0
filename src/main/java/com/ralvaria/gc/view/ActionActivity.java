/*
 * Runs a launch passed in the intent's "launch" extra as a URI string, then closes. Before it
 * runs, the background service is checked. If the service is off and the service or autostart
 * setting is disabled, only a toast is shown. Otherwise the service is started if needed and the
 * launch is run.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.os.Bundle;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

public class ActionActivity extends Activity
{@Override
 protected void onCreate(Bundle savedInstanceState)
 {super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_shortcut);
 }

 @Override
 protected void onResume()
 {super.onResume();
  if(this.getIntent() != null)
	 {if(!BackgroundService.isRunning() && (!PropertiesRepository.getInstance(this).getService() || 
	    	 													  !PropertiesRepository.getInstance(this).getAutostart()))
	     {UIHandler.showToast(this, VersionUtil.isSpenMode(this) ? "SPenControl service is not running." :
		     		                                              "GestureControl service is not running." );
	     }
      else // start the service if needed, then run the launch
		 {if(!BackgroundService.isRunning())
			  {new RootAvailableTask(this, false, null).execute();
	           BackgroundService.start(this);
		      }
		  String launchString = this.getIntent().getStringExtra("launch");
		  if(launchString != null)
			     {try
				  {Launch launch = new Launch(null);
			       // Parse and execution errors are printed and skipped.
			       launch.fromURI(launchString);
			       LaunchExecutor.execute(this, launch, LaunchContextEnum.LAUNCH_PAD, null);
				  }
				  catch(Exception e)
				  {e.printStackTrace();
				  }
			     }
		  }
	 }
  // Always finishes, even with no intent or extra, so the activity never stays on screen.
  this.finish();
 }
}
