/*
 * An Android ViewGroup that measures each visible child at its natural size and derives the ring's
 * radii from the largest child. onLayout then centres each child on a point of that ring.
 * onMeasure stores maxChildWidth and maxChildHeight for onLayout, so layout depends on a measure
 * pass coming first. GONE children take neither a place nor a share of the angle.
 */
package com.draroro.sar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a ring. The ring's horizontal and vertical radii are the
 * largest child's width and height plus the horizontal and vertical gaps (in pixels).
 */
public class CircleLayout extends ViewGroup {
    public int verticalGap = 0;
    public int horizontalGap = 0;

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVerticalGap(int gap) {
        verticalGap = gap;
        requestLayout();
    }

    public void setHorizontalGap(int gap) {
        horizontalGap = gap;
        requestLayout();
    }

    public int maxChildWidth;
    public int maxChildHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxChildWidth = 0;
        maxChildHeight = 0;
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            count++;
        }
        // The size holds the ring plus half the largest child on each side. Three children of 100
        // by 40 with gaps 10 and 20 need 2*110+100 = 320 by 2*60+40 = 160 pixels, before
        // resolveSize applies the parent's limit.
        int width = count == 0 ? 0 : 2 * radiusX(count) + maxChildWidth;
        int height = count == 0 ? 0 : 2 * radiusY(count) + maxChildHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** One child sits in the centre; more make a ring. */
    public int radiusX(int count) {
        return count > 1 ? maxChildWidth + horizontalGap : 0;
    }

    public int radiusY(int count) {
        return count > 1 ? maxChildHeight + verticalGap : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) count++;
        }
        // The centre comes from the bounds actually granted, not from the measured size.
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The first child is at the top, the others follow clockwise.
            double angle = 2 * Math.PI * n / count - Math.PI / 2;
            int x = cx + (int) Math.round(radiusX(count) * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = cy + (int) Math.round(radiusY(count) * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            n++;
        }
    }
}
