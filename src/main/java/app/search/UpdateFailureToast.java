/*
 * Runnable that shows one of three update-check failure toasts on the settings fragment held by a
 * SearchCallbacks: kind 0 for a network failure, 1 for a server error response and any other kind
 * for a bad data format.
 */
package app.search;

import android.widget.Toast;

import com.zalraria.magbear.ui.SettingFragment;

import search.SearchCallbacks;

public final class UpdateFailureToast implements Runnable {
    public final int kind;
    public final SearchCallbacks callback;

    public UpdateFailureToast(SearchCallbacks callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String text;
        // callback.fragment must be a SettingFragment or this cast throws ClassCastException.
        SettingFragment fragment = (SettingFragment) callback.fragment;

        switch (kind) {
            case 0:
                text = "检查更新失败，请检查网络连接";
                Toast.makeText(fragment.getContext(), text, Toast.LENGTH_SHORT).show();
                break;

            case 1:
                text = "检查更新失败，服务器响应错误";
                Toast.makeText(fragment.getContext(), text, Toast.LENGTH_SHORT).show();
                break;

            default:
                text = "检查更新失败，数据格式错误";
                Toast.makeText(fragment.getContext(), text, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
