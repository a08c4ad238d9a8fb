/*
 * Shows a local folder as a list, opens files in viewers chosen by type, and runs file commands
 * such as delete, rename, copy, move, zip, unzip, create and upload. Actions go to
 * FileCommandFactory or DavClient with this activity as both listener and callback. Their results
 * return through onCommandResult, which shows a toast and usually reloads the folder with
 * loadDirectory. loadDirectory rebuilds the adapter from File.listFiles each time and re-marks
 * rows whose path hash is in selectedItems, so a selection survives reloads and decides which
 * options menu appears. Rename, copy and move carry the row index through a dialog or FileChooser
 * and resolve it against the adapter again when the answer comes back.
 */
package info.bralenor.files.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.adapters.FileItemAdapter;
import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.FileCommandFactory;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.dav.commands.CommandListener;
import info.bralenor.files.dialogs.BookmarkCallback;
import info.bralenor.files.dialogs.BookmarkDialog;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.models.Server;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.FileItemListener;
import info.bralenor.files.views.PromptCallback;
import info.bralenor.files.views.PromptDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalBrowser extends AppCompatActivity implements AdapterView.OnItemClickListener,
        BookmarkCallback,
        CommandListener,
        CommandCallback,
        FileItemListener,
        PromptCallback {

    private static final String TAG = "LocalBrowser";
    /**
     * Request code for the FileChooser started by the move action. onActivityResult ignores
     * results that carry any other code.
     */
    private static final int MOVE_REQUEST_CODE = 1;
    /**
     * AppModel singleton, set in onCreate. It supplies the current server, date format, storage
     * state and the save-file uri path.
     */
    private AppModel session = null;
    /**
     * Read only from the intent extras in onCreate, so it stays null when the activity starts
     * without extras. onStart and the bookmark dialog both depend on that.
     */
    private String rootFolder = null;
    /**
     * Remote address from the extras. It is the source and the label of the DAV directory-list
     * request made when the "stl" extra is true.
     */
    String rootURI = null;
    private String currentFolderName = null;
    /**
     * Folder on screen. Reloads, new-item paths, copy targets in the save flow, zip targets and
     * the move chooser all start from it. It stays null when no extras were given until a bookmark
     * or row click sets it.
     */
    private File currentDir;

    /**
     * Both executors are singletons. Each call passes this activity twice, as listener and as
     * callback, so command events come back to the methods below.
     */
    DavClient davExecutor = DavClient.getInstance();
    FileCommandFactory fileExecutor = FileCommandFactory.getInstance();

    /**
     * Only its path is set, to rootFolder, in onCreate.
     */
    private FileCommandParams dirParams = new FileCommandParams();
    /**
     * Adapter from the most recent loadDirectory call. It is replaced on every reload.
     */
    private FileItemAdapter fileAdapter;
    /**
     * Server-name map from the session. A folder whose name is a key gets the downloads title, and
     * the map is also handed to each adapter loadDirectory builds.
     */
    private HashMap downloadedFolders = null;

    /**
     * Selected files keyed by StringUtil.hash of the local path, with FSItem values. Within this
     * class only the deselect action empties it, so it persists across reloads and folder changes.
     */
    Map selectedItems = new HashMap();

    /**
     * Fetched again on every beamFile call.
     */
    private NfcAdapter nfcAdapter = null;

    /**
     * 0 sorts by name, 1 by size and 2 by date, as set by the sort menu items. Each FSItem gets
     * this value before sorting, and fast scroll is enabled only for 0.
     */
    private int sortMode = 0;

    private ListView listView = null;
    public ListView getListView() {
        return listView;
    }
    private ListAdapter listAdapter = null;
    public ListAdapter getListAdapter() {
        return listAdapter;
    }
    /**
     * Sets the field and the view's adapter together under the activity's lock, so getListAdapter
     * matches the view.
     */
    public void setListAdapter(ListAdapter list) {
        synchronized (this) {
            listAdapter = list;
            listView.setAdapter(list);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_browser);

        // The list uses the framework id android.R.id.list from the layout. Row taps reach
        // onItemClick.
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        session = AppModel.getInstance();

        // A new instance always has this field null here, so the branch really depends on whether
        // extras were passed.
        if (rootFolder == null) {
            if (getIntent().getExtras() != null) {
                Bundle args = this.getIntent().getExtras();
                rootFolder = args.getString("rootFolder");
                currentFolderName = args.getString("currentFolderName");
                rootURI = args.getString("rootURI");
                // When true, the local folder is listed first and then a remote listing of rootURI
                // is requested through DavClient.
                boolean stl = args.getBoolean("stl", false);
                dirParams.setPath(rootFolder);
                currentDir = new File(rootFolder);
                // This load runs before downloadedFolders is assigned below, so it uses the plain
                // folder name and gives the adapter a null map. The setTitle call after this block
                // then replaces the title with currentFolderName.
                loadDirectory(currentDir);
                if (stl) {
                    RequestData requestData = new RequestData();
                    requestData.setSource(rootURI);
                    requestData.setLabel(rootURI);
                    davExecutor.execute("kDAVDirectoryListCommand",
                            requestData, this, this);
                }
            }
        }
        setTitle(currentFolderName);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setFocusable(true);
        getListView().setFastScrollEnabled(true);
        // The long-click listener is built around this activity.
        getListView().setOnItemLongClickListener(
                new LocalBrowserLongClickListener(this));
        getListView().setLongClickable(true);
        // Assigned only after the first load, so the downloads title and map first take effect on
        // the refresh in onResume.
        downloadedFolders = session.getServerNames();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This path runs only without extras. currentDir is then null unless a bookmark has set
        // it, and loadDirectory returns without listing.
        if (rootFolder == null) {
            ListAdapter adapter = getListView().getAdapter();
            if (adapter == null || adapter.getCount() == 0) {
                this.refresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the app object which activity is in front. It is paired with activityPaused in
        // onPause.
        WebDAVNavApp.activityResumed(this);
        // Every return to this screen relists the folder, so changes made in an editor, recorder
        // or chooser show up and selection marks are reapplied.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.activityPaused();
    }

    /**
     * Checks run in order: no NFC hardware, NFC switched off (opens NFC settings), then Beam
     * switched off (opens Beam sharing settings). The file is offered only when all three pass.
     */
    public void beamFile(String filePath) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter == null) {
            Toast.makeText(
                    this,
                    "NFC is not available on this device.",
                    Toast.LENGTH_SHORT).show();
        } else if (!nfcAdapter.isEnabled()) {
            Toast.makeText(
                    this,
                    "NFC is disabled, please enable NFC.",
                    Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } else if (!nfcAdapter.isNdefPushEnabled()) {
            Toast.makeText(
                    this,
                    "Android Beam is disabled, please enable Android Beam.",
                    Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_NFCSHARING_SETTINGS));
        } else {
            File file = new File(filePath);
            // With ownerOnly set to false, the file becomes readable by every user, so the system
            // Beam service can read it.
            file.setReadable(true, false);
            // Only registers the file for the next time two devices touch. Nothing is sent at this
            // point.
            nfcAdapter.setBeamPushUris(new Uri[]{Uri.fromFile(file)}, this);
            Toast.makeText(
                    this,
                    "Sending file via Android Beam, "
                            + "touch the 2 devices together to initiate the transfer.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCommandStarted(String key, final Object params) {

    }

    @Override
    public void onCommandProgress(String key, final Object progress) {

    }

    /**
     * Every command result arrives here under its key. Keys that change local files set refresh,
     * and the folder reloads once at the end. Upload results only show a toast because the local
     * folder is unchanged.
     */
    @Override
    public void onCommandResult(String key, final Object data) {

        boolean refresh = false;
        // Rebuilds the options menu after any result, since the state onPrepareOptionsMenu reads
        // may have changed.
        this.supportInvalidateOptionsMenu();

        if (key.equals("kFILEDirectoryListCommand")) {
            if (data != null) {
                // This adapter is built from the command's data and is given neither
                // selectionListener nor the server-name map, unlike the one built in loadDirectory.
                FileItemAdapter fileAdapter = new FileItemAdapter(this,
                        R.layout.file_row_selectable, (ArrayList) data,
                        session.getDateFormat());
                fileAdapter.setLoadThumbnails(AppModel.getInstance()
                        .isShowImageThumbs());
                setListAdapter(fileAdapter);
            }
        } else if (key.equals("kFILEDeleteCommand")) {
            Toast.makeText(this, getString(R.string.resource_deleted),
                    Toast.LENGTH_SHORT).show();
            refresh = true;
        } else if (key.equals("kFILERenameCommand")) {
            Toast.makeText(this, getString(R.string.resource_renamed),
                    Toast.LENGTH_SHORT).show();
            refresh = true;
        } else if (key.equals("kFILECopyCommand")) {
            Toast.makeText(this, getString(R.string.resource_copied),
                    Toast.LENGTH_SHORT).show();
            // The activity closes only when the copy came from the save-file flow, which is marked
            // by a uri path plus the uri-handled flag.
            if (AppModel.getInstance().getUriPath() != null
                    && AppModel.getInstance().isUriHandled()) {
                this.finish();
            }
            refresh = true;
        } else if (key.equals("kDAVUploadResourceCommand")) {
            Toast.makeText(this, getString(R.string.file_uploaded),
                    Toast.LENGTH_SHORT).show();
        } else if (key.equals("kFILECompressCommand")) {
            Toast.makeText(this, getString(R.string.resource_compress),
                    Toast.LENGTH_SHORT).show();
            refresh = true;
        } else if (key.equals("kFILEUncompressCommand")) {
            Toast.makeText(this, getString(R.string.resource_uncompress),
                    Toast.LENGTH_SHORT).show();
            refresh = true;
        } else if (key.equals("kFILEMoveCommand")) {
            Toast.makeText(this, getString(R.string.resource_moved),
                    Toast.LENGTH_SHORT).show();
            refresh = true;
        } else if (key.equals("kFILECreateFolderCommand")) {
            // Create commands for both files and folders reload without a toast.
            refresh = true;
        } else if (key.equals("kDAVMultiUploadResourceCommand")) {
            Toast.makeText(this, getString(R.string.files_uploaded),
                    Toast.LENGTH_SHORT).show();
        }
        if (refresh) {
            refresh();
        }
    }

    @Override
    public void onCommandError(String key, int code, final Object error) {
        // Shows the error in a single-button dialog. The cast assumes the command reports its
        // error as a String.
        final AlertDialog alert = new AlertDialog.Builder(this,
                R.style.AlertDialogStyle).create();
        alert.setTitle(getString(R.string.title_error));
        alert.setMessage((String) error);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.button_ok),
                new LocalBrowserNoOpListener(this));
        alert.show();

    }
    /*** File Event Listener implementation ***/

    @Override
    public void onItemSelected(FSItem item, boolean selected) {
        // Uses the same hash key that loadDirectory uses to re-mark rows. Selecting the same path
        // twice keeps a single entry, and removing an unselected path does nothing.
        String id = StringUtil.hash(item.getLocalPath());
        if (selected) {
            selectedItems.put(id, item);
        } else {
            if (selectedItems.containsKey(id)) {
                selectedItems.remove(id);
            }
        }
        // Forces onPrepareOptionsMenu to run again, so the menu switches between the multi-select
        // and normal versions as soon as the first item is selected or the last is cleared.
        this.supportInvalidateOptionsMenu();
    }

    /**
     * Appended with orders 0, 1 and 2 in group 0, after the inflated items.
     */
    private void addSortMenuItems(Menu menu) {
        menu.add(0, R.id.mnuSortByFilename, 0,
                getString(R.string.menu_sort_by_filename));
        menu.add(0, R.id.mnuSortByFileSize, 1,
                getString(R.string.menu_sort_by_filesize));
        menu.add(0, R.id.mnuSortByDate, 2,
                getString(R.string.menu_sort_by_date));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is cleared and rebuilt on every call. With one or more items selected, only the
        // multi-select menu appears and the sort items are left out. In the save-file flow (uri
        // path set), the tool menu appears without its upload item. Otherwise the normal local
        // menu appears, with sort items added in both cases.
        boolean retValue = false;
        int selectedCount = selectedItems.size();

        menu.clear();

        if (selectedCount > 0) {
            getMenuInflater().inflate(R.menu.multi_local_options, menu);
        } else {
            if (AppModel.getInstance().getUriPath() != null) {
                getMenuInflater().inflate(R.menu.local_tool_options, menu);
                menu.removeItem(R.id.openWithUploadFile);
            } else {
                getMenuInflater().inflate(R.menu.local_options, menu);
            }
            addSortMenuItems(menu);
        }

        retValue = super.onPrepareOptionsMenu(menu);

        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {

            case android.R.id.home: {
                // app icon in action bar clicked; goto parent activity.
                Intent intent = new Intent(this, WebDAVNav.class);
                // CLEAR_TOP closes the activities stacked above an existing WebDAVNav instead of
                // opening a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            case R.id.mnuLocalBookmarks:
                // The bookmark dialog gets the root folder and the current path. A chosen bookmark
                // returns through onBookmarkSelected.
                BookmarkDialog dlg = new BookmarkDialog(this, this, rootFolder,
                        currentDir.getAbsolutePath(), true);
                dlg.show();
                break;

            case R.id.openWithSaveFile: {
                // The save-file flow: the uri path held in AppModel is the file to copy into the
                // current folder.
                String localPath = AppModel.getInstance().getUriPath();
                if (localPath != null) {
                    String filename = StringUtil
                            .getFileNameFromPath(localPath);
                    PromptDialog dialog = new PromptDialog(this, this,
                            "kFILECopyCommand",
                            getString(R.string.title_copy_file),
                            getString(R.string.msg_enter_new_name));
                    // RESULT_OK is -1 on Android, which can never be a row index. onPrompt uses
                    // this to tell the save flow apart from a copy started on a list row.
                    dialog.setResult(Activity.RESULT_OK);
                    // The source path travels in the dialog as its current value, and the typed
                    // text becomes the new file name.
                    dialog.setCurrentValue(localPath);
                    dialog.setInputText(filename);
                    dialog.setPositiveButtonText(getString(R.string.button_copy));
                    dialog.show();
                    // This flag, together with a non-null uri path, makes a successful copy finish
                    // this activity (see onCommandResult).
                    AppModel.getInstance().setUriHandled(true);
                }
                break;
            }

            case R.id.mnuSelectAll: {
                // Adds every file row not yet selected and skips folders and "..". Example: rows
                // "..", pics/, a.txt and b.jpg add two entries. The refresh then redraws the rows
                // with their marks.
                ListAdapter adapterx = getListView().getAdapter();
                if (adapterx != null) {
                    int n = adapterx.getCount();
                    for (int i = 0; i < n; i++) {
                        FSItem item2 = (FSItem) adapterx.getItem(i);
                        if (item2 != null && !item2.isDirectory()) {
                            String id = StringUtil.hash(item2.getLocalPath());
                            if (!selectedItems.containsKey(id)) {
                                selectedItems.put(id, item2);
                            }
                        }
                    }
                    refresh();
                }
                break;
            }

            case R.id.localMultiOpen: {
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("*/*");
                ArrayList imageUris = new ArrayList();
                for (Object key : selectedItems.keySet()) {
                    FSItem item2 = (FSItem) selectedItems.get(key);
                    Uri imageUri = Uri.fromFile(new File(item2.getLocalPath()));
                    imageUris.add(imageUri);
                }

                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        imageUris);
                startActivity(Intent.createChooser(sendIntent, "Open files with..."));
                break;
            }

            case R.id.localMultiUploadResource: {
                // Asks for confirmation first. The upload is handed to a listener built with this
                // activity only when the positive button is pressed.
                final AlertDialog alert = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle).create();
                alert.setTitle(getString(R.string.title_confirmation));
                alert.setMessage(getString(R.string.msg_sure_upload_multi_resource));
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.button_upload),
                        new MultiUploadClickListener(this));
                alert.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.button_cancel),
                        new LocalBrowserNoOpListener(this));
                alert.show();
                break;
            }

            case R.id.localMultiDeleteResource: {
                // Same confirmation pattern as multi-upload, with the delete action in its own
                // listener.
                final AlertDialog alert = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle).create();
                alert.setTitle(getString(R.string.title_confirmation));
                alert.setMessage(getString(R.string.msg_sure_delete_multi_resource));
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.button_delete),
                        new DeleteSelectedClickListener(this));
                alert.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.button_cancel),
                        new LocalBrowserNoOpListener(this));
                alert.show();
                break;
            }

            case R.id.mnuSortByFilename:
                // The mode is stored before refresh because loadDirectory stamps each new FSItem
                // with it before sorting.
                this.sortMode = 0;
                this.refresh();
                Toast.makeText(this,
                        getString(R.string.menu_sort_by_filename),
                        Toast.LENGTH_SHORT).show();
                break;

            case R.id.mnuSortByDate:
                this.sortMode = 2;
                this.refresh();
                Toast.makeText(this, getString(R.string.menu_sort_by_date),
                        Toast.LENGTH_SHORT).show();
                break;

            case R.id.mnuSortByFileSize:
                this.sortMode = 1;
                this.refresh();
                Toast.makeText(this,
                        getString(R.string.menu_sort_by_filesize),
                        Toast.LENGTH_SHORT).show();
                break;

            case R.id.localMultiDeselect:
                // Empties the selection, and the reload drops the row marks and brings back the
                // normal menu.
                selectedItems.clear();
                this.refresh();
                break;

            default:
                // Any unhandled id goes to the superclass, which decides the return value.
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    // Handles an action chosen from the context menu of the list item at the given index.
    public boolean onContextItemAction(MenuItem aItem, int index) {
        boolean retValue = false;

        ListAdapter adapter = getListView().getAdapter();
        if (adapter != null) {

            final FSItem item = (FSItem) adapter.getItem(index);

            switch (aItem.getItemId()) {

                case R.id.localDeleteResource: {
                    final AlertDialog alert = new AlertDialog.Builder(this,
                            R.style.AlertDialogStyle).create();
                    alert.setTitle(getString(R.string.title_confirmation));
                    alert.setMessage(getString(R.string.msg_sure_delete_resource));
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    // The item is captured in the listener now, so a later reload does not change
                    // which file gets deleted.
                    alert.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.button_delete),
                            new DeleteItemClickListener(this, item));
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.button_cancel),
                            new LocalBrowserNoOpListener(this));
                    alert.show();
                    retValue = true;
                    break;
                }

                case R.id.localRenameResource: {
                    PromptDialog dialog = new PromptDialog(this, this,
                            "kFILERenameCommand",
                            getString(R.string.title_rename_resource),
                            getString(R.string.msg_enter_new_name));

                    // The row index is stored as the dialog result. onPrompt looks the item up
                    // again by that index, which assumes the list has not changed while the dialog
                    // was open.
                    dialog.setResult(index);
                    dialog.setHint(item.getFileName());
                    dialog.setInputText(item.getFileName());
                    dialog.setPositiveButtonText(getString(R.string.button_rename));
                    dialog.show();
                    retValue = true;
                    break;
                }

                case R.id.localCopyResource: {
                    PromptDialog dialog = new PromptDialog(this, this,
                            "kFILECopyCommand",
                            getString(R.string.title_copy_file),
                            getString(R.string.msg_enter_new_name));
                    dialog.setResult(index);
                    // The copy prompt starts with the current name. onPrompt places the copy in
                    // the same parent folder under the typed name.
                    dialog.setInputText(item.getFileName());
                    dialog.setPositiveButtonText(getString(R.string.button_copy));
                    dialog.show();

                    retValue = true;
                    break;
                }

                case R.id.localMoveResource: {
                    Intent intent = new Intent(this, FileChooser.class);
                    // The chooser gets the current folder as its start point and the row index as
                    // "tag". It is expected to return both "tag" and "filePath" to
                    // onActivityResult.
                    intent.putExtra("currentDir", currentDir.getAbsolutePath());
                    intent.putExtra("tag", index);
                    intent.putExtra("folderChooser", true);

                    this.startActivityForResult(intent, MOVE_REQUEST_CODE);

                    retValue = true;
                    break;
                }

                case R.id.localUploadResource: {
                    final AlertDialog alert = new AlertDialog.Builder(this,
                            R.style.AlertDialogStyle).create();
                    alert.setTitle(getString(R.string.title_confirmation));
                    // The confirmation message depends on whether the row is a folder or a single
                    // file.
                    if (item.isDirectory())
                        alert.setMessage(getString(R.string.msg_sure_upload_folder));
                    else
                        alert.setMessage(getString(R.string.msg_sure_upload_resource));
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.button_upload),
                            new UploadClickListener(this, item));
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.button_cancel),
                            new LocalBrowserNoOpListener(this));
                    alert.show();
                    retValue = true;
                    break;
                }

                case R.id.localZipResource: {

                    FileCommandParams params = new FileCommandParams();
                    params.setPath(item.getLocalPath());
                    // For both zip and unzip, the path is the item's path and the target is the
                    // current folder.
                    params.setTarget(currentDir.getAbsolutePath());
                    fileExecutor.execute("kFILECompressCommand", params, this, this);
                    retValue = true;
                    break;
                }

                case R.id.localEdit: {
                    // Opens the text editor on the file's local path.
                    Intent intent = new Intent(this, TextEditActivity.class);
                    intent.putExtra("url", item.getLocalPath());
                    startActivity(intent);
                    retValue = true;
                    break;
                }
                case R.id.localUnzipResource: {

                    FileCommandParams params = new FileCommandParams();
                    params.setPath(item.getLocalPath());
                    params.setTarget(currentDir.getAbsolutePath());
                    fileExecutor.execute("kFILEUncompressCommand", params, this, this);
                    // This lists the folder right after the unzip is started. A successful unzip
                    // triggers another reload through onCommandResult.
                    loadDirectory(currentDir);
                    retValue = true;
                    break;
                }

                // Only closes the menu, and true marks the action as handled.
                case R.id.localCancelMenu: {
                    // closing the context menu
                    retValue = true;
                    break;
                }
                default:
                    // Ids not handled here fall through to the standard context-item handling.
                    retValue = super.onContextItemSelected(aItem);
            }
        }
        return retValue;
    }

    @Override
    public void onPrompt(PromptDialog source, Integer result, String data) {
        if (source.promptKey.equals("kFILERenameCommand")) {
            if (result == DialogInterface.BUTTON_POSITIVE && data.length() > 0) {
                ListAdapter adapter = getListView().getAdapter();
                if (adapter != null) {
                    // Resolves the row saved as the dialog result. A null item, or a missing
                    // adapter, skips the rename.
                    FSItem item = (FSItem) adapter.getItem(source.getResult());
                    if (item != null) {
                        String path = item.getLocalPath();
                        String parent = StringUtil.getParentPath(path);
                        // When the item's path has no parent part, the current server's local root
                        // is used as the parent instead.
                        if (parent == null || parent.length() == 0)
                            parent = session.getCurrentServer().getLocalPath(true);
                        String newPath = StringUtil.joinPath(parent, data);
                        FileCommandParams params = new FileCommandParams();
                        params.setPath(item.getLocalPath());
                        params.setTarget(newPath);
                        fileExecutor.execute("kFILERenameCommand", params, this, this);
                    }
                }
            }
        } else if (source.promptKey.equals("kFILECopyCommand")) {
            // copy file or folder
            if (result == DialogInterface.BUTTON_POSITIVE && data.length() > 0) {
                // Any value other than RESULT_OK is a row index from the context menu. RESULT_OK
                // marks the save-file flow started from the options menu.
                if (source.getResult() != Activity.RESULT_OK) {
                    ListAdapter adapter = getListView().getAdapter();
                    if (adapter != null) {
                        FSItem item = (FSItem) adapter.getItem(source.getResult());
                        if (item != null) {
                            // A row copy is placed beside the original, built from the original's
                            // parent path and the typed name.
                            String path = StringUtil.joinPath(
                                    StringUtil.getParentPath(item.getLocalPath()),
                                    data);
                            FileCommandParams params = new FileCommandParams();
                            params.setPath(item.getLocalPath());
                            params.setTarget(path);
                            fileExecutor.execute("kFILECopyCommand", params, this, this);
                        }
                    }
                } else {
                    String path = source.getCurrentValue();
                    if (path != null) {
                        // In the save flow the copy lands in the folder on screen, not beside the
                        // source. The flag set when the prompt opened then closes the activity on
                        // success.
                        String newPath = StringUtil.joinPath(
                                currentDir.getAbsolutePath(), data);
                        FileCommandParams params = new FileCommandParams();
                        params.setPath(path);
                        params.setTarget(newPath);
                        fileExecutor.execute("kFILECopyCommand", params, this, this);
                    }
                }
            }
        } else if (source.promptKey.equals("kFILECreateFolderCommand")) {
            // create a new folder
            if (result == DialogInterface.BUTTON_POSITIVE && data.length() > 0) {
                String path = StringUtil.joinPath(
                        currentDir.getAbsolutePath(), data);
                FileCommandParams params = new FileCommandParams();
                params.setPath(path);
                // Mode 1 tells the create command to make a folder.
                params.setMode(1);
                fileExecutor.execute("kFILECreateFolderCommand", params, this, this);
            }
        } else if (source.promptKey.equals("kFILECreateFileCommand")) {
            // create a new file
            if (result == DialogInterface.BUTTON_POSITIVE && data.length() > 0) {
                // New files use the same command key as new folders. Mode 2 selects a file and
                // mode 1 a folder.
                String path = StringUtil.joinPath(
                        currentDir.getAbsolutePath(), data);
                FileCommandParams params = new FileCommandParams();
                params.setPath(path);
                params.setMode(2);
                fileExecutor.execute("kFILECreateFolderCommand", params, this, this);
            }
        }
    }

    /**
     * Relists the folder on screen. It does nothing while currentDir is null.
     */
    final void refresh() {
        loadDirectory(currentDir);
    }

    private void openPlainText(String filepath) {
        // Open plain text viewer
        Intent intent = new Intent(this, GenericViewActivity.class);
        // All viewers below receive the path under "url". The boolean extras pick how
        // GenericViewActivity shows it. Here both syntax highlighting and markdown are off.
        intent.putExtra("url", filepath);
        intent.putExtra("syntax", false);
        intent.putExtra("markdown", false);
        startActivity(intent);
    }

    private void openMarkdown(String filepath) {
        // Open Markdown viewer
        Intent intent = new Intent(this, GenericViewActivity.class);
        intent.putExtra("url", filepath);
        intent.putExtra("syntax", false);
        // Same viewer as plain text, with markdown rendering on.
        intent.putExtra("markdown", true);
        startActivity(intent);
        return;
    }

    /**
     * Open HTML
     */
    private void openHtml(String filepath) {
        Intent intent = new Intent(this, GenericViewActivity.class);
        intent.putExtra("url", filepath);
        // Sets only "syntax", leaving "markdown" unset, unlike the plain-text and markdown
        // openers.
        intent.putExtra("syntax", false);
        startActivity(intent);
        return;
    }

    /**
     * Open source code file in generic viewer
     */
    private void openCode(String filepath) {
        Intent intent = new Intent(this, GenericViewActivity.class);
        intent.putExtra("url", filepath);
        // Files ending in ".txt" open without highlighting, and every other text type with it. The
        // check is case-sensitive, so "NOTES.TXT" is highlighted.
        if (filepath.endsWith(".txt")) {
            intent.putExtra("syntax", false);
        } else {
            intent.putExtra("syntax", true);
        }
        startActivity(intent);
        return;
    }

    /** Open image in generic viewer */
    private void openImage(String filepath) {
        Intent intent = new Intent(this, GenericViewActivity.class);
        intent.putExtra("url", filepath);
        // Sets "image" in place of the text flags.
        intent.putExtra("image", true);
        startActivity(intent);
        return;
    }

    /**
     * Open Document
     */
    private void openDocument(String filepath) {
        // Open document text viewer
        Intent intent = new Intent(this, DOCViewActivity.class);
        // Both OpenDocument and docx files use this viewer.
        intent.putExtra("url", filepath);
        startActivity(intent);
    }

    /**
     * Open ePub file
     */
    private void openEpub(String filepath) {
        // Open ePub viewer
        Intent intent = new Intent(this, ePubViewActivity.class);
        // ePub files get their own viewer activity, which receives only the path.
        intent.putExtra("url", filepath);
        startActivity(intent);
    }

    /**
     * This method is invoked when the user clicks on listview file item
     */
    @Override
    public void onItemClick(AdapterView adapter, View row, int index, long id) {
        // Obtain a reference to the adapter
        ListAdapter adapterx = getListView().getAdapter();
        // Folders and the ".." row (type "parent directory") open in place. Other rows are matched
        // against the type tests in order and the first match wins. Markdown is tested before
        // general text, and PDF is sent to the HTML opener.
        if (adapterx != null) {

            FSItem item = (FSItem) adapterx.getItem(index);
            if (item.isDirectory()
                    || item.getFileType().equalsIgnoreCase("parent directory")) {
                // currentDir changes before the load, so later actions and reloads use the new
                // folder.
                this.currentDir = new File(item.getLocalPath());
                loadDirectory(currentDir);
            } else {
                if (item.isMarkdownFile()) {
                    this.openMarkdown(item.getLocalPath());
                } else if (item.isCsvFile()) {
                    this.openPlainText(item.getLocalPath());
                } else if (item.isPdfFile()) {
                    this.openHtml(item.getLocalPath());
                } else if (item.isTextFile()) {
                    this.openCode(item.getLocalPath());
                } else if (item.isHtmlFile()) {
                    this.openHtml(item.getLocalPath());
                } else if (item.isImageFile()) {
                    // start image viewer intent
                    this.openImage(item.getLocalPath());
                } else if (item.isEpubFile()) {
                    this.openEpub(item.getLocalPath());
                } else if (item.isOpenDocument()) {
                    this.openDocument(item.getLocalPath());
                } else if (item.isDocxFile()) {
                    this.openDocument(item.getLocalPath());
                } else if (item.isVideoFile()) {
                    // Video and audio both go to MediaBrowser under "mediaPath".
                    Intent intent = new Intent(this, MediaBrowser.class);
                    intent.putExtra("mediaPath", item.getLocalPath());
                    startActivity(intent);
                } else if (item.isAudioFile()) {
                    Intent intent = new Intent(this, MediaBrowser.class);
                    intent.putExtra("mediaPath", item.getLocalPath());
                    startActivity(intent);
                } else {
                    // Fallback for all other types: ACTION_VIEW with a MIME type guessed from the
                    // lowercased extension. If no app can handle it, the caught exception leaves
                    // failed true and the toast appears.
                    boolean failed = true;
                    try {
                        String extension;
                        String mimeType;
                        MimeTypeMap mime = MimeTypeMap.getSingleton();

                        Intent sendIntent = new Intent();
                        // NEW_TASK starts the external viewer in its own task.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        sendIntent.setAction(android.content.Intent.ACTION_VIEW);

                        // Create a file and set data type
                        File file = new File(item.getLocalPath());
                        extension = StringUtil.getFileExtension(item
                                .getLocalPath());
                        mimeType = mime
                                .getMimeTypeFromExtension(extension.toLowerCase());
                        sendIntent.setDataAndType(Uri.fromFile(file), mimeType);
                        startActivity(sendIntent);
                        failed = false;

                    } catch (ActivityNotFoundException ex) {
                        // No suitable activity found; reported below
                    }
                    if (failed) {
                        Toast.makeText(
                                this,
                                getString(R.string.msg_cant_find_program_open),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public void onToolClick(View button) {
        // Dispatches on the clicked view's id. Unknown ids are ignored.
        int id = button.getId();
        switch (id) {
            case R.id.tool_local_slideshow:
                this.startSlideShow();
                break;

            case R.id.tool_audio:
                this.startAudioRecorder();
                break;

            case R.id.tool_browser:
                this.openWebBrowser();
                break;

            case R.id.tool_newfolder: {

                // Item 0 is new folder and item 1 is new file, and item 0 is preselected. The
                // create listener gets the dialog so it can read which entry is checked.
                final String[] items = {getString(R.string.title_new_folder),
                        getString(R.string.title_new_file)};
                final AlertDialog.Builder radioselect = new AlertDialog.Builder(
                        this, R.style.AlertDialogStyle);
                radioselect.setTitle(getString(R.string.msg_new_file_or_folder));
                // Picking an entry does nothing by itself. Only the create button acts.
                radioselect.setSingleChoiceItems(items, 0,
                        new LocalBrowserNoOpListener(this));
                AlertDialog dialog = radioselect.create();
                dialog.setIcon(android.R.drawable.ic_dialog_info);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.button_create),
                        new CreateItemClickListener(this, dialog));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.button_cancel),
                        new LocalBrowserNoOpListener(this));
                dialog.show();
                break;
            }

            case R.id.tool_refresh:
                // Same reload as after a command.
                this.refresh();
                break;

            default:
                break;
        }
    }

    private void startSlideShow() {
        // Collects image paths in list order and passes them to the slideshow as "urls". With no
        // images, an error dialog opens. Any exception is printed and otherwise ignored.
        try {
            // Obtain a reference to the adapter
            ListAdapter adapter = getListView().getAdapter();
            if (adapter != null) {
                int n = adapter.getCount();
                ArrayList<String> images = new ArrayList<String>();

                for (int i = 0; i < n; i++) {
                    FSItem item = (FSItem) adapter.getItem(i);
                    if (item != null && item.isImageFile()) {
                        images.add(item.getLocalPath());
                    }
                }
                if (images != null && images.size() > 0) {
                    Intent intent = new Intent(this, SlideShowActivity.class);
                    intent.putExtra("urls", images);
                    startActivity(intent);

                } else {
                    final AlertDialog alert = new AlertDialog.Builder(this,
                            R.style.AlertDialogStyle).create();
                    alert.setTitle(getString(R.string.title_error));
                    alert.setMessage(getString(R.string.msg_no_images_found));
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.button_ok),
                            new LocalBrowserNoOpListener(this));
                    alert.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openWebBrowser() {
        // Storage state is updated before the check. The error appears only when storage is
        // neither writable nor read-only, so read-only storage still opens the browser.
        session.updateStorageState();
        if (session.isWritableStorage() == false
                && session.isReadOnlyStorage() == false) {
            final AlertDialog alert = new AlertDialog.Builder(this,
                    R.style.AlertDialogStyle).create();
            alert.setTitle(getString(R.string.title_error));
            alert.setMessage(getString(R.string.msg_error_no_storage));
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.button_ok),
                    new LocalBrowserNoOpListener(this));
            alert.show();
        } else {
            // The browser gets the folder on screen as its storage path. Nothing opens while
            // currentDir is null.
            if (currentDir != null) {
                Intent intent = new Intent(this, WebBrowser.class);
                intent.putExtra("storagePath", currentDir.getAbsolutePath());
                startActivity(intent);
            }
        }
    }

    private void startAudioRecorder() {
        session.updateStorageState();
        // && binds tighter than ||, so the error also appears when storage is present but no
        // server is current.
        if (session.isWritableStorage() == false
                && session.isReadOnlyStorage() == false
                || session.getCurrentServer() == null) {
            final AlertDialog alert = new AlertDialog.Builder(this,
                    R.style.AlertDialogStyle).create();
            alert.setTitle(getString(R.string.title_error));
            alert.setMessage(getString(R.string.msg_error_no_storage));
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.button_ok),
                    new LocalBrowserNoOpListener(this));
            alert.show();

        } else {
            // This local variable shadows the field. The recorder gets the current server's local
            // root, not the folder on screen.
            String rootFolder = session.getCurrentServer().getLocalPath(true);
            Intent intent = new Intent(this, RecordAudioActivity.class);
            intent.putExtra("rootFolder", rootFolder);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a confirmed move. The platform calls this before onResume, so the tag is
        // still resolved against the list as it stood when the chooser opened.
        if (resultCode == Activity.RESULT_OK && requestCode == MOVE_REQUEST_CODE) {
            String destPath = data.getExtras().getString("filePath");
            int tag = data.getExtras().getInt("tag");
            ListAdapter adapter = getListView().getAdapter();
            if (adapter != null) {
                // The chosen item and destination go into the move listener, which acts only if
                // the user confirms.
                FSItem item = (FSItem) adapter.getItem(tag);

                final AlertDialog alert = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle).create();
                alert.setTitle(getString(R.string.title_confirmation));
                alert.setMessage(getString(R.string.msg_sure_move));
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.button_move),
                        new MoveItemClickListener(this, item, destPath));
                alert.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.button_cancel),
                        new LocalBrowserNoOpListener(this));

                alert.show();
            }
        }
    }

    private void loadDirectory(File dir) {
        // A null folder returns at once, leaving the current list unchanged.
        if (dir == null || dir.getName() == null) {
            return;
        }
        // listFiles returns null for a path that is not a readable folder. The loop below then
        // throws, the exception is caught, and an empty list is shown.
        File[] files = dir.listFiles();
        // A folder whose name is a server-name key gets the downloads title instead of its own
        // name.
        if (downloadedFolders != null
                && downloadedFolders.containsKey(dir.getName())) {
            setTitle(getString(R.string.title_downloads));
        } else {
            setTitle(dir.getName());
        }
        List<FSItem> fileList = new ArrayList<FSItem>();
        List<FSItem> folderList = new ArrayList<FSItem>();

        // Without a current server nothing is listed and the old adapter stays.
        if (session.getCurrentServer() != null) {
            String rootFolder = session.getCurrentServer().getLocalPath(true);
            FSItem item;
            try {
                for (File file : files) {
                    // Names starting with "." are skipped unless isShowHiddenFiles() is set. Only
                    // regular files are re-marked from selectedItems, so a selection survives a
                    // reload as long as the file's path is unchanged.
                    if (!file.getName().startsWith(".") || AppModel.getInstance().isShowHiddenFiles()) {
                        if (file.isDirectory()) {
                            // Folders get no size and are never re-marked, since only files can be
                            // selected.
                            item = new FSItem(file.getName(),
                                    "NSFileTypeDirectory",
                                    file.getAbsolutePath(), new Date(
                                    file.lastModified()));
                            item.setSortMode(this.sortMode);
                            folderList.add(item);
                        } else {
                            item = new FSItem(file.getName(),
                                    "NSFileTypeRegular",
                                    file.getAbsolutePath(), new Date(
                                    file.lastModified()), Double.valueOf(file
                                    .length()));
                            String id = StringUtil.hash(item.getLocalPath());
                            item.setSortMode(this.sortMode);
                            if (selectedItems.containsKey(id)) {
                                item.setMarked(true);
                            }
                            fileList.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                // an unreadable directory leaves the list empty
            }
            // Folders and files are sorted separately with FSItem's ordering for sortMode, then
            // files are appended, so every folder comes before every file.
            Collections.sort(folderList);
            Collections.sort(fileList);
            folderList.addAll(fileList);
            // ".." is added unless the folder is named "sdcard" (any case), is the server's local
            // root, or has no parent. Example: /sdcard/Docs containing pics/, a.txt and .hidden
            // gives "..", pics, a.txt, with .hidden shown only when hidden files are on.
            if (!dir.getName().equalsIgnoreCase("sdcard")
                    && !dir.getAbsolutePath().equalsIgnoreCase(rootFolder)) {
                if (dir.getParent() != null) {
                    FSItem item2 = new FSItem("..", "NSFileTypeDirectory",
                            dir.getParent(), new Date(dir.lastModified()));
                    // Inserted after sorting so it always stays first.
                    folderList.add(0, item2);
                }
            }
            // Fast scroll jumps by letter, so it is on only for name sorting.
            switch (this.sortMode) {
                case 0:
                    getListView().setFastScrollEnabled(true);
                    break;

                default:
                    getListView().setFastScrollEnabled(false);
                    break;
            }

            // A new adapter on every load. It carries the server-name map, which the one built in
            // onCommandResult lacks.
            fileAdapter = new FileItemAdapter(this,
                    R.layout.file_row_selectable, folderList,
                    session.getDateFormat(), downloadedFolders);
            fileAdapter.setLoadThumbnails(AppModel.getInstance()
                    .isShowImageThumbs());
            // Selection changes on rows come back to onItemSelected.
            fileAdapter.selectionListener = this;
            this.setListAdapter(fileAdapter);
            fileAdapter.notifyDataSetChanged();
            // The menu is rebuilt so it matches the selection after the reload.
            this.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onBookmarkSelected(Server folderInfo) {
        // The bookmark's root URI is used directly as a local path and becomes the folder on
        // screen.
        String path = folderInfo.getRootURI();
        currentDir = new File(path);
        loadDirectory(currentDir);

    }

    @Override
    public void onBookmarkAdded() {

    }

}
