/*
 * Robolectric tests of the per-engine result lists after a search: paging on scroll, copying and
 * opening magnet links, the detail-page fetch for rows without a hash, and magnet parsing on a
 * detail page. The tab helper searches only when the fragment has no tab states yet. It then
 * selects the named engine's page and lays its RecyclerView out at a fixed size so view holders
 * exist for clicking. Rows, toasts, the clipboard and started intents are all checked through
 * Robolectric shadows.
 */
package com.zalraria.magbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraria.magbear.model.SearchResultModel;
import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.service.SearchEngine2;
import com.zalraria.magbear.ui.SearchMainFragment;

import java.util.regex.Matcher;

import app.search2.SearchResultAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultRowsTest {
    /**
     * The magnet expected from site A's first row; site B's first row must yield the same link
     * once its detail page is fetched.
     */
    private static final String KERNEL = "magnet:?xt=urn:btih:8EBC9926BF8EB4800C25D5C96BB7EE7A928BE729&dn=[\u78c1\u529b\u718a\u718a]Linux Kernel Source 6.1";

    /** Searches "linux" and shows the given engine's tab; returns its result list. */
    private static RecyclerView tab(MainActivity activity, String engine) {
        SearchMainFragment main = activity.searchFragment;
        // Tests call tab more than once; reusing existing tab states keeps a later call from
        // starting a new search that would replace rows already checked.
        if (main.tabStates == null || main.tabStates.isEmpty()) {
            TestApp.search(activity, "linux");
        }
        for (int i = 0; i < main.tabStates.size(); i++) {
            if (((TabStateModel) main.tabStates.get(i)).tabName.equals(engine)) {
                // Passing false for smooth scrolling switches pages at once, so one idle is enough
                // for the page fragment to exist.
                main.viewPager.setCurrentItem(i, false);
            }
        }
        ShadowLooper.idleMainLooper();
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, which is how
        // the current page is found in the child fragment manager.
        RecyclerView list = main.getChildFragmentManager().findFragmentByTag("f" + main.viewPager.getAdapter().getItemId(main.viewPager.getCurrentItem()))
                .requireView().findViewById(R.id.recycler_view_fragment);
        // Measuring and laying out at 320 by 200 binds the visible rows; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 200);
        return list;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null while nothing has been copied, else the text of the clip's first item.
        return clipboard.getPrimaryClip() == null ? null : clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void click(RecyclerView list, int row, int button) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        MainActivity activity = TestApp.start();
        RecyclerView list = tab(activity, "站点A");
        TabStateModel state = (TabStateModel) activity.searchFragment.tabStates.get(activity.searchFragment.viewPager.getCurrentItem());
        assertEquals(5, list.getAdapter().getItemCount());
        // Scrolling past the five rows loads the next page, which adds two rows: seven in total,
        // with currentPage 2.
        list.scrollBy(0, 5000);
        TestApp.until("page 2", () -> state.dataList.size() == 7);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(2, state.currentPage);
        // Infohashes from appended pages are uploaded as well; this waits for one that only page 2
        // carries.
        TestApp.until("page 2 upload", () -> activity.searchFragment.uploadedInfohashes.contains("6F120FECFF8A65CD132E88610BCA691A5B15F758"));

        // A keyword containing a slash changes the page path so the server answers 404; the toast
        // names the engine and page 3, and the list keeps its seven rows.
        state.keyword = "no/such";
        list.scrollBy(0, 5000);
        TestApp.until("page failure", () -> !state.isLoading);
        assertEquals("站点A 第 3 页加载失败: 搜索失败，服务器响应代码: 404 (Not Found)", ShadowToast.getTextOfLatestToast());
        assertEquals(7, state.dataList.size());
    }

    @Test
    public void copyTakesTheRowsHashOrFetchesTheDetailPage() {
        MainActivity activity = TestApp.start();
        click(tab(activity, "站点A"), 0, R.id.button_copy_magnet);
        assertEquals(KERNEL, clipboard());
        assertEquals("磁力链接已复制", ShadowToast.getTextOfLatestToast());

        RecyclerView siteB = tab(activity, "站点B");
        // Site B rows carry no hash, so copying has to fetch the row's detail page first.
        SearchResultModel.DataModel row = ((SearchResultAdapter) siteB.getAdapter()).items.get(0);
        assertNull(row.getInfohash());
        ShadowToast.reset();
        View copy = siteB.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_copy_magnet);
        // After the toast reset, the first click starts the fetch without a toast, and the second
        // click, made while the fetch runs, only gets the please-wait toast.
        copy.performClick();
        copy.performClick();
        assertEquals("正在获取中，请稍候...", ShadowToast.getTextOfLatestToast());
        TestApp.until("detail page", () -> ShadowToast.shownToastCount() > 1);
        assertEquals(KERNEL, clipboard());
        // The fetched magnet also fills in the row's infohash.
        assertEquals("8EBC9926BF8EB4800C25D5C96BB7EE7A928BE729", row.getInfohash());
    }

    @Test
    public void openOffersTheDownloaderOnlyWhenTheServerAsks() {
        MainActivity activity = TestApp.start();
        // Both links are registered as openable before the click, so the VIEW intents below can be
        // started.
        TestApp.canOpen(KERNEL);
        TestApp.canOpen(SearchResultAdapter.fallbackUrl);
        RecyclerView list = tab(activity, "站点A");
        // With loadFailed still true from the startup login, opening first shows the
        // recommended-downloader dialog: the negative button opens the magnet itself and the
        // positive one opens fallbackUrl.
        click(list, 0, R.id.button_open_magnet);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("推荐下载器", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(KERNEL, opened.getDataString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SearchResultAdapter.fallbackUrl, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Once loadFailed is cleared, no dialog appears and the magnet is started directly.
        AppSettings.loadFailed = false;
        ShadowAlertDialog.reset();
        click(list, 0, R.id.button_open_magnet);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(KERNEL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void magnetPatternAndSetMagnetOnARealDetailPage() throws Exception {
        // A detail page served by the stub site tests the pattern on real markup.
        String page = TestApp.stub("GET", "http://site-a.example:8801/detail/4");
        Matcher matcher = SearchEngine2.magnetPattern.matcher(page);
        assertTrue(matcher.find());
        assertTrue(matcher.group().startsWith("magnet:?xt=urn:btih:AA42791D4146A152908A26A30DDBDD3AFB4B3AE7&dn=Linux"));
        SearchResultModel.DataModel row = new SearchResultModel.DataModel();
        // The match is lowercased to show that setMagnet stores the infohash in uppercase.
        row.setMagnet(matcher.group().toLowerCase());
        assertEquals("AA42791D4146A152908A26A30DDBDD3AFB4B3AE7", row.getInfohash());
        // A string without a btih hash leaves the earlier infohash in place.
        row.setMagnet("no hash here");
        assertEquals("AA42791D4146A152908A26A30DDBDD3AFB4B3AE7", row.getInfohash());
    }

    @Test
    public void rowWithoutHashGetsItsToastWhenNoLinkOrNoEngine() {
        SearchResultModel.DataModel row = new SearchResultModel.DataModel();
        SearchResultAdapter adapter = new SearchResultAdapter(java.util.List.of(row));
        // A row with neither hash nor url gets the link-unavailable toast.
        adapter.handleMagnet(RuntimeEnvironment.getApplication(), row, true);
        assertEquals("磁力链接不可用", ShadowToast.getTextOfLatestToast());
        // With a url the row could be fetched, but here the test expects the toast saying the
        // engine config is not loaded.
        row.setUrl("http://site-a.example:8801/detail/4");
        adapter.handleMagnet(RuntimeEnvironment.getApplication(), row, true);
        assertEquals("搜索引擎配置未加载，无法获取磁力", ShadowToast.getTextOfLatestToast());
    }
}
