package design.fab;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.zalraria.magbear.R;

/** The part of Material's floating action button implementation that FabLollipopImpl builds on. */
abstract class FabBaseImpl {
    static final TimeInterpolator ANIMATION_INTERPOLATOR = AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR;
    static final int[] PRESSED_ENABLED_STATE_SET = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] HOVERED_ENABLED_STATE_SET = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    static final int[] EMPTY_STATE_SET = new int[0];

    SizedButton view;
    ViewDelegate viewDelegate;
    // When enabled, a button smaller than shadowSize is padded out to it.
    boolean shadowPaddingEnabled;
    int shadowSize;
    ShapeAppearanceModel shapeState;
    MaterialShapeDrawable fabDrawable;
    BorderDrawable borderDrawable;
    Drawable rippleDrawable;
    Drawable contentBackground;
    final Rect padding = new Rect();

    FabBaseImpl(SizedButton view, ViewDelegate viewDelegate) {
        this.view = view;
        this.viewDelegate = viewDelegate;
    }

    abstract float getElevation();

    abstract void onCompatShadowChanged();

    abstract void onStateChanged(int[] states);

    abstract void onAttachedToWindow();

    abstract void onDetachedFromWindow();

    abstract boolean requiresShadowPadding();

    abstract void setElevations(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    abstract void updateBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
            ColorStateList rippleColor, int borderWidth);

    /** Compat padding leaves room for the shadow: the elevation, rounded up, on every side. */
    void getPadding(Rect rect) {
        int shadow = (int) Math.ceil(getElevation());
        rect.set(shadow, shadow, shadow, shadow);
    }

    void setRippleColor(ColorStateList rippleColor) {
        if (rippleDrawable != null) {
            rippleDrawable.setTintList(RippleUtils.sanitizeRippleDrawableColor(rippleColor));
        }
    }

    /** Gives the view the padding that getPadding asks for. */
    final void updatePadding() {
        getPadding(padding);
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /** Stands for Material's shadow delegate: it knows the button it belongs to. */
    static final class ViewDelegate {
        final FloatingActionButton button;

        ViewDelegate(FloatingActionButton button) {
            this.button = button;
        }
    }

    /** A FloatingActionButton that tells its diameter, which Material's keeps to its own package. */
    public static class SizedButton extends FloatingActionButton {
        public SizedButton(Context context) {
            super(context);
        }

        /** The custom size if set; else mini or normal, auto meaning mini on screens under 470dp. */
        public int getSizeDimension() {
            if (getCustomSize() != NO_CUSTOM_SIZE) {
                return getCustomSize();
            }
            Configuration config = getResources().getConfiguration();
            boolean mini = getSize() == SIZE_MINI
                    || (getSize() == SIZE_AUTO && Math.max(config.screenWidthDp, config.screenHeightDp) < 470);
            return getResources().getDimensionPixelSize(mini ? R.dimen.design_fab_size_mini : R.dimen.design_fab_size_normal);
        }
    }
}
