package info.bralenor.files.Activities;

import android.view.KeyEvent;
import android.view.View;

class WebBrowserKeyListener
        implements View.OnKeyListener
{
    final WebBrowser browser;

    WebBrowserKeyListener(WebBrowser webBrowser)
    {
        this.browser = webBrowser;
    }

    /**
     * Enter loads the typed address once (on key down) and consumes both of its events; other keys
     * return false so normal editing continues.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        boolean result = true;
        if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
            if (event.getAction()==KeyEvent.ACTION_DOWN) {
                this.browser.loadAddress();
            }
        }
        else {
            result = false;
        }

        return result;
    }
}
