/*
 * Shows image paths as padded ImageViews and hands each path, together with its view, to one
 * shared ImageDownloader for loading. setPaths replaces the list without calling
 * notifyDataSetChanged.
 */
package info.bralenor.files.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImagePathAdapter extends BaseAdapter
{
	private ArrayList paths = new ArrayList();
	private final ImageDownloader imageLoader = new ImageDownloader();
	
	@Override
	public Object getItem( int position )
	{
		return this.getPath(position);
	}

	@Override
	public int getCount()
	{
		return ( this.paths.size() );
	}
	
	public void setPaths( ArrayList paths )
	{
		this.paths = paths;
	}
	
	public String getPath( int position )
	{
		return (String)this.paths.get(position);
	}

	@Override
	public long getItemId( int position )
	{
		// The id is the path's string hash, so equal paths share an id and different paths can
		// collide.
		return ((String)this.paths.get(position)).hashCode();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		ImageView imageView = null;
		
		if (convertView == null)
		{
			imageView = new ImageView(parent.getContext());
			convertView = imageView;
			// Padding is set only on new views; recycled views keep theirs.
			imageView.setPadding(6, 6, 6, 6);
		}
		else
		{
			imageView = (ImageView)convertView;
		}		
		
		String imagePath = (String)this.paths.get(position);
		// A recycled view is passed with its new path on every bind, so the loader always receives
		// the view's current path.
		imageLoader.display(imagePath, imageView);	
				
		return ( convertView );
	}
	
	public ImageDownloader getImageLoader()
	{
		return this.imageLoader;
	}

}
