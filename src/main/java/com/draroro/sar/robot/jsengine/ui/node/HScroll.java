/*
 * Container node whose view is a platform HorizontalScrollView, which takes one direct child.
 * fillViewport stretches that child to at least the visible width, so short content still fills
 * the view.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签HScroll（水平滚动条）
 * @name HScroll
 *
 */
public class HScroll extends Group {
	public HScroll(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);

		HorizontalScrollView scrollView = (HorizontalScrollView) view;
		scrollView.setFillViewport(true);
	}

	@Override
	public View createView() {
		return new HorizontalScrollView(AppInfoUtils.getAppContext());
	}
}
