/*
 * Lists bookmarks in one of two modes fixed by the constructor. In cursor mode the rows come from
 * a caller's Cursor and the add panel is hidden. Otherwise the rows are Server bookmarks from
 * AppModel, filtered by the folder flag, and the add panel offers the dialog's url for saving. A
 * row tap hands the bookmark to the BookmarkCallback as a Server. A delete from the adapter comes
 * back through accept, which removes the bookmark and reloads the list.
 */
package info.bralenor.files.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.adapters.BookmarkAdapter;
import info.bralenor.files.adapters.Callback;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.Server;
import info.bralenor.files.utils.UrlCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BookmarkDialog extends Dialog implements AdapterView.OnItemClickListener, Callback
{
	private static final String TAG ="BookmarkDialog";
    private LinearLayout panel;
    private ListView listView = null;
    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    /**
     * Both url and listener are package-visible and are read by AddBookmarkClickListener and
     * BookmarkCancelListener.
     */
    String url = "";
    private String urlPrefix = "";
    BookmarkCallback listener;
    /**
     * Only the Cursor constructor sets this; it picks the list adapter, the row-click path and
     * whether the add panel shows.
     */
    private boolean cursorMode = false;
    private Context context;
    private int mode;
    private Cursor cursor = null;
    private boolean folder = false;
    
    public BookmarkDialog (Context context, BookmarkCallback listener, Cursor cursor)
    {
    	super(context);
    	this.context = context;
    	this.listener = listener;
    	this.cursor = cursor;
    	this.cursorMode = true;
    }
    
    public BookmarkDialog (Context context, BookmarkCallback listener, String urlPrefix, String url)
    {
    	super(context);
    	this.context = context;
    	this.listener = listener;
    	this.url = url;
    	this.urlPrefix = urlPrefix;
    	this.cursorMode = false;
    }
    
    public BookmarkDialog (Context context, BookmarkCallback listener, String urlPrefix, String url, boolean folder)
    {
    	super(context);
    	this.context = context;
    	this.listener = listener;
    	this.url = url;
    	this.urlPrefix = urlPrefix;
    	this.cursorMode = false;
    	this.folder = folder;
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        // set view
        this.setTitle(R.string.title_bookmarks);
        this.setContentView(R.layout.bookmarks);
        
        listView = (ListView) findViewById( R.id.listView );
		listView.setOnItemClickListener(this);
		listView.setEmptyView( findViewById( R.id.emptyView ) );
        
        Button cancelButton = (Button)findViewById( R.id.cancelButton );
        cancelButton.setOnClickListener( new BookmarkCancelListener(this) );
        
        Button addButton = (Button)findViewById( R.id.addBookmarkButton );
        if(!cursorMode)
        {
        	addButton.setOnClickListener( new AddBookmarkClickListener(this) );
        	
        	TextView tv = (TextView)findViewById( R.id.bookmarkUrl );
        	if (this.url != null && this.url.length() > 0)
        	{
        		if (!folder) {
	        		String label = this.url.replace(this.urlPrefix, "");
	            	if(label.length() == 0)
	            		tv.setText(this.url);
	        		else
	        		{
	            		// If decoding throws, the undecoded label is still shown.
	            		try {
							label = UrlCodec.decode(label, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
	            		tv.setText("URL: " + label);
	        		}
        		}
        		else
        		{
        			tv.setText("Folder: " + this.url);
        		}
        	}
        	else
        	{
        		tv.setVisibility(View.GONE);
            	addButton.setVisibility(View.GONE);
        	}
        }
        else
        {
        	LinearLayout addUrlPanel = (LinearLayout)findViewById( R.id.addURLPanel );
        	addUrlPanel.setVisibility(View.GONE);
        	addButton.setVisibility(View.GONE);
        }
        
        loadBookmarks();
    }
    
    private void loadBookmarks()
    {
    	if(!cursorMode)
    	{
	        // create list adapter
	    	ArrayList<Server> list = AppModel.getInstance().getBookmarks(this.folder);
	        // A new adapter is built on each call, which is how accept refreshes the list after a
	        // delete.
	        BookmarkAdapter adapter = new BookmarkAdapter( context, R.layout.bookmark_row,this.urlPrefix, list );
	        // set click listener and add to list view
	        adapter.setDeleteListener(this);
	        listView.setAdapter( adapter );
    	}
    	else
    	{
			String[] fields = new String[] {"title" , "url"};
			// SimpleCursorAdapter needs an _id column in the cursor besides title and url; title
			// fills text1 and url fills text2 of the two-line row.
			android.widget.ListAdapter listAdapter = new android.widget.SimpleCursorAdapter(context, android.R.layout.simple_list_item_2, cursor,
			        fields, new int[] { android.R.id.text1, android.R.id.text2 });
			listView.setAdapter(listAdapter);
        }
    }

	@Override
	public void accept(Object item)
	{
		// Only an object whose class is exactly Server is deleted; null or any other object,
		// including a Server subclass, is ignored.
		if(item != null)
		{
			if(item.getClass() == Server.class)
			{
				Server b = (Server)item;
				AppModel.getInstance().deleteBookmark(b.getDatabaseId());
				loadBookmarks();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView p, View v, int item, long id)
	{
		// In list mode the dialog closes only when a listener is set, right after the listener is
		// told of the selection.
		if(!cursorMode)
		{
			//get the server
			BookmarkAdapter adapter = (BookmarkAdapter)listView.getAdapter();
			Server selected = (Server)adapter.getItem(item);
			if(listener != null)
			{
				listener.onBookmarkSelected(selected);
				this.dismiss();
			}
		}
		else
		{
			try
			{
				// CursorAdapter.getItem returns the shared cursor moved to the tapped row, so the
				// columns are read at that position.
				Cursor c = (Cursor)listView.getAdapter().getItem(item);
				int colIndex = c.getColumnIndex(BookmarkColumns.TITLE);
				String title = c.getString(colIndex);
				colIndex = c.getColumnIndex(BookmarkColumns.URL);
		    	String url = c.getString(colIndex);
				if(listener != null)
				{
					Server bookmark = new Server(url);
					listener.onBookmarkSelected(bookmark);
				}
			}
			catch (Exception e)
			{
				// Any failure reading the row skips the callback; the finally block still closes
				// the dialog.
				return;
			}
			finally
			{
				this.dismiss();
			}
		}
	}
}
