/*
 * Keeps the status line in step with the engine pager. Each page the pager settles on, whether
 * swiped to or set from code, passes its index to the fragment's status update.
 */
package app.pager;

import androidx.viewpager2.widget.ViewPager2;

import com.zalraria.magbear.ui.SearchMainFragment;

/** Kind 2: a page swiped to shows its engine's status. */
public final class PageSelectedCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final SearchMainFragment fragment;

    public PageSelectedCallback(int kind, SearchMainFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.updateStatusForTab(position);
    }
}
