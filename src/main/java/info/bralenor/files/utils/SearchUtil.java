/*
 * Loads a remote directory's files through DavClient commands and filters them by name for search.
 * loadDirectory sends either a tree command that asks for files only or a plain list command. The
 * answer comes back through the CommandCallback methods, which cache it in items and fire the
 * SearchCallback, and filter then builds results from that cache. When the server refuses the tree
 * command with 403, the instance switches to list mode for good and reloads the same path through
 * SearchRefresher on its Handler.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.os.Handler;

import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search utils
 *
 */
public class SearchUtil implements CommandCallback, Runnable {

   private static final String TAG = SearchUtil.class.getSimpleName();

   private DavClient dispatcher = DavClient.getInstance();
   private Context context = null;
   private Thread thread = null;
   
   /**
    * Path to search
    */
   String path = null;

   private boolean running = false;
   /**
    * Created without a Looper argument, so it posts to the Looper of the thread that constructs
    * this object, and that thread must have one.
    */
   private Handler handler = new Handler();
   private ArrayList allItems = null;
   private boolean treeMode = true;
   
   /**
    * All items returned (cached)
    */
   public ArrayList items = null;

   /**
    * Search results
    */
   public ArrayList results = null;

   /**
    * Callback listener that gets fired when the results change 
    */
   public SearchCallback listener = null;
   

   /**
    * Constructor
    * @param context
    */
   public SearchUtil(Context context) {
      super();
      this.context = context;
      treeMode = true;
      this.results = new ArrayList();
   }

   /**
    * Start search process
    */
   public void onSearchStart() {
   }

   /**
    * Searching a query
    */
   public void onSearchQuery(String query) {
   }

   /**
    * Return search path
    * @return
    */
   public String getPath() {
      return path;
   }

   /**
    * Load directory items to search in
    * @param directory
    */
   public void loadDirectory(String directory) {
      
      // Stored with a trailing slash and read back by SearchRefresher, so a retry requests exactly
      // the same source.
      this.path = StringUtil.ensureTrailingSlash(directory);
      
      if (this.treeMode) {
         HashMap properties = new HashMap();
         properties.put("filesOnly", true);
         RequestData data = new RequestData();
         data.setSource(path);
         data.setProperties(properties);
         dispatcher.execute("kDAVDirectoryTreeCommand", data, context, this);
         
      } else {
         RequestData data = new RequestData();
         data.setSource(path);
         dispatcher.execute("kDAVDirectoryListCommand", data, context, this);
      }
   }

   @Override
   public void run() {

   }

   /**
    * Filter the cached list 
    * @param query
    */
   public void filter(String query) {

      // Case-insensitive substring match: query "JPG" keeps "photo.jpg". items must already be
      // loaded, because a null items throws at items.size().
      String needle = query.toLowerCase();
      ArrayList filtered = new ArrayList(items.size());

      for (Object o : items) {
         FSItem item = (FSItem) o;
         String fileName = item.getFileName().toLowerCase();
         if (fileName.contains(needle)) {
            filtered.add(item);
         }
      }

      // The list is replaced rather than cleared, and the listener is not fired here.
      this.results = filtered;
   }


   /**
    * Command results
    */
   @Override
   public void onCommandResult(String command, Object result) {
      if (command.equals("kDAVDirectoryTreeCommand") || command.equals("kDAVDirectoryListCommand")) {

         // Only the cache changes here; results keeps its old contents until filter runs again.
         this.items = (ArrayList) result;
         
         if (listener != null) {
            listener.onResultsChanged();
         }
      }
   }

   @Override
   public void onCommandProgress(String command, Object progress) {

   }

   @Override
   public void onCommandError(String command, int errorCode, Object error) {
      // Any other error, including 403 on the list command, leaves the state unchanged.
      if (command.equals("kDAVDirectoryTreeCommand") && errorCode == 403) {
         // the directory tree command was refused, fall back to a plain directory listing
         treeMode = false;
         handler.post(new SearchRefresher(this));
         
      }
   }

   @Override
   public void onCommandCancel(String command, Object message) {

   }

}
