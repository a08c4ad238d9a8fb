/*
 * Applies one loader's result to its row's icon view on the handler thread, reading the row, the
 * item and the target size through the loader it was given.
 */
package info.bralenor.files.adapters;

import android.graphics.drawable.Drawable;

import info.bralenor.files.utils.BitmapUtils;

/**
 * Runs on the handler thread. It shows the loaded drawable scaled to the icon size, or the
 * name-based file icon when nothing was loaded.
 */
class FileItemThumbnailUpdater implements Runnable
{		
	final Drawable d;
	final FileItemThumbnailLoader loader;
	
	FileItemThumbnailUpdater( FileItemThumbnailLoader loader, Drawable d )
	{
		this.loader = loader;
		this.d = d;
	}
	
	@Override
	public void run()
	{
		// The row was given to another item while this loaded.
		if (this.loader.holder.item != this.loader.item)
			return;
		// A null d means neither a thumbnail nor an app icon was found, so the icon picked from
		// the file name is shown instead.
		if (this.d != null)
		{
			// Scale the icon
			Drawable d2 = this.loader.adapter.scaleDrawable(this.d, this.loader.width, this.loader.height);

			this.loader.holder.iconView.setImageDrawable(d2);
		}	
		else
		{
			this.loader.holder.iconView.setImageResource(BitmapUtils.getFileIconResource(this.loader.item.getFileName()));
		}
	}	
}
