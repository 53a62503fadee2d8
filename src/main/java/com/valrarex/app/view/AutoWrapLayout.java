/*
 * Lays children out left to right and starts a new row whenever the next child would cross the
 * right padding. onMeasure measures each visible child at its own size and walks the rows to add
 * up the height; onLayout repeats the same walk with the measured sizes to place each child. The
 * gaps between children and between rows come from XML attributes and default to 5 pixels, while
 * the one-argument constructor leaves both at 0. GONE children are skipped in both passes.
 */
package com.valrarex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valrarex.app.R;

public class AutoWrapLayout extends ViewGroup {

    // The spacing between components in pixels
    private int verticalSpacing;
    private int horizontalSpacing;

    public AutoWrapLayout(Context context) {
        super(context);
    }

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Obtain the defined attributes from xml
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoWrapLayout);
        // Obtain the horizontalSpacing
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.AutoWrapLayout_horizontalSpacing, 5);
        // Obtain the verticalSpacing
        verticalSpacing = a.getDimensionPixelSize(R.styleable.AutoWrapLayout_verticalSpacing, 5);
        a.recycle();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return (p instanceof LayoutParams);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params are 1 by 1 pixel; onMeasure ignores params and measures every child
        // unconstrained.
        return new LayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // The space given to this view, in its own coordinates.
        final int width = r - l;
        final int height = b - t;

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();
        // Used only in the overflow test.
        int paddingRight = getPaddingRight();

        // Height of the current row, counting one verticalSpacing below its tallest child.
        int rowMaxHeight = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            // Wrap to the next line when the component's position and width
            // can't fit
            if (xPos + cWidth + paddingRight > width) {
                // A new row starts below the tallest child of the last one plus spacing; e.g. with
                // no padding, width 100, spacing 5 and two children 60 and 50 wide and 20 tall,
                // the second needs 65 + 50 > 100, so it goes to x 0, y 25.
                xPos = getPaddingLeft();
                yPos += rowMaxHeight;
                rowMaxHeight = cHeight + verticalSpacing;
                // Children whose row would start below the bottom are not laid out and keep their
                // previous positions.
                if (yPos > height)
                    return;
            }
            // Also covers the first row and any child that does not wrap.
            rowMaxHeight = Math.max(rowMaxHeight, cHeight + verticalSpacing);

            child.layout(xPos, yPos, xPos + cWidth, yPos + cHeight);
            xPos += cWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获得它的父容器为它设置的测量模式和大小
        int width = MeasureSpec.getSize(widthMeasureSpec);

        final int count = getChildCount();

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();
        int paddingRight = getPaddingRight();

        int rowMaxHeight = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            // Each child is measured unconstrained, so one wider than the row is not shrunk and
            // ends up on a row of its own.
            child.measure(MeasureSpec.makeMeasureSpec(
                    LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT,
                            MeasureSpec.UNSPECIFIED));

            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            // Wrap to the next line when the component's position and width
            // can't fit
            if (xPos + cWidth + paddingRight > width) {
                xPos = getPaddingLeft();
                yPos += rowMaxHeight;
                rowMaxHeight = cHeight + verticalSpacing;
            }
            rowMaxHeight = Math.max(rowMaxHeight, cHeight + verticalSpacing);

            xPos += cWidth + horizontalSpacing;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int selfH = 0;
        // For example, with no vertical padding, spacing 5 and two rows of 20-tall children, yPos
        // is 25 and rowMaxHeight 25, so AT_MOST 200 gives 25 + 25 - 5 = 45.
        if (hMode == MeasureSpec.UNSPECIFIED) {
            // 高度不定，有多少用多少
            selfH = yPos + rowMaxHeight;
        } else if ((hMode == MeasureSpec.AT_MOST) && ((yPos + rowMaxHeight) < height)) {
            // 内容未超出上限时只用实际高度
            selfH = yPos + rowMaxHeight - verticalSpacing + getPaddingBottom();
        } else {
            // EXACTLY，或 AT_MOST 下内容超出上限，用给定高度
            selfH = height;
        }
        // The width is the size from the parent spec, whatever its mode.
        setMeasuredDimension(width, selfH);
    }

}
