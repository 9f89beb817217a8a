/*
 * Script text label node over an Android TextView. The constructor reads the text, color, size,
 * gravity, line count, style and ellipsize attributes and applies each one that parses. The
 * setters let scripts change the same properties later and return the node, so calls can be
 * chained. Every setter and getText checks the view first, so a node without a view ignores
 * changes and reads as an empty string.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JSString;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

import app.util.StringUtils;

/**
 * 标签Text
 * @name Text
 *
 */
public class Text extends Node {
	public Text(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);

		TextView textView = (TextView) view;
		
		String text = attributes.getValue("text");
		if(StringUtils.isNotEmpty(text)){
			textView.setText(text);
		}
		
		Integer color = parseColor(attributes.getValue("color"));
		if(color!=null){
			textView.setTextColor(color);
		}
		
		Float size = parseFloat(attributes.getValue("size"));
		if(size!=null){
			textView.setTextSize(size);
		}
		
		// Without a parsable gravity, the text is placed at the top left.
		int gravity = parseGravity(attributes.getValue("gravity"), Gravity.LEFT | Gravity.TOP);
		textView.setGravity(gravity);
		
		Integer lines = parseInteger(attributes.getValue("lines"));
		if(lines!=null){
			textView.setLines(lines);
		}
		
		Integer maxLines = parseInteger(attributes.getValue("maxLines"));
		if(maxLines!=null){
			textView.setMaxLines(maxLines);
		}
		
		String styleValue = attributes.getValue("style");
		if(StringUtils.isNotEmpty(styleValue)){
			String[] styles = styleValue.split("\\|");
			// Style tokens are ORed together, so "bold|italic" gives BOLD|ITALIC. Unknown tokens
			// add nothing, and "normal" adds zero.
			int style = 0;
			
			for(String s : styles){
				String sv = s.trim();
				
				if(sv.equals("normal")){
					style |= Typeface.NORMAL;
				}else if(sv.equals("bold")){
					style |= Typeface.BOLD;
				}else if(sv.equals("italic")){
					style |= Typeface.ITALIC;
				}
			}
			
			textView.setTypeface(null, style);
		}
		
		String ellipsize = attributes.getValue("ellipsize");
		if(StringUtils.isNotEmpty(ellipsize)){
			String ev = ellipsize.trim();
			// "none" and unknown values leave this null, which turns ellipsizing off.
			TruncateAt truncate = null;
			
			if(ev.equals("end")){
				truncate = TruncateAt.END;
			}else if(ev.equals("marquee")){
				truncate = TruncateAt.MARQUEE;
			}else if(ev.equals("middle")){
				truncate = TruncateAt.MIDDLE;
			}else if(ev.equals("none")){
				
			}else if(ev.equals("start")){
				truncate = TruncateAt.START;
			}
			
			textView.setEllipsize(truncate);
		}
	}
	
	public String getText() {
		if (this.view != null) {
			return ((TextView) this.view).getText().toString();
		} else
			return "";
	}

	public Node setColor(JSString color) {
		if(color!=null){
			return setColor(color.getStr());
		}else
			return this;
	}
	
	public Node setColor(String color) {
		if (this.view != null) {
			((TextView) this.view).setTextColor(parseColor(color).intValue());
		}

		return this;
	}
	
	public Node setGravity(JSString gravity) {
		if(gravity!=null){
			return setGravity(gravity.getStr());
		}else
			return this;
	}
	
	public Node setGravity(String gravity){
		if (this.view != null) {
			TextView textView = (TextView) this.view;
			// Falls back to the current gravity, so an unparsable value keeps the existing
			// alignment.
			int value = parseGravity(gravity, textView.getGravity());
			
			textView.setGravity(value);
		}

		return this;
	}
	
	public Node setSize(int size){
		// TextView.setTextSize(float) treats the number as scaled pixels (sp).
		if (this.view != null) {
			((TextView) this.view).setTextSize(size);
		}

		return this;
	}

	public Node setText(Object text) {
		if(text!=null){
			// Any object is shown through its toString, so a number 3 becomes "3".
			return setText(text.toString());
		}else
			return this;
	}
	
	public Node setText(JSString text) {
		if(text!=null){
			return setText(text.getStr());
		}else
			return this;
	}

	public Node setText(String text) {
		if (this.view != null) {
			((TextView) this.view).setText(text);
		}

		return this;
	}
	
	public Node value(String text) {
		return setText(text);
	}
	
	@Override
	public Object value(){
		return getText();
	}

	@Override
	public View createView() {
		return new TextView(AppInfoUtils.getAppContext());
	}
}
