package info.bralenor.files.utils;

class ConvertFailedNotifier implements Runnable {

    final ConvertTask task;

    ConvertFailedNotifier(ConvertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.listener.onConvertComplete(task.owner);
    }
}
