/*
 * Single-method callback that hands an untyped Object to its receiver.
 */
package info.bralenor.files.adapters;

public interface Callback {
    public void accept(Object data);
}
