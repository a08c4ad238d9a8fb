/*
 * Shows a titled list of text lines. The constructor sets the title and keeps the items and a
 * LayoutInflater. onCreate then builds the list with InfoListAdapter, which reads the
 * package-visible inflater to make each row. The infodialog layout must hold a ListView with id
 * listView.
 */
package info.bralenor.files.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import info.bralenor.files.R;

import java.util.ArrayList;

public class InfoDialog extends Dialog
{
    private static final String TAG = "InfoDialog";
    private ArrayList items = null;    
    /**
     * Package-visible so InfoListAdapter can inflate rows with the dialog's context.
     */
    LayoutInflater inflater = null;
    private Context context = null;
    
    /**
     * items must hold CharSequence values, because
     * InfoListAdapter casts each one.
     */
    public InfoDialog (Context context, String title, ArrayList items)
    {
        super(context);
        this.context = context;
        this.setTitle(title);
        
        inflater = LayoutInflater.from(context);
    	this.items = items;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        // set the main view
        this.setContentView( R.layout.infodialog );
        ListView listView = (ListView)findViewById( R.id.listView );
        
        InfoListAdapter adapter = new InfoListAdapter(this, context, R.layout.listitem, this.items);
        listView.setAdapter(adapter);
    }
}
