/*
 * Container node with no view of its own: createView returns null and getView hands out its first
 * child's view, so a template displays exactly one root child and null when it has none. The
 * fullscreen attribute, false when absent, is kept for callers to read through isFullscreen.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

/**
 * 标签Template
 * @name Template
 *
 */
public class Template extends Group {
	private boolean fullscreen = false;//是否全屏
	
	public Template(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
		
		fullscreen = parseBoolean(attributes.getValue("fullscreen"), Boolean.FALSE);
	}
	
	@Override
	public View getView() {
		int count = this.children.size();
		if(count>0){
			return this.children.get(0).getView();
		}else
			return null;
	}

	@Override
	public View createView() {
		return null;
	}
	
	public boolean isFullscreen(){
		return this.fullscreen;
	}

	@Override
	public void setLayoutParams(Node node, Attributes attributes) {
		super.setLayoutParams(node, attributes);
	}
}
