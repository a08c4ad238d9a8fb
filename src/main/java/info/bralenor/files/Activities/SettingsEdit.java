/*
 * Shows the app-wide settings screen, built from the preferences XML resource, and reacts to edits
 * of a few keys. Accepted changes to the listed keys schedule a refresh through
 * SettingsRefreshRunnable 250 ms later. Turning on the pin lock first shows a warning dialog.
 * Tapping the download root opens FileChooser in folder mode; the path it returns is written to
 * AppModel. Between onResume and onPause the screen listens for the server-start error broadcast
 * and reports itself to WebDAVNavApp; onPause undoes both.
 */
package info.bralenor.files.Activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.BaseAdapter;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.models.AppModel;

/**
 * Preference screen for app-wide settings. download_root opens the folder chooser.
 */
public class SettingsEdit extends AppCompatPreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG = "SettingsEdit"; //$NON-NLS-1$
    /**
     * Sent to the chooser both as the request code and as its "tag" extra; onActivityResult only
     * acts on results carrying this code.
     */
    private static final int REQUEST_FILE_CODE = 1;

    /**
     * Shared store: the date format summary is read from it, and the chosen download root is
     * written to it.
     */
    private AppModel configStore = AppModel.getInstance();

    private Preference downloadRootPref = null;
    private Preference dateFormatPref = null;
    private Preference singleDownloadFolderPref = null;
    private Preference pinLockPref = null;

    private String pendingValue = null;
    private String pendingKey = null;

    /**
     * Registered in onResume and unregistered in onPause, so the error broadcast reaches it only
     * while this screen is in front.
     */
    private SettingsReceiver serverErrorReceiver = new SettingsReceiver(this);

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // Only date_format is null-checked; the other keys below are used directly, so they must
        // exist in R.xml.preferences or onCreate throws.
        dateFormatPref = getPreferenceScreen().findPreference("date_format");

        if (dateFormatPref != null) {
            dateFormatPref.setOnPreferenceChangeListener(this);
        }
        downloadRootPref = getPreferenceScreen().findPreference("download_root");
        singleDownloadFolderPref = getPreferenceScreen().findPreference("single_download_folder");
        pinLockPref = getPreferenceScreen().findPreference("pinlock_on");
        // The download root gets a click listener rather than a change listener because its value
        // is picked in another activity.
        downloadRootPref.setOnPreferenceClickListener(this);
        singleDownloadFolderPref.setOnPreferenceChangeListener(this);
        pinLockPref.setOnPreferenceChangeListener(this);
        getPreferenceScreen().findPreference("socket_timeout").setOnPreferenceChangeListener(this);
        getPreferenceScreen().findPreference("autologout_timeout").setOnPreferenceChangeListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        IntentFilter filter;
        filter = new IntentFilter(
                "info.bralenor.files.ERROR_STARTING_SERVER");
        registerReceiver(serverErrorReceiver, filter);

        WebDAVNavApp.activityResumed(this);
        // Re-reads the stored date format each time the screen returns, so the summary matches the
        // current value.
        updateDateFormatSummary();
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(serverErrorReceiver);
        WebDAVNavApp.activityPaused();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // A cancelled chooser fails the RESULT_OK check and leaves the stored root unchanged; on
        // success the intent must carry a "filePath" extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FILE_CODE) {

            String result = data.getExtras().getString("filePath");

            configStore.setDownloadRoot(result);

            updateDateFormatSummary();

        }

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Falls back to the external storage root when nothing is stored yet, so the chooser has a
        // starting folder on first use.
        String currentDir = preference.getSharedPreferences().getString("download_root",
                Environment.getExternalStorageDirectory().getPath());
        Intent intent = new Intent(this, FileChooser.class);
        intent.putExtra("folderChooser", true);
        intent.putExtra("tag", REQUEST_FILE_CODE);
        intent.putExtra("currentDir", currentDir);
        startActivityForResult(intent, REQUEST_FILE_CODE);
        return true;
    }

    /**
     * Sends the SERVER_ON_CHANGED action with no extras.
     */
    final void broadcastServerChanged() {
        Intent intent = new Intent();
        intent.setAction("info.bralenor.files.SERVER_ON_CHANGED");
        sendBroadcast(intent);
    }

    private void scheduleRefresh() {

        Handler handler = new Handler();

        // The delay lets the refresh run after onPreferenceChange has returned and the preference
        // has stored its new value.
        handler.postDelayed(new SettingsRefreshRunnable(this), 250);

    }

    final void updateDateFormatSummary() {

        String[] dateFormats = getResources().getStringArray(
                R.array.date_format_values);
        String[] dateFormatLabels = getResources().getStringArray(
                R.array.date_formats);

        // The raw stored value is the fallback summary; a match in date_format_values swaps in the
        // label at the same index, so both arrays must be in the same order. If the value equals
        // dateFormats[2], the summary becomes dateFormatLabels[2].
        dateFormatPref.setSummary(configStore.getDateFormat());

        for (int i = 0; i < dateFormats.length; i++) {

            if (dateFormats[i].equals(configStore.getDateFormat())) {
                dateFormatPref.setSummary(dateFormatLabels[i]);
                break;
            }

        }

        // Forces the preference list to redraw, so the new summary shows at once.
        final BaseAdapter ba = (BaseAdapter) getPreferenceScreen()
                .getRootAdapter();

        ba.notifyDataSetChanged();

    }

    @Override
    public boolean onPreferenceChange(Preference preference,
                                      Object newValue) {

        // Each listed key is accepted and schedules a refresh, except pinlock_on, which skips the
        // refresh. Any other key is rejected.
        if (preference.getKey().compareTo("date_format") == 0) {

            scheduleRefresh();

        } else if (preference.getKey().compareTo("socket_timeout") == 0) {

            scheduleRefresh();

        } else if (preference.getKey().compareTo("autologout_timeout") == 0) {

            scheduleRefresh();

        } else if (preference.getKey().compareTo("download_root") == 0) {

            scheduleRefresh();

        } else if (preference.getKey().compareTo("single_download_folder") == 0) {

            scheduleRefresh();

        } else if (preference.getKey().compareTo("pinlock_on") == 0) {

            Boolean val = (Boolean) newValue;

            // Only switching the lock on shows the warning; switching it off falls through to
            // return true.
            if (val.booleanValue()) {

                AlertDialog alertDialog = new AlertDialog.Builder(
                        SettingsEdit.this, R.style.AlertDialogStyle)
                        .create();

                alertDialog.setTitle(getString(R.string.title_pinlock));
                alertDialog.setMessage(getString(R.string.msg_warning_use_pin));
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.button_ok),
                        new SettingsDismissListener(this));
                alertDialog.show();

                return true;

            }

        } else {

            // Returning false rejects the change, so the preference keeps its stored value.
            return false;

        }

        return true;

    }

}
