/*
 * Shows a fixed layout and does nothing else except report its resume and pause to WebDAVNavApp,
 * handing over itself on resume and nothing on pause, each after the matching super call.
 */
package info.bralenor.files.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;

/**
 * Lists the third-party components the app ships with and their licences.
 */
public class AcknowledgeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acknowledge);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDAVNavApp.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.activityPaused();
    }
}
