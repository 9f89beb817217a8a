/*
 * A Button node whose view is a platform CheckBox. Its state is read and set through
 * CompoundButton, which RadioButton's view also is, so RadioButton inherits these methods
 * unchanged.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;
import android.widget.CompoundButton;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签CheckBox: the checked attribute sets the state, and value() is whether it is checked.
 * @name CheckBox
 *
 */
public class CheckBox extends Button {
	public CheckBox(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);

		// A missing or unreadable checked attribute gives null and leaves the view's state as
		// created.
		Boolean checked = parseBoolean(attributes.getValue("checked"));
		if(checked!=null){
			((CompoundButton) view).setChecked(checked);
		}
	}

	public boolean isChecked() {
		return ((CompoundButton) this.view).isChecked();
	}

	/**
	 * Returns this node so that script calls can be chained.
	 */
	public Node setChecked(boolean checked) {
		((CompoundButton) this.view).setChecked(checked);
		return this;
	}

	@Override
	public Object value(){
		return isChecked();
	}

	@Override
	public View createView() {
		return new android.widget.CheckBox(AppInfoUtils.getAppContext());
	}
}
