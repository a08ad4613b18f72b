/*
 * Provides floating action button behaviour on platforms with native elevation. Per-state
 * elevation and translationZ come from a StateListAnimator built in setElevations. The background
 * is a tinted shape drawable, optionally layered over a border, wrapped in a RippleDrawable.
 * Padding for a shadow is reserved only when compat padding is on, or when shadow padding is
 * enabled and the button is smaller than shadowSize; requiresShadowPadding and getPadding share
 * that test, and setElevations calls updatePadding after it. updateBackground replaces
 * fabDrawable, borderDrawable, rippleDrawable and contentBackground together, so setRippleColor
 * acts on the ripple from the latest call.
 */
package design.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalraria.magbear.R;

import java.util.ArrayList;
import java.util.Objects;

public final class FabLollipopImpl extends FabBaseImpl {
    /**
     * Animator this class last installed on the view; setElevations compares it with the view's
     * current animator to decide whether to rebuild.
     */
    public StateListAnimator stateListAnimator;

    @Override
    public float getElevation() {
        // Reads the live view elevation rather than a stored value, so the result follows whatever
        // the state animator has applied.
        return view.getElevation();
    }

    @Override
    public void onCompatShadowChanged() {
        // In this implementation a compat shadow change only needs the padding recomputed.
        updatePadding();
    }

    @Override
    public void onStateChanged(int[] states) {
        // no-op
    }

    /**
     * Builds the animator for one state: elevation jumps to f at once (duration 0) while
     * translationZ animates to f2 over 100 ms, both started together through play().with(). For
     * example, createElevationAnimator(6, 2) sets elevation 6 immediately and eases translationZ
     * to 2.
     */
    public AnimatorSet createElevationAnimator(float f, float f2) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animElevation = ObjectAnimator.ofFloat(
                view,
                "elevation",
                new float[]{f}
        ).setDuration(0);

        ObjectAnimator animTranslationZ = ObjectAnimator.ofFloat(
                view,
                View.TRANSLATION_Z,
                new float[]{f2}
        ).setDuration(100L);

        animatorSet.play(animElevation).with(animTranslationZ);
        // The set's interpolator is applied to both child animators.
        animatorSet.setInterpolator(ANIMATION_INTERPOLATOR);
        return animatorSet;
    }

    @Override
    public void onAttachedToWindow() {
        // no-op
    }

    @Override
    public void onDetachedFromWindow() {
        // no-op
    }

    @Override
    public boolean requiresShadowPadding() {
        // Same test that getPadding uses: compat padding, or shadow padding enabled with the
        // button smaller than shadowSize.
        return ((FloatingActionButton) viewDelegate.button).getUseCompatPadding()
                || (shadowPaddingEnabled && view.getSizeDimension() < shadowSize);
    }

    @Override
    public void setElevations(float f, float f2, float f3) {
        int currentSdk = Build.VERSION.SDK_INT;
        // Rebuilds only while the view still holds the animator stored here, or both are null
        // before the first build; if the view holds a different animator it is left alone and only
        // the padding step below runs.
        if (view.getStateListAnimator() == stateListAnimator) {
            StateListAnimator sla = new StateListAnimator();

            // StateListAnimator uses the first state set that matches, so pressed-and-enabled must
            // come before focused, hovered and plain enabled; f3 is the pressed translationZ.
            AnimatorSet pressedAnim = createElevationAnimator(f, f3);

            sla.addState(
                    PRESSED_ENABLED_STATE_SET,
                    pressedAnim
            );

            // Focused and hovered share the f2 translationZ.
            AnimatorSet focusedAnim = createElevationAnimator(f, f2);

            sla.addState(
                    FOCUSED_ENABLED_STATE_SET,
                    focusedAnim
            );

            AnimatorSet hoveredAnim = createElevationAnimator(f, f2);

            sla.addState(
                    HOVERED_ENABLED_STATE_SET,
                    hoveredAnim
            );

            // An enabled view with none of the states above keeps elevation f and settles at
            // translationZ 0.
            AnimatorSet enabledAnim = createElevationAnimator(f, 0.0f);

            sla.addState(
                    ENABLED_STATE_SET,
                    enabledAnim
            );

            AnimatorSet hideAnim = new AnimatorSet();
            ArrayList<Animator> anims = new ArrayList<>();

            anims.add(
                    ObjectAnimator.ofFloat(
                            view,
                            "elevation",
                            new float[]{f}
                    ).setDuration(0)
            );

            // On SDK 24 and lower an extra 100 ms step first animates translationZ to the value it
            // has when setElevations runs, before the final step to 0, so this sequence lasts 200
            // ms rather than 100.
            if (currentSdk <= 24) {
                float f4 = view.getTranslationZ();

                anims.add(
                        ObjectAnimator.ofFloat(
                                view,
                                View.TRANSLATION_Z,
                                new float[]{f4}
                        ).setDuration(100L)
                );
            }

            anims.add(
                    ObjectAnimator.ofFloat(
                            view,
                            View.TRANSLATION_Z,
                            new float[]{0.0f}
                    ).setDuration(100L)
            );

            // Steps run one after another in list order: elevation set, optional hold, then
            // translationZ to 0.
            hideAnim.playSequentially(anims.toArray(new Animator[0]));
            hideAnim.setInterpolator(ANIMATION_INTERPOLATOR);

            // Placed after ENABLED_STATE_SET, so it only matches a pressed view that is not
            // enabled.
            sla.addState(
                    PRESSED_STATE_SET,
                    hideAnim
            );

            AnimatorSet hideAnim2 = createElevationAnimator(0.0f, 0.0f);

            // The empty set matches every remaining state, such as a disabled unpressed view, and
            // sends elevation and translationZ to 0.
            sla.addState(
                    EMPTY_STATE_SET,
                    hideAnim2
            );

            stateListAnimator = sla;
            view.setStateListAnimator(sla);
        }

        // Padding is recomputed whenever needed, even when the animator was not rebuilt.
        if (requiresShadowPadding()) {
            updatePadding();
        }
    }

    @Override
    public void updateBackground(
            ColorStateList contentBg,
            PorterDuff.Mode blend,
            ColorStateList ripple,
            int borderWidth
    ) {
        // Each call builds fresh drawables, so tint, blend and border settings from earlier calls
        // do not carry over.
        fabDrawable = createShadowDrawable();
        fabDrawable.setTintList(contentBg);

        // A null blend leaves the drawable's default tint mode.
        if (blend != null) {
            fabDrawable.setTintMode(blend);
        }

        fabDrawable.initializeElevationOverlay(view.getContext());

        Drawable fg;
        if (borderWidth > 0) {
            Context context = view.getContext();
            // Throws NullPointerException when shapeState is null, but only on this border path.
            BorderDrawable border = new BorderDrawable(Objects.requireNonNull(shapeState));
            border.topOuterStrokeColor = ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color);
            border.topInnerStrokeColor = ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color);
            border.endInnerStrokeColor = ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color);
            border.endOuterStrokeColor = ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color);

            float width = borderWidth;
            if (border.borderWidth != width) {
                border.borderWidth = width;
                // stroke width is 4/3 of the border width
                border.paint.setStrokeWidth(width * 1.3333F);
                border.invalidateShader = true;
                border.invalidateSelf();
            }
            // Caches the tint for the border's current state, falling back to the previous colour
            // when the list has no entry; a null contentBg keeps the existing colour.
            if (contentBg != null) {
                border.currentBorderTintColor = contentBg.getColorForState(
                        border.getState(),
                        border.currentBorderTintColor
                );
            }
            border.borderTint = contentBg;
            border.invalidateShader = true;
            border.invalidateSelf();
            borderDrawable = border;

            Drawable[] layers = new Drawable[2];

            // Layer 0 is drawn first, so the border sits under the fab drawable.
            layers[0] = borderDrawable;
            layers[1] = fabDrawable;

            fg = new LayerDrawable(layers);
        } else {
            borderDrawable = null;
            fg = fabDrawable;
        }

        ColorStateList csl = RippleUtils.sanitizeRippleDrawableColor(ripple);

        rippleDrawable = new RippleDrawable(csl, fg, null);

        contentBackground = rippleDrawable;
    }

    @Override
    public void setRippleColor(ColorStateList csl) {
        // Recolours the ripple built by updateBackground in place; if rippleDrawable is not a
        // RippleDrawable, the base class handles it.
        if (rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable) rippleDrawable).setColor(
                    RippleUtils.sanitizeRippleDrawableColor(csl)
            );
        } else {
            super.setRippleColor(csl);
        }
    }

    @Override
    public void getPadding(Rect rect) {
        if (((FloatingActionButton) viewDelegate.button).getUseCompatPadding()) {
            super.getPadding(rect);
        } else if (shadowPaddingEnabled && view.getSizeDimension() < shadowSize) {
            // Splits the shortfall evenly: size 40 with shadowSize 56 gives 8 on each side;
            // integer division drops a remainder, so size 41 gives 7.
            int padSize = (shadowSize - view.getSizeDimension()) / 2;

            rect.set(
                    padSize,
                    padSize,
                    padSize,
                    padSize
            );
        } else {
            // No compat padding and no shortfall, so the button gets no padding.
            rect.set(
                    0,
                    0,
                    0,
                    0
            );
        }
    }

    public MaterialShapeDrawable createShadowDrawable() {
        // Uses the same shapeState as the border built in updateBackground.
        return new FabCompatDrawable(shapeState);
    }

    protected FabLollipopImpl() {
        super(null, null);
    }
}
