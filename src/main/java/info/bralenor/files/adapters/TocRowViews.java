/*
 * View holder caching the toc_title text view of a TocAdapter row.
 */
package info.bralenor.files.adapters;

import android.widget.TextView;

class TocRowViews {
    TextView titleText;
}
