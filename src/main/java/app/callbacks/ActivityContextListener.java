package app.callbacks;

import androidx.appcompat.app.AppCompatActivity;

import listeners.ActivityListener;

public final class ActivityContextListener implements ActivityListener {
	public final AppCompatActivity activity;

	public ActivityContextListener(AppCompatActivity appCompatActivity) {
		this.activity = appCompatActivity;
	}

	@Override
	public final void onActivityCreated() {
		AppCompatActivity componentActivity = this.activity;
		// The state is marked not saved before the restored state is consumed. Pending actions run
		// last.
		ActivityDelegate delegate = componentActivity.m();
		delegate.noteStateNotSaved();
		componentActivity.k.registry.consumeRestoredStateForKey("androidx:appcompat");
		delegate.execPendingActions();
	}
}
