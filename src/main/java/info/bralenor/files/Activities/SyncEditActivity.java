/*
 * Edits one Sync job for the current server. The job is held in the sync field and mirrored into
 * preference widgets. onCreate clears the old direction value, inflates the sync_entry screen, and
 * takes the job from the "sync" extra or builds defaults from the current server. onResume obtains
 * the preferences editor and calls refreshPreferences, which copies sync into the preferences and
 * summaries and finishes the activity if sync or the editor is null. Widget changes and folder
 * chooser results write back into sync, and changing a folder clears the saved sync states. The
 * menu saves the job, runs a preview through SyncUtil with this activity as listener, or asks to
 * reset it.
 */
package info.bralenor.files.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.Sync;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.utils.SyncListener;
import info.bralenor.files.utils.SyncUtil;
import info.bralenor.files.utils.UrlCodec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class SyncEditActivity extends AppCompatPreferenceActivity
        implements Preference.OnPreferenceChangeListener, SyncListener {

    private static final String TAG = "SyncEditActivity"; //$NON-NLS-1$

    /**
     * Request codes matched in onActivityResult: 1 for the local folder, 2 for the remote folder,
     * and 3 for the preview screen opened from onSyncComplete.
     */
    static final int REQUEST_LOCAL_FOLDER_CODE = 1;
    static final int REQUEST_REMOTE_FOLDER_CODE = 2;
    private static final int REQUEST_PREVIEW_CODE = 3;

    /**
     * Allow-list for isValidFragment: only class names of classes nested in this activity are
     * accepted as fragments.
     */
    static final Class[] innerClasses = SyncEditActivity.class
            .getDeclaredClasses();

    private SharedPreferences.Editor editor;

    /**
     * Current server from AppModel; when it is null, onResume sends the user back to the main
     * screen.
     */
    WebDavAccount serverAccount;
    /**
     * Working copy of the job. Edits reach AppModel only through Save, Preview, or clearStates on
     * an already stored record.
     */
    Sync sync = null;

    private SharedPreferences prefs = null;
    private AppModel configStore = AppModel.getInstance();

    private TextView lastSyncLabel = null;

    EditTextPreference syncNamePref;
    Preference remoteFolderPref;
    Preference localFolderPref;
    ListPreference syncDirectionPref;
    CheckBoxPreference allowDeletePref;
    CheckBoxPreference singleLevelPref;
    /**
     * Created when Preview is chosen; its results come back through the SyncListener methods
     * below.
     */
    private SyncUtil syncUtil = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_edit_screen);

        // Removed before the screen is inflated, so the direction list does not pick up a value
        // left from an earlier edit; refreshPreferences writes the real value later.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .remove("sync_direction") //$NON-NLS-1$
                .commit();

        addPreferencesFromResource(R.xml.sync_entry);

        lastSyncLabel = (TextView) findViewById(R.id.lastSyncLabel);

        serverAccount = configStore.getCurrentServer();

        // Built only when a current server exists; otherwise sync stays null and
        // refreshPreferences finishes the activity on resume.
        if (sync == null && serverAccount != null) {

            Bundle b = getIntent().getExtras();

            if (b != null) {
                sync = (Sync) b.get("sync");
                // A job passed in is bound to the current server's id.
                sync.setServerId(serverAccount.getId());
            } else {
                // New-job defaults: server name, the server's local path, remote root "/", deletes
                // off, type 0, never synced, and level 0, which shows as an unticked single-level
                // box.
                sync = new Sync(serverAccount.getId());
                sync.setName(serverAccount.getCommonName());
                sync.setLocalUri(serverAccount.getLocalPath(false));
                sync.setRemoteUri("/");
                sync.setAllowDelete(false);
                sync.setType(0);
                sync.setLastSync(null);
                sync.setLevel(0);
            }

        }

        syncNamePref = (EditTextPreference) getPreferenceScreen()
                .findPreference("sync_name");
        remoteFolderPref = getPreferenceScreen()
                .findPreference("remote_folder");
        localFolderPref = getPreferenceScreen()
                .findPreference("local_folder");
        syncDirectionPref = (ListPreference) getPreferenceScreen()
                .findPreference("sync_direction");
        allowDeletePref = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("allow_delete");
        singleLevelPref = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("single_level");

        // The two folder preferences get click listeners instead, because their values come back
        // from chooser activities.
        syncNamePref.setOnPreferenceChangeListener(this);
        allowDeletePref.setOnPreferenceChangeListener(this);
        singleLevelPref.setOnPreferenceChangeListener(this);
        syncDirectionPref.setOnPreferenceChangeListener(this);

        localFolderPref
                .setOnPreferenceClickListener(new SyncFolderChooserClickListener(
                        this));

        remoteFolderPref
                .setOnPreferenceClickListener(new SyncRemoteFolderClickListener(
                        this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDAVNavApp.activityResumed(this);
        // The editor must be set before refreshPreferences runs, because it writes through it.
        this.prefs = getPreferenceScreen().getSharedPreferences();
        this.editor = prefs.edit();
        refreshPreferences();

        if (serverAccount == null) {
            Intent i = new Intent(this, WebDAVNav.class);
            // CLEAR_TOP returns to an existing main screen instead of stacking a new one above
            // this one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    }

    @Override
    public void onPause() {
        WebDAVNavApp.activityPaused();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sync_entry_menu, menu);
        return true;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {

        Boolean isValid = false;

        // Compares full binary names, so a nested class must be named with its outer class and a
        // '$' separator to match.
        for (Class inner : innerClasses) {
            if (inner.getName().equals(fragmentName)) {
                isValid = true;
                break;
            }
        }

        return isValid;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(this, WebDAVNav.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;

            case R.id.mnuSave:

                // A record id of -1 marks a job not yet stored: addSync inserts it and the
                // returned id is kept on sync. A stored job is updated with saveSync instead.
                if (sync.getRecordId() == -1) {
                    long id = configStore.addSync(this.sync);
                    this.sync.setRecordId(id);
                    finish();
                } else {
                    configStore.saveSync(this.sync, false);
                    finish();
                }

                break;

            case R.id.mnuPreview:

                // Saves the current edits, then starts a preview run with this activity as
                // listener.
                AppModel.getInstance().saveSync(this.sync, false);

                this.syncUtil = SyncUtil.createInstance();

                this.syncUtil.begin(this, this.sync, this);

                break;

            case R.id.mnuReset:

                // Only a confirmation is shown here; the reset itself is done by
                // SyncResetListener.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        SyncEditActivity.this, R.style.AlertDialogStyle)
                        .create();

                alertDialog.setTitle(getString(R.string.title_confirmation));
                alertDialog.setMessage(getString(R.string.msg_sure_reset_sync));
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.button_reset),
                        new SyncResetListener(this));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.button_cancel),
                        new SyncEditDismissListener(this));

                alertDialog.show();

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_LOCAL_FOLDER_CODE) {

                String result = data.getExtras().getString("filePath");

                @SuppressWarnings("unused")
                int id = data.getExtras().getInt("tag");

                // The chosen path goes through ensureTrailingSlash before it is compared with and
                // stored as the local URI.
                String tmpLocal = StringUtil.ensureTrailingSlash(result);

                /*
                 * Make sure the saved states are cleared if the local folder changes
                 */

                if (!tmpLocal.equals(sync.getLocalUri())) {

                    // A different folder makes the old baselines meaningless, so they are emptied
                    // before the new URI is stored.
                    clearStates();

                }

                sync.setLocalUri(tmpLocal);

                refreshPreferences();

            } else if (requestCode == REQUEST_REMOTE_FOLDER_CODE) {

                // The remote chooser returns its folder in "rootURI", not "filePath".
                String result = StringUtil.ensureTrailingSlash(data.getExtras()
                        .getString("rootURI"));

                /*
                 * Make sure the saved states are cleared if the remote folder changes
                 */
                if (!result.equals(sync.getRemoteUri())) {
                    // Compared after normalising, so choosing the same folder again keeps the
                    // saved states.
                    clearStates();
                }

                sync.setRemoteUri(result);

                refreshPreferences();

            } else if (requestCode == REQUEST_PREVIEW_CODE) {

                // A successful preview is passed on as RESULT_OK to this screen's caller, and the
                // editor closes.
                setResult(RESULT_OK);
                finish();

            }

        }

    }

    /**
     * Empties both baselines (null would reload them from the database) and stores that for a
     * saved sync, so the next run does not diff the new folder against the old one.
     */
    private void clearStates() {
        sync.setRemoteState(new HashMap());
        sync.setLocalState(new HashMap());
        if (sync.getRecordId() != -1) {
            configStore.saveSync(sync, true);
        }
    }

    final void refreshPreferences() {
        // refreshPreferences can be reached before onResume has set the editor, or without any
        // job; in both cases the activity closes instead of writing.
        if (sync == null || editor == null) {
            finish();
            return;
        }

        // A null or empty name removes the key, so the text field does not keep a stale name.
        if (sync.getName() != null && sync.getName().length() > 0) {
            editor.putString("sync_name",
                    sync.getName()); // $NON-NLS-1$
        } else {
            editor.remove("sync_name");
        }

        editor.putString("remote_folder",
                sync.getRemoteUri());
        editor.putString("local_folder",
                sync.getLocalUri());
        editor.putBoolean("allow_delete",
                sync.isAllowDelete());
        // Level 1 is the only value shown as a ticked single-level box; any other level shows
        // unticked.
        editor.putBoolean("single_level",
                sync.getLevel() == 1);
        editor.putString("sync_direction",
                sync.getTypeName()); // $NON-NLS-1$

        // commit writes synchronously, so the widgets read the new values afterwards.
        editor.commit();

        String remoteFolder = sync.getRemoteUri();

        try {
            // The remote URI is decoded only for the summary and stays encoded in sync. If the
            // UTF-8 decode throws, URLDecoder's default-charset decode is used, so "/My%20Files/"
            // is still shown as "/My Files/".
            remoteFolder = UrlCodec.decode(remoteFolder, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            remoteFolder = URLDecoder.decode(remoteFolder);
        }

        syncNamePref.setText(sync.getName());
        syncNamePref.setSummary(sync.getName());
        localFolderPref.setSummary(sync.getLocalUri());
        remoteFolderPref.setSummary(remoteFolder);
        syncDirectionPref.setSummary(sync.getTypeLabel(this));
        syncDirectionPref.setValue(sync.getTypeName());
        allowDeletePref.setChecked(sync.isAllowDelete());
        singleLevelPref.setChecked(sync.getLevel() == 1);

        // Shows "<title>: <label>" from the job's last-sync label.
        lastSyncLabel.setText(getString(R.string.title_last_sync) + ": "
                + sync.getLastSyncLabel());
        final BaseAdapter ba = (BaseAdapter) getPreferenceScreen()
                .getRootAdapter();
        // Redraws the preference list so the new summaries appear at once.
        ba.notifyDataSetChanged();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Name and direction changes refresh the screen because their summaries show the value;
        // the two checkboxes only update sync.
        if (preference.getKey().compareTo("sync_name") == 0) { // $NON-NLS-1$

            String val = (String) newValue;
            sync.setName(val);
            refreshPreferences();

        } else if (preference.getKey().compareTo("allow_delete") == 0) { // $NON-NLS-1$

            Boolean val = (Boolean) newValue;
            sync.setAllowDelete(val);

        } else if (preference.getKey().compareTo("single_level") == 0) { // $NON-NLS-1$

            Boolean val = (Boolean) newValue;
            if (val) {
                sync.setLevel(1);
            } else {
                sync.setLevel(0);
            }

        } else if (preference.getKey().compareTo("sync_direction") == 0) { // $NON-NLS-1$

            String val = (String) newValue;
            // The list value must be a decimal integer; for example, "1" sets type 1, and a
            // non-numeric value throws NumberFormatException.
            sync.setType(Integer.parseInt(val));
            refreshPreferences();

        }

        // Every change is accepted, so each preference also stores the new value itself.
        return true;
    }

    @Override
    public void onMessage(String msg) {
        Logger.log(TAG, msg);

    }

    @Override
    public void onReset() {
        // On reset, reports RESULT_OK to the caller and closes the editor.
        Logger.log(TAG, "syncFinished");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSyncFinished() {
        // Only logs; the screen stays open.
        Logger.log(TAG, "syncCancelled");
    }

    @Override
    public void onRefresh() {
        // Shows the not-supported-by-server message with a single OK button handled by
        // WebDavNavClickListener.
        AlertDialog alertDialog = new AlertDialog.Builder(
                SyncEditActivity.this, R.style.AlertDialogStyle).create();

        alertDialog.setTitle(getString(R.string.title_error));
        alertDialog
                .setMessage(getString(R.string.
                        msg_sync_not_supported_server));
        alertDialog
                .setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.button_ok),
                new WebDavNavClickListener(
                        this));
        alertDialog.show();

    }

    @Override
    public void onError(String msg) {
        Logger.log(TAG, "syncError");
        // Shows the sync error text; OK goes to SyncEditDismissListener, and the editor stays
        // open.
        AlertDialog alertDialog = new AlertDialog.Builder(
                SyncEditActivity.this, R.style.AlertDialogStyle)
                .create();

        alertDialog.setTitle(getString(R.string.title_error));
        alertDialog.setMessage(msg);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.button_ok),
                new SyncEditDismissListener(this));

        alertDialog.show();
    }

    @Override
    public void onSyncComplete(SyncUtil result) {
        Logger.log(TAG, "syncFinished");
        // With changes, SyncPreviewActivity opens with request code 3, and its OK result closes
        // this screen through onActivityResult. Without changes, only a dialog handled by
        // NoChangesOkListener is shown.
        if (result.hasChanges()) {

            Intent n = new Intent(SyncEditActivity.this,
                    SyncPreviewActivity.class);

            startActivityForResult(n, REQUEST_PREVIEW_CODE);
        } else {

            AlertDialog alertDialog = new AlertDialog.Builder(
                    SyncEditActivity.this, R.style.AlertDialogStyle)
                    .create();

            alertDialog.setTitle(getString(R.string.title_confirmation));
            alertDialog.setMessage(getString(R.string.
                    msg_no_sync_changes));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.button_ok),
                    new NoChangesOkListener(this));
            alertDialog.show();
        }

    }

}
