package info.bralenor.files.utils;

class ConvertDoneNotifier implements Runnable {

    final ConvertTask task;

    ConvertDoneNotifier(ConvertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.listener.onConvertComplete(task.owner);
    }
}
