package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.widget.EditText;

class GenericHighlightListener  implements DialogInterface.OnClickListener {
    final GenericViewActivity activity;
    final EditText text;

    GenericHighlightListener(GenericViewActivity genericViewActivity, EditText editText)
    {
        this.activity = genericViewActivity;
        this.text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The search text sits inside a single-quoted JS string, so each \ is doubled and each ' is
        // replaced with &apos; (search.js turns it back) before the javascript: URL is built.
        this.activity.webView.loadUrl(String.format("javascript:webview_HighlightAllOccurencesOfString('%s')", this.text.getText().toString().replace("\\", "\\\\").replace("'", "&apos;")));
    }
}
