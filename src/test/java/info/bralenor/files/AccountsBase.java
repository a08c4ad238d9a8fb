/*
 * Base for the accounts tests under Robolectric: each test starts with mounted external storage
 * and granted storage permissions, and ends by closing the AppModel singleton's database so the
 * next test opens its own. Static helpers save accounts and preferences directly, launch WebDAVNav
 * and wait for its list to fill, build long-press context-menu items, and drive preference screens
 * through row taps and EditText dialogs. device calls release first so a database still open from
 * an earlier test is closed before the new one starts.
 */
package info.bralenor.files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Shared set-up of the accounts tests: a device with storage, accounts saved through AppModel. */
public abstract class AccountsBase {

    static WebDavAccount account(String name, String user, String url) {
        // The context is set and the model initialized on every call, so an account can be added
        // as the first step of a test.
        AppModel model = AppModel.getInstance();
        model.setContext(RuntimeEnvironment.getApplication());
        model.initialize(RuntimeEnvironment.getApplication());
        WebDavAccount account = new WebDavAccount();
        account.setCommonName(name);
        account.setUsername(user);
        // The password is derived from the user name, so user bob gets pw-bob and tests can
        // predict it.
        account.setPassword("pw-" + user);
        account.setRootURI(url);
        // The sort order is the current number of accounts, so accounts keep the order they were
        // added: the first gets 0, the second 1.
        account.setSortOrder(model.getServers().size());
        account.setId(model.addServer(account));
        return account;
    }

    static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Only Boolean and String values are handled; any other type fails the String cast with
        // ClassCastException.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, (String) value);
        // commit writes synchronously, so the value is stored before any activity started
        // afterwards reads it.
        e.commit();
    }

    static WebDAVNav start(Intent intent, int rows) {
        // setup runs the activity through create, start and resume and makes it visible.
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class, intent).setup().get();
        ListView list = nav.findViewById(android.R.id.list);
        // The list fills asynchronously; start fails the test unless the adapter appears with
        // exactly rows entries within the time Screens.waitFor allows.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
        return nav;
    }

    /** A context-menu item carrying the row position, as a long-press on that row gives it. */
    static MenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Both position and id are set to the row position, and the target view is null.
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Taps a preference row as the user does. */
    static void tap(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        // The root adapter's rows are scanned by index and the first Preference with the matching
        // key is clicked at that index, as a list click would be.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
                return;
            }
        }
        // A key with no row fails the test instead of silently doing nothing.
        throw new AssertionError("no row " + key);
    }

    /** Types a value into an EditTextPreference's dialog and presses OK. */
    static void enter(PreferenceActivity activity, String key, String value) {
        tap(activity, key);
        EditTextPreference pref = (EditTextPreference) activity.getPreferenceScreen().findPreference(key);
        pref.getEditText().setText(value);
        ((android.app.AlertDialog) pref.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK click before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names() {
        List<String> out = new java.util.ArrayList<>();
        for (WebDavAccount a : AppModel.getInstance().getServers()) out.add(a.getCommonName());
        return out;
    }

    /** Storage mounted and its permissions granted, as on a device where the app has run before. */
    @Before
    public void device() {
        release();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** AppModel is a process-wide singleton: close its database so each test opens its own. */
    @After
    public void release() {
        // The private dbAdapter field is checked so release is only called on a model whose
        // database is open.
        if (ReflectionHelpers.getField(AppModel.getInstance(), "dbAdapter") != null) {
            AppModel.getInstance().release();
        }
    }

}
