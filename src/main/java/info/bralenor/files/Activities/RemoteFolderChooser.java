/*
 * Lets the user browse the folders of the current WebDAV server and pick one, handing back its
 * name, its URI and the caller's tag as the activity result. The folder being shown is held in
 * rootURI and currentFolderName. Each move sets that URI as the source of the shared davRequest
 * and runs the directory-list command on the DavClient singleton, and the answer returns through
 * the CommandCallback methods, where a list result becomes a new FileItemAdapter. The user can
 * also create a folder through a prompt, after which the list reloads. A 404 falls back to the
 * server's effective URI, a redirect rewrites the request source and the server's custom URI, and
 * a 401 first retries with the stored credentials and then shows a login dialog.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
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
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.LoginDialog;
import info.bralenor.files.views.LoginDialogListener;
import info.bralenor.files.views.PromptCallback;
import info.bralenor.files.views.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpStatus;

public class RemoteFolderChooser extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommandCallback, LoginDialogListener, PromptCallback {

  /**
   * rootFolderName is only the fallback title; rootURI is the URI of the folder on screen and
   * currentFolderName its display name.
   */
  private String rootFolderName = null;
  private String currentFolderName = null;
  private String rootURI = null;

  private DavClient davClient = DavClient.getInstance();
  /**
   * One request object is reused for every listing: only its source changes between loads, and its
   * properties are set once in onCreate.
   */
  private RequestData davRequest = new RequestData();

  /**
   * Copied from the intent extras and handed back unchanged in the result intent.
   */
  private int tag = -1;

  private AppModel serverManager = null;

  private TextView currentFolderView = null;

  /**
   * Counts consecutive unauthorized answers to the listing; onDavUnauthorized uses it to decide
   * between retrying and prompting.
   */
  private int authAttempts = 0;

  public ListView getListView() {
      return listView;
  }

  public ListAdapter getListAdapter() {
      return listAdapter;
  }

  public void setListAdapter(ListAdapter listAdapter) {
      // The list adapter field and the ListView's adapter are swapped together while holding this
      // activity's lock.
      synchronized (this) {
          this.listAdapter = listAdapter;
          listView.setAdapter(listAdapter);
      }
  }

  private ListView listView = null;
  private ListAdapter listAdapter = null;


  @Override
  public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      setContentView(R.layout.remote_folder_chooser);

      this.listView = (ListView) findViewById(android.R.id.list);
      this.listView.setOnItemClickListener(this);
      getListView().setFastScrollEnabled(true);

      // The field is always null in a fresh instance, so the starting folder always comes from the
      // intent extras; a recreated chooser then goes back to the folder onSaveInstanceState kept.
      if (currentFolderName == null) {
          Bundle extras = getIntent().getExtras();
          currentFolderName = extras.getString("currentFolderName");
          rootFolderName = extras.getString("rootFolderName");
          rootURI = extras.getString("rootURI");
          tag = extras.getInt("tag");
      }
      // Saved state overrides the extras for the folder and its URI; tag and rootFolderName always
      // come from the extras.
      if (icicle != null) {
          currentFolderName = icicle.getString("currentFolderName");
          rootURI = icicle.getString("rootURI");
      }

      // The title and request source are set only when a URI is known.
      if (rootURI != null) {
          setTitle(currentFolderName);
          davRequest.setSource(rootURI);
      }

      this.currentFolderView = (TextView)findViewById(R.id.txtCurrentFolder);

      HashMap<String,Object> props = new HashMap<String,Object>();
      // Each listing request carries dirOnly=true.
      props.put("dirOnly", true);
      davRequest.setProperties(props);

      this.serverManager = AppModel.getInstance();

      Button select = (Button)findViewById(R.id.button_selectFolder);
      select.setOnClickListener(this);

      // The load is asynchronous; the list appears only when onCommandResult receives the result.
      loadDirectory();

  }

  @Override
  protected void onResume() {
      super.onResume();
      WebDAVNavApp.activityResumed(this);
  }

  @Override
  protected void onPause() {
      super.onPause();
      WebDAVNavApp.activityPaused();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          // Only the position in the tree is saved; a recreated chooser lists this folder again.
          outState.putSerializable("currentFolderName", currentFolderName);
          outState.putSerializable("rootURI", rootURI);
  }

  private void loadDirectory() {
      // This activity is passed as both of the last two arguments, and every outcome comes back
      // through the CommandCallback methods below.
      davClient.execute("kDAVDirectoryListCommand", davRequest, this, this);
  }

    /**
     * Only the new-folder tool is handled; the prompt's key routes its answer to the matching
     * branch in onPrompt.
     */
    public void onToolClick(View v) {
      ImageButton button = (ImageButton) v;
      button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

      switch (button.getId()) {
      case R.id.tool_newfolder:
          PromptDialog prompt = new PromptDialog(this, this, "kDAVCreateDirectoryCommand", this.getString(R.string.title_new_folder), this.getString(R.string.msg_new_folder));
          prompt.setPositiveButtonText(this.getString(R.string.button_create));
          prompt.show();
          break;
      }
    }

  // View.OnClickListener
  @Override
  public void onClick(View v) {

    // The select button is the only view registered with this listener, so a click returns
    // whatever folder is currently listed. For example, after opening "photos" the caller gets
    // "photos", that folder's URI and its own tag.
    Intent retval = new Intent();
    retval.putExtra("currentFolderName", currentFolderName);
    retval.putExtra("rootURI", rootURI);
    retval.putExtra("tag", tag);
    setResult(RESULT_OK, retval);
    finish();
  }

  // AdapterView.OnItemClickListener
  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    FSItem item = (FSItem)getListAdapter().getItem(position);
    // The ".." entry carries the parent's URI, so the display name is derived from that URL rather
    // than taken from the entry.
    if (item.getFileName().equals("..")) {
        currentFolderName = StringUtil.getFileNameFromUrl(item.getDavUri());
        rootURI = item.getDavUri();

        davRequest.setSource(rootURI);
        loadDirectory();

    } else if (item.getFileType().equals("NSFileTypeDirectory")) {
        currentFolderName = item.getFileName();
        rootURI = item.getDavUri();

        davRequest.setSource(rootURI);
        loadDirectory();
    }
  }

  // CommandCallback
  @Override
  public void onCommandResult(String command, Object result) {
    boolean shouldReload = false;

    if (command.equals("kDAVDirectoryListCommand")) {
        // A null result leaves the previous list and title in place.
        if (result != null) {
            currentFolderView.setText(rootURI);

            // The name is null after a 404 fallback and may be empty for the root, in which case
            // the title falls back to rootFolderName.
            if (currentFolderName != null && currentFolderName.length() > 0) {
                setTitle(currentFolderName);
            } else {
                setTitle(rootFolderName);
            }

            // The listing result is taken to be an ArrayList of FSItem; dates in the rows use the
            // app model's date format.
            FileItemAdapter  folderAdapter = new FileItemAdapter(this, R.layout.file_row, (ArrayList<FSItem>)result, this.serverManager.getDateFormat());
            setListAdapter(folderAdapter);
        }

    } else if (command.equals("kDAVCreateDirectoryCommand")) {
        Toast toast = Toast.makeText(this, this.getString(R.string.folder_created), Toast.LENGTH_SHORT);
        toast.show();

        // Reloading makes the new folder show up in the current list.
        shouldReload = true;
    }

    if (shouldReload) {
        loadDirectory();
    }
  }

  // CommandCallback
  @Override
  public void onCommandError(String command, int errorCode, Object errorDescription) {
    // Nothing is shown once the activity is finishing.
    if (!isFinishing()) {
        boolean showDialog = true;

        switch (errorCode) {
        // A 404 on a folder that is not the server's effective URI jumps back to that URI and
        // retries silently. For example, a missing .../a/b/ reloads the server root. A 404 on the
        // root itself, or with no current server, falls through to the dialog, so the retry
        // happens at most once.
        case HttpStatus.SC_NOT_FOUND:
            if (this.serverManager.getCurrentServer() != null) {
                String newDirTreeUrl = this.serverManager.getCurrentServer().getEffectiveUri();
                if (!rootURI.equals(newDirTreeUrl)) {
                    rootURI = newDirTreeUrl;
                    currentFolderName = null;

                    davRequest.setSource(rootURI);
                    loadDirectory();

                    showDialog = false;
                }
            }
            break;
        }

        if (showDialog) {
          AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
          dialog.setTitle(this.getString(R.string.title_error));
          // The error description is expected to be a String message.
          dialog.setMessage((String)errorDescription);
          dialog.setIcon(android.R.drawable.ic_dialog_alert);
          dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new RemoteFolderChooserDismissListener(this));
          dialog.show();
      }
    }
  }

  // CommandCallback
  @Override
  public void onDavRedirect(String commandName, Object newLocation) {
      if (commandName.equals("kDAVDirectoryListCommand")) {
          if (newLocation != null && newLocation.getClass().equals(String.class)) {
              String redirectURI = (String)newLocation;
              if (redirectURI.startsWith("http://") || redirectURI.startsWith("https://")) {
                  if (!redirectURI.endsWith("/")) {
                      redirectURI = redirectURI + "/";
                  }

                  davRequest.setSource(redirectURI);

                  rootURI = davRequest.getSource();
                  AppModel.getInstance().setAuthScheme(null);

                  davClient.setCredentials(davClient.getUsername(), davClient.getPassword());
                  this.serverManager.getCurrentServer().setCustomUri(redirectURI);
                  davClient.setBaseUrl(this.serverManager.getCurrentServer().getEffectiveUri());
              }
          }
      }
  }

  // CommandCallback
  @Override
  public void onDavUnauthorized(String commandName, Object newLocation) {
      // The same redirect handling as onDavRedirect runs first when the answer names a new
      // location.
      if (commandName.equals("kDAVDirectoryListCommand")) {
          if (newLocation != null && newLocation.getClass().equals(String.class)) {
                  String redirectURI = (String)newLocation;
                  if (redirectURI.startsWith("http://") || redirectURI.startsWith("https://")) {
                      if (!redirectURI.endsWith("/")) {
                          redirectURI = redirectURI + "/";
                      }

                      davRequest.setSource(redirectURI);

                      rootURI = davRequest.getSource();
                      AppModel.getInstance().setAuthScheme(null);

                      davClient.setCredentials(davClient.getUsername(), davClient.getPassword());
                      this.serverManager.getCurrentServer().setCustomUri(redirectURI);
                      davClient.setBaseUrl(this.serverManager.getCurrentServer().getEffectiveUri());
                  }
          }

          // If the stored username or password is null, neither a retry nor a dialog happens.
          if (davClient != null && davClient.getPassword() != null && davClient.getUsername() != null) {
              boolean hasCredentials = davClient.getPassword().length() > 0 && davClient.getUsername().length() > 0;

              // retry with the stored credentials a few times before prompting
              if (authAttempts <= 2 && hasCredentials) {
                  if (authAttempts == 2) {
                      davClient.setBasicCredentials(davClient.getUsername(), davClient.getPassword());
                  }

                  loadDirectory();
              } else {
                  if (!isFinishing()) {
                      LoginDialog dialog = new LoginDialog(this, this, "AuthPrompt", this.getString(R.string.title_authentication), "");
                      dialog.setPassword(davClient.getPassword());
                      dialog.setUsername(davClient.getUsername());
                      dialog.setPositiveButtonText(this.getString(R.string.button_authenticate));
                      dialog.show();
                  }
                  authAttempts = 0;
              }

              authAttempts++;

          }
      }
  }

  // LoginDialogListener
  @Override
  public void onLogin(LoginDialog dialog, Integer dialogResult, String username, String password, Boolean persistCredentials) {

      // Only the "AuthPrompt" dialog is handled. The credentials are used for this session, and
      // saved to the server only when persistCredentials is true.
      if (dialog.promptKey.compareTo("AuthPrompt") == 0) {
          if (dialogResult == DialogInterface.BUTTON_POSITIVE) {
              // The entered credentials are set on the client before the reload so that the retry
              // uses them.
              davClient.setCredentials(username, password);
              loadDirectory();

              if (persistCredentials == true) {
                  this.serverManager.getCurrentServer().setUsername(username);
                  this.serverManager.getCurrentServer().setPassword(password);
                  this.serverManager.updateServer(this.serverManager.getCurrentServer());
              }

          }
      }
  }

  @Override
  public void onPrompt(PromptDialog dialog, Integer dialogResult, String enteredText) {
      if (dialog.promptKey.equals("kDAVCreateDirectoryCommand")) {
          // A separate request is used so the shared listing request keeps its source: the current
          // folder is the source and the entered name the target. Empty names are ignored.
          if (dialogResult == DialogInterface.BUTTON_POSITIVE && enteredText.length() > 0) {
              RequestData createRequest = new RequestData();
              createRequest.setSource(rootURI);
              createRequest.setTarget(enteredText);

              davClient.execute("kDAVCreateDirectoryCommand", createRequest, this, this);
          }
      }
  }

}
