/*
 * Sync event callbacks; several Sync runnables forward to them, and onSyncComplete gets the
 * SyncUtil as sender.
 */
package info.bralenor.files.utils;

/**
 * Listener for sync events
 *
 */
public interface SyncListener {

	public void onRefresh();
	public void onError(String message);
	public void onMessage(String message);
	public void onSyncComplete(SyncUtil sender);
	public void onReset();
	public void onSyncFinished();

}
