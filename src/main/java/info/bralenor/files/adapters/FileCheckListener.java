/*
 * Copies a file row's checkbox state onto the FSItem at that row's position. It then reports the
 * new marked state to the adapter's selectionListener, if one is set.
 */
package info.bralenor.files.adapters;

import android.widget.CompoundButton;

import info.bralenor.files.models.FSItem;

class FileCheckListener implements CompoundButton.OnCheckedChangeListener 
{
	final FileItemAdapter adapter;
		
	FileCheckListener( FileItemAdapter adapter )
	{
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The checkbox tag must hold the row position as an Integer; a null tag throws on
		// intValue().
		int position = ((Integer)buttonView.getTag()).intValue();
		FSItem item = (FSItem)this.adapter.getItem(position);
		
		if (isChecked)
		{
			item.setMarked(true);
		}
		else
		{
			item.setMarked(false);
		}
		
		if (this.adapter.selectionListener != null)
		{
			this.adapter.selectionListener.onItemSelected(item, item.isMarked());
		}
	}
}
