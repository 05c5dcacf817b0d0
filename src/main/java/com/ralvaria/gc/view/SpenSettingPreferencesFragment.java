/*
 * Binds a preference screen of pen settings to PropertiesRepository: three switches write their
 * boolean straight through, two launch entries open a shared AddLaunchDialogFragment and store the
 * chosen Launch, and two sound entries open a small chooser. The chooser starts either the system
 * ringtone picker or a generic audio content picker, with an OnResultEnum ordinal as the request
 * code. onActivityResult matches that code, clears the event's old sound through resetSound, and
 * then stores the new title plus either a ringtone URI or a media file URI. Each entry's title,
 * icon or summary is refreshed from what was stored, so the screen mirrors the repository.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.MediaStore.MediaColumns;

import com.ralvaria.gc.OnResultEnum;
import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SpenTriggerEventEnum;
import com.ralvaria.gclib.R;

import java.io.File;

/**
 * This fragment allows the user to configure SPen related settings.
 */
@SuppressWarnings("deprecation")
public class SpenSettingPreferencesFragment extends PreferenceFragment {
  /**
   * One dialog instance shared by the detach and attach launch entries; it is created on first
   * click and reused, and each click replaces its result listener.
   */
  private AddLaunchDialogFragment addLaunchDialogFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The keys passed to findPreference below must exist in this XML, because their results are
    // used without a null check.
    addPreferencesFromResource(R.xml.spen_setting_preferences);
    setHasOptionsMenu(false);

    final PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());

    // Each switch starts from the stored value and writes every change back at once. Returning
    // true from the listener lets the switch accept the new state.
    SwitchPreference spenOvertakePref = (SwitchPreference) findPreference("keySpenOvertake");
    spenOvertakePref.setChecked(prop.getConsumeSpenEvents());
    spenOvertakePref
        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference pref, Object newValue) {
            // A SwitchPreference reports its new state as a Boolean, so this cast holds for these
            // three listeners.
            boolean b = (Boolean) newValue;
            prop.setConsumeSpenEvents(getActivity(), b);

            return true;
          }
        });

    SwitchPreference spenGesturePathPref = (SwitchPreference) findPreference("keySpenGesturePath");
    spenGesturePathPref.setChecked(prop.getDrawSpenPath());
    spenGesturePathPref
        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference pref, Object newValue) {
            boolean b = (Boolean) newValue;
            prop.setDrawSpenPath(getActivity(), b);
            return true;
          }
        });

    // This switch is bound to the run-in-low-profile setting, not to a setting of its own name.
    SwitchPreference spenDisableOnAttachPref = (SwitchPreference) findPreference("keySpenDisableOnAttach");
    spenDisableOnAttachPref.setChecked(prop.getRunInLowProfileEnabled());
    spenDisableOnAttachPref
        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference pref, Object newValue) {
            boolean b = (Boolean) newValue;
            prop.setRunInLowProfileEnabled(getActivity(), b);
            return true;
          }
        });

    final Preference detachActionPref = findPreference("keySpenDetachAction");
    final Launch detachLaunch = prop.getSpenDetachLaunch();
    // With no stored launch, the icon and title from the XML stay in place.
    if(detachLaunch != null) {
      detachActionPref.setIcon(detachLaunch.getIconDrawable(getActivity()));
      detachActionPref.setTitle(detachLaunch.getTitle(getActivity()));
    }

    detachActionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        if(addLaunchDialogFragment == null) {
          addLaunchDialogFragment = new AddLaunchDialogFragment();
        }
        // The listener is replaced on every click, so a result updates only the entry that opened
        // the dialog most recently.
        addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
          @Override
          public void onAddLaunchResult(Launch launch) {
            // The launch is stored first, and then the entry shows its icon and title so the
            // screen matches the saved value.
            prop.setSpenDetachLaunch(getActivity(), launch);
            
            detachActionPref.setIcon(launch.getIconDrawable(getActivity()));
            detachActionPref.setTitle(launch.getTitle(getActivity()));
          }
        });
        // Both entries show the dialog under the same tag.
        addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
        return true;
      }
    });

    final Preference attachActionPref = findPreference("keySpenAttachAction");
    final Launch attachLaunch = prop.getSpenAttachLaunch();
    if(attachLaunch != null) {
      attachActionPref.setIcon(attachLaunch.getIconDrawable(getActivity()));
      attachActionPref.setTitle(attachLaunch.getTitle(getActivity()));
    }

    attachActionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        if(addLaunchDialogFragment == null) {
          addLaunchDialogFragment = new AddLaunchDialogFragment();
        }
        addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
          @Override
          public void onAddLaunchResult(Launch launch) {
            prop.setSpenAttachLaunch(getActivity(), launch);

            attachActionPref.setIcon(launch.getIconDrawable(getActivity()));
            attachActionPref.setTitle(launch.getTitle(getActivity()));
          }
        });
        addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
        return true;
      }
    });

    final Preference detachSoundPref = findPreference("keySpenDetachSound");
    String spenDetachSoundTitle = PropertiesRepository.getInstance(getActivity())
        .getSpenDetachSoundTitle();
    // A null title means no sound is stored, and the default summary from the XML stays.
    if(spenDetachSoundTitle != null) {
      detachSoundPref.setSummary(spenDetachSoundTitle);
    }
    detachSoundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // The event type picks which request codes the chooser uses and so which stored sound is
        // replaced.
        showSoundDialog(getActivity(), SpenTriggerEventEnum.DETACH);
        return true;
      }
    });

    final Preference attachSoundPref = findPreference("keySpenAttachSound");
    String spenAttachSoundTitle = PropertiesRepository.getInstance(getActivity())
        .getSpenAttachSoundTitle();
    if(spenAttachSoundTitle != null) {
      attachSoundPref.setSummary(spenAttachSoundTitle);
    }
    attachSoundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        showSoundDialog(getActivity(), SpenTriggerEventEnum.ATTACH);
        return true;
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();

    // This runs on every start so the host's action bar shows the up arrow and this screen's title
    // each time the fragment becomes visible.
    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    getActivity().getActionBar().setTitle(R.string.fragment_spen_settings);
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  /**
   * Shows a two-item single-choice list with nothing preselected (-1). Item 0 opens the
   * notification ringtone picker and item 1 opens any app that can return audio. The event type
   * maps to one of four OnResultEnum values whose ordinal becomes the request code, and the dialog
   * is dismissed after either choice.
   */
  private void showSoundDialog(final Context context, final SpenTriggerEventEnum type) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.spen_select_sound);
    builder.setSingleChoiceItems(
        new CharSequence[] { getText(R.string.label_notification),
            getText(R.string.label_custom_sound) }, -1, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if(which == 0) {
              // For example, ATTACH gives SELECT_SPEN_ATTACH_RINGTONE, and any other type gives
              // SELECT_SPEN_DETACH_RINGTONE.
              showNotifications(context, type == SpenTriggerEventEnum.ATTACH ? OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE
                  : OnResultEnum.SELECT_SPEN_DETACH_RINGTONE);
            } else if(which == 1) {
              Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
              // The MIME filter limits the content picker to audio of any subtype.
              intent.setType("audio/*");

              // The ordinal is the request code, and onActivityResult compares against the same
              // ordinals, so the enum order must not be relied on across stored state.
              startActivityForResult(
                  intent,
                  (type == SpenTriggerEventEnum.ATTACH ? OnResultEnum.SELECT_SPEN_ATTACH_SOUND
                      : OnResultEnum.SELECT_SPEN_DETACH_SOUND).ordinal());
            }

            dialog.dismiss();
          }
        });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Each branch runs only on RESULT_OK and calls resetSound before reading the result. A ringtone
   * URI and a custom media file are never stored together for one event. If the returned URI is
   * null, the event is left with no sound and its default summary.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Activity activity = getActivity();
    PropertiesRepository prop = PropertiesRepository.getInstance(activity);

    if(requestCode == OnResultEnum.SELECT_SPEN_DETACH_RINGTONE.ordinal()) {
      if(resultCode == Activity.RESULT_OK) {
        resetSound(activity, SpenTriggerEventEnum.DETACH);

        // The ringtone picker returns its choice in this extra. It is null when the user picks
        // silence.
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        if(uri != null) {
          // The title shown is the ringtone's own display title.
          String title = RingtoneManager.getRingtone(activity, uri).getTitle(activity);
          prop.setSpenDetachSoundTitle(activity, title);
          prop.setSpenDetachRingtoneUri(activity, uri.toString());

          findPreference("keySpenDetachSound").setSummary(title);
        }
      }
    } else if(requestCode == OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE.ordinal()) {
      if(resultCode == Activity.RESULT_OK) {
        resetSound(activity, SpenTriggerEventEnum.ATTACH);

        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        if(uri != null) {
          String title = RingtoneManager.getRingtone(activity, uri).getTitle(activity);
          prop.setSpenAttachSoundTitle(activity, title);
          prop.setSpenAttachRingtoneUri(activity, uri.toString());

          findPreference("keySpenAttachSound").setSummary(title);
        }
      }
    } else if(requestCode == OnResultEnum.SELECT_SPEN_DETACH_SOUND.ordinal()) {
      if(resultCode == Activity.RESULT_OK) {
        resetSound(activity, SpenTriggerEventEnum.DETACH);

        // The content picker returns the chosen item as the intent data.
        Uri uri = data.getData();
        if(uri != null) {
          // Only the last path segment is kept as the title. For example, a resolved path of
          // /storage/music/ding.mp3 gives ding.mp3.
          String title = new File(getPath(activity, uri)).getName();
          prop.setSpenDetachSoundTitle(activity, title);
          // The content URI is stored, not the resolved file path.
          prop.setSpenDetachMediaFile(activity, uri.toString());

          findPreference("keySpenDetachSound").setSummary(title);
        }
      }
    } else if(requestCode == OnResultEnum.SELECT_SPEN_ATTACH_SOUND.ordinal()) {
      if(resultCode == Activity.RESULT_OK) {
        resetSound(activity, SpenTriggerEventEnum.ATTACH);

        Uri uri = data.getData();
        if(uri != null) {
          String title = new File(getPath(activity, uri)).getName();
          prop.setSpenAttachSoundTitle(activity, title);
          prop.setSpenAttachMediaFile(activity, uri.toString());

          findPreference("keySpenAttachSound").setSummary(title);
        }
      }
    }
  }

  /**
   * Opens the system picker limited to notification sounds, with no current choice marked (the
   * existing URI is null). The result comes back to onActivityResult under the given request's
   * ordinal.
   */
  private void showNotifications(Context context, OnResultEnum request) {
    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.spen_select_sound));
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
    startActivityForResult(intent, request.ordinal());
  }

  /**
   * Clears all three stored values for one event (title, ringtone URI, media file) and puts back
   * the default summary, so a new choice never leaves a stale value of the other kind behind.
   */
  private void resetSound(Activity activity, SpenTriggerEventEnum type) {
    PropertiesRepository prop = PropertiesRepository.getInstance(activity);

    if(type == SpenTriggerEventEnum.DETACH) {
      prop.setSpenDetachSoundTitle(activity, null);
      prop.setSpenDetachRingtoneUri(activity, null);
      prop.setSpenDetachMediaFile(activity, null);

      findPreference("keySpenDetachSound").setSummary(R.string.pref_spen_detach_sound_summary);
    } else {
      prop.setSpenAttachSoundTitle(activity, null);
      prop.setSpenAttachRingtoneUri(activity, null);
      prop.setSpenAttachMediaFile(activity, null);

      findPreference("keySpenAttachSound").setSummary(R.string.pref_spen_attach_sound_summary);
    }
  }

  /**
   * Asks the content resolver for the MediaStore DATA column. Falls back to the URI's own path
   * when the query returns no cursor, no DATA column, no row or no value. Calling
   * loadInBackground directly runs the query on the calling thread.
   */
  private String getPath(Context context, Uri uri) {
    String path = null;
    String[] proj = { MediaColumns.DATA };
    // A null cursor, for example from a provider that cannot answer, leads to the URI-path
    // fallback.
    Cursor cursor = new CursorLoader(context, uri, proj, null, null, null).loadInBackground();

    if(cursor != null) {
      try {
        int column_index = cursor.getColumnIndex(MediaColumns.DATA);
        // getColumnIndex gives -1 when the provider has no DATA column, and moveToFirst is false
        // for an empty result. Either case leaves path null.
        if(column_index >= 0 && cursor.moveToFirst()) {
          path = cursor.getString(column_index);
        }
      } finally {
        // The cursor is closed in finally, so it is released even if reading the row throws.
        cursor.close();
      }
    }

    // The fallback is the path part of the URI itself, which for a content URI is not a file
    // system path.
    return path != null ? path : uri.getPath();
  }
}
