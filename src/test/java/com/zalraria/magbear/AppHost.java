/*
 * Starts MainActivity, optionally runs one search, and prints a plain-text snapshot of the screen.
 * The snapshot covers the visible fragments, the status text, the bottom bar with its selected
 * item marked, and each result tab with its row count and first rows.
 */
package com.zalraria.magbear;

import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalraria.magbear.model.SearchResultModel;
import com.zalraria.magbear.model.TabStateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command's host (README): Robolectric runs the real MainActivity; with -Dkeyword it
 * types the keyword and presses search. It prints what the screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pending main-looper work left from startup is run before the screen is read.
        ShadowLooper.idleMainLooper();
        String keyword = System.getProperty("keyword", "");
        // The default empty keyword skips the search and shows the start screen.
        if (!keyword.isEmpty()) {
            TestApp.search(activity, keyword);
        }
        StringBuilder screen = new StringBuilder("\n=== screen ===\n");
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only visible fragments are listed; fragments that are added but hidden are left out.
            if (fragment.isVisible()) {
                screen.append("shown: ").append(fragment.getClass().getSimpleName()).append('\n');
            }
        }
        screen.append("status: ").append(((TextView) activity.findViewById(R.id.text_view_status)).getText()).append('\n');
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            screen.append("bottom bar: ").append(menu.getItem(i).getTitle()).append(menu.getItem(i).isChecked() ? " (selected)" : "").append('\n');
        }
        // tabStates yields its entries as Object, so each one is cast to TabStateModel.
        for (Object tab : activity.searchFragment.tabStates) {
            TabStateModel state = (TabStateModel) tab;
            screen.append("tab ").append(state.tabName).append(": ").append(state.dataList.size()).append(" rows\n");
            // At most three rows are printed per tab. With 50 rows this takes subList(0, 3) and
            // with 2 rows subList(0, 2), so a short tab does not throw.
            for (SearchResultModel.DataModel row : state.dataList.subList(0, Math.min(3, state.dataList.size()))) {
                screen.append("  ").append(row.getTitle()).append(" | ").append(row.getSize()).append(" | ").append(row.getDate()).append('\n');
            }
        }
        System.out.println(screen);
    }
}
