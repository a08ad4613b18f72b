/*
 * FragmentStateAdapter that gives one SearchFragment per tab state in the shared tabs list. Item
 * ids come from each tab name's hashCode, so a page keeps its fragment when tabs move, and
 * containsItem matches ids the same way.
 */
package app.search;

import androidx.fragment.app.Fragment;

import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.ui.SearchFragment;

import java.util.List;

public final class TabPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public final List tabs;

    public TabPagerAdapter(Fragment fragment, List tabs) {
        super(fragment);
        this.tabs = tabs;
    }

    // Tells whether an item id still belongs to one of the tabs
    @Override
    public final boolean containsItem(long itemId) {
        for (TabStateModel tab : (List<TabStateModel>) tabs) {
            // Two tabs with equal names get the same id, so only one fragment is kept for them.
            if (tab.tabName.hashCode() == itemId) return true;
        }
        return false;
    }

    @Override
    public final Fragment createFragment(int position) {
        SearchFragment fragment = new SearchFragment();
        fragment.tabState = (TabStateModel) tabs.get(position);
        return fragment;
    }

    @Override
    public final int getItemCount() {
        return tabs.size();
    }

    @Override
    public final long getItemId(int position) {
        long id;
        // An out-of-range position gets -1 instead of throwing.
        if (position >= 0 && position < tabs.size()) {
            TabStateModel model = (TabStateModel) tabs.get(position);
            id = model.tabName.hashCode();
        } else {
            id = -1L;
        }
        return id;
    }
}
