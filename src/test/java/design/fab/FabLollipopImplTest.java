/*
 * Checks the FAB implementation's elevation animators, layered background and shadow padding on a
 * real button view. Each test gets a fresh instance whose view, delegate and shape are built by
 * the initializer, and then checks the fields and view state that one method call leaves behind.
 */
package design.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.ContextThemeWrapper;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.zalraria.magbear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FabLollipopImplTest {
    private final FabLollipopImpl impl = new FabLollipopImpl();

    {
        // JUnit makes a new test object per test, so this runs before every test and no state
        // carries over between tests.
        impl.view = new FabBaseImpl.SizedButton(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        impl.viewDelegate = new FabBaseImpl.ViewDelegate(impl.view);
        impl.shapeState = ShapeAppearanceModel.builder().build();
    }

    @Test
    public void setElevationsInstallsStateAnimators() {
        // Clears any existing animator, so the assertSame below proves setElevations installed its
        // own.
        impl.view.setStateListAnimator(null);
        // Pressing must give a translationZ of 12, and the resting state an elevation of 6 with
        // translationZ 0.
        impl.setElevations(6f, 8f, 12f);
        assertNotNull(impl.stateListAnimator);
        assertSame(impl.stateListAnimator, impl.view.getStateListAnimator());

        impl.view.setPressed(true);
        // Snaps the animator to its end values for the current state, so no animation has to be
        // run.
        impl.stateListAnimator.jumpToCurrentState();
        assertEquals(12f, impl.view.getTranslationZ(), 0f);
        impl.view.setPressed(false);
        impl.stateListAnimator.jumpToCurrentState();
        assertEquals(6f, impl.view.getElevation(), 0f);
        assertEquals(0f, impl.view.getTranslationZ(), 0f);
    }

    @Test
    public void backgroundIsARippleOverTheBorderAndShape() {
        // A border width of 2 makes a border layer, which sits under the shape layer inside the
        // ripple.
        impl.updateBackground(ColorStateList.valueOf(Color.RED), null, ColorStateList.valueOf(Color.WHITE), 2);
        LayerDrawable layers = (LayerDrawable) ((RippleDrawable) impl.contentBackground).getDrawable(0);
        assertEquals(2, layers.getNumberOfLayers());
        assertSame(impl.borderDrawable, layers.getDrawable(0));
        assertSame(impl.fabDrawable, layers.getDrawable(1));

        // A width of 0 drops the border, so the ripple holds the shape drawable directly.
        impl.updateBackground(ColorStateList.valueOf(Color.RED), null, ColorStateList.valueOf(Color.WHITE), 0);
        assertNull(impl.borderDrawable);
        assertSame(impl.fabDrawable, ((RippleDrawable) impl.contentBackground).getDrawable(0));
    }

    @Test
    public void shadowPaddingGrowsASmallButtonToTheShadowSize() {
        impl.shadowPaddingEnabled = true;
        // The shadow is 40 pixels larger than the button, and that difference is split evenly as
        // padding: 40 / 2 = 20 on each side.
        impl.shadowSize = impl.view.getSizeDimension() + 40;
        Rect padding = new Rect();
        impl.getPadding(padding);
        assertEquals(new Rect(20, 20, 20, 20), padding);
    }
}
