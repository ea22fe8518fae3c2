/*
 * Feeds a fixed list of views, built elsewhere, to a ViewPager. Each page's key object is the view
 * itself, attached to the container when the pager asks for it and detached when the pager drops
 * it, so the same view can be added again later.
 */
package app.calls;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of GuideFragment's ViewPager: each page is one of the views inflated by the fragment.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final List<View> pages;

    public GuidePagerAdapter(List<View> pages, FragmentActivity activity) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
