/*
 * Vertical scrolling container node backed by a ScrollView that stretches its content to fill the
 * viewport. setLayoutParams attaches each child view with FrameLayout parameters built from the
 * child's width, height, layoutGravity and margin attributes.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签VScroll（垂直滚动条）
 * @name VScroll
 *
 */
public class VScroll extends Group {
	public VScroll(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
		
		ScrollView scrollView = (ScrollView) view;
		// With fill viewport on, content shorter than the scroll view is stretched to its height
		// instead of keeping its wrapped size.
		scrollView.setFillViewport(true);
	}

	@Override
	public void setLayoutParams(Node node, Attributes attributes, int index) {
		ScrollView scrollView = (ScrollView) this.view;
		
		int width = parseWH(attributes.getValue("width"), ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = parseWH(attributes.getValue("height"), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Positive sizes are taken as dp and converted to pixels, so width "100" becomes
		// dp2px(100); non-positive values such as WRAP_CONTENT pass through unchanged.
		if(width>0) width = dp2px(width);
		if(height>0) height = dp2px(height);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		
		layoutParams.gravity = parseGravity(attributes.getValue("layoutGravity"), Gravity.LEFT | Gravity.TOP);
		setMargin(layoutParams, attributes);
		
		// A ScrollView accepts only one direct child, so adding a second one throws
		// IllegalStateException.
		scrollView.addView(node.getView(), index, layoutParams);
	}

	@Override
	public View createView() {
		return new ScrollView(AppInfoUtils.getAppContext());
	}
}
