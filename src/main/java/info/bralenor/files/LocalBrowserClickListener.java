package info.bralenor.files;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import info.bralenor.files.Activities.LocalBrowser;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.FileCommandFactory;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.utils.StringUtil;


/**
 * Only the first account in the adapter is opened. When the list is empty, a click does nothing.
 */
class LocalBrowserClickListener implements View.OnClickListener {

		final WebDAVNav nav;

		LocalBrowserClickListener(WebDAVNav nav) {
			this.nav = nav;
		}
		
		@Override
		public void onClick(View view) {
			 
			//Set our current server
			if (nav.getAdapter() != null && nav.getAdapter().getCount() > 0) {
			 WebDavAccount currentServer = (WebDavAccount)
			   nav.getAdapter().getItem(0);					
			   nav.model.setCurrentServer(currentServer);
			   
			   //The preferences object will allow us to see if the user
			   //has preferences for displaying hidden files
			   SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(nav);
			   // The flag defaults to false when the user has never set it.
			   boolean showHiddenFiles = preferences.getBoolean("show_hidden", false);	
			   
			   //Save the preference in the model
			   nav.model.setShowHiddenFiles(showHiddenFiles);

			   //Clear any previously negotiated authentication scheme
			   AppModel.getInstance().setAuthScheme(null);
			   
			   // This runs before the storage check so that the check sees the current state. If
			   // the storage is neither writable nor read-only, no client is set up and no
			   // activity starts.
			   nav.model.updateStorageState();
			
			   //Make sure we have either read or write privileges
			   if (nav.model.isWritableStorage() || nav.model.isReadOnlyStorage()) {
			        		
        		
        		//Set up the client for the WebDAV endpoint
        		nav.davClient = DavClient.reset();
				// The user agent is built from the app's version string and the device model.
				final String androidVersion = nav.getString(R.string.version);
				String modelName = Build.MODEL;
				
				nav.davClient.setUserAgent(androidVersion, modelName);
				
				// The client has to be fully configured here, before LocalBrowser starts, because
				// the activity launch comes last.
				nav.davClient.setBaseUrl(currentServer.getEffectiveUri());
				nav.davClient.setCredentials(currentServer.getUsername(), 
																  currentServer.getPassword());
				
				nav.davClient.setIdleTimeoutMinutes(nav.model.getAutoLogoutTimeout());
				
				// Directory tree mode follows the account's own fallback flag every time, so a
				// value left over from an earlier server never carries over.
				if (currentServer.getDirTreeFallback()) {
					nav.davClient.setDirectoryTreeMode(true);
				} else {
					nav.davClient.setDirectoryTreeMode(false);
				}
		        		
				//Set the path of our file command factory
				FileCommandFactory.getInstance().setPath(nav.model.getCurrentServer().getLocalPath(true));

				//These are variables that will be passed along to the LocalBrowser activity
				String currentFolderLocation = nav.model.getCurrentServer().getLocalPath(true);
              
				nav.model.getCurrentServer().getCommonName();

				//Create an Intent instance, and set the current folder name and current folder location
				Intent localBrowserIntent = new Intent(nav, LocalBrowser.class);
				localBrowserIntent.putExtra("currentFolderName", StringUtil.getFileNameFromPath(currentFolderLocation));
				localBrowserIntent.putExtra("rootFolder", currentFolderLocation);
				localBrowserIntent.putExtra("rootURI", currentServer.getEffectiveUri());

				localBrowserIntent.putExtra("stl", true);
				nav.startActivity(localBrowserIntent);
			} 
			
				}
		}

}
