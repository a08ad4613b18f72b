/*
 * Packs one deferred action into a Runnable. An integer kind picks the branch in run, and the two
 * untyped slots, target and argument, are cast to whatever that branch expects. Kind 0 chains a
 * SerialExecutor's queue by running one command and then asking the executor for the next one. The
 * other kinds stamp or clear view tags, feed a consumer, log request failures, refresh a tab's
 * status, merge or report a page of search results, or check for an update. A kind paired with the
 * wrong objects fails with ClassCastException when run is called.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.zalraria.magbear.model.SearchResultModel;
import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.ui.SearchFragment;
import com.zalraria.magbear.ui.SearchMainFragment;
import com.zalraria.magbear.ui.SettingFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.search.TypefaceConsumer;
import app.search2.OpenLinkListener;
import search.SearchCallbacks;

/** Runs one of several deferred actions, chosen by {@link #kind}, on a target and an argument. */
public final class ActionRunnable implements Runnable {
	/**
	 * Values 0 to 8 have their own cases, and any other value falls to the update-check branch.
	 */
	public final int kind;

	public final Object target;
	public final Object argument;

	public ActionRunnable(int kind, Object target, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}


	@Override
	public final void run() {
		int kind = this.kind;
		Object argument = this.argument;
		Object target = this.target;
		switch (kind) {
			case 0:
			{
				SerialExecutor executor = (SerialExecutor) target;
				Runnable command = (Runnable) argument;
				// The finally block runs even when the command throws. Without it, active would
				// keep pointing at the failed task, and later execute calls would queue work that
				// never starts.
				try {
					command.run();
					return;
				} finally {
					executor.scheduleNext();
				}
			}
			case 1:
			{
				int[] tags = (int[]) target; // {p, q}: the tag key to set, the tag key to clear
				View[] views = (View[]) argument;
				// A key of -1 skips that step. With {k, -1}, each view gets the current
				// System.nanoTime value under k and nothing is cleared.
				if (tags[0] != -1) {
					for (View view : views) {
						view.setTag(tags[0], System.nanoTime());
					}
				}
				if (tags[1] != -1) {
					for (View view2 : views) {
						view2.setTag(tags[1], null);
					}
					return;
				}
				return;
			}
			case 2: {
				((TypefaceConsumer) target).accept((Typeface) argument);
				return;
			}
			case 3:
			{
				Consumer listener = (Consumer) target;
				// Both checks throw NullPointerException with these labels before the consumer is
				// called.
				Objects.requireNonNull(listener, "this$0");
				Objects.requireNonNull(argument, "$newLayoutInfo");
				listener.accept(argument);
				return;
			}
			case 4:
			{
				SearchCallbacks callback = (SearchCallbacks) target;
				Throwable exception = (IOException) argument;
				if (callback != null) {
					Log.d("@@Main", "onLoginFailure", exception);

				}
				return;
			}
			case 5:
			{
				RequestCallbacks owner = (RequestCallbacks) target;
				Throwable exception = (IOException) argument;
				if (owner != null) {
					// Failures are only logged, with nested prefixes, for example "Upload Infohash
					// Failed: Request Failed: timeout".
					Log.e("@@SearchMain", "Upload Infohash Failed: " + ("Request Failed: " + exception.getMessage()));

				}
				return;
			}
			case 6:
			{
				SearchFragment fragment = (SearchFragment) target;
				SearchMainFragment parent = (SearchMainFragment) argument;
				int requestCode = SearchFragment.DEFAULT_REQUEST_CODE;
				// The refresh needs the fragment attached and its tab state still in the parent's
				// list, because indexOf returns -1 once that state has been removed.
				if (fragment.isAdded() && !fragment.isDetached()) {
					int indexOf = parent.tabStates.indexOf(fragment.tabState);
					if (indexOf != -1) {
						parent.updateStatusForTab(indexOf);
					}
				}
				return;
			}
			case 7:
			{
				SearchCallbacks callbacks = (SearchCallbacks) target;
				SearchResultModel model = (SearchResultModel) argument;
				if (((SearchFragment) callbacks.fragment).isAdded()) {
					SearchFragment tab = (SearchFragment) callbacks.fragment;
					TabStateModel tabState = tab.tabState;
					if (tabState != null) {
						// Loading is cleared before branching, so a new page request can start
						// whether or not rows were added.
						tabState.isLoading = false;
						List<SearchResultModel.DataModel> dataArr = model.getDataArr();
						// An empty list on a tab that already has rows falls through to the else
						// branch and inserts a zero-length range.
						if (dataArr == null || (dataArr.isEmpty() && tab.tabState.dataList.isEmpty())) {
							tab.notifyParentSearchMain();
							return;
						} else {
							tab.tabState.currentPage = model.getPage();
							// With 20 rows held and 10 arriving, the adapter is told that 10 items
							// were inserted starting at position 20.
							int oldSize = tab.tabState.dataList.size();
							tab.tabState.dataList.addAll(dataArr);
							if (tab.resultAdapter != null) {
								tab.resultAdapter.notifyItemRangeInserted(oldSize, dataArr.size());
							}
							// Infohashes are forwarded only once the settings config has loaded,
							// and null or empty ones are skipped.
							if (AppSettings.configLoaded) {
								ArrayList<String> infohashList = new ArrayList<>();
								for (SearchResultModel.DataModel ih : dataArr) {
									if (ih.getInfohash() != null && !ih.getInfohash().isEmpty()) {
										infohashList.add(ih.getInfohash());
									}
								}
								Fragment parentFragment = tab.getParentFragment();
								if (parentFragment instanceof SearchMainFragment) {
									((SearchMainFragment) parentFragment).uploadInfohashBatch(infohashList);
								}
							}
							tab.notifyParentSearchMain();
							return;
						}
					}
				} else {
					Log.w("@@SearchFragment", ((SearchFragment) callbacks.fragment).tabState.tabName + " onSuccess arrived, but Fragment is not added. Skipping UI update.");
					return;
				}
				return;
			}
			case 8:
			{
				SearchCallbacks callbacks = (SearchCallbacks) target;
				String str = (String) argument;
				if (((SearchFragment) callbacks.fragment).isAdded()) {
					SearchFragment tab = (SearchFragment) callbacks.fragment;
					TabStateModel tabState = tab.tabState;
					if (tabState != null) {
						tabState.isLoading = false;
						// When currentPage is 0 or the list is empty, the search counts as a
						// failed first search. Otherwise the toast names page currentPage + 1, so
						// a currentPage of 2 reports page 3.
						if (tab.tabState.currentPage == 0 || tab.tabState.dataList.isEmpty()) {
							tab.tabState.initialSearchFailed = true;
							Toast.makeText(tab.getContext(), tab.tabState.tabName + " 初始搜索失败: " + str, 0).show();

						} else {
							Toast.makeText(tab.getContext(), tab.tabState.tabName + " 第 " + (tab.tabState.currentPage + 1) + " 页加载失败: " + str, 0).show();

						}
						tab.notifyParentSearchMain();
						return;
					}
				} else {
					Log.w("@@SearchFragment", ((SearchFragment) callbacks.fragment).tabState.tabName + " onFailure arrived, but Fragment is not added. Skipping error display.");
					return;
				}
				return;
			}
			default:
			{
				SearchCallbacks callbacks = (SearchCallbacks) target;
				JsonObject update = (JsonObject) argument;
				Fragment settingFragment = (SettingFragment) callbacks.fragment;
				int requestCode = SettingFragment.DEFAULT_REQUEST_CODE;
				Context context = settingFragment.getContext();
				if (context == null) {
					return;
				}
				// If the package lookup fails, the version stays 0, so any update with a positive
				// versionCode is offered.
				int ownVersion = 0;
				try {
					ownVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("@@Setting", "Own version unknown: " + e.getMessage());
				}
				// A newer file offers its link; otherwise the app is up to date.
				if (update.get("versionCode").getAsInt() > ownVersion) {
					// Gson's get returns null for a missing key, so versionName, content or url
					// being absent makes this chain throw.
					new AlertDialog.Builder(context)
							.setTitle("发现新版本 " + update.get("versionName").getAsString())
							.setMessage(update.get("content").getAsString())
							.setPositiveButton("立即下载", new OpenLinkListener(null, context, update.get("url").getAsString()))
							.setNegativeButton("以后再说", null)
							.show();
				} else {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}
}
