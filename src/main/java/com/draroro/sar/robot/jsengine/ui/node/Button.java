/*
 * Script UI node for a button: it keeps Text's handling of attributes and only replaces the
 * created view with a platform Button built on the application context.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签Button
 * @name Button
 *
 */
public class Button extends Text {
	public Button(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
	}

	@Override
	public View createView() {
		return new android.widget.Button(AppInfoUtils.getAppContext());
	}
}
