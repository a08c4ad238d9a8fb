/*
 * Renders InfoDialog's items as rows, putting each item's text into the row's text1 view and
 * reusing recycled rows.
 */
package info.bralenor.files.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.bralenor.files.R;

import java.util.List;

class InfoListAdapter extends ArrayAdapter
{
    final InfoDialog owner;

    InfoListAdapter( InfoDialog owner,
                     Context context,
                     int textViewResourceId,
                     List objects )
    {
      super( context, textViewResourceId, objects );
      this.owner = owner;
    }

    @Override
    public View getView( int position,
                         View inputView,
                         ViewGroup parent )
    {
      View view = inputView;

      if( view == null )
      {
        // Always inflates R.layout.listitem, whatever layout id was passed to the constructor;
        // attachToRoot is false because the ListView adds the row itself.
        view = owner.inflater.inflate( R.layout.listitem,
                                                   parent,
                                                   false );
      }

      // set item text
      TextView textView = (TextView)view.findViewById( android.R.id.text1 );
      // Throws ClassCastException for any item that is not a CharSequence.
      CharSequence item = (CharSequence)getItem(position); 
      textView.setText( item );

      return view;
    }
}
