/*
 * Mirrors another interpolator's output so an animation can run backward, with create choosing
 * between the plain form and the mirrored one.
 */
package app.compat;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

public final class ReversedInterpolator implements TimeInterpolator {
    public final TimeInterpolator interpolator;

    public ReversedInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public static TimeInterpolator create(boolean forward, Interpolator interpolator) {
        return forward ? interpolator : new ReversedInterpolator(interpolator);
    }

    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float input) {
        // An inner value of 0.25 at some input becomes 0.75.
        return 1.0f - this.interpolator.getInterpolation(input);
    }
}
