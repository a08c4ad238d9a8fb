/*
 * Carries a finished DocxConvertTask to its parser's listener; run calls onFinished with the
 * parser and keeps no state of its own.
 */
package info.bralenor.files.utils;

class DocxConvertNotifier implements Runnable {
    final DocxConvertTask task;

    DocxConvertNotifier(DocxConvertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI handler after the preview has been written, or the conversion failed.
        task.parser.listener.onFinished(task.parser);
    }
}
