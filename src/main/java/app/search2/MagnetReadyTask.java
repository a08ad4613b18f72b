package app.search2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalraria.magbear.model.SearchResultModel;

// Handles the fetched magnet link on the main thread
public final class MagnetReadyTask implements Runnable {
    public final SearchResultAdapter adapter;
    public final String magnet; // This field receives the magnet link string
    public final SearchResultModel.DataModel model;
    public final Context context;
    public final boolean copyMode;

    public MagnetReadyTask(SearchResultAdapter adapter, String magnet, SearchResultModel.DataModel model, Context context, boolean copyMode) {
        this.adapter = adapter;
        this.magnet = magnet; // Store the magnet link string
        this.model = model;
        this.context = context;
        this.copyMode = copyMode;
    }

    /**
     * Posted through mainHandler, so the toast, clipboard and dialog work all happen on the main
     * thread.
     */
    @Override
    public final void run() {
        model.setFetchingMagnet(false);
        adapter.notifyDataSetChanged();
        // Check if we successfully retrieved the magnet link
        if (!TextUtils.isEmpty(magnet)) {
            // Update the model with the fetched magnet link
            model.setMagnet(magnet);
            // The value delivered is whatever the model returns after setMagnet, not the raw
            // field.
            String magnetLinkString = model.getMagnet();
            Log.d(SearchResultAdapter.TAG, "磁力连接按钮操作:: magnet_get::" + magnetLinkString);
            // Deliver the magnet link based on the mode
            adapter.deliverMagnet(context, magnetLinkString, copyMode);
        } else {
            // Show fallback message if extraction failed
            Toast.makeText(context, "未能获取到磁力链接", Toast.LENGTH_SHORT).show();
        }
    }
}
