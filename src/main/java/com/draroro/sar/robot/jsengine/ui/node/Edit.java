/*
 * Text node whose view is a platform EditText built on the application context, so the user can
 * type into it; the handling of attributes comes from Text.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;
import android.widget.EditText;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签Edit（输入框）: value() is the text entered.
 * @name Edit
 *
 */
public class Edit extends Text {
	public Edit(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
	}

	@Override
	public View createView() {
		return new EditText(AppInfoUtils.getAppContext());
	}
}
