package app.search;

import android.graphics.Typeface;

/** Takes a Typeface once it is ready (ActionRunnable kind 2 hands it over). */
public interface TypefaceConsumer {
    void accept(Typeface typeface);
}
