package info.bralenor.files.utils;

class ConvertDoneNotifier2 implements Runnable {
    final DocxConvertTask task;

    ConvertDoneNotifier2(DocxConvertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI handler after the preview has been written.
        task.parser.listener.onFinished(task.parser);
    }
}
