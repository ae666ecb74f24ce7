/*
 * Frame layout that clips its drawing to a rectangle whose four corners have separately sized
 * radii. Radii come from XML attributes at construction or from setRadii. Either way they are
 * copied into an eight-entry array that onDraw passes to Path.addRoundRect.
 */
package com.xiaomi.billingclient.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.xiaomi.billingclient.R;

public class RoundFrameLayout extends FrameLayout {
    public final Path clipPath = new Path();
    public final RectF rect = new RectF();
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    /**
     * Holds x and y radius pairs in the order Path expects: top-left, top-right, bottom-right,
     * bottom-left. Each corner uses one value for both x and y.
     */
    public final float[] radii = new float[8];

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        topLeftRadius = 0;
        topRightRadius = 0;
        bottomLeftRadius = 0;
        bottomRightRadius = 0;
        initAttributes(attr);
    }

    public final void initAttributes(AttributeSet attr) {
        if (attr != null) {
            // Each attribute falls back to the current field, which the constructor set to zero,
            // so a missing attribute leaves a square corner.
            TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.RoundFrameLayout);
            this.topLeftRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_custom_round_top_left, this.topLeftRadius);
            this.topRightRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_custom_round_top_right, this.topRightRadius);
            this.bottomLeftRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_custom_round_bottom_left, this.bottomLeftRadius);
            this.bottomRightRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_custom_round_bottom_right, this.bottomRightRadius);
            typedArray.recycle();
        }
        radii[0] = radii[1] = topLeftRadius;
        radii[2] = radii[3] = topRightRadius;
        radii[4] = radii[5] = bottomRightRadius;
        radii[6] = radii[7] = bottomLeftRadius;
        // FrameLayout skips onDraw by default; clearing this flag makes onDraw, and therefore the
        // clip, run.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Clips only when some radius is positive. The rectangle spans the measured size: for a
        // 200 by 100 view with only the top radii at 16, only the top two corners are rounded.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            clipPath.reset();
            rect.left = 0;
            rect.right = getMeasuredWidth();
            rect.top = 0;
            rect.bottom = getMeasuredHeight();
            clipPath.addRoundRect(rect, radii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    /**
     * Parameters run clockwise from top-left to match the array; invalidate redraws with the new
     * clip.
     */
    public void setRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        radii[0] = topLeftRadius;
        radii[1] = topLeftRadius;
        radii[2] = topRightRadius;
        radii[3] = topRightRadius;
        radii[4] = bottomRightRadius;
        radii[5] = bottomRightRadius;
        radii[6] = bottomLeftRadius;
        radii[7] = bottomLeftRadius;
        invalidate();
    }
}
