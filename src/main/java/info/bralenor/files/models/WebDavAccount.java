/*
 * Keeps one WebDAV account's address, credentials, wake-on-LAN values and local storage settings.
 * New accounts get a random uuid, while stored ones are rebuilt from a cursor row. The uuid names
 * the account's cache and offline subfolders and is carried in home-screen shortcut intents.
 * setRootURI turns what the user typed into a decoded rootURI plus an encoded resolvedURI. The
 * cache and offline roots come from the AppModel singleton, and clearing the cache or creating it
 * with forceCreate starts background threads.
 */
package info.bralenor.files.models;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class WebDavAccount {
	String uuid = null,
			password = null,
			username = null,
			rootURI = null,
			resolvedURI = null,
			commonName = null,
			wolMac = null,
			extra = null,
			wolPort = null,
			wolWanIp = null,
			customUri = null,
			label = null;
	
	/**
	 * Boxed Boolean that starts as false; the cursor constructor sets it from the stored integer
	 * column.
	 */
	Boolean dirTreeFallback = false;
	
	/**
	 * Both stay -1 until a setter or the cursor constructor assigns them.
	 */
	int sortOrder = -1;
	long id = -1;

	// passphrase of the client certificate (.p12), entered on request, kept for the session
	private String certificatePassphrase = null;
	
	public WebDavAccount() {
		// A fresh random uuid gives each new account its own cache and offline subfolder names.
		this.uuid = UUID.randomUUID().toString();
	}
	
	public WebDavAccount(Cursor cursor) {
		this.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		this.commonName = cursor.getString(cursor.getColumnIndex("commonName"));
		this.rootURI = cursor.getString(cursor.getColumnIndex("rootURI"));	
		// The stored root is already decoded; resolvedURI is its encoded form, as setRootURI makes it.
		this.resolvedURI = this.rootURI;
		// If encoding throws, resolvedURI keeps the decoded root assigned just above.
		try {
			this.resolvedURI = EncodingUtils.encode(this.rootURI, "utf-8", EncodingUtils.SAFE_CHARS, false);
		} catch (UnsupportedEncodingException e) {			
		}
		this.username = cursor.getString(cursor.getColumnIndex("username"));
		this.password = cursor.getString(cursor.getColumnIndex("password"));
		this.sortOrder = cursor.getInt(cursor.getColumnIndex("sortOrder"));
		this.id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.wolMac = cursor.getString(cursor.getColumnIndex("wol_mac"));
		this.wolWanIp = cursor.getString(cursor.getColumnIndex("wol_wan_ip"));
		this.wolPort = cursor.getString(cursor.getColumnIndex("wol_port"));
		
		// Only a stored 1 gives true; 0, or any other value, gives false.
		this.dirTreeFallback = cursor.getInt(cursor.getColumnIndex("dirTreeFallback")) == 1 ? true : false;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return this.id;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public int getSortOrder() {
		return this.sortOrder;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getUuid() {
		return this.uuid;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return this.password;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		return this.username;
	}

	public void setWolMac(String wolMac) {
		this.wolMac = wolMac;
	}
	
	public void setWolWanIp(String wolWanIp) {
		this.wolWanIp = wolWanIp;
	}
	
	public void setWolPort(String wolPort) {
		this.wolPort = wolPort;
	}	

	public String getWolMac() {
		return this.wolMac;
	}
	
	public String getWolWanIp() {
		return this.wolWanIp;
	}
	
	public String getWolPort() {
		return this.wolPort;
	}	
	
	public void setDirTreeFallback(Boolean dirTreeFallback) {
		this.dirTreeFallback = dirTreeFallback;
	}   

	public Boolean getDirTreeFallback() {
		return this.dirTreeFallback;
	}	

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}

	public void setRootURI(String rootURI) {
		// Line breaks are stripped from the working copy only, so the check below still looks at
		// the raw argument.
		String modURI = rootURI.replace("\n","").replace("\r","");
		// The slash and dav/ suffix steps are skipped only when the raw input is exactly "http".
		// For example, "nas" becomes "nas/", then "nas/dav/", then gets the https prefix below.
		if(rootURI.compareTo("http") != 0) {
			if(!modURI.endsWith("/")) 
				modURI += "/";
			if(!modURI.endsWith("/dav/")) 
			    modURI = String.format("%sdav/",modURI);
		}
		// Any value already starting with http, including https, keeps its scheme; everything else
		// is given https.
		if(!modURI.startsWith("http")) {				
			modURI = String.format("https://%s",modURI);			
		}	
		// The address is decoded first and then encoded again, so an input that was already
		// percent-encoded ends with a single level of encoding in resolvedURI.
		this.rootURI = StringUtil.urlDecode(modURI);		
		this.resolvedURI = this.rootURI;
		
		try {
			this.resolvedURI = EncodingUtils.encode(this.rootURI, "utf-8", EncodingUtils.SAFE_CHARS, false);
		} catch (UnsupportedEncodingException e) {			
		}
	}
	
	public String getResolvedURI() {
		return this.resolvedURI;
	}
	
	public String getEffectiveUri() {
		// A non-empty custom URI wins; otherwise the decoded rootURI is returned, not resolvedURI.
		if(this.customUri != null && this.customUri.length() > 0)
		   return this.customUri;
		else
		   return this.rootURI;
	}
	
	public void setCustomUri(String customUri) {
		this.customUri = customUri;
	}
	
	public String getConnectUri() {
		// Uses the same choice as getEffectiveUri: a non-empty custom URI, otherwise the decoded
		// root.
		if(this.customUri != null && this.customUri.length() > 0)
		   return this.customUri;
		else
		   return this.rootURI;
	}
	
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}	
	
	public String getCertificateFileName() {
		// The certificate file is named after commonName, so renaming the account changes which
		// .p12 file is looked up in the certs directory.
		return StringUtil.joinPath(AppModel.getInstance().getCertsDir(), commonName) + ".p12";
	}
	
	public String getCommonName() {
		return this.commonName;
	}
	
	public boolean hasWolMac() {
		// An empty string counts as no MAC, just as null does.
		return this.wolMac != null && this.wolMac.length() > 0;
	}
	
	/**
	 * Returns null when there is no offline directory. A per-uuid subfolder is used only when
	 * isSingleDownloadFolder() is false, and forceCreate makes the folder.
	 */
	public String getLocalPath(boolean forceCreate) {
		String localStorageDir = AppModel.getInstance().getOfflineDir(true);
		if(localStorageDir != null) {
			// With a shared download folder every account uses the same offline root; otherwise
			// files go into a subfolder named by uuid.
			if(!AppModel.getInstance().isSingleDownloadFolder())
				localStorageDir += "/" + this.uuid;
			if(forceCreate)
			   new File(localStorageDir).mkdirs();
		}
		else 
			localStorageDir = null;
		return localStorageDir;
	}
	
	public void clearCache() {
		// Returns at once and deletes on a new thread; the task asks for the cache path with
		// forceCreate, which starts the .nomedia thread as well.
		new Thread(new ClearFilesTask(this)).start();
	}
	
	public String getCachePath(boolean forceCreate) { 
		String cacheDirRoot = AppModel.getInstance().getCacheDir();
		String cacheDir = null;
		if(cacheDirRoot != null) {
		    // The per-account folder is the cache root plus the uuid. A null root yields null, and
		    // in that case no thread is started.
		    cacheDir = cacheDirRoot + "/" + this.uuid;
			if(forceCreate) {
				// The thread creates the folder and writes .nomedia into the cache root, not into
				// the account folder. It may not have finished when the path is returned, so
				// callers can find the folder missing.
				new Thread(new CreateNoMediaTask(this, cacheDir, cacheDirRoot)).start();
			}
		}		
		return cacheDir;
	}
	
	/**
	 * Recursive delete function used for cleaning up local storage
	 * @param strFile path of the file or directory to delete
	 */
	private void deleteRecursive(String strFile) {
		try {
			File localUserDir = new File(strFile);
			if(localUserDir.isDirectory()) {
				// Files are deleted directly and subdirectories are emptied first by recursion,
				// because File.delete does not remove a directory that still has contents.
				for (File f: localUserDir.listFiles()) 
				{
					if(f.isFile())
				        f.delete();
					else 
					    deleteRecursive(f.getAbsolutePath());					    	
				}
				// Runs only after the loop, when the directory should be empty.
				localUserDir.delete();
			} else {
				localUserDir.delete();
			}
	    } 
		catch(Exception e) 
		{
	    	// Any failure, such as listFiles returning null, is printed and stops this level of
	    	// the walk; entries not yet reached stay in place.
	    	e.printStackTrace();
	    }		
	}
	
	/**
	 * Delete this account's files from local storage
	 */
	public void deleteLocalFiles() {
		// Skipped when isSingleDownloadFolder() is true, since getLocalPath then returns the shared offline
		// folder rather than one for this account alone.
		if(!AppModel.getInstance().isSingleDownloadFolder()) {
		   // forceCreate means the folder is created just before deletion. If getLocalPath returns
		   // null, new File throws NullPointerException, which is caught and printed below.
		   String localStorageDir = this.getLocalPath(true);
		   try	{							
				File localUserDir = new File(localStorageDir);
				if(localUserDir.isDirectory()) {
					this.deleteRecursive(localUserDir.getAbsolutePath());
				} else {
					localUserDir.delete();
				}
		    } 
			catch(Exception e) 
			{
		    	e.printStackTrace();
		    }
		}
	}

	public void addShortcut(Context context) {		
	   // The shortcut reopens WebDAVNav with this action and the account uuid, so a launch from
	   // the home screen can choose the right account.
	   Intent shortcutIntent = new Intent(context, WebDAVNav.class);
	   shortcutIntent.setAction("info.bralenor.files.HSShortCut");	   
	   shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	  
	   shortcutIntent.putExtra("uuid", this.uuid);	   
	 
	   // Sent as a broadcast to the launcher's install-shortcut action and not started as an
	   // activity.
	   Intent homeIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	   homeIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
	   // When commonName is null, a fixed fallback label is used for the shortcut.
	   homeIntent.putExtra("android.intent.extra.shortcut.NAME", this.commonName == null ? "Acme Drive" : this.commonName);
	   // Asks the launcher not to add a second copy of a shortcut that already exists.
	   homeIntent.putExtra("duplicate", false);
	   Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);
	   homeIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);	 
	   context.sendBroadcast(homeIntent);
	}
	
	public void removeShortcut(Context context) {		  
	    // Builds the same inner intent and name as addShortcut, so the uninstall broadcast carries
	    // the same intent and label the launcher stored for the shortcut.
	    Intent shortcutIntent = new Intent(context, WebDAVNav.class);
	    shortcutIntent.setAction("info.bralenor.files.HSShortCut");
	    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	  
	    shortcutIntent.putExtra("uuid", this.uuid);	  
	    Intent homeIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
	    homeIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
	    homeIntent.putExtra("android.intent.extra.shortcut.NAME", this.commonName == null ? "Acme Drive" : this.commonName);
	    homeIntent.putExtra("duplicate", false);
	    Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);
	    homeIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);	 
	    context.sendBroadcast(homeIntent);
	}

	public void setCertificatePassphrase(String passphrase) {
		this.certificatePassphrase = passphrase;
	}

	public String getCertificatePassphrase() {
		return certificatePassphrase;
	}
}
