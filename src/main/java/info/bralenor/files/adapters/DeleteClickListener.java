/*
 * Turns a click on a bookmark row's delete icon into a deleteListener call with that row's Server.
 */
package info.bralenor.files.adapters;

import android.view.View;

import info.bralenor.files.models.Server;

class DeleteClickListener implements View.OnClickListener
{
	final BookmarkAdapter adapter;
		
	DeleteClickListener( BookmarkAdapter adapter )
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v)
	{
		int position = ((Integer)v.getTag()).intValue();
		Server item = (Server)this.adapter.getItem(position);
		
		// Without a listener the click is ignored.
		if (this.adapter.deleteListener != null)
			this.adapter.deleteListener.accept(item);
	}
}
