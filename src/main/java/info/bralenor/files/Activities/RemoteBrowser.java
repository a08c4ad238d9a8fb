/*
 * Hosts a WebDAV folder browser. It lists one remote folder, opens or downloads its files, and
 * runs create, copy, rename, move, delete, upload and share actions on them. Two pieces of state
 * drive navigation: requestData's source is the folder to list next, and rootURI is the folder
 * whose listing last succeeded. loadDirectory sends a listing request to DavClient, and the reply
 * comes back through onCommandResult, onCommandError or the unauthorized and redirect callbacks.
 * Most other actions build their own RequestData, run a command, and set a reload flag so that the
 * finished command re-lists the folder. The selectedItems map lasts across reloads and decides
 * which options menu is shown.
 */
package info.bralenor.files.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.adapters.FileItemAdapter;
import info.bralenor.files.adapters.SearchItemAdapter;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.FileCommandFactory;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.dialogs.BookmarkCallback;
import info.bralenor.files.dialogs.BookmarkDialog;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.models.Server;
import info.bralenor.files.share.ShareManager;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.SearchCallback;
import info.bralenor.files.utils.SearchUtil;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.FileItemListener;
import info.bralenor.files.views.LoginDialog;
import info.bralenor.files.views.LoginDialogListener;
import info.bralenor.files.views.PromptCallback;
import info.bralenor.files.views.PromptDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity implements every callback interface itself, so the DAV client, dialogs, list
 * adapter and search all report back to this one object and work on the browsing state it holds.
 */
public class RemoteBrowser extends AppCompatActivity
		implements AdapterView.OnItemClickListener,
				   BookmarkCallback,
				   CommandCallback,
				   SearchCallback,
				   LoginDialogListener,
				   FileItemListener,
				   PromptCallback
{
	private final static String TAG = "RemoteBrowser";
	
	/**
	 * Request codes for startActivityForResult. onActivityResult branches on these values, so each
	 * one must stay distinct.
	 */
	private final static int REQUEST_PICK_IMAGE = 1;
	private final static int REQUEST_CAPTURE_IMAGE = 2;
	private final static int REQUEST_PICK_FILE = 3;
	private static final int REQUEST_MOVE_FILE = 4;
	private static final int REQUEST_MULTI_UPLOAD = 5;
	
	/**
	 * Used as the activity title. It is read from the launching intent or the saved instance
	 * state, and recomputed from rootURI after each successful listing.
	 */
	private String currentFolderName = null;
	/**
	 * The folder URL of the last successful listing. While a listing is in progress, requestData's
	 * source may already point somewhere else; a failed listing puts the source back to this
	 * value.
	 */
	String rootURI = null;
	/**
	 * The root URL from the launching intent. Later navigation does not change it, and the
	 * bookmark dialog receives it as the starting root.
	 */
	private String initialRootUri = null;
	private String pendingPath = null;
	private String pendingName = null;
	// services, connections
	DavClient davClient = DavClient.getInstance();
	/**
	 * The shared listing request. Its source is the folder to list, and its properties hold the
	 * sort order. Other commands build a separate RequestData so that they never move this source.
	 */
	RequestData requestData = new RequestData();
	private FileCommandFactory commandFactory = FileCommandFactory.getInstance();
	AppModel appModel = null;
	
	/**
	 * File URI of the temporary JPEG given to the camera. openCamera sets it. It is cleared when
	 * an upload result matches its path or when the capture is cancelled.
	 */
	private Uri cameraUri = null;
	private int pendingCount = 0;
	
	/**
	 * Multi-selection keyed by StringUtil.hash of each item's DAV URI, with the FSItem as the
	 * value. Every listing re-marks items whose hash is in the map, so a selection survives
	 * reloads; whether the map is empty decides which options menu onPrepareOptionsMenu inflates.
	 */
	Map selectedItems = new HashMap<String, FSItem>();
	
	/**
	 * Sent as the sortOrder property: 0 sorts by file name, 1 by file size, 2 by date, as set in
	 * onOptionsItemSelected. Only mode 0 turns on fast scroll.
	 */
	private int sortMode = 0;
	
	Handler handler = new Handler();
	
	// Search feature
	AutoCompleteTextView searchField = null;
	/**
	 * onResultsChanged reads its items list to build the suggestion adapter.
	 */
	SearchUtil searchUtil = null;
	// scrolling
	int pendingScrollIndex  = -1;
	
	/**
	 * When true, Back lists parentUri instead of leaving the activity. The value is copied from
	 * AppModel at the end of onCreate.
	 */
	private boolean legacyMode = false;
	
	// file list
	private ListView    listView   = null;
	private ListAdapter listAdapter = null;
	public ListView getListView()
	{
		return listView;
	}
	public ListAdapter getListAdapter()
	{
		return listAdapter;
	}
	/**
	 * Swaps the adapter while holding the activity's monitor. filterSearchResults is synchronized
	 * on the same object, so the two never interleave.
	 */
	public void setListAdapter(ListAdapter apt)
	{
		synchronized (this) {
			listAdapter = apt;
			listView.setAdapter(apt);
		}
	}

	// toolbar buttons
	private LinearLayout toolbarView = null;

	// navigation helpers
	private boolean canGoUp = false;
	/**
	 * Read with canGoUp only by onBackPressed, in legacy mode.
	 */
	private String parentUri = null;
	
	// set when the current folder allows write actions
	boolean writeEnabled = false;
	
	// long click opens the item actions menu (share actions included)
	boolean shareMode = true;
	
	/**
	 * Stays false until the first listing result arrives. Until then updateToolbar keeps every
	 * toggled tool disabled, whatever the folder URL is.
	 */
	private boolean listLoaded = false;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_browser);
        
        // stuff for the in-place content browser
        listLoaded = false;
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        
        // in-place toolbar
        toolbarView = (LinearLayout) findViewById(R.id.toolbarView);
        
        // search control
        searchField = new AutoCompleteTextView(this);
        searchField.setDropDownBackgroundResource(R.color.searchBackground);
        searchField.setHint("search for file");
        // Suggestions appear only after at least two characters have been typed.
        searchField.setThreshold(2);
        searchField.setOnFocusChangeListener(new RemoteBrowserFocusListener(this));
        searchField.setOnItemClickListener(new SearchItemClickListener(this));
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        
			// The field stays hidden until the search menu item toggles it.
			searchField.setVisibility(View.GONE);
        
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        view.addView(searchField);        
        // The search field sits in a header row with null data that cannot be selected. Every
        // position in the list view is therefore one higher than the index in the file adapter,
        // which is why scrolling to a file adds 1.
        getListView().addHeaderView(view, null, false);
        
        getListView().setSelector(android.R.color.transparent);
        getListView().setOnTouchListener(new RemoteBrowserTouchListener(this));
        
        getListView().setOnItemLongClickListener(new RemoteBrowserItemLongClickListener(this));
        getListView().setLongClickable(true);
        
        // setup request data for real work 
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The first request carries the default sort mode 0. loadDirectory rebuilds this map on
		// every later listing.
		params.put("sortOrder", sortMode);
		requestData.setProperties(params);
		
		// Reads the launch arguments. When the activity is recreated, the saved state below
		// overrides them.
		if (currentFolderName == null && getIntent() != null && getIntent().getExtras() != null) {
			Bundle params2 = getIntent().getExtras();
			currentFolderName = params2.getString("currentFolderName");
			rootURI = params2.getString("rootURI");
			
			// used for dialog launchers
			initialRootUri = rootURI;
		}
		// a recreated browser goes back to the folder onSaveInstanceState kept
		if (savedInstanceState != null) {
			currentFolderName = savedInstanceState.getString("currentFolderName");
			rootURI = savedInstanceState.getString("rootURI");
		}

		// With no root URL, nothing is set as the source, and onResume will not start a listing.
		if (rootURI != null) {
			setTitle(currentFolderName);
			requestData.setSource(rootURI);
		}
		
		appModel = AppModel.getInstance();
		if (appModel.getCurrentServer() != null) {
			appModel.getCurrentServer().getLocalPath(true);
		}
		
		// listLoaded is still false here, so this call only disables the toggled tools until the
		// first listing arrives.
		updateToolbar();
		
		legacyMode = appModel.isLegacyMode();
    }
	
	/****************************************************************************
	 **
	 **  SearchCallback
	 **
	 ****************************************************************************/
	@Override
	public void onResultsChanged() {
		// Builds a new suggestion adapter from the current search results each time they change,
		// and carries over the thumbnail setting.
		SearchItemAdapter adapt = new SearchItemAdapter(this, R.layout.search_row, searchUtil.items);
		adapt.setThumbnailsEnabled(AppModel.getInstance().isShowImageThumbs());
		searchField.setAdapter(adapt);
	}
	
	/**
	 * Filters the suggestions already attached to the field. If no results have arrived yet, it
	 * does nothing.
	 */
	synchronized void filterSearchResults(String search) {
		SearchItemAdapter adapter = (SearchItemAdapter)searchField.getAdapter();
		if(adapter != null)
			adapter.getFilter().filter(search);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);

	    // Save UI state changes
		// keeps username and password transient
		outState.putSerializable("currentFolderName", currentFolderName);
		outState.putSerializable("rootURI", rootURI);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// external URI
		String path = AppModel.getInstance().getUriPath();
		// The activity closes when it was opened for an external file whose upload has already
		// finished. onCommandResult sets the handled flag after that upload.
		if (path != null) {
			if (AppModel.getInstance().isUriHandled() == true) {
				finish();
			}
		}
		
		// Listens for the three share broadcasts handled by shareReceiver. onStop unregisters it,
		// so these two calls must stay paired across the lifecycle.
		IntentFilter filter = new IntentFilter("info.bralenor.files.NOTIFY_PUBLIC_SHARE_COPIED");
		filter.addAction("info.bralenor.files.NOTIFY_PUBLIC_SHARE_CREATED");
		filter.addAction("info.bralenor.files.NOTIFY_SHARED_FOLDER_ERROR");
		registerReceiver(shareReceiver, filter);
	}
	
	@Override
	protected void onStop()
	{
    	unregisterReceiver(shareReceiver);
    	
    	super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with activityResumed in onResume, which passes this activity to the app.
		WebDAVNavApp.activityPaused();
	}
	
	@Override
	public void onBackPressed()
	{
		// In legacy mode with canGoUp set, Back lists parentUri and is consumed. The count check
		// includes the search header row, so any attached adapter passes it. Otherwise the default
		// back behaviour runs.
		boolean usedDefault = false;
		
		if (legacyMode) {
			if (getListView() != null && getListView().getAdapter() != null && getListView().getAdapter().getCount() > 0) {
				try {
					if (canGoUp) {
						usedDefault = true;
						requestData.setSource(parentUri);
						loadDirectory();
					}
				} catch (Exception e) {}
			}
		}

		if (!usedDefault) {
			super.onBackPressed();
		}
	}
	
    @Override
    protected void onResume()
    {
    	super.onResume();

		WebDAVNavApp.activityResumed(this);
		
		try {
			// Lists the folder only when nothing is shown yet. Because the header row counts
			// toward getCount, this in practice means before the first adapter is set. Returning
			// from a viewer keeps the current list without fetching it again.
			if (rootURI != null) {
				ListAdapter adapter = getListView().getAdapter();
				if (adapter == null || adapter.getCount() == 0) {
					loadDirectory();
				}
			}
			
			if (appModel == null) {
				appModel = AppModel.getInstance();	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * HANDLE WEBDAV SERVICE RESPONSES
     */
    @Override
    public void onDavRedirect(final String command, final Object result)
    {
    	if (command.equals("kDAVDirectoryListCommand")) {
    		if (result != null && result.getClass().equals(String.class)) {
    			String url = (String)result;
    			if (url.startsWith("http://") || url.startsWith("https://")) {
    				// fix for invalid redirects, e.g. Apache
    				if (!url.endsWith("/")) {
    					url = url + "/";
    				}
    				
					// set current and new paths
    				requestData.setSource(url);
    				rootURI = requestData.getSource();

    				// retry now
					AppModel.getInstance().setAuthScheme(null);
					// Clearing the auth scheme and applying the same credentials again makes the
					// next request negotiate authentication from scratch.
					davClient.setCredentials(davClient.getUsername(), davClient.getPassword());

					appModel.getCurrentServer().setCustomUri(url);
    				// The client's base URL follows the server's effective URI, which now reflects
    				// the custom URI that was just stored.
    				davClient.setBaseUrl(appModel.getCurrentServer().getEffectiveUri());
				}
			}
    	}
    }

    @Override
    public void onDavUnauthorized(final String command, final Object result)
    {
        // The client certificate needs a passphrase. The password-mode prompt returns to onPrompt,
        // which stores the passphrase and lists the folder again.
        if (command.equals("kClientCertRequired")) {
    		PromptDialog dialog = new PromptDialog(this, this, "kClientCertRequired", getString(R.string.title_passphrase_required_certificate), getString(R.string.msg_passphrase_required_certificate));
    		dialog.setPositiveButtonText(getString(R.string.button_ok));
    		dialog.setPasswordMode();
    		dialog.show();
    	} else if (command.equals("kDAVDirectoryListCommand")) {
    		String url = "";
        	if (result != null && result.getClass().equals(String.class)) {
    			url = (String)result;
    			if (url.startsWith("http://") || url.startsWith("https://")) {
    				// fix for invalid redirects, e.g. Apache
    				if (!url.endsWith("/")) {
    					url = url + "/";
    				}
    				
					// set current and new paths
    				requestData.setSource(url);
    				rootURI = requestData.getSource();

    				// retry now
					AppModel.getInstance().setAuthScheme(null);
					davClient.setCredentials(davClient.getUsername(), davClient.getPassword());

					appModel.getCurrentServer().setCustomUri(url);
    				davClient.setBaseUrl(appModel.getCurrentServer().getEffectiveUri());
    			}
    		}
        	
        	if (davClient != null && davClient.getPassword() != null && davClient.getUsername() != null) {
        		if (davClient.getPassword().length() > 0
        				&& davClient.getUsername().length() > 0) {
        	
        		if (isFinishing() == false) {
        			// Pressing OK in this dialog finishes the activity through
        			// RemoteBrowserFinishListener, so the browser closes after the credentials are
        			// rejected.
        			final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
					alert.setTitle(getString(R.string.title_error));
					alert.setMessage(getString(R.string.msg_auth_incorrect));
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
							new RemoteBrowserFinishListener(this));
					alert.show();
        		}
        		} else {
        			showLoginDialog();
        		}
        	} else {
        		showLoginDialog();
        	}
    	}
    }
    	
    // no stored credentials: ask for them, onLogin retries the listing
    private void showLoginDialog()
    {
    	// No dialog is shown while the activity is finishing. The "AuthPrompt" key must match the
    	// check in onLogin, which applies the new credentials and retries the listing.
    	if (isFinishing() == false) {
    		LoginDialog dialog = new LoginDialog(this, this, "AuthPrompt", getString(R.string.title_authentication), "");
    		dialog.setPositiveButtonText(getString(R.string.button_authenticate));
    		dialog.show();
    	}
    }
    	
    @Override
    public void onCommandError(final String command, final int statusCode, final Object result) {
    	// Status 666 is handled as a changed certificate. The result is cast to the thumbprint
    	// string, which is passed to the listener behind the trust button. Cancel only dismisses
    	// the dialog.
    	if (statusCode == 666) {
    		// certificate error
    		final String thumbPrint = (String)result;
    		
    		 AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
			    alert.setTitle(getString(R.string.title_error));
			    alert.setMessage(getString(R.string.msg_certificate_has_changed));
			    alert.setIcon(android.R.drawable.ic_dialog_alert);
			    alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_trust),
			    	new RemoteBrowserTrustListener(this, thumbPrint));

			    alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
			    	new RemoteBrowserNoOpListener(this));
			    alert.show();
    	} else if (statusCode == 451) {
    		// download error message received
    		if (isFinishing() == false) {
    			final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
				alert.setTitle(getString(R.string.title_error));
				alert.setMessage((String)result);
				alert.setIcon(android.R.drawable.ic_dialog_alert);

				alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
						new RemoteBrowserFinishListener(this));
				alert.show();
    		}
    	} else {
    		// more errors, assume directory
    		if (command.equals("kDAVDirectoryListCommand")) {
    			// A failed listing puts the source back to the folder still on screen, so a later
    			// reload does not retry the failed target.
    			requestData.setSource(rootURI);
    		}
    		
    		// notify user
    		if (isFinishing() == false) {
	    		AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
	    		alert.setTitle(getString(R.string.title_error));
	    		// Every other error also expects result to be a String message; a different type
	    		// fails this cast.
	    		alert.setMessage((String)result);
	    		alert.setIcon(android.R.drawable.ic_dialog_alert);
	    		
	    		alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
					new RemoteBrowserNoOpListener(this));
	    		alert.show();
    		}
    	}
    }
    
    /**
     * Opens a downloaded local file with ACTION_VIEW. The MIME type comes from the lowercased
     * extension: "/x/Report.PDF" gives "pdf" and its registered type. An unknown extension falls
     * back to application/octet-stream. If no app can handle the type, a toast appears instead.
     */
    private void openWithSystemApp(String path)
    {
    	boolean errorDisplayed = false;
		try {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			
			File file = new File(path);
			String mimetype = mime.getMimeTypeFromExtension(StringUtil.getFileExtension(path).toLowerCase());
			if (mimetype == null || mimetype.length() ==0) {
				// if there is no data associated with the file name,
				// guess the mimetype
				mimetype = "application/octet-stream";
			}

			intent.setDataAndType(Uri.fromFile(file),mimetype);
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			errorDisplayed = true;
		}
		
		if (errorDisplayed) {
			Toast.makeText(this, getString(R.string.msg_cant_find_program_open), Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Buttons missing from the toolbar layout are skipped, so the layout may leave out any of
     * these ids.
     */
    private void setToolEnabled(int resId, boolean isEnabled)
    {
    	if (toolbarView != null) {
    		ImageButton tool = (ImageButton)toolbarView.findViewById(resId);
    		if (tool != null) {
    			tool.setEnabled(isEnabled);
    		}
    	}
    }

    
    /**
     * Returns true as soon as any pattern is found, case-insensitively, anywhere in the decoded
     * folder URL with a trailing slash. For example, ".../bralenor/My%20Shares" decodes to
     * ".../bralenor/My Shares/" and matches the second pattern.
     */
    final boolean isSharedRoot(String uri)
    {
    	boolean result = false;
    	
		// check if URL matches
		ArrayList<String> patterns = new ArrayList<String>();
		patterns.add("/bralenor/(groups)/.+");
		patterns.add("/bralenor/(my shares|shared with me).*");
		patterns.add("/bralenor/(protosync).*");
		patterns.add("/(volumes).*");
		patterns.add("/(protosync).*");
		
		// match against the decoded URL
		String path = StringUtil.urlDecode(StringUtil.ensureTrailingSlash(rootURI));
		
		for (String regex : patterns) {
			Pattern	 pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher  matcher = pattern.matcher(path);
			
			while (matcher.find()) {
				String group = matcher.group(1);
				if (group != null && group.length() > 0) {
					result = true;
					break;
				}
			}
			
			if (result == true) {
				break;
			}
		}    	
    	
    	return result;
    }
    
    /**
     * Enables the write tools when the current folder allows it
     */
	private void updateToolbar()
	{
		if (listLoaded) {
			// check if URL matches
			ArrayList<String> patterns = new ArrayList<String>();
			patterns.add("/protonet/(groups)/.+?/.+");
			patterns.add("/bralenor/(my shares|shared with me|protosync)/.+");
			patterns.add("/bralenor/(protosync).*");
			patterns.add("/(volumes)/.+");
			patterns.add("/(protosync)/.*");
			
			// match against the decoded URL
			String path = StringUtil.urlDecode(StringUtil.ensureTrailingSlash(rootURI));
			
			boolean enableInteraction = false;
			
			for (String regex : patterns) {
				Pattern	 pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher  matcher = pattern.matcher(path);
				
				while (matcher.find()) {
					String group = matcher.group(1);
					if (group != null && group.length() > 0) {
						enableInteraction = true;
						break;
					}
				}
				
				if (enableInteraction == true) {
					break;
				}
			}
			
			if (enableInteraction) {
				setToolEnabled(R.id.tool_newfolder, true);
				setToolEnabled(R.id.tool_camera, true);
				setToolEnabled(R.id.tool_slideshow, true);
				setToolEnabled(R.id.tool_photo, true);
				setToolEnabled(R.id.tool_multiphoto, true);
				setToolEnabled(R.id.tool_file_resource, true);
				writeEnabled = true;
			} else {
				setToolEnabled(R.id.tool_newfolder, false);
				setToolEnabled(R.id.tool_camera, false);
				setToolEnabled(R.id.tool_slideshow, false);
				setToolEnabled(R.id.tool_photo, false);
				setToolEnabled(R.id.tool_multiphoto, false);
				setToolEnabled(R.id.tool_file_resource, false);
				writeEnabled = false;
			}
		} else {
			setToolEnabled(R.id.tool_newfolder, false);
			setToolEnabled(R.id.tool_camera, false);
			setToolEnabled(R.id.tool_slideshow, false);
			setToolEnabled(R.id.tool_photo, false);
			setToolEnabled(R.id.tool_multiphoto, false);
			setToolEnabled(R.id.tool_file_resource, false);			
		}
	}
    
    // handle api results
    @Override
    @SuppressWarnings("unchecked")
	public void onCommandResult(final String command, final Object result)
    {
    	// Rebuilding the options menu first lets it reflect selection changes made by this
    	// command.
    	supportInvalidateOptionsMenu();
    	
    	// Commands that change the folder set this flag, and a single listing is started at the
    	// end of the method.
    	boolean reload = false;
    	
    	if (command.equals("kDAVCreateDirectoryCommand")) {
    		Toast.makeText(this, this.getString(R.string.folder_created), Toast.LENGTH_SHORT).show();
    		reload = true;
    	} else if (command.equals("kDAVDirectoryListCommand")) {
    		listLoaded = true;
    		// Only here does navigation take effect: rootURI takes the source that was just
    		// listed, and the title follows its last segment.
    		if (result != null && requestData.getSource() != null) {
    			rootURI = requestData.getSource();
    			currentFolderName = StringUtil.getFileNameFromUrl(rootURI);
    			// A folder named "dav", such as the server root ".../dav/", is titled with the
    			// server's common name instead.
    			if (currentFolderName.equals("dav")) {
    				setTitle(AppModel.getInstance().getCurrentServer().getCommonName());
    			} else {
    				setTitle(currentFolderName);
    			}

				// Re-marks selected items. It also looks for the file named appModel.selectedPath
				// and records its index, then clears selectedPath so that only the first listing
				// after it was set scrolls. For example, with selectedPath "b.txt" and items a.txt
				// and b.txt, the index becomes 1.
				int idx = 0;
    			ArrayList<FSItem> newlist = (ArrayList<FSItem>)result;
				for (FSItem f : newlist)  {
					String hash = StringUtil.hash(f.getDavUri());
					if (selectedItems.containsKey(hash))
						f.setMarked(true);
					
					if (appModel.selectedPath != null && appModel.selectedPath.length() > 0) {
						if (f.getFileName().compareTo(appModel.selectedPath) == 0) {
							pendingScrollIndex = idx;
							appModel.selectedPath  = null;
						}
					}
					
					idx++;
				}

    			FileItemAdapter adapter = new FileItemAdapter(this, R.layout.file_row_selectable, (ArrayList<FSItem>)result, appModel.getDateFormat());
                adapter.selectionListener = this;
                adapter.setLoadThumbnails(AppModel.getInstance().isShowImageThumbs());

                setListAdapter(adapter);
                // Fast scroll is turned off and then on again only when sorting by name, matching
                // what loadDirectory set for this sort mode.
                getListView().setFastScrollEnabled(false);
                if (sortMode == 0)
                    getListView().setFastScrollEnabled(true);

				// update list
				adapter.notifyDataSetChanged();
				
				// highlight the selected file
				if (pendingScrollIndex > -1) {
					// The adapter uses its own index here, without the header offset that the list
					// view needs.
					adapter.setSelectedPosition(pendingScrollIndex);
					getListView().setSelection(pendingScrollIndex + 1); // header view takes the first position
				}
					
				// allows scrolling
				if (pendingScrollIndex > -1) {
					// The runnable is posted to run after the new adapter has been laid out.
					getListView().post(new ScrollToNextRunnable(this));
				}
					
				// update toolbar buttons
				updateToolbar();
    		}
    	} else if (command.equals("kDAVDirectoryTreeCommand")) {
    		if (result != null) {
    			// The first tree element is the requested folder and is removed. The remaining
    			// files replace the whole selection, and their count and total size go into the
    			// confirmation. For example, three files of 1, 2 and 3 MB give a count of 3 and
    			// the formatted size of 6 MB.
    			Double totalSize = 0d;
    			selectedItems.clear();
    			
    			ArrayList<FSItem> list = (ArrayList<FSItem>) result;
    			FSItem rootFolder = list.get(0);
    			list.remove(0);
    			
    			int count = 0;
    			for (FSItem f : (ArrayList<FSItem>)result) {
    				if (!f.isDirectory()) {
    					count++;
    					totalSize += f.getFileSize();
    					String hash = StringUtil.hash(f.getDavUri());
    					selectedItems.put(hash, f);
    				}
    			}
    			
    			if (count > 0) {
        			String size = StringUtil.formatFileSize(totalSize);
    				
    				AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
    				alert.setTitle(getString(R.string.title_confirmation));
    				alert.setMessage(this.getString(R.string.msg_sure_download_folder, count, size));
    				alert.setIcon(android.R.drawable.ic_dialog_alert);

    				alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_download),
    					new FolderDownloadClickListener(this, rootFolder));

    				alert.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.button_cancel),
    					new RemoteBrowserNoOpListener(this));
    				alert.show();
    			} else {
					Toast.makeText(this, this.getString(R.string.msg_no_files_found), Toast.LENGTH_SHORT).show();
				}
    		}
    	} else if (command.equals("kDAVDeleteResourceCommand")) {
    		Toast.makeText(this, this.getString(R.string.resource_deleted), Toast.LENGTH_SHORT).show();
    		reload = true;
    	}  else if (command.equals("kDAVCopyResourceCommand")) {
    		Toast.makeText(this, this.getString(R.string.resource_copied), Toast.LENGTH_SHORT).show();
    		reload = true;
    	}  else if (command.equals("kDAVMoveResourceCommand")) {
    		Toast.makeText(this, this.getString(R.string.resource_renamed), Toast.LENGTH_SHORT).show();
    		reload = true;
    	} else if (command.equals("kDAVUploadResourceCommand")) {
    		// delete the temporary camera file once it was uploaded
			if (cameraUri != null && result != null) {
				String res   = (String)result;
				String path = cameraUri.getPath();
				
				if (res.compareTo(path) == 0) {
					try {
						File cameraFile = new File(path);
						if (cameraFile.exists()) {
							cameraFile.delete();
						}
					} catch (Exception ecy) {}
				}
				
				cameraUri = null;
			}

    		Toast.makeText(this, this.getString(R.string.file_uploaded), Toast.LENGTH_SHORT).show();
    		// opened to upload an external file: flag it and close
    		String path = AppModel.getInstance().getUriPath();
    		// Only when the activity was opened for an external file does a finished upload mark
    		// it handled and close the activity. Otherwise the folder is re-listed to show the new
    		// file.
    		if (path != null) {
    			AppModel.getInstance().setUriHandled(true);
				finish();
			} else {
				reload = true;
			}
    	} else if (command.equals("kDAVMultiUploadResourceCommand")) {
    		Toast.makeText(this, this.getString(R.string.files_uploaded), Toast.LENGTH_SHORT).show();
    		reload = true;
    	} else if (command.equals("kDAVStackDeleteCommand")) {
    		Toast.makeText(this, this.getString(R.string.resource_deleted), Toast.LENGTH_SHORT).show();
    		reload = true;
    	} else if (command.equals("kDAVDownloadAndSendResourceCommand")) {
    		if (result != null) {
    			String resPath = (String)result;
    			// has to be local
    			if (resPath.startsWith(appModel.getCurrentServer().getLocalPath(true))) {
    				// send via application chooser
    				boolean errorDisplayed = true;
    				try {
    					MimeTypeMap mime = MimeTypeMap.getSingleton();
    					Intent intent = new Intent();
    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					intent.setAction(android.content.Intent.ACTION_SEND);
    					
    					File file = new File(resPath);
    					String mimetype = mime.getMimeTypeFromExtension(StringUtil.getFileExtension(resPath).toLowerCase());
    					Uri uri = Uri.fromFile(file);
    					
    					// The type may be null when the extension is unknown; no fallback type is
    					// used here.
    					intent.setType(mimetype);
    					intent.putExtra(Intent.EXTRA_STREAM, uri);
    					startActivity(Intent.createChooser(intent, getResources().getText(R.string.title_send_to)));
    					errorDisplayed = false;
    				}
    				catch (ActivityNotFoundException e) {}
    				
    				if (errorDisplayed) {
    					Toast.makeText(this, getString(R.string.msg_cant_find_program_open), Toast.LENGTH_LONG).show();
    				}
    			}
    		}
    	} else if (command.equals("kDAVDownloadAndEmailResourceCommand")) {
    		if (result != null) {
    			String resPath = (String)result;
    			// has to be local
    			if (resPath.startsWith(appModel.getCurrentServer().getLocalPath(true))) {
    				// send via application chooser
    				Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    				emailIntent.setType("plain/text");
    				ArrayList<Uri> uris = new ArrayList<Uri>();
    				uris.add(Uri.fromFile(new File(resPath)));
    				// has to be an ArrayList
    				emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
    				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    			}
    		}
    	} else if (command.equals("kDAVDownloadResourceCommand")) {
    		if (result != null) {
    			// has to be local
    			String path = (String)result;
    			// A plain download is opened with the system viewer only if it landed under the
    			// server's local folder.
    			if (path.startsWith(appModel.getCurrentServer().getLocalPath(true))) {
    				openWithSystemApp(path);
    			}
    		}
    	}
    	
    	if (reload) {
    		loadDirectory();
    	}
	}

   
    /****************************************************************************
     **
     **  HANDLE EVENTS
     **
     /****************************************************************************/
    @Override
    public void onLogin(LoginDialog dialog, Integer resultCode, String login, String password, Boolean persistCredentials)
   	{
   		// The new credentials are applied before the retried listing, so that listing uses them.
   		// They are stored on the server only when the user asked for it, after the listing has
   		// been started.
   		if (dialog.promptKey.compareTo("AuthPrompt") == 0) {
   			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
   				davClient.setCredentials(login, password);
   				loadDirectory();
   				
   				if (persistCredentials) {
   					appModel.getCurrentServer().setUsername(login);
   					appModel.getCurrentServer().setPassword(password);
   					appModel.updateServer(appModel.getCurrentServer());
   				}
   			}
   		}
   	}

    @Override
    public void onPrompt(PromptDialog dialog, Integer resultCode, String newValue)
	{
    	// Each prompt is identified by its key, which matches the command it triggers. Cancel or
    	// an empty value does nothing. Every branch builds its own RequestData, which hides the
    	// field, so the shared listing source is never changed.
    	if (dialog.promptKey.equals("kClientCertRequired")) {
    		if (resultCode == DialogInterface.BUTTON_POSITIVE) {
    			AppModel.getInstance().getCurrentServer().setCertificatePassphrase(newValue);
    			loadDirectory();
    		}
    	} else if (dialog.promptKey.equals("kDAVCreateDirectoryCommand")) {
    		if (resultCode == DialogInterface.BUTTON_POSITIVE  && newValue.length() > 0) {
    			RequestData requestData = new RequestData();
    			requestData.setSource(rootURI);
    			requestData.setTarget(newValue);
    			
    			davClient.execute("kDAVCreateDirectoryCommand", requestData, this, this);
    		}
    	} else if (dialog.promptKey.equals("kDAVMoveResourceCommand")) {
    		if (resultCode == DialogInterface.BUTTON_POSITIVE  && newValue.length() > 0) {
    			// The position was stored in the dialog by onContextItemAction. It is read from
    			// the header-wrapped adapter, just as the context menu read it.
    			int position = dialog.getResult();
    			ListAdapter adapter = getListView().getAdapter();
    			if (adapter != null) {
    				FSItem item = (FSItem)adapter.getItem(position);
    				if (item != null) {
    					// The item is dropped from the selection before renaming, because its URI
    					// and therefore its hash key will change.
    					removeFromSelection(item.getDavUri());

    					// give URL to move, append a slash if a folder
						RequestData requestData = new RequestData();
						requestData.setSource(item.getDavUri());
						if (item.isDirectory()) {
							// Folder targets get a trailing slash, file targets do not. The label
							// carries the current folder URL.
							requestData.setTarget(newValue + "/");
						} else {
							requestData.setTarget(newValue);
						}
    					
    					requestData.setLabel(rootURI);
    					
    					davClient.execute("kDAVMoveResourceCommand", requestData, this, this);
    				}
    			}
    		}
    	} else if (dialog.promptKey.equals("kDAVCopyResourceCommand")) {
    		if (resultCode == DialogInterface.BUTTON_POSITIVE  && newValue.length() > 0) {
    			int position = dialog.getResult();
    			ListAdapter adapter = getListView().getAdapter();
    			if (adapter != null) {
    				FSItem item = (FSItem)adapter.getItem(position);
    				if (item != null) {
    					RequestData requestData = new RequestData();
    					requestData.setSource(item.getDavUri());
    					requestData.setTarget(newValue);
    					requestData.setLabel(rootURI);
    					
    					davClient.execute("kDAVCopyResourceCommand", requestData, this, this);
    				}
    			}
    		}
    	} else if (dialog.promptKey.equals("kDAVUploadResourceCommand")) {
    		if (resultCode == DialogInterface.BUTTON_POSITIVE  && newValue.length() > 0) {
    			RequestData requestData = new RequestData();
    			// The source is the local path or content URI kept as the dialog's default value,
    			// and the target is the name the user typed.
    			requestData.setSource(dialog.getDefaultValue());
    			requestData.setTarget(newValue);
    			requestData.setLabel(rootURI);
    			
    			davClient.execute("kDAVUploadResourceCommand", requestData, this, this);
    		}
    	}
    }
    
    /****************************************************************************
     **
     **  HANDLE TOOLBAR EVENTS
     **
     /****************************************************************************/
    public void onToolClick(View view)
    {
    	// Every toolbar button reaches this method, which gives haptic feedback and then branches
    	// on the button id.
    	ImageButton button = ((ImageButton)view);
    	button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    	
    	switch (button.getId())
    	{
    	case R.id.tool_newfolder:
    		// Asks for the new folder name. onPrompt then sends the create command for rootURI.
    		PromptDialog dialog = new PromptDialog(this, this, "kDAVCreateDirectoryCommand",
                            getString(R.string.title_new_folder), getString(R.string.msg_new_folder));
    		dialog.setPositiveButtonText(getString(R.string.button_create));
    		dialog.show();
    		break;
    	case R.id.tool_refresh:
    		// refresh view
    		loadDirectory();
    		break;
    	case R.id.tool_photo:
    		// upload single image
    		openImagePicker();
    		break;
    	case R.id.tool_multiphoto:
    		// The multi-image picker returns a list of files that is handled under
    		// REQUEST_MULTI_UPLOAD.
    		Intent multiIntent = new Intent(this, MultiImagePickerActivity.class);
    		startActivityForResult(multiIntent, REQUEST_MULTI_UPLOAD);
    		break;
    	case R.id.tool_camera:
    		// upload new image
    		openCamera();
    		break;
    	case R.id.tool_file_resource:
    		// upload a file
    		appModel.updateStorageState();
    	    // Storage that can only be read is enough here, because an upload only reads local
    	    // files.
    	    if (appModel.isWritableStorage() || appModel.isReadOnlyStorage()) {
    	    	openFileChooser();
    	    } else {
    	    	Toast.makeText(this, getString(R.string.msg_error_no_storage), Toast.LENGTH_SHORT).show();
    	    }
    		break;
    	case R.id.tool_slideshow:
    		// slide show
    		openSlideShow(false);
    		break;
    	case R.id.tool_localstorage:
    		appModel.updateStorageState();
    	    if (appModel.isWritableStorage() || appModel.isReadOnlyStorage()) {
    	    	if (commandFactory != null && appModel != null && appModel.getCurrentServer() != null) {
    	    		// The command factory is pointed at the server's local folder before the local
    	    		// browser opens. The browser receives the current listing source as its remote
    	    		// root.
    	    		commandFactory.setPath(appModel.getCurrentServer().getLocalPath(true));
    	    		
    	    		String rootFolder = appModel.getCurrentServer().getLocalPath(true);
    	    		Intent intent = new Intent(this, LocalBrowser.class);
    	    		intent.putExtra("currentFolderName", StringUtil.getFileNameFromPath(rootFolder));
    				intent.putExtra("rootFolder", rootFolder);
    				intent.putExtra("rootURI", requestData.getSource());
    				startActivity(intent);
    			}
    	    } else {
    	    	// storage is not available
    			final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
    			alert.setTitle(getString(R.string.title_error));
    			alert.setMessage(getString(R.string.msg_error_no_storage));
    			alert.setIcon(android.R.drawable.ic_dialog_alert);
    			
    			alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
    				new RemoteBrowserNoOpListener(this));
    			alert.show();
    		}
    		break;
    	}
    }
        
    
    /**
     * Turns fast scroll on only for sort mode 0, replaces the request properties with a new map
     * holding only sortOrder, and lists the current source. For example, sortMode 2 gives fast
     * scroll off and sortOrder 2. The reply arrives in onCommandResult or one of the error
     * callbacks.
     */
    final void loadDirectory()
    {
		HashMap<String, Object> params = new HashMap<String, Object>();
		switch (sortMode)
		{
			case 0: getListView().setFastScrollEnabled(true);
										break;
			default: getListView().setFastScrollEnabled(false);
										break;
		}
		
		params.put("sortOrder", sortMode);
		requestData.setProperties(params);
   	 	
		davClient.execute("kDAVDirectoryListCommand", requestData, this, this);
    }
    
    /**
     * The chooser starts in, and is limited to, the offline folder. It returns either one filePath
     * or a fileList.
     */
    private void openFileChooser()
    {
    	Intent intent = new Intent(this, FileChooser.class);
    	intent.putExtra("currentDir", appModel.getOfflineDir(false));
		intent.putExtra("absoluteRoot", appModel.getOfflineDir(false));
		startActivityForResult(intent, REQUEST_PICK_FILE);
    }
    
    private void openImagePicker()
    {
    	if (!isFinishing()) {
    		try {
		    	// If no app handles the picker intent, the exception is caught and nothing
		    	// happens.
		    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		    	intent.setType("image/*");
		    	startActivityForResult(intent, REQUEST_PICK_IMAGE);
    		} catch (ActivityNotFoundException e) {}
    	}
    }
    
    private void openCamera()
    {
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// A single fixed file name in the cache directory is reused. Any old copy is deleted
			// and the file created again before the camera writes to it. cameraUri is set before
			// the camera starts, and an IOException leaves the camera unstarted.
			String tempPath = StringUtil.joinPath(appModel.getCacheDir(), "BralenorFiles.jpg");
	    	File jpegFile = new File(tempPath);
	    	// delete older file, just in case
	    	if (jpegFile.exists())
	    		jpegFile.delete();

			jpegFile.createNewFile();
			cameraUri = Uri.fromFile(jpegFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * File Viewers
     */
    private void openPlainText(String path)
    {
    	// The viewer is given the file's URL and told to use neither syntax highlighting nor
    	// markdown rendering.
    	Intent intent = new Intent(this, GenericViewActivity.class);
    	intent.putExtra("url", path);
    	intent.putExtra("syntax", false);
    	intent.putExtra("markdown", false);
    	startActivity(intent);
    }
    
    private void openMarkdown(String url)
    {
    	Intent intent = new Intent(this, GenericViewActivity.class);
    	intent.putExtra("url", url);
    	intent.putExtra("syntax", false);
    	intent.putExtra("markdown", true);
    	startActivity(intent);
    }
    
    private void openCode(String url)
    {
    	Intent intent = new Intent(this, GenericViewActivity.class);
    	intent.putExtra("url", url);
    	// A ".txt" file opens without syntax highlighting; any other text type, such as
    	// "Main.java", opens with it.
    	if (url.endsWith(".txt")) {
    		intent.putExtra("syntax", false);
    	} else {
    		intent.putExtra("syntax", true);
    	}
    	startActivity(intent);
    }
    
    private void openImage(String url)
    {
    	Intent intent = new Intent(this, GenericViewActivity.class);
    	intent.putExtra("url", url);
    	intent.putExtra("image", true);
    	startActivity(intent);
    }
    
    private void openPdfOrHtml(String url)
    {
    	Intent intent = new Intent(this, GenericViewActivity.class);
    	intent.putExtra("url", url);
    	intent.putExtra("image", false);
    	startActivity(intent);
    }
    
    private void openDocument(String url)
    {
    	Intent intent = new Intent(this, DOCViewActivity.class);
    	intent.putExtra("url", url);
    	startActivity(intent);
    }
    
    private void openEpub(String url)
    {
    	Intent intent = new Intent(this, ePubViewActivity.class);
    	intent.putExtra("url", url);
    	startActivity(intent);
    }
    
    /**
     * The listed images in list order as a slide show or, with audio, the listed audio files as a
     * playlist; with none, an error says so.
     */
    private void openSlideShow(boolean audio)
    {
		try {
    		ListAdapter adapter = getListView().getAdapter();
    		if (adapter != null) {
    			int count = adapter.getCount();
    			ArrayList<String> paths = new ArrayList<String>();
    			for (int idx = 0; idx < count; idx++) {
    				FSItem item = (FSItem)adapter.getItem(idx);
    				if (item != null && (audio ? item.isAudioFile() : item.isImageFile())) {
    					paths.add(item.getDavUri());
    				}
    			}
    			
    			if (paths != null && paths.size() > 0) {
    		    	Intent intent = new Intent(this, audio ? AudioPlaylistActivity.class : SlideShowActivity.class);
    		    	intent.putExtra(audio ? "playlist" : "urls", paths);
    		    	startActivity(intent);
    			} else {
    				final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
    				alert.setTitle(getString(R.string.title_error));
    				alert.setMessage(this.getString(audio ? R.string.msg_no_audio_found : R.string.msg_no_images_found));
    				alert.setIcon(android.R.drawable.ic_dialog_alert);

    				alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok),
    					new RemoteBrowserNoOpListener(this));
    				alert.show();
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    
    /****************************************************************************
     **
     **  LISTENERS
     **
     /****************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK) {
			// The proposed name is "camera-" followed by eight date digits, an underscore, six
			// time digits and ".jpg". Locale.US keeps the digits ASCII.
			if (requestCode == REQUEST_CAPTURE_IMAGE && cameraUri != null) {
				String jpegPath = cameraUri.getPath();
				if (jpegPath != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss", Locale.US);
					String dateString = sdf.format(new Date());
					String fileName = "camera-" + dateString + ".jpg";
					
					// make sure user can control the file name
					PromptDialog dialog = new PromptDialog(this, this, "kDAVUploadResourceCommand",
                            getString(R.string.title_upload_image), getString(R.string.msg_enter_new_name));

					// The temporary path travels as the dialog's default value and becomes the
					// upload source in onPrompt.
					dialog.setDefaultValue(jpegPath);
					dialog.setHint(fileName);
					dialog.setInputText(fileName);
					dialog.setPositiveButtonText(getString(R.string.button_upload));
					dialog.show();
				}
			} else if (requestCode == REQUEST_PICK_IMAGE) {
				Uri fileUri = data.getData();
				if (fileUri != null) {
					try {
						String filePath = null;
						String fileName = null;

						// For content URIs the display name is looked up, with "image.jpg" as the
						// fallback, and the URI string itself is the source. For other schemes the
						// decoded last path segment is the name and the URI's path is the source.
						if (fileUri.getScheme().equals("content")) {
							Cursor returnCursor =
									getContentResolver().query(fileUri, null, null, null, null);
							if (returnCursor != null) {
								try {
									int nameIndex = -1;

									if (returnCursor.moveToFirst()) {
										nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
										fileName = returnCursor.getString(nameIndex);
									} else {
										fileName = "image.jpg";
									}
								} finally {
									returnCursor.close();
								}
							} else {
								fileName = "image.jpg";
							}

							filePath = fileUri.toString();
						} else {
							fileName = StringUtil.urlDecode(StringUtil.getFileNameFromPath(fileUri.toString()));
							filePath = fileUri.getPath();
						}


						if (fileName != null) {
							PromptDialog dialog = new PromptDialog(this, this, "kDAVUploadResourceCommand",
									getString(R.string.title_upload_image), getString(R.string.msg_enter_new_name));

							dialog.setDefaultValue(filePath);
							dialog.setInputText(fileName);
							dialog.setPositiveButtonText(getString(R.string.button_upload));
							dialog.show();
						}
					} catch (Exception e) {
						Logger.error("IMG", e.toString());
					}
				}
			} else if (requestCode == REQUEST_PICK_FILE) {
				Bundle data2 = data.getExtras();
				// A single pick returns filePath and leads to a rename prompt. Otherwise the
				// fileList is confirmed as a whole, and an empty list does nothing.
				if (data2.containsKey("filePath")) {
					String filePath = data2.getString("filePath");

					PromptDialog dialog = new PromptDialog(this, this, "kDAVUploadResourceCommand",
									getString(R.string.title_upload_file), getString(R.string.msg_enter_new_name));

					dialog.setDefaultValue(filePath);
					dialog.setInputText(StringUtil.getFileNameFromPath(filePath));
					dialog.setPositiveButtonText(getString(R.string.button_upload));
					dialog.show();
				} else {
					ArrayList<String> fileList = data2.getStringArrayList("fileList");
					if (fileList.size() > 0) {
						final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
						alert.setTitle(getString(R.string.title_confirmation));
						alert.setMessage(this.getString(R.string.msg_sure_upload_multi_resource));
						alert.setIcon(android.R.drawable.ic_dialog_alert);

						alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_upload),
								new RemoteMultiUploadClickListener(this, fileList));

						alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new RemoteBrowserNoOpListener(this));
						alert.show();
					}
				}
			} else if (requestCode == REQUEST_MOVE_FILE) {
				if (data.getExtras() != null && data.getExtras().containsKey("tag")) {
					// The tag is the list position passed to the folder chooser, and the result's
					// rootURI is the destination folder for the move.
					String moveRootURI = data.getExtras().getString("rootURI");
					int tag = data.getExtras().getInt("tag");

					ListAdapter adapter = getListView().getAdapter();
					if (adapter != null) {
						FSItem item = (FSItem) adapter.getItem(tag);

						final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
						alert.setTitle(getString(R.string.title_confirmation));
						alert.setMessage(this.getString(R.string.msg_sure_move));
						alert.setIcon(android.R.drawable.ic_dialog_alert);

						alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_move),
								new RemoteMoveClickListener(this, item, moveRootURI));

						alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
								new RemoteBrowserNoOpListener(this));
						alert.show();
					}
				}
			} else if (requestCode == REQUEST_MULTI_UPLOAD) {
				// Confirms the images picked in the multi-image picker before the upload listener
				// sends them.
				if(data.getExtras() != null && data.getExtras().containsKey("fileList")) {
					ArrayList<String> fileList = data.getExtras().getStringArrayList("fileList");
					if (fileList.size() > 0) {
						final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
						alert.setTitle(getString(R.string.title_confirmation));
						alert.setMessage(this.getString(R.string.msg_sure_upload_multi_resource));
						alert.setIcon(android.R.drawable.ic_dialog_alert);

						alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_upload),
								new RemoteMultiUploadClickListener(this, fileList));

						alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new RemoteBrowserNoOpListener(this));
						alert.show();
					}
				}
			}
		} else {
			if (requestCode == REQUEST_CAPTURE_IMAGE) {
				try {
					// When the capture is cancelled, the temporary file is deleted and cameraUri
					// is cleared. A null cameraUri ends up in the catch block.
					String jpegPath = cameraUri.getPath();
					File jpegFile = new File(jpegPath);
					if (jpegFile.exists()) {
						jpegFile.delete();
					}
					cameraUri = null;
				} catch (Exception e) {}
			}
		}
	}
	
	
	// handle list item clicked
	@Override
	public void onItemClick(AdapterView listview, View item, int idx, long rowid)
	{
		// Folders and the ".." entry become the listing source and are loaded. Files go to the
		// first viewer whose type test matches, so order matters: markdown comes before text, and
		// HTML uses the built-in viewer only while appModel is not ready.
		FSItem fsitem = (FSItem)listview.getItemAtPosition(idx);
		if (fsitem.getFileName().equals("..")) {
			requestData.setSource(fsitem.getDavUri());
			Logger.info(TAG, "Trying to go to " + rootURI);
			loadDirectory();
		} else if (fsitem.isDirectory()) {
			requestData.setSource(fsitem.getDavUri());
			loadDirectory();
		} else {
			if (fsitem.isMarkdownFile()) {
				openMarkdown(fsitem.getDavUri());
			} else if (fsitem.isHtmlFile() && !appModel.isReady()) {
				openPdfOrHtml(fsitem.getDavUri());
			} else if (fsitem.isCsvFile()) {
				openPlainText(fsitem.getDavUri());
			} else if (fsitem.isTextFile()) {
				openCode(fsitem.getDavUri());
			} else if (fsitem.isImageFile()) {
				openImage(fsitem.getDavUri());
			} else if (fsitem.isEpubFile()) {
				openEpub(fsitem.getDavUri());
			} else if (fsitem.isOpenDocument()) {
				openDocument(fsitem.getDavUri());
			} else if (fsitem.isPdfFile()) {
				openPdfOrHtml(fsitem.getDavUri());
			} else if (fsitem.isDocxFile()) {
				openDocument(fsitem.getDavUri());
			} else if (fsitem.isVideoFile()) {
				// Video and audio open in MediaBrowser, which receives the current credentials to
				// stream from the DAV URL.
				Intent mediaIntent = new Intent(this, MediaBrowser.class);
				mediaIntent.putExtra("mediaPath", fsitem.getDavUri());
				mediaIntent.putExtra("username", davClient.getUsername());
				mediaIntent.putExtra("password", davClient.getPassword());
				startActivity(mediaIntent);
			} else if (fsitem.isAudioFile()) {
				Intent audioIntent = new Intent(this, MediaBrowser.class);
				audioIntent.putExtra("mediaPath", fsitem.getDavUri());
				audioIntent.putExtra("username", davClient.getUsername());
				audioIntent.putExtra("password", davClient.getPassword());
				startActivity(audioIntent);
			} else {
				// Any other file is downloaded into the offline folder. The download result then
				// opens it with a system app. A name that resolves outside that folder downloads
				// nothing.
				String localPath = offlinePathFor(fsitem.getFileName());
				if (localPath != null) {
					RequestData requestData = new RequestData();
					requestData.setSource(fsitem.getDavUri());
					requestData.setTarget(localPath);
					
					davClient.execute("kDAVDownloadResourceCommand", requestData, this, this);
				}
			}
		}
	}
	
	
	/**
	 * context menu handler
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		ListAdapter adapter = getListView().getAdapter();
        if (adapter != null) {
        	FSItem item = (FSItem)adapter.getItem(info.position);
        	
            menu.setHeaderTitle(getString(R.string.title_actions));
			MenuInflater inflater = getMenuInflater();
			// The actions menu depends on the item's type: folders, video files, and all other
			// files each get their own menu.
			if (item.isDirectory()) {
				inflater.inflate(R.menu.remote_dir_options, menu);
			} else if (item.isVideoFile()) {
				inflater.inflate(R.menu.remote_media_file_options, menu);
			} else {
				inflater.inflate(R.menu.remote_file_options, menu);
			}
			
			menu.setHeaderIcon(R.drawable.icon);
        }
	}
	
	/**
	 * handle context menu item clicked
	 */
	public boolean onContextItemAction(MenuItem item, int idx)
	{
		// idx is a position in the header-wrapped adapter. The method returns whether the action
		// was handled, and unknown ids go to the default handler.
		boolean result = true;
		
		ListAdapter adapter = getListView().getAdapter();
		if (adapter == null) {
			result = false;
		} else {
			FSItem selectedItem  = (FSItem)adapter.getItem(idx);
			
			switch (item.getItemId())
			{ 
			// Asks an external app to view the remote DAV URL directly, using a MIME type taken
			// from the file name's extension.
			case R.id.remoteViewResource:
        		boolean errorDisplayed = false;
        		try {
        			if (selectedItem != null && selectedItem.getFileName() != null) {
	        			MimeTypeMap mime = MimeTypeMap.getSingleton();
	        			Intent intent = new Intent();
	        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			intent.setAction(android.content.Intent.ACTION_VIEW);
	        			
	        			String mimetype = mime.getMimeTypeFromExtension(StringUtil.getFileExtension(selectedItem.getFileName()).toLowerCase());
	        			Uri uri = Uri.parse(selectedItem.getDavUri());
	        			
	        			intent.setDataAndType(uri, mimetype);
	        			startActivity(intent);
        			}
        		}
        		catch (ActivityNotFoundException e) {
        			errorDisplayed = true;
        		}
        		
        		if (errorDisplayed) {
        			Toast.makeText(this, getString(R.string.msg_cant_find_program_open), Toast.LENGTH_LONG).show();
        		}
        		
        		result = true;
        		break;
			case R.id.remoteDownloadResource:
				appModel.updateStorageState();
				
				// A folder first gets a files-only tree listing, and its result in onCommandResult
				// asks for confirmation. A single file is confirmed here. Without writable storage
				// an error is shown.
				if (appModel.isWritableStorage() && selectedItem.isDirectory()) {
					// folder: list its files first, the tree result asks for confirmation
					RequestData treeData = new RequestData();
					treeData.setSource(selectedItem.getDavUri());
					HashMap<String, Object> treeProps = new HashMap<String, Object>();
					treeProps.put("filesOnly", true);
					treeData.setProperties(treeProps);
					davClient.execute("kDAVDirectoryTreeCommand", treeData, this, this);
				} else if (appModel.isWritableStorage()) {
					final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
					alert.setTitle(getString(R.string.title_confirmation));
					alert.setMessage(this.getString(R.string.msg_sure_download));
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_download),
						new DownloadItemClickListener(this, selectedItem));

					alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
		    			new RemoteBrowserNoOpListener(this));
					alert.show();
				} else {
					final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
					alert.setTitle(getString(R.string.title_error));
					alert.setMessage(getString(R.string.msg_error_no_storage));
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
						new RemoteBrowserNoOpListener(this));
					alert.show();
				}
				
				result = super.onContextItemSelected(item);
				break;
			case R.id.remoteLocalViewResource:
			case R.id.remoteSendResource:
			case R.id.remoteEmailResource:
				// All three actions download into the offline folder. The command name tells
				// onCommandResult what to do afterwards: send through a chooser, email, or open
				// with the system viewer.
				String localPath = offlinePathFor(selectedItem.getFileName());
				if (localPath != null) {
					RequestData requestData = new RequestData();
					requestData.setSource(selectedItem.getDavUri());
					requestData.setTarget(localPath);
					String download = item.getItemId() == R.id.remoteSendResource ? "kDAVDownloadAndSendResourceCommand"
							: item.getItemId() == R.id.remoteEmailResource ? "kDAVDownloadAndEmailResourceCommand" : "kDAVDownloadResourceCommand";
					davClient.execute(download, requestData, this, this);
				}
				
				result = true;
				break;
			case R.id.remoteCancelMenu:
				result = true;
				break;
			case R.id.remoteMoveResource:
        	{
				// The folder chooser gets the current folder and the list position as tag, and
				// returns them under REQUEST_MOVE_FILE for confirmation.
				String rootFolderName = appModel.getCurrentServer().getCommonName();
				Intent intent = new Intent(this, RemoteFolderChooser.class);
				intent.putExtra("currentFolderName", currentFolderName);
				intent.putExtra("rootURI", rootURI);
				intent.putExtra("rootFolderName", rootFolderName);
				intent.putExtra("tag", idx);
				 
				startActivityForResult(intent, REQUEST_MOVE_FILE);
        		result = true;
        	}
        	break;
			case R.id.remoteDeleteResource:
			{
				AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
				alert.setTitle(getString(R.string.title_confirmation));
				alert.setMessage(this.getString(R.string.msg_sure_delete_resource));
				alert.setIcon(android.R.drawable.ic_dialog_alert);

				alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_delete),
					new RemoteDeleteClickListener(this, selectedItem));

				alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
					new RemoteBrowserNoOpListener(this));
				alert.show();

				result = true;
			}
			break;
			case R.id.remoteSharePublicLink:
				{
					// The broadcast action passed in decides what the share receiver does with the
					// created link. The receiver only hears it between onStart and onStop.
					String currentServerUrl = appModel.getCurrentServer().getEffectiveUri();
					ShareManager.getInstance().setUiContext(this);
					ShareManager.getInstance().createPublicLink(selectedItem.getDavUri(), currentServerUrl, davClient.getUsername(), davClient.getPassword(), "info.bralenor.files.NOTIFY_PUBLIC_SHARE_CREATED");
				}
				result = super.onContextItemSelected(item);
				break;
			case R.id.remoteCopyPublicLink:
				{
					String currentServerUrl = appModel.getCurrentServer().getEffectiveUri();
						
					ShareManager.getInstance().setUiContext(this);
					ShareManager.getInstance().createPublicLink(selectedItem.getDavUri(), currentServerUrl, davClient.getUsername(), davClient.getPassword(), "info.bralenor.files.NOTIFY_PUBLIC_SHARE_COPIED");
				}
				result = super.onContextItemSelected(item);
				break;
			case R.id.remoteRenameResource:
			{
				// Renaming uses the move command. The list position is stored in the dialog so
				// that onPrompt can find the item again.
				PromptDialog dialog = new PromptDialog(this, this, "kDAVMoveResourceCommand",
                         getString(R.string.title_rename_resource), getString(R.string.msg_enter_new_name));
				dialog.setResult(idx);
				
				dialog.setHint(selectedItem.getFileName());
				dialog.setInputText(selectedItem.getFileName());
				dialog.setPositiveButtonText(getString(R.string.button_rename));
				dialog.show();
				
				result = true;
			}
			break;
			case R.id.remoteCopyResource:
			{
				PromptDialog dialog = new PromptDialog(this, this, "kDAVCopyResourceCommand",
                        getString(R.string.title_copy_file), getString(R.string.msg_enter_new_name));
				dialog.setResult(idx);
				
				dialog.setInputText(selectedItem.getFileName());
				dialog.setPositiveButtonText(getString(R.string.button_copy));
				dialog.show();
				
				result = true;
			}
			break;
			case R.id.remotePlayResource:
				// Only video files are played; for other items this action does nothing.
				if (selectedItem.isVideoFile()) {
					Intent intent = new Intent(this, MediaBrowser.class);
					intent.putExtra("mediaPath", selectedItem.getDavUri());
					intent.putExtra("username", davClient.getUsername());
					intent.putExtra("password", davClient.getPassword());
					startActivity(intent);
				}
				result = true;
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		}
		
		return result;
	}
	
	/**
	 * Menu handler
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		if (item == null) {
			result = true;
		} else {
			switch (item.getItemId()) {
				case android.R.id.home:
					// Implement Home return
					Intent intent = new Intent(this, WebDAVNav.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					result = true;
					break;
				case R.id.remoteMultiDownloadResource:
				{
					AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
					alert.setTitle(getString(R.string.title_confirmation));
					alert.setMessage(this.getString(R.string.msg_sure_multi_download));
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_download),
							new MultiDownloadClickListener(this));

					alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
							new RemoteBrowserNoOpListener(this));
					alert.show();

					result = true;
				}
				break;
				case R.id.remoteSelectAll:
				{
					ListAdapter adapter = getListView().getAdapter();
					if (adapter != null) {
						int count = adapter.getCount();
						for (int idx = 0; idx < count; idx++) {
							FSItem selectedItem  = (FSItem)adapter.getItem(idx);
							// Adds every listed file, but not folders, and keeps entries that are
							// already present. Re-listing the folder redraws the check marks from
							// the map.
							if (selectedItem != null && !selectedItem.isDirectory()) {
								String hash = StringUtil.hash(selectedItem.getDavUri());
								if (!selectedItems.containsKey(hash)) {
									selectedItems.put(hash, selectedItem);
								}
							}
						}

						loadDirectory();
					}
				}
				break;
				case R.id.remoteMultiDeselect:
					// Clearing the map and re-listing removes every check mark.
					selectedItems.clear();
					loadDirectory();

					result = true;
					break;
				case R.id.remoteMultiOpen:
				{
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

					ArrayList<Uri> uris = new ArrayList<Uri>();

					// Sends the remote DAV URLs of all selected items, not local copies, as stream
					// extras with a wildcard type.
					Iterator<String> it = selectedItems.keySet().iterator();
					String hash = null;
					while (it.hasNext()) {
						hash = it.next();
						FSItem selectedItem = (FSItem)selectedItems.get(hash);
						uris.add(Uri.parse(selectedItem.getDavUri()));
					}
					// has to be an ArrayList
					emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
					emailIntent.setType("*/*");

					startActivity(Intent.createChooser(emailIntent, "Open URLs with..."));

					result = true;
				}
				break;
				case R.id.remoteMultiDelete:
				{
					AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
					alert.setTitle(getString(R.string.title_confirmation));
					alert.setMessage(this.getString(R.string.msg_sure_delete_multi_resource));
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_delete),
							new DeleteStackClickListener(this));

					alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
							new RemoteBrowserNoOpListener(this));
					alert.show();

					result = true;
				}
				break;
				case R.id.remoteBookmarks:
					// The dialog receives the launch root and the current folder; a chosen
					// bookmark comes back through onBookmarkSelected.
					BookmarkDialog dialog = new BookmarkDialog(this, this, initialRootUri, rootURI);
					dialog.show();
					result = true;
					break;
				case R.id.openWithUploadFile:
				{
					// This item exists only when an external file path is set, because
					// onPrepareOptionsMenu removes it otherwise.
					String filePath = AppModel.getInstance().getUriPath();

					PromptDialog dialog2 = new PromptDialog(this, this, "kDAVUploadResourceCommand",
							getString(R.string.title_upload_file), getString(R.string.msg_enter_new_name));
					dialog2.setDefaultValue(filePath);
					dialog2.setInputText(StringUtil.getFileNameFromPath(filePath));
					dialog2.setPositiveButtonText(getString(R.string.button_upload));
					dialog2.show();
				}
				break;
				case R.id.remoteSearch:
					// clear content
					searchField.setText("");
					// Each use clears the text and toggles the field. Showing it scrolls to
					// position 0, which is the header row that holds the field.
					if (searchField.getVisibility()== View.GONE) {
						searchField.setVisibility(View.VISIBLE);
						getListView().smoothScrollToPosition(0);
					} else {
						searchField.setVisibility(View.GONE);
					}
					result = true;
					break;
				case R.id.remotePlayAudio:
					openSlideShow(true);
					result = true;
					break;
					
				case R.id.mnuSortByFilename:
					// Each sort item stores its mode and lists the folder again; loadDirectory
					// sends the mode and sets fast scroll.
					sortMode = 0;
					loadDirectory();

					Toast.makeText(this, getString(R.string.menu_sort_by_filename), Toast.LENGTH_SHORT).show();
					result = true;
					break;
				case R.id.mnuSortByDate:
					sortMode = 2;
					loadDirectory();

					Toast.makeText(this, getString(R.string.menu_sort_by_date), Toast.LENGTH_SHORT).show();
					result = true;
					break;
				case R.id.mnuSortByFileSize:
					sortMode = 1;
					loadDirectory();

					Toast.makeText(this, getString(R.string.menu_sort_by_filesize), Toast.LENGTH_SHORT).show();
					result = true;
					break;
				default:
					result = super.onOptionsItemSelected(item);
			}
		}
		
		return result;
	}
	
	/**
	 * local offline path for a remote file name, or null if it leaves the offline folder
	 */
	private String offlinePathFor(String name)
	{
		// Returns the joined path only if its canonical form stays inside the canonical local
		// root. For example, with root "/s/off", the name "a.txt" gives "/s/off/a.txt", while
		// "../b" resolves to "/s/b" and gives null. An IOException also gives null.
		String root = appModel.getCurrentServer().getLocalPath(true);
		String localPath = StringUtil.joinPath(root, name);
		try {
			String base = new File(root).getCanonicalPath();
			// The separator ensures that a sibling such as "/s/off2/x" does not pass as being
			// inside "/s/off".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(localPath).getCanonicalPath();
			if (!target.startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return localPath;
	}
	
	final boolean isItemSelected(String path)
	{
		// Uses the same hash key as every other selection method, so checks and updates always
		// agree.
		return selectedItems.containsKey(StringUtil.hash(path));
	}
	
	final void closeSearch()
	{
		searchField.setVisibility(View.GONE);
	}
	
	final void removeFromSelection(String path)
	{
		// Removing a path that is not selected changes nothing.
		String hash = StringUtil.hash(path);
		if (selectedItems.containsKey(hash)) {
			selectedItems.remove(hash);
		}
	}
	

	/**
	 * FileItemListener callback
	 */
	@Override
	public void onItemSelected(FSItem item, boolean isChecked)
	{
		// Called when a row's checkbox changes. Rebuilding the menu lets onPrepareOptionsMenu
		// switch between the selection menu and the tool menu when the count crosses zero.
		String hash = StringUtil.hash(item.getDavUri());
		if (isChecked) {
			selectedItems.put(hash, item);
		} else {
			if (selectedItems.containsKey(hash)) {
				selectedItems.remove(hash);
			}
		}
		
		// trigger updates
		supportInvalidateOptionsMenu();
	}
	
	
	/**
	 * Triggered by prepare menu 
	 */
	private void addSortMenuItems(Menu menu)
	{
        // The order values 10 to 12 fix the sort items in the order name, size, date within the
        // tool menu.
        menu.add(Menu.NONE, R.id.mnuSortByFilename, 10, getString(R.string.menu_sort_by_filename));
        menu.add(Menu.NONE, R.id.mnuSortByFileSize, 11, getString(R.string.menu_sort_by_filesize));
        menu.add(Menu.NONE, R.id.mnuSortByDate, 12, getString(R.string.menu_sort_by_date));
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt from scratch every time. Any selection shows the multi-selection
		// menu; otherwise the tool menu plus the sort items is shown. The upload-file item is
		// removed when no external file is pending.
		int numSelected = selectedItems.size();
		
		menu.clear();
		
		if (numSelected > 0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.multi_remote_options, menu);
		} else {
			// menu where user can select items to perform action on them, e.g. delete
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.remote_tool_options, menu);
			
			if (AppModel.getInstance().getUriPath() == null) {
				menu.removeItem(R.id.openWithUploadFile);
			}
			
			// add items (order matters)
			addSortMenuItems(menu);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * BookmarkCallback Methods
	 **/
	@Override
	public void onCancel()
	{
	}

	@Override
	public void onBookmarkAdded()
	{
	}
	
	@Override
	public void onBookmarkSelected(final Server bookmark)
	{
		// The bookmark's root becomes the listing source. rootURI and the title change only if
		// that listing succeeds.
		if (bookmark != null) {
    		// set current and new paths
    		requestData.setSource(bookmark.getRootURI());
    		Logger.info(TAG, "Trying to go to " + bookmark.getRootURI());
    		
    		// retry now
    		loadDirectory();
		}
	}
	
	/**
	 * Created with the activity; onStart registers it and onStop unregisters it.
	 */
	private PublicShareReceiver shareReceiver = new PublicShareReceiver(this);
	
	
	/**
	 * display error dialog
	 */
	final void showErrorDialog(String errorMessage)
	{
		// Shows an error message whose single OK button, placed in the negative slot, only closes
		// the dialog.
		final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
		alert.setTitle(getString(R.string.title_error));
		alert.setMessage(errorMessage);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_ok),
			new RemoteBrowserNoOpListener(this));
		alert.show();
	}

	/**
	 * share a link as plain text
	 */
	final void shareLink(String message)
	{
		// Sends the message as plain text through a chooser. The clear-when-reset flag keeps the
		// target activity from staying in this task after it is reset.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent,"Send link to ..."));
	}

}
