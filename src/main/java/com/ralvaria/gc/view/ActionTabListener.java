/*
 * When its tab is selected, the fragment it holds is swapped into root_layout. A listener made
 * with no fragment does nothing.
 */
package com.ralvaria.gc.view;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.ralvaria.gclib.R;

public class ActionTabListener implements ActionBar.TabListener
{private Fragment fragment;

 public ActionTabListener()
 {}

 public ActionTabListener(Fragment fragment)
 {this.fragment = fragment;
 }

 public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
 {if(fragment != null)
	{ft.replace(R.id.root_layout, fragment);
    }
 }

 public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
 {}

 public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
 {}
}
