/*
 * Shows the user's folders in a drag-and-swipe list and lets them add, rename, reorder, remove and
 * open folders, keeping the launch from the listener in step. onCreateView wires it all together.
 * The plus dialog creates a folder and ticks it in the launch's folder set. A TimedUndoAdapter
 * wraps the FolderAdapter, so swipes and the context menu's remove share one undoable dismiss
 * path. Clicks either open an imported folder in another app or push a FolderItemsFragment.
 * setLaunchPropertiesListener must be called before the view is created, and changes are written
 * out with FolderManager.save.
 */
package com.ralvaria.folder;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.Toast;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;
import com.ralvaria.showcase.fragment.AbstractFragmentWithHelp;
import com.ralvaria.showcase.target.ViewTarget;
import com.ralvaria.slf.SLF;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

import java.util.Set;

public class FolderManagerFragment extends AbstractFragmentWithHelp {

	
	/**
	 * Wrapped by swipeUndoAdapter; the dialogs, the dismiss rule and the click handler all read
	 * folders from it by list position.
	 */
	private FolderAdapter adapter;

	/**
	 * Supplies and receives the launch whose folder set this screen edits; it is also handed to
	 * the FolderAdapter.
	 */
	private LaunchPropertiesListener launchPropertiesListener;

	/**
	 * Kept as a field so the context menu's remove goes through the same timed undo and
	 * OnDismissCallback as a swipe.
	 */
	private TimedUndoAdapter swipeUndoAdapter;


	public FolderManagerFragment() {
	}

	public void setLaunchPropertiesListener(
			LaunchPropertiesListener launchPropertiesListener) {
		
		this.launchPropertiesListener = launchPropertiesListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Needed for onCreateOptionsMenu to be called, which adds the help entry.
		setHasOptionsMenu(true);
		
		// Restored by the system with no listener, so with no launch whose folders to tick: back to
		// the screen before, or out of the activity.
		if (launchPropertiesListener == null) {
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				getActivity().finish();
			}
			return null;
		}
		View rootView = inflater.inflate(R.layout.fragment_folder_manager,
				container, false);
		
		ImageButton plusButton = (ImageButton) rootView.findViewById(R.id.plus_button);

		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				SLF.d("PLUS click");
				
				final EditText input = new EditText(getActivity());
				
				new AlertDialog.Builder(getActivity())
				.setTitle("New Folder")
				.setMessage("Enter folder name:")
				.setView(input)
				
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						
						Editable value = input.getText(); 
						
						// Blank or whitespace-only names are dropped; otherwise the untrimmed text
						// is stored, so " Work " keeps its spaces.
						if (value.toString().trim().length() > 0) {
							
							// The new folder is ticked for the current launch at once: its id goes
							// into the launch's FOLDERS_KEY set, which is written back and
							// reported through onChange before the folders are saved and the list
							// redrawn.
							Folder folder = FolderManager.add(getActivity(), value.toString());
							
							Launch launch = launchPropertiesListener.getLaunch();
							
							Set<Long> folders = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY);
							
							folders.add(folder.getId());
							
							launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, folders);
							
							launchPropertiesListener.onChange(launch);
							
							FolderManager.save(getActivity());
							 
							adapter.notifyDataSetChanged();								
							
						}
					}
				})
				
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				}).show();
				
				
			}
			
		});
		
		DynamicListView list = (DynamicListView) rootView.findViewById(R.id.dynamiclistview);
		
		adapter = new FolderAdapter(getActivity(), FolderManager.getFolders(getActivity()), launchPropertiesListener);
		
		// Application context, used by the dismiss callback, which runs after the undo timeout,
		// and to start the other app's activity.
		final Context context = getActivity().getApplicationContext();
		
		OnDismissCallback listener = new OnDismissCallback() {
			
			public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
				
				// Positions arrive highest first, so each removal leaves the smaller positions
				// still naming the same folders: for [5, 2], removing 5 first keeps 2 valid.
				for (int position : reverseSortedPositions) {
					
					FolderManager.remove(context, position);
				}
				
				adapter.notifyDataSetChanged();
				
				// Passes the change on through the adapter once the list has been redrawn.
				adapter.notifyFolderChangeListener();
			}
		};
		
		// Holds each dismissed row behind an undo prompt and calls listener only once the removal
		// stands; setAbsListView links it to the list it animates.
		swipeUndoAdapter = new TimedUndoAdapter(adapter, getActivity(), listener);
		
		swipeUndoAdapter.setAbsListView(list);
		
		
		list.setAdapter(swipeUndoAdapter);

		
		list.enableDragAndDrop();
        
		list.enableSimpleSwipeUndo();
		
        // Drags start only from the view with id icon inside a row.
        list.setDraggableManager(new TouchViewDraggableManager(R.id.icon));
        
        list.setDismissableManager(new DismissableManager() {
			
			@Override
			public boolean isDismissable(long itemId, int position) {
				

				// Positions at or past the adapter count, such as the footer's, are never
				// dismissable, and imported folders cannot be swiped away either.
				if (position < adapter.getCount()) {
					
					Folder folder = adapter.getItem(position);
					
					return !folder.isImported();
				}
				else {
							
					return false;
				}
			}
		});
        
        list.setOnItemMovedListener(new OnItemMovedListener() {
			
			
			// Saves after every drag so the new order is written out; the positions themselves are
			// not used here.
			public void onItemMoved(int originalPosition, int newPosition) {
				
				FolderManager.save(getActivity());
				
			}
		});
        
        

		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				
				Folder item = adapter.getItem(position);
				
				// Imported folders open in another app's settings activity; all others open in a
				// FolderItemsFragment inside this activity.
				if (item.isImported()) {
				
					try {
    					// Targets a fixed package and class and passes the folder id; NEW_TASK is
    					// required because an application context starts it, and CLEAR_TASK resets
    					// that task.
    					Intent i = new Intent("com.ralvaria.FolderItems");
    			    	
    					i.setClassName("com.goodmooddroid.gesturecontrol", "com.ralvaria.view.LaunchpadSettingsActivity");
    	    			    	
    			    	i.putExtra("folderId", item.getId());
    			    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			        context.startActivity(i);
    		    	}
    		    	catch (SecurityException se) {
    		    		
    		    		// A SecurityException from startActivity is reported to the user as the
    		    		// other app needing an update.
    		    		Toast.makeText(context, R.string.update_gc_required, Toast.LENGTH_LONG).show();
    		    	}
					
					
				}
				else {
				
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					
					FolderItemsFragment fragment = new FolderItemsFragment();
					
					fragment.setFolder(item);
			
					ft.replace(R.id.container, fragment);

					// Added to the back stack so Back returns to this folder list.
					ft.addToBackStack(this.getClass().getName());

					ft.commit();
				}
				
			}
		});
        
        // A 100dp footer leaves empty scroll room below the last folder. It is not selectable, so
        // no click or context menu is ever for it, as there is no folder at its position.
        Space space = new Space(getActivity());
        
        space.setMinimumHeight(IconResizer.convertDp2Px(getActivity(), 100));

        list.addFooterView(space, null, false);
        
        // Long presses on folder rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(list);
		
		return rootView;
	}

	@Override
	public void onStart() {
		
	    super.onStart();
	    
	    // Reapplied each time the fragment starts, including on return through the back stack.
	    getActivity().getActionBar().setTitle("Folders");
	    
	    
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		     
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only the folder list gets the rename and remove menu.
		if (v.getId() == R.id.dynamiclistview) {
		            
		    MenuInflater inflater = getActivity().getMenuInflater();
		    
		    inflater.inflate(R.menu.folder_context_menu, menu);
		    
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    
		// Rename edits the Folder object in place, redraws and saves, then returns the
		// superclass's result like any other item.
		if (item.getItemId() == R.id.menu_context_rename) {
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			
			final Folder folder = adapter.getItem(info.position);
			
			final EditText input = new EditText(getActivity());
			
			input.setText(folder.getName());
			
			new AlertDialog.Builder(getActivity())
			.setTitle("Rename Folder")
			.setMessage("Enter folder name:")
			.setView(input)
			
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					
					Editable value = input.getText(); 
					
					// Same blank-name rule as adding: whitespace-only input leaves the old name.
					if (value.toString().trim().length() > 0) {
						
						folder.setName(value.toString());
						
						adapter.notifyDataSetChanged();								
						
						FolderManager.save(getActivity());
						
					}
				}
			})
			
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			}).show();
		}
		else if (item.getItemId() == R.id.menu_context_remove) {
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			
			// Dismissing through the undo adapter lets a removal from the menu be undone and end
			// in the same OnDismissCallback as a swipe.
			swipeUndoAdapter.dismiss(info.position);
			
			return true;
		}
		
		return super.onContextItemSelected(item);
		
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Adds the help entry before the superclass adds its own items.
		inflater.inflate(R.menu.fragment_help_menu, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	};
	

	@Override
	protected void initHelp() {
		
		// The help showcase points at the plus button.
		ViewTarget target = new ViewTarget(R.id.plus_button, getActivity());
		
		addHelp(R.string.help_folder_manager_title1,
				R.string.help_folder_manager_message1,
				target);
		
	}
}
