/*
 * Single-method callback; percent is passed along with the counts, so listeners need not compute
 * it.
 */
package info.bralenor.files.dav;

/**
 * Progress of a long local operation (archive extraction): total items, items done and percent.
 */
public interface ProgressListener {

    void onProgress(String name, int total, int done, int percent);
}
