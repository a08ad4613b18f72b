package app.search;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.ui.SearchMainFragment;

/**
 * Names each tab of the mediator after its TabStateModel; index tells the mediator's creator apart.
 */
public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final SearchMainFragment fragment;
    public final int index;

    public TabConfigurator(SearchMainFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        tab.setText(((TabStateModel) fragment.tabStates.get(position)).tabName);
    }
}
