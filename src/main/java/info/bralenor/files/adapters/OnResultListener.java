/*
 * Callback for reporting a row control's success or failure to its owner.
 */
package info.bralenor.files.adapters;

/**
 * Receives the outcome of a row control, e.g. the "mark all" checkbox of a sync preview row.
 */
public interface OnResultListener {
	void onResult(Object caller, boolean success);
}
