/*
 * Writes the time since recordStartTime into the elapsed view as minutes and seconds.
 */
package info.bralenor.files.Activities;

class RecordTimerUpdater implements Runnable {
    final RecordTimerTask task;

    RecordTimerUpdater(RecordTimerTask task) {
        this.task = task;
    }

    public void run(){
        // Milliseconds are cut down to whole seconds. 125,400 ms gives 125 s, shown as 02:05, and
        // minutes past 99 simply widen the field.
        int elapsedTime = (int)((System.currentTimeMillis() - this.task.activity.recordStartTime) / 1000);
        int elapsedMinutes = elapsedTime / 60;
        int elapsedSeconds = elapsedTime % 60;
        String timeString = String.format("%02d:%02d", elapsedMinutes, elapsedSeconds);
        this.task.activity.elapsedView.setText(timeString);
    }
}
