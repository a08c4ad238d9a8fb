/*
 * Passes each user toggle of a preview check box, with the button itself, to the binder's current
 * data source; toggles are dropped while no source is set.
 */
package info.bralenor.files.Activities;

import android.widget.CompoundButton;

class SyncPreviewCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SyncPreviewViewBinder owner;

	SyncPreviewCheckListener(SyncPreviewViewBinder owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (owner.data != null) {
			owner.data.onResult(button, isChecked);
		}
	}
}
