/*
 * Updates the status line for whichever tab is chosen in the tab row, by handing the tab's
 * position to the fragment. Unselecting or reselecting a tab does nothing.
 */
package app.tabs;

import com.google.android.material.tabs.TabLayout;
import com.zalraria.magbear.ui.SearchMainFragment;

/** Kind 1: a chosen tab shows its engine's status. */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final int kind;
    public final SearchMainFragment fragment;

    public TabSelectedListener(int kind, SearchMainFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab's position is its index in the row, the same kind of index PageSelectedCallback
        // passes for pages.
        fragment.updateStatusForTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
