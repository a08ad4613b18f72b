/*
 * Wraps a page switch of the engine pager in a Runnable so it can be posted and run later. The
 * kind field is stored but not read here.
 */
package app.pager;

import com.zalraria.magbear.ui.SearchMainFragment;

/** Kind 2: moves the engine pager to the given page. */
public final class PositionRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final SearchMainFragment fragment;

    public PositionRunnable(int position, int kind, SearchMainFragment fragment) {
        this.position = position;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The one-argument setCurrentItem scrolls smoothly to the page.
        fragment.viewPager.setCurrentItem(position);
    }
}
