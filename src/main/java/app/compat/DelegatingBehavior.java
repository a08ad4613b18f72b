package app.compat;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

public final class DelegatingBehavior extends SubMenuBuilder {
    public DelegatingBehavior(Context context, MenuBuilder menu, MenuItemImpl item) {
        super(context, menu, item);
    }

    /**
     * The superclass handles the flag first; only then does the parent menu receive the same value.
     */
    @Override // SubMenuBuilder
    public final void onItemsChanged(boolean changed) {
        super.onItemsChanged(changed);
        // Forward the change to the parent menu as well
        ((MenuBuilder) getParentMenu()).onItemsChanged(changed);
    }
}
