/*
 * Controls a media receiver over one socket connection. Each public command sets the shared state
 * field and launches a CommandTask, which sends the matching request off the main thread and calls
 * back onResult. handleResponse then reads state, not the reply, to choose the listener event, so
 * state must still hold the action of the task being answered. After a play, progress, resume or
 * seek reply, a one-shot timer fires 800 ms later and posts requestProgress on handler. Polling
 * therefore keeps itself going until pause, stop, disconnect or a failed request breaks the chain.
 */
package info.bralenor.files.utils.airplay;

import android.os.Handler;

import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.utils.Logger;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;

public class AirPlayClient implements ResultCallback {

    private AirPlayListener listener;
    /**
     * Read by CommandTask when it builds the PlayRequest; playFrom sets it before launching the
     * task.
     */
    Double startPosition = 0.0;
    /**
     * When non-null, CommandTask puts username and password into the play URL as user:password@
     * after the scheme.
     */
    String username = null;
    String password = null;
    private String pendingUrl = null;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the client must be
     * created on a thread that has one; progress requests are posted there.
     */
    Handler handler = new Handler();
    /**
     * Set by CommandTask to the URL with any credentials; non-null is what isLoaded reports.
     */
    String currentUrl = null;
    /**
     * Stays null if the host cannot be resolved; every command then fails with a RuntimeException
     * inside the task and reaches onError.
     */
    AirplayConnection connection = null;
    private PlayerAction state = PlayerAction.NONE;

    // timer for progress updates
    private java.util.Timer progressTimer = null;

    public AirPlayClient(String host) {
        try {

            int port = 7000;
            if(host.startsWith("http")) {
                try {
                    URI uri = new URI(host);
                    host = uri.getHost();
                    if (uri.getPort() > 0) port = uri.getPort();
                } catch (URISyntaxException e) {
                    // On a parse failure, host keeps the whole string for the lookup below.
                    e.printStackTrace();
                }
            }

            connection = new AirplayConnection(InetAddress.getByName(host), port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public void setListener(AirPlayListener listener){
        this.listener = listener;
    }

    public void setCredentials(String username, String password){
        this.username = username;
        this.password = password;
    }

    /**
     * True as soon as a play task starts sending, even if that request then fails; only disconnect
     * clears it.
     */
    public boolean isLoaded() {
        return currentUrl != null;
    }

    public void disconnect() {
        cancelTimer();
        // The socket is reopened by the next send, so commands still work after this.
        if (connection != null) connection.close();
        currentUrl = null;
    }

    public void play(String url) {
        playFrom(url, 0.0);
    }

    public void playFrom(String url, double startPosition) {
        // Only URLs starting with "http" (https included) are accepted; anything else is ignored
        // without a listener call.
        if(url == null || !url.startsWith("http")) {
            return;
        }
        this.startPosition = startPosition;
        state = PlayerAction.PLAY;

        CommandTask play = new CommandTask(this, this);
        play.setAction(state);

        play.execute(new String[]{url});
    }

    public void stop() {
        // Cancelled before sending, so no progress request is started after the stop.
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        CommandTask stop = new CommandTask(this, this);
        state = PlayerAction.STOP;
        stop.setAction(state);
        stop.execute(new String[0]);
    }

    public void requestProgress() {
        CommandTask progress = new CommandTask(this, this);
        state = PlayerAction.PROGRESS;
        progress.setAction(state);
        progress.execute(new String[0]);
    }

    public void pause() {
        CommandTask pause = new CommandTask(this, this);
        state = PlayerAction.PAUSE;
        pause.setAction(state);
        pause.execute(new String[0]);
    }

    public void resume() {
        // The timer is restarted by the resume reply in handleResponse.
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        CommandTask resume = new CommandTask(this, this);
        state = PlayerAction.RESUME;
        resume.setAction(state);
        resume.execute(new String[0]);
    }

    public void seek(int position_in_ms) {
        CommandTask seek = new CommandTask(this, this);
        state = PlayerAction.SEEK;
        seek.setAction(state);
        // Milliseconds become whole seconds by integer division: 90500 gives "90".
        seek.execute(new String[]{String.valueOf(position_in_ms/1000)});
    }

    public void cancelTimer() {
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void startProgressTimer() {
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        progressTimer = new java.util.Timer();
        // Runs once, not repeatedly; the reply handler schedules the next one, and cancelling
        // first keeps at most one pending.
        progressTimer.schedule(new ProgressTimerTask(this), 800);
    }


    @Override
    public void onResult(Object response) {
        // CommandTask always delivers a HashMap, so the cast holds.
        handleResponse((HashMap) response);
    }

    @Override
    public void onMessage(String message) {

    }

    public void handleResponse(HashMap map) {
        switch (state) {
            case PLAY:
                if(listener != null) {
                    listener.onPlay();
                }
                startProgressTimer();
                break;
            case PROGRESS:
                if(listener != null) {
                    // Three entries means status_code, duration and position are all present,
                    // which only a completed progress request produces.
                    if(map != null && map.size() == 3) {
                        listener.onProgress((Double) map.get("duration"), (Double) map.get("position"));
                    } else {
                        // Zeros are reported so the listener still gets an update.
                        listener.onProgress(0.0, 0.0);
                    }
                }
                startProgressTimer();
                break;
            case PAUSE:
                if(listener != null) {
                    listener.onPause();
                }
                cancelTimer();
                break;
            case RESUME:
                // continue progress
                startProgressTimer();

                if(listener != null) {
                    listener.onResume();
                }
                break;
            case SEEK:
                // continue progress
                startProgressTimer();
                break;
            case STOP:
                if(listener != null) {
                    listener.onStop();
                }
                // No timer restart here, so polling ends after stop.
                break;
            case NONE:
            default:
                break;
        }
    }

    @Override
    public void onError(int statusCode, String error) {
        // The listener is not told, and no timer is restarted, so a failed progress request ends
        // polling.
        Logger.error("AirPlay", "Request failed: " + error);

    }
}
