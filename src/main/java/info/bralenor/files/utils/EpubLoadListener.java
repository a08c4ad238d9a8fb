/*
 * One-method callback that hands an EpubParser to its implementer.
 */
package info.bralenor.files.utils;

public interface EpubLoadListener {
    void process(EpubParser parser);
}
