// Stand-in for FancyCoverFlow: the framework's Gallery, whose items shrink and fade the farther
// they stand from its centre, so the selected cover stands out in front of its neighbours.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Fixed here; FancyCoverFlow itself lets setUnselectedScale and setUnselectedAlpha change them.
 */
public class FancyCoverFlow extends Gallery {

    private static final float SMALLEST_SCALE = 0.75f;
    private static final float SMALLEST_ALPHA = 0.6f;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int childCentre = child.getLeft() + child.getWidth() / 2;
        float distance = child.getWidth() == 0 ? 0
                : Math.min(1f, Math.abs(childCentre - centre) / (float) child.getWidth());
        float scale = 1f - (1f - SMALLEST_SCALE) * distance;
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - SMALLEST_ALPHA) * distance);
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
