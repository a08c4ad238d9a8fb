/*
 * Runs one player command against its owner's connection on an AsyncTask background thread, then
 * reports back through the ResultCallback on the UI thread. performRequest picks the request from
 * the action set before execute and reads and writes owner fields directly. It returns a HashMap
 * with status_code and, for progress, duration and position. A RuntimeException from the send
 * marks the task failed and cancels it, so AsyncTask calls onCancelled instead of onPostExecute.
 */
package info.bralenor.files.utils.airplay;

import android.os.AsyncTask;

import info.bralenor.files.callback.ResultCallback;

import java.util.HashMap;

class CommandTask extends AsyncTask {
    final AirPlayClient owner;
    private Exception error = null;
    private boolean failed = false;
    private int errorCode = 0;
    /**
     * Defaults to PLAY if setAction is never called.
     */
    private PlayerAction action = PlayerAction.PLAY;
    private ResultCallback listener;

    public CommandTask(AirPlayClient airPlayClient, ResultCallback listener) {
        owner = airPlayClient;
        this.listener = listener;
    }

    public void setAction(PlayerAction action) {
        this.action = action;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // it is executing on the threads
        return performRequest((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((HashMap) o);
    }

    protected void deliverResult(HashMap response) {
        if(failed || isCancelled()){
            listener.onError(errorCode, error != null? error.getMessage() : "");
            return;
        }

        listener.onResult(response);
    }

    @Override
    protected void onCancelled() {
        if(listener != null){
            // Reaches the client's onError with the message of the caught exception.
            String msg = error != null ? error.getMessage() : "Unknown error";
            listener.onError(errorCode, msg);
        }
    }

    private Double parseDuration(String s) {
        // A missing value counts as 0.0; a non-numeric one throws NumberFormatException, which
        // performRequest catches as a failure.
        return s != null ? Double.valueOf(s): Double.valueOf(0.);
    }

    protected HashMap performRequest(String... params) {
        AirplayResponse response = null;
        HashMap<String, Object> result = new HashMap<String, Object>();

        try {
            if (action == PlayerAction.PLAY) {

                String url = params[0];

                if (owner.username != null) {
                    url = url.replace("https://", String.format("https://%s:%s@", owner.username, owner.password))
                            .replace("http://", String.format("http://%s:%s@", owner.username, owner.password));
                }
                // Stored before sending, so isLoaded turns true even if the send then fails.
                owner.currentUrl = url;
                response = owner.connection.send(new PlayRequest(url, owner.startPosition));

            } else if (action == PlayerAction.PROGRESS) {

                // A GET scrub with no position asks the receiver for duration and position.
                response = owner.connection.send(new ScrubRequest());
                result.put("duration", parseDuration((String) response.getParameters().get("duration")));
                result.put("position", parseDuration((String) response.getParameters().get("position")));

            } else if (action == PlayerAction.PAUSE) {
                // rate = pause
                response = owner.connection.send(new RateRequest(0.));

            } else if (action == PlayerAction.RESUME) {
                // rate = play
                response = owner.connection.send(new RateRequest(1.));
            }else if(action == PlayerAction.SEEK){

                Integer pos = Integer.valueOf(params[0]);
                // The seconds are widened to double, so 90 is sent as "position=90.0".
                response = owner.connection.send(new ScrubRequest(pos));

            } else if(action == PlayerAction.STOP){
                response = owner.connection.send(new StopRequest());
            }

            // For NONE no request is sent, so response is null and the resulting exception is
            // handled as a failure.
            result.put("status_code", response.getStatusCode());
        }catch (RuntimeException e){
            failed = true;
            this.error = e;
            // Cancelling from inside doInBackground makes AsyncTask call onCancelled, which
            // carries the error, instead of onPostExecute.
            this.cancel(true);
        }
        return result;
    }

    public boolean isFailed() {
        return failed;
    }

    public Exception getError() {
        return error;
    }
}
