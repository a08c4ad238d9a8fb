/*
 * Shows a static information screen with the build version from resources and an options menu
 * whose acknowledge item opens AcknowledgeActivity. Like the other activities, it reports resume
 * and pause to WebDAVNavApp, here after calling super in onPause.
 */
package info.bralenor.files.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;

public class InfoActivity extends AppCompatActivity {
	private final static String TAG = "InfoActivity";
	public final static String NAME = "info.bralenor.info";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		TextView versionView = (TextView) findViewById(R.id.build_version);
		// The version comes from the R.string.version resource with "Version " prepended, so a
		// resource value of 2.1 displays "Version 2.1".
		versionView.setText("Version " + this.getString(R.string.version));
	}

    @Override
    protected void onResume ()
    {
    	super.onResume();
        WebDAVNavApp.activityResumed(this);
    }	    
    
    @Override
    protected void onPause()
    {
    	super.onPause();
        WebDAVNavApp.activityPaused();
    }			
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.info_options, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acknowledge is consumed here, and every other item goes to the superclass so its default
        // handling still applies.
        boolean result = false;
        
        switch (item.getItemId()) {
        case R.id.mnuAcknowledge:
        	startActivity(new Intent(this, AcknowledgeActivity.class));
        	result = true;
        	break;
        default:
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }	
	
}
