/*
 * Supplies a ShapeableImageView's outline from its shape appearance. On each getOutline call it
 * sets the content rect inside the padding, rounds it into the reused bounds Rect, and lets a
 * MaterialShapeDrawable with those bounds fill the Outline. The two rect fields are reused across
 * calls, and the drawable is built once from the model present at the first call.
 */
package app.outline;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.imageview.ShapeableImageView;

import com.google.android.material.shape.MaterialShapeDrawable;

public final class ShapeOutlineProvider extends ViewOutlineProvider {
    public final ShapeableImageView shapeView;
    public final Rect bounds = new Rect();
    // The view's content rect (its bounds less padding) and the drawable that draws its shape.
    public final RectF contentRect = new RectF();
    public MaterialShapeDrawable shapeDrawable;

    public ShapeOutlineProvider(ShapeableImageView shapeView) {
        this.shapeView = shapeView;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // With no shape appearance model the method returns early and leaves the outline as the
        // caller passed it.
        if (shapeView.getShapeAppearanceModel() == null) {
            return;
        }
        // The outline drawable is created lazily from the view's shape
        if (shapeDrawable == null) {
            shapeDrawable = new MaterialShapeDrawable(shapeView.getShapeAppearanceModel());
        }
        RectF rect = contentRect;
        // For a 100x60 view with padding 8 on every side this gives 8,8,92,52.
        rect.set(shapeView.getPaddingLeft(), shapeView.getPaddingTop(),
                shapeView.getWidth() - shapeView.getPaddingRight(), shapeView.getHeight() - shapeView.getPaddingBottom());
        // round turns the float rect into integer bounds, since setBounds takes a Rect.
        rect.round(bounds);
        shapeDrawable.setBounds(bounds);
        shapeDrawable.getOutline(outline);
    }
}
