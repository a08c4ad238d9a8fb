/*
 * Reloads the owning SearchUtil's current path when run, repeating its last directory request.
 */
package info.bralenor.files.utils;

class SearchRefresher implements Runnable {

	final SearchUtil owner;

	SearchRefresher(SearchUtil search) {
		this.owner = search;
	}

	@Override
	public void run() {
		this.owner.loadDirectory(this.owner.path);
	}
}
