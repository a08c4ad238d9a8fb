/*
 * Handles a tap in RemoteBrowser's search results. It hides the soft keyboard, moves the browser
 * to the folder holding the tapped item while marking that item, closes search and queues
 * ClearSearchRunnable.
 */
package info.bralenor.files.Activities;

import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.StringUtil;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final RemoteBrowser browser;

    SearchItemClickListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // A null item still hides the keyboard and closes search, but changes no path.
        FSItem item = (FSItem) parent.getItemAtPosition(i);
        String name = null;
        String path = null;
        if (item != null) {
            name = item.getFileName();
            path = item.getDavUri();
        }
        // The keyboard is hidden by the search field's window token, the window the input is
        // attached to.
        InputMethodManager imm = (InputMethodManager) this.browser.getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.browser.searchField.getWindowToken(), 0);
        // Opens the item's parent folder; selectedPath is set first, so it is in place when the
        // path changes.
        if (name != null) {
            // selectedPath gets only the file name; the folder comes from the parent of the item's
            // DAV URI, set as the request source.
            this.browser.appModel.selectedPath = name;
            this.browser.requestData.setSource(StringUtil.getParentPath(path));
            this.browser.loadDirectory();
        }
        this.browser.closeSearch();
        // Clearing is posted so it runs after closeSearch and this click handler finish.
        this.browser.getListView().post(new ClearSearchRunnable(this));
    }
}
