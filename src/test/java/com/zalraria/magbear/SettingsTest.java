/*
 * Robolectric tests of the settings screen, which each test opens fresh: the thread and target
 * counters and their bounds, the engine list switches, sharing, the update check against a stub
 * server, and the privacy dialog. A DELETE resets the update stub before and after every test, and
 * updateAnswers reprograms it with a PUT so a test chooses the status and body the check receives.
 * Cleared preferences and a cleared config cache make each test start from default counters and
 * engine states.
 */
package com.zalraria.magbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.ui.EngineListFragment;

import java.net.UnknownHostException;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The update-check URL; the same stub takes DELETE to reset and PUT to set its reply.
     */
    private static final String UPDATE = "https://www.appsite.example/stub/update";
    private MainActivity activity;

    @Before
    public void openSettings() throws Exception {
        TestApp.stub("DELETE", UPDATE);
        AppSettings.configs = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        activity = TestApp.start();
        activity.findViewById(R.id.nav_setting).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void restoreUpdateFile() throws Exception {
        TestApp.stub("DELETE", UPDATE);
    }

    /**
     * Each click is followed by idling so posted UI work and fragment transactions finish first.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Makes the update server answer with the given status and body. */
    private static void updateAnswers(int status, String body) throws Exception {
        // The PUT body is JSON holding the status and body the stub returns to later requests; a
        // 200 reply confirms it was stored.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(UPDATE).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(new com.google.gson.Gson().toJson(java.util.Map.of("status", status, "body", body)).getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
    }

    private String checkUpdate() {
        // Toasts are reset so the count can tell the checking toast from the answer.
        ShadowToast.reset();
        click(R.id.text_check_update);
        assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
        // The answer arrives asynchronously as a second toast or a dialog; the latest toast text
        // is returned.
        TestApp.until("update answer", () -> ShadowToast.shownToastCount() > 1 || ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void countersStopAtTheirBoundsAndTheNextSearchUsesThem() {
        // One increase ends at the maximum of 10 with the bound toast; nine decreases then reach
        // 1, and a tenth only toasts.
        click(R.id.btn_increase_threads);
        assertEquals("已达到最大值：10", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(R.id.text_max_threads_value));
        for (int i = 0; i < 9; i++) {
            click(R.id.btn_decrease_threads);
        }
        assertEquals("1", text(R.id.text_max_threads_value));
        click(R.id.btn_decrease_threads);
        assertEquals("已达到最小值：1", ShadowToast.getTextOfLatestToast());
        // Four decreases end at the target's lower bound of 1 and ten increases at its upper bound
        // of 10; one decrease then gives 9.
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_decrease_target);
        }
        assertEquals("已达到最小值：1", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) {
            click(R.id.btn_increase_target);
        }
        assertEquals("已达到最大值：10", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_decrease_target);
        assertEquals("9", text(R.id.text_target_success_value));

        click(R.id.nav_search);
        TestApp.search(activity, "linux");
        // After leaving settings, the next search uses both stored values: 1 thread and a target
        // of 9.
        assertEquals(1, activity.searchFragment.maxThreads);
        assertEquals(9, activity.searchFragment.targetSuccessCount);
    }

    @Test
    public void engineListSwitchesSaveAndBackReturns() {
        click(R.id.text_manage_engines);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof EngineListFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_engine_list);
        list.measure(0, 0);
        // A 1000-pixel-tall layout binds all four rows, so every view holder exists.
        list.layout(0, 0, 320, 1000);
        assertEquals(4, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder engineA = list.findViewHolderForAdapterPosition(0);
        assertEquals("站点A", ((TextView) engineA.itemView.findViewById(R.id.text_engine_name)).getText().toString());
        assertEquals("数据来源: http://site-a.example:8801/", ((TextView) engineA.itemView.findViewById(R.id.text_engine_source)).getText().toString());
        Switch engineD = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.switch_engine_state);
        assertTrue(!engineD.isChecked());

        ((Switch) engineA.itemView.findViewById(R.id.switch_engine_state)).performClick();
        assertEquals("站点A 已禁用", ShadowToast.getTextOfLatestToast());
        // Flipping the switch saves the state at once, so isEngineEnabled reads false even with a
        // default of true.
        assertTrue(!AppSettings.isEngineEnabled(activity, "站点A", true));
        // Clicking the whole row toggles its switch too, turning on the fourth engine, which is
        // off by default.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("站点D 已启用", ShadowToast.getTextOfLatestToast());
        assertTrue(engineD.isChecked());

        click(R.id.btn_back);
        assertTrue(activity.settingFragment.isVisible());
        click(R.id.nav_search);
        TestApp.search(activity, "ubuntu");
        // With A off and D on, three engines are loaded and no tab is named after A.
        assertEquals(3, activity.searchFragment.engines.size());
        assertTrue(activity.searchFragment.tabStates.stream().noneMatch(t -> ((com.zalraria.magbear.model.TabStateModel) t).tabName.equals("站点A")));
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        click(R.id.text_share_app);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("推荐你使用一个超棒的磁力搜索应用【磁力搜索】！\n网址: www.appsite.example \n请复制到浏览器中打开", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newerUpdateFileShowsItsTextWithALink() {
        // After the DELETE reset the stub reports version 1.1, shown in a dialog whose positive
        // button opens the download link.
        checkUpdate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        TestApp.canOpen("https://www.appsite.example/download/app.apk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.appsite.example/download/app.apk", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateFailuresAndSameVersionToast() throws Exception {
        // versionCode 1 counts as the same version, so only a toast appears.
        updateAnswers(200, "{\"versionCode\":1,\"versionName\":\"1.0\",\"content\":\"x\",\"url\":\"u\"}");
        assertEquals("当前已是最新版本", checkUpdate());
        // A 404 status, a body that is not JSON, and a lookup failure each produce their own
        // failure toast.
        updateAnswers(404, "missing");
        assertEquals("检查更新失败，服务器响应错误", checkUpdate());
        updateAnswers(200, "<html>not json</html>");
        assertEquals("检查更新失败，数据格式错误", checkUpdate());
        // Swapping in a client whose DNS always throws UnknownHostException drives the
        // network-error branch.
        activity.settingFragment.httpClient = new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        }).build();
        assertEquals("检查更新失败，请检查网络连接", checkUpdate());
    }

    @Test
    public void privacyDialogHasOneButton() {
        click(R.id.text_privacy_policy);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私协议", shadowOf(dialog).getTitle().toString());
        assertEquals("我已知晓", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The privacy dialog sets no negative button, so that slot is gone; the positive one
        // dismisses the dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());
    }
}
