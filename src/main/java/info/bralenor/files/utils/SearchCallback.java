package info.bralenor.files.utils;

public interface SearchCallback {

	/**
	 * Gets fired when the search results change
	 */
	void onResultsChanged();
}
