/*
 * Lets the user browse local folders and hands a chosen file path, a list of file paths, or the
 * current folder path back to the calling activity as the result. onCreate reads the launch extras
 * and calls loadDirectory, which rebuilds the whole row list and adapter on every navigation or
 * reload. selectedItems is keyed by a hash of each local path and outlives reloads, so
 * loadDirectory re-marks rows that were selected earlier. Selection changes invalidate the options
 * menu, which switches between the single and multi-select menus by selection count. A new folder
 * is requested through a prompt dialog and the command factory, and onCommandResult reloads the
 * folder afterwards.
 */
package info.bralenor.files.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.adapters.FileItemAdapter;
import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.dav.FileCommandFactory;
import info.bralenor.files.dav.commands.CommandListener;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSItem;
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
import java.util.Set;

public class FileChooser extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommandListener, FileItemListener, PromptCallback {

    /**
     * When true, regular files are left out of listings and the select-folder button stays
     * visible; tag is copied into every result intent so the caller can match the answer to its
     * request.
     */
    private boolean folderChooser;
    private int tag;
	private FileItemAdapter adapter;
	private File currentDir;

    public ListView getListView() {
        return listView;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Swaps the adapter field and the list view's adapter together under the activity's lock.
     */
    public void setAdapter(FileItemAdapter adapter) {
        synchronized (this) {
            this.adapter = adapter;
            this.listView.setAdapter(adapter);
        }
    }
    /**
     * Keys are StringUtil.hash of the local path, so selecting the same file twice keeps one
     * entry; the map is never cleared on navigation, so a selection can span several folders.
     */
    private Map selectedItems = new HashMap<String, FSItem>();
    /**
     * Set when extras are present but carry no currentDir; the activity then closes in onResume
     * without listing anything.
     */
    private Boolean finishOnResume = false;
    private TextView currentFolderView = null;


    private FileCommandFactory commandDispatcher = FileCommandFactory.getInstance();
    private FileCommandParams requestParams = new FileCommandParams();

    private ListView listView = null;

    /**
     * When set, the ".." row is hidden only in the directory whose absolute path equals this
     * string exactly.
     */
    private String absoluteRoot = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_chooser);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // Defaults for a launch without extras; Bundle.getInt below yields 0, not -1, if extras
        // exist but lack "tag".
        tag = -1;
        folderChooser = false;

        currentFolderView = (TextView) findViewById(R.id.txtCurrentFolder);

        Button selectFolderBtn = (Button) findViewById(R.id.button_selectFolder);

        Bundle params = getIntent().getExtras();
        if (params != null) {
            // The button listener is attached only when extras exist; without extras the button is
            // hidden anyway.
            selectFolderBtn.setOnClickListener(this);
            tag = params.getInt("tag");
            folderChooser = params.getBoolean("folderChooser");
            String tmp = params.getString("currentDir");

            if (tmp != null){
                currentDir = new File(tmp);
            }else{
                finishOnResume = true;
            }

            if (!folderChooser) {
                selectFolderBtn.setVisibility(View.GONE);
            }

            if (params.containsKey("absoluteRoot")){
                absoluteRoot = params.getString("absoluteRoot");
            }
        }else{
            selectFolderBtn.setVisibility(View.GONE);
            // Without extras the chooser starts at external storage, lists files, and has no root
            // limit.
            currentDir = new File(Environment.getExternalStorageDirectory().getPath());
        }

        // show the main view
        if(currentDir != null) {
            loadDirectory(currentDir);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Set the current Activity in the App state manager
        WebDAVNavApp.activityResumed(this);

        if (finishOnResume){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.activityPaused();
    }

    public void onToolClick(View v){
        // Only the new-folder tool is handled; other button ids fall through the switch and do
        // nothing.
        ImageButton b = (ImageButton)v;
        b.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        switch (b.getId()){
            case R.id.tool_newfolder:
                // The key passed here is the one onPrompt checks before creating the folder.
                PromptDialog dialog = new PromptDialog(this, this, "kFILECreateFolderCommand", getString(R.string.title_new_folder), getString(R.string.msg_new_folder));
                dialog.setHint(getString(R.string.title_new_folder));
                dialog.setInputText("");
                dialog.setPositiveButtonText(getString(R.string.button_create));
                dialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView av, View v, int position, long id) {
        FSItem item = (FSItem) adapter.getItem(position);

        // Opening a folder or the ".." row replaces currentDir and rebuilds the list from scratch.
        if (item.isDirectory() || item.getFileType().equalsIgnoreCase("parent directory")){
            currentDir = new File(item.getLocalPath());
            loadDirectory(currentDir);
        }else{
            // If we don't have a selection
            if (selectedItems.size() <= 0) {
                // Single file selected
                returnSelectedItem(item);
            }
        }
    }

    private void returnSelectedItem(FSItem item){
        Intent result = new Intent();
        result.putExtra("filePath", item.getLocalPath());
        result.putExtra("tag", tag);
        setResult(RESULT_OK, result);
        finish();
    }

    private void returnSelectedItems(){
        // The list follows the HashMap's key order, not the order rows were shown or selected.
        ArrayList<String> fileList = new ArrayList<String>();
        Set<String> keys = this.selectedItems.keySet();

        for(String key: keys){
            FSItem item = (FSItem)this.selectedItems.get(key);
            fileList.add(item.getLocalPath());
        }

        Intent result = new Intent();
        result.putExtra("fileList", fileList);
        result.putExtra("tag", tag);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        // return the current folder
        Intent result = new Intent();
        // Only the select-folder button is wired to this listener, so the result is always the
        // folder being viewed.
        result.putExtra("filePath", this.currentDir.getAbsolutePath());
        result.putExtra("tag", tag);
        setResult(RESULT_OK, result);
        finish();
    }

    private void loadDirectory(File dir) {

        // listFiles yields null for an unreadable path; the loop then throws, the catch swallows
        // it, and only a possible ".." row is shown.
        File[] files = dir.listFiles();
        this.setTitle(dir.getName());
        // The menu must be re-prepared because each load may change the selection state it depends
        // on.
        this.supportInvalidateOptionsMenu();

        currentFolderView.setText(dir.getAbsolutePath());

        List<FSItem> items = new ArrayList<FSItem>();
        List<FSItem> temp = new ArrayList<FSItem>();

        try {
            // Folders go into items and files into temp so that, after each list is sorted on its
            // own, all folders come before all files.
            for (File file : files) {

                if (file.isDirectory()) {
                    FSItem item = new FSItem(file.getName(), "NSFileTypeDirectory", file.getAbsolutePath(), new Date(file.lastModified()));
                    items.add(item);
                } else {
                    // In folder-chooser mode regular files are skipped entirely.
                    if (!folderChooser) {
                        FSItem item = new FSItem(file.getName(), "NSFileTypeRegular", file.getAbsolutePath(), new Date(file.lastModified()), Double.valueOf(file.length()));
                        temp.add(item);
                    }
                }
            }
        }
        catch (Exception e) {
        }

        Collections.sort(items);
        Collections.sort(temp);

        items.addAll(temp);

        // The ".." row is inserted at index 0 after sorting so it stays on top; its date is the
        // current folder's own modification time.
        if (absoluteRoot != null) {
            // Exact string comparison: with absoluteRoot "/sdcard", viewing "/sdcard" shows no
            // "..", while "/sdcard/Music" does.
            if (dir.getAbsolutePath().compareTo(absoluteRoot) != 0) {
                if(dir.getParent() != null) {
                    FSItem item = new FSItem("..", "NSFileTypeDirectory", dir.getParent(), new Date(dir.lastModified()));
                    items.add(0, item);
                }
            }
        }
        // Without a root limit, offer the parent whenever there is one
        else if (dir.getParent() != null){
            FSItem item = new FSItem("..", "NSFileTypeDirectory", dir.getParent(), new Date(dir.lastModified()));
            items.add(0, item);
        }

        // Because the adapter is rebuilt on every load, earlier selections must be re-applied to
        // the fresh FSItem objects.
        for (FSItem item: items){
            String key = StringUtil.hash(item.getLocalPath());
            if (selectedItems.containsKey(key)){
                item.setMarked(true);
            }
        }

        // Folder mode uses the plain row layout without a selection listener; file mode uses
        // selectable rows, optional thumbnails from AppModel, and this activity as listener so
        // onItemSelected keeps selectedItems up to date.
        if (folderChooser) {
            adapter = new FileItemAdapter(this, R.layout.file_row, items, AppModel.getInstance().getDateFormat());
        }else{
            adapter = new FileItemAdapter(this, R.layout.file_row_selectable, items, AppModel.getInstance().getDateFormat());
            adapter.setLoadThumbnails(AppModel.getInstance().isShowImageThumbs());
            adapter.selectionListener = this;
        }
        this.setAdapter(adapter);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        int selectedCount = selectedItems.size();

        // This runs after every invalidation, so the menu is cleared first to avoid stacking a
        // second copy of the items.
        menu.clear();

        MenuInflater inflater = getMenuInflater();

        if (selectedCount > 0) {
            inflater.inflate(R.menu.multi_local_file_chooser, menu);
        } else {
            inflater.inflate(R.menu.local_file_chooser, menu);

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        if (item != null) {
            switch (item.getItemId()) {
                case R.id.localMultiSelectAll:
                    selectAll();
                    break;
                case R.id.localCancelMenu:
                    finish();
                    break;
                case R.id.localMultiUpload:
                    returnSelectedItems();
                    break;
                case R.id.localMultiDeselect:
                    // Clearing alone would leave rows marked; the reload unmarks them and also
                    // refreshes the menu.
                    selectedItems.clear();
                    loadDirectory(currentDir);
                    break;
                default:
                    retValue = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return retValue;
    }

    private void selectAll() {
        // Works only on rows of the folder being viewed; selections made in other folders are
        // kept.
        FileItemAdapter adapter = ((FileItemAdapter)getAdapter());
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            FSItem item = (FSItem)adapter.getItem(i);
            // Only files are selected, not folders
            if (!item.isDirectory()) {
                String itemKey = StringUtil.hash(item.getLocalPath());
                selectedItems.put(itemKey, item);
            }
        }

        loadDirectory(currentDir);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onItemSelected(FSItem item, boolean selected) {
        String itemKey = StringUtil.hash(item.getLocalPath());
        if (selected){
            selectedItems.put(itemKey, item);
        }else{
            // Unselecting a path that was never stored is a no-op.
            if (selectedItems.containsKey(itemKey)){
                selectedItems.remove(itemKey);
            }
        }

        // The first mark or last unmark switches which menu onPrepareOptionsMenu inflates.
        supportInvalidateOptionsMenu();
    }


    @Override
    public void onPrompt(PromptDialog dlg, Integer btn, String value) {
        if (dlg.promptKey.equals("kFILECreateFolderCommand")) {
            if (btn.intValue() == Dialog.BUTTON_POSITIVE) {
                // The negative button and an empty name both leave the file system untouched.
                if (value.length() > 0){
                    // The new folder is always created inside the folder being viewed at the
                    // moment of confirmation.
                    String p = StringUtil.joinPath(currentDir.getAbsolutePath(), value);
                    FileCommandParams params = new FileCommandParams();
                    params.setPath(p);
                    params.setMode(1);
                    // The reload after creation happens in onCommandResult, not here.
                    commandDispatcher.execute("kFILECreateFolderCommand", params, this, this);
                }
            }
        }
    }

    /**
     * Failures are ignored: no message is shown and the list is not reloaded.
     */
    @Override
    public void onCommandError(String command, int status, Object params) {

    }

    @Override
    public void onCommandResult(String command, Object params) {
        boolean reload = false;
        // Only a created folder triggers a toast and reload; any other command result leaves the
        // view as it is.
        if (command.equals("kFILECreateFolderCommand")) {
            reload = true;
            Toast.makeText(FileChooser.this, getString(R.string.folder_created), Toast.LENGTH_SHORT).show();
        }

        if (reload) {
            // reload current folder
            loadDirectory(currentDir);
        }
    }
}
