/*
 * Container node whose view is a platform FrameLayout, so the children that Group adds with
 * FrameLayout params overlap and are placed by their gravity and margins.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;
import android.widget.FrameLayout;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签Frame: children stack, each placed by its layoutGravity.
 * @name Frame
 *
 */
public class Frame extends Group {
	public Frame(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
	}

	@Override
	public View createView() {
		return new FrameLayout(AppInfoUtils.getAppContext());
	}
}
