/*
 * Binds FSSyncItem rows. The constructor builds the first-letter section index and the date
 * format. getView reuses a SyncItemRowViews holder per row and rebinds its item under the holder's
 * lock. It then fills the name, dates, sizes, counterpart columns and icon. For files with
 * thumbnails on, a SyncItemThumbnailLoader is queued with the generic icon's intrinsic size.
 * getFileIcon finds an app icon for a file type, and scaleIcon fits an icon into a given size.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.models.FSSyncItem;
import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.ThumbnailImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists FSSyncItem rows, with directories and files as separate view types. A fast-scroll index
 * maps each uppercase first letter to the first position that has it.
 */
public class SyncItemAdapter extends ArrayAdapter implements SectionIndexer {

    /**
     * context supplies resources and the PackageManager. layoutResource is the row layout, and it
     * also decides whether rows get a checkbox.
     */
    Context             context;
    int				    layoutResource;
    private LayoutInflater inflater = null;
    String              title;
    public SyncCheckListener checkListener;
    /**
     * sectionIndex maps an uppercase first letter to its first position. sectionTitles holds the
     * same keys sorted, and getPositionForSection links the two through the title string.
     */
    HashMap sectionIndex;
    String[] sectionTitles;

    /**
     * Read on each bind, so setThumbnailsEnabled only affects rows drawn afterwards. Rows already
     * shown keep their icons until they are rebound.
     */
    boolean             thumbnailsEnabled = false;

    /**
     * Bound to the thread that builds the adapter, so posted thumbnail results run on the UI
     * thread when the adapter is created there.
     */
    Handler                 mainHandler = new Handler();

    /**
     * setSelectionMode writes this flag. getView also raises it at the start of every bind and
     * clears it at the end of a file row.
     */
    private boolean loadingRow = false;

    /**
     * This is the default date pattern, replaced when the constructor gets one. Locale.US keeps
     * the formatting the same on every device locale.
     */
    SimpleDateFormat        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);

    /**
     * textViewResourceId is the row layout that getView inflates, not the id of a text view.
     * objects must hold FSItem entries with non-empty names.
     */
    public SyncItemAdapter(Context context, int textViewResourceId, List objects, String dateFormat) {
        // ArrayAdapter keeps objects, so getCount and getItem below read the list passed here.
        super(context, textViewResourceId, objects);

        this.context = context;
        this.layoutResource = textViewResourceId;
        this.inflater = LayoutInflater.from(context);

        // Example: names "apple", "Banana", "avocado" give A→0 and B→1. The second A is skipped,
        // so each key keeps its first position. Every file name must be non-empty because its
        // first character is taken.
        sectionIndex = new HashMap<String, Integer>();

        if (objects != null) {

            int size = objects.size();
            for (int i = 0; i < size; i++) {
                FSItem fsItem = (FSItem)objects.get(i);
                // toUpperCase uses the default locale, so the keys follow the device's case rules.
                String key = fsItem.getFileName().substring(0, 1).toUpperCase();
                if (sectionIndex.containsKey(key) == false) {
                    sectionIndex.put(key, i);
                }
            }

            // Sorting gives the fast-scroll overlay alphabetical titles. When objects is null,
            // sectionTitles stays null.
            Set<String> keys = sectionIndex.keySet();
            ArrayList<String> list = new ArrayList<String>(keys);
            Collections.sort(list);
            sectionTitles = new String[list.size()];
            list.toArray(sectionTitles);
        }

        // A null pattern keeps the default pattern.
        if (dateFormat != null) {
            this.dateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        }
    }

    public void setSelectionMode(boolean value) {
        loadingRow = value;
    }

    public void setThumbnailsEnabled(boolean thumbnailsEnabled) {
        this.thumbnailsEnabled = thumbnailsEnabled;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Directories are type 0 and everything else is type 1, within getViewTypeCount's 2, so
     * recycled views only go to rows of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        return (((FSItem)getItem(position)).getFileType().equals(FSItem.TYPE_DIRECTORY)) ? 0 : 1;
    }

    /**
     * Scans the whole list on every call and counts the items that are marked.
     */
    public int countSelected() {
        int selected = 0;
        int size = getCount();
        FSItem fs;
        for (int i=0; i<size; i++) {
            fs = (FSItem)getItem(i);
            if (fs.isMarked()) {
                selected++;
            }
        }
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every entry must be an FSSyncItem, or this cast throws.
        FSSyncItem fsItem = (FSSyncItem)getItem(position);

        loadingRow = true;

        SyncItemRowViews views;
        // A new row inflates the layout and caches its child views in a holder stored as the
        // view's tag. Later binds fetch the holder instead of calling findViewById again.
        if (convertView == null) {
            views = new SyncItemRowViews();
            convertView = inflater.inflate(layoutResource, null);

            // remoteFilesize and remoteModDate are null-checked below before any text is set.
            views.remoteFilesize = (TextView) convertView.findViewById(R.id.remote_filesize);
            views.remoteFilesize2 = (TextView) convertView.findViewById(R.id.remote_filesize2);
            views.remoteModDate = (TextView) convertView.findViewById(R.id.remote_moddate);
            views.remoteModDate2 = (TextView) convertView.findViewById(R.id.remote_moddate2);
            views.syncImage = (ImageView) convertView.findViewById(R.id.syncImage);

            // Only the sync_row_selectable layout is searched for a checkbox. Its click handler
            // reads the position tag at tap time.
            if (layoutResource == R.layout.sync_row_selectable) {
                views.checkBox = (CheckBox) convertView.findViewById(R.id.file_selected);
                // The position tag is set again on every bind below, because a recycled row can
                // show a different position.
                views.checkBox.setTag(position);
                views.checkBox.setChecked(fsItem.isMarked());
                views.checkBox.setOnClickListener(new SyncItemCheckClick(this));
            }

            views.iconView = (ThumbnailImageView) convertView.findViewById(R.id.remote_icon);
            views.filenameText = (TextView) convertView.findViewById(R.id.remote_filename);
            convertView.setTag(views);
        } else {
            views = (SyncItemRowViews) convertView.getTag();
        }
        // A thumbnail still coming for the item the row showed before is not put in. The loader
        // holds the row while it checks and starts, so it can't set its item in between.
        synchronized (views) {
            views.item = fsItem;
            views.iconView.setItem(null);
        }

        views.filenameText.setText(fsItem.getFileName());

        // Directories get the folder icon and never a thumbnail.
        if (fsItem.getFileType().equals(FSItem.TYPE_DIRECTORY)) {
            views.iconView.setImageResource(R.drawable.folder);

            // Re-tagging and re-checking keeps a recycled checkbox in step with this row's item.
            views.checkBox.setTag(position);
            views.checkBox.setChecked(fsItem.isMarked());

            // A null date clears the text, so a recycled row shows no leftover date. Otherwise
            // dateFormat is used, month/day/year hour:minute by default.
            if(views.remoteModDate != null){
                Date date = fsItem.getLastModified();
                if(date!=null){
                    views.remoteModDate.setText(this.dateFormat.format(date));
                }else{
                    views.remoteModDate.setText("");
                }
            }

            // With a counterpart, the second size and date columns and the sync image replace the
            // checkbox. Without one, the checkbox is shown and those columns are hidden.
            if (fsItem.counterpart != null) {
                // The counterpart's date uses its own short format, not this adapter's dateFormat.
                views.remoteModDate2.setText(fsItem.counterpart.formatLastModifiedShort());
                views.remoteFilesize2.setText(StringUtil.formatFileSize(fsItem.counterpart.getFileSize()));

                views.checkBox.setVisibility(View.GONE);
                views.syncImage.setVisibility(View.VISIBLE);
                views.remoteFilesize2.setVisibility(View.VISIBLE);
                views.remoteModDate2.setVisibility(View.VISIBLE);
            } else {
                // Here only the first size column is hidden; the first date column stays visible.
                views.remoteFilesize.setVisibility(View.GONE);

                views.checkBox.setVisibility(View.VISIBLE);
                views.syncImage.setVisibility(View.GONE);
                views.remoteFilesize2.setVisibility(View.GONE);
                views.remoteModDate2.setVisibility(View.GONE);
            }
        } else {
            StringUtil.formatFileSize(fsItem.getFileSize());

            if(views.remoteFilesize != null){
                views.remoteFilesize.setText(StringUtil.formatFileSize(fsItem.getFileSize()));
            }

            if(views.remoteModDate != null){
                Date date = fsItem.getLastModified();
                if(date!=null){
                    views.remoteModDate.setText(this.dateFormat.format(date));
                }else{
                    views.remoteModDate.setText("");
                }
            }

            if (fsItem.counterpart != null) {

                views.remoteModDate2.setText(fsItem.counterpart.formatLastModifiedShort());
                views.remoteFilesize2.setText(StringUtil.formatFileSize(fsItem.counterpart.getFileSize()));

                views.checkBox.setVisibility(View.GONE);
                views.syncImage.setVisibility(View.VISIBLE);
                views.remoteFilesize2.setVisibility(View.VISIBLE);
                views.remoteModDate2.setVisibility(View.VISIBLE);

                // Red marks the first column pair when an upload is pending and the second pair
                // for a download. Colors are set in every branch because recycled rows keep the
                // previous ones.
                if (fsItem.isPendingUpload()) {
                    views.remoteModDate.setTextColor(Color.RED);
                    views.remoteFilesize.setTextColor(Color.RED);

                    views.remoteModDate2.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));
                    views.remoteFilesize2.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));

                    views.syncImage.setImageResource(R.drawable.device_server);
                } else if (fsItem.isPendingDownload()) {
                    views.remoteModDate.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));
                    views.remoteFilesize.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));

                    views.remoteModDate2.setTextColor(Color.RED);
                    views.remoteFilesize2.setTextColor(Color.RED);

                    views.syncImage.setImageResource(R.drawable.device_phone);
                } else {
                    views.remoteModDate.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));
                    views.remoteFilesize.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));

                    views.remoteModDate2.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));
                    views.remoteFilesize2.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));

                    views.syncImage.setImageResource(R.drawable.device_unknown);
                }
            } else {
                // Visibility and colors are reset because a recycled file row may have shown a
                // counterpart before.
                views.remoteFilesize.setVisibility(View.VISIBLE);
                views.remoteModDate.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));
                views.remoteFilesize.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));

                views.checkBox.setVisibility(View.VISIBLE);
                views.syncImage.setVisibility(View.GONE);
                views.remoteFilesize2.setVisibility(View.GONE);
                views.remoteModDate2.setVisibility(View.GONE);
            }

            // Unauthorized files get the locked icon and no thumbnail.
            if (fsItem.isUnauthorized()) {
                views.iconView.setImageResource(R.drawable.filelocked);
            } else {
                // The generic file icon is set first so that its intrinsic size gives the
                // thumbnail's target dimensions.
                views.iconView.setImageResource(R.drawable.file);

                // For example, a generic icon of 48×48 gives a target width and height of 48.
                int width = views.iconView.getDrawable().getIntrinsicWidth();
                int height = views.iconView.getDrawable().getIntrinsicHeight();

                if (thumbnailsEnabled == false) {
                    // With thumbnails off, the icon resource is picked from the file name and no
                    // loader is queued.
                    views.iconView.setImageResource(BitmapUtils.getIconResource(fsItem.getFileName()));
                } else {
                    // Thumbnail work runs on the shared loader thread. The result is applied to
                    // this holder's icon view later through mainHandler.
                    FileItemAdapter.thumbnailLoader.execute(new SyncItemThumbnailLoader(this, fsItem, width, height, views));
                }
            }

            // The checkbox is tagged with this position, so a click is reported for the row's
            // current item.
            views.checkBox.setTag(position);
            views.checkBox.setChecked(fsItem.isMarked());

            loadingRow = false;
        }

        return convertView;
    }

    /**
     * Returns the icon of the last activity that can view this file's MIME type, stepping back one
     * entry when that is this app. It returns null when the extension has no known type or this
     * app is the only handler.
     */
    Drawable getFileIcon(String fileUri) {
        Drawable icon = null;

        // The extension is lowercased before the lookup because MimeTypeMap matches lowercase
        // extensions. For example, "Photo.JPG" gives "jpg", which maps to "image/jpeg".
        String extension = StringUtil.getFileExtension(fileUri).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (type != null && type.length() != 0) {
            PackageManager packageManager = context.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Only the name part of the path goes into the file URI. Matching relies on the MIME
            // type and the file scheme.
            Uri uri = Uri.fromFile(new File(StringUtil.getFileNameFromPath(fileUri)));
            intent.setDataAndType(uri, type);

            // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones
            // an implicit view intent can start.
            List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolvedActivityList != null) {
                int numItems = resolvedActivityList.size();
                if (numItems > 0) {
                    // Example: with three handlers and this app last, index becomes 1. With this
                    // app as the only handler, null is returned.
                    int index = numItems - 1;
                    ResolveInfo resolveInfo = resolvedActivityList.get(index);
                    // skip this app itself and take the next handler
                    if (resolveInfo.activityInfo.packageName.compareTo("info.bralenor.files") == 0) {
                        if (resolvedActivityList.size() > 1) {
                            index--;
                        } else {
                            return null;
                        }
                    }
                    resolveInfo = (ResolveInfo)resolvedActivityList.get(index);
                    // loadIcon gives the activity's icon, or its application's icon when the
                    // activity has none.
                    icon = resolveInfo.loadIcon(packageManager);
                }
            }
        }

        return icon;
    }

    /**
     * Shrinks an icon to fit viewWidth×viewHeight while keeping its aspect ratio. Icons under 42
     * in both dimensions, or ones that already fit, come back unchanged. Scaling requires a
     * BitmapDrawable. Example: 96×64 into 48×48 uses scale 0.5 and gives 48×32.
     */
    final Drawable scaleIcon(Drawable icon, int viewWidth, int viewHeight) {

        final int minWidth = 42;
        final int minHeight = 42;

        int bitmapWidth = icon.getIntrinsicWidth();
        int bitmapHeight = icon.getIntrinsicHeight();

        if (bitmapWidth < minWidth && bitmapHeight < minHeight) {
            return icon;
        }

        // Drawables with no intrinsic size report -1, and such icons come back unchanged as long
        // as viewHeight is at least that value.
        if (viewHeight >= bitmapHeight && (bitmapWidth <= 0 || bitmapHeight <= 0 || viewWidth >= bitmapWidth)) {
            return icon;
        }

        float scalex = (float)viewWidth / bitmapWidth;
        float scaley = (float)viewHeight / bitmapHeight;
        // The smaller factor keeps both sides inside the view. For example, 64×128 into 48×48
        // gives scalex 0.75 and scaley 0.375, so the scale is 0.375 and the result is 24×48.
        float scale = Math.min(scalex, scaley);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap b1 = ((BitmapDrawable)icon).getBitmap();
        // createBitmap applies the matrix to the whole source bitmap, with filtering on, to
        // produce the scaled copy.
        Bitmap b2 = Bitmap.createBitmap(b1, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        Canvas canvas = new Canvas(b2);
        canvas.drawBitmap(b2, 0, 0, null);

        return new BitmapDrawable(b2);
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * An out-of-range section or an unset index falls back to position 0 instead of throwing.
     */
    @Override
    public int getPositionForSection(int section) {
        int position;
        try {
            // For example, with titles [A, B] and an index of A→0 and B→1, section 1 gives
            // position 1. Section 5 throws and falls back to 0.
            String title = sectionTitles[section];
            position = (Integer) sectionIndex.get(title);
        } catch (Exception e) {
            position = 0;
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

}
