/*
 * When the search field's focus changes, makes sure the browser's SearchUtil exists and has the
 * browser's current root directory loaded.
 */
package info.bralenor.files.Activities;

import android.view.View;

import info.bralenor.files.utils.SearchUtil;

class RemoteBrowserFocusListener implements View.OnFocusChangeListener {

    final RemoteBrowser browser;

    RemoteBrowserFocusListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // SearchUtil is created lazily on the first focus gain, with the browser registered as its
        // listener.
        if(this.browser.searchUtil == null && hasFocus) {
            this.browser.searchUtil = new SearchUtil(this.browser);
            this.browser.searchUtil.listener = this.browser;
        }

        String searchPath = this.browser.searchUtil.getPath();
        // A null path, or one that differs from rootURI, triggers a reload; when the two match,
        // the loaded directory is reused.
        if (searchPath == null || searchPath.compareTo(this.browser.rootURI) != 0) {
            this.browser.searchUtil.loadDirectory(this.browser.rootURI);
        }
    }
}
