/*
 * Lays child nodes out in a row or column using a LinearLayout. The orientation attribute sets the
 * direction. For each child, setLayoutParams turns the child's size, layoutGravity, margin and
 * layoutWeight attributes into LinearLayout.LayoutParams and inserts the child's view at the given
 * index.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.draroro.sar.common.AppInfoUtils;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

import app.util.StringUtils;

public class Linear extends Group
{
	public Linear(ScriptContext context, Group parent, Attributes attributes)
	{
		super(context, parent, attributes);

		LinearLayout linearLayout = (LinearLayout)view;

		// orientation 属性
		String orientationStr = attributes.getValue("orientation");
		if( StringUtils.isNotEmpty(orientationStr) )
		{
			// Matching is exact and untrimmed; any other value keeps the LinearLayout default
			// orientation.
			if( orientationStr.equals("vertical") )
			{
				linearLayout.setOrientation(LinearLayout.VERTICAL);
			}
			else if( orientationStr.equals("horizontal") )
			{
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
		}
	}

	@Override
	public View createView()
	{
		return new LinearLayout(AppInfoUtils.getAppContext());
	}

	@Override
	public void setLayoutParams(Node node, Attributes attributes, int index)
	{
		LinearLayout linearLayout = (LinearLayout)view;

		String myWidthStr = "";
		try
		{
			myWidthStr = attributes.getValue("width");
		}
		catch(Exception ex)
		{
		}

		String myHeightStr = "";
		try
		{
			myHeightStr = attributes.getValue("height");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Only whole numbers are read here, so "0.5" fails to parse and falls back to
		// WRAP_CONTENT, unlike the fractional reading in the Node constructor.
		int width = parseWH(myWidthStr, LinearLayout.LayoutParams.WRAP_CONTENT);
		int height = parseWH(myHeightStr, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Only positive sizes are dp values to scale; MATCH_PARENT and WRAP_CONTENT are negative
		// constants and 0 stays 0, so they pass through unchanged.
		if( width>0 )
		{
			width = dp2px(width);
		}

		if( height>0 )
		{
			height = dp2px(height);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

		String layoutGravity = attributes.getValue("layoutGravity");
		// Without a layoutGravity attribute the child sits at the top left.
		int gravity = parseGravity(layoutGravity, Gravity.LEFT | Gravity.TOP);
		params.gravity = gravity;

		setMargin(params, attributes);

		String layoutWeightStr = attributes.getValue("layoutWeight");
		// Only integer weights are read; a value such as "1.5" is ignored and the child keeps the
		// default weight.
		Integer layoutWeight = parseInteger(layoutWeightStr);
		if( layoutWeight!=null )
		{
			params.weight = layoutWeight;
		}

		linearLayout.addView(node.getView(), index, params);
	}
}
