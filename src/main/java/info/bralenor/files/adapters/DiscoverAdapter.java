/*
 * Shows each Label as a row with its name above its value, using the discover_row layout. A
 * DiscoverViewHolder is cached on each inflated row, so recycled rows skip the view lookups.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.models.Label;

import java.util.List;

public class DiscoverAdapter extends ArrayAdapter
{
	int resourceId = 0;
	Context context = null;
	private LayoutInflater inflater = null;
	
	public DiscoverAdapter(Context context, List objects) 
    {
		super(context, R.layout.discover_row, objects);
		this.resourceId = resourceId;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The id is the row index, so it is not tied to a particular Label.
	 */
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	/**
	 * There is only one row type, so any recycled convertView is a discover_row that carries a
	 * DiscoverViewHolder tag.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		DiscoverViewHolder holder;
		// Every list element must be a Label, or this cast throws ClassCastException.
		Label item = (Label)this.getItem(position);
				
		if ( convertView == null )
		{	
			holder = new DiscoverViewHolder();
			convertView = inflater.inflate(R.layout.discover_row, parent, false);	
			
			holder.nameView = (TextView) convertView.findViewById(R.id.serviceName);
			holder.urlView = (TextView) convertView.findViewById(R.id.serviceURL);	
			
			convertView.setTag(holder);
		}
		else
			holder = (DiscoverViewHolder) convertView.getTag();
	    

		holder.nameView.setText(item.getName());
		holder.urlView.setText(item.getValue());
		
		
		
		return convertView;
	}

}
