/*
 * Shared test helpers that set up the current account and start LocalBrowser with the same extras
 * its callers send. They also make and read files and work the list rows and dialogs the browser
 * shows. Every dialog helper acts on ShadowDialog.getLatestDialog, so each call must come right
 * after the step that opened the dialog it means. Rows are found by the FSItem file name in the
 * adapter, while the names shown come from Screens.rows. Steps whose effects may come later end
 * with Screens.waitFor, so the next helper sees their outcome.
 */
package info.bralenor.files.local;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.bralenor.files.Activities.LocalBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.dav.FileCommandFactory;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.models.WebDavAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts LocalBrowser as WebDAVNav and RemoteBrowser do, and drives its list and dialogs. */
public final class LocalScreens {
    private LocalScreens() {
    }

    /** Makes the current account (server at url) and returns its local root folder. */
    public static File account(String url) {
        // Set first, before the model is initialized or any local path is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppModel model = AppModel.getInstance();
        // AppModel is a singleton kept across tests, so it is released and set up again on this
        // test's application. Any RuntimeException from the release is ignored, as on the first
        // test.
        try {
            model.release(); // the database of the previous test is gone
        } catch (RuntimeException e) {
            // first test: nothing open
        }
        model.initialize(RuntimeEnvironment.getApplication());
        WebDavAccount account = new WebDavAccount();
        account.setCommonName("Home");
        account.setRootURI(url);
        // The id returned by addServer is stored back on the account before the account is made
        // current.
        account.setId(model.addServer(account));
        model.setCurrentServer(account);
        // Hidden files are turned off and the URI path cleared, so every test starts at the
        // account root with the same listing.
        model.setShowHiddenFiles(false);
        model.setUriPath(null);
        File root = new File(account.getLocalPath(true));
        // FileCommandFactory gets the same absolute root the browser is opened on, so commands and
        // the listing work on one folder.
        FileCommandFactory.getInstance().setPath(root.getAbsolutePath());
        return root;
    }

    /**
     * The extras hold the root's name, its absolute path and the current server's effective URI,
     * so account must have run first. The stl extra is added only when stl is true, as the upload
     * tests pass.
     */
    public static LocalBrowser open(File root, boolean stl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalBrowser.class);
        intent.putExtra("currentFolderName", root.getName());
        intent.putExtra("rootFolder", root.getAbsolutePath());
        intent.putExtra("rootURI", AppModel.getInstance().getCurrentServer().getEffectiveUri());
        if (stl) {
            intent.putExtra("stl", true);
        }
        // setup takes the activity through create, start and resume, so its list is built when it
        // returns.
        return Robolectric.buildActivity(LocalBrowser.class, intent).setup().get();
    }

    public static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // Parent folders are made first, so name may be a path such as dir/sub/x.txt; the text is
        // written as UTF-8 and replaces any file already there.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The file names the list shows, top to bottom. */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (String row : Screens.rows(list)) {
            // Each row text begins with the name followed by " | ", with the bar escaped for the
            // regex, so a row reading "a.txt | ..." yields a.txt.
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }

    /**
     * Matches each adapter item's FSItem file name rather than the row text, and fails with the
     * shown names when nothing matches.
     */
    public static int indexOf(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((FSItem) adapter.getItem(i)).getFileName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed in " + names(list));
    }

    public static void click(ListView list, String name) {
        int i = indexOf(list, name);
        // The same index is passed as position and id, with no row view.
        list.performItemClick(null, i, i);
    }

    /** Ticks the row's check box. */
    public static void check(ListView list, String name) {
        // The row view comes new from getView and is never attached to the list, so the tick
        // counts only if the box updates selection state that the multi-item commands read.
        int i = indexOf(list, name);
        ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.file_selected)).setChecked(true);
    }

    /** Long-presses the row and picks the context menu entry with the given title. */
    public static void menu(ListView list, String name, int titleRes) {
        int i = indexOf(list, name);
        // Calls the long-click listener directly at the row index, then picks the context entry
        // whose text is titleRes resolved in the list's context.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        pickItem(list.getContext().getString(titleRes));
    }

    /** Picks the entry with the given text in the list of the latest dialog. */
    public static void pickItem(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Waits until the dialog's list has an adapter before matching each item's String.valueOf
        // text.
        Screens.waitFor(() -> items.getAdapter() != null);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                // Gives Screens.waitFor one pass after the click, as button does.
                Screens.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " not in the dialog");
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    public static void prompt(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The field is found by walking the dialog's decor view, so any dialog with a text field
        // works.
        edit(dialog.getWindow().getDecorView()).setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    public static void button(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        Screens.waitFor(() -> true);
    }

    /** The first text field under the view. */
    public static EditText edit(View view) {
        // Searches depth first with children in order, and returns null when no EditText is found.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The message of the latest dialog if it is showing, else "". */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog counts as no message, so alerted keeps waiting until an
        // error dialog is actually showing.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** Waits until the latest dialog shows the message. */
    public static boolean alerted(String message) {
        // The whole message must match exactly, and the result of waitFor is returned so tests can
        // assert on it.
        return Screens.waitFor(() -> message.equals(message()));
    }

    /** Waits for the next activity the activity starts. */
    public static Intent started(Activity activity) {
        Intent[] got = new Intent[1];
        // The array keeps the intent inside the lambda, because getNextStartedActivity takes it
        // off the queue and a later call would not return it again.
        Screens.waitFor(() -> (got[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return got[0];
    }
}
