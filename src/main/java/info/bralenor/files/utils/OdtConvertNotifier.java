/*
 * Posted on mainHandler to call onConvertComplete with the converter; every poster first checks
 * that listener is non-null.
 */
package info.bralenor.files.utils;

class OdtConvertNotifier implements Runnable {

    final OdtConvertTask task;

    OdtConvertNotifier(OdtConvertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.listener.onConvertComplete(task.owner);
    }
}
