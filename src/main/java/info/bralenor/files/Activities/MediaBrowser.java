/*
 * Plays one video fullscreen in landscape, either locally in a CustomVideoView or by handing the
 * stream to an AirPlay server or a Cast receiver. onCreate reads the media path and optional
 * credentials from the intent extras, feeds the view according to DavClient.authScheme, and
 * prepares the MediaController and the Cast route selector. The activity also implements
 * MediaPlayerControl, so after the AirPlay menu item rebinds the controller to it, start, pause
 * and seekTo go to airPlayClient when one exists and otherwise to the Cast client. The playing,
 * paused, savedPosition and duration fields carry playback state between these paths. onStop and
 * onDestroy tear down AirPlay and Cast.
 */
package info.bralenor.files.Activities;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.utils.Base64Util;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.utils.airplay.AirPlayClient;
import info.bralenor.files.views.CustomVideoView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class MediaBrowser extends AppCompatActivity implements MediaController.MediaPlayerControl {

    /**
     * Filled from the "mediaPath" extra; a value starting with "http" is parsed as a stream URI
     * and also enables the Cast menu button, while anything else goes to setVideoPath.
     */
    private String mediaPath = null;

    /**
     * Set only when the extras contain "username"; the password is read in the same step, and both
     * feed the Basic header and the AirPlay credentials.
     */
    private String username = null;

    private String password = null;

    CustomVideoView videoView = null;

    AirPlayClient airPlayClient = null;

    MediaController mediaController = null;

    /**
     * toggleCastPlayback uses this to choose between pause and play, and isPlaying reports it;
     * both menu switches reset it to false.
     */
    Boolean playing = false;

    /**
     * When true, start resumes the current remote playback instead of starting again from
     * savedPosition; pause sets it and start clears it.
     */
    Boolean paused = false;

    /**
     * Position in milliseconds, captured from the local view when switching to AirPlay and updated
     * by seekTo and by getCurrentPosition while a Cast client exists; it seeds the AirPlay start
     * fraction and the local resume point.
     */
    int savedPosition = 0;

    int duration = 0;

    int samePositionCount = 0;

    private int lastRequestCode = -1;

    /**
     * Holds at most one pending delayed seek, because each seekTo and stopAirPlay cancel the
     * previous timer before anything new is scheduled.
     */
    private Timer seekTimer = null;

    /**
     * Decides which of the two mode-switch menu items onCreateOptionsMenu removes.
     */
    PlaybackTarget playerMode = PlaybackTarget.LOCAL;

    private AppModel settings = null;

    private MediaRouter mediaRouter;

    CastDevice castDevice;

    private MediaRouteSelector routeSelector;

    /**
     * toggleCastPlayback only sends commands while this is true; releaseCast clears it.
     */
    boolean castConnected;

    GoogleApiClient apiClient;

    boolean castConnecting = false;

    /**
     * start loads media on the receiver only when this is true, and releaseCast stops the receiver
     * application only when it is true.
     */
    boolean castSessionStarted = false;

    private MediaRouter.Callback routerCallback;

    private Cast.Listener castListener;

    RemoteMediaPlayer remoteMediaClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_browser);
        // The shared model supplies the AirPlay server address used here and again in the options
        // menu.
        settings = AppModel.getInstance();
        // переход в полноэкранный режим
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoView = (CustomVideoView) findViewById(R.id.VideoView);
        videoView.setPlaybackListener(new ActionBarVisibilityListener(MediaBrowser.this));
        if (mediaPath == null) {
            if (null != getIntent()) {
                if (null != getIntent().getExtras()) {
                    Bundle args = getIntent().getExtras();
                    mediaPath = args.getString("mediaPath");
                    if (args.containsKey("username")) {
                        username = args.getString("username");
                        password = args.getString("password");
                    }
                }
            }
        }
        // A client is created only for a non-empty server address, and its mere presence makes
        // start, pause and seekTo prefer AirPlay over Cast.
        if (settings.getAirplayServer() != null && settings.getAirplayServer().length() > 0) {
            airPlayClient = new AirPlayClient(settings.getAirplayServer());
            airPlayClient.setListener(new PlaybackStateListener(MediaBrowser.this));
        }
        // The controller starts out driving the local view; choosing AirPlay later rebinds it to
        // this activity.
        mediaController = new MediaController(MediaBrowser.this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(findViewById(R.id.VideoView));
        if (mediaPath.startsWith("http")) {
            Uri uri = Uri.parse(mediaPath);
            // DavClient.authScheme selects the stream mode. AUTH_BASIC sends the stored
            // credentials as a Basic Authorization header, AUTH_NONE plays without headers, and
            // any other value shows a dialog with only a cancel button instead of loading the
            // video.
            if (DavClient.authScheme == DavClient.AUTH_BASIC) {
                try {
                    // Basic auth credentials are passed as request headers
                    Method setVideoURI = videoView.getClass().getMethod("setVideoURI", new Class[]{Uri.class, Map.class});
                    if (setVideoURI != null) {
                        Map<String, String> map = new HashMap<String, String>();
                        final String credentials = username + ":" + password;
                        // The header value is "Basic " plus the Base64 of the UTF-8 bytes of
                        // "username:password", so for "u" and "p" the encoded text is the three
                        // bytes of "u:p".
                        map.put("Authorization", "Basic " + Base64Util.encode(credentials.getBytes("UTF-8")));
                        setVideoURI.invoke(videoView, uri, map);
                    } else {
                        videoView.setVideoURI(uri);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (DavClient.authScheme == DavClient.AUTH_NONE) {
                videoView.setVideoURI(uri);
            } else {
                String message = getString(R.string.msg_video_stream_basic_auth_only);
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
                alertDialog.setTitle(getString(R.string.title_confirmation));
                alertDialog.setMessage(message);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new MediaBrowserFinishListener(this));
                alertDialog.show();
            }
        } else {
            videoView.setVideoPath(mediaPath);
        }
        videoView.setOnPreparedListener(new MediaBrowserPreparedListener(this));
        // Must run before onResume, which registers routerCallback with mediaRouter and
        // routeSelector.
        setupCastRouter();
    }

    /**
     * Only builds the selector and callback. The callback is registered in onResume and removed in
     * onPause.
     */
    private void setupCastRouter() {
        // Инициализация MediaRouter
        mediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Конфигурация MediaRouter
        routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845"))
                .build();
        // Инициализация слушателя событий Cast устройств
        routerCallback = new MediaRouteCallback(this);
    }

    /**
     * connectCast passes castListener into the Cast options, so this has to run before a
     * connection is made.
     */
    final void initCastCallback() {
        castListener = new MediaBrowserCastListener(this);
    }

    /**
     * Creates a fresh client with its status and metadata listeners. releaseCast sets
     * remoteMediaClient to null, so this must run again before loadCastMedia or pause touch it.
     */
    final void initCastClient() {
        remoteMediaClient = new RemoteMediaPlayer();
        remoteMediaClient.setOnStatusUpdatedListener(new CastStatusUpdater(this));
        remoteMediaClient.setOnMetadataUpdatedListener(new MediaBrowserCastMetadataListener(this));
    }

    /**
     * Sends the opposite of the current state, pause while playing and play otherwise, and does
     * nothing without a client or a connected session.
     */
    private void toggleCastPlayback() {
        if(remoteMediaClient != null) {
            if (castConnected) {
                if (playing) {
                    remoteMediaClient.pause(apiClient);
                } else {
                    remoteMediaClient.play(apiClient);
                }
            }
        }
    }

    /**
     * Builds movie metadata titled with the decoded file name and loads mediaPath as a buffered
     * "video/mp4" stream with autoplay on; the result goes to CastSessionStatusListener, and any
     * exception, including one from a null remoteMediaClient, is dropped.
     */
    final void loadCastMedia() {
        MediaMetadata mediaMetadata =
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, StringUtil.getDecodedFileName(mediaPath));
        MediaInfo mediaInfo =
                new MediaInfo.Builder(mediaPath)
                        .setContentType("video/mp4")
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setMetadata(mediaMetadata).build();
        try {
            remoteMediaClient.load(apiClient, mediaInfo, true).setResultCallback(new CastSessionStatusListener(this));
        } catch (Exception e) { /* ignore */ }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDAVNavApp.activityResumed(this);
        // Active scanning for Cast routes runs only while the activity is in the foreground.
        mediaRouter.addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    @Override
    protected void onPause() {
        WebDAVNavApp.activityPaused();
        // The router callback is removed on every pause; onResume adds it again.
        mediaRouter.removeCallback(routerCallback);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends remote playback; onDestroy calls releaseCast again, which then
        // finds apiClient null and only clears castDevice and castConnected.
        stopAirPlay();
        releaseCast();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        releaseCast();
        super.onDestroy();
    }

    /**
     * Cancels any pending seek and detaches the listener so AirPlay callbacks no longer reach the
     * activity, disconnecting only a loaded client; the client object itself is kept so the
     * AirPlay menu item can reuse it.
     */
    private void stopAirPlay() {
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        if (airPlayClient != null) {
            airPlayClient.setListener(null);
            if (airPlayClient.isLoaded()) {
                airPlayClient.disconnect();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops and disconnects a loaded AirPlay session before finishing, and the key is
        // still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (airPlayClient != null && airPlayClient.isLoaded()) {
                airPlayClient.stop();
                airPlayClient.disconnect();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the activity brings the playback controls back.
        mediaController.show();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu resource depends on whether an AirPlay server is configured.
        if (AppModel.getInstance().getAirplayServer() != null && AppModel.getInstance().getAirplayServer().length() > 0) {
            inflater.inflate(R.menu.video_options, menu);
        } else {
            inflater.inflate(R.menu.standard_video_options, menu);
        }
        // Removing the item for the current mode leaves only the switch to the other mode.
        if (playerMode == PlaybackTarget.AIRPLAY) {
            menu.removeItem(R.id.playOnAirPlay);
        } else {
            menu.removeItem(R.id.playLocal);
        }
        // The Cast button is offered only for http paths, because the receiver has to fetch
        // mediaPath itself.
        if (mediaPath != null && mediaPath.startsWith("http")) {
            MediaRouteActionProvider mediaRouteActionProvider =
                    (MediaRouteActionProvider) MenuItemCompat.getActionProvider(
                            menu.findItem(R.id.media_route_menu_item));
            mediaRouteActionProvider.setRouteSelector(routeSelector);
        } else {
            menu.removeItem(R.id.media_route_menu_item);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.playOnAirPlay:
                playerMode = PlaybackTarget.AIRPLAY;
                // "Play on this device" (stopAirPlay) cleared the client's listener: set it again.
                if (airPlayClient != null) {
                    airPlayClient.setListener(new PlaybackStateListener(MediaBrowser.this));
                }
                // Position and duration are taken from the local view before it is detached, since
                // start uses them to compute where AirPlay begins.
                savedPosition = videoView.getCurrentPosition();
                duration = videoView.getDuration();
                videoView.setMediaController(null);
                mediaController.setMediaPlayer(this);
                mediaController.show();
                if (DavClient.authScheme == DavClient.AUTH_BASIC) {
                    if (airPlayClient != null) {
                        airPlayClient.setCredentials(username, password);
                    }
                } else if (DavClient.authScheme == DavClient.AUTH_NONE) {
                    if (airPlayClient != null) {
                        airPlayClient.setCredentials(null, null);
                    }
                } else {
                    String message = getString(R.string.msg_video_stream_basic_auth_only);
                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
                    alertDialog.setTitle(getString(R.string.title_confirmation));
                    alertDialog.setMessage(message);
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new MediaBrowserFinishListener(this));
                    alertDialog.show();
                }
                // start then either resumes (if paused is still set) or plays from savedPosition.
                playing = false;
                mediaController.setEnabled(true);
                start();
                // Rebuilding the menu swaps the AirPlay and local items according to the new
                // playerMode.
                supportInvalidateOptionsMenu();
                break;
            // Returning to local playback seeks to savedPosition, which seeks made during AirPlay
            // have kept up to date.
            case R.id.playLocal:
                stopAirPlay();
                playerMode = PlaybackTarget.LOCAL;
                paused = false;
                playing = false;
                videoView.setMediaController(mediaController);
                videoView.setVisibility(View.VISIBLE);
                mediaController.setMediaPlayer(videoView);
                if (savedPosition > 0) {
                    videoView.seekTo(savedPosition);
                }
                mediaController.show();
                supportInvalidateOptionsMenu();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void start() {
        // A paused session is resumed on AirPlay, or on Cast when the API client is connected;
        // with no connection the Cast path connects first instead of playing.
        if (paused) {
            if (airPlayClient != null) {
                airPlayClient.resume();
            } else if (mediaRouter != null) {
                if (apiClient != null && apiClient.isConnected()) {
                    remoteMediaClient.play(apiClient);
                } else {
                    connectCast();
                }
            }
        } else {
            if (airPlayClient != null) {
                if (savedPosition > 0) {
                    // AirPlay takes the start point as a fraction of the length; for example 30000
                    // ms of 120000 ms gives 0.25.
                    double startTime = (double) savedPosition / (double) duration;
                    airPlayClient.playFrom(mediaPath, startTime);
                } else {
                    airPlayClient.playFrom(mediaPath, 0.0);
                }
            } else if (mediaRouter != null && castSessionStarted) {
                loadCastMedia();
            }
        }
        paused = false;
        if (mediaController.isShowing()) {
            mediaController.show(500);
        }
        // After starting, the controller and the action bar are hidden; pause shows the action bar
        // again.
        mediaController.hide();
        getSupportActionBar().hide();
    }

    @Override
    public void pause() {
        // Commands are forwarded only if not already paused, so repeated pause calls send nothing
        // new; AirPlay takes precedence over Cast.
        if (!paused && airPlayClient != null) {
            airPlayClient.pause();
        } else if (!paused && mediaRouter != null) {
            remoteMediaClient.pause(apiClient);
        }
        paused = true;
        if (mediaController.isShowing()) {
            mediaController.show(500);
        }
        getSupportActionBar().show();
    }

    @Override
    public int getDuration() {
        // The Cast client's stream duration, a long in milliseconds, is narrowed to int and
        // cached; without a client the value captured from the local view is returned.
        if (remoteMediaClient != null) {
            duration = (int)remoteMediaClient.getStreamDuration();
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        // Same pattern as getDuration: the Cast client's approximate position refreshes the cache,
        // otherwise the last saved value is returned.
        if (remoteMediaClient != null) {
            savedPosition = (int)remoteMediaClient.getApproximateStreamPosition();
        }
        return savedPosition;
    }

    @Override
    public void seekTo(int position) {
        Logger.debug("SEEK", "Pos: " + String.valueOf(position));
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        if (airPlayClient != null) {
            airPlayClient.stop();
            seekTimer = new Timer();
            seekTimer.schedule(new DelayedAirPlaySeekTask(this, position), 1500);
            // Updated at once, so controller queries report the target before the delayed task
            // runs.
            savedPosition = position;
        } else if (mediaRouter != null) {
            seekTimer = new Timer();
            seekTimer.schedule(new DelayedCastSeekTask(this, position), 500);
            savedPosition = position;
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        // Reporting 0 means the controller shows no buffered range.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // Both seek checks use the cached position and duration, so seeking forward is refused
        // when duration is still 0.
        return savedPosition > 0;
    }

    @Override
    public boolean canSeekForward() {
        return savedPosition < duration;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Builds a new GoogleApiClient for whatever castDevice and castListener currently hold;
     * connect returns immediately and the outcome arrives through CastConnectionCallbacks or
     * CastConnectionFailedListener.
     */
    final void connectCast() {
        Cast.CastOptions.Builder apiOptionsBuilder
                = Cast.CastOptions.builder(castDevice, castListener);
        CastConnectionCallbacks connectionCallbacks = new CastConnectionCallbacks(this);
        CastConnectionFailedListener connectionFailedListener =
                new CastConnectionFailedListener(this);
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Cast.API, apiOptionsBuilder.build())
                .addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(connectionFailedListener)
                .build();
        apiClient.connect();
    }

    /**
     * If the hint says the receiver application is no longer running, everything is released;
     * otherwise the remote player is registered again as the message handler for its namespace,
     * ignoring IOException and a null client.
     */
    final void restoreCastSession(Bundle hint) {
        if (hint != null && hint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
            releaseCast();
        } else {
            try {
                Cast.CastApi
                        .setMessageReceivedCallbacks(apiClient, remoteMediaClient.getNamespace(), remoteMediaClient);
            } catch (IOException | NullPointerException e) { /* ignore */ }
        }
    }

    /**
     * The receiver application is stopped and the message callbacks removed while the connection
     * is still open, and only then is it disconnected; remoteMediaClient is nulled only when a
     * session had started.
     */
    final void releaseCast() {
        if (apiClient != null) {
            if (castSessionStarted) {
                try {
                    Cast.CastApi.stopApplication(apiClient);
                    if (remoteMediaClient != null) {
                        Cast.CastApi.removeMessageReceivedCallbacks(apiClient, remoteMediaClient.getNamespace());
                        remoteMediaClient = null;
                    }
                } catch (IOException e) { /* ignore */ }
                castSessionStarted = false;
            }
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
            apiClient = null;
        }
        castDevice = null;
        castConnected = false;
    }
}
