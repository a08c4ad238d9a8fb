/*
 * Pages through images given as a list of URLs or local paths in the "urls" intent extra, using a
 * ViewPager. The title follows the file name of the current page. The options menu offers a delete
 * guarded by a confirmation dialog and an EXIF info dialog for the image on screen. When a delete
 * command reports success, the entry in pendingDeleteUrl is removed and the pager and title are
 * refreshed. Once the list is empty, updateTitle closes the activity. Command errors appear in a
 * dialog unless the activity is finishing.
 */
package info.bralenor.files.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dialogs.InfoDialog;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.dav.commands.CommandListener;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.WebImageView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("unused")
public class SlideShowActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, CommandListener, CommandCallback {

    public static final String TAG = "SlideShowActivity"; //$NON-NLS-1$

    Context context;

    /**
     * Replaced by the "urls" extra when the intent has extras; if that key is absent it becomes
     * null, which updateTitle treats like an empty list.
     */
    ArrayList<String> urls = new ArrayList<String>();

    private SlideShowPagerAdapter pagerAdapter = null;

    private DefaultHttpClient httpClient = null;

    ViewPager viewPager = null;

    int viewWidth = 512;

    int viewHeight = 512;

    DavClient davClient = DavClient.getInstance();

    private RequestData requestSession = new RequestData();

    /**
     * Set to null once a delete result has been applied, so a repeated delete result removes
     * nothing.
     */
    String pendingDeleteUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slideshow);

        this.context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            urls = extras.getStringArrayList("urls");
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Page changes call back into this activity, and updateTitle runs on each scroll step.
        viewPager.setOnPageChangeListener(this);

        pagerAdapter = new SlideShowPagerAdapter(this);

        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        Display display = getWindowManager().getDefaultDisplay();
        // Replaces the 512 defaults with the display's width and height in pixels.
        this.viewWidth = display.getWidth();
        this.viewHeight = display.getHeight();

    }

    @Override
    public void onResume() {

        super.onResume();

        WebDAVNavApp.activityResumed(this);

        // The title is recomputed on every resume, so it matches the page the pager restores.
        updateTitle();

    }

    @Override
    protected void onPause() {
        super.onPause();

        WebDAVNavApp.activityPaused();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and re-inflated each time it is prepared, so items are not added
        // twice on top of those from onCreateOptionsMenu.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.slideshow_options, menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.slideshow_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays false for item ids not handled here.
        boolean ret = false;

        switch (item.getItemId()) {

            case R.id.imageDelete:

                AlertDialog alertDialog = new AlertDialog.Builder(
                        SlideShowActivity.this, R.style.AlertDialogStyle)
                        .create();

                alertDialog.setTitle(getString(R.string.title_confirmation));
                alertDialog.setMessage(getString(R.string.msg_sure_delete_resource));
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                // Deleting happens only through SlideShowDeleteListener; the negative button just
                // dismisses.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.button_delete),
                        new SlideShowDeleteListener(this));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.button_cancel),
                        new SlideShowDismissListener(this));

                alertDialog.show();

                ret = true;

                break;

            case R.id.imageInfo:
                // The page index also indexes urls, since the pager pages follow that list.
                int currentPage = viewPager.getCurrentItem();

                String url = urls.get(currentPage);

                // The pager holds at most two pages; pick the one showing the current url
                WebImageView imgview = (WebImageView) viewPager.getChildAt(0);

                // Compares the child's source with the current url; if the first child shows a
                // different image, the second child is used instead.
                if (imgview.getCurrentSource().compareTo(url) != 0) {
                    imgview = (WebImageView) viewPager.getChildAt(1);
                }

                // No dialog is shown while the view has no EXIF items.
                if (imgview.getItems() != null) {

                    new InfoDialog(this, this
                            .getString(R.string.title_exifinfo),
                            imgview.getItems()).show();
                }

                ret = false;
                break;

        }

        return ret;

    }

    @Override
    public void onCommandResult(String command, Object result) {

        // The remote delete command and the local file delete command are handled the same way.
        if (command.equals("kDAVDeleteResourceCommand")) {
            Toast.makeText(SlideShowActivity.this,
                    getString(R.string.resource_deleted),
                    Toast.LENGTH_SHORT).show();

            // Removing the url and notifying the adapter drops the page. updateTitle then either
            // shows the new current file name or finishes when nothing is left.
            if (pendingDeleteUrl != null) {
                urls.remove(pendingDeleteUrl);
                pendingDeleteUrl = null;
                pagerAdapter.notifyDataSetChanged();
                updateTitle();
            }
        } else if (command.equals("kFILEDeleteCommand")) {
            Toast.makeText(SlideShowActivity.this,
                    getString(R.string.resource_deleted),
                    Toast.LENGTH_SHORT).show();

            if (pendingDeleteUrl != null) {
                urls.remove(pendingDeleteUrl);
                pendingDeleteUrl = null;
                pagerAdapter.notifyDataSetChanged();
                updateTitle();
            }
        }

    }

    @Override
    public void onCommandError(String command, int httpStatus, Object errors) {

        // Skips the dialog while the activity is finishing, when its window may no longer be there
        // to show it.
        if (!isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    SlideShowActivity.this, R.style.AlertDialogStyle)
                    .create();

            alertDialog.setTitle(getString(R.string.title_error));
            // The error payload is cast to String, so callers must pass the message text.
            alertDialog.setMessage((String) errors);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.button_ok),
                    new SlideShowDismissListener(this));
            alertDialog.show();

        }
    }

    @Override
    public void onCommandStarted(String command, Object result) {

    }

    @Override
    public void onCommandFinished(String command, Object result) {

    }

    /**
     * Derives the title from the current url. Entries starting with "http" go through
     * getFileNameFromUrl, and others, such as "/sdcard/a.jpg", go through getFileNameFromPath. An
     * empty or null list finishes the activity, which is how the slideshow closes after its last
     * image is deleted.
     */
    private void updateTitle() {

        final int currentPage = viewPager.getCurrentItem();
        if (urls != null && urls.size() > 0) {

            String url = urls.get(currentPage);
            // An empty or null entry leaves the previous title unchanged.
            if (url != null && url.length() > 0) {
                if (url.startsWith("http")) {
                    setTitle(StringUtil.getFileNameFromUrl(url));
                } else {
                    setTitle(StringUtil.getFileNameFromPath(url));
                }
            }
        } else {
            finish();
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

        // Running on every scroll step keeps the title in step with the page during a swipe;
        // onPageSelected does nothing.
        updateTitle();

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int position) {

    }

}
