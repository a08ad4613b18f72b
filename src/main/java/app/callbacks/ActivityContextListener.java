package app.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class ActivityContextListener implements OnContextAvailableListener {
	public final AppCompatActivity activity;

	public ActivityContextListener(AppCompatActivity appCompatActivity) {
		this.activity = appCompatActivity;
	}

	@Override
	public final void onContextAvailable(Context context) {
		AppCompatActivity componentActivity = this.activity;
		// The view factory is installed before the restored state is consumed. The delegate is
		// created from that state last.
		AppCompatDelegate delegate = componentActivity.getDelegate();
		delegate.installViewFactory();
		Bundle restored = componentActivity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
		delegate.onCreate(restored);
	}
}
