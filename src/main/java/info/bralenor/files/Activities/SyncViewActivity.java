/*
 * Lists the sync configurations stored in AppModel and is the starting point for running one. Each
 * resume reloads the list. When entries exist, a SyncListAdapter reports row sync actions to
 * onSyncClick; when there are none, a one-line notice and a footer button for adding an entry are
 * shown. Starting a sync creates a new SyncUtil with this activity as its listener, and
 * onSyncComplete then either opens SyncPreviewActivity or reports that nothing changed. Row taps
 * and the context menu open SyncEditActivity, and a RESULT_OK from the editor or the preview
 * finishes this screen as well.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.adapters.SyncClickListener;
import info.bralenor.files.adapters.SyncListAdapter;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.Sync;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.SyncListener;
import info.bralenor.files.utils.SyncUtil;

import java.util.ArrayList;

/**
 * Lists the configured sync entries and lets the user start, edit, add or delete them.
 */
public class SyncViewActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener,
		SyncClickListener, 
		SyncListener
		{

	public static final String TAG = "SyncViewActivity";
	
	/**
	 * Request code for SyncPreviewActivity, which onSyncComplete starts.
	 */
	private static final int REQUEST_CODE_PREVIEW = 2;
	/**
	 * Request code for SyncEditActivity, used for editing an entry or adding a new one.
	 */
	static final int REQUEST_CODE_EDIT = 3;
	
	/**
	 * Reloaded on every resume. Handlers check its size before using adapter items, because an
	 * empty list leaves only the notice string in the adapter.
	 */
	private ArrayList syncs = null;
	AppModel syncStore = null;
	private SyncUtil syncUtil = null;
	private LinearLayout footerView = null;
	
	private ListView listView = null;
	private ListAdapter adapter = null;
	
	public ListView getListView(){
		return this.listView;
	}
	
	public ListAdapter getAdapter(){
		return this.adapter;
	}
	
	public void setAdapter(ListAdapter adapter){
		synchronized(this){
			this.adapter = adapter;
			this.listView.setAdapter(this.adapter);
		   }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_preview_screen);
        
        this.listView = (ListView)findViewById(android.R.id.list);
		this.listView.setOnItemClickListener(this);
        
        setTitle(R.string.title_sync);
        registerForContextMenu(getListView());

        syncStore = AppModel.getInstance();
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	WebDAVNavApp.activityResumed(this);
    	this.loadSyncs();
    }
    
    @Override 
    public void onPause(){
    	WebDAVNavApp.activityPaused();
		super.onPause();
	}
    
    /**
     * Picks the adapter from the current entry count, adding or removing the footer so that the
     * add button appears only while the list is empty.
     */
    final void loadSyncs(){
    	this.syncs = AppModel.getInstance().getSyncs();
    	if(this.syncs.size() > 0){
    		// Removes a footer left over from an earlier empty state, so the add button disappears
    		// once entries exist.
    		if(this.footerView != null){
				this.getListView().removeFooterView(this.footerView);
				this.footerView = null;
			}
    		
    		SyncListAdapter syncListAdapter = new SyncListAdapter(this, R.layout.sync_row, this.syncs);
    		syncListAdapter.setSyncListener(this);
    		
	        setAdapter(syncListAdapter);
    	} else {
			// The null check keeps repeated resumes from stacking several footers onto the list.
			if(this.footerView == null){
				//create footer button which allows adding entries, if list is empty:
				this.footerView = new LinearLayout(this);
				this.footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));
				this.footerView.setGravity(Gravity.CENTER);
				Button addEntryBtn = new Button(this);
				AbsListView.LayoutParams  layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
				addEntryBtn.setLayoutParams(layoutParams);
				addEntryBtn.setGravity(Gravity.CENTER);
				addEntryBtn.setText(R.string.button_add_entry);
				addEntryBtn.setOnClickListener(new SyncViewAddClickListener(this));
				this.footerView.addView(addEntryBtn);
				// isSelectable is false, so the footer row does not react to taps; only its button
				// responds.
				this.getListView().addFooterView(this.footerView, null, false);
			}
    		//no content, add notice message:
    		setAdapter(new ArrayAdapter(this, R.layout.empty_sync_row, R.id.row_text, new String[]{getString(R.string.msg_no_sync_entries_add_now)}));
    	}
    }

	@Override
	public void onSyncClick(Sync sync) {
		//start sync with config given:
		if(this.syncs.size() > 0){
			// Each sync run gets a freshly created SyncUtil, with this activity as the listener
			// for its callbacks.
			this.syncUtil = SyncUtil.createInstance();
			this.syncUtil.begin(this, sync, this);
		}
	}

	//called if an item is clicked; navigate to sync details:
	@Override
	public void onItemClick(AdapterView av, View view, int position, long id){
		// Without this guard, the notice row of an empty list would be cast to Sync.
		if(this.syncs.size() > 0){
			//fetch list row and navigate to sync editor:
	        Sync data = (Sync)getAdapter().getItem(position);
	        Intent intent = new Intent(this, SyncEditActivity.class);
	        // Putting the entry in an Intent extra requires Sync to be Serializable or Parcelable,
	        // so the editor receives a copy made from it.
	        intent.putExtra("sync", data);
	        startActivityForResult(intent, REQUEST_CODE_EDIT);
		} 
	}
    
	//ActivityResult handler
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// A RESULT_OK from either the editor or the preview closes this screen, passing RESULT_OK
    	// on to its own caller.
    	if(resultCode == RESULT_OK){
    		if(requestCode == REQUEST_CODE_EDIT
			|| requestCode == REQUEST_CODE_PREVIEW){
    			//returned from SyncEdit/Preview, finish activity, too
    			setResult(RESULT_OK);
    			finish();
    		}
    	}
    }
	   
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// No actions are offered while the list shows only the empty-state notice.
		if(this.syncs.size() == 0) return;
		menu.setHeaderTitle(getString(R.string.title_actions));
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sync_view_entry_options, menu);
		menu.setHeaderIcon(R.drawable.icon);
	}
	     
	@Override
	public boolean onContextItemSelected(MenuItem item){
		//get selected item:
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The row id from the menu info is used as the adapter position to fetch the Sync.
		Sync sync = (Sync)getAdapter().getItem((int)info.id);
		boolean handled = true;
		switch(item.getItemId()){
			case R.id.syncEdit:
				Intent intent = new Intent(this, SyncEditActivity.class);
		        intent.putExtra("sync", sync);
		        startActivityForResult(intent, REQUEST_CODE_EDIT);
				break;
	        case R.id.syncDelete:
	    		AlertDialog alertbox = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
    			alertbox.setTitle(getString(R.string.title_confirmation));
    			alertbox.setMessage(getString(R.string.msg_sure_delete_resource));
    			alertbox.setIcon(android.R.drawable.ic_dialog_alert);
    			// The selected Sync is handed to the delete listener, so the deletion happens only
    			// after the user confirms.
    			alertbox.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_delete), new SyncViewDeleteListener(this, sync));
    			alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new SyncViewDismissListener(this));
    			alertbox.show();
	        	break;
	        default:
	        	handled = super.onContextItemSelected(item);
	    }
		return (handled);
	 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sync_view_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, WebDAVNav.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.mnuAddSync:
				//open editor with blank entries:
				Intent editIntent = new Intent(this, SyncEditActivity.class);
		        // No "sync" extra is added, so the editor opens without an existing entry.
		        startActivityForResult(editIntent, REQUEST_CODE_EDIT);
				break;	
			default:
	            handled = super.onOptionsItemSelected(item);
	            break;
		}
		return (handled);
	}
	
	//from SyncListener:
	@Override
	public void onMessage(String message) {
		//not used here
	}

	@Override
	public void onReset() {
		// Finishes with RESULT_OK so that the screen that started this one can react in its
		// onActivityResult.
		this.setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public void onSyncFinished() {
		// Only logs the event; the list stays as it is.
		Logger.debug(TAG, "syncCancelled");
	}

	@Override
	public void onRefresh() {
		//sync mode is not supported by the server; error out
		AlertDialog alertbox = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
		alertbox.setTitle(this.getString(R.string.title_error));
		alertbox.setMessage(this.getString(R.string.msg_sync_not_supported_server));
		alertbox.setIcon(android.R.drawable.ic_dialog_alert);
		// The OK button is handled by SyncViewOpenWebDavListener rather than by the plain dismiss
		// listener.
		alertbox.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new SyncViewOpenWebDavListener(this));
		alertbox.show();
	}

	@Override
	public void onError(String message) {
		AlertDialog alertbox = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
		alertbox.setTitle(this.getString(R.string.title_error));
		alertbox.setMessage(message);
		alertbox.setIcon(android.R.drawable.ic_dialog_alert);
		alertbox.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new SyncViewDismissListener(this));
		alertbox.show();
	}

	@Override
	public void onSyncComplete(SyncUtil syncUtil) {
		Logger.debug(TAG, "syncFinished");
		// The preview opens only when the finished SyncUtil reports changes; otherwise a
		// confirmation dialog says nothing changed.
		if(syncUtil.hasChanges()){
			//navigate to sync preview:
	        startActivityForResult(new Intent(this, SyncPreviewActivity.class), REQUEST_CODE_PREVIEW);
		} else {
			//feedback if no changes were found:
			AlertDialog alertbox = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
			alertbox.setTitle(this.getString(R.string.title_confirmation));
			alertbox.setMessage(this.getString(R.string.msg_no_sync_changes));
			alertbox.setIcon(android.R.drawable.ic_dialog_alert);
			alertbox.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new SyncViewOkListener(this));
			alertbox.show();
		}
	}
}
