/*
 * Supplies the Bundle that the saved-state registry stores, with the kind field picking one of two
 * owners. Kind 1 keeps an ordered set of class names and registers itself under the restarter key
 * when it is built. Kind 0 wraps an activity, lets its AppCompatDelegate write the state, and is
 * not registered by its constructor.
 */
package app.callbacks;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistry.SavedStateProvider;

/** Saved state provider backed either by an activity (kind 0) or by a set of class names to restore (kind 1). */
public final class RestartStateProvider implements SavedStateProvider {
	public final int kind;

	public final Object holder;

	public RestartStateProvider(SavedStateRegistry registry) {
		this.kind = 1;
		Objects.requireNonNull(registry, "registry");
		this.holder = new LinkedHashSet();
		registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
	}

	@Override
	public final Bundle saveState() {
		int kind = this.kind;
		Object holder = this.holder;
		switch (kind) {
			case 0: {
				Bundle outState = new Bundle();
				((AppCompatActivity) holder).getDelegate().onSaveInstanceState(outState);
				return outState;
			}
			default: {
				Bundle bundle = new Bundle();
				// The LinkedHashSet keeps insertion order, so the names are saved in the order
				// they were added.
				bundle.putStringArrayList("classes_to_restore", new ArrayList((Set) holder));
				return bundle;
			}
		}
	}

	public RestartStateProvider(AppCompatActivity appCompatActivity) {
		this.kind = 0;
		this.holder = appCompatActivity;
	}
}
