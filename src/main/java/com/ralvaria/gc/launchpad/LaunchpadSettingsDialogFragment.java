/*
 * Builds the settings screen for one launchpad. A header of spinners and toggles reads each
 * setting from PropertiesRepository and writes it back on change, and it sits above a
 * drag-sortable list of the pad's launches. The list's adapter comes from getAdapter, which caches
 * one adapter per list key. The drop, remove and context-menu handlers edit that adapter and save
 * through LaunchListRepository. Other code calls the static updateLaunchList, which posts to a
 * handler on the main looper that exists only between onStart and onStop; that handler then
 * refreshes the current adapter.
 */
package com.ralvaria.gc.launchpad;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.LaunchArrayAdapter;
import com.ralvaria.gc.view.LaunchpadItemSizeEnum;
import com.ralvaria.gc.view.LaunchpadLabelSizeEnum;
import com.ralvaria.gc.view.TouchListView;
import com.ralvaria.gclib.R;

import java.util.HashMap;
import java.util.Map;

public class LaunchpadSettingsDialogFragment extends DialogFragment
{
    private TouchListView tlv;

    /**
     * Adapters are cached by list key, so switching the item-type spinner back and forth reuses
     * the same list instead of reloading it; the null key holds the recent-apps list.
     */
    private Map<LaunchpadTypeEnum, LaunchArrayAdapter> adapterMap =
            new HashMap<LaunchpadTypeEnum, LaunchArrayAdapter>();

    private int width;

    /**
     * Pad whose settings are shown; every setting read and write below is keyed by it, and this
     * class never reassigns it.
     */
    private LaunchpadTypeEnum type = LaunchpadTypeEnum.CENTER;

    /**
     * Whether the list shows the user's own launches or recent apps; init sets it from the stored
     * flag, the item-type spinner changes it, and getAdapter reads it to choose the cache key.
     */
    private LaunchpadItemTypeEnum itemType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the adapter for the current item type, creating and caching it on first use. User
     * items are keyed by the pad type, while recent apps use null. With itemType RECENT_APPS, for
     * example, the list is loaded with getLaunchList(activity, null), and that one adapter is
     * shared whatever the pad type. itemType must be set before the first call, as init does.
     */
    private LaunchArrayAdapter getAdapter()
    {
        LaunchpadTypeEnum key = null;
        if (itemType == LaunchpadItemTypeEnum.USER_ITEMS)
        {
            key = type;
        }
        if (!adapterMap.containsKey(key))
        {
            adapterMap.put(key, new LaunchArrayAdapter(getActivity(),
                    R.layout.folder_row, LaunchListRepository.getInstance().getLaunchList(getActivity(), key)));
        }
        return adapterMap.get(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching, since the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.touch_list_view, container, false);

        tlv = (TouchListView)v.findViewById(R.id.tlv);

        // init uses tlv, so it must run after the lookup above.
        init();

        return v;
    }

    private void init()
    {
        final Activity activity = getActivity();
        final PropertiesRepository prop = PropertiesRepository.getInstance(activity);

        // The settings controls are a list header, so they scroll together with the launch list.
        final View header = activity.getLayoutInflater().inflate(R.layout.fragment_launchpad_settings, null);
        tlv.addHeaderView(header);

        itemType = prop.getRecentAppsPad(activity, type) ? LaunchpadItemTypeEnum.RECENT_APPS : LaunchpadItemTypeEnum.USER_ITEMS;

        tlv.setAdapter(getAdapter());
        tlv.setDropListener(onDrop);
        tlv.setRemoveListener(onRemove);
        // Long-pressing a list row opens the menu built in onCreateContextMenu.
        registerForContextMenu(tlv);

        final Spinner spinnerLaunchpadType = (Spinner)header.findViewById(R.id.spinnerLaunchpadType);
        final ArrayAdapter<MessageContainer> adapter = new ArrayAdapter<MessageContainer>(activity,
                android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadItemTypeEnum.values()));
        spinnerLaunchpadType.setAdapter(adapter);

        itemType = prop.getRecentAppsPad(activity, type) ? LaunchpadItemTypeEnum.RECENT_APPS : LaunchpadItemTypeEnum.USER_ITEMS;
        // Selecting by ordinal expects the spinner to list the item types in declaration order,
        // USER_ITEMS at 0 and RECENT_APPS at 1.
        spinnerLaunchpadType.setSelection(itemType.ordinal());
        spinnerLaunchpadType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int index, long id)
            {
                // Reads the enum back through the MessageContainer wrapper, stores the recent-apps
                // flag for this pad, then swaps in the adapter for the new item type.
                itemType = (LaunchpadItemTypeEnum)adapter.getItem(index).getValue();

                prop.setRecentAppsPad(activity, type, itemType == LaunchpadItemTypeEnum.RECENT_APPS);

                tlv.setAdapter(getAdapter());

                // INVISIBLE rather than GONE keeps the button's space in the header when it is
                // hidden for recent apps.
                header.findViewById(R.id.buttonAddLaunch).setVisibility(itemType != LaunchpadItemTypeEnum.USER_ITEMS ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        final Spinner spinnerIconSize = (Spinner)header.findViewById(R.id.spinnerIconSize);
        ArrayAdapter<LaunchpadItemSizeEnum> adapterIconSize = new ArrayAdapter<LaunchpadItemSizeEnum>(activity,
                android.R.layout.simple_spinner_dropdown_item, LaunchpadItemSizeEnum.values());
        adapterIconSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerIconSize.setAdapter(adapterIconSize);
        // The adapter is built straight from values(), so position equals ordinal and the stored
        // size can be selected by its ordinal.
        spinnerIconSize.setSelection(prop.getLaunchpadItemSize(activity, type).ordinal());
        spinnerIconSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                LaunchpadItemSizeEnum launchpadItemSize = (LaunchpadItemSizeEnum)adapterView.getItemAtPosition(position);
                prop.setLaunchpadItemSize(activity, launchpadItemSize, type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { return; }
        });

        final Spinner spinnerLabelSize = (Spinner)header.findViewById(R.id.spinnerLabelSize);
        ArrayAdapter<LaunchpadLabelSizeEnum> adapterLabelSize = new ArrayAdapter<LaunchpadLabelSizeEnum>(activity,
                android.R.layout.simple_spinner_dropdown_item, LaunchpadLabelSizeEnum.values());
        adapterLabelSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLabelSize.setAdapter(adapterLabelSize);
        // Position matches ordinal here too, as with the icon-size spinner.
        spinnerLabelSize.setSelection(prop.getLaunchpadLabelSize(activity, type).ordinal());
        spinnerLabelSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                LaunchpadLabelSizeEnum launchpadLabelSize = (LaunchpadLabelSizeEnum)adapterView.getItemAtPosition(position);
                prop.setLaunchpadLabelSize(activity, launchpadLabelSize, type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { return; }
        });

        final Spinner spinnerWidth = (Spinner)header.findViewById(R.id.spinnerWidth);
        ArrayAdapter<LaunchpadWidthEnum> adapterWidth = new ArrayAdapter<LaunchpadWidthEnum>(activity,
                android.R.layout.simple_spinner_dropdown_item, LaunchpadWidthEnum.values());
        adapterWidth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWidth.setAdapter(adapterWidth);
        // ArrayAdapter labels rows with toString, so the entries read "1 items" through "8 items",
        // and position p holds width p+1.
        spinnerWidth.setSelection(prop.getLaunchpadWidth(activity, type).ordinal());
        spinnerWidth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                LaunchpadWidthEnum launchpadWidth = (LaunchpadWidthEnum)adapterView.getItemAtPosition(position);
                prop.setLaunchpadWidth(activity, launchpadWidth, type);
                // Width and position changes also call updateTimestamp for this pad type; icon
                // size, label size and theme changes do not.
                LaunchListRepository.getInstance().updateTimestamp(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { return; }
        });

        // Horizontal placement applies to the middle pad and the top and bottom edge pads,
        // vertical placement to the middle pad and the side pads. A corner such as TOP_LEFT gets
        // false for both, so both rows are GONE; with type at CENTER both rows show.
        boolean showHorizontalPosition = type == LaunchpadTypeEnum.CENTER || type == LaunchpadTypeEnum.TOP || type == LaunchpadTypeEnum.BOTTOM;
        boolean showVerticalPosition = type == LaunchpadTypeEnum.CENTER || type == LaunchpadTypeEnum.LEFT || type == LaunchpadTypeEnum.RIGHT;

        header.findViewById(R.id.layoutHorizontalPosition).setVisibility(showHorizontalPosition ?
                View.VISIBLE : View.GONE);
        header.findViewById(R.id.layoutVerticalPosition).setVisibility(showVerticalPosition ?
                View.VISIBLE : View.GONE);

        final Spinner spinnerHorizontalPosition = (Spinner)header.findViewById(R.id.spinnerHorizontalPosition);
        final ArrayAdapter<MessageContainer> adapterHorizontalPosition = new ArrayAdapter<MessageContainer>(activity,
                android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadHorizontalPositionEnum.values()));
        spinnerHorizontalPosition.setAdapter(adapterHorizontalPosition);
        spinnerHorizontalPosition.setSelection(prop.getLaunchpadHorizontalPosition(activity, type).ordinal());
        spinnerHorizontalPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int index, long id)
            {
                LaunchpadHorizontalPositionEnum horizontalPosition =
                        (LaunchpadHorizontalPositionEnum)adapterHorizontalPosition.getItem(index).getValue();

                prop.setLaunchpadHorizontalPosition(activity, horizontalPosition, type);

                LaunchListRepository.getInstance().updateTimestamp(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        final Spinner spinnerVerticalPosition = (Spinner)header.findViewById(R.id.spinnerVerticalPosition);
        final ArrayAdapter<MessageContainer> adapterVerticalPosition = new ArrayAdapter<MessageContainer>(activity,
                android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadVerticalPositionEnum.values()));
        spinnerVerticalPosition.setAdapter(adapterVerticalPosition);
        spinnerVerticalPosition.setSelection(prop.getLaunchpadVerticalPosition(activity, type).ordinal());
        spinnerVerticalPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int index, long id)
            {
                LaunchpadVerticalPositionEnum verticalPosition =
                        (LaunchpadVerticalPositionEnum)adapterVerticalPosition.getItem(index).getValue();

                prop.setLaunchpadVerticalPosition(activity, verticalPosition, type);

                LaunchListRepository.getInstance().updateTimestamp(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        final ToggleButton toggle = (ToggleButton)header.findViewById(R.id.toggleLaunchpadAnimation);
        // The animation flag is read and written without a pad type, unlike the other settings in
        // this header.
        toggle.setChecked(prop.getLaunchpadAnimated());
        toggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click listener runs after the toggle has flipped its own state, so isChecked
                // already holds the new value.
                prop.setLaunchpadAnimated(activity, toggle.isChecked());
            }
        });

        final Spinner spinnerTheme = (Spinner)header.findViewById(R.id.spinnerLaunchpadTheme);
        final ArrayAdapter<MessageContainer> adapterTheme = new ArrayAdapter<MessageContainer>(activity,
                android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadThemeEnum.values()));
        spinnerTheme.setAdapter(adapterTheme);
        spinnerTheme.setSelection(prop.getLaunchpadTheme(activity, type).ordinal());
        spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int index, long id)
            {
                LaunchpadThemeEnum theme = (LaunchpadThemeEnum)adapterTheme.getItem(index).getValue();

                prop.setLaunchpadTheme(activity, theme, type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        final Button buttonAddLaunch = (Button)header.findViewById(R.id.buttonAddLaunch);
        buttonAddLaunch.setVisibility(itemType != LaunchpadItemTypeEnum.USER_ITEMS ? View.INVISIBLE : View.VISIBLE);
        buttonAddLaunch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks the activity for its managed dialog whose id is the ADD_LAUNCH_DIALOG
                // ordinal; the activity builds that dialog, not this fragment.
                activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
            }
        });
    }

    /**
     * Moves a dragged launch from one list position to another and saves the new order for this
     * pad type.
     */
    private TouchListView.DropListener onDrop = new TouchListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // Dropping an item where it started changes nothing, so no save is made.
            if (from != to)
            {
                LaunchArrayAdapter adapter = getAdapter();
                Launch item = adapter.getItem(from);
                adapter.remove(item);
                // After the remove the list is one shorter, so to is clamped to the new count.
                // With five items, dragging index 1 to 5 leaves a count of 4 and inserts at 4, the
                // end.
                adapter.insert(item, Math.min(to,adapter.getCount()));
                LaunchListRepository.getInstance().save(getActivity(), type);
            }
        }
    };

    /**
     * Handles a row removed from the list by dropping the launch at that position from the adapter
     * and saving the shortened list for this pad type.
     */
    private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener()
    {
        @Override
        public void remove(int which)
        {
            LaunchArrayAdapter adapter = getAdapter();
            Launch item = adapter.getItem(which);
            adapter.remove(item);
            LaunchListRepository.getInstance().save(getActivity(), type);
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the launch list gets this menu; other views fall through to the default handling.
        if (v == tlv)
        {
            menu.clear();

            MenuItem add = menu.add(Menu.NONE, 0, Menu.NONE, "Add");
            // The list view is set as each item's action view so onContextItemSelected can pick
            // out these items by comparing it with tlv; ids 0, 1 and 2 stand for add, edit and
            // remove.
            add.setActionView(tlv);
    
            MenuItem edit = menu.add(Menu.NONE, 1, Menu.NONE, "Edit");
            edit.setActionView(tlv);
    
            MenuItem remove = menu.add(Menu.NONE, 2, Menu.NONE, "Remove");
            remove.setActionView(tlv);

            // The cast expects an AdapterContextMenuInfo holding the pressed row's position; when
            // the adapter returns null there, the header falls back to a fixed title.
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
            Launch launch = (Launch)tlv.getAdapter().getItem(acmi.position);
            if (launch != null)
            {
                menu.setHeaderTitle(launch.getTitle(getActivity()));
            }
            else
            {
                menu.setHeaderTitle("Launch Pad");
            }
        }
        else
        {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Items are recognised by the action view set in onCreateContextMenu.
        if (item.getActionView() == tlv)
        {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            Launch launch = (Launch)tlv.getAdapter().getItem(acmi.position);

            // Add and edit both open the same add-launch dialog.
            if (item.getItemId()==0)
            {
                getActivity().showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
            }
            else if (item.getItemId()==1)
            {
                getActivity().showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
            }
            else if (item.getItemId()==2)
            {
                // Remove goes through the repository for this pad type, not the adapter, then
                // notifies the adapter so the list redraws.
                LaunchListRepository.getInstance().remove(getActivity(), type, launch);

                LaunchArrayAdapter adapter = getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
        // The base result is returned even when an item was handled here.
        return super.onContextItemSelected(item);
    }

    /**
     * Choices for what the pad's list holds, each with a string resource id for its label through
     * getMessageKey; the ordinal doubles as the spinner position.
     */
    public enum LaunchpadItemTypeEnum implements MessageContainer.MessageKey
    {
        USER_ITEMS(R.string.launchpad_user_items_type),
        RECENT_APPS(R.string.launchpad_recent_apps_type);

        private int messageKey;

        LaunchpadItemTypeEnum(int messageKey)
        {
            this.messageKey = messageKey;
        }

        @Override
        public int getMessageKey()
        {
            return messageKey;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Activity activity = getActivity();

        // Binding to the main looper makes refreshes run on the UI thread whatever thread calls
        // updateLaunchList; assigning the field makes this fragment the target of those calls.
        statusChangeHandler = new StatusChangeHandler(activity.getMainLooper());
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // With the field cleared, updateLaunchList does nothing while the fragment is stopped.
        statusChangeHandler = null;
    }

    /**
     * Asks the started fragment to refresh its list by posting LAUNCH_LIST to its handler; the
     * refresh runs later on the main thread, not inside this call.
     */
    public static void updateLaunchList()
    {
        // Read once: onStop may clear the field on the UI thread between the check and the send.
        StatusChangeHandler handler = statusChangeHandler;
        // When no fragment is started, the request is dropped rather than queued.
        if (handler != null)
        {
            Message message = handler.obtainMessage(StatusChangeHandler.LAUNCH_LIST);
            handler.sendMessage(message);
        }
    }

    /**
     * refreshes the launch list when notified
     */
    private static volatile StatusChangeHandler statusChangeHandler = null;
    /**
     * An inner, non-static handler, so handleMessage can reach getAdapter on the fragment that
     * created it; it acts only on LAUNCH_LIST and ignores other messages.
     */
    class StatusChangeHandler extends Handler
    {
        public static final int LAUNCH_LIST = 0;

        public StatusChangeHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message message)
        {
            if (message.what == LAUNCH_LIST)
            {
                // getAdapter builds and caches a new adapter if none exists yet for the current
                // key.
                LaunchArrayAdapter adapter = getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Pad widths of one to eight items; the ordinal is width minus one, and the width spinner
     * relies on that.
     */
    public enum LaunchpadWidthEnum
    {
        ITEM_1(1),
        ITEM_2(2),
        ITEM_3(3),
        ITEM_4(4),
        ITEM_5(5),
        ITEM_6(6),
        ITEM_7(7),
        ITEM_8(8);

        private int width;

        LaunchpadWidthEnum(int width)
        {
            this.width = width;
        }

        @Override
        public String toString()
        {
            return width + " items";
        }

        public int getWidth()
        {
            return width;
        }

        /**
         * Linear search over the eight values; a width outside 1 to 8, such as 0 or 9, gives null,
         * so callers must handle a missing match.
         */
        public static LaunchpadWidthEnum getByWidth(int width)
        {
            for (LaunchpadWidthEnum w : values())
            {
                if (w.getWidth() == width)
                {
                    return w;
                }
            }
            return null;
        }
    }

    /**
     * Visual themes for the pad, each with a label string resource id; the theme spinner selects
     * by ordinal.
     */
    public enum LaunchpadThemeEnum implements MessageContainer.MessageKey
    {
        TRANSPARENT(R.string.launchpad_theme_transparent),
        HOLO_DARK(R.string.launchpad_theme_dark),
        HOLO_LIGHT(R.string.launchpad_theme_light);

        private int messageKey;

        LaunchpadThemeEnum(int messageKey)
        {
            this.messageKey = messageKey;
        }

        @Override
        public int getMessageKey()
        {
            return messageKey;
        }
    }
}
