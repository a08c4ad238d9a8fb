/*
 * Cancel button action for the folder-creation dialog, working on the owner's package-visible task
 * field; before the first folder starts, task is null and nothing happens.
 */
package info.bralenor.files.dav2;

import android.content.DialogInterface;

class CreateDirectoryStackCancelListener implements DialogInterface.OnClickListener {
    final CreateDirectoryStackCommand owner;

    CreateDirectoryStackCancelListener(CreateDirectoryStackCommand ref) {
        owner = ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the folder in flight is cancelled.
        if (owner.task != null) {
            owner.task.cancel(true);
        }
    }
}
