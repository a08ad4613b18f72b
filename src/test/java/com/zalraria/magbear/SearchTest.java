/*
 * Robolectric tests of loading engine configs from assets, and of the search screen. They check
 * one tab per enabled engine that found rows, the status text for each tab, that searching stops
 * once the target success count is reached, and the failure and empty-input messages. Before each
 * test the static config cache and the default shared preferences are cleared, because both keep
 * thread, target and engine-state values between tests.
 */
package com.zalraria.magbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.service.SearchEngineConfig;
import com.zalraria.magbear.ui.SearchMainFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void settings() {
        // loadConfigs caches its result in this static field; clearing it makes every test decode
        // the asset again.
        AppSettings.configs = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    private static List<String> tabNames(SearchMainFragment main) {
        List<String> names = new ArrayList<>();
        for (Object tab : main.tabStates) {
            names.add(((TabStateModel) tab).tabName);
        }
        return names;
    }

    @Test
    public void shippedConfigsAreDecodedAndCached() {
        List<SearchEngineConfig> configs = AppSettings.loadConfigs(context);
        // Four engines ship and the fourth is disabled by default; a second call must return the
        // very same cached list.
        assertEquals(4, configs.size());
        assertEquals("站点A", configs.get(0).name);
        assertEquals("http://site-a.example:8801/search/[keyword]/[page]", configs.get(0).request.searchUrl);
        assertEquals(false, configs.get(3).state);
        assertSame(configs, AppSettings.loadConfigs(context));
    }

    @Test
    public void missingConfigFileGivesAnEmptyList() throws Exception {
        // A freshly constructed AssetManager holds no assets, and getApplicationContext returns
        // the wrapper itself, so even an application-context lookup sees no config file and must
        // yield an empty list.
        AssetManager empty = AssetManager.class.getConstructor().newInstance();
        Context noAssets = new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                return empty;
            }
        };
        assertTrue(AppSettings.loadConfigs(noAssets).isEmpty());
    }

    @Test
    public void searchKeyShowsOneTabPerEnabledEngineWithItsRows() {
        MainActivity activity = TestApp.start();
        SearchMainFragment main = activity.searchFragment;
        // The status history is taken before searching so it captures every status line the search
        // shows.
        List<String> shown = TestApp.statusHistory(activity);
        EditText keyword = activity.findViewById(R.id.edit_text_keyword);
        keyword.setText("linux");
        // The keyboard's search action starts a search without the button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Loading is flagged and the spinner shown synchronously, before any engine answers.
        assertTrue(main.isGlobalLoading);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_loading).getVisibility());
        TestApp.until("search end", () -> !main.isGlobalLoading);
        ShadowLooper.idleMainLooper();

        assertTrue(shown.contains("搜索完成，共 3 个引擎成功。"));
        // Engines finish in any order, so the last progress line may name any of the three.
        assertTrue(shown.contains("成功 3/3: 站点A") || shown.contains("成功 3/3: 站点B") || shown.contains("成功 3/3: 站点C"));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_loading).getVisibility());
        List<String> names = tabNames(main);
        // Tabs appear in completion order, so the names are sorted before comparing.
        names.sort(null);
        assertEquals(List.of("站点A", "站点B", "站点C"), names);
        TabLayout tabs = activity.findViewById(R.id.tab_layout_engines);
        assertEquals(3, tabs.getTabCount());
        // Tab labels line up with tabStates by index.
        assertEquals(((TabStateModel) main.tabStates.get(1)).tabName, tabs.getTabAt(1).getText().toString());
        RecyclerView rows = main.viewPager.findViewById(R.id.recycler_view_fragment);
        assertEquals(5, rows.getAdapter().getItemCount());
        TextView title = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_title);
        assertEquals("Linux Kernel Source 6.1", title.getText().toString());
    }

    @Test
    public void choosingATabOrPageShowsThatEnginesStatus() {
        MainActivity activity = TestApp.start();
        SearchMainFragment main = activity.searchFragment;
        TestApp.search(activity, "ubuntu");
        TextView status = activity.findViewById(R.id.text_view_status);
        TabLayout tabs = activity.findViewById(R.id.tab_layout_engines);

        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, main.viewPager.getCurrentItem());
        // Selecting a tab moves the pager, and the status line then shows that engine's result
        // count and page.
        assertEquals("当前引擎: " + tabNames(main).get(2) + " | 总结果: 2 条 | 页码: 2", status.getText().toString());

        // Moving the pager selects the matching tab, so the two stay in sync in both directions.
        main.viewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("当前引擎: " + tabNames(main).get(1) + " | 总结果: 2 条 | 页码: 2", status.getText().toString());
    }

    @Test
    public void reachingTheTargetStopsLaunching() {
        // One thread and a target of two: engines run one at a time, launching stops after the
        // second success, and the pending queue is left empty with only two tabs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("max_search_threads", 1).putInt("target_success_count", 2).commit();
        MainActivity activity = TestApp.start();
        List<String> shown = TestApp.statusHistory(activity);
        TestApp.search(activity, "linux");
        assertEquals(2, activity.searchFragment.tabStates.size());
        assertTrue(shown.contains("搜索完成，共 2 个引擎成功。"));
        assertTrue(activity.searchFragment.pendingQueue.isEmpty());
    }

    @Test
    public void noEngineFindingAnythingEndsInFailureMessage() {
        MainActivity activity = TestApp.start();
        // No engine returns rows for this keyword, so no tab is made and the status shows the
        // all-failed message.
        TestApp.search(activity, "zzz");
        assertTrue(activity.searchFragment.tabStates.isEmpty());
        assertEquals("所有引擎均搜索失败，请检查网络或关键词。", ((TextView) activity.findViewById(R.id.text_view_status)).getText().toString());
    }

    @Test
    public void emptyKeywordToastsAndNoEngineGivesAnErrorStatus() {
        MainActivity activity = TestApp.start();
        // With no keyword typed, pressing search only shows a toast.
        activity.findViewById(R.id.button_search).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

        // Turning off the three engines that are on by default, through their engine_state_ keys,
        // leaves none, and the search reports an error status.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("engine_state_站点A", false).putBoolean("engine_state_站点B", false).putBoolean("engine_state_站点C", false).commit();
        TestApp.search(activity, "linux");
        assertEquals("错误：未配置搜索引擎。", ((TextView) activity.findViewById(R.id.text_view_status)).getText().toString());
    }
}
