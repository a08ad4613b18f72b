/*
 * Draws the button's border by stroking the shape's outline with a vertical gradient. Each stroke
 * colour is first laid over the current tint, and the gradient is rebuilt only while
 * invalidateShader is set. So a change to a colour, the tint or borderWidth needs that flag raised
 * before the next draw. The outline path, by contrast, is rebuilt on every draw from the current
 * bounds and stroke width.
 */
package design.fab;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;

/**
 * The button's border: its shape stroked with a top-to-bottom gradient of the four stroke colours,
 * each laid over the current tint colour.
 */
class BorderDrawable extends Drawable {
    final ShapeAppearanceModel shapeAppearanceModel;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path path = new Path();
    final RectF rect = new RectF();
    int topOuterStrokeColor;
    int topInnerStrokeColor;
    int endInnerStrokeColor;
    int endOuterStrokeColor;
    int currentBorderTintColor;
    ColorStateList borderTint;
    float borderWidth;
    /**
     * It starts true so that the first draw builds the shader.
     */
    boolean invalidateShader = true;

    BorderDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (invalidateShader) {
            int[] colors = {topOuterStrokeColor, topInnerStrokeColor, endInnerStrokeColor, endOuterStrokeColor};
            for (int i = 0; i < colors.length; i++) {
                // compositeColors puts each stroke colour over the tint, so a translucent stroke
                // colour lets the tint show through.
                colors[i] = ColorUtils.compositeColors(colors[i], currentBorderTintColor);
            }
            // This is the share of the height that each end band takes. A 2px border on 40px
            // bounds gives 0.05, so the stops are 0, 0.05, 0.95 and 1: outer to inner colour
            // across the top 2px, inner to inner down the middle, and inner to outer across the
            // bottom 2px.
            float ratio = borderWidth / bounds.height();
            paint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, colors,
                    new float[]{0f, ratio, 1f - ratio, 1f}, Shader.TileMode.CLAMP));
            invalidateShader = false;
        }
        // The stroke is centred on the path, so the path is inset by half the stroke to stay inside.
        float halfStroke = paint.getStrokeWidth() / 2f;
        rect.set(bounds);
        rect.inset(halfStroke, halfStroke);
        // A scale of 1 keeps the shape's corner sizes as they are.
        ShapeAppearancePathProvider.getInstance().calculatePath(shapeAppearanceModel, 1f, rect, path);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // A zero width draws nothing, so the drawable reports itself as transparent.
        return borderWidth > 0 ? PixelFormat.TRANSLUCENT : PixelFormat.TRANSPARENT;
    }
}
