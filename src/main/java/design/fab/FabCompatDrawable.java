package design.fab;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/** The button's shape drawable. Always stateful, so the ripple over it passes each state change on. */
class FabCompatDrawable extends MaterialShapeDrawable {
    FabCompatDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        super(shapeAppearanceModel);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
