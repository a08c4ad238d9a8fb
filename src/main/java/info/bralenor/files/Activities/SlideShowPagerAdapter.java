/*
 * ViewPager adapter for the slide show that makes one WebImageView page per URL in the activity's
 * urls list. Each page is loaded at the activity's view size and is cleared and removed when the
 * pager drops it. getItemPosition lets the pager keep the pages whose URL is still in the list
 * after a change.
 */
package info.bralenor.files.Activities;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import info.bralenor.files.views.WebImageView;

class SlideShowPagerAdapter extends PagerAdapter {
    final SlideShowActivity activity;

    SlideShowPagerAdapter(SlideShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return this.activity.urls != null ? this.activity.urls.size() : 0;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        WebImageView wiv = new WebImageView(this.activity.context);
        if (this.activity.urls != null) {
            // The image is loaded at the activity's viewWidth and viewHeight, and the new view
            // fills the pager.
            wiv.load(this.activity.urls.get(position), this.activity.viewWidth, this.activity.viewHeight);
        }
        ((ViewPager) collection).addView(wiv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The view itself is the page key, which isViewFromObject checks by identity.
        return wiv;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        WebImageView wiv = (WebImageView) view;
        // clear is called on the view before it leaves the pager.
        wiv.clear();
        ((ViewPager) collection).removeView(wiv);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved and restoreState is empty, so pages are always rebuilt from urls.
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: after b is removed from [a, b, c], the page showing c reports index 1 and the
        // page showing b reports POSITION_NONE, so the pager drops it.
        WebImageView wiv = (WebImageView) object;
        // A view whose source URL is still in urls gets that URL's index (it moves there after a
        // delete). Any other view gets POSITION_NONE.
        if (this.activity.urls.contains(wiv.getCurrentSource())) {
            return this.activity.urls.indexOf(wiv.getCurrentSource());
        }
        return POSITION_NONE;
    }
}
