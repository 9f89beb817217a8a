/*
 * Lists strings through an item layout whose TextView with id text shows each one, colored and
 * sized from the style set by applyStyle. Rows are reused through a ViewHolder kept in each view's
 * tag.
 */
package com.draroro.sar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.util.StringUtils;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<String> {
    public int itemLayout;
    public int textColor = Color.BLACK;
    public float textSize = 0;

    public ItemAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        itemLayout = textViewResourceId;
    }

    /**
     * A missing or empty color keeps the current one; the size is replaced on every call, and a
     * size of 0 or less leaves text size untouched when rows are drawn.
     */
    public void applyStyle(JSObject style) {
        if (style!=null) {
            String c = style.getString("color");
            if (StringUtils.isNotEmpty(c))
                textColor = Color.parseColor(c);
            double v = style.getFloat("size", 0.0);
            textSize = (float) v;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(itemLayout, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setTextColor(textColor);
        // setTextSize takes sp; because it is skipped at 0, a reused row keeps whatever size it
        // was given before.
        if (textSize>0)
            viewHolder.textView.setTextSize(textSize);
        viewHolder.textView.setText(item);
        return convertView;
    }

    public class ViewHolder {
        public TextView textView;
    }
}
