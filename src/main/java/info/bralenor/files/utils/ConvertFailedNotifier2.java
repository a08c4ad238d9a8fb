package info.bralenor.files.utils;

class ConvertFailedNotifier2 implements Runnable {
    final DocxConvertTask task;

    ConvertFailedNotifier2(DocxConvertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI handler; failure also arrives through onFinished.
        task.parser.listener.onFinished(task.parser);
    }
}
