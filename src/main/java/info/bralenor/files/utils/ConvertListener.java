/*
 * Callback contract for conversions. Implementers supply onConvertComplete, and onFinished
 * forwards to it by default, so callers using either name reach the same code.
 */
package info.bralenor.files.utils;

/**
 * Listener of a DocumentParser conversion: called on the UI thread when the preview is ready or the
 * conversion failed (previewPath is then null). DocxParser's tasks report it as onFinished.
 */
public interface ConvertListener {

    void onConvertComplete(DocumentParser parser);

    default void onFinished(DocumentParser parser) {
        onConvertComplete(parser);
    }
}
