/*
 * Edits one WebDAV server account, either a new one or one loaded by the "_id" taken from saved
 * state or the intent extras. The form is tied to the server object both ways: persistFields
 * copies every field into it on pause and before saving state, and populateFields copies it back
 * on each resume. Save validates the URL, fills in a display name when none is given, then adds or
 * updates the account through AppModel and finishes. A discover menu item starts DiscoverActivity,
 * and its name and URL come back through onActivityResult. Wake-on-LAN fields are shown and used
 * only when AppModel reports the feature enabled.
 */
package info.bralenor.files.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerEdit extends AppCompatActivity {

  /**
   * Request code for DiscoverActivity, checked again in onActivityResult.
   */
  private static final int REQUEST_CODE = 1;

  EditText nameField;
  EditText urlField;
  EditText usernameField;
  private EditText passwordField;

  private CheckBox fallbackCheckBox;

  private EditText wolMacField;
  private EditText wolWanIpField;
  private EditText wolWanPortField;

  private AppModel serverManager = null;
  private WebDavAccount server = null;
  /**
   * Null means no "_id" was found in saved state or in the extras.
   */
  private Long serverId;

  /**
   * Dialogs and field updates are posted through this handler to run later on the main thread.
   */
  private Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_edit);
        setTitle(this.getString(R.string.title_new_server));

        nameField = (EditText)this.findViewById(R.id.nameField);
        urlField = (EditText)this.findViewById(R.id.urlField);
        usernameField = (EditText)this.findViewById(R.id.usernameField);
        passwordField = (EditText)this.findViewById(R.id.passwordField);
        fallbackCheckBox = (CheckBox)this.findViewById(R.id.dirTreetFallbackField);

        wolMacField = (EditText)this.findViewById(R.id.wolMac);
        wolWanIpField = (EditText)this.findViewById(R.id.wolWanIP);
        wolWanPortField = (EditText)this.findViewById(R.id.wolWanPort);

        this.serverManager = AppModel.getInstance();

        // With Wake-on-LAN off, the panel is hidden and its three fields are never read or
        // written.
        if (!serverManager.isWolEnabled()) {
            this.findViewById(R.id.wolEditPanel).setVisibility(View.GONE);
        }

        serverManager.initialize(this);

        // Saved state wins over the intent. When extras exist but lack "_id", getLong returns 0,
        // so serverId is 0 rather than null and the update branch runs.
        serverId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("_id");
        if (serverId == null) {
            Bundle extras = getIntent().getExtras();
            serverId = extras != null ? extras.getLong("_id")
                                    : null;
        }

        if (serverId != null) {
            this.setTitle(this.getString(R.string.title_update_server));

            this.server = serverManager.getServer(serverId);
            // An id with no stored server yields a blank account, which saveServer later adds or
            // updates depending on its getId().
            if (this.server == null) {
                this.server = new WebDavAccount();
            }

        } else {
            this.server = new WebDavAccount();

            // set sort order dependent on item count
            int count = AppModel.getInstance().getServers().size();
            server.setSortOrder(count + 1);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.server_edit_options, menu);
        return true;
    }

    private void updateServerHost() {
        String effectiveUri = server.getEffectiveUri();

        String serverName = effectiveUri;
        try {
            URI serverUri = new URI(effectiveUri);
            serverName = serverUri.getHost();

            // try to extract better short names
            Pattern p = Pattern.compile("https?://([a-z0-9-]+).vendor.example");
            Matcher m = p.matcher(effectiveUri);
            // The first non-empty captured label wins.
            while(m.find()) {
                String shortName = m.group(1);
                if (shortName != null && shortName.length() > 0) {
                    serverName = shortName;
                    break;
                }
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (serverName != null && serverName.length() > 0) {
            server.setCommonName(serverName);
        }
    }

    private void saveServer() {
        // A URL of 6 characters or fewer, such as "http:/", is rejected with the invalid-URL
        // dialog and nothing is saved.
        if (urlField.getText().length() > 6) {
            server.setRootURI(urlField.getText().toString());
            // An empty name field makes updateServerHost derive the name from the URL.
            if (nameField.getText().length() > 0) {
                server.setCommonName(nameField.getText().toString());
            } else {
                updateServerHost();
            }

            server.setUsername(usernameField.getText().toString());
            server.setPassword(passwordField.getText().toString());
            server.setDirTreeFallback(fallbackCheckBox.isChecked());

            if (serverManager.isWolEnabled()) {
                server.setWolMac(wolMacField.getText().toString());
                server.setWolWanIp(wolWanIpField.getText().toString());
                server.setWolPort(wolWanPortField.getText().toString());
            }

            // An id of -1 marks an account not yet stored; addServer returns the new id, which is
            // then set on the account.
            if (server.getId() != -1L) {
                this.serverManager.updateServer(this.server);
            } else {
                long serverId = this.serverManager.addServer(server);
                server.setId(serverId);
            }

            this.finish();

        } else {
            handler.post(new InvalidUrlDialogRunnable(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request code with extras updates the fields; the name and URL
        // are applied through a posted runnable.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null && data.getExtras() != null) {
                String name = data.getExtras().getString("name");
                String url = data.getExtras().getString("url");
                handler.post(new ServerFieldsUpdateRunnable(this, name, url));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                Intent intent = new Intent(this, WebDAVNav.class);
                // CLEAR_TOP removes activities stacked above an existing WebDAVNav instance
                // instead of adding another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                handled = true;
                break;

            case R.id.mnuDiscover:
                startActivityForResult(new Intent(this, DiscoverActivity.class), REQUEST_CODE);
                handled = true;
                break;

            case R.id.mnuSave:
                this.saveServer();
                handled = true;
                break;
        }

        // Items not handled here go to the superclass.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void populateFields() {
        // Runs on every resume and overwrites the fields from the account, which persistFields
        // filled on the preceding pause, so typed values come back.
        nameField.setText(server.getCommonName());
        urlField.setText(server.getEffectiveUri());
        usernameField.setText(server.getUsername());
        passwordField.setText(server.getPassword());
        fallbackCheckBox.setChecked(server.getDirTreeFallback());

        if (serverManager.isWolEnabled()) {
            wolMacField.setText(server.getWolMac());
            wolWanIpField.setText(server.getWolWanIp());
            wolWanPortField.setText(server.getWolPort());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The form is copied into the account first; only the id goes into the bundle.
            persistFields();
            outState.putSerializable("_id", serverId);
    }

    @Override
    protected void onPause() {
        // The fields are copied before super.onPause, while the views still hold what the user
        // typed.
        persistFields();

        WebDAVNavApp.activityPaused();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebDAVNavApp.activityResumed(this);

        populateFields();
    }

    private void persistFields() {
        server.setCommonName(nameField.getText().toString());
        // An empty URL field leaves the stored root URI untouched, while every other field is
        // copied even when empty.
        if (urlField.getText().length() > 0) {
            server.setRootURI(urlField.getText().toString());
        }
        server.setUsername(usernameField.getText().toString());
        server.setPassword(passwordField.getText().toString());
        server.setDirTreeFallback(fallbackCheckBox.isChecked());
        if (serverManager.isWolEnabled()) {
            server.setWolMac(wolMacField.getText().toString());
            server.setWolWanIp(wolWanIpField.getText().toString());
            server.setWolPort(wolWanPortField.getText().toString());
        }
    }


}
