/*
 * Frame layout that shows its children turned by quarter turns. For odd counts it measures with
 * width and height swapped. It draws through a canvas rotated about the view's centre and saves
 * the inverse of that canvas matrix. dispatchTouchEvent uses the saved inverse, so touches map
 * correctly only after a rotated draw has run; until then the inverse is an identity matrix.
 */
package io.ralnetro.android.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class RotatableView extends BaseFrameLayout {

    /**
     * Number of quarter turns, kept in the range 0 to 3.
     */
    private int rotationCount = 0;

    private Matrix canvasMatrix = new Matrix();

    private Matrix inverseMatrix = new Matrix();

    /**
     * Reused for every touch so no array is allocated per event.
     */
    private float[] touchPoints = new float[2];

    public RotatableView(Context context) {
        super(context);
    }

    public int getRotationCount() {
        return rotationCount;
    }

    public void setRotationCount(int count) {
        // Keeps the low two bits: 5 becomes 1 and -1 becomes 3.
        rotationCount = count & 0x3;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For odd counts the specs are passed swapped, then the measured results are swapped back:
        // content measured 300 wide and 100 tall makes the view report 100 by 300.
        if (rotationCount % 2 == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            int h = getMeasuredHeight();
            int w = getMeasuredWidth();

            setMeasuredDimension(h, w);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rotationCount == 0) {
            super.dispatchDraw(canvas);
        } else {
            canvas.save();
            // REPLACE drops the inherited clip; an app targeting API 28 or newer may not use it, and
            // then the inherited clip stays. The next clip restores the parent's visible area, or a
            // scrolling grandparent's, shifted by scroll. If that fails, the clip stays at this
            // view's own bounds.
            try {
                canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
            } catch (IllegalArgumentException ignored) {}
            try {
                ViewGroup parent = (ViewGroup) getParent();
                try {
                    ViewGroup grandparent = (ViewGroup) parent.getParent();
                    if (grandparent instanceof ScrollView || grandparent instanceof HorizontalScrollView) {
                        parent = grandparent;
                    }
                } catch (Exception ignored) {}
                int left = getLeft() - parent.getScrollX();
                int top = getTop() - parent.getScrollY();
                canvas.clipRect(0 - left, 0 - top, parent.getWidth() - left, parent.getHeight() - top, Region.Op.INTERSECT);
            } catch (Exception ignored) {}
            // For a 100 by 300 view at count 1, the translations and the rotation send content
            // point (0,0) to (100,0) and point (300,100) to (0,300), so content laid out in
            // swapped size fills the view.
            canvas.translate(getWidth() * 0.5f, getHeight() * 0.5f);
            canvas.rotate(rotationCount * 90.0f);
            if (rotationCount % 2 == 0) {
                canvas.translate(-getWidth() * 0.5f, -getHeight() * 0.5f);
            } else {
                canvas.translate(-getHeight() * 0.5f, -getWidth() * 0.5f);
            }
            // The inverse is saved for dispatchTouchEvent.
            canvasMatrix = canvas.getMatrix();
            canvasMatrix.invert(inverseMatrix);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        if (rotationCount == 0) {
            ret = super.dispatchTouchEvent(ev);
        } else {
            // map raw screen coordinates back into the unrotated child space
            float[] points = touchPoints;
            points[0] = ev.getRawX();
            points[1] = ev.getRawY();
            inverseMatrix.mapPoints(points);
            // Changes the caller's event in place; its coordinates are not put back after
            // dispatch.
            ev.setLocation(points[0], points[1]);
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

}
