/*
 * This watcher only sets TextEditActivity.modified to true and never back. It compares nothing, so
 * an edit that restores the original text still leaves the flag set.
 */
package info.bralenor.files.Activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the editor's text as modified on any change.
 */
class TextEditWatcher implements TextWatcher {
    final TextEditActivity activity;

    TextEditWatcher(TextEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.modified = true;
    }
}
