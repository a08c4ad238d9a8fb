/*
 * Drives the settings screen end to end under Robolectric. Each test reaches it through the main
 * screen's menu with open(), changes a preference the way its row or dialog would, then checks the
 * value in the AppModel singleton and on screen. The helpers account(), start(), enter() and tap()
 * come from AccountsBase, and open() calls account() before start() so the main screen is built
 * with that account in place. The cases cover the date format, the two timeouts, the PIN lock with
 * its warning dialog, the offline folder picked in FileChooser, and the about entry that leads on
 * to the info and acknowledgement screens.
 */
package info.bralenor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import info.bralenor.files.Activities.AcknowledgeActivity;
import info.bralenor.files.Activities.FileChooser;
import info.bralenor.files.Activities.InfoActivity;
import info.bralenor.files.Activities.SettingsEdit;
import info.bralenor.files.models.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsEditTest extends AccountsBase {

    /** Opens settings the way the main screen's menu does. */
    static SettingsEdit open() {
        account("A", "a", "http://127.0.0.1:8080/");
        WebDAVNav nav = start(new Intent(), 1);
        // Clicking the menu item only records the started intent in the shadow. Settings is then
        // built from that same intent, so any extras the main screen adds still reach
        // SettingsEdit.
        shadowOf(nav).clickMenuItem(R.id.settings);
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(SettingsEdit.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsEdit.class, next).setup().get();
    }

    @Test
    public void dateFormatChoiceShowsLabelAndReachesModel() {
        SettingsEdit settings = open();
        // The summary shows a fixed sample time rendered with the current format, not the pattern
        // text, so a format change is visible by comparing the rendered strings.
        Preference date = settings.getPreferenceScreen().findPreference("date_format");
        assertEquals("31/12/2024 23:59", date.getSummary().toString());
        // what the list dialog does with the row picked: ask the listener, then store the value
        android.preference.ListPreference list = (android.preference.ListPreference) date;
        // The value is stored only when the change listener returns true, just as the list dialog
        // does after a row is picked. A listener that refuses the value therefore leaves the old
        // format in place.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, "yyyy-MM-dd HH:mm")) list.setValue("yyyy-MM-dd HH:mm");
        // Advancing the main looper by 300 ms runs anything the listener posted to it before the
        // model and the summary are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("yyyy-MM-dd HH:mm", AppModel.getInstance().getDateFormat());
        // The same sample time now follows the chosen pattern, with the year first and dashes,
        // which shows the summary is refreshed from the new value.
        assertEquals("2024-12-31 23:59", date.getSummary().toString());
    }

    @Test
    public void timeoutsReachModel() {
        SettingsEdit settings = open();
        // Both timeouts are entered as text, as an edit-text row holds them, and the model reads
        // them back as numbers.
        enter(settings, "socket_timeout", "45");
        enter(settings, "autologout_timeout", "5");
        assertEquals(45, AppModel.getInstance().getSocketTimeoutSeconds());
        assertEquals(5, AppModel.getInstance().getAutoLogoutTimeout());
        // The auto-logout value is in minutes, so 5 becomes 5 × 60 × 1000 = 300000 ms. The long
        // literal makes the last multiplication long.
        assertEquals(5 * 60 * 1000L, AppModel.getInstance().getAutoLogoutMillis());
    }

    @Test
    public void pinLockWarnsAndTakesEffectWithCode() {
        SettingsEdit settings = open();
        // Switching the PIN lock on raises a warning dialog before anything else, and that dialog
        // is picked up as the latest one shown.
        tap(settings, "pinlock_on");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(settings.getString(R.string.msg_warning_use_pin),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // The warning is accepted before the code is entered, in the order a user meets them. Both
        // model checks below rely on the two steps having run.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        enter(settings, "pinlock_code", "1234");
        assertTrue(AppModel.getInstance().isPinLockOn());
        assertEquals("1234", AppModel.getInstance().getPinCode());
    }

    @Test
    public void downloadRootChosenInFileChooserHoldsOfflineFiles() {
        SettingsEdit settings = open();
        tap(settings, "download_root");
        // Tapping the download root starts FileChooser for a result. It is started in folder mode
        // and opened at the model's current offline folder.
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FileChooser.class.getName(), chooser.intent.getComponent().getClassName());
        assertTrue(chooser.intent.getBooleanExtra("folderChooser", false));
        assertEquals(AppModel.getInstance().getOfflineDir(true), chooser.intent.getStringExtra("currentDir"));

        File chosen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chosen");
        // The chooser's OK result is delivered by hand with a path inside the app's files folder,
        // and the tag extra is returned unchanged.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", chosen.getPath()).putExtra("tag", 1));
        // The chosen path becomes the first server's offline folder. The following check shows
        // that accepting the result also creates the folder on disk.
        assertEquals(chosen.getPath(), AppModel.getInstance().getServers().get(0).getLocalPath(true));
        assertTrue(chosen.isDirectory());
    }

    @Test
    public void aboutEntryOpensInfoAndAcknowledgements() {
        SettingsEdit settings = open();
        Preference about = null;
        // The about row is the last row of the flattened root adapter that carries an intent. If
        // no row has one, about stays null and the next line throws.
        for (int i = 0; i < settings.getPreferenceScreen().getRootAdapter().getCount(); i++) {
            Object row = settings.getPreferenceScreen().getRootAdapter().getItem(i);
            if (row instanceof Preference && ((Preference) row).getIntent() != null) about = (Preference) row;
        }
        Intent intent = about.getIntent();
        // Resolving through the package manager checks that the intent leads to a declared
        // activity, instead of reading a component name off the intent.
        ResolveInfo target = settings.getPackageManager().resolveActivity(intent, 0);
        assertEquals(InfoActivity.class.getName(), target.activityInfo.name);

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // The version line is the string resource with "Version " in front of it.
        assertEquals("Version " + info.getString(R.string.version),
                ((TextView) info.findViewById(R.id.build_version)).getText().toString());
        shadowOf(info).clickMenuItem(R.id.mnuAcknowledge);
        Intent ack = shadowOf(info).getNextStartedActivity();
        assertEquals(AcknowledgeActivity.class.getName(), ack.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(AcknowledgeActivity.class, ack).setup().get();
        // Screens.texts gathers the texts on the acknowledgement screen. They are joined and
        // searched for a library credit that the screen must show.
        assertTrue(String.join(" ", Screens.texts(shown.getWindow().getDecorView())).contains("DragSortListView"));
    }
}
