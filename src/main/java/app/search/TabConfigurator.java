package app.search;

import com.zalraria.magbear.ui.SearchMainFragment;

import tabs.TabConfigurationCallback;

/**
 * Carries the fragment and an index for the tab mediator; it declares no methods of its own.
 */
public final class TabConfigurator implements TabConfigurationCallback {
    public final SearchMainFragment fragment;
    public final int index;

    public TabConfigurator(SearchMainFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
