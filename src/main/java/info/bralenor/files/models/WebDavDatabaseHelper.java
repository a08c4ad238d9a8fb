/*
 * Opens the settings database and creates the servers, bookmarks and sync tables on first use.
 * When the stored version is older, it runs exactly one upgrade branch, chosen by the old and new
 * version numbers. The branches do not build on each other. Each later branch instead repeats the
 * earlier steps in a form that can run again: "IF NOT EXISTS" tables, and ALTER statements whose
 * failures are caught. This lets a database from any older version reach the current shape in a
 * single pass.
 */
package info.bralenor.files.models;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.bralenor.files.utils.Logger;

class WebDavDatabaseHelper extends SQLiteOpenHelper {
    WebDavDatabaseHelper(Context context) {
        // SQLiteOpenHelper passes dbVersion (10) to onUpgrade as newVersion, so only the newVersion == 10
        // branch runs today. Raising it without adding a matching branch upgrades nothing.
        super(context, SettingsDatabase.databaseName, null, SettingsDatabase.dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh databases get every column that the upgrade branches add, including wol_* and
        // dirTreeFallback, so none of the ALTERs are needed here. Upgraded tables have the
        // ALTER-added columns at the end instead, so column positions differ between created and
        // upgraded databases.
        db.execSQL("create table servers (_id integer primary key autoincrement, uuid varchar, commonName varchar, username varchar, password varchar, rootURI varchar,wol_mac varchar,wol_password varchar,wol_port varchar,wol_wan_ip varchar, sortOrder int, dirTreeFallback int);");
        // server_id holds a servers._id value, but no foreign key is declared, so deleting a
        // server does not remove its bookmarks or sync rows.
        db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
        db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged for every upgrade, including version pairs that no branch below matches.
        Logger.e("SettingsDBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // The conditions are tested in order and only the first match runs. For example, 2→3 only
        // adds bookmarks, and 1→4 takes the next branch. A newVersion of 5, 6 or 7 matches nothing
        // and leaves the schema unchanged.
        if ((oldVersion == 2) && (newVersion == 3)) {
            db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
        } else if ((oldVersion <= 3) && (newVersion == 4)) {
            db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
            db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
        } else if (newVersion == 8) {
            try {
                db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }
            try {
                db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }

            try {
                // Fails when sync already has level, for example when the statement just above
                // created it from scratch. The error is logged and the upgrade goes on.
                db.execSQL("ALTER TABLE sync ADD COLUMN level int");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }
        } else if ((newVersion == 9)) {
            try {
                db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }
            try {
                db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }
            try {
                db.execSQL("ALTER TABLE sync ADD COLUMN level int");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }
            // All four ALTERs share one try. If wol_mac already exists, the first one throws and
            // the other three are skipped without logging.
            try {
                db.execSQL("ALTER TABLE servers ADD COLUMN wol_mac varchar");
                db.execSQL("ALTER TABLE servers ADD COLUMN wol_password varchar");
                db.execSQL("ALTER TABLE servers ADD COLUMN wol_port varchar");
                db.execSQL("ALTER TABLE servers ADD COLUMN wol_wan_ip varchar");
            } catch (SQLException e) {
                /*
                we tried to add new columns if this one fails they might already exist...
                 */
            }
        } else if ((newVersion == 10)) {
            try {
                db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }
            try {
                db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }
            try {
                db.execSQL("ALTER TABLE sync ADD COLUMN level int");
            } catch (SQLException e) {
                Logger.error("SettingsDBAdapter", "Error: " + e.getLocalizedMessage());
            }
            try {
                db.execSQL("ALTER TABLE servers ADD COLUMN wol_mac varchar");
                db.execSQL("ALTER TABLE servers ADD COLUMN wol_password varchar");
                db.execSQL("ALTER TABLE servers ADD COLUMN wol_port varchar");
                db.execSQL("ALTER TABLE servers ADD COLUMN wol_wan_ip varchar");
            } catch (SQLException e) {
                /*
                we tried to add new columns if this one fails they might already exist...
                 */
            }
            // In its own try, so dirTreeFallback is added even when the wake-on-LAN block above
            // stopped early.
            try {
                db.execSQL("ALTER TABLE servers ADD COLUMN dirTreeFallback int");
            } catch (SQLException e) {
                /*
                we tried to add new columns if this one fails they might already exist...
                 */
            }
        }
    }
}
