package app.outline;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.imageview.ShapeableImageView;

import shapes.ShapeModelDrawable;

public final class ShapeOutlineProvider extends ViewOutlineProvider {
    public final ShapeableImageView shapeView;
    public final Rect bounds = new Rect();

    public ShapeOutlineProvider(ShapeableImageView shapeView) {
        this.shapeView = shapeView;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // Without a shape model there is nothing to describe, so the outline is left untouched.
        if (shapeView.r == null) {
            return;
        }
        // The outline drawable is created lazily from the view's shape
        if (shapeView.q == null) {
            shapeView.q = new ShapeModelDrawable(shapeView.r);
        }
        // The float rect is rounded into the reused bounds Rect, giving the outline the integer
        // pixel bounds it needs.
        RectF rect = shapeView.k;
        rect.round(bounds);
        shapeView.q.setBounds(bounds);
        shapeView.q.getOutline(outline);
    }
}
