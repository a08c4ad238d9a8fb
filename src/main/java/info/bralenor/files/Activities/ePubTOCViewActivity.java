package info.bralenor.files.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.adapters.TocAdapter;
import info.bralenor.files.models.FileNode;
import info.bralenor.files.models.ePubTOCSection;

import java.util.ArrayList;

/**
 * Displays a table of contents for an ePub document. 
 */

public class ePubTOCViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * Kept for debug logging.
	 */
	@SuppressWarnings("unused")
	private static final String LOG_TAG = ePubTOCViewActivity.class.getSimpleName();
	@SuppressWarnings("unused")
	private FileNode book;
	/**
	 * Starts empty, but may become null when the "items" extra is absent; the adapter is then
	 * never set and clicks do nothing.
	 */
	private ArrayList items = new ArrayList();
    private ListView listView = null;
    private TocAdapter adapter = null;

    /**
     * Get the internal ListView used to display the table of contents.
     * @return The ListView used to display the table of contents.
     */
    
	public ListView getListView() {
		return listView;
	}

	/**
	 * Returns the internal ListAdapter used to display the table of contents.
	 * @return The ListAdapter used to display the table of contents.
	 */
	
	public ListAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Sets the internal ListAdapter used to display the table of contents.
	 * @param adapter The ListAdapter used to display the table of contents.
	 */
	
	public void setAdapter(TocAdapter adapter) {
		// Swaps the field and the list's adapter together under the activity lock, so getAdapter
		// never returns a different adapter from the one shown.
		synchronized (this) {
			this.adapter = adapter;
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_toc_view);
		
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		
		setTitle(R.string.title_table_of_contents);
		
		// The caller passes the sections as a parcelable list under "items".
		Bundle extras = getIntent().getExtras();		
		if (extras != null) {
			items = extras.getParcelableArrayList("items");
		}
		
		if (items != null) {
			setAdapter(new TocAdapter(this, R.layout.epub_toc_row, items));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		WebDAVNavApp.activityResumed(this);
	}
	
	@Override
    protected void onPause() {
	    super.onPause();
	    WebDAVNavApp.activityPaused();
    }
	
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Returns the tapped section to the caller as "section" with RESULT_OK and closes. With no
        // adapter the click is ignored.
        if (adapter != null) {
        	ePubTOCSection section = (ePubTOCSection)adapter.getItem(position);
            Intent data = new Intent();
            data.putExtra("section", section);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
