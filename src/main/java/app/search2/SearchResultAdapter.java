package app.search2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.search.ConfirmDialogListener;

import com.zalraria.magbear.R;
import com.zalraria.magbear.model.SearchResultModel;
import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.service.SearchEngine2;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SearchResultAdapter extends RecyclerView.Adapter {
    /**
     * Package-private so MagnetFetchTask and MagnetReadyTask log under the same tag.
     */
    static final String TAG = "@@SearchAdapter";
    public final List<SearchResultModel.DataModel> items; // Data source for the adapter
    /**
     * May be null; handleMagnet checks it, along with config and request, before any fetch.
     */
    public SearchEngine2 searchEngine; // Hold a reference to the SearchEngine instance

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread means a slow detail page delays every later fetch.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final String fallbackUrl;

    static {
        String baseEncoded = "aHR0cDovL3d3dy5hdXJvcmEtdGVjLmNvbQ==";
        String urlValue;
        // fallbackUrl is fixed once, at class load. If decoding fails, the literal in the catch is
        // used instead.
        try {
            byte[] decodedBytes = Base64.decode(baseEncoded, Base64.DEFAULT);
            urlValue = new String(decodedBytes, "UTF-8");
        } catch (Exception e) {
            urlValue = "http://www.baidu.com";
        }
        fallbackUrl = urlValue;
    }

    // Constructor takes only the model list; searchEngine is set separately
    public SearchResultAdapter(List<SearchResultModel.DataModel> items) {
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe only because onCreateViewHolder always returns ResultViewHolder.
        ResultViewHolder resultHolder = (ResultViewHolder) holder;
        SearchResultModel.DataModel item = items.get(position);
        resultHolder.titleView.setText(item.getTitle());
        resultHolder.dateView.setText(item.getDate());
        resultHolder.sizeView.setText(item.getSize());

        // Set button states based on fetching status and magnet/url availability
        boolean isFetching = item.isFetchingMagnet();
        resultHolder.copyButton.setText(isFetching ? "获取中..." : "复制");
        resultHolder.openButton.setText(isFetching ? "获取中..." : "打开");

        // Enable buttons only if not fetching AND magnet or URL is available
        boolean isEnabled = !isFetching && (!TextUtils.isEmpty(item.getMagnet()) || !TextUtils.isEmpty(item.getUrl()));
        resultHolder.copyButton.setEnabled(isEnabled);
        resultHolder.openButton.setEnabled(isEnabled);

        // New listeners are created on every bind, so each click acts on the item bound at that
        // moment.
        resultHolder.copyButton.setOnClickListener(new ResultClickListener(this, item, position, 0));
        resultHolder.openButton.setOnClickListener(new ResultClickListener(this, item, position, 1));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static void openLink(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Checking for a handler first avoids ActivityNotFoundException and shows a toast
            // instead.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "未找到可打开此链接的应用", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error opening URI: " + e.getMessage(), e);
            Toast.makeText(context, "打开链接失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Steps run in order: skip if a fetch is in progress, use a cached magnet, check the URL and
     * engine config, then fetch in the background. The context is held until the fetch completes.
     */
    public final void handleMagnet(final Context context,
                      final SearchResultModel.DataModel model,
                      final boolean copyMode) {

        // Check if fetching is already in progress for this model
        if (model.isFetchingMagnet()) {
            Toast.makeText(context, "正在获取中，请稍候...", Toast.LENGTH_SHORT).show();
            return;
        }

        // Try using existing magnet first
        String magnetLinkString = model.getMagnet();
        if (!TextUtils.isEmpty(magnetLinkString)) {
            deliverMagnet(context, magnetLinkString, copyMode);
            return; // Processed, do not proceed with background fetch
        }

        // If model magnet is empty, check if we can fetch from URL
        if (TextUtils.isEmpty(model.getUrl()) || searchEngine == null || searchEngine.config == null || searchEngine.config.request == null) {
            // The message tells apart a missing URL from an engine config that is not loaded.
            Toast.makeText(context, TextUtils.isEmpty(model.getUrl()) ? "磁力链接不可用" : "搜索引擎配置未加载，无法获取磁力", Toast.LENGTH_SHORT).show();
            return; // Cannot proceed without URL or engine config
        }

        // The row shows it is fetching until the task is done
        model.setFetchingMagnet(true);
        notifyDataSetChanged();
        // Submit the fetch task to executor
        executor.execute(new MagnetFetchTask(this, model, context, copyMode));
    }


    /**
     * Must be called on the main thread, because it shows toasts and dialogs. If there is no
     * clipboard service, copy mode does nothing.
     */
    public final void deliverMagnet(Context context, String magnetLinkString, boolean copyMode) {
        if (copyMode) {
            // -- Copy Mode Logic --
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Magnet Link", magnetLinkString);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "磁力链接已复制", Toast.LENGTH_SHORT).show();
            }
        } else {
            // -- Open Link Logic --
            // Check whether the recommended downloader app is installed
            boolean installed = false;
            try {
                if (context != null) {
                    // Throws NameNotFoundException when the package is absent, which leaves
                    // installed false.
                    context.getPackageManager().getPackageInfo("com.aurora_tec.downloader", PackageManager.GET_ACTIVITIES);
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed
            }

            // If not installed and the flag is set, recommend the downloader
            if (!installed && AppSettings.loadFailed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Positive goes to ConfirmDialogListener, negative opens the link anyway, and
                // neutral just dismisses.
                builder.setTitle("推荐下载器")
                        .setMessage("检测到您未安装极光下载器，推荐使用以获得更好的下载体验。")
                        .setPositiveButton("下载极光下载器", new ConfirmDialogListener(this, context))
                        .setNegativeButton("直接打开", new OpenLinkListener(this, context, magnetLinkString))
                        .setNeutralButton("取消", null)
                        .show();
            } else {
                // Otherwise open the link directly
                openLink(context, magnetLinkString);
            }
        }
    }
}
