/*
 * Calls SettingsEdit's broadcastServerChanged and then updateDateFormatSummary, in that order, as
 * one posted task.
 */
package info.bralenor.files.Activities;

class SettingsRefreshRunnable implements Runnable {
    final SettingsEdit edit;

    SettingsRefreshRunnable(SettingsEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        this.edit.broadcastServerChanged();
        this.edit.updateDateFormatSummary();
    }
}
