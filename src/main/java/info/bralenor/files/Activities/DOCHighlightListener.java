package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.widget.EditText;

class DOCHighlightListener implements DialogInterface.OnClickListener {
    final DOCViewActivity activity;
    final EditText text;

    DOCHighlightListener(DOCViewActivity docViewActivity, EditText editText) {
        this.activity = docViewActivity;
        this.text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The search text sits inside a single-quoted JS string, so each \ is doubled and each '
        // becomes &apos; (search.js turns it back) before the URL is built.
        this.activity.webView.loadUrl(String.format("javascript:webview_HighlightAllOccurencesOfString('%s')", this.text.getText().toString().replace("\\", "\\\\").replace("'", "&apos;")));
    }
}
