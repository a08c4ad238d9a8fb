/*
 * Binds SimpleAdapter row values to views by matching view type with value type: a Drawable goes
 * into an ImageView, a String into a TextView, and a Boolean, Integer or ListItem sets a
 * CheckBox's check state, visibility or tag. Check boxes get a SyncPreviewCheckListener that
 * reports toggles to the source set through setDataSource. Any other pairing returns false, which
 * leaves SimpleAdapter to bind the value its own way.
 */
package info.bralenor.files.Activities;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import info.bralenor.files.adapters.OnResultListener;
import info.bralenor.files.models.ListItem;

public class SyncPreviewViewBinder implements SimpleAdapter.ViewBinder {
	final SyncPreviewActivity activity;
	/**
	 * Read by each row's listener at the moment of a toggle, so a source set later also applies to
	 * rows already bound.
	 */
	OnResultListener data;

	public SyncPreviewViewBinder(SyncPreviewActivity activity) {
		this.activity = activity;
	}

	public void setDataSource(OnResultListener data) {
		this.data = data;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean result = false;
		if ((view instanceof ImageView) & (data instanceof Drawable)) {
			Drawable drawable = (Drawable) data;
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(drawable);
			result = true;
		} else if ((view instanceof TextView) & (data instanceof String)) {
			String value = (String) data;
			TextView tv = (TextView) view;
			tv.setText(value);
			result = true;
		} else if ((view instanceof android.widget.CheckBox) & (data instanceof Boolean)) {
			Boolean val = (Boolean) data;
			android.widget.CheckBox cb = (android.widget.CheckBox) view;
			// A recycled row still carries the listener of the row it showed before; it is removed
			// so that setChecked does not report the new value for the old row's list.
			cb.setOnCheckedChangeListener(null);

			if (val) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}

			cb.setOnCheckedChangeListener(new SyncPreviewCheckListener(this));
			result = true;
		} else if ((view instanceof android.widget.CheckBox) & (data instanceof Integer)) {
			Integer val = (Integer) data;
			android.widget.CheckBox cb = (android.widget.CheckBox) view;
			// Integer 1 shows the box; any other value, such as 0, removes it from the layout with
			// GONE.
			if (val == 1) {
				cb.setVisibility(View.VISIBLE);
			} else {
				cb.setVisibility(View.GONE);
			}

			result = true;
		} else if ((view instanceof android.widget.CheckBox) & (data instanceof ListItem)) {
			android.widget.CheckBox cb = (android.widget.CheckBox) view;
			cb.setTag(data);
			result = true;
		}

		return result;
	}
}
