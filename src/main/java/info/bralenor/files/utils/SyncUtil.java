/*
 * Synchronizes one Sync's local folder with its WebDAV folder. begin asks DavClient for the remote
 * tree; onCommandResult then starts run on a background thread, which diffs both trees against the
 * Sync's saved states and fills syncResults with per-category item lists. startSync folds pending
 * conflicts into those lists and drains pendingSteps through runNextStep, each step either
 * advancing itself or waiting for its DavClient command's callback. The last step refetches the
 * tree so run rebuilds remoteItems and localItems, which saveSync stores as the baseline for the
 * next diff; the listener hears progress through handler posts.
 */
package info.bralenor.files.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import info.bralenor.files.R;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.models.FSSyncItem;
import info.bralenor.files.models.Sync;
import info.bralenor.files.models.WebDavAccount;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Runs one sync as a queue of named steps. Each step must end in exactly one way: it calls
 * runNextStep itself, or it starts a DavClient command whose onCommandResult or onCommandError calls
 * runNextStep. A step that does neither stalls the queue.
 */
public class SyncUtil implements CommandCallback, Runnable{
  private static final String TAG = "SyncUtil";
  /**
   * Shared object returned by getInstance; createInstance overwrites it, so anyone holding the old
   * object keeps its state while later callers get a fresh one.
   */
  private static SyncUtil instance = null;
  
  /**
   * Guards the notifier posts in startSync, runNextStep, downloadRemoteNew, saveSync and
   * onCommandError; run posts its runnables whether or not it is set.
   */
  SyncListener listener = null;
  
  private Sync sync = null; // current sync
  /**
   * Obtained once at construction; begin sets its credentials, and every execute call here passes
   * this object as the callback.
   */
  private DavClient client = DavClient.getInstance();
  private Context context = null;
  
  /**
   * Fixed by begin, so the status refetch queries the same folder; run lists the device side from
   * localRoot, while the step helpers reread both roots from sync.
   */
  private String remoteRoot;
  private String localRoot;
  
  private Thread syncThread = null;
  private boolean running = false;
  
  /**
   * Bound to the looper of the thread that constructs this object, so runnables posted from
   * syncThread execute there instead of on the background thread.
   */
  private Handler handler = new Handler();
  /**
   * Listing from the latest directory tree command; run turns it into remoteItems.
   */
  private ArrayList remoteTree = null;
  /**
   * Maps category names such as remote_new, local_changed or conflicts to ArrayLists of
   * FSSyncItem; run replaces it, startSync adds to it, saveSync sets it to null.
   */
  private HashMap syncResults = null;
  /**
   * Non-null only between a showProgress that succeeded and hideProgress.
   */
  private ProgressDialog progressDialog = null;
  /**
   * Once set, every step returns without calling runNextStep, so the queue halts; startSync and
   * begin clear it.
   */
  private boolean failed = false;
  /**
   * Set by currentSyncStatus and read by run to choose between building syncResults and posting
   * SyncSaveRunnable; startSync and begin clear it.
   */
  private boolean statusOnly = false;
  
  /**
   * Names of public no-argument methods still to run, consumed from index 0 by runNextStep.
   */
  private ArrayList pendingSteps = null; /* ongoing sync steps */
  
  /**
   * Current server items keyed by resolvePath; the diffs, conflict checks and createRemoteFolders
   * all match server and device items by these keys.
   */
  private HashMap remoteItems = null;
  /**
   * Current device items, keyed the same way as remoteItems.
   */
  private HashMap localItems = null;
  
  /**
   * Recomputed only by a full run: true when any syncResults list, conflicts included, is
   * non-empty.
   */
  private boolean hasChanges = false;
  
  /**
   * Creates the shared object on first call; class-level synchronization stops two first calls
   * from each building one.
   */
  public static synchronized SyncUtil getInstance(){
    if (instance == null){
      instance = new SyncUtil();
    }
    return instance;
  }
  
  
  /**
   * Always replaces the shared object, dropping all state of the previous one for later
   * getInstance callers.
   */
  public static synchronized SyncUtil createInstance(){
    instance = new SyncUtil();
    return instance;
  }
  
  public void setListener(SyncListener listener){
    this.listener = listener;
  }
  
  /**
   * Returns the field itself, so callers see startSync's additions and can change its lists.
   */
  public HashMap getSyncResults(){
    return syncResults;
  }
  
  public boolean hasChanges(){
    return hasChanges;
  }
  
  //show a blocking progress dialog
  final void showProgress(){
    // Any exception while building or showing the dialog, for example with no context set, leaves
    // progressDialog null so hideProgress does nothing.
    try{
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_working));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }catch (Exception e) {
      progressDialog = null;
    }
  }
  
  //hide the progress dialog
  final void hideProgress(){
    if (progressDialog != null){
      progressDialog.dismiss();
      progressDialog = null;
    }
  }
    
  /**
   * Expects run to have filled syncResults first. Clearing failed and statusOnly lets the steps
   * run and makes the final refetch a status-only pass; the queued order downloads before
   * uploading and deletes last.
   */
  public void startSync(){
    Logger.debug(TAG, "Let's sync!");
    failed = false;
    statusOnly = false;
    
    if (listener != null){
      handler.post(new SyncStartedNotifier(this));
    }
    
    //move conflict files into their proper make believe category
    if (syncResults != null && syncResults.containsKey("conflicts")){
      
      ArrayList conflicts = (ArrayList) syncResults.get("conflicts");
      
      // Only conflicts with a pending change are moved: pending downloads go to remote_new or
      // remote_changed, pending uploads to local_new or local_changed, chosen by syncMode 0 or 2;
      // any other mode stays only in conflicts.
      for (Object obj : conflicts) {
        FSSyncItem conflictItem = (FSSyncItem)obj;
        if (!conflictItem.hasPendingChange()){
          continue;
        }
        
        if (conflictItem.isPendingDownload()){
          if (conflictItem.syncMode == 0 ){
            
            // A new list copies the current one plus the item and replaces it in the map; e.g. a
            // remote_new of 3 items becomes a new list of 4, and a missing key starts a 1-item
            // list.
            ArrayList newRemoteFiles = new ArrayList();
            if (syncResults.containsKey("remote_new")){
              newRemoteFiles.addAll((ArrayList)syncResults.get("remote_new"));
            }
            newRemoteFiles.add(conflictItem);
            
            syncResults.put("remote_new",newRemoteFiles);
            
          } else if (conflictItem.syncMode == 2){
            
            ArrayList changedRemoteFiles = new ArrayList();
            if (syncResults.containsKey("remote_changed")){
              changedRemoteFiles.addAll((ArrayList)syncResults.get("remote_changed"));
            }
            changedRemoteFiles.add(conflictItem);
            
            syncResults.put("remote_changed",changedRemoteFiles);
          }
          
        }else if (conflictItem.isPendingUpload()){
          
          if (conflictItem.syncMode == 0 ){
            
            // This can recreate a list that run removed; e.g. with sync type 1 local_new is gone,
            // yet a conflict marked for upload comes back as a one-item local_new and is uploaded.
            ArrayList newLocalFiles = new ArrayList();
            if (syncResults.containsKey("local_new")){
              newLocalFiles.addAll((ArrayList)syncResults.get("local_new"));
            }
            newLocalFiles.add(conflictItem);
            
            syncResults.put("local_new",newLocalFiles);
            
          }else if (conflictItem.syncMode == 2){
            
            ArrayList changedLocalFiles = new ArrayList();
            if (syncResults.containsKey("local_changed")){
              changedLocalFiles.addAll((ArrayList)syncResults.get("local_changed"));
            }
            changedLocalFiles.add(conflictItem);
            
            syncResults.put("local_changed",changedLocalFiles);
          }
        }
      }
    }
    
    //queue the sync ops to run one after another before completing the sync
    pendingSteps = new ArrayList();
    
    /* Download new server files */
    pendingSteps.add("downloadRemoteNew");
    /* Download changed server files */
    pendingSteps.add("downloadRemoteChanged");
    /* Create missing server folders */
    pendingSteps.add("createMissingFolders");
    /* Upload new local files to the server */
    pendingSteps.add("uploadNewLocal");
    /* Upload changed local files to the server */
    pendingSteps.add("uploadChangedLocal");
    /* Delete local files that have had their remote files deleted already */
    pendingSteps.add("deleteRemote");
    /* Delete remote files that have had their local files deleted */
    pendingSteps.add("deleteLocal");
    /* Requesting the sync status for the current sync object */
    pendingSteps.add("currentSyncStatus");
    //begin
    runNextStep();        
  } 
  
  /**
   * Pops the first name and invokes the method of that name by reflection; with the queue empty or
   * null it posts SyncFinishedNotifier. Steps that need no server call invoke this again directly,
   * so several skipped steps nest on one call stack.
   */
  private void runNextStep(){
    if (pendingSteps != null && pendingSteps.size() > 0){
      String method = (String) pendingSteps.get(0);
      
      // Removed before invoking so a nested runNextStep inside the step moves on to the following
      // name rather than repeating this one.
      pendingSteps.remove(0);
      
      try {
        Logger.debug(TAG, "NextStep = " + method);
        // getMethod only finds public methods, so every step name must match a public method with
        // no arguments. If the lookup or the step throws, the trace is printed and nothing
        // advances the queue, so SyncFinishedNotifier is never posted. A step that throws is
        // reported to the listener as an error.
        getClass().getMethod(method).invoke(this);        
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
        if (listener != null){
          handler.post(new SyncErrorRunnable(this, context.getString(R.string.msg_unknown_error)));
        }
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      
    }else {
      //done, synchronizing over
      if (listener != null){
        handler.post(new SyncFinishedNotifier(this));
      }
    }
  }
  
  public void downloadRemoteNew(){
    Logger.debug(TAG, "Download new server files");
    // With failed set the method returns without advancing, leaving the rest of the queue unrun.
    if (!failed){
      try{
        // Any exception while preparing the download sets failed instead of reaching the caller,
        // and the listener hears the error.
        if (syncResults.containsKey("remote_new")){
          ArrayList newRemote = (ArrayList) syncResults.get("remote_new");
          downloadFiles(newRemote);
        }else{
          runNextStep();
        }
      }catch (Exception e) {
        failed = true;
        if (listener != null){
          handler.post(new SyncErrorRunnable(this, context.getString(R.string.msg_unknown_error)));
        }
      }
    }
  }
  
  /**
   * Uses the same path mapping and root check as downloadRemoteNew, writing changed server files
   * to their local paths.
   */
  public void downloadRemoteChanged(){
    Logger.debug(TAG, "downloadRemoteChanged");
    if (!failed){
      if (syncResults.containsKey("remote_changed")){
        ArrayList changedRemote = (ArrayList) syncResults.get("remote_changed");
        downloadFiles(changedRemote);
      }else{
        runNextStep();
      }
    }
  }
  
  /**
   * Queued before the upload steps so the server folders that local_new items need are created
   * before uploadNewLocal sends files into them; it reads the same local_new list.
   */
  public void createMissingFolders(){
    Logger.debug(TAG, "createMissingFolders");
    if (!failed){
      if (syncResults.containsKey("local_new")){
        ArrayList localNew = (ArrayList) syncResults.get("local_new");
        createRemoteFolders(localNew);
      }else{
        runNextStep();
      }
    }
  }
  
  /**
   * uploadFiles skips directories here; their folders come from createMissingFolders.
   */
  public void uploadNewLocal(){
    Logger.debug(TAG, "uploadNewLocal");    
    if (!failed){
      if (syncResults.containsKey("local_new")){
        ArrayList localNew = (ArrayList) syncResults.get("local_new");
        uploadFiles(localNew);
      }else{
        runNextStep();
      }
    }
  }
  
  /**
   * Changed conflict items marked for upload arrive here through startSync.
   */
  public void uploadChangedLocal(){
    Logger.debug(TAG, "uploadChangedLocal");
    if (!failed){
      if (syncResults.containsKey("local_changed")){
        ArrayList changedLocal = (ArrayList) syncResults.get("local_changed");
        uploadFiles(changedLocal);
      }else{
        runNextStep();
      }
    }
  }
  
  /**
   * Removes local copies of items in remote_deleted. run omits that list when the type is 2 or
   * deletes are disallowed, and then the step just advances.
   */
  public void deleteRemote(){
    Logger.debug(TAG, "Delete local files that have had their remote files deleted already");
    if (!failed){
      if (syncResults.containsKey("remote_deleted")) {
        ArrayList remoteDeleted = (ArrayList) syncResults.get("remote_deleted");
        deleteLocalFiles(remoteDeleted);
      }else{
        runNextStep();
      }
    }
  }
  
  /**
   * Removes server copies of items in local_deleted, which run omits for type 1 or when deletes
   * are disallowed; the step then just advances.
   */
  public void deleteLocal(){
    Logger.debug(TAG, "Delete remote files that have had their local files deleted");
    if (!failed){
      if (syncResults.containsKey("local_deleted")) {
        ArrayList localDeleted = (ArrayList) syncResults.get("local_deleted");
        deleteRemoteFiles(localDeleted);
      } else {
        runNextStep();
      }
    }
  }
  
  /**
   * This last step refetches the remote tree with statusOnly set. run() then rebuilds remoteItems
   * and localItems, leaves syncResults empty and posts SyncSaveRunnable instead of
   * SyncCompleteRunnable.
   */
  public void currentSyncStatus(){
    statusOnly = true;
    // No runNextStep here: the refetch result reaches onCommandResult, which starts run on a new
    // thread.
    requestDirectoryTree();
  }
  
  /**
   * Stores the items from the latest run as the saved states, so files transferred in this sync
   * count as unchanged in the next diff; it therefore belongs after the status-only run. Clearing
   * syncResults makes a later startSync skip conflict folding.
   */
  final void saveSync(){
    Logger.debug(TAG, "Saving current sync");
    sync.setRemoteState(remoteItems);
    sync.setLocalState(localItems);
    sync.setLastSync(new Date());
    syncResults = null;
    AppModel.getInstance().saveSync(sync, true);
    
    if (listener != null){
      handler.post(new SyncResetRunnable(this));
    }
  }
  
  /**
   * Compares canonical paths, which resolve . and .. segments and symbolic links before the prefix
   * test. A null or empty root accepts any path; an IOException rejects it.
   */
  private boolean isWithinLocalRoot(String root, String path) {
    if (root == null || root.length() == 0) {
      return true;
    }
    try {
      String base = new File(root).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // The added separator keeps siblings out: with root /data/sync, /data/sync/a passes but
      // /data/sync2/a fails, though it starts with /data/sync.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }
  
  /**
   * Children are deleted first because File.delete fails on a non-empty directory; only the
   * top-level delete result is returned and child results are ignored.
   */
  private boolean deleteRecursive(File fileOrDirectory) {
    if (fileOrDirectory.isDirectory()){
      File[] files = fileOrDirectory.listFiles();
      for (File child : files) {
          deleteRecursive(child);
      }
    }
    
    return fileOrDirectory.delete();
  }
  
  /**
   * Each local path is the local root joined with the item's decoded DAV URI minus the decoded
   * server URL, decoded again; e.g. a URI equal to the server URL followed by docs/a.txt leaves
   * docs/a.txt, which is joined onto the local root.
   */
  private void deleteLocalFiles(ArrayList files){
    if (files != null && files.size() > 0) {

      // The server URL is decoded to match remoteURL, as in downloadFiles.
      String serverURL = StringUtil.urlDecode(sync.getServerUrl());
      String localRoot = sync.getLocalUriOrNull();

      for (Object obj : files) {
        FSSyncItem file = (FSSyncItem) obj;
        if (!file.hasPendingChange()){
          continue;
        }
        
        String remoteURL = StringUtil.urlDecode(file.getDavUri());
        if (remoteURL == null || remoteURL.length() == 0){
          continue;
        }
        
        String localPath = StringUtil.joinPath(localRoot, remoteURL.replace(serverURL, "")); 
        localPath = StringUtil.urlDecode(localPath);
        
        if (localPath == null || localPath.length() == 0){
          continue;
        }
        
        // Skipping paths that resolve outside localRoot keeps a URI with .. segments from making
        // deleteRecursive remove files beyond the synced folder.
        if (!isWithinLocalRoot(localRoot, localPath)){
          continue;
        }
          
        File localFile = new File(localPath);
        deleteRecursive(localFile);        
      }
    }
    
    // Advances unconditionally, including for a null or empty list, since no server command is
    // involved and delete results are not reported.
    runNextStep(); //moving on
  }
  
  /**
   * Maps each pending local path to a server URL and sends all of them in one stack delete
   * command, sorted with LongestFirstComparator; its result or error callback advances the queue,
   * and an empty list advances directly.
   */
  private void deleteRemoteFiles(ArrayList files){
    if (files != null && files.size() > 0) {
      
      String serverURL = sync.getServerUrl();
      String localRoot = sync.getLocalUriOrNull();
      
      ArrayList list = new ArrayList();
      
      HashMap hash = new HashMap();
      
      for (Object obj : files) {
        FSSyncItem file = (FSSyncItem) obj;
        if (!file.hasPendingChange()){
          continue;
        }
        
        String localPath = StringUtil.urlDecode(file.getLocalPath());
        if (localPath == null || localPath.length() == 0){
          continue;
        }
        // Example: root /sdcard/Sync and path /sdcard/Sync/docs/a.txt leave /docs/a.txt, which is
        // joined onto the server URL and decoded.
        String remoteURL = StringUtil.joinPath(serverURL, localPath.replace(localRoot, ""));
        remoteURL = StringUtil.urlDecode(remoteURL);
        
        list.add(remoteURL);                  
      }
      
      if (list.size() > 0){
        Collections.sort(list, new LongestFirstComparator(this));  
        RequestData request = new RequestData();
        request.setData(list);
        
        client.execute("kDAVStackDeleteCommand", request, context, this);
      }else{        
        runNextStep();
      }
    } else {
      runNextStep();
    }
  }
  
  /**
   * Collects server folders that new local items need, each with a trailing slash and at most
   * once: a file contributes its parent folder, a directory itself. Folders already present as
   * remoteItems keys are skipped, as is a file's parent equal to serverURL. The list is sorted
   * with ShortestFirstComparator and sent as one stack create command.
   */
  private void createRemoteFolders(ArrayList files){
    if (files != null && files.size() > 0) {

      String serverURL = sync.getServerUrl();
      String localRoot = sync.getLocalUriOrNull();

      ArrayList list = new ArrayList();
      // Used as a set of folder URLs; the stored values are never read.
      HashMap hash = new HashMap();

      for (Object obj : files) {
        FSSyncItem file = (FSSyncItem) obj;
        if (!file.hasPendingChange()){
          continue;
        }
        
        String localURL = StringUtil.urlDecode(file.getLocalPath());
        if (localURL == null || localURL.length() == 0){
          continue;
        }
        
        String remoteURL = StringUtil.joinPath(serverURL, localURL.replace(localRoot, ""));
        remoteURL = StringUtil.urlDecode(remoteURL);
        
        if (!file.isDirectory()){
          
          // E.g. a new file /sdcard/Sync/a/b/c.txt under root /sdcard/Sync maps to the server URL
          // plus /a/b/c.txt, so the server URL plus /a/b/ is requested unless already known.
          remoteURL = StringUtil.ensureTrailingSlash(StringUtil.getParentPath(remoteURL));
          
          if (!remoteItems.containsKey(remoteURL) && !remoteURL.equals(serverURL) && !hash.containsKey(remoteURL)){
            hash.put(remoteURL, 1);
          }
          
        }else{
          
          remoteURL = StringUtil.ensureTrailingSlash(remoteURL);
          
          if (!remoteItems.containsKey(remoteURL) && !hash.containsKey(remoteURL)){
            hash.put(remoteURL, 1);
          }
        }
      }
      
      Iterator iter = hash.keySet().iterator();
      while (iter.hasNext()) {
        list.add(iter.next());
      }

      if (list.size() > 0) {
        Collections.sort(list, new ShortestFirstComparator(this));
        RequestData request = new RequestData();
        request.setData(list);
        client.execute("kDAVStackDirectoryCreateCommand", request, context, this);
      } else {
        runNextStep();
      }
    } else {
      runNextStep();
    }
  }
  
  /**
   * Sends every pending non-directory item as a fullURL and localFile pair in one multi-upload
   * command, with the server URL built from the local path as in deleteRemoteFiles; with nothing
   * to send it advances directly.
   */
  private void uploadFiles(ArrayList files){
    if (files != null && files.size() > 0) {

      String serverURL = sync.getServerUrl();
      String localRoot = sync.getLocalUriOrNull(); 

      ArrayList list = new ArrayList();

      for (Object obj : files) {

        FSSyncItem file = (FSSyncItem) obj;
        if (!file.hasPendingChange() || file.isDirectory()){
          continue;
        }
        
        String localFile = StringUtil.urlDecode(file.getLocalPath());
        // Conflict items built by run are server items whose counterpart holds the local version,
        // so a missing local path falls back to the counterpart's path.
        if (localFile == null) {
          localFile = StringUtil.urlDecode(file.counterpart.getLocalPath());
        }
        
        if (localFile == null || localFile.length() == 0){
          continue;
        }

        String remoteFile = StringUtil.urlDecode(StringUtil.joinPath(serverURL, localFile.replace(localRoot, "")));

        HashMap hash = new HashMap();
        hash.put("fullURL", remoteFile);
        hash.put("localFile", localFile);

        list.add(hash);
      }

      if (list.size() > 0) {
        RequestData request = new RequestData();
        request.setData(list);
        
        client.execute("kDAVMultiUploadResourceCommand", request, context, this);
      }else{
        runNextStep();
      }
    } else {
      runNextStep();
    }
  }
  
  /**
   * Splits pending items: files become fullURL and localFile pairs for one multi-download command,
   * directories become local folders created at once. Local paths come from the DAV URI as in
   * deleteLocalFiles, and any path outside localRoot is dropped.
   */
  private void downloadFiles(ArrayList files){
    if (files != null && files.size() > 0) {

      String serverURL = StringUtil.urlDecode(sync.getServerUrl());
      String localRoot = sync.getLocalUriOrNull();

      ArrayList fileList = new ArrayList();
      ArrayList folderList = new ArrayList();

      for (Object obj : files) {

        FSSyncItem file = (FSSyncItem) obj;
        if (file.hasPendingChange() && !file.isDirectory()) {
          String remoteURL = StringUtil.urlDecode(file.getDavUri());

          if (remoteURL == null || remoteURL.length() == 0) {
            continue;
          }
          
          String localFile = StringUtil.urlDecode(StringUtil.joinPath(localRoot, remoteURL.replace(serverURL, "")));
          
          if (localFile == null || !isWithinLocalRoot(localRoot, localFile)) {
            continue;
          }
          
          HashMap hash = new HashMap();
          hash.put("fullURL", remoteURL);
          hash.put("localFile", localFile);
          fileList.add(hash);
          
        } else if (file.hasPendingChange() && file.isDirectory()) {
          String dirURL = StringUtil.urlDecode(file .getDavUri());
          
          if (dirURL == null || dirURL.length() == 0){
            continue;
          }
          
          String localDir = StringUtil.urlDecode(StringUtil.joinPath(localRoot, dirURL.replace(serverURL, "")));
          if (localDir == null || !isWithinLocalRoot(localRoot, localDir)){
            continue;
          }
          folderList.add(localDir);
        }
      }
      
      //create local dirs        
      if (folderList.size() > 0){
        // Folders are made before the download command is sent, so they already exist when it
        // runs; mkdirs results and exceptions are ignored.
        Iterator iter = folderList.iterator();
        while (iter.hasNext()){
          try{          
              String dir = (String) iter.next();
              File localDir = new File(dir);
              if (!localDir.exists()){
                localDir.mkdirs();
              }
          } catch (Exception e) {
            //do nothing
          }
        }
      }
      
      //download files
      if (fileList.size() > 0){
        RequestData request = new RequestData();
        request.setData(fileList);
        client.execute("kDAVMultiDownloadResourceCommand", request, context, this);
      }else{
        // A batch holding only directories needs no server call, so the queue advances here.
        runNextStep();
      }
      
    } else {
      runNextStep();
    }
  }
       
  public void setContext(Context context) {
    this.context = context;
  }
  
  /**
   * Entry point of a sync cycle; the tree request's result continues the flow in onCommandResult.
   * Credentials come from the sync's account and stay set on the shared DavClient.
   */
  public void begin(Context context, Sync sync, SyncListener listener) {
    
    statusOnly = false;
    failed = false;
    
    this.context = context;
    this.sync = sync;
    this.listener = listener;

    WebDavAccount account = this.sync.getServer();
    client.setCredentials(account.getUsername(), account.getPassword());

    remoteRoot = this.sync.getServerUrl();
    localRoot = this.sync.getLocalUriOrNull();
    
    requestDirectoryTree();
  }
  
  /**
   * Level 1 asks only for the folder's direct members with depth 1, mirroring run's use of
   * listDirectory rather than listTree on the device; other levels send no depth property.
   */
  private void requestDirectoryTree(){
    RequestData request = new RequestData();
    request.setSource(remoteRoot);
    
    //level 1: only the current folder
    if (sync.getLevel() == 1){
      HashMap properties = new HashMap();
      properties.put("depth","1");
      request.setProperties(properties);
    }
    
    client.execute("kDAVDirectoryTreeCommand", request, context, this);
  }

  /* *
   * SUCCESS
   */
  @Override
  public void onCommandResult(String command, Object result) {
    
    // A tree result starts the diff; every transfer command's success advances the queue without
    // looking at result.
    if (command.equals("kDAVDirectoryTreeCommand")){
      
      // A null tree result starts no thread, so nothing further happens for this request.
      if (result != null){
        remoteTree = (ArrayList) result;
        
        // Only the first entry is tested; if it is a directory it is removed before run builds
        // remoteItems.
        if (remoteTree != null && remoteTree.size() > 0 && ((FSItem)remoteTree.get(0)).isDirectory()){
          remoteTree.remove(0);
        }
        
        /* start computing the trees diff off of the main thread */
        syncThread = new Thread(this);
        // The diff runs off the callback thread; run posts its results back through handler.
        syncThread.start();
      }      
    }else if (command.equals("kDAVMultiDownloadResourceCommand")){
      runNextStep();
    }else if (command.equals("kDAVStackDirectoryCreateCommand")){
      runNextStep();
    }else if (command.equals("kDAVMultiUploadResourceCommand")){
      runNextStep();
    }else if (command.equals("kDAVStackDeleteCommand")){
      runNextStep();
    }
    
  }
  
  /* *
   * Error
   */
  @Override
  public void onCommandError(String command, int statusCode, Object data) {
    
    // A 403 from any command posts SyncStopRunnable and does not advance the queue. A tree command
    // error casts data to String for the message, also without advancing. Any other command error
    // moves to the next step, so one failed transfer does not stop the sync.
    if (statusCode == 403) { //forbidden
      
      if (listener != null){
        handler.post(new SyncStopRunnable(this));
      }
      
    }else if (command.equals("kDAVDirectoryTreeCommand")){
      String errMsg = (String)data;
      
      if (listener != null){
        handler.post(new SyncErrorRunnable(this,errMsg));
      }                       
    }else {
      runNextStep();
    }
    
    
  }

  /* *
   * PROGRESS
   */
  @Override
  public void onCommandProgress(String command, Object progress) {
    
  }

  /* *
   * CANCEL
   */
  @Override
  public void onCommandCancel(String command, Object result) {
    
  }
  
  /* syncMode of the returned items: 0 = new, 1 = deleted, 2 = changed */
  private HashMap diffTrees(HashMap oldTree, HashMap newTree){
    
    // Matches items by key. With no saved state, as on a first sync, every current item is new.
    // Otherwise an item in both trees is listed with mode 2 only when it is not a directory and
    // isChangedFrom reports a change; unchanged items and shared directories are left out.
    HashMap result = new HashMap();
    
    if (oldTree == null || oldTree.size() == 0) {
      
      Iterator it = newTree.keySet().iterator();
      
      while (it.hasNext()) {
        
        String key = (String) it.next();
        FSItem item = (FSItem) newTree.get(key);
        
        FSSyncItem addition = new FSSyncItem(item);
        addition.syncMode = 0;
        
        result.put(key, addition);
      }
      
    } else if (oldTree != null && newTree != null){
      
      // The key union visits each path once whether it exists in one tree or both.
      Set unionSet = new HashSet();
      Set newKeySet = newTree.keySet();
      Set oldKeySet = oldTree.keySet();
      
      unionSet.addAll(newKeySet);
      unionSet.addAll(oldKeySet);
      
      Iterator it = unionSet.iterator();
      while (it.hasNext()) {

        String key = (String) it.next();
        FSItem oldItem = (FSItem) oldTree.get(key);
        FSItem newItem = (FSItem) newTree.get(key);

        FSSyncItem diffItem = null;

        if (oldItem != null && newItem != null) {
          if (!oldItem.isDirectory() && oldItem.isChangedFrom(newItem)) {
            diffItem = new FSSyncItem(newItem);
            diffItem.syncMode = 2;
          }
        } else if (oldItem != null) { // oldItem was deleted
          diffItem = new FSSyncItem(oldItem);
          diffItem.syncMode = 1;

        } else if (newItem != null) { // newItem was added
          diffItem = new FSSyncItem(newItem);
          diffItem.syncMode = 0;
        }

        if (diffItem != null) {
          result.put(key, diffItem);
        }
      }
    }
    
    return result;
  }
  
  private void sortItems(ArrayList items){
    Collections.sort(items, new SyncItemComparator(this));
  }
    
  /*
   * RUN THREAD
   */
  @Override
  public void run() {
    
    // Runs on syncThread. Keys both trees by resolvePath, diffs each against the Sync's saved
    // state, then reconciles the two diffs into conflicts, transfers and deletions.
    running = true;
    
    handler.post(new SyncInitRunnable(this));
    
    boolean allowDeletes = sync.isAllowDelete();
    int syncType = sync.getType();
    
    // Replaced on every run, so the status-only pass leaves it an empty map.
    syncResults = new HashMap();
    
    remoteItems = new HashMap();
    localItems = new HashMap();
    
    HashMap remoteItemsDiff = new HashMap();
    HashMap localItemsDiff= new HashMap();
    
    ArrayList newTree = null;
    
    // Level 1 uses listDirectory rather than listTree, mirroring the depth 1 remote request.
    if (sync.getLevel() == 1){
      newTree =  BitmapUtils.listDirectory(localRoot, true);
    } else {
      newTree =  BitmapUtils.listTree(localRoot, true);
    }
    
    for (int i = 0; i < remoteTree.size(); i++) {
      FSItem item = (FSItem) remoteTree.get(i);
      String remotePath = item.resolvePath(sync.getServerUrl(), sync.getLocalUriOrNull());
      remoteItems.put(remotePath, item);
    }
    
    for (int j = 0; j < newTree.size(); j++) {      
      FSItem item = (FSItem) newTree.get(j);
      String localPath = item.resolvePath(sync.getServerUrl(), sync.getLocalUriOrNull());
      localItems.put(localPath, item);
    }
    
    // States stored by the last saveSync are the baseline; null or empty makes every current item
    // new.
    HashMap oldRemoteState = sync.getRemoteState();
    HashMap oldLocalState = sync.getLocalState();
   
    // remote items diff
    remoteItemsDiff = diffTrees(oldRemoteState, remoteItems);

    // local items diff
    localItemsDiff = diffTrees(oldLocalState, localItems);

    // conflicting and non-conflicting items
    HashMap conflictingItems = new HashMap();

    Set unionSet = new HashSet();

    Set remoteKeySet = remoteItemsDiff.keySet();
    Set localKeySet = localItemsDiff.keySet();

    unionSet.addAll(remoteKeySet);
    unionSet.addAll(localKeySet);

    /* find conflicting changes*/
    Iterator it = unionSet.iterator();
    while (it.hasNext()) {

      String key = (String) it.next();

      FSSyncItem remoteItem = (FSSyncItem) remoteItemsDiff.get(key);
      FSSyncItem localItem = (FSSyncItem) localItemsDiff.get(key);

      // A key in both diffs with neither side deleted becomes one conflict: the server item with
      // the local one as counterpart. On a first sync every file present on both sides ends up
      // here, since both diffs mark it new.
      if (remoteItem != null && localItem != null) {
        if (!remoteItem.isDirectory()) {
          
          // A deletion on one side with a change on the other is not a conflict: both entries stay
          // and the deleted list later skips the key, so in a two-way sync a file deleted on the
          // server but edited locally is uploaded again. Deleted on both sides, neither side acts.
          if (remoteItem.syncMode != 1 && localItem.syncMode != 1) {
            /* file has changed on the server and locally,
             * report a conflict and its two versions: changed remote and local
             */

            remoteItem.counterpart = localItem;
            conflictingItems.put(key, remoteItem);
            
            remoteItemsDiff.remove(key);
            localItemsDiff.remove(key);
          }
          
        } else { 
          /* the folder is present on both the server and locally
           * so we'll leave it untouched
           */
          remoteItemsDiff.remove(key);
          localItemsDiff.remove(key);
        }
      }     
    }
    
    /* find items that are new on either the server or locally,
     * but not logged as add/delete changes in the diffs yet
     */
    unionSet.clear();
    
    unionSet.addAll(remoteItems.keySet());
    unionSet.addAll(localItems.keySet());
    
    /* for all the items on both the server and locally,
     * check for sizes differences
     */
    it = unionSet.iterator();
    // This second pass covers keys present now, adding transfers the saved-state diffs missed and
    // size conflicts between copies that look unchanged.
    while (it.hasNext()) {
      
      String key = (String) it.next();
      
      FSItem oldRemote = (FSItem) remoteItems.get(key);
      FSItem oldLocal = (FSItem) localItems.get(key);
      
      FSSyncItem newRemote = (FSSyncItem) remoteItemsDiff.get(key);
      FSSyncItem newLocal = (FSSyncItem) localItemsDiff.get(key);
      
      if (oldRemote != null && oldLocal != null) {
        if (oldRemote.hasDifferentSize(oldLocal)) {

          /* same content has different sizes */
          if (!conflictingItems.containsKey(key)) {

            // Only when neither diff has the key, i.e. both sides look unchanged against the saved
            // state yet their sizes differ; a one-sided change keeps its normal transfer instead.
            if (newRemote == null && newLocal == null) {
              
              /* report a conflict and its two versions: remote and local */
              
              FSSyncItem localCopy = new FSSyncItem(oldLocal);
              FSSyncItem remoteCopy = new FSSyncItem(oldRemote);
              // Same shape as the conflicts above, server copy with the local copy as counterpart,
              // which startSync and uploadFiles rely on.
              remoteCopy.syncMode = 2;
              remoteCopy.counterpart = localCopy;
              
              conflictingItems.put(key, remoteCopy);
              
              remoteItemsDiff.remove(key);
              localItemsDiff.remove(key);
            }
          }
        }
      } else if (oldRemote != null) {

        /* see if we have to change the remote diff */
        if (syncType == 1 || !localItemsDiff.containsKey(key)) {
          FSSyncItem item = new FSSyncItem(oldRemote);
          item.syncMode = 0;
          remoteItemsDiff.put(key, item);
        }

      } else if (oldLocal != null) {

        /* see if we have to change the local diff */
        if (syncType == 2 || !remoteItemsDiff.containsKey(key)) {
          // Item only on the device: queued as new for upload when the type is 2 or the server
          // diff has no entry; with a server-side deletion in a two-way sync the deletion stands
          // and no upload is queued.
          FSSyncItem item = new FSSyncItem(oldLocal);
          item.syncMode = 0;
          localItemsDiff.put(key, item);
        }
      }
    }
    
    if (!statusOnly){
      
      ArrayList newRemoteItems = new ArrayList();
      ArrayList changedRemoteItems = new ArrayList();
      ArrayList deletedRemoteItems = new ArrayList();
      
      it = remoteItemsDiff.keySet().iterator();
      while (it.hasNext()){
        String key = (String) it.next();
        if (remoteItemsDiff.containsKey(key)){
          FSSyncItem item = (FSSyncItem)remoteItemsDiff.get(key);
          
          if (item.syncMode == 0){
            newRemoteItems.add(item);
          } else if (item.syncMode == 2) {
            changedRemoteItems.add(item);
          } else if (item.syncMode == 1 && !localItemsDiff.containsKey(key)){
            // A server deletion is listed only when the device diff has no entry, so any local
            // change or deletion of the same key blocks the local delete.
            deletedRemoteItems.add(item);
          }
        }
      }
      
      sortItems(newRemoteItems);
      sortItems(changedRemoteItems);
      sortItems(deletedRemoteItems);
      
      syncResults.put("remote_new",newRemoteItems);
      syncResults.put("remote_changed",changedRemoteItems);
      syncResults.put("remote_deleted",deletedRemoteItems);
      
      ArrayList newLocalItems = new ArrayList();
      ArrayList changedLocalItems = new ArrayList();
      ArrayList deletedLocalItems = new ArrayList();
      
      it = localItemsDiff.keySet().iterator();
      while (it.hasNext()){
        String key = (String) it.next();
        if (localItemsDiff.containsKey(key)){
          FSSyncItem item = (FSSyncItem)localItemsDiff.get(key);
          
          if (item.syncMode == 0){
            newLocalItems.add(item);
          } else if (item.syncMode == 2) {
            changedLocalItems.add(item);
          } else if (item.syncMode == 1 && !remoteItemsDiff.containsKey(key)){
            // Likewise a device deletion reaches the server only when the server diff has no entry
            // for the key.
            deletedLocalItems.add(item);
          }
        }
      }
      
      sortItems(newLocalItems);
      sortItems(changedLocalItems);
      sortItems(deletedLocalItems);
      
      syncResults.put("local_new",newLocalItems);
      syncResults.put("local_changed",changedLocalItems);
      syncResults.put("local_deleted",deletedLocalItems); 
      
      //down syncs
      if (syncType == 1){ //understood from the server
        
        // Type 1 drops every device-to-server list and type 2 every server-to-device list; other
        // types keep both, and conflicts survive either way.
        if (syncResults.containsKey("local_deleted")){
          syncResults.remove("local_deleted");
        }            
        
        if (syncResults.containsKey("local_new")){
          syncResults.remove("local_new");
        }            
        
        if (syncResults.containsKey("local_changed")){
          syncResults.remove("local_changed");
        }
        
      }else if (syncType == 2) { //understood from the local device
        
        if (syncResults.containsKey("remote_deleted")){
          syncResults.remove("remote_deleted");
        }
        
        if (syncResults.containsKey("remote_new")){
          syncResults.remove("remote_new");
        }
        
        if (syncResults.containsKey("remote_changed")){
          syncResults.remove("remote_changed");
        }
        
      } else { // PROPER
        //do nothing
      }
      
      if (!allowDeletes){
        // With deletes disallowed neither side's deletions are applied, so their steps just
        // advance.
        if (syncResults.containsKey("local_deleted")){
          syncResults.remove("local_deleted");
        }
        
        if (syncResults.containsKey("remote_deleted")){
          syncResults.remove("remote_deleted");
        } 
      }            
      
      if (conflictingItems != null && conflictingItems.size() > 0){
        // Conflicts are added only when there is at least one, so the key may be absent.
        ArrayList conflicts = new ArrayList();  
        it = conflictingItems.keySet().iterator();
        
        while(it.hasNext()){
          String key = (String) it.next();
          FSSyncItem item = (FSSyncItem)conflictingItems.get(key);
          conflicts.add(item);
        }
        
        sortItems(conflicts);
        
        syncResults.put("conflicts", conflicts);
      }
      
      // The conflicts list counts too, so a run whose only result is a conflict still reports
      // changes.
      hasChanges = false;
      
      it = syncResults.keySet().iterator();
      while(it.hasNext()){
        String key = (String)it.next();
        ArrayList list = (ArrayList)syncResults.get(key);
        if (list.size() > 0){
          hasChanges = true;
          break;
        }
      }
            
      // Posted whether or not a listener is set.
      handler.post(new SyncCompleteRunnable(this));
      
      // Cleared only here; the status-only branch leaves running true.
      running = false;
      
    } else{
      
      handler.post(new SyncSaveRunnable(this));
    }    
  }
}
