/*
 * Finds WebDAV servers on the local network while the screen is resumed. onResume starts one
 * NsdManager discovery per service type, each with a ServiceListener that remembers its URL
 * scheme. Found services go through the resolveNext queue, and each ResolveListener finish
 * triggers the next resolve. Resolved services become Labels holding a full URL and are added to
 * the list on the UI thread. onPause stops every discovery it started.
 */
package info.bralenor.files.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.adapters.DiscoverAdapter;
import info.bralenor.files.dialogs.ManualServerDialog;
import info.bralenor.files.models.Label;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Lists the WebDAV services announced on the local network (DNS-SD) or takes an address typed in
 * by hand, and returns the chosen one to ServerEdit as extras "name" and "url".
 */
public class DiscoverActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    /**
     * The prefix chooses the scheme in onResume: "_webdavs" gives https, and any other type gives
     * http.
     */
    private static final String[] SERVICE_TYPES = {"_webdav._tcp.", "_webdavs._tcp."};

    private final ArrayList<Label> services = new ArrayList<Label>();
    private final LinkedList<NsdServiceInfo> pending = new LinkedList<NsdServiceInfo>();
    private final ArrayList<ServiceListener> listeners = new ArrayList<ServiceListener>();
    /**
     * Keyed by service name. If the same name is found under both types, the later find overwrites
     * the scheme, and both resolved entries use it.
     */
    private final HashMap<String, String> schemes = new HashMap<String, String>();
    private DiscoverAdapter adapter;
    private NsdManager nsdManager;
    /**
     * True while a resolveService call is outstanding; read and written only under the activity's
     * lock.
     */
    private boolean resolving = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover);
        adapter = new DiscoverAdapter(this, services);
        ListView list = (ListView) findViewById(R.id.discoverList);
        list.setEmptyView(findViewById(R.id.discoverEmpty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDAVNavApp.activityResumed(this);
        for (String type : SERVICE_TYPES) {
            ServiceListener listener = new ServiceListener(type.startsWith("_webdavs") ? "https" : "http");
            // Kept so onPause can stop each one. NsdManager refuses a listener that is already
            // registered, so new ones are made on each resume.
            listeners.add(listener);
            nsdManager.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener);
        }
    }

    @Override
    protected void onPause() {
        for (ServiceListener listener : listeners) {
            try {
                nsdManager.stopServiceDiscovery(listener);
            } catch (IllegalArgumentException e) {
                // discovery had not started
            }
        }
        listeners.clear();
        WebDAVNavApp.activityPaused();
        super.onPause();
    }

    public void onToolClick(View view) {
        ManualServerDialog dialog = new ManualServerDialog(this, "80");
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ManualServerDialog manual = (ManualServerDialog) dialog;
        // The manual entry counts only when accepted with a non-empty URL; its IP text becomes the
        // name.
        if (manual.isAccepted() && manual.getServerUrl().length() > 0) {
            returnServer(manual.getIpText(), manual.getServerUrl());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes services directly, since the adapter was built over this same list.
        Label item = services.get(position);
        returnServer(item.getName(), item.getValue());
    }

    private void returnServer(String name, String url) {
        Intent result = new Intent();
        result.putExtra("name", name);
        result.putExtra("url", url);
        setResult(RESULT_OK, result);
        finish();
    }

    /** NsdManager resolves one service at a time, so found services wait in a queue. */
    private synchronized void resolveNext(NsdServiceInfo found, String scheme) {
        // done passes null to start the next queued resolve without adding anything.
        if (found != null) {
            pending.add(found);
            schemes.put(found.getServiceName(), scheme);
        }
        // For example, if two services are found together, the first starts resolving at once and
        // the second waits in pending until done clears resolving.
        if (!resolving && !pending.isEmpty()) {
            resolving = true;
            nsdManager.resolveService(pending.removeFirst(), new ResolveListener());
        }
    }

    private void addService(NsdServiceInfo info) {
        String path = "/";
        // TXT attributes can only be read from API 21. The "path" bytes become a String in the
        // default charset, so "dav" becomes "/dav".
        if (Build.VERSION.SDK_INT >= 21 && info.getAttributes().get("path") != null) {
            path = new String(info.getAttributes().get("path"));
            if (!path.startsWith("/")) path = "/" + path;
        }
        final Label label = new Label(info.getServiceName());
        label.setValue(String.format("%s://%s:%d%s", schemes.get(info.getServiceName()),
                info.getHost().getHostAddress(), info.getPort(), path));
        // Resolve callbacks arrive off the main thread, while the list and adapter are changed
        // only on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Duplicates are skipped according to Label.equals.
                if (!services.contains(label)) {
                    services.add(label);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class ServiceListener implements NsdManager.DiscoveryListener {
        final String scheme;

        ServiceListener(String scheme) {
            this.scheme = scheme;
        }

        public void onServiceFound(NsdServiceInfo info) {
            resolveNext(info, scheme);
        }

        public void onServiceLost(NsdServiceInfo info) {
        }

        public void onDiscoveryStarted(String type) {
        }

        public void onDiscoveryStopped(String type) {
        }

        public void onStartDiscoveryFailed(String type, int errorCode) {
        }

        public void onStopDiscoveryFailed(String type, int errorCode) {
        }
    }

    private class ResolveListener implements NsdManager.ResolveListener {
        public void onServiceResolved(NsdServiceInfo info) {
            addService(info);
            done();
        }

        public void onResolveFailed(NsdServiceInfo info, int errorCode) {
            done();
        }

        private void done() {
            // resolving is reset under the same lock that resolveNext takes, before resolveNext is
            // called to move on.
            synchronized (DiscoverActivity.this) {
                resolving = false;
            }
            resolveNext(null, null);
        }
    }
}
