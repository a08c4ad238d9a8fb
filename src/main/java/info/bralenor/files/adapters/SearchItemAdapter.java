/*
 * Keeps every named search result in allItems but shows only shownItems, which stays empty until
 * the Filter runs. performFiltering builds a case-insensitive substring match list in the
 * background, and publishResults swaps it in. getCount, getItem and getView therefore always read
 * the last published list.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.ThumbnailImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Drop-down rows of the remote search field: the files of the search tree whose names contain
 * the typed text. A chosen row puts the file name into the field.
 */
public class SearchItemAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private final int layoutResId;
    /**
     * allItems is filled once in the constructor and only read afterwards. shownItems is replaced
     * as a whole by publishResults and is never changed in place.
     */
    private final ArrayList allItems = new ArrayList();
    private ArrayList shownItems = new ArrayList();
    private boolean thumbnailsEnabled = false;
    /**
     * Created on the first getFilter call and reused, so one Filter instance serves every query.
     */
    private Filter filter = null;

    public SearchItemAdapter(Context context, int layoutResId, ArrayList items) {
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        // A null list leaves allItems empty, so every query finds nothing.
        if (items != null) {
            for (Object o : items) {
                FSItem item = (FSItem) o;
                // the tree's first entry is the searched folder itself, with an empty name
                if (item.getFileName() != null && item.getFileName().length() > 0) {
                    allItems.add(item);
                }
            }
        }
    }

    public void setThumbnailsEnabled(boolean enabled) {
        this.thumbnailsEnabled = enabled;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list and change whenever a new result is
        // published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. Recycled views get every field set again below, so
        // no text or icon from the previous item stays.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        // The row's date field is reused here to show the URL-decoded parent folder of the item's
        // DAV URI.
        FSItem item = (FSItem) getItem(position);
        ((TextView) convertView.findViewById(R.id.remote_filename)).setText(item.getFileName());
        ((TextView) convertView.findViewById(R.id.remote_moddate)).setText(StringUtil.urlDecode(StringUtil.getParentPath(item.getDavUri())));
        TextView sizeView = (TextView) convertView.findViewById(R.id.remote_filesize);
        // The size view may be absent from the layout, and directories get an empty size.
        if (sizeView != null) {
            sizeView.setText(item.isDirectory() ? "" : StringUtil.formatFileSize(item.getFileSize()));
        }
        ThumbnailImageView iconView = (ThumbnailImageView) convertView.findViewById(R.id.remote_icon);
        if (item.isDirectory()) {
            iconView.setImageResource(R.drawable.folder);
        } else {
            // The name-based icon is set first, so the row has an icon even when no thumbnail is
            // loaded.
            iconView.setImageResource(BitmapUtils.getFileIconResource(item.getFileName()));
            if (thumbnailsEnabled && item.isImageFile()) {
                iconView.setItem(item);
                // setItem comes before loadThumbnail, which is passed the id of the icon resource
                // currently set.
                iconView.loadThumbnail(Integer.valueOf(iconView.getResourceId()));
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList found = new ArrayList();
                    // A null constraint becomes an empty needle, which every name contains, so all
                    // items match. Needle and name are both lowercased with the default locale.
                    // For example, typing "PIC" matches "holiday_pic.jpg".
                    String needle = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    for (Object o : allItems) {
                        FSItem item = (FSItem) o;
                        // getFileName is non-null here because the constructor kept only items
                        // with non-empty names.
                        if (item.getFileName().toLowerCase(Locale.getDefault()).contains(needle)) {
                            found.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the UI thread, so the shown list is swapped there.
                    // Null results become an empty list.
                    shownItems = (results != null && results.values != null) ? (ArrayList) results.values : new ArrayList();
                    // An empty result invalidates the data set instead of only reporting a change.
                    if (shownItems.size() > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // This is the text that goes into the search field when a row is chosen.
                    return ((FSItem) resultValue).getFileName();
                }
            };
        }
        return filter;
    }
}
