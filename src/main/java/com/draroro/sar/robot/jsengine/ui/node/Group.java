/*
 * Tree of script UI nodes. A Group owns a list of child nodes and, where its view is a plain
 * ViewGroup, the matching child views. addInternal records the node, setLayoutParams adds its view
 * with params read from its attributes, remove undoes both, and close runs down the tree to every
 * child before the group itself.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

import app.util.StringUtils;

/**
 * Base of the container nodes. It keeps its child nodes in XML order and adds each child's view to
 * its own, with layout params built from that child's attributes.
 */
public abstract class Group extends Node
{
	/**
	 * Nodes in the order they were added. The list is kept apart from the views, so AdapterView
	 * groups and groups without a view still list their children.
	 */
	public List<Node> children = new ArrayList<Node>();

	public Group(ScriptContext context, Group parent, Attributes attributes)
	{
		super(context, parent, attributes);
	}

	public void addInternal(Node node)
	{
		children.add(node);
	}

	public void setLayoutParams(Node node, Attributes attributes)
	{
		// -1 appends the child's view.
		setLayoutParams(node, attributes, -1);
	}

	/**
	 * Frame layout params: width and height in whole dp or matchParent/wrapContent, layoutGravity
	 * and margin. A group without a view (Template) or over an AdapterView (ListView, whose rows
	 * come from its data) adds no child view.
	 */
	public void setLayoutParams(Node node, Attributes attributes, int index)
	{
		// An AdapterView does not accept addView for children, so its rows have to come from its
		// adapter.
		if( !(view instanceof ViewGroup) || view instanceof AdapterView )
		{
			return;
		}

		// parseWH gives a number or one of the ViewGroup constants. Positive values are dp and
		// become pixels, while MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged.
		int width = parseWH(attributes.getValue("width"), ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = parseWH(attributes.getValue("height"), ViewGroup.LayoutParams.WRAP_CONTENT);

		if( width>0 ) width = dp2px(width);
		if( height>0 ) height = dp2px(height);

		// FrameLayout params are used for every container; a container whose own params type
		// differs converts them in addView through its generateLayoutParams.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		// The gravity defaults to top-left when layoutGravity is absent.
		params.gravity = parseGravity(attributes.getValue("layoutGravity"), Gravity.LEFT | Gravity.TOP);
		setMargin(params, attributes);

		((ViewGroup)view).addView(node.getView(), index, params);
	}

	/**
	 * The margin attribute in whole dp, read like padding: one value for every side, two for
	 * vertical then horizontal, four for top, right, bottom, left. A bad number sets no margin.
	 */
	public void setMargin(ViewGroup.MarginLayoutParams params, Attributes attributes)
	{
		String marginStr = attributes.getValue("margin");
		if( StringUtils.isEmpty(marginStr) )
		{
			return;
		}

		// The value is split on runs of whitespace; for example, "8 16" gives 8 dp vertically and
		// 16 dp horizontally.
		String[] items = marginStr.trim().split("\\s+");
		int[] margins = new int[items.length];
		for(int i = 0; i < items.length; i++)
		{
			Integer margin = parseInteger(items[i]);
			// One bad value abandons the whole attribute, leaving every margin at zero.
			if( margin==null )
			{
				return;
			}
			margins[i] = dp2px(margin);
		}

		if( items.length==1 )
		{
			params.setMargins(margins[0], margins[0], margins[0], margins[0]);
		}
		else if( items.length<=3 )
		{
			// With two or three values the third is ignored, so "4 8 12" gives 4 top and bottom
			// and 8 left and right.
			params.setMargins(margins[1], margins[0], margins[1], margins[0]);
		}
		else
		{
			// setMargins takes left, top, right, bottom, so "1 2 3 4" gives top 1, right 2, bottom
			// 3 and left 4; values past the fourth are ignored.
			params.setMargins(margins[3], margins[0], margins[1], margins[2]);
		}
	}

	/**
	 * Takes the child node and its view out of this group and forgets its id.
	 */
	public void remove(Node node)
	{
		children.remove(node);
		if( view instanceof ViewGroup && !(view instanceof AdapterView) )
		{
			((ViewGroup)view).removeView(node.getView());
		}
		// This runs even when the group holds no child views, so the id no longer resolves to the
		// removed node.
		node.removeNodeCache();
	}

	@Override
	public void close()
	{
		// Children are closed first, then the group's own resources through Node.close.
		for(Node child : children)
		{
			child.close();
		}
		super.close();
	}
}
