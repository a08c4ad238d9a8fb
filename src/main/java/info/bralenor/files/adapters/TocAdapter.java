/*
 * Binds ePubTOCSection entries into rows inflated from the given layout, showing each section's
 * source text indented by its level. Rows are split into two view types by level. Padding and text
 * colour are reset on every bind so a recycled row from either level displays correctly. The
 * title's original padding is read from freshly inflated rows and serves as the base for all
 * indentation.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.models.ePubTOCSection;

import java.util.List;

public class TocAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResource;
    private LayoutInflater inflater = null;
    private Handler handler = new Handler();

    /**
     * Base padding of the unmodified title view. It is read only from new rows because bound rows
     * already carry added indentation.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public TocAdapter(Context context, int layoutResource, List objects) {
        super(context, layoutResource, objects);

        this.context = context;
        this.layoutResource = layoutResource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is level 1 or lower and type 1 is deeper levels; both types are inflated from the
        // same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (((ePubTOCSection) getItem(position)).getLevel().intValue() <= 1) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ePubTOCSection section = (ePubTOCSection) getItem(position);

        TocRowViews views;
        if (convertView == null) {
            views = new TocRowViews();
            convertView = inflater.inflate(this.layoutResource, null);

            views.titleText = (TextView) convertView.findViewById(R.id.toc_title);
            convertView.setTag(views);

            this.paddingLeft = views.titleText.getPaddingLeft();
            this.paddingTop = views.titleText.getPaddingTop();
            this.paddingRight = views.titleText.getPaddingRight();
            this.paddingBottom = views.titleText.getPaddingBottom();
        } else {
            views = (TocRowViews) convertView.getTag();
        }

        views.titleText.setText(section.getSource());

        // indent by 10dp per level
        int paddingLeft = (int)(section.getLevel().intValue() * 10 * this.context.getResources().getDisplayMetrics().density) + this.paddingLeft;
        views.titleText.setPadding(paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);

        // Levels up to 2 use the primary text colour; level 3 and deeper use the secondary one.
        int color = (section.getLevel() <= 2) ? android.R.color.primary_text_dark : android.R.color.secondary_text_dark;
        views.titleText.setTextColor(this.context.getResources().getColor(color));

        return convertView;
    }
}
