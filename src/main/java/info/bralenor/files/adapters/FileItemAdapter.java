/*
 * Binds FSItem entries to list rows and supplies the section data that a fast-scroll index asks
 * for. Each constructor fills the adapter, then makes one pass over the items to build three
 * parallel lists: section labels, the first position of each section, and the section of each
 * item. rebuildSections repeats that pass after the contents change. getView inflates a row or
 * reuses one, keeps its views in a FileViewHolder, and fills in name, size, date, icon and
 * checkbox. When thumbnails are on, it queues FileItemThumbnailLoader tasks on one shared
 * executor, and the holder's monitor keeps those tasks from setting an item the row no longer
 * shows.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.FileItemListener;
import info.bralenor.files.views.ThumbnailImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists FSItem rows and indexes them for fast scrolling. Section 0, "Folders", holds directories.
 * After it comes one section per run of files sharing an upper-cased first letter.
 */
public class FileItemAdapter extends ArrayAdapter implements SectionIndexer
{
	/**
	 * Used in getAppIconForFile to reach the PackageManager.
	 */
	Context context;
	/**
	 * Inflated for every new row. When it equals R.layout.file_row_selectable, getView also wires
	 * up the checkbox and refreshes it on each bind.
	 */
	private int layoutResId;
	private LayoutInflater inflater;
	public FileItemListener selectionListener;
	/**
	 * When true, thumbnails load on a background thread; otherwise the icon is picked from the file
	 * name.
	 */
	boolean loadThumbnails = false;
	/**
	 * Created on the constructing thread, so posted thumbnail updates run on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * One background thread, shared by all lists, loads the thumbnails in the order rows ask.
	 */
	static final ExecutorService thumbnailLoader = Executors.newSingleThreadExecutor();
	/**
	 * Shared by all rows and used only in getView. The String constructor may replace it with a
	 * pattern the caller gives, still in Locale.US.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
	/**
	 * A raw map: getView casts each value to CharSequence, so a value of any other type throws
	 * ClassCastException when its directory is shown.
	 */
	private HashMap displayNames = null;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;
	
	/**
	 * These are parallel lists. sectionLabels[k] is the label of section k, sectionStarts[k] is
	 * its first position, and itemSections[i] is the section of item i.
	 */
	private ArrayList sectionLabels = null;
	private ArrayList sectionStarts = null;
	private ArrayList itemSections = null;
		
	public int getSelectedPosition()
	{
		return this.selectedPosition;
	}

	/**
	 * This takes effect only the next time getView runs; nothing here calls notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
	}

	/**
	 * The boolean only selects this overload and is not read. Items are copied in with addAll, so
	 * later changes to objects are not seen.
	 */
	public FileItemAdapter(Context context, int layoutResourceId, List objects, boolean dummyValue) 
    {
		super(context, layoutResourceId);
		this.addAll(objects);
		this.context = context;
		this.layoutResId = layoutResourceId;
		inflater = LayoutInflater.from(context);
		
		this.sectionLabels = new ArrayList<String>();
		// Section 0 is always Folders at position 0, even when the list has no directories, so the
		// first letter section is always section 1.
		sectionLabels.add("Folders");
		
		this.sectionStarts = new ArrayList<Integer>();
		sectionStarts.add(Integer.valueOf(0));
		
		this.itemSections = new ArrayList<Integer>();
		
		if (objects != null)
		{
			
	
			// For example, [dir, "apple", "avocado", "Banana"] gives labels [Folders, A, B],
			// starts [0, 1, 3] and itemSections [0, 1, 1, 2]. A section opens only when the letter
			// differs from the previous file's, so files are expected sorted by name.
			int n = objects.size();
			// The empty start value never equals a one-letter label, so the first file always
			// opens a new section.
			String lastRef = "";
			
			for (int i = 0; i < n; i++)
			{
				FSItem object = (FSItem)objects.get(i);
				
				// A directory placed after files still gets section 0 and leaves lastRef
				// unchanged, so a later file with the same letter stays in the earlier letter
				// section.
				if (object.isDirectory())
				{
					this.itemSections.add(Integer.valueOf(0));
				}
				else
				{
					// File names must be non-empty, because substring(0, 1) throws otherwise.
					String label = object.getFileName().substring(0, 1).toUpperCase();				
					
					// Comparing upper-cased letters makes "apple" and "Avocado" share section A.
					if ( !lastRef.equals( label ) )
					{
						this.sectionLabels.add(label);
						this.sectionStarts.add(Integer.valueOf(i));
						lastRef = label;
					}
					// sectionLabels.size() - 1 is the section opened most recently, which is this
					// file's section whether or not this file opened it.
					this.itemSections.add(this.sectionLabels.size() - 1);
				}
			}
		}
	}
	

	/**
	 * A non-null dateFormat replaces the default MM/dd/yyyy HH:mm pattern. Sections are built the
	 * same way as in the other constructor.
	 */
	public FileItemAdapter(Context context, int layoutResourceId, List objects, String dateFormat) 
    {
		// Here objects itself becomes the backing list.
		super(context, layoutResourceId, objects);
		this.context = context;
		this.layoutResId = layoutResourceId;
		inflater = LayoutInflater.from(context);
		
		this.sectionLabels = new ArrayList<String>();
		sectionLabels.add("Folders");
		
		this.sectionStarts = new ArrayList<Integer>();
		sectionStarts.add(Integer.valueOf(0));
		
		this.itemSections = new ArrayList<Integer>();
		
		if (objects != null)
		{
			int n = objects.size();
			String lastRef = "";
			
			for (int i = 0; i < n; i++)
			{
				FSItem object = (FSItem)objects.get(i);
				
				if (object.isDirectory())
				{
					this.itemSections.add(Integer.valueOf(0));
				}
				else
				{
					String label = object.getFileName().substring(0, 1).toUpperCase();				
					
					if ( !lastRef.equals( label ) )
					{
						this.sectionLabels.add(label);
						this.sectionStarts.add(Integer.valueOf(i));
						lastRef = label;
					}
					this.itemSections.add(this.sectionLabels.size() - 1);
				}
			}
		}
		
		// SimpleDateFormat parses the pattern at once, so an invalid pattern makes this
		// constructor throw IllegalArgumentException.
		if (dateFormat != null)
		{
			this.dateFormat = new SimpleDateFormat(dateFormat, Locale.US);
		}
	}
	
	/**
	 * displayNames maps a directory's file name to a label shown in place of it.
	 */
	public FileItemAdapter(Context context, int layoutResourceId, List objects, String dateFormat, HashMap displayNames) 
    {
		// Chains to the String constructor, so the sections and the date pattern are set before
		// displayNames is stored.
		this(context, layoutResourceId, objects, dateFormat);
		this.displayNames = displayNames;
	}
	
	/**
	 * Call this after the item list changes, or section lookups keep pointing at old positions.
	 */
	public void rebuildSections()
	{
		// Reads items through getCount and getItem, so it sees the adapter's current contents
		// whichever constructor filled them.
		this.sectionLabels = new ArrayList<String>();
		sectionLabels.add("Folders");
		
		this.sectionStarts = new ArrayList<Integer>();
		sectionStarts.add(Integer.valueOf(0));
		
		this.itemSections = new ArrayList<Integer>();
		
		// With no items, only the Folders section at 0 remains, so getPositionForSection(0) still
		// gives 0.
		if (this.getCount() > 0)
		{
			
	
			int n = this.getCount();
			String lastRef = "";
			
			for (int i = 0; i < n; i++)
			{
				FSItem object = (FSItem)this.getItem(i);
				
				if (object.isDirectory())
				{
					this.itemSections.add(Integer.valueOf(0));
				}
				else
				{
					String label = object.getFileName().substring(0, 1).toUpperCase();				
					
					if ( !lastRef.equals( label ) )
					{
						this.sectionLabels.add(label);
						this.sectionStarts.add(Integer.valueOf(i));
						lastRef = label;
					}
					this.itemSections.add(this.sectionLabels.size() - 1);
				}
			}
		}
	}

	/**
	 * Affects only rows bound after this call; rows already shown keep their icons.
	 */
	public void setLoadThumbnails(boolean loadThumbnails)
	{
		this.loadThumbnails = loadThumbnails;
	}
	
	/**
	 * The id is just the row position, so it is not tied to the item shown there.
	 */
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Directories are type 0 and files type 1, matching getItemViewType.
		return 2;
	}

	/**
	 * Returns the icon of an app that handles ACTION_VIEW for the file's MIME type, found from its
	 * extension. Returns null when the type is unknown or nothing handles it. The last handler in
	 * the list is used, or the one before it when the last is this package.
	 */
	Drawable getAppIconForFile(String filename)
	{
        Drawable retval = null;
        // The extension is lower-cased first, so upper-case and lower-case extensions lead to the
        // same lookup.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(StringUtil.getFileExtension(filename).toLowerCase());
        
        if ((mimeType != null) && (mimeType.length() != 0))
        {
            PackageManager packageManager = this.context.getPackageManager();
            Uri uri = Uri.fromFile(new File(StringUtil.getFileNameFromPath(filename)));
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setDataAndType(uri, mimeType);
            
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
            // ones an implicit ACTION_VIEW launch can start.
            List<ResolveInfo> l = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            
            if ((l != null) && (l.size() > 0))
            {
            	int n = l.size();
            	ResolveInfo ri = null;
            			
				// For example, handlers [A, B] give B's icon, and handlers [A, this app] give A's
				// icon.
				ri = l.get(n - 1);				
                
                // Skip this app itself if it is the last handler
                if (ri.activityInfo.packageName.compareTo("info.bralenor.files") == 0)
                {
                	// If this app is the only handler, no icon is returned.
                	if (l.size() <= 1)
                		return null;
                	// This is the next-to-last handler; its package is not checked again.
                	ri = l.get(l.size() - 2);
                }
                
                retval = ri.loadIcon(packageManager);
            }
        }
        
        return retval;
	}
	
	/**
	 * Counts marked items by scanning all getCount() rows.
	 */
	public int countSelected()
	{
		int selectedCount = 0;
		int n = this.getCount();
		
		for (int i = 0; i < n; i++)
		{
			FSItem item = (FSItem)this.getItem(i);
			
			if (item.isMarked())
			{
				selectedCount++;
			}
		}
		
		return selectedCount;
	}
	
	
	@Override
	public int getItemViewType(int position)
	{
		FSItem item = (FSItem) this.getItem(position);
		// Goes by the file type string, while the section scan uses isDirectory().
		if (item.getFileType().equals(FSItem.TYPE_DIRECTORY)) return 0;
		return 1;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		FileViewHolder holder;
		FSItem item = (FSItem)this.getItem(position);
				
		// The checkbox exists only in file_row_selectable, and its listener is attached once per
		// inflated row.
		if ( convertView == null )
		{	
			holder = new FileViewHolder();
			// attachToRoot false lets the row take its layout params from the list without being
			// added to it.
			convertView = inflater.inflate(this.layoutResId, parent, false);	
			
			// The file branch checks sizeView and dateView for null before using them.
			holder.sizeView = (TextView) convertView.findViewById(R.id.remote_filesize);
			holder.dateView = (TextView) convertView.findViewById(R.id.remote_moddate);
			
			if (this.layoutResId == R.layout.file_row_selectable )
			{
				holder.selectBox = (CheckBox) convertView.findViewById(R.id.file_selected);		
				// Setting the checked state before the listener is attached keeps this first
				// setChecked from firing FileCheckListener.
				holder.selectBox.setTag(Integer.valueOf(position));
				holder.selectBox.setChecked(item.isMarked());
				// Each newly inflated row gets its own FileCheckListener holding this adapter.
				holder.selectBox.setOnCheckedChangeListener( new FileCheckListener( this ) );
			}
			
			// Image view is in both
			holder.iconView = (ThumbnailImageView) convertView.findViewById(R.id.remote_icon);	
			
			holder.nameView = (TextView) convertView.findViewById(R.id.remote_filename);			
			
			// The holder is kept on the view's tag, so a recycled convertView hands back its
			// cached views without findViewById.
			convertView.setTag(holder);
		}
		else
			holder = (FileViewHolder) convertView.getTag();
		// A thumbnail still coming for the item the row showed before is not put in. The loader
		// holds the row while it checks and starts, so it can't set its item in between.
		synchronized (holder) {
			holder.item = item;
			holder.iconView.setItem(null);
		}
	    

		// A directory listed in displayNames then gets the mapped label. Its raw name moves to the
		// date field at 13dp.
		holder.nameView.setText(item.getFileName());
		
		// Because there are two view types, a directory row is only ever reused for another
		// directory, and a file row for another file.
		if (item.getFileType().equals(FSItem.TYPE_DIRECTORY))
		{
			holder.iconView.setImageResource(R.drawable.folder);
			
			if ((this.displayNames != null) && (this.displayNames.containsKey(item.getFileName())))
			{
				holder.nameView.setText((CharSequence)this.displayNames.get(item.getFileName()));
				holder.dateView.setText(item.getFileName());
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			}
			else
			{
				// Reset to 14dp because a recycled directory row may still carry the 13dp size set
				// for a display name.
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				if (holder.dateView != null)
				{
					Date modDate = item.getLastModified();
					
					if (modDate != null)
					{
						holder.dateView.setText(this.dateFormat.format(modDate));
					}
					else holder.dateView.setText("");
				}
				
				// The ".." entry shows no date.
				if (item.getFileName().compareTo("..") == 0)
				{
					if (holder.dateView != null)
					{
						holder.dateView.setText("");
					}
				}
				
			}
			
			// Directories cannot be checked. A recycled file row's checkbox is hidden here and
			// shown again for files.
			if (holder.selectBox != null)
			{
				holder.selectBox.setVisibility(View.GONE);
			}
		}
		else 
		{
			if (holder.selectBox != null)
			{
				holder.selectBox.setVisibility(View.VISIBLE);
			}
			
			StringUtil.formatFileSize(item.getFileSize());
						
			if (holder.sizeView != null)
			{
				holder.sizeView.setText(StringUtil.formatFileSize(item.getFileSize()));
			}
			
			if (holder.dateView != null)
			{
				Date modDate = item.getLastModified();
				
				if (modDate != null)
				{
					holder.dateView.setText(this.dateFormat.format(modDate));
				}
				else holder.dateView.setText("");
			}
						
			if (item.isUnauthorized())
			{
				// A locked file gets the locked icon and never queues a thumbnail.
				holder.iconView.setImageResource(R.drawable.filelocked);
			}
			else
			{
				holder.iconView.setImageResource(R.drawable.file);
				
				// The default file icon's size becomes the target size for the thumbnail.
				int w = holder.iconView.getDrawable().getIntrinsicWidth();
				int h = holder.iconView.getDrawable().getIntrinsicHeight();
							
				// With thumbnails on, the plain file icon stays until the loader thread posts its
				// result.
				if (!this.loadThumbnails)
				{
					// The icon is picked from the name string alone, so the file itself is not
					// opened.
					holder.iconView.setImageResource(BitmapUtils.getFileIconResource(item.getFileName()));
				}
				else
				{
					// Queue the icon on the loader thread
					thumbnailLoader.execute( new FileItemThumbnailLoader(this, item, w, h, holder));
				}
			}
			
			// The tag is set on every bind so FileCheckListener marks the item now at this
			// position, not the one the row was created for.
			if (this.layoutResId == R.layout.file_row_selectable )
			{
				holder.selectBox.setTag(Integer.valueOf(position));
				holder.selectBox.setChecked(item.isMarked());
			}
			
			// Only file rows at selectedPosition get the highlight background; a recycled row loses it.
			convertView.setBackgroundResource(0);
			if (this.selectedPosition > -1)
			{
				if (position == this.selectedPosition)
				{
					convertView.setBackgroundResource(R.color.selectedCellColor);
				}
			}
		}
					
		return convertView;
	}

	/**
	 * Shrinks a BitmapDrawable to fit viewWidth by viewHeight while keeping the aspect ratio. For
	 * example, 200x100 into 50x50 uses scale min(0.25, 0.5) = 0.25, giving 50x25. Drawables under
	 * 42 px on both sides are returned unchanged.
	 */
	final Drawable scaleDrawable( Drawable d, int viewWidth, int viewHeight )
	{
		// Scale to fit view
		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		// Ignore drawables which are too small
		if (width < 42 && 
			height < 42)
			return d;

		// && binds tighter than ||, so a drawable that is only too tall is scaled as well. For
		// example, 40x100 into 50x50 takes min(1.25, 0.5) = 0.5 and gives 20x50; a drawable that
		// already fits is returned unchanged.
		if ((width > 0 && height > 0 && viewWidth < width) || viewHeight < height)
		{
			float widthRatio = (float)viewWidth / (float)width;
			float heightRatio = (float)viewHeight / (float)height;
			float scale = Math.min(widthRatio, heightRatio);

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			// Only a BitmapDrawable can be scaled; any other Drawable that gets this far throws
			// ClassCastException at the cast.
			Bitmap originalImage = ((BitmapDrawable)d).getBitmap();
			// With a matrix and filtering on, createBitmap returns a new smoothed bitmap at the
			// scaled size and leaves the original as it is.
			Bitmap scaledBitmap = Bitmap.createBitmap(originalImage, 0, 0, width, height, matrix, true);

			Canvas canvas = new Canvas(scaledBitmap);
			canvas.drawBitmap(scaledBitmap, 0, 0, null);
			d = new BitmapDrawable(scaledBitmap);
		}
		return d;
	}

	/**
	 * A section index out of range gives position 0 instead of throwing.
	 */
	@Override
	public int getPositionForSection(int section)
	{
		int pos = 0;
		
		try
		{
			// With starts [0, 1, 3], section 2 gives 3, and section 5 falls into the catch and
			// gives 0.
			pos = ((Integer)this.sectionStarts.get(section)).intValue();
		}
		catch (Exception e)
		{
			pos = 0;
		}
		
		return pos;
	}


	/**
	 * Positions without an entry map to section 0.
	 */
	@Override
	public int getSectionForPosition(int position)
	{
		int section = 0;
		
		try
		{
			// With itemSections [0, 1, 1, 2], position 2 gives 1. A position added to the list
			// before rebuildSections runs gives 0.
			section = ((Integer)this.itemSections.get(position)).intValue();
		}
		catch (Exception e)
		{
			section = 0;
		}
		
		return section;
	}

	/**
	 * Each call copies the labels into a new array, so an array a caller already holds does not
	 * change when rebuildSections runs later.
	 */
	@Override
	public Object[] getSections()
	{
		// Labels are in section order, "Folders" first and then the letters.
		return sectionLabels.toArray();
	}
}
