/*
 * Merges several adapters into one list, putting a header row with the section name before each
 * one. A flat position is mapped by walking the sections in insertion order and subtracting each
 * section's size (its items plus one header) until the position falls inside a section. Headers
 * use view type 0, and each section's own types are shifted past those of earlier sections. This
 * keeps the types distinct, and headers are disabled so they cannot be selected.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import info.bralenor.files.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter
{
    /**
     * Insertion order must match the order of headers in headerAdapter, because getView uses the
     * section's index to find its header view.
     */
    public final Map sections = new LinkedHashMap();
    public final static int headerViewType = 0;
     public final ArrayAdapter headerAdapter;
  
    public SectionedAdapter( Context context )
  	{
  		headerAdapter = new ArrayAdapter(context, R.layout.list_header_row);
  	}
    public void addSection(String section, Adapter adapter) {
        this.headerAdapter.add(section);
    	this.sections.put(section, adapter);
    }

    public Object getItem(int position) {
        // For sections A with 2 items and B with 3: position 0 is "A", position 4 gives 4-3=1
        // inside B, which is B's item 0.
        for(Object section : this.sections.keySet()) {
            Adapter adapter = (Adapter)sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0) return section;
            if(position < size) return adapter.getItem(position - 1);

            // Otherwise jump into the next section
            position -= size;
        }
        // Positions past the last section give null.
        return null;
    }
    
    public 	boolean	allowsSelection()
    {
    	return false;
    }

    public int getCount() {
        // Total together all sections, plus one for each section header
        int total = 0;
        for(Adapter adapter : (Collection<Adapter>)this.sections.values())
        {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Assume that headers count as one, then total all sections 
        int total = 1;
        for(Adapter adapter : (Collection<Adapter>)this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
    	return (getItemViewType(position) != headerViewType);
    }
    

    @Override
    public int getItemViewType(int position)
    {
        int type = 1;
        for(Object section : this.sections.keySet()){
            Adapter adapter = (Adapter)sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0) return headerViewType;
            // If A has 1 view type and B has 2, A's items get type 1 and B's items get types 2 and
            // 3.
            if(position < size) return type + adapter.getItemViewType(position - 1);

            // Otherwise jump into the next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Past the last section the type is -1.
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        int sectionnum = 0;
        for(Object section : this.sections.keySet())
        {
            Adapter adapter = (Adapter)sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0)
                return headerAdapter.getView(sectionnum, convertView, parent);

            if(position < size)
                return adapter.getView(position - 1, convertView, parent);

            // Otherwise jump into the next section
            position -= size;
            sectionnum++; 
        }
        // Past the last section no view is produced.
        return null;
    }

    @Override
    public long getItemId( int position )
    {
    	return position;
    }
}
