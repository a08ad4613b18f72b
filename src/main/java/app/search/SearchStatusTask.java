/*
 * Runnable that does one of two status jobs on a SearchMainFragment, picked by mode. Mode 0
 * decides whether a global search has finished, from the success count, the launch limit, the
 * pending queue and the in-progress engines; any other mode refreshes the status for tab 0.
 */
package app.search;

import android.util.Log;

import com.zalraria.magbear.ui.SearchMainFragment;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class SearchStatusTask implements Runnable {
    public final int mode;
    public final SearchMainFragment fragment;

    public SearchStatusTask(SearchMainFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        SearchMainFragment fragment = this.fragment;

        switch (this.mode) {
            case 0:
                // Once loading is already off there is nothing to finish, so a repeated check does
                // nothing.
                if (!fragment.isGlobalLoading) {
                    break;
                }
                int successCount = fragment.successCount.get();
                int limit = fragment.launchLimit;
                boolean limitReached = (successCount >= limit);
                ConcurrentLinkedQueue queue = fragment.pendingQueue;
                boolean queueEmpty = queue.isEmpty();
                boolean tasksEmpty = fragment.inProgressEngines.isEmpty();

                String logMsg = "CHECK_COMPLETION: Status - Success: " + successCount + "/" + limit + ", QueueEmpty: " + queueEmpty + ", InProgressEmpty: " + tasksEmpty;
                Log.d("@@SearchMain", logMsg);

                // Reaching the limit ends the search even while engines are still queued: the
                // queue is cleared so none launch and infohashes are uploaded. With limit 5, a
                // fifth success stops here.
                if (limitReached) {
                    fragment.setGlobalLoading(false);
                    String msg = "搜索完成，共 " + successCount + " 个引擎成功。";
                    fragment.setStatusText(msg);
                    queue.clear();
                    fragment.uploadInfohashes();
                } else if (queueEmpty && tasksEmpty) {
                    fragment.setGlobalLoading(false);
                    // With no success there is nothing to upload, so only the failure text is
                    // shown.
                    if (successCount == 0) {
                        String msg = "所有引擎均搜索失败，请检查网络或关键词。";
                        fragment.setStatusText(msg);
                    } else {
                        fragment.uploadInfohashes();
                        String msg = "搜索结束，共 " + successCount + " 个引擎成功。";
                        fragment.setStatusText(msg);
                    }
                }
                break;
            default:
                int DEFAULT_REQUEST_CODE = SearchMainFragment.DEFAULT_REQUEST_CODE;
                int currentTab = 0;
                fragment.updateStatusForTab(currentTab);
                break;
        }
    }
}
