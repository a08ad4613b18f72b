/*
 * Click handler shared by the settings buttons, with action choosing the job: 0 to 3 call
 * adjustCounter with the four true and false pairs, 4 opens the engine list, 5 shares a
 * recommendation text, 6 starts an update check, and any other value shows the privacy dialog. The
 * fragment is read at click time, so its state then decides the outcome.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalraria.magbear.R;
import com.zalraria.magbear.ui.EngineListFragment;
import com.zalraria.magbear.ui.SettingFragment;

import android.app.AlertDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import search.SearchCallbacks;

public final class SettingClickListener implements View.OnClickListener {
    public final int action;
    public final SettingFragment fragment;

    public SettingClickListener(SettingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SettingFragment fragment = this.fragment;

        switch (this.action) {
            case 0:
                int DEFAULT_REQUEST_CODE = SettingFragment.DEFAULT_REQUEST_CODE;
                // Cases 0 and 1 pass true as the first flag and 2 and 3 false; cases 0 and 2 pass
                // false as the second and 1 and 3 true.
                fragment.adjustCounter(true, false);
                break;

            case 1:
                int REQUEST_SYNC_CODE = SettingFragment.DEFAULT_REQUEST_CODE;
                fragment.adjustCounter(true, true);
                break;

            case 2:
                int REQUEST_METADATA_CODE = SettingFragment.DEFAULT_REQUEST_CODE;
                fragment.adjustCounter(false, false);
                break;

            case 3:
                int REQUEST_TRANSLATION_CODE = SettingFragment.DEFAULT_REQUEST_CODE;
                fragment.adjustCounter(false, true);
                break;

            case 4:
                int REQUEST_ENGINE_CODE = SettingFragment.DEFAULT_REQUEST_CODE;
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached to an activity.
                FragmentManager fragmentManager = fragment.requireActivity().getSupportFragmentManager();

                FragmentTransaction fragmentAction = fragmentManager.beginTransaction();
                EngineListFragment enginesFragment = new EngineListFragment();

                // replace swaps what main_fragment_container shows, and the back stack entry lets
                // Back return to the settings screen.
                fragmentAction.replace(R.id.main_fragment_container, enginesFragment);
                fragmentAction.addToBackStack(null);
                // commit schedules the transaction on the main thread rather than running it at
                // once.
                fragmentAction.commit();

                break;

            case 5:
                int REQUEST_DOWNLOAD_CODE = SettingFragment.DEFAULT_REQUEST_CODE;
                Context context = fragment.getContext();

                // getContext is null once the fragment is detached, and then the share is skipped.
                if (context != null) {
                    int idApp = R.string.app_name;
                    String appName = fragment.getString(idApp);

                    String textShare = "推荐你使用一个超棒的磁力搜索应用【"
                            + appName
                            + "】！\n网址: www.appsite.example \n请复制到浏览器中打开";

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "推荐应用: " + appName);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textShare);

                    String shareTitle = "分享到...";
                    // A chooser makes the user pick the target app each time.
                    Intent chooser = Intent.createChooser(shareIntent, shareTitle);

                    fragment.startActivity(chooser);
                }
                break;

            case 6:
                int REQUEST_UPDATE_CODE = SettingFragment.DEFAULT_REQUEST_CODE;

                // Same detached check as the share case; the toast needs a context.
                if (fragment.getContext() != null) {
                    String messageCheck = "正在检查更新...";
                    Toast.makeText(fragment.getContext(), messageCheck, Toast.LENGTH_SHORT).show();

                    String updatePath = "https://www.appsite.example/update/update.json";

                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(updatePath);
                    Request request = requestBuilder.build();

                    OkHttpClient client = fragment.httpClient;
                    // The response is handled by SearchCallbacks with code 20 and this fragment;
                    // UpdateFailureToast later reads that fragment back as a SettingFragment.
                    SearchCallbacks callbacks = new SearchCallbacks(20, fragment);

                    // enqueue returns at once and OkHttp runs the request and the callback on its
                    // own threads, so any UI work there must be posted back.
                    client.newCall(request).enqueue(callbacks);
                }
                break;

            default:
                int REQUEST_PRIVACY_CODE = SettingFragment.DEFAULT_REQUEST_CODE;

                if (fragment.getContext() != null) {

                    // requireContext does not throw here because getContext was just found
                    // non-null on the same thread.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.requireContext());

                    String dialogTitle = "隐私协议";
                    dialogBuilder.setTitle(dialogTitle);

                    String dialogMessage =
                            "我们非常重视您的隐私。" + "\n"
                                    + "\n"
                                    + "1. 权限使用：本应用仅请求必要的【网络权限】，用于执行搜索功能和检查更新，不访问您的存储、联系人或任何其他敏感信息。" + "\n"
                                    + "\n"
                                    + "2. 数据处理：您输入的搜索关键词仅用于实时向第三方搜索引擎请求数据，应用本身不会在本地或云端保存您的任何搜索历史或个人数据。" + "\n"
                                    + "\n"
                                    + "3. 数据来源：所有搜索结果均直接来源于公开的第三方搜索引擎，具体的数据来源可在【搜索引擎列表】界面查看和管理。";
                    dialogBuilder.setMessage(dialogMessage);

                    DismissDialogListener dismissListener = new DismissDialogListener();

                    String dismissText = "我已知晓";
                    // The only button dismisses the dialog through DismissDialogListener.
                    dialogBuilder.setPositiveButton(dismissText, dismissListener);

                    dialogBuilder.create().show();
                }
                break;
        }
    }
}
