/*
 * Keeps app-wide state in one lazily created instance: the account in use, a hidden-files flag,
 * the storage mount state and a pending URI path. It also fronts the settings database and the
 * default shared preferences. Account, bookmark and sync calls go through dbAdapter, so initialize
 * must run before them and release closes it. Bookmark and sync calls use the current account's
 * id, and return -1 or an empty list when no account is set. Many preference getters fall back to
 * a fixed default when no context is set. Directory getters refresh the mount state first and
 * return null when storage can't be read; otherwise they create the folder.
 */
package info.bralenor.files.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import info.bralenor.files.R;
import info.bralenor.files.share.ShareManager;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.utils.SyncUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.auth.AuthScheme;

public class AppModel {

    /**
     * Set only by updateStorageState. The directory getters need mediaReadable, and
     * isWritableStorage and isReadOnlyStorage combine both flags.
     */
    private boolean mediaReadable = false;
    private boolean mediaWritable = false;

    /**
     * Its id scopes the bookmark and sync queries, and the host of its effective URI keys the
     * stored SSL thumbprint. It is null until setCurrentServer is called.
     */
    private WebDavAccount currentServer = null;

    /**
     * Created and opened by initialize, closed and set back to null by release. The account,
     * bookmark and sync methods call it directly; only getServerNames checks it for null.
     */
    private SettingsDatabase dbAdapter;

    /**
     * These paths are relative to the external storage root. downloadsDir is only read by
     * getOfflineDir, which renames that folder to offlineDir.
     */
    private static final String downloadsDir = "Android/data/info.bralenor.files/files/Downloads";
    private static final String offlineDir = "Android/data/info.bralenor.files/files/Offline files";
    private static final String cacheDir = "Android/data/info.bralenor.files/files/Cache";

    private static final String wwwDir = "Android/data/info.bralenor.files/files/WWW";

    private static final String certsDir = "Android/data/info.bralenor.files/files/certs";

    private static AppModel instance = null;

    private SyncUtil syncUtil;
    private Context context = null;

    private ShareManager shareManager = null;

    private boolean showHiddenFiles = false;

    /**
     * Holds only the path part of the Uri passed to setUriPath, or null when that Uri was null.
     * uriHandled is a separate flag that callers set and read.
     */
    private String uriPath = null;
    private boolean uriHandled = false;

    public String selectedPath = null;

    private AuthScheme authScheme = null;

    public AuthScheme getAuthScheme() {
        return authScheme;
    }

    public void setAuthScheme(AuthScheme authScheme) {
        this.authScheme = authScheme;
    }

    /**
     * Synchronized, so concurrent first calls still create one instance. The first call also runs
     * getCertsDir, which needs no context and creates the certs folder when storage is readable.
     */
    public static synchronized AppModel getInstance() {
        if (instance == null) {
            instance = new AppModel();
            instance.getCertsDir();
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * The database is opened only when no adapter exists yet, so repeated calls reuse one
     * connection. The share and sync singletons are stored through the static instance, which is
     * this same object when reached through getInstance.
     */
    public void initialize(Context context) {

        if (dbAdapter == null) {
            dbAdapter = new SettingsDatabase(context);
            dbAdapter.open();
        }

        instance.syncUtil = SyncUtil.getInstance();
        instance.shareManager = ShareManager.getInstance();
        ShareManager.initQueue(context, false);
    }

    /**
     * Needs a prior initialize. Calling it twice with no initialize in between dereferences a null
     * dbAdapter.
     */
    public void release() {

        dbAdapter.close();
        dbAdapter = null;
    }

    public void setShowHiddenFiles(boolean val) {
        this.showHiddenFiles = val;
    }

    public boolean isShowHiddenFiles() {
        return this.showHiddenFiles;
    }

    /**
     * Builds one account per row, in the order queryServers returns, which is by sortOrder. With
     * an empty table, moveToFirst leaves the cursor after the last row, so the loop never runs and
     * the list is empty.
     */
    public ArrayList<WebDavAccount> getServers() {
        ArrayList<WebDavAccount> s = new ArrayList<WebDavAccount>();
        Cursor c = dbAdapter.queryServers();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            s.add(new WebDavAccount(c));
        }
        c.close();

        return s;
    }

    /**
     * Maps each account's uuid to its common name. Unlike getServers, it returns an empty map when
     * the database isn't open or the query gives null. If two rows share a uuid, the later row's
     * name wins.
     */
    public HashMap getServerNames() {

        HashMap map = new HashMap();

        if (null == dbAdapter) {
            return map;
        }

        Cursor c = dbAdapter.queryServers();

        if (null == c) {
            return map;
        }

        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            WebDavAccount server = new WebDavAccount(c);
            map.put(server.getUuid(), server.getCommonName());
        }
        c.close();

        return map;
    }

    /**
     * Returns the new row id, or -1 when SQLite's insert fails. uuid, username, password and
     * rootURI are read as raw fields, and an empty string is passed for the wol_password column.
     */
    public long addServer(WebDavAccount server) {
        return dbAdapter.insertServerWol(
                server.uuid,
                server.getCommonName(),
                server.username,
                server.password,
                server.rootURI,
                server.getSortOrder(),
                server.getWolMac(),
                "",
                server.getWolWanIp(),
                server.getWolPort(),
                server.getDirTreeFallback()
        );
    }

    /**
     * Overwrites the row with the account's id. Unlike addServer, it stores getEffectiveUri in the
     * rootURI column, and it also blanks wol_password.
     */
    public void updateServer(WebDavAccount server) {
        dbAdapter.updateServerWol(
                server.getId(),
                server.getUuid(),
                server.getCommonName(),
                server.getUsername(),
                server.getPassword(),
                server.getEffectiveUri(),
                server.getSortOrder(),
                server.getWolMac(),
                "",
                server.getWolWanIp(),
                server.getWolPort(),
                server.getDirTreeFallback()
        );
    }

    /**
     * Does nothing when no account is current. The key uses only the host of the effective URI, so
     * a host named nas gives the key ssl_thumb_nas, and every account on that host shares one
     * thumbprint.
     */
    public synchronized void setSslThumbprint(String thumb) {

        if (null == currentServer) {
            return;
        }

        String key = "ssl_thumb_"
                + Uri.parse(currentServer.getEffectiveUri()).getHost();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString(key, thumb);
        // commit writes synchronously, so a getSslThumbprint call right after sees the new value.
        editor.commit();

    }

    /**
     * Reads the same per-host key that setSslThumbprint writes. It returns null when no account is
     * current or no thumbprint was stored for the host.
     */
    public synchronized String getSslThumbprint() {

        if (null == currentServer) {
            return null;
        }

        String key = "ssl_thumb_"
                + Uri.parse(currentServer.getEffectiveUri()).getHost();
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                key, null);
    }

    /**
     * Returns null when no row has that id. queryServer has already moved to the first row, and
     * moveToFirst here checks again that one exists.
     */
    public WebDavAccount getServer(long id) {
        WebDavAccount s = null;
        Cursor c = dbAdapter.queryServer(id);
        if (c.moveToFirst()) {
            s = new WebDavAccount(c);
        }
        c.close();

        return s;
    }

    /**
     * Returns true whether or not a row matched, because the adapter's own result is not passed
     * on.
     */
    public boolean deleteServer(WebDavAccount server) {
        dbAdapter.deleteServer(server.getId());
        return true;
    }

    public WebDavAccount getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(WebDavAccount server) {
        currentServer = server;
    }

    /**
     * Splits the current account's bookmarks by Server.isHttp. networkBm true keeps the non-HTTP
     * entries and false keeps the HTTP ones, so each row belongs to exactly one of the two lists.
     */
    public ArrayList getBookmarks(boolean networkBm) {
        ArrayList list = new ArrayList();

        if (currentServer != null) {
            Cursor c = dbAdapter.queryBookmarks(currentServer.getId());
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Server s = new Server(c);
                if (networkBm && !s.isHttp()) {
                    list.add(s);
                } else if (!networkBm && s.isHttp()) {
                    list.add(s);
                }
            }
            c.close();
        }

        return list;
    }

    /**
     * Returns the new row id, or -1 when no account is current or the insert fails. The sort order
     * is always stored as 0.
     */
    public long insertBookmark(Server bookmark) {

        if (currentServer != null)
            return dbAdapter.insertBookmark(currentServer.getId(),
                    bookmark.getCommonName(),
                    bookmark.getRootURI(), 0);
        else
            return -1;
    }

    /**
     * Works like insertBookmark but takes the name and URI directly.
     */
    public long addBookmark(String commonName, String rootUri) {

        if (currentServer != null)
            return dbAdapter.insertBookmark(currentServer.getId(), commonName,
                    rootUri, 0);
        else
            return -1;
    }

    public boolean deleteBookmark(long id) {
        dbAdapter.deleteBookmark(id);
        return true;
    }

    /**
     * Attaches the sync to the current account. -1 means either no account was current or the
     * insert failed.
     */
    public long addSync(Sync sync) {

        if (currentServer != null)
            return dbAdapter.insertSync(currentServer.getId(), sync.getName(), sync.getRemoteUri(), sync.getLocalUri(), sync.isAllowDelete(), sync.getType(), sync.getLevel());
        else
            return -1;
    }

    /**
     * A record id of -1 marks a sync that was never saved. It is inserted, takes the new id (which
     * is itself -1 with no current account), and true is returned in every case. Otherwise the
     * existing row is updated and the result says whether a row matched.
     */
    public boolean saveSync(Sync sync, boolean saveState) {
        boolean ret = false;

        if (sync.getRecordId() == -1L) {
            // Create new
            long id = addSync(sync);
            sync.setRecordId(id);
            ret = true;
        } else {
            String lastSyncText = sync.getLastSyncText();
            // Both branches reset the row's sortOrder to 0 and store getLastSyncText. Only
            // saveState true also writes the remote and local state JSON.
            if (saveState) {
                // Update whole state
                ret = dbAdapter.updateSyncState(sync.getRecordId(), sync.getName(), sync.getRemoteUri(), sync.getLocalUri(),
                        sync.getRemoteStateJson(), sync.getLocalStateJson(), sync.isAllowDelete(), sync.getType(), sync.getLevel(),
                        0, lastSyncText);
            } else {
                // Leave the stored remote/local states untouched
                ret = dbAdapter.updateSync(sync.getRecordId(), sync.getName(), sync.getRemoteUri(), sync.getLocalUri(),
                        sync.isAllowDelete(), sync.getType(), sync.getLevel(), 0, lastSyncText);
            }
        }
        return ret;
    }

    public boolean deleteSync(long id) {
        dbAdapter.deleteSync(id);
        return true;
    }

    /**
     * Fills the sync's remote and local state from its row. Any exception thrown by the query or
     * by loadStateFromCursor is caught and dropped, so callers get no signal when loading fails.
     */
    public void loadSync(Sync sync) {
        // Load the remote/local states
        try {
            Cursor c = dbAdapter.querySyncState(sync.getRecordId());
            c.moveToFirst();
            sync.loadStateFromCursor(c);
        } catch (Exception e) {

        }

    }

    /**
     * Returns an empty list when no account is current; otherwise one Sync per row of that
     * account.
     */
    public ArrayList getSyncs() {
        ArrayList list = new ArrayList();

        if (currentServer != null) {
            Cursor c = dbAdapter.querySyncs(currentServer.getId());
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Sync s = new Sync(c);
                list.add(s);
            }
            c.close();
        }

        return list;
    }

    /**
     * Turns the external storage state into two flags. MEDIA_MOUNTED gives read and write,
     * MEDIA_MOUNTED_READ_ONLY gives read only, and any other state gives neither.
     */
    public void updateStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mediaWritable = true;
            mediaReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mediaReadable = true;
            mediaWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need
            // to know is we can neither read nor write
            mediaWritable = false;
            mediaReadable = false;
        }
    }

    /**
     * Returns false when no context is set, when the preference is missing, or when reading it
     * throws.
     */
    public boolean isSyncEnabled() {
        boolean ret = false;

        try {
            if (null != context) {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                ret = prefs.getBoolean("enable_sync", false);
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    public boolean isLegacyMode() {
        return false;
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Reports the lock as on only when the flag is set and a non-empty pin is stored. With an
     * empty pin it also writes the flag back to false, so later reads agree. Any exception in the
     * lookup yields false.
     */
    public boolean isPinLockOn() {
        boolean ret = false;

        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            ret = prefs.getBoolean("pinlock_on", false);

            String pin = prefs.getString("pinlock_code", "");
            if (null == pin || pin.length() == 0) {
                // no pin code set, pin lock should not be on
                SharedPreferences.Editor e = prefs.edit();
                e.putBoolean("pinlock_on", false);
                e.commit();
                ret = false;
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Returns the stored pin, or an empty string when none is stored. Like isPinLockOn, it clears
     * the lock flag when the pin is empty, but it has no try/catch and no context check.
     */
    public String getPinCode() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String pin = prefs.getString("pinlock_code", "");

        if (null == pin || pin.length() == 0) {
            // no pin code set, pin lock should not be on
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("pinlock_on", false);
            e.commit();
        }

        return pin;
    }


    /**
     * Defaults to false when no context is set, when the preference is missing, or when reading it
     * throws.
     */
    public boolean isTrustAllCerts() {
        boolean ret = false;

        try {
            if (null != context) {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                ret = prefs.getBoolean("trust_all_certs", false);
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Defaults to true both when no context is set and when the preference has never been stored.
     */
    public boolean isSingleDownloadFolder() {
        return context == null || PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("single_download_folder", true);
    }

    public boolean isShowImageThumbs() {
        boolean ret = false;

        if (null != context) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);

            if (prefs != null) {
                ret = prefs.getBoolean("show_image_thumbs", false);
            }
        }

        return ret;
    }

    /**
     * The port is kept as a string preference, default 8080, and parsed in base 10. A stored value
     * that isn't a number throws NumberFormatException.
     */
    public int getServerPort() {
        String port = PreferenceManager
                .getDefaultSharedPreferences(context).getString("server_port",
                        "8080");
        return Integer.parseInt(port, 10);
    }

    /**
     * Returns false when no context is set; otherwise the stored flag, default false.
     */
    public boolean isWebDavOn() {
        if (null != context) {
            return PreferenceManager
                    .getDefaultSharedPreferences(context).getBoolean("wevdavdav_on",
                            false);
        } else {
            return false;
        }
    }
    
    public boolean isWolEnabled() {
        if (null != context) {
            return PreferenceManager
                    .getDefaultSharedPreferences(context).getBoolean("enable_wol",
                            false);
        } else {
            return false;
        }
    }

    /**
     * Synchronized on the single instance, so two concurrent calls can't read the same count and
     * lose an increment.
     */
    public synchronized void incrementOpenWithHelpCount() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        int count = prefs.getInt("openwith_help_count", 0) + 1;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("openwith_help_count", count);
        editor.commit();
    }

    /**
     * Help shows while fewer than three increments are recorded. Counts 0, 1 and 2 return true; 3
     * and above return false.
     */
    public boolean shouldShowOpenWithHelp() {
        int count = PreferenceManager
                .getDefaultSharedPreferences(context).getInt(
                        "openwith_help_count", 0);

        if (count < 3) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized void notifyListChanged(String method,
                                               ArrayList notification) {
    }

    /**
     * Returns an empty string when no context is set or no server has been stored.
     */
    public String getAirplayServer() {

        if (null == context) return "";

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (null == prefs) return "";

        return prefs.getString("airplay_server", "");
    }

    /**
     * Needs a context; unlike getAirplayServer, there is no null check.
     */
    public void setAirplayServer(String server) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("airplay_server", server);

        editor.commit();
    }

    /**
     * A non-empty value here makes getOfflineDir return this folder instead of the default one.
     */
    public void setDownloadRoot(String path) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("download_root", path);

        editor.commit();
    }

    /**
     * Returns the raw string preference, "30" by default. getSocketTimeoutSeconds parses the same
     * key.
     */
    public String getSocketTimeoutSetting() {

        if (null == context) return "30";

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (null == prefs) return "30";

        return prefs.getString("socket_timeout", "30");
    }

    /**
     * Parses the same socket_timeout string as getSocketTimeoutSetting. A value that isn't a
     * number throws NumberFormatException instead of falling back to 30.
     */
    public int getSocketTimeoutSeconds() {

        if (null == context) return 30;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (null == prefs) return 30;

        return Integer.parseInt(prefs.getString("socket_timeout", "30"));
    }

    /**
     * Returns the stored value as a plain number, default 30. getAutoLogoutMillis reads the same
     * key as minutes.
     */
    public int getAutoLogoutTimeout() {

        int ret = 30;

        if (null != context) {

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);

            if (prefs != null) {

                String tmp = prefs.getString("autologout_timeout", "30");
                ret = Integer.parseInt(tmp);
            }
        }

        return ret;
    }

    public long getAutoLogoutMillis() {

        int ret = 30;

        if (null != context) {

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);

            if (prefs != null) {

                String tmp = prefs.getString("autologout_timeout", "30");
                ret = Integer.parseInt(tmp);
            }
        }

        // Converts minutes to milliseconds in int arithmetic. The default 30 gives 30 * 60 * 1000
        // = 1,800,000. Stored values above 35,791 overflow int before the result widens to long.
        return ret * 60 * 1000;
    }

    public String getDateFormat() {

        // Returns the same default pattern whether no context is set or the preference is missing.
        if (null == context) return "dd/MM/yyyy HH:mm";

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        return prefs.getString("date_format", "dd/MM/yyyy HH:mm");
    }

    /**
     * Builds the certs path under the external storage root and creates any missing parents.
     * Returns null when storage can't be read. The result of mkdirs is not checked, so the path is
     * returned even if creation fails.
     */
    public String getCertsDir() {
        updateStorageState();

        String targetDir = null;

        if (mediaReadable) {
            targetDir = StringUtil.joinPath(Environment
                    .getExternalStorageDirectory().getAbsolutePath(), certsDir);
            File dir = new File(targetDir);
            dir.mkdirs();
        }

        return targetDir;
    }

    public String getOfflineDir(boolean useLegacy) {
        updateStorageState();

        String targetDir = null;

        // A non-empty download_root preference wins: that folder is created and returned as it is.
        // Otherwise the default offline folder is used. With no context, root is an empty string,
        // so the default applies.
        if (mediaReadable) {
            // The folder chosen in the settings (download_root) replaces the default one.
            String root = context == null ? "" : PreferenceManager.getDefaultSharedPreferences(context).getString("download_root", "");
            if (root.length() > 0) {
                new File(root).mkdirs();
                return root;
            }
            targetDir = Environment.getExternalStorageDirectory() + "/" + offlineDir;

            // If the offline folder doesn't exist yet, move the old downloads folder there
            File newDir = new File(targetDir);
            // If the offline folder doesn't exist yet, the old downloads folder is moved onto it.
            // When there is no old folder, renameTo simply returns false and mkdirs creates the
            // new folder.
            if (!newDir.exists()) {
                File oldDir = new File(Environment.getExternalStorageDirectory() + "/" + downloadsDir);
                oldDir.renameTo(newDir);
            }
            newDir.mkdirs();
        }

        return targetDir;
    }

    /**
     * Same pattern as getCertsDir, for the cache folder: null when storage can't be read,
     * otherwise the path after mkdirs.
     */
    public String getCacheDir() {
        updateStorageState();

        String targetDir = null;

        if (mediaReadable) {
            targetDir = StringUtil.joinPath(Environment
                    .getExternalStorageDirectory().getAbsolutePath(), cacheDir);
            File dir = new File(targetDir);
            dir.mkdirs();
        }

        return targetDir;
    }

    /**
     * Joins the path with a plain slash instead of StringUtil.joinPath. copyWebAssets writes its
     * files here.
     */
    public String getWwwDir() {
        updateStorageState();

        String targetDir = null;

        if (mediaReadable) {
            targetDir = Environment.getExternalStorageDirectory() + "/"
                    + wwwDir;
            File dir = new File(targetDir);
            dir.mkdirs();
        }

        return targetDir;
    }

    /**
     * Streams a raw resource into the target file in 1024-byte chunks, replacing any existing
     * file. I/O errors are only printed, so the caller is never told that a copy failed.
     */
    private void copyRawResource(int resourceId, String targetFileName) {
        Context context = this.getContext();
        InputStream in = context.getResources().openRawResource(resourceId);
        File target = new File(targetFileName);

        FileOutputStream out;
        try {
            out = new FileOutputStream(target);
            byte[] buff = new byte[1024];
            int read = 0;

            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            out.flush();
            out.close();
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops early when storage can't be read. Every target path calls getWwwDir again, which
     * refreshes the storage state and reruns mkdirs before each copy.
     */
    public void copyWebAssets() {
        if (getWwwDir() == null) {
            return;
        }

        copyRawResource(R.raw.index, getWwwDir() + "/index.html");
        copyRawResource(R.raw.asc, getWwwDir() + "/asc.gif");
        copyRawResource(R.raw.desc, getWwwDir() + "/desc.gif");
        copyRawResource(R.raw.jquery_min, getWwwDir() + "/jquery_min.js");
        copyRawResource(R.raw.jquery_tablesorter, getWwwDir()
                + "/jquery_tablesorter.js");
        copyRawResource(R.raw.screen, getWwwDir() + "/screen.css");
        copyRawResource(R.raw.mathml, getWwwDir() + "/mathml.css");
        copyRawResource(R.raw.mathml, getWwwDir() + "/mathml.css");
        copyRawResource(R.raw.night_reset, getWwwDir() + "/night_reset.css");
        copyRawResource(R.raw.day_reset, getWwwDir() + "/day_reset.css");
    }

    /**
     * Both checks reflect the last updateStorageState call, not the live mount state.
     */
    public boolean isWritableStorage() {
        return mediaReadable && mediaWritable;
    }

    public boolean isReadOnlyStorage() {
        return mediaReadable && !mediaWritable;
    }

    public String getUriPath() {

        return uriPath;
    }

    /**
     * Keeps only the path part of the Uri, dropping scheme, host and query.
     */
    public void setUriPath(Uri uri) {
        if (null != uri) {
            uriPath = uri.getPath();
        } else {
            uriPath = null;
        }
    }

    public void setUriHandled(boolean flag) {
        this.uriHandled = flag;
    }

    public boolean isUriHandled() {

        return this.uriHandled;
    }

}
