/*
 * Supplies grid cells for the multi-image picker. Each cell shows a thumbnail loaded
 * asynchronously and a checkbox that reflects whether that image's path is in the activity's
 * selectedItems. Paths and MediaStore ids come from imagePaths and imageIds at the same position,
 * so those two must stay in step. Thumbnail and checkbox ids are paired so
 * ThumbnailCheckClickListener can find a cell's checkbox from its thumbnail.
 */
package info.bralenor.files.Activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import info.bralenor.files.R;

public class MultiPickAdapter extends BaseAdapter {
    final MultiImagePickerActivity activity;
    private LayoutInflater inflater;

    public MultiPickAdapter(MultiImagePickerActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes from imageCount, not imagePaths, so every position below imageCount must
        // be valid in both imagePaths and imageIds.
        return this.activity.imageCount;
    }

    @Override
    public Object getItem(int i) {
        // Items are identified by position only, so the boxed position is returned rather than a
        // path.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MultiPickCellHolder holder;

        // reuse views
        if (view == null) {
            holder = new MultiPickCellHolder(this.activity);
            view = inflater.inflate(R.layout.multi_pick_cell, parent, false);
            holder.thumbImage = (ImageView) view.findViewById(R.id.thumbImage);
            holder.checkBox = (CheckBox) view.findViewById(R.id.itemCheck);
            view.setTag(holder);
        } else {
            holder = (MultiPickCellHolder) view.getTag();
        }
        // Listeners are set on every bind because a recycled view may now stand for a different
        // position.
        holder.thumbImage.setOnClickListener(new ThumbnailCheckClickListener(this));

        // With no paths loaded the cell is returned unbound, keeping any content from an earlier
        // use of the view.
        if(this.activity.imagePaths.size() > 0) {
            String currentPath = (String) this.activity.imagePaths.get(position);
            holder.thumbImage.setTag(currentPath);
            holder.checkBox.setTag(currentPath);
            // The checkbox id is the thumbnail id plus 50000. For position 3 the thumbnail gets id
            // 3 and the checkbox 50003, which ThumbnailCheckClickListener recomputes to find it.
            holder.checkBox.setId(50000 + position);
            holder.thumbImage.setId(position);

            holder.checkBox.setOnClickListener(new CheckBoxClickListener(this));

            int imageID = this.activity.imageIds[position];
            // The dark placeholder hides a recycled cell's old image until the new thumbnail
            // arrives.
            holder.thumbImage.setImageResource(android.R.color.background_dark);
            ThumbnailLoadTask thumbLoader = new ThumbnailLoadTask(this.activity, holder.thumbImage, imageID);
            thumbLoader.execute();

            // mark selected
            if(this.activity.selectedItems.containsKey(currentPath)){
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // store position
            holder.position = position;
        }
        // return cell
        return view;
    }
}
