/*
 * Inflates a menu resource into a PopupMenu only to read its items, keeps the visible ones in
 * order, and lists their titles in an AlertDialog whose item index maps straight back to that kept
 * list. onClick reads the listener and data fields at the moment of the click, so setListener and
 * setData must be called before the user picks.
 */
package info.bralenor.files.utils.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import info.bralenor.files.R;

import java.util.ArrayList;

/**
 * Shows the items of a menu resource as a list dialog and reports the chosen item, with the
 * stored data (the row position), to the listener.
 */
public class ContextMenuDialog implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
    private ContextMenuListener listener = null;
    private Object data = null;

    public ContextMenuDialog(Activity activity, int menuRes) {
        this.activity = activity;
        // The PopupMenu and its detached anchor View serve only as a Menu to inflate into; nothing
        // here shows them.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are dropped, so dialog positions count visible items only: with A,
            // hidden B and C, position 1 is C.
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
    }

    public void setListener(ContextMenuListener listener) {
        this.listener = listener;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void show() {
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setTitle(R.string.title_actions)
                .setItems(titles, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // After dismissing, a missing listener or an index outside the kept items leaves the
        // choice unreported.
        if (listener != null && which >= 0 && which < items.size()) {
            listener.onMenuItemSelected(items.get(which), data);
        }
    }
}
