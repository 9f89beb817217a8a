/*
 * Wraps an Android Spinner as a script UI node. The constructor fills a string adapter from the
 * pipe-separated entries attribute and wires item selection to a script handler named by
 * onSelected. The adapter is the single item list shared by the selection listener, the getters
 * and setData, so item text is always read from it by position. Scripts read the choice through
 * value() or getSelectedText and change it through value(long), value(String) or setSelection.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

import app.util.StringUtils;

public class Spinner extends Node {
	/**
	 * Holds the displayed items; setData replaces its contents in place, and the selection methods
	 * look items up in it by position or by text.
	 */
	private ArrayAdapter<String> adapter;

	public Spinner(ScriptContext context, Group parent, Attributes attributes) {
		super(context, parent, attributes);
		
		android.widget.Spinner spinner = (android.widget.Spinner) view;
		
		this.adapter = new ArrayAdapter<String>(AppInfoUtils.getAppContext(), android.R.layout.simple_spinner_item);

		String entries = attributes.getValue("entries");
		if(StringUtils.isNotEmpty(entries)){
			// Entries are pipe-separated and each piece is trimmed, so "Red | Green|Blue" gives
			// three items; an empty piece, as in "a||b", becomes an empty item.
			String[] datas = entries.split("\\|");
			
			for (int i = 0, sz = datas.length; i < sz; i++) {
				this.adapter.add(datas[i].trim());
			}
		}
		
		spinner.setAdapter(this.adapter);
		
		String onSelected = attributes.getValue("onSelected");
		if(StringUtils.isNotEmpty(onSelected)){
			String eventValue = onSelected.trim();
			// The handler name is stored under "selected", the key the listener below reads.
			if(eventMap==null) eventMap = new HashMap<String, String>();
			eventMap.put("selected", eventValue);
		}
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// eventMap is read at selection time, so a handler registered after construction
				// is still used. The handler gets the item text and its position, e.g. ["Green",
				// 1], and any failure is printed without reaching the spinner.
				Map<String, String> eventMap = Spinner.this.eventMap;
				if(eventMap!=null){
					try{
						String eventHandler = eventMap.get("selected");
						if(eventHandler!=null){
							JSArray args = new JSArray();
							args.add(Spinner.this.adapter.getItem(position));
							args.add(position);
							
							SAR.getInstance().runUIFunction(context, eventHandler, args);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * 当前选择Item的Position
	 */
	public long getSelectedItemPosition(){
		android.widget.Spinner spinner = (android.widget.Spinner) this.view;
		return spinner.getSelectedItemPosition();
	}
	
	/**
	 * 当前选择Item的文本
	 */
	public String getSelectedText(){
		android.widget.Spinner spinner = (android.widget.Spinner) this.view;
		int position = spinner.getSelectedItemPosition();
		// Android reports a negative position when nothing is selected, e.g. with an empty list,
		// so this returns "" instead of reading the adapter.
		if(position>=0)
			return this.adapter.getItem(position);
		
		return "";
	}
	
	public Node setData(JSString entries) {
		if(entries!=null){
			return setData(entries.getStr());
		}else
			return this;
	}
	
	public void setSelection(long position){
		android.widget.Spinner spinner = (android.widget.Spinner) this.view;
		// The long position is narrowed to int, as the Android call requires.
		spinner.setSelection((int)position);
	}

	public Node setData(String entries) {
		// An empty or null string leaves the current items in place rather than clearing them.
		if (StringUtils.isNotEmpty(entries)) {
			this.adapter.clear();
			String[] datas = entries.split("\\|");
			
			for (String d : datas) {
				String data = d.trim();
				this.adapter.add(data);
			}
			
			this.adapter.notifyDataSetChanged();
		}
		
		return this;
	}
	
	public Spinner value(long position){
		setSelection(position);
		return this;
	}
	
	public Spinner value(String value){
		if(StringUtils.isNotEmpty(value)){
			// getPosition finds the first equal item, so with duplicates the earliest wins; text
			// that is not in the list leaves the selection unchanged.
			final int position = this.adapter.getPosition(value);
			if(position>=0){
				setSelection(position);
			}
		}
		
		return this;
	}
	
	@Override
	public String value(){
		return getSelectedText();
	}

	@Override
	public View createView() {
		return new android.widget.Spinner(AppInfoUtils.getAppContext());
	}
}
