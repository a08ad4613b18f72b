package app.listeners;

import android.view.View;

import com.zalraria.magbear.ui.EngineListFragment;
import com.zalraria.magbear.ui.SearchMainFragment;

import app.search.EngineViewHolder;

/**
 * Click on a row or button, chosen by {@link #kind}: 3 goes back from the engine list, 4 toggles
 * that engine row's switch, 5 starts the search.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3:
                ((EngineListFragment) target).getParentFragmentManager().popBackStack();
                break;
            case 4:
                ((EngineViewHolder) target).stateSwitch.toggle();
                break;
            case 5:
                ((SearchMainFragment) target).startSearch();
                break;
        }
    }
}
