/*
 * Robolectric tests that each build one small helper on its own and assert a single observable
 * result against the library behaviour it works with. The tests share no state apart from the
 * themed context, which lets Material views that need theme attributes be created.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.zalraria.magbear.R;
import com.zalraria.magbear.service.AppUtils;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.callbacks.ActivityContextListener;
import app.callbacks.RestartStateProvider;
import app.callbacks.SerialExecutor;
import app.compat.DelegatingBehavior;
import app.compat.ParcelableSparseArray;
import app.compat.ReversedInterpolator;
import app.debug.HexDump;
import app.drawable.DrawableCallbackProxy;
import app.outline.ShapeOutlineProvider;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * The app theme is applied so that views such as ShapeableImageView can resolve their theme
     * attributes.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void hexDumpPadsToATabStopAndWrapsAt80Columns() {
        // With a label, the header gives the byte count followed by the label in brackets. A tab
        // comes next, then each byte as two upper-case hex digits and a space.
        assertEquals("2b (ab):\t01 AB \n", HexDump.hexDump("ab", new byte[]{1, (byte) 0xAB}, 0, 2));
        // "25b:" takes one tab stop, leaving room for 24 bytes a line.
        assertEquals("25b:\t" + "00 ".repeat(24) + "\n\t00 \n", HexDump.hexDump(null, new byte[25], 0, 25));
    }

    @Test
    public void serialExecutorRunsTasksOneAtATimeInOrder() throws InterruptedException {
        // Four pool threads could run the tasks in parallel if the executor allowed it, so any
        // overlap would show up.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        SerialExecutor executor = new SerialExecutor(pool);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(10);
        for (int i = 0; i < 10; i++) {
            int n = i;
            executor.execute(() -> {
                // running counts the tasks inside their bodies at the same moment, and any value
                // above one is recorded as an overlap.
                if (running.incrementAndGet() > 1) overlaps.incrementAndGet();
                LockSupport.parkNanos(1_000_000L); // long enough for a second task to overlap if it could
                order.add(n);
                running.decrementAndGet();
                done.countDown();
            });
        }
        // The test waits for all ten tasks but fails after five seconds instead of hanging.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        pool.shutdown();
        assertEquals(0, overlaps.get());
        // No overlap together with ascending order shows that tasks ran one at a time, in the
        // order they were submitted.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), order);
    }

    @Test
    public void reversedInterpolatorMirrorsTheOutput() {
        LinearInterpolator linear = new LinearInterpolator();
        // With false, the output is mirrored: linear gives 0.25 at 0.25, so 1 - 0.25 = 0.75 is
        // expected. With true, the same interpolator object comes back unchanged.
        assertEquals(0.75f, ReversedInterpolator.create(false, linear).getInterpolation(0.25f), 0f);
        assertSame(linear, ReversedInterpolator.create(true, linear));
    }

    @Test
    public void parcelableSparseArrayRoundTrips() {
        ParcelableSparseArray array = new ParcelableSparseArray(Parcel.obtain(), null); // an empty parcel: no entries
        Bundle value = new Bundle();
        value.putString("k", "v");
        array.put(7, value);
        Parcel parcel = Parcel.obtain();
        array.writeToParcel(parcel, 0);
        // The parcel is rewound to its start so that reading begins at the written data.
        parcel.setDataPosition(0);
        // The class-loader form of CREATOR is used so the Bundle values can be read back with the
        // given loader.
        ParcelableSparseArray copy = ((Parcelable.ClassLoaderCreator<ParcelableSparseArray>) ParcelableSparseArray.CREATOR)
                .createFromParcel(parcel, Bundle.class.getClassLoader());
        assertEquals(1, copy.size());
        assertEquals("v", ((Bundle) copy.get(7)).getString("k"));
    }

    @Test
    public void drawableCallbackProxyForwardsToTheWrapper() {
        DrawableWrapper wrapper = new DrawableWrapper(new ColorDrawable());
        List<String> calls = new ArrayList<>();
        Drawable.Callback recorder = new Drawable.Callback() {
            // who == wrapper checks that the proxy reports the wrapper, not the inner drawable, to
            // the callback.
            @Override public void invalidateDrawable(Drawable who) { calls.add("invalidate " + (who == wrapper)); }
            @Override public void scheduleDrawable(Drawable who, Runnable what, long when) { calls.add("schedule " + when); }
            @Override public void unscheduleDrawable(Drawable who, Runnable what) { }
        };
        wrapper.setCallback(recorder);
        DrawableCallbackProxy proxy = new DrawableCallbackProxy(wrapper);
        // The calls name the inner drawable, the way that drawable's own callback would make them.
        proxy.invalidateDrawable(wrapper.getWrappedDrawable());
        proxy.scheduleDrawable(wrapper.getWrappedDrawable(), () -> { }, 42L);
        // Both calls reach the recorder in order. The invalidation names the wrapper, and the
        // schedule keeps its time of 42.
        assertEquals(Arrays.asList("invalidate true", "schedule 42"), calls);
    }

    @Test
    public void shapeOutlineFollowsTheShapeWithinThePadding() {
        ShapeableImageView view = new ShapeableImageView(context);
        view.setShapeAppearanceModel(ShapeAppearanceModel.builder().setAllCorners(CornerFamily.ROUNDED, 10f).build());
        view.setPadding(5, 5, 5, 5);
        // The view is measured and laid out at 100 by 100 so the outline has real bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Outline outline = new Outline();
        new ShapeOutlineProvider(view).getOutline(view, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        // Padding of 5 on each side takes the 100px view to the rect 5..95, and the 10px corner
        // radius comes through unchanged.
        assertEquals(new Rect(5, 5, 95, 95), rect);
        assertEquals(10f, outline.getRadius(), 0.01f);
    }

    @Test
    public void subMenuItemChangesReachTheParentMenu() {
        List<Boolean> parentChanges = new ArrayList<>();
        // The parent records every items-changed call, so the test can see what adding to the
        // child sends up.
        MenuBuilder parent = new MenuBuilder(context) {
            @Override
            public void onItemsChanged(boolean structureChanged) {
                super.onItemsChanged(structureChanged);
                parentChanges.add(structureChanged);
            }
        };
        MenuItemImpl item = (MenuItemImpl) parent.add("group");
        // Adding the group item also notifies the parent, so those calls are cleared first.
        parentChanges.clear();
        new DelegatingBehavior(context, parent, item).add("child");
        // Exactly one call, with structureChanged true, means that adding a child counts as a
        // structural change of the parent.
        assertEquals(Collections.singletonList(true), parentChanges);
    }

    @Test
    public void restartStateProviderSavesItsClassListWithTheRegistry() {
        // Only create() is run. The registry is then live, and saving state asks each registered
        // provider for its bundle.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        new RestartStateProvider(controller.get().getSavedStateRegistry());
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The provider's entry is read back from the bundle the registry saves under this key.
        Bundle components = saved.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        // An empty list is expected because no class has been registered for restoring.
        assertEquals(new ArrayList<>(), components.getBundle("androidx.savedstate.Restarter").getStringArrayList("classes_to_restore"));
    }

    @Test
    public void activityContextListenerConsumesTheRestoredAppCompatState() {
        Bundle saved = new Bundle();
        // A first activity is set up and its state saved, which gives a bundle holding an
        // appcompat entry to restore.
        Robolectric.buildActivity(AppCompatActivity.class).setup().saveInstanceState(saved);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // AppCompat's own listener does the same job: it is taken out so that only ours can do it.
        Object contextAware = ReflectionHelpers.getField(activity, "mContextAwareHelper");
        ((Set<?>) ReflectionHelpers.getField(contextAware, "mListeners")).removeIf(l -> l.getClass().getEnclosingClass() == AppCompatActivity.class);
        // The listener is added before create, so it runs when the context becomes available and
        // the restored state is already there.
        activity.addOnContextAvailableListener(new ActivityContextListener(activity));
        controller.create(saved);
        // Null means the listener already consumed the appcompat entry during create.
        assertNull(activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
        // The delegate being the inflater's Factory2 shows that the listener also installed the
        // view factory.
        assertSame(activity.getDelegate(), LayoutInflater.from(activity).getFactory2());
    }

    @Test
    public void appUtilsTimeoutsAndFormatter() {
        assertEquals(Duration.ofSeconds(5), AppUtils.shortTimeout());
        assertEquals(Duration.ofSeconds(10), AppUtils.mediumTimeout());
        assertEquals(Duration.ofMinutes(15), AppUtils.cacheDuration());
        // The formatter prints year, month, day, hour, minute and second as fixed-width digits
        // with no separators.
        assertEquals("20240102030405", AppUtils.dateFormatter().format(LocalDateTime.of(2024, 1, 2, 3, 4, 5)));
    }
}
