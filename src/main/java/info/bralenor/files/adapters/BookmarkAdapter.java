/*
 * Fills each bookmark row from the bookmark_row layout. On first inflation it caches the row's
 * views in a BookmarkViewHolder and reuses them when the row is recycled. The top line shows the
 * server's common name and the bottom line its root URI; for HTTP servers the URI has rootPrefix
 * stripped and is URL-decoded. Each bind stores the row position on the delete icon, which
 * DeleteClickListener uses to look up the Server. The visibility flag is read on every bind, so
 * setDeleteButtonVisible affects rows drawn after the call.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.models.Server;
import info.bralenor.files.utils.UrlCodec;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Lists Server bookmarks with one row layout. Each row's delete button reports that row's Server
 * to deleteListener.
 */
public class BookmarkAdapter extends ArrayAdapter
{
	int resourceId = 0;
	String selectedPath = null;
	Context context = null;
	private LayoutInflater inflater = null;
	public Callback deleteListener = null;
	private boolean showDeleteButton = true;
	/**
	 * Every occurrence of this text is removed from HTTP root URIs before decoding, so a URI equal
	 * to the prefix is shown as "Root folder".
	 */
	private String rootPrefix = "";
	
	public BookmarkAdapter(Context context, int textViewResourceId, String rootPrefix, List objects) 
    {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
		this.deleteListener = null;
		this.rootPrefix = rootPrefix;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The id is only the row index, so it does not stay with a bookmark when the list changes.
	 */
	public long getItemId(int position)
	{
		return position;
	}
	
	public void setDeleteListener(Callback listener)
	{
		this.deleteListener = listener;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		BookmarkViewHolder holder;
		Server item = (Server)this.getItem(position);
				
		if ( convertView == null )
		{	
			holder = new BookmarkViewHolder();
			// attachToRoot is false because the list view attaches the returned row itself.
			convertView = inflater.inflate(R.layout.bookmark_row, parent, false);	
			
			holder.topText = (TextView) convertView.findViewById(R.id.toptext);
			holder.bottomText = (TextView) convertView.findViewById(R.id.bottomtext);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton);
			// One listener is made per inflated row and shared by every item that row later shows;
			// it finds its item through the tag set at the end of this method.
			holder.deleteButton.setOnClickListener( new DeleteClickListener(this) );
			
			convertView.setTag(holder);
		}
		else
			holder = (BookmarkViewHolder) convertView.getTag();
	    
		// An empty common name is shown as "/" rather than a blank line.
		if (item.getCommonName().length() == 0)
		{
			holder.topText.setText("/");
		}
		else
		{
			holder.topText.setText(item.getCommonName());
		}
		
		if (item.isHttp())
		{
			String decoded = item.getRootURI().replace(this.rootPrefix, ""); 
			
			try
			{
				decoded = UrlCodec.decode(decoded, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				// If decoding fails, the prefix-stripped but still encoded text is shown.
				e.printStackTrace();
			}
			
			if (decoded.length() == 0)
			{
				holder.bottomText.setText("Root folder");
			}
			else
			{
				holder.bottomText.setText(decoded);
			}
		}
		else
		{
			holder.bottomText.setText(item.getRootURI());
		}
		
		if (this.showDeleteButton)
		{
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.deleteButton.setVisibility(View.GONE);
		}
		
		// The tag is reset on each bind, so a recycled row reports its current position rather
		// than the one it was inflated for.
		holder.deleteButton.setTag(Integer.valueOf(position));	
		return convertView;
	}

	public void setDeleteButtonVisible(boolean visible)
	{
		this.showDeleteButton = visible;
	}
}
