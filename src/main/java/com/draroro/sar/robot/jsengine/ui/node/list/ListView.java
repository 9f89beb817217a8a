/*
 * Shows a list of strings in an Android ListView and lets scripts change the list and handle taps
 * on it. The constructor copies any onItemClick and onItemLongClick attribute into eventMap. It
 * then installs listeners that look up the stored function name and run it through SAR with the
 * tapped row's view and position. The backing list and its ArrayAdapter are created in createView,
 * so every data method depends on createView having run. Each method that changes the list then
 * calls notifyDataSetChanged so the visible rows match the list.
 */
package com.draroro.sar.robot.jsengine.ui.node.list;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.context.ScriptContext;

import app.util.StringUtils;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class ListView extends Group{
    /**
     * Item strings shown by the list. The adapter holds this same list object, so edits made here
     * appear once notifyDataSetChanged is called.
     */
    private List<String> data;

    private ArrayAdapter<String> adapter;
    public ListView(ScriptContext context, Group parent, Attributes attrs){
        super(context,parent,attrs);
	    String onItemLongClick = attrs.getValue("onItemLongClick");
	    if (StringUtils.isNotEmpty(onItemLongClick)) {
		    onItemLongClick = onItemLongClick.trim();
		    // eventMap is created only when first needed, so a list with neither attribute keeps
		    // it null and both listeners below do nothing.
		    if (eventMap == null) eventMap = new HashMap<>();
		    eventMap.put("itemLongClick", onItemLongClick);
	    }
	    String onItemClick = attrs.getValue("onItemClick");
	    if (StringUtils.isNotEmpty(onItemClick)) {
		    onItemClick = onItemClick.trim();
		    if (eventMap == null) eventMap = new HashMap<>();
		    eventMap.put("itemClick", onItemClick);
	    }

	    // This cast relies on the node's view being the android ListView returned by createView.
	    final android.widget.ListView l = (android.widget.ListView) view;
	    l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    if (eventMap != null) {
				    try {
					    String function = eventMap.get("itemClick");
					    if (StringUtils.isNotEmpty(function)) {
						    JSArray array = new JSArray();
						    array.push(view);
						    array.push(position);
						    // The script function receives two arguments: the row view and its
						    // zero-based position. Any exception is caught and dropped, so a
						    // failing handler does not escape the click callback.
						    SAR.getInstance().runUIFunction(context, function, array);
					    }
				    }catch (Exception e){
				    }
			    }
		    }
	    });
	    l.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			    if (eventMap != null) {
				    try {
					    String function = eventMap.get("itemLongClick");
					    if (StringUtils.isNotEmpty(function)) {
						    JSArray array = new JSArray();
						    array.push(view);
						    array.push(position);
						    SAR.getInstance().runUIFunction(context, function, array);
					    }
				    }catch (Exception e){
				    }
			    }

			    // Reports the long press as handled even when no handler is registered or the
			    // handler failed.
			    return true;
		    }
	    });
    }

	@Override
	public void setLayoutParams(Node currPage, Attributes attrs, int level) {
		super.setLayoutParams(currPage, attrs, level);
	}

	public boolean addData(String str){
        // -1 makes the String overload below append at the end.
        return addData(str , -1l);
    }

    @Override
    public View createView() {
        // The adapter is given this list itself, not a copy, so every later change to data is what
        // the ListView displays.
        data = new ArrayList<String>();
	    android.widget.ListView listView = new android.widget.ListView(AppInfoUtils.getAppContext());
        // simple_list_item_1 shows each string as a single line of text.
        adapter = new ArrayAdapter<String>(AppInfoUtils.getAppContext(),android.R.layout.simple_list_item_1,data);
        listView.setAdapter(adapter);
        return listView;
    }

    public Node empty() {
        data.clear();
        adapter.notifyDataSetChanged();
	    return this;
    }

    public JSArray getData(){
        JSArray array=new JSArray();
        for(String s:data) {
            array.add(s);
        }
        return array;
    }

    public Node removeData(long index){
        if(index<0||index>=data.size())
            return this;
        // The cast selects List.remove(int), which removes by position. Passed as a long, the
        // index would box and call remove(Object), which would find no matching String.
        data.remove((int)index);
        adapter.notifyDataSetChanged();
	    return this;
    }

    public Node setData(JSArray array){
        // A null array leaves the list unchanged; otherwise the contents are replaced and each
        // element is stored as its toString.
        if(array==null)
            return this;
        data.clear();
        int len=(int)array.getLength();
        for(int i=0;i<len;i++)
            data.add(array.get(i).toString());
        adapter.notifyDataSetChanged();
	    return this;
    }

    public boolean update(long index , String str){
        // An index outside 0..size-1 changes nothing and returns false.
        if(index<0||index>=data.size())
            return false;
        data.set((int)index,str);
        adapter.notifyDataSetChanged();
        return true;
    }

    public boolean addData(JSString str){
        if(str != null) {
            return addData(str.getStr(), -1l);
        }
        return false;
    }

    public boolean addData(JSString str,long index){
	    if(str != null) {
		    return addData(str.getStr(), index);
	    }
	    return false;
    }

    public boolean addData(String str , long index){
        boolean success = false;
        // An index equal to the size is allowed and inserts at the end: with 3 items, index 3 puts
        // str at position 3.
        if(str != null && index <= data.size()) {
            // An index above -1 inserts at that position; one above the current size adds
            // nothing and returns false. Negative values append.
            if(index > -1l){
                data.add((int) index, str);
            }else {
                data.add(str);
            }
            adapter.notifyDataSetChanged();
            success = true;
        }
        return success;
    }

    public Object getData(long index){
        // Returns null for any index outside 0..size-1.
        return index>-1 && index<data.size()?data.get((int)index):null;
    }

    public boolean addData(JSArray array){
        boolean success = false;
        if(array != null){
            final int length = (int)array.getLength();
            String str;
            for(int i = 0;i< length;i++){
                str =  array.getString(i);
                // Null or empty strings are skipped. The result is still true for any non-null
                // array, even if nothing was added.
                if(StringUtils.isNotEmpty(str))
                    data.add(str);
            }
            adapter.notifyDataSetChanged();
            success = true;
        }
        return success;
    }
}
