/*
 * Handles BookmarkDialog's cancel button: it tells the dialog's listener about the cancel, if one
 * is set, and then closes the dialog in every case.
 */
package info.bralenor.files.dialogs;

import android.view.View;

class BookmarkCancelListener implements android.view.View.OnClickListener
{
    final BookmarkDialog dialog;

    BookmarkCancelListener(BookmarkDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void onClick(View v)
    {
      if( dialog.listener != null )
      {
        dialog.listener.onCancel();
      }

      dialog.dismiss();
    }
}
