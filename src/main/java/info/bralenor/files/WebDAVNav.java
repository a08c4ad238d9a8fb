/*
 * Main screen: a drag-sortable list of WebDAV accounts. onCreate wires the list, initializes the
 * shared AppModel and records any file handed in by an intent. A stream is copied into the cache
 * first. Servers load on a background ServerListLoader thread and come back through uiHandler to
 * ServerListUpdater, which calls setAdapter. A tap opens RemoteBrowser and a swipe opens
 * LocalBrowser, each after rebuilding davClient for the chosen account. onResume and onPause
 * report to WebDAVNavApp for the PIN lock and register or unregister the broadcast receiver around
 * that.
 */
package info.bralenor.files;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mobeta.android.dslv.DragSortListView;

import info.bralenor.files.Activities.LocalBrowser;
import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.Activities.ServerEdit;
import info.bralenor.files.Activities.SettingsEdit;
import info.bralenor.files.adapters.ServerListAdapter;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.FileCommandFactory;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.utils.SwipeDetector;
import info.bralenor.files.utils.SwipeDirection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebDAVNav
  extends AppCompatActivity
  implements AdapterView.OnItemClickListener
{
  public static final String TAG = "WebDAVNav";

  /**
   * Request codes for ServerEdit. onActivityResult reloads the list for every code except
   * REQUEST_PLAY_SERVICES, so these values only need to differ from 1001.
   */
  private static final int REQUEST_ADD_SERVER = 0;
  private static final int REQUEST_EDIT_SERVER = 1;
  /**
   * Request code sent with the storage permission request in requestStoragePermission.
   */
  private static final int REQUEST_PERMISSIONS = 1;
  private static int defaultState = 1;
  //STORAGE_PERMISSIONS is a list of permissions we will require in this app
  private static String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
    

  /**
   * Request code for the Play Services error dialog, handled apart from every other result in
   * onActivityResult.
   */
  static final int REQUEST_PLAY_SERVICES = 1001;
  
  /**
   * Created in onCreate before scheduleInit posts to it. Background loaders use it to get their
   * results back onto the main thread.
   */
  Handler uiHandler = null;
  /**
   * Starts false. It decides whether onResume reloads servers and which options menu
   * onPrepareOptionsMenu inflates.
   */
  boolean licensed = false;
  /**
   * Shared AppModel instance, cached in onCreate. Lifecycle methods read it, so onCreate must run
   * first.
   */
  AppModel model = null;
  ProgressDialog progressDialog = null;

  /**
   * Replaced through DavClient.reset() and reconfigured whenever an account is opened by tap,
   * swipe or connectToServer. SyncServerListener also writes it.
   */
  DavClient davClient = null;

  private static final byte[] SALT = {
     0, 0, 0, 0, 0,
     0, 0, 0, 0, 0, 0, 0,
     0, 0, 0, 0, 0, 0,
     0, 0
  };

  private static final String PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";

  /**
   * Installed as the list's touch listener. onItemClick reads its last direction to tell a plain
   * tap from a swipe.
   */
  private SwipeDetector swipeTracker = new SwipeDetector();

  /**
   * Registered in onResume for the swipe and PIN broadcasts, and unregistered in onPause.
   */
  private NotificationReceiver receiver = new NotificationReceiver(this);
  /**
   * Holds the uuid extra from a home-screen shortcut intent, or null when the shortcut carried
   * none.
   */
  String pendingServerUuid = null;
  /**
   * Set to false whenever the PIN lock is on. onStop sets it back to true when the lock is off.
   */
  private boolean isLocal = true;
  /**
   * True while rows can be dragged. It picks the drag options menu and is toggled by
   * serverReorder.
   */
  private boolean reorderMode = false;
  /**
   * Set by ServerListUpdater the first time it opens the add-server screen for an empty list, so
   * the prompt is not repeated.
   */
  boolean firstRunShown = false;
  private DragSortListView listView = null;
  /**
   * Written only through setAdapter, which also hands it to listView. Item lookups by position
   * read it back through getAdapter.
   */
  private ListAdapter adapter = null;
  
  /**
   * Receives drops from the list; dragging is enabled only in reorder mode.
   */
  private DragSortListView.DropListener dragListener = new DragSortMoveListener(this);
  
  /**
   * Checks only the write permission but requests both storage permissions. Nothing is asked when
   * write access is already granted.
   */
  public static void requestStoragePermission(Activity moduleActivity) {
      if (ActivityCompat.checkSelfPermission(moduleActivity,
              "android.permission.WRITE_EXTERNAL_STORAGE")
              != PackageManager.PERMISSION_GRANTED) {
          // We don't have permission so prompt the user
          ActivityCompat.requestPermissions(moduleActivity, STORAGE_PERMISSIONS,
                  REQUEST_PERMISSIONS);
      }

  }
  
  /**
   * Order matters here. The window feature must be requested before setContentView, and uiHandler
   * must exist before scheduleInit posts to it at the end.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.main);
    // The layout's android.R.id.list must be a DragSortListView for this cast to succeed.
    this.listView = (DragSortListView)findViewById(android.R.id.list);
    this.listView.setDropListener(this.dragListener);
    // Single choice, with dragging off until the user enters reorder mode from the options menu.
    this.listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
    this.listView.setDragEnabled(false);
    this.listView.setOnItemClickListener(this);
    this.listView.setOnTouchListener(this.swipeTracker);
	    

	    ((ImageButton)findViewById(R.id.tool_offlinefiles))
	      .setOnClickListener(new LocalBrowserClickListener(this));
    // setContext and initialize run before copyWebAssets and before the cache and offline
    // directories are read further down.
    model = AppModel.getInstance();
    model.setContext(this);
    model.initialize(this);
    model.copyWebAssets();

    // With the PIN lock on, isLocal starts false.
    if (model.isPinLockOn()) isLocal = false;

    Intent localIntent = getIntent();
    String action = localIntent.getAction();
    Bundle localBundle = localIntent.getExtras();
    // A VIEW or SEND intent carries a file to open: either as the intent data URI or, for SEND, as
    // EXTRA_STREAM. Only a file:// URI is used in place; any other (content://) is copied like a stream.
    if ((action != null) && ((action.compareTo("info.bralenor.files.VIEW") == 0) || (action.compareTo("android.intent.action.VIEW") == 0) || (action.compareTo("android.intent.action.SEND") == 0))) {
      Uri dataUri = localIntent.getData();
      if (dataUri != null && "file".equals(dataUri.getScheme()))
      {
        model.setUriPath(dataUri);
        // A false uri-handled flag marks the URI as freshly handed in. onStart then offers the
        // open-with help instead of finishing.
        AppModel.getInstance().setUriHandled(false);
      }
      else
      {
        // No file data URI was given, so the content URI or the stream extra is copied instead.
        if (dataUri != null || (localBundle != null && localBundle.containsKey("android.intent.extra.STREAM"))) {
          // A data URI wins over the STREAM extra. A SEND with no data but a stream extra uses the
          // extra.
          Uri uriExtra = dataUri != null ? dataUri : (Uri)localBundle.getParcelable("android.intent.extra.STREAM");
          if (uriExtra != null) {
            // The name starts as the URI's last segment and is replaced by the name from the
            // resolved file path when there is one. File.getName then keeps only the last
            // component, so "a/b/c.txt" becomes "c.txt".
            String filePath = StringUtil.getFilePathFromUri(this, uriExtra);
            String filename = uriExtra.getLastPathSegment();
            ContentResolver localContentResolver = getContentResolver();
            // The trailing slash lets cacheDir + filename form a child path of the cache folder.
            String cacheDir = StringUtil.ensureTrailingSlash(AppModel.getInstance().getCacheDir());
            try {
              if (filePath != null) {
                filename = StringUtil.getFileNameFromPath(filePath);
              }
              if (filename != null) {
                filename = new File(filename).getName();
              }
              InputStream localInputStream = localContentResolver.openInputStream(uriExtra);
              if (cacheDir != null) {
                // copy the shared stream into the cache folder and open the copy
                File cacheFile = new File(cacheDir + filename);
                // Canonical paths resolve ".." and links. For a name of "..", cacheDir + ".."
                // resolves to the cache folder's parent, fails the prefix test and is refused.
                String cachePath = new File(cacheDir).getCanonicalPath();
                // The separator keeps a sibling such as "/data/cache2/x" from passing a prefix
                // test against "/data/cache".
                if (!cachePath.endsWith(File.separator)) {
                  cachePath = cachePath + File.separator;
                }
                if (!cacheFile.getCanonicalPath().startsWith(cachePath)) {
                  localInputStream.close();
                  // The stream is closed before throwing, because the catch below only logs the
                  // exception.
                  throw new FileNotFoundException(cacheFile.getPath());
                }
                FileOutputStream localFileOutputStream = new FileOutputStream(cacheFile);
                // Copies in 1024-byte chunks until read returns -1.
                byte[] arrayOfByte = new byte[1024];
                while (true) {
                  int j = localInputStream.read(arrayOfByte);
                  if (j == -1) break;
                  localFileOutputStream.write(arrayOfByte, 0, j);
                }
                localFileOutputStream.flush();
                localFileOutputStream.close();
                localInputStream.close();
                Uri localUri = Uri.fromFile(cacheFile);
                model.setUriPath(localUri);
                AppModel.getInstance().setUriHandled(false);
              }
            }
            catch (FileNotFoundException e) {
              e.printStackTrace();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
          }
        } else {
          // Shown when a VIEW or SEND intent has neither a data URI nor a STREAM extra.
          Toast.makeText(this, getString(R.string.msg_error_invalid_openwith), Toast.LENGTH_SHORT).show();
        }
      }
    } else if ((action != null) && (action.compareTo("info.bralenor.files.HSShortCut") == 0)) {
      if ((localBundle != null) && (localBundle.containsKey("uuid")))
        this.pendingServerUuid = localBundle.getString("uuid");
      else {
        this.pendingServerUuid = null;
      }
    } else if (localIntent.getData() != null) {
      Uri localUri = localIntent.getData();
      if (localUri != null) {
        model.setUriPath(localUri);
        AppModel.getInstance().setUriHandled(false);
      }
    } else {
      // A plain launch clears the URI path, so onStart does nothing with it.
      model.setUriPath(null);
    }
    this.uiHandler = new Handler();
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    // On first run download_root is empty and gets the model's offline directory. Otherwise the
    // stored folder is created if missing, and the mkdirs result is ignored.
    String downloadRoot = pref.getString("download_root", "");
    if (downloadRoot.length() == 0) {
      String offlineDir = AppModel.getInstance().getOfflineDir(true);
      SharedPreferences.Editor editor = pref.edit();
      editor.putString("download_root", offlineDir);
      editor.commit();
    } else {
      File downloadDir = new File(downloadRoot);
      downloadDir.mkdirs();
    }

    BitmapUtils.initCache(getCacheDir(), 1);

    Settings.Secure.getString(getContentResolver(), "android_id");

    // Long-pressing a row opens the server_list_options menu built in onCreateContextMenu.
    registerForContextMenu(getListView());
    // Last, because it posts to uiHandler, which was created above.
    scheduleInit();
  }


  @Override
  protected void onStart() {
    // A URI path recorded in onCreate is handled here. An unhandled one may show the open-with
    // help. One already marked handled clears the path and finishes the activity instead of
    // showing the server list.
    super.onStart();

    if(model.isPinLockOn()) isLocal = false;
    if (AppModel.getInstance().getUriPath() != null) {

      if (!AppModel.getInstance().isUriHandled()) {
        // shouldShowOpenWithHelp and incrementOpenWithHelpCount limit how often the help appears.
        // When it is not shown, nothing else happens and the path is kept.
        if (AppModel.getInstance().shouldShowOpenWithHelp()) {
          AppModel.getInstance().incrementOpenWithHelpCount();
          AlertDialog localAlertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
          localAlertDialog.setTitle(getString(R.string.title_confirmation));
          localAlertDialog.setMessage(getString(R.string.msg_opened_with_file));

          localAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
          // "Use file" does nothing and keeps the path. "Ignore" goes to ExitDialogListener.
          localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_use_file), new NoOpDialogListener(this));
          localAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_ignore_file), new ExitDialogListener(this));

          localAlertDialog.show();
        }
      } else {
        model.setUriPath(null);
        finish();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Must pair with activityPaused in onPause so WebDAVNavApp's resume count stays balanced for
    // the PIN lock.
    WebDAVNavApp.activityResumed(this);

    // The receiver gets swipe-detected and PIN-succeeded broadcasts only while the activity is
    // resumed.
    IntentFilter localIntentFilter = new IntentFilter(BroadcastActions.ACTION_NOTIFY_SWIPE_DETECTED);
    localIntentFilter.addAction(BroadcastActions.ACTION_NOTIFY_PIN_SUCCEED);
    registerReceiver(this.receiver, localIntentFilter);
    // The list reloads on each resume only when licensed is true.
    if (this.licensed)
      reloadServers();
  }

  @Override
  protected void onStop() {
	    // Restores isLocal to true when the lock is off, and keeps it false when the lock is on.
	    if(model.isPinLockOn())  isLocal = false; else isLocal = true;
	    super.onStop();
  }

  @Override
  protected void onPause() {
    // unregisterReceiver throws if the receiver is not registered. The catch only logs, so
    // activityPaused below still runs.
    try {
      unregisterReceiver(this.receiver);
    } catch (Exception localException) {
      Logger.error("WebDAVNav", localException.toString());
    }
    WebDAVNavApp.activityPaused();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismisses any dialog opened by showProgress, so it does not outlive the activity window.
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }

  private void showProgress() {
    setProgressBarIndeterminateVisibility(true);
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setMessage(getString(R.string.msg_please_wait));
    this.progressDialog.show();
  }

  /**
   * Refreshes the menu, then starts a new thread for each call. The servers come back to the UI
   * thread through ServerListLoader and ServerListUpdater.
   */
  final void reloadServers() {
    supportInvalidateOptionsMenu();

    Thread localThread = new Thread(new ServerListLoader(this, this));
    localThread.start();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Every result except the Play Services one reloads the list, whatever resultCode is, so a
    // cancelled edit reloads too. A Play Services result finishes the activity only when it was
    // cancelled.
    if (requestCode != REQUEST_PLAY_SERVICES) {
      reloadServers();
      WebDAVNav.super.onActivityResult(requestCode, resultCode, intent);
    }
    else if (resultCode == RESULT_CANCELED)
    {
      Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    // The menu is rebuilt from scratch each time, so supportInvalidateOptionsMenu is how changes
    // to reorder mode and licensing become visible.
    paramMenu.clear();

    if (this.licensed) {
      MenuInflater menuInflater = getMenuInflater();
      if (this.reorderMode)
        menuInflater.inflate(R.menu.server_drag_options, paramMenu);
      else {
        menuInflater.inflate(R.menu.list_menu, paramMenu);
      }
      // With no servers or one server, reordering has no use, so the item is removed. Before any
      // adapter is set it stays.
      if ((getAdapter() != null) && (getAdapter().getCount() <= 1)) {
        paramMenu.removeItem(R.id.serverReorder);
      }
    } else{
        getMenuInflater().inflate(R.menu.list_menu_unlicensed, paramMenu);
    }

    return WebDAVNav.super.onPrepareOptionsMenu(paramMenu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean handled = true;
    DragSortListView localListView = getListView();
    // This cast assumes the list's input adapter is the ServerListAdapter that setAdapter
    // installed.
    ServerListAdapter localServerListAdapter = (ServerListAdapter)getListView().getInputAdapter();
    switch (paramMenuItem.getItemId()) {
      case R.id.addServer:
          startActivityForResult(new Intent(this, ServerEdit.class), REQUEST_ADD_SERVER);
          break;

      case R.id.settings:
        startActivity(new Intent(this, SettingsEdit.class));
        break;

      case R.id.serverReorder:
        // Entering reorder mode enables dragging and swaps in the drag menu. Leaving by the same
        // item only disables dragging.
        this.reorderMode = (!this.reorderMode);
        if (localServerListAdapter != null) {
          localServerListAdapter.setSelectionMode(this.reorderMode);
          if (localServerListAdapter.isSelectionMode()) {
            localListView.setDragEnabled(true);
            supportInvalidateOptionsMenu();
          } else {
            localListView.setDragEnabled(false);
          }
          localServerListAdapter.notifyDataSetChanged();
        }
        break;

      case R.id.serverOrderSave:
          // Each row's sort order becomes its current position. For rows A, B, C with C dragged to
          // the top, the result is C=0, A=1, B=2. Each account is saved with its own updateServer
          // call.
          int i1 = localServerListAdapter.getCount();
          for (int i2 = 0; i2 < i1; i2++) {
            WebDavAccount account = (WebDavAccount)localServerListAdapter.getItem(i2);
            account.setSortOrder(i2);
            model.updateServer(account);
          }
          exitReorderMode();
          break;

      case R.id.serverCancel:
          // The reload rebuilds the list from the model, so rows moved by dragging return to their
          // stored order.
          exitReorderMode();
          reloadServers();
          break;

      default:
        handled = WebDAVNav.super.onOptionsItemSelected(paramMenuItem);
    }

    return handled;
  }

  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    paramContextMenu.setHeaderTitle(getString(R.string.title_actions));
    MenuInflater localMenuInflater = getMenuInflater();
    localMenuInflater.inflate(R.menu.server_list_options, paramContextMenu);
    paramContextMenu.setHeaderIcon(R.drawable.icon);
  }


  /**
   * Leaves reorder mode whatever the current state, and refreshes the menu so list_menu returns.
   */
  private void exitReorderMode() {
    DragSortListView localListView = getListView();
    ServerListAdapter localServerListAdapter = (ServerListAdapter)getListView().getInputAdapter();
    this.reorderMode = false;
    localServerListAdapter.setSelectionMode(false);
    localListView.setDragEnabled(false);
    localServerListAdapter.notifyDataSetChanged();
    supportInvalidateOptionsMenu();
  }

  @Override
  public boolean onContextItemSelected(MenuItem paramMenuItem)
  {

    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramMenuItem.getMenuInfo();
    // The row id from the menu info is cast to int and used as the adapter position.
    WebDavAccount account = (WebDavAccount)getAdapter().getItem((int)localAdapterContextMenuInfo.id);
    boolean handled=false;

    switch (paramMenuItem.getItemId()) {
      case R.id.serverEdit:
      {
        Intent localIntent = new Intent(this, ServerEdit.class);
        localIntent.putExtra("_id", account.getId());
        // Its result reloads the list in onActivityResult.
        startActivityForResult(localIntent, REQUEST_EDIT_SERVER);
        handled=true;
        break;
      }
      case R.id.serverDelete:
      {
        LayoutInflater localLayoutInflater = LayoutInflater.from(this);
        View localView = localLayoutInflater.inflate(R.layout.alert_delete_server, null);
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        localBuilder.setTitle(getString(R.string.title_confirmation));
        localBuilder.setMessage(getString(R.string.msg_sure_delete_server));
        localBuilder.setView(localView);
        localBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog localAlertDialog = localBuilder.create();

        // DeleteConfirmListener receives the inflated dialog view and the account. Cancel does
        // nothing.
        localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new DeleteConfirmListener(this, localView, account));
        localAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new NoOpDialogListener(this));
        localAlertDialog.show();
        handled=true;
        break;

      }

      case R.id.serverHomescreen:
      {

        account.addShortcut(this);
        handled=true;
        break;
      }

      default:
       handled= super.onContextItemSelected(paramMenuItem);
    }
    return handled;
  }

  public void onToolClick(View paramView) {
  }

  /**
   * pointToPosition maps the swipe coordinates to a row and returns a negative value when they hit
   * no row. In that case nothing happens.
   */
  public void onSwipeDetected(SwipeDirection direction, float x, float y)
  {
    Logger.debug("WebDAVNav", "onSwipeDetected");
    int i = getListView().pointToPosition((int)x, (int)y);
    Logger.debug("WebDAVNav", "Position = " + i);
    if (i >= 0) {
      WebDavAccount account = (WebDavAccount)getAdapter().getItem(i);
      model.setCurrentServer(account);
      SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
      boolean showHiddenFiles = localSharedPreferences.getBoolean("show_hidden", false);
      model.setShowHiddenFiles(showHiddenFiles);
      AppModel.getInstance().setAuthScheme(null);
      model.updateStorageState();
      // The local browser opens only when the model reports storage as writable or read-only.
      // Otherwise an error dialog is shown.
      if ((!model.isWritableStorage()) && (!model.isReadOnlyStorage())) {
        AlertDialog localAlertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        localAlertDialog.setTitle(getString(R.string.title_error));
        localAlertDialog.setMessage(getString(R.string.msg_error_no_storage));
        localAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new NoOpDialogListener(this));
        localAlertDialog.show();
      } else{
        // davClient is configured with the same steps as a tap, even though LocalBrowser is the
        // screen opened.
        davClient = DavClient.reset();
        davClient.setUserAgent(getString(R.string.version), Build.MODEL);
        davClient.setBaseUrl(account.getEffectiveUri());
        davClient.setCredentials(account.getUsername(), account.getPassword());
        davClient.setIdleTimeoutMinutes(model.getAutoLogoutTimeout());
        if (account.getDirTreeFallback()) {
          davClient.setDirectoryTreeMode(true);
        } else {
          davClient.setDirectoryTreeMode(false);
        }
        // FileCommandFactory's path and the rootFolder extra both come from the current server's
        // getLocalPath(true).
        FileCommandFactory.getInstance().setPath(model.getCurrentServer().getLocalPath(true));
        String localPath = model.getCurrentServer().getLocalPath(true);
        model.getCurrentServer().getCommonName();
        Intent localIntent = new Intent(this, LocalBrowser.class);
        // The folder name is the last component of the local path. For example, "/x/offline/home"
        // gives "home".
        localIntent.putExtra("currentFolderName", StringUtil.getFileNameFromPath(localPath));
        localIntent.putExtra("rootFolder", localPath);
        localIntent.putExtra("rootURI", account.getEffectiveUri());
        localIntent.putExtra("stl", true);
        startActivity(localIntent);
      }

    }

  }

  /**
   * A click opens the server only when the swipe detector saw no swipe for this touch, so swiping
   * over a row does not also open it remotely.
   */
  public void onItemClick(AdapterView<?> parent, View v, int position, long id)
  {
    WebDavAccount account = (WebDavAccount)getAdapter().getItem(position);
    model.setCurrentServer(account);
    SwipeDirection localSwipeDirection = this.swipeTracker.getDirection();
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    boolean showHiddenFiles = localSharedPreferences.getBoolean("show_hidden", false);
    model.setShowHiddenFiles(showHiddenFiles);
    AppModel.getInstance().setAuthScheme(null);

    Logger.debug("WebDAVNav", "onListItemClick");

    account.setCustomUri(null);
    String uri = account.getEffectiveUri();
    // With a null or empty effective URI nothing opens, although the current server and
    // show-hidden setting were already updated.
    if ((uri != null) && (uri.length() > 0) && (localSwipeDirection == SwipeDirection.None))
    {
      Intent localIntent = new Intent(this, RemoteBrowser.class);
      localIntent.putExtra("currentFolderName", account.getCommonName());

      localIntent.putExtra("rootURI", account.getEffectiveUri());
      davClient = DavClient.reset();
      davClient.setUserAgent(getString(R.string.version), Build.MODEL);
      davClient.setBaseUrl(account.getEffectiveUri());
      davClient.setCredentials(account.getUsername(), account.getPassword());
      davClient.setIdleTimeoutMinutes(model.getAutoLogoutTimeout());
      if (account.getDirTreeFallback()) {
        davClient.setDirectoryTreeMode(true);
      } else {
        davClient.setDirectoryTreeMode(false);
      }
      startActivity(localIntent);
    }
  }

  /**
   * Does what a tap does, without the swipe check or the setCustomUri(null) call. RemoteBrowser
   * opens only when the effective URI is non-empty.
   */
  void connectToServer(WebDavAccount account)
  {
    model.setCurrentServer(account);
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    boolean showHiddenFiles = localSharedPreferences.getBoolean("show_hidden", false);
    model.setShowHiddenFiles(showHiddenFiles);
    AppModel.getInstance().setAuthScheme(null);

    Logger.debug("WebDAVNav", "connectToServer");

    String uri = account.getEffectiveUri();
    if ((uri != null) && (uri.length() > 0)) {
      Intent localIntent = new Intent(this, RemoteBrowser.class);
      localIntent.putExtra("currentFolderName", account.getCommonName());
      localIntent.putExtra("rootURI", account.getEffectiveUri());
      this.davClient = DavClient.reset();
      this.davClient.setUserAgent(getString(R.string.version), Build.MODEL);
      this.davClient.setBaseUrl(account.getEffectiveUri());
      this.davClient.setCredentials(account.getUsername(), account.getPassword());
      this.davClient.setIdleTimeoutMinutes(this.model.getAutoLogoutTimeout());
      if (account.getDirTreeFallback())
        this.davClient.setDirectoryTreeMode(true);
      else {
        this.davClient.setDirectoryTreeMode(false);
      }
      startActivity(localIntent);
    }
  }

  /**
   * Returns true only for SUCCESS. A recoverable error shows the Play Services dialog, whose
   * result returns with REQUEST_PLAY_SERVICES; any other error finishes the activity.
   */
  final boolean checkPlayServices()
  {
    boolean bool = true;

    int i = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (i != ConnectionResult.SUCCESS) {
      bool = false;
      if (GooglePlayServicesUtil.isUserRecoverableError(i)) {
        showPlayServicesError(i);
      } else {
        Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
        finish();
      }
    }

    return bool;
  }

  void showPlayServicesError(int result) {
    GooglePlayServicesUtil.getErrorDialog(result, this, REQUEST_PLAY_SERVICES).show();
  }

  /**
   * Posting instead of calling directly runs ServerRefreshTask on the main thread after onCreate
   * returns.
   */
  final void scheduleInit() {
    this.uiHandler.post(new ServerRefreshTask(this));
  }

  /**
   * Callable from any thread, since ErrorDialogTask is posted to the UI handler.
   */
  private void postMessage(String paramString)
  {
    this.uiHandler.post(new ErrorDialogTask(this, paramString));
  }


 public ListAdapter getAdapter() {
    return this.adapter;
  }

  /**
   * Keeps the field and the list view's adapter in step, so getAdapter lookups match the rows
   * shown.
   */
  public void setAdapter(ListAdapter paramListAdapter)
  {
    synchronized (this) {
      this.adapter = paramListAdapter;
      this.listView.setAdapter( paramListAdapter);
    }
  }

 public DragSortListView getListView() {
    return this.listView;
 }

}
