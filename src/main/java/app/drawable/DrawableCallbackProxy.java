package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

/**
 * Drawable.Callback that either forwards to another callback (kind 0) or redirects invalidation
 * and scheduling to the owning DrawableWrapper (any other kind).
 */
public final class DrawableCallbackProxy implements Drawable.Callback {
    // 0 forwards to a wrapped Drawable.Callback, any other value to the owning drawable
    public final int kind;
    public Object target;

    /**
     * This constructor always sets kind to 1, so target must be a DrawableWrapper or the casts
     * below throw.
     */
    public DrawableCallbackProxy(DrawableWrapper target) {
        this.kind = 1;
        this.target = target;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // With kind 0 an invalidation is ignored; only scheduling calls reach the wrapped
        // callback.
        switch (kind) {
            case 0:
                break;
            default:
                ((DrawableWrapper) target).invalidateSelf();
                break;
        }
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long delay) {
        switch (kind) {
            case 0:
                // A null callback makes the request a silent no-op.
                Drawable.Callback callback = (Drawable.Callback) target;
                if (callback != null) {
                    callback.scheduleDrawable(drawable, runnable, delay);
                    break;
                }
                break;
            default:
                ((DrawableWrapper) target).scheduleSelf(runnable, delay);
                break;
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        switch (kind) {
            case 0:
                Drawable.Callback callback = (Drawable.Callback) target;
                if (callback != null) {
                    callback.unscheduleDrawable(drawable, runnable);
                    break;
                }
                break;
            default:
                ((DrawableWrapper) target).unscheduleSelf(runnable);
                break;
        }
    }
}
