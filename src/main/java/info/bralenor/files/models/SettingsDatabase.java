/*
 * Wraps a SQLite database with three tables: servers, bookmarks and sync. Its insert, update,
 * delete and query methods build ContentValues or selections from their arguments and address rows
 * by _id. open must run before any other method, because it obtains the writable database through
 * WebDavDatabaseHelper; close closes that helper. Bookmark and sync rows refer to a server through
 * server_id, which their query methods filter on. Returned cursors belong to the caller, who has
 * to close them.
 */
package info.bralenor.files.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsDatabase {

    // - Servers
    public static final String columnUuid = "uuid";
    public static final String columnCommonName = "commonName";
    public static final String columnUsername = "username";
    public static final String columnPassword = "password";
    public static final String columnRootUri = "rootURI";
    public static final String columnSortOrder = "sortOrder";

    // - Bookmarks
    public static final String columnId = "_id";
    /**
     * Holds the _id of the owning servers row. It is declared as a plain integer column in the
     * bookmark and sync tables.
     */
    public static final String columnServerId = "server_id";

    // -- wol fields
    public static final String columnWolMac = "wol_mac";
    /**
     * Written from the pass argument of insertServerWol and updateServerWol; insertServer and
     * updateServer leave it alone.
     */
    public static final String columnWolPassword = "wol_password";
    public static final String columnWolPort = "wol_port";
    public static final String columnWolWanIp = "wol_wan_ip";
    /**
     * Stored as the int 1 or 0, converted from a boolean by the server insert and update methods.
     */
    public static final String columnDirTreeFallback = "dirTreeFallback";

    // - Sync
    public static final String columnName = "name";
    public static final String columnRemoteUri = "remoteURI";
    public static final String columnLocalUri = "localURI";
    public static final String columnType = "type";
    /**
     * Text column. insertSync leaves it null, and both sync update methods overwrite it with the
     * caller's lastSync string.
     */
    public static final String columnLastSync = "last_sync";
    public static final String columnLastStateRemote = "last_state_remote";
    public static final String columnLastStateLocal = "last_state_local";
    /**
     * Declared int; the sync methods put a Java boolean, which SQLite stores as 1 or 0.
     */
    public static final String columnAllowDelete = "allow_delete";
    public static final String columnLevel = "level";

    private static final String tag = "SettingsDBAdapter";
    static final String databaseName = "WebDAV.sqlite";
    private static final String serversTable = "servers";
    private static final String bookmarksTable = "bookmarks";
    private static final String syncTable = "sync";
    static final int dbVersion = 10;

    // -- servers
    private static final String createServersSql =
            "create table "
                    + serversTable
                    + " ("
                    + columnId
                    + " integer primary key autoincrement, "
                    + columnUuid
                    + " varchar, "
                    + columnCommonName
                    + " varchar, "
                    + columnUsername
                    + " varchar, "
                    + columnPassword
                    + " varchar, "
                    + columnRootUri
                    + " varchar,"
                    + columnWolMac
                    + " varchar,"
                    + columnWolPassword
                    + " varchar,"
                    + columnWolPort
                    + " varchar,"
                    + columnWolWanIp
                    + " varchar, "
                    + columnSortOrder + " int, " + columnDirTreeFallback + " int);";

    // -- bookmarks
    private static final String createBookmarksSql =
            "create table IF NOT EXISTS "
                    + bookmarksTable
                    + " ("
                    + columnId
                    + " integer primary key autoincrement, "
                    + columnServerId
                    + " integer, "
                    + columnCommonName
                    + " varchar, "
                    + columnRootUri
                    + " varchar, "
                    + columnSortOrder + " int);";

    // - Sync
    private static final String createSyncSql =
            "create table IF NOT EXISTS "
                    + syncTable
                    + " ("
                    + columnId
                    + " integer primary key autoincrement, "
                    + columnServerId
                    + " integer, "
                    + columnName
                    + " varchar, "
                    + columnRemoteUri
                    + " varchar, "
                    + columnLocalUri
                    + " varchar,"
                    + columnType
                    + " int,"
                    + columnLastSync
                    + " varchar, "
                    + columnLastStateRemote
                    + " varchar, "
                    + columnLastStateLocal
                    + " varchar, "
                    + columnAllowDelete
                    + " int,"
                    + columnLevel
                    + " int, "
                    + columnSortOrder + " int);";

    private final Context context;

    private WebDavDatabaseHelper helper;
    /**
     * Null until open runs; every query and write method uses it directly.
     */
    private SQLiteDatabase database;

    public SettingsDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns this, so construction and opening can be chained. Each call builds a new helper and
     * asks it for a writable database.
     */
    public SettingsDatabase open() {
        helper = new WebDavDatabaseHelper(context);
        database = helper.getWritableDatabase();

        return this;
    }

    /**
     * Needs open first, since helper is null until then.
     */
    public void close() {
        helper.close();
    }

    /**
     * Inserts a server without the four WoL columns, which stay null. Returns the new row id, or
     * -1 when the insert fails.
     */
    public long insertServer(String uuid, String commonName, String username, String password, String rootUri, int sortOrder, boolean dirTreeFallback) {
        ContentValues values = new ContentValues();
        values.put(columnUuid, uuid);
        values.put(columnCommonName, commonName);
        values.put(columnUsername, username);
        values.put(columnPassword, password);
        values.put(columnRootUri, rootUri);
        values.put(columnSortOrder, sortOrder);
        values.put(columnDirTreeFallback, dirTreeFallback?1:0);

        return database.insert(serversTable, null, values);
    }

    /**
     * Same as insertServer plus the four WoL values, all stored as text, including the port.
     */
    public long insertServerWol(String uuid, String commonName, String username, String password, String rootUri, int sortOrder, String mac, String pass, String wanIp, String port, boolean dirTreeFallback) {
        ContentValues values = new ContentValues();
        values.put(columnUuid, uuid);
        values.put(columnCommonName, commonName);
        values.put(columnUsername, username);
        values.put(columnPassword, password);
        values.put(columnRootUri, rootUri);
        values.put(columnSortOrder, sortOrder);
        values.put(columnWolMac, mac);
        values.put(columnWolPassword, pass);
        values.put(columnWolWanIp, wanIp);
        values.put(columnWolPort, port);
        values.put(columnDirTreeFallback, dirTreeFallback?1:0);

        return database.insert(serversTable, null, values);
    }

    /**
     * True only if a row with that _id existed and was removed.
     */
    public boolean deleteServer(long rowId) {
        return database.delete(serversTable, columnId + "=" + rowId, null) > 0;
    }

    /**
     * Returns all servers with every column, sorted by sortOrder ascending. Rows with equal
     * sortOrder come back in whatever order SQLite returns them.
     */
    public Cursor queryServers() {
        return database.query(serversTable, new String[]{columnId, columnUuid, columnCommonName, columnUsername, columnPassword, columnRootUri, columnSortOrder, columnWolMac, columnWolPassword, columnWolWanIp, columnWolPort, columnDirTreeFallback}, null, null, null, null, columnSortOrder);
    }

    /**
     * A distinct query for one _id. The cursor is already positioned on the first row; an unknown
     * id gives an empty cursor, not null.
     */
    public Cursor queryServer(long rowId) {
        Cursor cursor =
                database.query(true, serversTable, new String[]{columnId, columnUuid, columnCommonName, columnUsername, columnPassword, columnRootUri, columnSortOrder, columnWolMac, columnWolPassword, columnWolWanIp, columnWolPort, columnDirTreeFallback}, columnId + "="
                        + rowId, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Leaves the WoL columns as they are. True when a row with that _id was updated.
     */
    public boolean updateServer(long rowId, String uuid, String commonName, String username, String password, String rootUri, int sortOrder, boolean dirTreeFallback) {
        ContentValues values = new ContentValues();
        values.put(columnUuid, uuid);
        values.put(columnCommonName, commonName);
        values.put(columnUsername, username);
        values.put(columnPassword, password);
        values.put(columnRootUri, rootUri);
        values.put(columnSortOrder, sortOrder);
        values.put(columnDirTreeFallback, dirTreeFallback?1:0);

        return database.update(serversTable, values, columnId + "=" + rowId, null) > 0;
    }

    /**
     * Same as updateServer but also overwrites the four WoL columns.
     */
    public boolean updateServerWol(long rowId, String uuid, String commonName, String username, String password, String rootUri, int sortOrder, String mac, String pass, String wanIp, String port, boolean dirTreeFallback) {
        ContentValues values = new ContentValues();
        values.put(columnUuid, uuid);
        values.put(columnCommonName, commonName);
        values.put(columnUsername, username);
        values.put(columnPassword, password);
        values.put(columnRootUri, rootUri);
        values.put(columnSortOrder, sortOrder);
        values.put(columnWolMac, mac);
        values.put(columnWolPassword, pass);
        values.put(columnWolWanIp, wanIp);
        values.put(columnWolPort, port);
        values.put(columnDirTreeFallback, dirTreeFallback?1:0);

        return database.update(serversTable, values, columnId + "=" + rowId, null) > 0;
    }

    public Cursor queryBookmarks(long serverId) {
        // No ORDER BY is given, so rows come back in SQLite's own order; sortOrder is selected but
        // not used for sorting.
        return database.query(bookmarksTable, new String[]{columnId, columnServerId, columnCommonName, columnRootUri, columnSortOrder}, columnServerId + "=" + serverId, null, null, null, null);
    }

    /**
     * Returns the new row id, or -1 when the insert fails. Callers in AppModel always pass
     * sortOrder 0.
     */
    public long insertBookmark(long serverId, String commonName, String rootUri, int sortOrder) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(columnServerId, serverId);
        initialValues.put(columnCommonName, commonName);
        initialValues.put(columnRootUri, rootUri);
        initialValues.put(columnSortOrder, sortOrder);

        return database.insert(bookmarksTable, null, initialValues);
    }

    public boolean deleteBookmark(long rowId) {
        return database.delete(bookmarksTable, columnId + "=" + rowId, null) > 0;
    }

    // Sync

    public boolean updateSync(long rowId, String name, String remoteUri, String localUri, boolean allowDelete, int type, int level, int sortOrder, String lastSync) {
        // Updates the descriptive fields, sortOrder and last_sync, but leaves both last_state
        // columns as they are. True when a row matched.
        ContentValues values = new ContentValues();
        values.put(columnName, name);
        values.put(columnRemoteUri, remoteUri);
        values.put(columnLocalUri, localUri);
        values.put(columnAllowDelete, allowDelete);
        values.put(columnType, type);
        values.put(columnLevel, level);

        values.put(columnSortOrder, sortOrder);
        values.put(columnLastSync, lastSync);

        return database.update(syncTable, values, columnId + "=" + rowId, null) > 0;
    }

    public boolean updateSyncState(long rowId, String name, String remoteUri, String localUri, String remoteState, String localState, boolean allowDelete, int type, int level, int sortOrder, String lastSync) {
        // Same as updateSync but also overwrites both last_state columns with the caller's JSON
        // strings.
        ContentValues values = new ContentValues();
        values.put(columnName, name);
        values.put(columnRemoteUri, remoteUri);
        values.put(columnLocalUri, localUri);
        values.put(columnAllowDelete, allowDelete);
        values.put(columnType, type);
        values.put(columnLevel, level);

        values.put(columnSortOrder, sortOrder);

        values.put(columnLastStateLocal, localState);
        values.put(columnLastStateRemote, remoteState);
        values.put(columnLastSync, lastSync);
        return database.update(syncTable, values, columnId + "=" + rowId, null) > 0;
    }

    /**
     * The last_sync and both last_state columns start out null. Returns the new row id, or
     * -1 on failure.
     */
    public long insertSync(long server_id, String name, String remoteUri, String localUri, boolean allowDelete, int type, int level) {
        ContentValues initialValues = new ContentValues();
        // sortOrder is not set here either, so it stays null until one of the update methods
        // writes it.
        initialValues.put(columnServerId, server_id);

        initialValues.put(columnName, name);
        initialValues.put(columnRemoteUri, remoteUri);
        initialValues.put(columnLocalUri, localUri);
        initialValues.put(columnLevel, level);
        initialValues.put(columnAllowDelete, allowDelete);
        initialValues.put(columnType, type);

        return database.insert(syncTable, null, initialValues);
    }

    public Cursor querySyncState(long rowId) {
        // Selects only the id and the two state columns, for loading a sync's stored state.
        return database.query(syncTable, new String[]{columnId, columnLastStateRemote, columnLastStateLocal}, columnId + "=" + rowId, null, null, null, null);
    }

    public Cursor querySyncs(long server_id) {
        // Returns every sync column except the two states, filtered by server and not ordered.
        return database.query(syncTable, new String[]{columnId, columnServerId, columnName, columnRemoteUri, columnLocalUri, columnAllowDelete, columnType, columnLevel, columnLastSync, columnSortOrder}, columnServerId + "=" + server_id, null, null, null, null);
    }

    public boolean deleteSync(long rowId) {
        // True only if a row with that _id existed and was removed.
        return database.delete(syncTable, columnId + "=" + rowId, null) > 0;
    }
}
