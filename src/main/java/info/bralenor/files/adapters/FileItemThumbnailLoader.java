/*
 * Builds the icon drawable for one row off the UI thread. It first tries a cached-image thumbnail
 * while holding the row's lock, then falls back to the icon of an app that opens the file,
 * force-scaled to width×height. The result, which may be null, is wrapped in a
 * FileItemThumbnailUpdater and posted to the adapter's handler, which decides what the row finally
 * shows.
 */
package info.bralenor.files.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import info.bralenor.files.models.FSItem;

/**
 * Runs off the UI thread and builds a drawable for one item. The result is posted to the adapter's
 * handler so the row view is only touched on that handler's thread.
 */
class FileItemThumbnailLoader implements Runnable 
{
	/**
	 * The item and size are fixed when the task is made, but holder is the row view, which a later
	 * bind may give to another item before run executes.
	 */
	final FSItem item;
	final int width;
	final int height;
	final FileItemAdapter adapter;
	final FileViewHolder holder;
	
	FileItemThumbnailLoader( FileItemAdapter adapter, FSItem item, int width, int height, FileViewHolder holder )
	{
		this.adapter = adapter;
		this.item = item;
		this.width = width;
		this.height = height;
		this.holder = holder;
	}
		
	@Override
	public void run()
	{
		Drawable d = null;
		
		// The row was given to another item before this ran. A bind waits while this checks and
		// starts the load, which may give the icon view this item.
		synchronized (this.holder)
		{
			if (this.holder.item != this.item)
				return;
		
			// loadThumbnails is read again here, at run time.
			if (this.item.isCachedImage() && this.adapter.loadThumbnails)
			{
				// d stays null when loadThumbnail returns nothing, and that sends control into the
				// app-icon fallback below.
				d = this.item.loadThumbnail(this.adapter.context, width, height, this.holder.iconView);
			}
		}
		
		// Falls back to the icon of an app that opens the file, found by local path if present,
		// otherwise by DAV URI.
		if (d == null && this.adapter.loadThumbnails)
		{
			if (this.item.getLocalPath() != null)
			{
				// This is a local file
				d = this.adapter.getAppIconForFile(this.item.getLocalPath());
			}
			else
			{
				d = this.adapter.getAppIconForFile(this.item.getDavUri());
			}
			
			if (d != null)
			{
				// Requires the app icon to be a BitmapDrawable.
				BitmapDrawable b = (BitmapDrawable)d;
				
				// Need to FORCE scale to the right dimensions
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(b.getBitmap(), this.width, this.height, true);
				
				// Replace the existing drawable.
				d = new BitmapDrawable(this.adapter.context.getResources(), resizedBitmap);		
			}
		}
		
		// A null d is posted too, so the updater can still set the name-based icon. The updater
		// checks the holder's item again because the row may be rebound while this ran.
		this.adapter.handler.post(new FileItemThumbnailUpdater(this, d));
	}
}
