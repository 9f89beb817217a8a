/*
 * Script UI container that lays out its children in wrapping rows through its own ViewGroup.
 * onMeasure and onLayout walk the children in the same order with the same wrap rule, so the rows
 * that are measured are the rows that are laid out. Children are placed with margin params, which
 * Group's FrameLayout.LayoutParams satisfy as a MarginLayoutParams subclass.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签Flexbox（Flex布局）: children go left to right and wrap to a new row when the next one
 * does not fit the width.
 * @name Flexbox
 *
 */
public class Flexbox extends Group {
	public Flexbox(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
	}

	@Override
	public View createView() {
		return new FlexLayout(AppInfoUtils.getAppContext());
	}

	/**
	 * Row layout with wrapping (flex-wrap: wrap). Each row is as high as its highest child.
	 */
	public static class FlexLayout extends ViewGroup {
		public FlexLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An unspecified width means no limit, so every child stays on one row.
			int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
					: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			int x = 0, y = 0, rowHeight = 0, width = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) continue;
				// Each child is measured against this view's own specs with no space counted as
				// used, so any one child may take the whole width.
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				// A row breaks only when it already holds a child, so a child wider than the limit
				// still gets a row of its own. For example, with maxWidth 100 and widths 40, 50
				// and 30, the first two fit (90), while 30 would make 120, so it starts a second
				// row.
				if (x > 0 && x + w > maxWidth) {
					y += rowHeight;
					x = 0;
					rowHeight = 0;
				}
				x += w;
				width = Math.max(width, x);
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			// The height is the rows above plus the last row; resolveSize keeps both dimensions
			// within the parent's limits.
			setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int right = r - l - getPaddingRight();
			int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) continue;
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				// This is the same wrap test as in onMeasure, with the right edge in place of
				// maxWidth and the left padding as the start of a row.
				if (x > getPaddingLeft() && x + w > right) {
					y += rowHeight;
					x = getPaddingLeft();
					rowHeight = 0;
				}
				child.layout(x + lp.leftMargin, y + lp.topMargin,
						x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
				x += w;
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
		}

		/**
		 * Returning false for plain LayoutParams makes addView convert them through
		 * generateLayoutParams, so the casts to MarginLayoutParams hold.
		 */
		@Override
		protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
			return p instanceof MarginLayoutParams;
		}

		@Override
		protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
			return new MarginLayoutParams(p);
		}
	}
}
