/*
 * Linear node whose view is a platform RadioGroup, a LinearLayout subclass; the platform unchecks
 * the sibling radio buttons when one of them is checked.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签RadioGroup: a linear group of radio buttons of which one is checked.
 * @name RadioGroup
 *
 */
public class RadioGroup extends Linear {
	public RadioGroup(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
	}

	@Override
	public View createView() {
		return new android.widget.RadioGroup(AppInfoUtils.getAppContext());
	}
}
