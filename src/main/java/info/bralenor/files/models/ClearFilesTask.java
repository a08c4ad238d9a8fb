package info.bralenor.files.models;

import java.io.File;

/**
 * Background task for clearing the account's cache directory
 */
class ClearFilesTask implements Runnable {
	final WebDavAccount account;
	
	ClearFilesTask(WebDavAccount account) {
		this.account = account;
	}
	
	/**
	 * Deletes only the top-level entries; File.delete leaves non-empty subfolders in place.
	 */
	public void run() {
		String cacheDir = this.account.getCachePath(true); 
		if(cacheDir != null) {
			File cacheRoot = new File(cacheDir);
			File[] cacheItems = cacheRoot.listFiles();
			// the directory may not exist yet
			if(cacheItems == null)
				return;
			for(File f : cacheItems) {
		    	f.delete();
		    }
		}
	}
}
