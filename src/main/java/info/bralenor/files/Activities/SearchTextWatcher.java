/*
 * Only afterTextChanged acts. Each edit passes the whole current text, not the changed span, to
 * RemoteBrowser.filterSearchResults, so filtering reruns on every keystroke, including when the
 * field is cleared to empty.
 */
package info.bralenor.files.Activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the remote search results while the user types into the search field.
 */
class SearchTextWatcher implements TextWatcher {
    final RemoteBrowser browser;

    SearchTextWatcher(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.browser.filterSearchResults(s.toString());
    }
}
