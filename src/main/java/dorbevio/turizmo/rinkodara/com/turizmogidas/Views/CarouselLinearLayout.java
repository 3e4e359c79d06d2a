/*
 * Scales everything its children draw around the layout's centre in dispatchDraw, leaving
 * measurement and layout untouched.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Carousel page root that draws its children scaled around its centre (1 = full size).
 */
public class CarouselLinearLayout extends LinearLayout {

    private float scale = 1f;

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the drawing changes; the children's bounds and touch areas stay full size. invalidate
     * triggers a redraw with the new factor.
     */
    public void setScaleBoth(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore confine the scale to the children's drawing, so anything drawn after
        // this call is not scaled.
        canvas.save();
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
