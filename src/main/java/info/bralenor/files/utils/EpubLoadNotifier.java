/*
 * Runnable that passes its task's parser to that parser's load listener by calling process.
 */
package info.bralenor.files.utils;

class EpubLoadNotifier implements Runnable {
    final EpubLoadTask owner;

    EpubLoadNotifier(EpubLoadTask task) {
        owner = task;
    }

    @Override
    public void run() {
        owner.parser.listener.process(owner.parser);
    }
}
