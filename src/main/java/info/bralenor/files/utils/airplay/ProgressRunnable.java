/*
 * Takes the progress poll off the Timer thread and runs it on the client's Handler thread.
 */
package info.bralenor.files.utils.airplay;

// Requests progress on the handler's thread once the timer fires
class ProgressRunnable implements Runnable {
    private final ProgressTimerTask task;

    ProgressRunnable(ProgressTimerTask progressTimerTask) {
        super();
        this.task = progressTimerTask;
    }

    @Override
    public void run() {
        task.owner.requestProgress();
    }
}
