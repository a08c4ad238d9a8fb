package info.bralenor.files.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An FSItem extended with a sync mode, a pending action and an optional counterpart item.
 */
public class FSSyncItem extends FSItem {
	
	// Options determining whether a file should be synchronized or not.
	public final static int MODE_DOWNLOAD_ONLY = 0;
	public final static int MODE_UPLOAD_ONLY = 1;
	public final static int MODE_BIDIRECTIONAL = 2;
	public final static int MODE_NONE = 3;

	/**
	 * Default Parcelable object creator, used to re-create an FSSyncItem
	 * instance out of a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new FSSyncItemCreator();

	public int syncMode = MODE_DOWNLOAD_ONLY;
		
	public FSSyncItem counterpart = null;
	
	/**
	 * The only values used are -1 (none), 0 (download) and 1 (upload).
	 */
	private int pendingAction = -1; // -1 means no pending item, 0 means download and 1 means upload item	

	public FSSyncItem(FSItem item) {
		super();
		
		// fingerPrint, httpStatus and the marks are not copied, so the finger print starts out
		// null.
		davUri = item.davUri;
		localPath = item.localPath;
		fileSize = item.fileSize;
		fileType = item.fileType;
		fileName = item.fileName;
		creationDate = item.creationDate;
		lastModified = item.lastModified;
		
		// A copy starts with MODE_NONE, not the field default MODE_DOWNLOAD_ONLY.
		syncMode = MODE_NONE; 
		pendingAction = -1;
		
	}
		
	/**
	 * Constructor for FSSyncItem instances from Parcel objects, e.g.
	 * from Bundle instances.
	 * @param in
	 */
	protected FSSyncItem(Parcel in) {
		super(in);
		syncMode = in.readInt();
		// Read order must follow the FSItem fields, then syncMode, pendingAction and counterpart,
		// mirroring writeToParcel. The counterpart is unparcelled recursively.
		pendingAction = in.readInt();
		counterpart = in.readParcelable(FSSyncItem.class.getClassLoader());
	}

	public boolean hasPendingChange() {
		// A marked item counts as pending even when no action is set.
		return marked || (pendingAction > -1);
	}
	
	/***
	 * Sets the sync action value to a new value based on previous. If
	 * none was set before, it becomes an upload action. An upload becomes
	 * a download action, and finally download items are cleared.
	 */
	public void togglePendingAction() {
		// Cycles -1 (none) to 1 (upload) to 0 (download) and back to -1.
		if (pendingAction == -1) {
			pendingAction = 1;
		} else if (pendingAction == 1) {
			pendingAction = 0;
		} else {
			pendingAction = -1;
		}
	}

	/**
	 * Gets whether this item is pending for upload to WebDAV server.
	 * 
	 * @return True if item wasn't updated on remote server yet.
	 */
	public boolean isPendingUpload() {
		if (pendingAction > -1) {
			return (pendingAction == 1);
		}
		return false;
	}
	
	/***
	 * Gets whether this item is pending for download from WebDAV server to local
	 * target directory.
	 * 
	 * @return True if item wasn't downloaded from remote server yet.
	 */
	public boolean isPendingDownload() {
		if (pendingAction > -1) {
			return (pendingAction == 0);
		}
		return false;
	}
	
	public boolean isUnchanged() {
		return (pendingAction == -1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(syncMode);
		dest.writeInt(pendingAction);
		dest.writeParcelable(counterpart, flags);
	}
}
