/*
 * Saves BookmarkDialog's url as a bookmark through AppModel when the add button is clicked, then
 * always closes the dialog.
 */
package info.bralenor.files.dialogs;

import android.view.View;

import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.Server;

class AddBookmarkClickListener implements android.view.View.OnClickListener
{
    final BookmarkDialog dialog;

    AddBookmarkClickListener(BookmarkDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void onClick(View v)
    {
      // Without a listener nothing is saved.
      if( dialog.listener != null )
      {
    	if( dialog.url != null && dialog.url.length() > 0)
    	{
    		Server s = new Server(dialog.url);
    		long id = AppModel.getInstance().insertBookmark(s);
    		
    		// The listener hears of the add only when insertBookmark returns an id other than -1.
    		if(id != -1)
    			dialog.listener.onBookmarkAdded();
    	}
      }

      dialog.dismiss();
    }
}
