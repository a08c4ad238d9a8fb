/*
 * Handles the positive button of a create-item chooser by reading which row of its single-choice
 * list is checked and opening a name prompt tagged with either the folder or the file creation
 * command, with the browser passed as the prompt's owner.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import info.bralenor.files.R;
import info.bralenor.files.views.PromptDialog;

class CreateItemClickListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    final AlertDialog dialog;

    CreateItemClickListener(final LocalBrowser browser, final AlertDialog dialog) {
        this.browser = browser;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int id) {
        // Row 0 means folder and row 1 means file; with nothing checked the position is
        // ListView.INVALID_POSITION (-1) and no prompt opens.
        int position = dialog.getListView().getCheckedItemPosition();

        if (position == 0) {
            PromptDialog dialog = new PromptDialog(browser, browser, "kFILECreateFolderCommand", browser.getString(R.string.title_new_folder), browser.getString(R.string.msg_new_folder));
            dialog.setHint(browser.getString(R.string.title_new_folder));
            // The field starts empty so only the hint shows.
            dialog.setInputText("");
            dialog.setPositiveButtonText(browser.getString(R.string.button_create));
            dialog.show();
        } else if (position == 1) {
            PromptDialog dialog = new PromptDialog(browser, browser, "kFILECreateFileCommand", browser.getString(R.string.title_new_file), browser.getString(R.string.msg_new_file));
            dialog.setHint(browser.getString(R.string.title_new_file));
            dialog.setInputText("");
            dialog.setPositiveButtonText(browser.getString(R.string.button_create));
            dialog.show();
        }
    }
}
