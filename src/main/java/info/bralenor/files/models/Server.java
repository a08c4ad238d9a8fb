/*
 * Holds a server's display name, root URI, server id, database row id and sort order. A Server can
 * be read from a database cursor row, built from a root URI alone with the name taken from its
 * last part, or built from an explicit name and URI. The two ids and the sort order stay -1 unless
 * a cursor or a setter provides them.
 */
package info.bralenor.files.models;

import android.database.Cursor;

import info.bralenor.files.utils.StringUtil;

/**
 * This class holds data needed to store servers in the local database
 */
public class Server {
	
	private String commonName = "";
	private String rootURI = "";
	private long serverId = -1;
	private long databaseId = -1;
	private int sortOrder = -1;
	
	/**
	 * Columns are looked up by name, so the cursor must already sit on a row whose columns include
	 * server_id, commonName, rootURI, sortOrder and _id.
	 */
	public Server(Cursor cursor) {
		this.serverId = cursor.getLong(cursor.getColumnIndex("server_id"));
		this.commonName = cursor.getString(cursor.getColumnIndex("commonName"));
		this.rootURI = cursor.getString(cursor.getColumnIndex("rootURI"));
		this.sortOrder = cursor.getInt(cursor.getColumnIndex("sortOrder"));		
		this.databaseId = cursor.getLong(cursor.getColumnIndex("_id"));
	}
	
	public Server(String rootURI) {
		this.rootURI = rootURI;
		// Because isHttp only checks the prefix, https roots also take the URL branch; any other
		// root is treated as a filesystem path.
		if(this.isHttp()) {
			this.commonName = StringUtil.getFileNameFromUrl(rootURI);			
		} else {
			this.commonName = StringUtil.getFileNameFromPath(rootURI);			
		}	
	}
	
	public Server(String commonName, String rootURI) {
		this.commonName = commonName;
		this.rootURI = rootURI;
	}	
	
	public boolean isHttp() {
		// A null root gives false rather than throwing, and so does any root that lacks the http
		// prefix.
		return (this.rootURI != null) && this.rootURI.startsWith("http");
	}
	
	public String getCommonName() {
		return this.commonName;
	}
	
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}	
	
	public String getRootURI() {
		return this.rootURI;
	}		
	
	public void setRootURI(String rootURI) {
		this.rootURI = rootURI;
	}
	
	public long getDatabaseId() {
		return this.databaseId;
	}
	
	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}
	
	public long getServerId() {
		return this.serverId;
	}
	
	public void setServerId(long serverId) {
		this.serverId = serverId;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public int getSortOrder() {
		return this.sortOrder;
	}
}
