/*
 * Runnable that appends one finished tab to a SearchMainFragment and rebuilds its tab strip. It
 * adds the tab state and notifies the pager adapter, detaches any old TabLayoutMediator and clears
 * the tabs, then either hides the tab layout and pager or attaches a fresh mediator named by
 * TabConfigurator, shows both, jumps to page 0 and posts a mode 1 SearchStatusTask. It ends by
 * showing the position out of the launch limit.
 */
package app.search;

import android.util.Log;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.ui.SearchMainFragment;


public final class TabAddTask implements Runnable {
    public final SearchMainFragment fragment;
    public final TabStateModel tabState;
    public final int position;

    public TabAddTask(SearchMainFragment fragment, TabStateModel tabState, int position) {
        this.fragment = fragment;
        this.tabState = tabState;
        this.position = position;
    }

    @Override
    public final void run() {
        SearchMainFragment fragment = this.fragment;
        // The list must grow before notifyDataSetChanged so the adapter reports the new count.
        fragment.tabStates.add(tabState);
        fragment.tabPagerAdapter.notifyDataSetChanged();

        Log.d("@@SearchMain", "TAB_ADD: Successfully added tab for '" + tabState.tabName + "'. New size: " + fragment.tabStates.size());
        Log.d("@@SearchMain", "SYNC_TABS: Start. Current tabStates size: " + fragment.tabStates.size());

        // The old mediator is detached before a new one is made so only one mediator drives the
        // TabLayout, and removeAllTabs then leaves an empty strip for it to fill.
        if (fragment.tabMediator != null) {
            fragment.tabMediator.detach();
            fragment.tabMediator = null;
        }

        TabLayout tabLayout = fragment.tabLayout;
        tabLayout.removeAllTabs();

        if (fragment.tabStates.isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            fragment.viewPager.setVisibility(View.GONE);
        } else {
            TabLayout layout = fragment.tabLayout;
            ViewPager2 pager = fragment.viewPager;
            TabLayoutMediator.TabConfigurationStrategy chooser = new TabConfigurator(fragment, 1);

            fragment.tabMediator = new TabLayoutMediator(layout, pager, chooser);

            // Attach the mediator so the tabs follow the pager and its adapter
            fragment.tabMediator.attach();

            fragment.tabLayout.setVisibility(View.VISIBLE);
            fragment.viewPager.setVisibility(View.VISIBLE);
            // false jumps to the first page without a scroll animation.
            fragment.viewPager.setCurrentItem(0, false);

            Runnable task = new SearchStatusTask(fragment, 1);
            // Posting runs the status refresh after the work already queued on the pager's message
            // queue.
            fragment.viewPager.post(task);

            Log.d("@@SearchMain", "SYNC_TABS: Completed. Tabs attached and ViewPager index set to 0.");
        }

        String name = tabState.tabName;
        int index = fragment.launchLimit;
        // position is shown as given; position 2 with launchLimit 5 and tab name N gives 成功 2/5:
        // N.
        String statusMsg = "成功 " + position + "/" + index + ": " + name;
        fragment.setStatusText(statusMsg);
    }
}
