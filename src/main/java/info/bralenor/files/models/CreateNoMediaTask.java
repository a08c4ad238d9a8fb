package info.bralenor.files.models;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Background task for creating the '.nomedia' file in the cache
 * directory to block gallery including it
 */
class CreateNoMediaTask implements Runnable {
	final WebDavAccount account;
	final String cacheDir, rootDir;
	
	CreateNoMediaTask(WebDavAccount account, String cacheDir, String rootDir) {
		this.account = account;
		this.cacheDir = cacheDir;
		this.rootDir = rootDir;
	}
	
	public void run() {
		// Making the account folder also creates the cache root, so the .nomedia write below has a
		// parent.
		new File(this.cacheDir).mkdirs();				
		try {
			// The empty marker goes in the shared cache root, which covers every account's folder.
			new FileOutputStream(new File(this.rootDir +"/.nomedia")).close();
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}								
	}	
}
