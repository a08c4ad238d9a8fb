package info.bralenor.files.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import info.bralenor.files.R;
import info.bralenor.files.utils.FSItemJson;
import info.bralenor.files.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Represents an individual sync registered with a server account, identified by its server id value.
 * 
 * @see WebDavAccount
 * 
 */
public class Sync implements Parcelable {
	
	// Sync attribute values:
	private String name = "";
	private String remoteUri = "";
	private String localUri = "";
	
	private long serverId = -1;
	private long recordId = -1; // primary id of the sync record

	private int sortOrder = -1;

	private int type = -1;
	private int level = 0;
	private Date lastSync = null;
	private String summary = null;
	private String description = null;
	
	private HashMap remoteState = null;
	private HashMap localState = null;	
	
	private boolean allowDelete = false; // whether or not this sync allows deleting files
	
	private WebDavAccount server = null; // holds the account this sync belongs to

	/**
	 * Creates a new, empty Sync object for the server with the given id.
	 */
	public Sync(long serverId) {
		super();
		
		this.serverId = serverId;
		// serverId must be set before this call, since loadServer looks the account up by it.
		loadServer();
	}
	
	public Sync(Cursor c) {
		super();
		
		serverId = c.getLong(c.getColumnIndex("server_id"));
		recordId = c.getLong(c.getColumnIndex("_id"));
		
		name = c.getString(c.getColumnIndex("name"));
		remoteUri = c.getString(c.getColumnIndex("remoteURI"));
		localUri = c.getString(c.getColumnIndex("localURI"));
		allowDelete = (c.getInt(c.getColumnIndex("allow_delete")) != 0);
		
		type = c.getInt(c.getColumnIndex("type"));
		level = c.getInt(c.getColumnIndex("level"));
		
		// Same pattern as getLastSyncText, which produces the stored value.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		
		String last_sync_dt = null;
		try {
			last_sync_dt = c.getString(c.getColumnIndex("last_sync"));
			if (last_sync_dt != null) {
				lastSync = sdf.parse(last_sync_dt);
			} else {
				lastSync = null;
			}
		} catch (ParseException e) {
			lastSync = null;
		}
		
		sortOrder = c.getInt(c.getColumnIndex("sortOrder"));
		
		// States are loaded separately, through loadStateFromCursor or lazily in getRemoteState
		// and getLocalState.
		remoteState = null;
		localState = null;	
						
		loadServer();
	}
	
	Sync(Parcel in) {
		super();
		
		// Read order must match writeToParcel: serverId, recordId, name, remoteUri, localUri,
		// allowDelete, type, level, last sync text, sortOrder.
		serverId = in.readLong();
		recordId = in.readLong();
		name = in.readString();
		remoteUri = in.readString();
		localUri = in.readString();
		allowDelete = (in.readInt() == 1);
		type = in.readInt();
		level = in.readInt();
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		
		String last_sync_dt = null;
		try {
			last_sync_dt = in.readString();
			// writeToParcel stores "" for a missing date. That is non-null, so parse throws and
			// the catch restores null.
			if (last_sync_dt != null) {
				lastSync = sdf.parse(last_sync_dt);
			} else {
				lastSync = null;
			}
		} catch (ParseException e) {
			lastSync = null;
		}			
		
		// The states are not parcelled, so they stay null here and are reloaded on first access.
		sortOrder = in.readInt();
		
		loadServer();
	}		
	
	/***
	 * Reads the JSON encoded last state fields from local and remote side
	 * of this sync from the given cursor.
	 * 
	 * @param c Must contain the columns last_state_remote and last_state_local.
	 */
	public void loadStateFromCursor(Cursor c) {
		String state = c.getString(c.getColumnIndex("last_state_remote"));
		// Null and empty columns both leave the state null, which lets the getters trigger a
		// reload.
		if ((state != null) && (state.length() > 0)) {
			remoteState = FSItemJson.parseItems(state);
		} else {
			remoteState = null;
		}
		String local = c.getString(c.getColumnIndex("last_state_local"));
		if ((local != null) && (local.length() > 0)) {
			localState = FSItemJson.parseItems(local);
		} else {
			localState = null;
		}
	}
	
	/**
	 * Sets a hash map with remote states.
	 * @param newState
	 */
	public void setRemoteState(HashMap newState) {
		remoteState = newState;
	}
	
	/**
	 * Sets a hash map with local state.
	 * @param newState
	 */
	public void setLocalState(HashMap newState) {
		localState = newState;
	}	
	
	/***
	 * Gets the remote/local state as a JSON encoded string, ready
	 * to be saved in a database.
	 * 
	 * @return The JSON string, or an empty string if there is no state.
	 */
	public String getRemoteStateJson() {
		// An empty map is stored as "", the same as no state, so it reads back as null.
		if ((remoteState != null) && (remoteState.size() > 0)) {
			return FSItemJson.toJson(remoteState).toString();
		} else {
			return "";
		}
	}
	
	public String getLocalStateJson() {
		if ((localState != null) && (localState.size() > 0)) {
			return FSItemJson.toJson(localState).toString();
		} else {
			return "";
		}
	}	
	
	/**
	 * Gets the last known remote state hash map. Returns an empty (non-null) hash map
	 * if no last state was set before!
	 * @return
	 */
	public HashMap getRemoteState() {
		if (remoteState != null) {
			return remoteState;
		} else {
			// Relies on AppModel.loadSync filling the state fields of this instance. If it leaves
			// them null, a fresh empty map is returned but not kept, so the next call reloads
			// again.
			AppModel.getInstance().loadSync(this);
			return (remoteState != null ? remoteState : new HashMap());
		}
	}
	
	/**
	 * Gets the last known local state hash map. Returns an empty (non-null) hash map
	 * if no last state was set before!
	 * @return
	 */
	public HashMap getLocalState() {
		if (localState != null) {
			return localState;
		} else {
			AppModel.getInstance().loadSync(this);
			return (localState != null ? localState : new HashMap());
		}
	}
	
	/***
	 * Loads the Sync's associated server data from corresponding WebDavAccount data, and
	 * stores it in the local member field for later use.
	 */
	private void loadServer() {
		// If this sync is associated with a known server, load it now:
		if (serverId > -1) {
			// A negative serverId means no account, and server stays null.
			server = AppModel.getInstance().getServer(serverId);
		}
	}
	
	/**
	 * Gets the Sync instance's name string as defined and modified by the user for
	 * it to be displayed in the UI.
	 * 
	 * @return Default is an empty string if no sync has been initialized.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the Sync instance's name string as defined and modified by the user for
	 * it to be displayed in the UI.
	 * 
	 * @param newName
	 */
	public void setName(String newName) {
		name = newName;
	}	

	/**
	 * Gets the remote URI string which represents a valid domain path (HTTP without leading host) set on the server identified
	 * by the account id that is associated with this Sync instance.
	 * 
	 * @return String representing the remote URI path or empty string if no value is set for sync yet.
	 */	
	public String getRemoteUri() {
		return remoteUri;
	}

	/**
	 * Sets the remote URI string which represents a valid domain path (HTTP without leading host) set on the server identified
	 * by the account id that is associated with this Sync instance.
	 * 
	 * @param path String representing the remote URI path value.
	 */
	public void setRemoteUri(String path) {
		this.remoteUri = path;
	}
	
	/**
	 * Gets the local URI string representing the storage directory to which on-device files are stored.
	 * 
	 * @return The local path to the directory used as target when sync is started, or empty string if no value has been set for Sync instance yet.
	 */
	public String getLocalUri() {
		return localUri;
	}

	/** Sets the local URI string representing the storage directory to which on-device files are stored.
	 * 
	 * @param uri The local path.
	 */
	public void setLocalUri(String uri) {
		localUri = uri;
	}
	
	/**
	 * Gets the id of the database record
	 * that represents this sync - or -1 if this Sync instance hasn't
	 * been saved to database yet.
	 * 
	 * @return -1 if not saved to database yet, else the record's id.
	 */
	public long getRecordId() {
		return recordId;
	}
	
	/***
	 * Sets the id of the database record
	 * that represents this sync.
	 * 
	 * @param newId A value matching the record's '_id' column.
	 */
	public void setRecordId(long newId) {
		recordId = newId;
	}
	
	/**
	 * Gets the server instance that relates to this Sync instance.
	 */
	public WebDavAccount getServer() {
		return server;
	}

	/**
	 * Gets the id of the WebDavAccount instance related to this sync instance.
	 */
	public long getServerId() {
		return serverId;
	}

	/**
	 * Sets the id of the WebDavAccount instance related to this sync instance, and loads that
	 * account.
	 */
	public void setServerId(long serverId) {
		this.serverId = serverId;
		loadServer();
	}
	
	/**
	 * Sets the sort order value used for sorting syncs. 
	 * @param newOrder
	 */
	public void setSortOrder(int newOrder) {
		sortOrder = newOrder;
	}

	/**
	 * Gets the sort order value used for sorting syncs.
	 * @return The sort order, -1 if none was set.
	 */
	public int getSortOrder() {
		return sortOrder;
	}
	
	public void setAllowDelete(boolean yesNo) {
		allowDelete = yesNo;
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	public void setLastSync(Date newDt) {
		lastSync = newDt;
	}

	/**
	 * Gets the last sync date in human readable format.
	 * @return A String with the last sync date, or "never" if no last sync date available.
	 */
	public String getLastSyncLabel() {
		// No locale is given, so month names follow the device default.
		SimpleDateFormat sdf = new SimpleDateFormat("dd' 'MMM' 'yyyy' 'HH':'mm':'ss");					
		return (lastSync != null ? sdf.format(lastSync) : "never");
	}
	
	/**
	 * Gets the last sync date as a string of format MM/dd/yyyy HH:mm:ss
	 * @return A String with the last sync date, or an empty string if no last sync date available.
	 */
	public String getLastSyncText() {
		// Must stay in step with the pattern parsed in the Cursor and Parcel constructors.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);					
		return (lastSync != null ? sdf.format(lastSync) : "");		
	}		
	
	/***
	 * Resolves the syncs remote URI value to a full server URL or null,
	 * if either the remote path or the server is not set.
	 * 
	 * @return The absolute server URL based on this sync instance's current remoteUri and the server reference it was created with.
	 */
	public String getServerUrl() {
		String url = null;
		if ((remoteUri != null) && (server != null)) {			
			// A relative path is joined to the account URI with trailing slashes removed on both
			// ends. An absolute http or https value is used unchanged.
			if (!remoteUri.startsWith("http:") && !remoteUri.startsWith("https:")) {
				url = StringUtil.stripTrailingSlash(StringUtil.joinPath(StringUtil.stripTrailingSlash(server.getEffectiveUri()), remoteUri));
			} else {
				url = remoteUri;
			}			
			// Strips a leading slash in front of an absolute URL, e.g. "/https:..." becomes
			// "https:...".
			if (url.startsWith("/http")) {
				url = url.substring(1);
			}
		}
		return url;
	}
	
	/**
	 * Returns the local path or null, if no local path is registered
	 * for local target directory.
	 * @return Null or a string with path.
	 */
	public String getLocalUriOrNull() {
		return (localUri != null ? localUri : null);
	}	
	
	/**
	 * Sets the level of full synchronization.
	 * 
	 * @param lvl A positive int specifying the levels to synchronize recursively.
	 */
	public void setLevel(int lvl) {
		level = lvl;
	}	
	
	/**
	 * Gets the level of full synchronization.
	 * 
	 * @return A positive int.
	 */
	public int getLevel() {
		return level;
	}
	
	/***
	 * Sets the sync type.
	 * 
	 * @param newType A possitive int specifying the type/mode of sync.
	 */
	public void setType(int newType) {
		type = newType;
	}
	
	/**
	 * Gets the sync type, e.g. 0 meaning full sync.
	 * 
	 * @return A possitive int value or 0 if no sync type has been set on this Sync instance.
	 */
	public int getType() {
		// The unset value -1 is reported as 0.
		return (type > -1) ? type : 0;
	}	
	
	/**
	 * Gets the type as a string.
	 * @return Full synchronization will be represented by the string "0".
	 */
	public String getTypeName() {
		return (type > -1) ? String.valueOf(type) : "0";
	}
	
	/**
	 * Gets the label representing this Sync instance's type.
	 * 
	 * @param c The context used to load the string resources.
	 * @return A string describing this sync job's type, or an empty string for unknown types.
	 */
	public String getTypeLabel(Context c) {
		if (type > -1) {
			// Types other than 0, 1 and 2 fall through to an empty label.
			switch (type) {
				case 0:
					return c.getString(R.string.title_full);
				case 1:
					return c.getString(R.string.title_subscribe);
				case 2:
					return c.getString(R.string.title_contribute);
			}
		}
		return "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(serverId);
		dest.writeLong(recordId);
		dest.writeString(name);
		dest.writeString(remoteUri);
		dest.writeString(localUri);
		dest.writeInt(allowDelete ? 1 : 0);
		dest.writeInt(type);
		dest.writeInt(level);
		// The date travels as text with second precision, so milliseconds are lost across a
		// parcel.
		dest.writeString(getLastSyncText());
		dest.writeInt(sortOrder);
	}
	
	/**
	 * Default Parcelable object creator, used to re-create a Sync
	 * instance out of a Parcel.
	 */	
	public static final Parcelable.Creator CREATOR = new SyncCreator();

}
