/*
 * Shows the result of a sync comparison on two levels and lets the user choose which changes to
 * apply before confirming. At level 0 it counts the entries under each change-kind key of the
 * changes map. It groups them into new, changed, deleted and conflict sections, one row per
 * non-empty kind, and tapping a row restarts this activity at level 1 with that key as
 * filterSection. Level 1 lists that key's FSSyncItem entries, where taps and checkbox changes mark
 * or unmark items, and folders cascade to everything beneath them. populate() runs on every
 * resume, so the level-0 counts are rebuilt after returning from level 1, and a RESULT_OK from
 * level 1 finishes level 0 too.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.adapters.SyncItemAdapter;
import info.bralenor.files.adapters.OnResultListener;
import info.bralenor.files.adapters.SectionedAdapter;
import info.bralenor.files.adapters.SyncCheckListener;
import info.bralenor.files.dialogs.InfoDialog;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSSyncItem;
import info.bralenor.files.models.ListItem;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.utils.SyncListener;
import info.bralenor.files.utils.SyncUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SyncPreviewActivity 
	extends AppCompatActivity
	implements AdapterView.OnItemClickListener,
			   SyncCheckListener,
			   OnResultListener,
			   SyncListener {
	
	private static final String TAG = "SyncPreviewActivity";
	
	/**
	 * Request code for the level-1 child started in onItemClick; onActivityResult only reacts to
	 * this code.
	 */
	private static final int REQUEST_CODE_SYNC = 3;
	
	private SectionedAdapter sectionAdapter;
	/**
	 * Maps a change-kind key ("remote_new", "local_new", "remote_changed", "local_changed",
	 * "remote_deleted", "local_deleted", "conflicts") to an ArrayList of FSSyncItem; stays null
	 * only if neither the extras nor SyncUtil supply one.
	 */
	private HashMap changes = null;
	private ListView contentList = null;
	private HashMap labels = new HashMap();
	/**
	 * Parallel to sectionItems: index i of sectionItems holds the ListItem rows shown under title
	 * i, and populate() refills both in the same order.
	 */
	private ArrayList sectionTitles = new ArrayList();
	private ArrayList sectionItems = new ArrayList();
	/**
	 * 0 shows the per-kind summary; any other value shows the items of filterSection.
	 */
	private int level = 0;
	private String filterSection = null;
	SyncUtil syncUtil = SyncUtil.getInstance();
	
	private ListView listView = null;
	private ListAdapter adapter = null;
	
	public ListView getListView(){
		return this.listView;
	}
	
	public ListAdapter getAdapter(){
		return this.adapter;
	}
	
	/**
	 * Keeps the field and the ListView in step, because the click and context-menu handlers look
	 * items up through getAdapter().
	 */
	public void setAdapter(ListAdapter adapter){
		synchronized(this){
			this.adapter = adapter;
			this.listView.setAdapter(this.adapter);
		   }
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sync_preview_screen);
        
        this.listView = (ListView)findViewById(android.R.id.list);
		this.listView.setOnItemClickListener(this);
		
		// A level-1 launch passes only "level" and "filterSection", so the changes map is then
		// taken from SyncUtil below.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(extras.containsKey("changes")){
				this.changes = (HashMap)extras.get("changes");
			}
			if(extras.containsKey("level")){
				// The extra is stored as an Integer and unboxed here.
				this.level = (Integer)extras.get("level");
			}	
			if(extras.containsKey("filterSection")){
				this.filterSection = (String)extras.get("filterSection");
			}
		}
		
		// Falls back to the results held by the SyncUtil instance when no "changes" extra was
		// given.
		if(this.changes == null){
			this.changes = SyncUtil.getInstance().getSyncResults();
		}
		
		this.labels.put("remote_new", "New server files");
		this.labels.put("local_new", "New local files");
		this.labels.put("remote_changed", "Changed server files");
		this.labels.put("local_changed", "Changed local files");
		this.labels.put("remote_deleted", "Deleted server files");
		this.labels.put("local_deleted", "Deleted local files");
		this.labels.put("conflicts", "Conflicts");
		this.contentList = (ListView)findViewById(android.R.id.list);
		registerForContextMenu(this.getListView());
		
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	WebDAVNavApp.activityResumed(this);
    	// Rebuilding on every resume refreshes the selection counts after the user returns from a
    	// level-1 screen.
    	this.populate();
    }
    
    @Override 
    public void onPause(){
    	WebDAVNavApp.activityPaused();
		super.onPause();
	}
    
    //ActivityResult handler
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// A canceled child leaves this screen open, and onResume then repopulates it; only
    	// RESULT_OK from the level-1 child closes it as well.
    	if(resultCode == RESULT_OK){
    		if(requestCode == REQUEST_CODE_SYNC){
    			//returned from the section details, finish activity, too
    			setResult(RESULT_OK);
    			finish();
    		}
    	}
    }
    
    /**
     * Builds the list for the current level. At level 0 it builds one SimpleAdapter per non-empty
     * section inside a new SectionedAdapter; at level 1 it builds a SyncItemAdapter over the
     * filterSection list. With a null changes map, or level 1 without a filterSection, no adapter
     * is set.
     */
    private void populate(){
    	// Required because populate() runs again on each resume and after each section checkbox
    	// toggle; without clearing, sections would be appended twice and the title/item indices
    	// would no longer match.
    	this.sectionTitles.clear();
    	this.sectionItems.clear();
    	
    	// A kind that is missing from the map keeps a count of zero and gets no row.
    	if(level == 0 && this.changes != null){
	    	//count the changes of each kind:
	    	ArrayList item;
	    	int numRemoteNew = 0, numLocalNew = 0;
	    	int numRemoteChanged = 0, numLocalChanged = 0;
	    	int numRemoteDeleted = 0, numLocalDeleted = 0;
	    	int numConflicts = 0;
	    	//get numbers:
	    	
	    	if(this.changes.containsKey("remote_new")){
	    		item = (ArrayList)this.changes.get("remote_new");
	    		numRemoteNew = item.size();
	    	}
	    	
	    	if(this.changes.containsKey("local_new")){
	    		item = (ArrayList)this.changes.get("local_new");
	    		numLocalNew = item.size();
	    	}
	    	
	    	if(this.changes.containsKey("remote_changed")){
	    		item = (ArrayList)this.changes.get("remote_changed");
	    		numRemoteChanged = item.size();
	    	}
	    	
	    	if(this.changes.containsKey("local_changed")){
	    		item = (ArrayList)this.changes.get("local_changed");
	    		numLocalChanged = item.size();
	    	}
	    	
	    	if(this.changes.containsKey("remote_deleted")){
	    		item = (ArrayList)this.changes.get("remote_deleted");
	    		numRemoteDeleted = item.size();
	    	}
	    	
	    	if(this.changes.containsKey("local_deleted")){
	    		item = (ArrayList)this.changes.get("local_deleted");
	    		numLocalDeleted = item.size();
	    	}
	    	
	    	if(this.changes.containsKey("conflicts")){
	    		item = (ArrayList)this.changes.get("conflicts");
	    		numConflicts = item.size();
	    	}
	    	
	    	//content sections:
	    	if(numRemoteNew > 0 || numLocalNew > 0){
	    		// Titles are added in the fixed order new, changed, deleted, conflicts, under the
	    		// same conditions used for sectionItems below, so the two lists stay aligned.
	    		// Example: local_changed with 2 items and conflicts with 1 item gives titles
	    		// [changed, conflicts] and items [[local_changed row], [conflicts row]].
	    		this.sectionTitles.add(this.getString(R.string.title_new_files));
	    	}
	    	if(numRemoteChanged > 0 || numLocalChanged > 0){
	    		this.sectionTitles.add(this.getString(R.string.title_changed_files));
	    	}
	    	if(numRemoteDeleted > 0 || numLocalDeleted > 0){
	    		this.sectionTitles.add(this.getString(R.string.title_deleted_files));
	    	}
	    	if(numConflicts > 0) {
	    		this.sectionTitles.add(this.getString(R.string.title_conflicts));
	    	}
	    	
	    	//load content for each section:
	    	ListItem listItem;
	    	ArrayList newItems = new ArrayList();
	    	ArrayList changedItems = new ArrayList();
	    	ArrayList deletedItems = new ArrayList();
	    	ArrayList conflictItems = new ArrayList();
	    	if(numRemoteNew > 0){
	    		// The row label is the count plus a description, and the string value is the
	    		// change-kind key, which later code uses to find the FSSyncItem list again.
	    		listItem = new ListItem(numRemoteNew + " " + this.getString(R.string.desc_new_files_folder), "remote_new");
	    		listItem.setIcon(this.getResources().getDrawable(R.drawable.device_server));
	    		newItems.add(listItem);
	    	}
	    	if(numLocalNew > 0){
	    		listItem = new ListItem(numLocalNew + " " + this.getString(R.string.desc_new_files_folder), "local_new");
	    		listItem.setIcon(this.getResources().getDrawable(R.drawable.device_phone));
	    		newItems.add(listItem);
	    	}
	    	if(numRemoteChanged > 0){
	    		listItem = new ListItem(numRemoteChanged + " " + this.getString(R.string.desc_changed_files_folder), "remote_changed");
	    		listItem.setIcon(this.getResources().getDrawable(R.drawable.device_server));
	    		changedItems.add(listItem);
	    	}
	    	if(numLocalChanged > 0){
	    		listItem = new ListItem(numLocalChanged + " " + this.getString(R.string.desc_changed_files_folder), "local_changed");
	    		listItem.setIcon(this.getResources().getDrawable(R.drawable.device_phone));
	    		changedItems.add(listItem);
	    	}
	    	if(numRemoteDeleted > 0){
	    		listItem = new ListItem(numRemoteDeleted + " " + this.getString(R.string.desc_deleted_files_folder), "remote_deleted");
	    		listItem.setIcon(this.getResources().getDrawable(R.drawable.device_server));
	    		deletedItems.add(listItem);
	    	}
	    	if(numLocalDeleted > 0){
	    		listItem = new ListItem(numLocalDeleted + " " + this.getString(R.string.desc_deleted_files_folder), "local_deleted");
	    		listItem.setIcon(this.getResources().getDrawable(R.drawable.device_phone));
	    		deletedItems.add(listItem);
	    	}
	    	if(numConflicts > 0){
	    		listItem = new ListItem(numConflicts + " " + this.getString(R.string.desc_conflicted_files_folder), "conflicts");
	    		listItem.setIcon(this.getResources().getDrawable(R.drawable.device_unknown));
	    		conflictItems.add(listItem);
	    	}
	    	
	    	if(numRemoteNew > 0 || numLocalNew > 0){
	    		this.sectionItems.add(newItems);
	    	}
	    	if(numRemoteChanged > 0 || numLocalChanged > 0){
	    		this.sectionItems.add(changedItems);
	    	}
	    	if(numRemoteDeleted > 0 || numLocalDeleted > 0){
	    		this.sectionItems.add(deletedItems);
	    	}
	    	if(numConflicts > 0) {
	    		this.sectionItems.add(conflictItems);
	    	}
	    	
	    	//add to sectioned adapter
	    	this.sectionAdapter = new SectionedAdapter(this);
	    	
	    	// Index into sectionItems that advances with each title, relying on the alignment
	    	// built above.
	    	int c = 0;
	    	for(String sectionKey: (ArrayList<String>)this.sectionTitles){
	    		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	    		ArrayList rows = (ArrayList)this.sectionItems.get(c);
	    		for(ListItem li: (ArrayList<ListItem>)rows){
	    			//determine subtitle text:
	    			String filter = li.getStringValue();
	    			ArrayList changeList = (ArrayList)this.changes.get(filter);
	    			// The subtitle counts items with a pending change out of the full list for
	    			// that key.
	    			int totalFiles = changeList.size();
	    			int selectedCount = 0;
	    			// Sum of the file sizes of the pending items only.
	    			double marked = 0f;
	    			for(FSSyncItem fs: (ArrayList<FSSyncItem>)changeList){
	    				if(fs.hasPendingChange()){
	    					selectedCount++;
	    					marked += fs.getFileSize();
	    				}
	    			}
	    			//create text:
	    			Map<String, Object> m = new HashMap<String, Object>();
	    			m.put("title", li.getName());
	    			m.put("image",li.getIcon());
	    			m.put("filter",li);
	    			// Default for the checkbox state; the branch below overwrites it for
	    			// non-conflict rows, so only conflict rows keep this value, which is false.
	    			m.put("chk_on", (li.getStringValue().compareTo("conflicts") != 0));
	    			if(filter.compareTo("conflicts") == 0){
	    				m.put("chk_visible", 0); //hide checkbox for conflicts
	    			} else {
	    				m.put("chk_visible", 1);
	    				// The section checkbox is checked only when every item is pending.
	    				// Example: 5 items with 4 pending gives an unchecked box and a subtitle of
	    				// "4 selected / <formatted size>".
	    				if(totalFiles == selectedCount){
	    					m.put("chk_on", true);
	    				} else {
	    					m.put("chk_on", false);
	    				}
	    			}
	    			
	    			String interp;
	    			// When nothing pending has a non-zero size, the size part is dropped and the
	    			// subtitle reads only "N selected".
	    			if(marked > 0f){
	    				interp = String.format(Locale.US, "%d selected / %s", selectedCount, StringUtil.formatFileSize(Double.valueOf(marked)));
	    			} else {
	    				interp = String.format(Locale.US, "%d selected", selectedCount);
	    			}
	    			m.put("subtitle", interp);
	    			listData.add( m );
	    		}
	    		// R.id.syncSelected receives three values (chk_on, chk_visible, filter), so
	    		// turning them into checkbox state, visibility and tag is left to the view binder
	    		// set below.
	    		SimpleAdapter adapter = new SimpleAdapter(this, listData,
		                										R.layout.sync_preview_row,
		                										new String[] { "image", "title", "subtitle", "chk_on", "chk_visible", "filter" },
		                										new int[] { R.id.syncImage,R.id.syncTitle, R.id.syncNumSelected, R.id.syncSelected, R.id.syncSelected, R.id.syncSelected } );
	    		
	    		SyncPreviewViewBinder b = new SyncPreviewViewBinder(this);
	    		b.setDataSource(this);
	    		adapter.setViewBinder(b);
		    	this.sectionAdapter.addSection(sectionKey, adapter);
		    	c++;
	    	}
	    	
		    // Replaces any earlier adapter, so the summary always reflects the counts that were
		    // just computed.
		    setAdapter(this.sectionAdapter);
    	} else if(this.filterSection != null && this.changes != null) {
    		//drill into the selected section to inspect changes:
    		ArrayList filteredChanges = (ArrayList)this.changes.get(filterSection);
    		SyncItemAdapter adapter = new SyncItemAdapter(this, R.layout.sync_row_selectable, filteredChanges, AppModel.getInstance().getDateFormat());
    		// Routes per-item checkbox changes to onCheckChanged, which applies the folder
    		// cascade.
    		adapter.checkListener = this;
    		
    		//register observer to refresh the list when its data changes:
			DataSetObserver observer = new SyncPreviewDataObserver(this, adapter);
			adapter.registerDataSetObserver(observer);
			adapter.setThumbnailsEnabled(AppModel.getInstance().isShowImageThumbs());
			setAdapter(adapter);
    	}
    }
    
    private void reset(){
    }

	/**
	 * Called from a section row's checkbox, whose tag holds that row's ListItem. The checkbox
	 * state is applied to every item of that kind, ignoring any selection made at level 1, and
	 * populate() then recomputes the counts and checkbox states.
	 */
	@Override
	public void onResult(Object caller, boolean success) {
		CheckBox chk = (CheckBox)caller;
		ListItem li = (ListItem)chk.getTag();
		if(li != null){
			String filter = li.getStringValue();
			ArrayList changeList = (ArrayList)this.changes.get(filter);
			//do NOT respect user's selection in list (e.g. from "mark all remote"); but select or deselect ALL items
			boolean checked = chk.isChecked();
			for(FSSyncItem item: (ArrayList<FSSyncItem>)changeList){
				item.setMarked(checked);
			}
			this.populate();
		}
	}

	@Override
	public void onItemClick(AdapterView av, View view, int position, long id) {
		//fetch list row and navigate to sync preview:
        if(this.level == 0){
	        // At level 0 the adapter items are the maps built in populate(), and "filter" holds
	        // the row's ListItem.
	        HashMap data = (HashMap)this.getAdapter().getItem(position);
	        ListItem li = (ListItem)data.get("filter");
	        this.filterSection = li.getStringValue();
	        
	        if(this.filterSection != null){
		        Intent intent = new Intent(this, SyncPreviewActivity.class);
		        // No changes map is passed, so the child reads the sync results from SyncUtil
		        // itself.
		        intent.putExtra("level", Integer.valueOf(1));
		        intent.putExtra("filterSection", this.filterSection);
		        startActivityForResult(intent, REQUEST_CODE_SYNC);
	        }
        } else {
        	//toggle the clicked item:
        	SyncItemAdapter fileListAdapter = (SyncItemAdapter)this.getAdapter();
        	// At level 1 a tap flips the pending action of that single item, with no cascade, and
        	// then redraws the list.
        	FSSyncItem fsItem = (FSSyncItem)fileListAdapter.getItem(position);
        	fsItem.togglePendingAction();
        	fileListAdapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * Cascades a checkbox change. The clicked item's current pending state becomes the mark for
	 * every item whose DAV URI (or, for items without one, whose local path) equals it or lies
	 * below it. Example: "/docs" is extended to "/docs/", so it matches "/docs" and "/docs/a.txt"
	 * but not "/docs2/b.txt".
	 */
	@Override
	public void onCheckChanged(FSSyncItem fsItem, boolean checked) {
		//change bool-flag for given item; further, for Folders select all children, too!
		if(this.level == 1 && this.filterSection != null){
			//switch to manual selection mode:
			SyncItemAdapter fileListAdapter = (SyncItemAdapter)this.getAdapter();
			// Switches the adapter into manual selection mode before the marks are changed.
			fileListAdapter.setSelectionMode(true);
			//pull data from this.changes:
			ArrayList changes = (ArrayList)this.changes.get(this.filterSection);
			//update relevant changes:
			boolean markAs = fsItem.hasPendingChange();
			// Items with a DAV URI are matched by URI; all others are matched by local path.
			if(fsItem.hasDavUri()){
				//from server; mark all items below this uri:
				String davStart = fsItem.getDavUri();
				String localDav;
				for(FSSyncItem ch: (ArrayList<FSSyncItem>)changes){
					localDav = ch.getDavUri();
					if(localDav != null && localDav.length() > 0 && (localDav.equals(davStart) || localDav.startsWith(StringUtil.ensureTrailingSlash(davStart)))) {
						ch.setMarked(markAs);
					}
				}
			} else {
				//from local; mark all items below this path:
				String fileStart = fsItem.getLocalPath();
				String localFile;
				for(FSSyncItem ch: (ArrayList<FSSyncItem>)changes){
					localFile = ch.getLocalPath();
					if(localFile != null && localFile.length() > 0 && (localFile.equals(fileStart) || localFile.startsWith(StringUtil.ensureTrailingSlash(fileStart)))) {
						ch.setMarked(markAs);
					}
				}
			}
			//update views:
            fileListAdapter.notifyDataSetChanged();
		}
	}
	
	//menu methods:
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sync_preview_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Returns to the main screen. FLAG_ACTIVITY_CLEAR_TOP removes the activities above
				// it when it is already in the task.
				Intent intent = new Intent(this, WebDAVNav.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.mnuSyncNow:
				confirmSync();
				break;	
			default:
	            handled = super.onOptionsItemSelected(item);
	            break;
		}
		return (handled);
	}
	
	/**
	 * Opens the confirmation dialog only if at least one item of any kind, conflicts included, has
	 * a pending change; otherwise it shows an error. It does nothing when the changes map is null.
	 */
	private void confirmSync() {
		if(this.changes != null){
			//loop all items of changes, if anything is set to pending, allow continue:
			boolean canFinalize = false;
			ArrayList child = null;
			for(String key: (Set<String>)this.changes.keySet()){
				child = (ArrayList)this.changes.get(key);
				for(FSSyncItem item: (ArrayList<FSSyncItem>)child){
					if(item.hasPendingChange()){
						canFinalize = true;
						break;
					}
				}
			}
			if(canFinalize){
				//ask for confirmation before syncing:
				AlertDialog alertbox = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
				alertbox.setTitle(this.getString(R.string.title_confirmation));
				alertbox.setMessage(this.getString(R.string.msg_sure_sync));
				alertbox.setIcon(android.R.drawable.ic_dialog_alert);
				// What happens after confirmation is handled by SyncPreviewConfirmListener.
				alertbox.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_sync), new SyncPreviewConfirmListener(this));
				alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.button_cancel), new SyncPreviewDismissListener(this));
				alertbox.show();
			} else {
				//error message if nothing's selected!
				AlertDialog alertbox = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
				alertbox.setTitle(this.getString(R.string.title_error));
				alertbox.setMessage(this.getString(R.string.msg_no_sync_files_selected));
				alertbox.setIcon(android.R.drawable.ic_dialog_alert);
				alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.button_ok), new SyncPreviewDismissListener(this));
				alertbox.show();
			}
		}
	}

	@Override
	public void onMessage(String message) {
		//not used here
	}

	/**
	 * Finishing with RESULT_OK lets each parent that started this screen for a result finish in
	 * turn through its onActivityResult.
	 */
	@Override
	public void onReset() {
		this.setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public void onSyncFinished() {
		//not used here
	}

	/**
	 * A refresh request means the server cannot sync, so it is reported through the same error
	 * dialog as onError.
	 */
	@Override
	public void onRefresh() {
		//sync mode is not supported by the server; error out
		onError(this.getString(R.string.msg_sync_not_supported_server));
	}

	@Override
	public void onError(String message) {
		AlertDialog alertbox = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
		alertbox.setTitle(this.getString(R.string.title_error));
		alertbox.setMessage(message);
		alertbox.setIcon(android.R.drawable.ic_dialog_alert);
		alertbox.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new SyncPreviewDismissListener(this));
		alertbox.show();
	}

	@Override
	public void onSyncComplete(SyncUtil syncUtil) {
		//not used here
	}

	/**
	 * The item menu is offered only at level 1, because level-0 rows are maps rather than
	 * FSSyncItem objects.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if(this.level == 1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			FSSyncItem item = (FSSyncItem)getAdapter().getItem((int)info.id);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.sync_item_options, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		//get selected item:
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The row id from the menu info is used as the adapter position to fetch the item.
		FSSyncItem fsItem = (FSSyncItem)getAdapter().getItem((int)info.id);
		switch(item.getItemId()){
		    case R.id.mnuInfo:
		    	ArrayList data = new ArrayList();
		    	// The info dialog lists the item's own location first, followed by the location on
		    	// the other side when a counterpart exists.
		    	if(fsItem.hasDavUri()){
		    		data.add(fsItem.getDavUri());
		    		if(fsItem.counterpart!=null){
		    			data.add(fsItem.counterpart.getLocalPath());
		    		}
		    	} else {
		    		data.add(fsItem.getLocalPath());
		    		if(fsItem.counterpart!=null){
		    			data.add(fsItem.counterpart.getDavUri());
		    		}
		    	}
		    	InfoDialog infoDlg = new InfoDialog(this, this.getString(R.string.title_sync_info), data);
		    	infoDlg.show();
		    break;
		}
		// The superclass result is returned even after the info dialog has been shown.
		return super.onContextItemSelected(item);
	}
	
}
