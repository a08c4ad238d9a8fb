/*
 * Holds a single progress dialog reference, null until some caller assigns one.
 */
package info.bralenor.files.dav2;

import android.app.ProgressDialog;

/**
 * Owner of a progress dialog that ProgressHandler updates.
 */
class ProgressHolder {
	ProgressDialog progressDialog = null;
}
