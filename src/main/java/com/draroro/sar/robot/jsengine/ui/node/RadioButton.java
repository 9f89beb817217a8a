/*
 * CheckBox node whose view is a platform RadioButton, keeping checked, isChecked and value from
 * CheckBox; the unchecking of the other buttons comes from the containing platform RadioGroup.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签Radio（单选按钮）: inside a radioGroup, checking one unchecks the others.
 * @name RadioButton
 *
 */
public class RadioButton extends CheckBox {
	public RadioButton(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
	}

	@Override
	public View createView() {
		return new android.widget.RadioButton(AppInfoUtils.getAppContext());
	}
}
