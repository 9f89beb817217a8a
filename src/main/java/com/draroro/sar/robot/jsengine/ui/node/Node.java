/*
 * Base class of the UI nodes built from markup: each node wraps one Android View and copies the
 * common attributes into it. The constructor builds the view through the subclass's createView,
 * attaches the node to its parent Group, registers it by id in the script context, and applies
 * background, visibility, padding and click handlers; subclass constructor bodies run only after
 * this. Handlers are stored as function names in eventMap and run through the script engine when
 * the view fires, so on, off and setEvent can change them later. Static helpers parse attribute
 * strings and load bitmaps, and background threads send view changes through MAIN.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.xml.sax.Attributes;
import org.xml.sax.ext.Attributes2Impl;

import app.context.ScriptContext;

import app.util.StringUtils;

import app.js.FunctionSentence;

public abstract class Node
{
	private static final String TAG = "Node";

	/**
	 * Background threads post view updates here, because Android views may only be changed on the
	 * main thread.
	 */
	protected static final Handler MAIN = new Handler(Looper.getMainLooper());

	protected ScriptContext context;

	protected Group parent;

	protected View view;

	protected String id = "";

	protected Attributes attributes;

	/**
	 * Maps an event name such as "click" or "longClick" to the name of the script function to
	 * call; it is created lazily, so it stays null until a handler is set.
	 */
	protected Map<String, String> eventMap;

	protected int myWidth;
	protected int myHeight;

	public Node(ScriptContext context, Group parent, Attributes attributes)
	{
		this.context = context;
		this.parent = parent;

		String myWidthStr = attributes.getValue("width");
		// Width is scaled against the screen's short side and height against its long side, so a
		// fraction of 0.5 means half of that side.
		myWidth = parseFloatWH(myWidthStr, LinearLayout.LayoutParams.WRAP_CONTENT, AppInfoUtils.getScreenShortSide());

		String myHeightStr = attributes.getValue("height");
		myHeight = parseFloatWH(myHeightStr, LinearLayout.LayoutParams.WRAP_CONTENT, AppInfoUtils.getScreenLongSide());

		// 模板Template的子节点保留一份属性副本
		if( parent instanceof Template )
		{
			this.attributes = new Attributes2Impl(attributes);
		}

		view = createView();
		// A subclass with no view skips everything below, including parent attachment and id
		// registration.
		if( this.view==null )
		{
			return ;
		}

		if( parent!=null )
		{
			parent.addInternal(this);
			parent.setLayoutParams(this, attributes);
		}

		// id 属性
		String id = attributes.getValue("id");
		if( StringUtils.isNotEmpty(id) )
		{
			this.id = id;
			// findNode and removeNodeCache use this same registry, keyed by the id string.
			context.getNodes().put(id, this);
		}

		// backgroundImage 属性
		String backgroundImage = attributes.getValue("backgroundImage");
		if( StringUtils.isNotEmpty(backgroundImage) )
		{
			setBackgroundImage(backgroundImage);
		}

		// backgroundColor 属性
		String backgroundColor = attributes.getValue("backgroundColor");
		Integer colorInt = parseColor(backgroundColor);
		if( colorInt!=null )
		{
			view.setBackgroundColor(colorInt);
		}

		// visibility 属性
		String visibility = attributes.getValue("visibility");
		if( StringUtils.isNotEmpty(visibility) )
		{
			if( visibility.equals("visible") )
			{
				view.setVisibility(View.VISIBLE);
			}
			else if( visibility.equals("invisible") )
			{
				view.setVisibility(View.INVISIBLE);
			}
			else if( visibility.equals("gone") )
			{
				view.setVisibility(View.GONE);
			}
		}

		// padding 属性
		String paddingStr = attributes.getValue("padding");
		if( StringUtils.isNotEmpty(paddingStr) )
		{
			List<String> paddingItemList = new ArrayList<String>();

			// 以1个或多个空格作为分隔符
			String[] paddingItems = paddingStr.split("\\s+");

			for(String item : paddingItems)
			{
				if( StringUtils.isNotEmpty(item) )
				{
					paddingItemList.add(item);
				}
			}

			// One value pads all four sides; "8 16" gives 8 dp top and bottom and 16 dp left and
			// right; four values go top, right, bottom, left. A third value, or any value past the
			// fourth, is ignored.
			if( paddingItemList.size()==1 )
			{
				// 四个方向均为padding
				Integer padding = parseInteger(paddingItemList.get(0), 0);
				if( padding!=null )
				{
					padding = dp2px(padding);
					view.setPadding(padding, padding, padding, padding);
				}
			}
			else if( paddingItemList.size()>=2 && paddingItemList.size()<=3 )
			{
				// 垂直和水平
				Integer vPadding = parseInteger(paddingItemList.get(0));
				Integer hPadding = parseInteger(paddingItemList.get(1));
				// If any value is not a whole number, no padding is applied at all.
				if( vPadding!=null && hPadding!=null )
				{
					vPadding = dp2px(vPadding);
					hPadding = dp2px(hPadding);
					view.setPadding(hPadding, vPadding, hPadding, vPadding);
				}
			}
			else if( paddingItemList.size()>=4 )
			{
				// 分别为上、右、下、左
				Integer topPadding = parseInteger(paddingItemList.get(0));
				Integer rightPadding = parseInteger(paddingItemList.get(1));
				Integer bottomPadding = parseInteger(paddingItemList.get(2));
				Integer leftPadding = parseInteger(paddingItemList.get(3));
				if( leftPadding!=null && topPadding!=null && rightPadding!=null && bottomPadding!=null )
				{
					leftPadding = dp2px(leftPadding);
					topPadding = dp2px(topPadding);
					rightPadding = dp2px(rightPadding);
					bottomPadding = dp2px(bottomPadding);
					view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				}
			}
		}

		// onClick 属性
		String onClickFunction = attributes.getValue("onClick");
		if( StringUtils.isNotEmpty(onClickFunction) )
		{
			onClickFunction = onClickFunction.trim();
			if( eventMap==null )
			{
				eventMap = new HashMap<String, String>();
			}
			eventMap.put("click", onClickFunction);
		}

		// onLongClick 属性
		String onLongClickFunction = attributes.getValue("onLongClick");
		if( StringUtils.isNotEmpty(onLongClickFunction) )
		{
			onLongClickFunction = onLongClickFunction.trim();
			if( eventMap==null )
			{
				eventMap = new HashMap<String, String>();
			}
			eventMap.put("longClick", onLongClickFunction);
		}
		
		// View的长按事件
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if( eventMap!=null )
				{
					try
					{
						String longClickFunction = eventMap.get("longClick");
						// Returning true consumes the long press, so a following click is not
						// delivered; returning false when no handler exists lets the press fall
						// through.
						if( StringUtils.isNotEmpty(longClickFunction) )
						{
							JSArray<String> params = new JSArray<String>();
							// The script handler receives this node's id as its only argument.
							params.push(Node.this.id);
							SAR.getInstance().runUIFunction(context, longClickFunction, params);
							return true;
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						return true;
					}
				}
				return false;
			}
		});

		// View的点击事件
		try
		{
			// On Android, setting a click listener makes the view clickable, so every node's view
			// takes clicks.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( eventMap!=null )
					{
						try
						{
							String clickFunction = eventMap.get("click");
							if( StringUtils.isNotEmpty(clickFunction) )
							{
								JSArray<String> params = new JSArray<String>();
								params.push(Node.this.id);
								SAR.getInstance().runUIFunction(context, clickFunction, params);
							}
						}
						catch(Exception ex)
						{
						}
					}
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public abstract View createView();

	public static Bitmap getBitmapFromAsset(String src)
	{
		Bitmap bitmap = null;

		AssetManager assetManager = AppInfoUtils.getAppContext().getAssets();
		InputStream is = null;
		try
		{
			is = assetManager.open(src.substring(6));
			bitmap = BitmapFactory.decodeStream(is);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if( is!=null )
			{
				try
				{
					is.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	public static Bitmap getBitmapFromUrl(String src)
	{
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(src);
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();

			InputStream is = connection.getInputStream();
			// decodeStream gives null for data it cannot decode, so callers get null both on
			// failure and on unreadable content.
			return BitmapFactory.decodeStream(is);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// The connection is released whether decoding succeeded or threw.
			if( connection!=null )
			{
				connection.disconnect();
			}
		}

		return null;
	}

	public Attributes getAttributes()
	{
		return attributes;
	}

	public int getMyHeight()
	{
		return myHeight;
	}

	public int getMyWidth()
	{
		return myWidth;
	}

	public View getView()
	{
		return view;
	}

	public static Boolean parseBoolean(String s)
	{
		return parseBoolean(s, null);
	}

	/**
	 * Boolean.parseBoolean does not throw: any text other than "true", in any letter case, yields
	 * false, and only null or empty text returns the default.
	 */
	public static Boolean parseBoolean(String s, Boolean defaultValue)
	{
		if( StringUtils.isNotEmpty(s) )
		{
			try
			{
				return Boolean.parseBoolean(s);
			}
			catch (Exception e)
			{
			}
		}

		return defaultValue;
	}

	public static Integer parseColor(String s)
	{
		if( StringUtils.isNotEmpty(s) )
		{
			try
			{
				return Color.parseColor(s);
			}
			catch (Exception e)
			{
			}
		}

		return null;
	}

	public static Float parseFloat(String s)
	{
		if( StringUtils.isNotEmpty(s) )
		{
			try
			{
				return Float.parseFloat(s);
			}
			catch (Exception e)
			{
			}
		}

		return null;
	}

	public static float parseFloat(String s, int defaultValue)
	{
		if( StringUtils.isNotEmpty(s) )
		{
			try
			{
				return Float.parseFloat(s);
			}
			catch (Exception e)
			{
			}
		}

		return defaultValue;
	}

	/**
	 * Values above 1 are dp lengths; values up to 1 are fractions of side, so with side 1080 "0.5"
	 * gives 540 and "1" gives the full 1080. Text that is not a number may be "matchParent" or
	 * "wrapContent"; anything else returns defaultValue.
	 */
	public static int parseFloatWH(String wh, int defaultValue, int side)
	{
		int result = defaultValue;

		if( StringUtils.isNotEmpty(wh) )
		{
			try
			{
				float scaleValue = Float.parseFloat(wh);
				if( scaleValue>1.0f )
				{
					//超过1的为绝对长度
					result = dp2px(scaleValue);
				}
				else
				{
					result = (int)(side * scaleValue);
				}
			}
			catch (Exception e)
			{
				if( wh.equals("matchParent") )
				{
					result = LinearLayout.LayoutParams.MATCH_PARENT;
				}
				else if( wh.equals("wrapContent") )
				{
					result = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
			}
		}

		return result;
	}

	public static int parseGravity(String s, int defaultValue)
	{
		// Names are joined with "|" and OR-ed together, e.g. "left|center_vertical" gives LEFT |
		// CENTER_VERTICAL. Once the text is non-empty, unknown names add nothing, so all-unknown
		// text gives 0 rather than the default.
		int gravity = defaultValue;

		if( StringUtils.isNotEmpty(s) )
		{
			gravity = 0;

			String[] gravityItems = s.split("\\|");
			for(String item : gravityItems)
			{
				item = item.trim();

				if( item.equals("left") )
				{
					gravity |= Gravity.LEFT;
				}
				else if( item.equals("top") )
				{
					gravity |= Gravity.TOP;
				}
				else if( item.equals("right") )
				{
					gravity |= Gravity.RIGHT;
				}
				else if( item.equals("bottom") )
				{
					gravity |= Gravity.BOTTOM;
				}
				else if( item.equals("center") )
				{
					gravity |= Gravity.CENTER;
				}
				else if( item.equals("center_vertical") )
				{
					gravity |= Gravity.CENTER_VERTICAL;
				}
				else if( item.equals("center_horizontal") )
				{
					gravity |= Gravity.CENTER_HORIZONTAL;
				}
			}
		}

		return gravity;
	}

	public static Integer parseInteger(String s)
	{
		if( StringUtils.isNotEmpty(s) )
		{
			try
			{
				return Integer.parseInt(s);
			}
			catch (Exception e)
			{
			}
		}

		return null;
	}

	public static int parseInteger(String s, int defaultValue)
	{
		if( StringUtils.isNotEmpty(s) )
		{
			try
			{
				return Integer.parseInt(s);
			}
			catch (Exception e)
			{
			}
		}

		return defaultValue;
	}

	/**
	 * Unlike parseFloatWH, only whole numbers are read and they are returned as given, without dp
	 * scaling.
	 */
	public static int parseWH(String wh, int defaultValue)
	{
		int result = defaultValue;

		if( StringUtils.isNotEmpty(wh) )
		{
			try
			{
				result = Integer.parseInt(wh);
			}
			catch(Exception ex)
			{
				if( wh.equals("matchParent") )
				{
					result = LinearLayout.LayoutParams.MATCH_PARENT;
				}
				else if( wh.equals("wrapContent") )
				{
					result = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
			}
		}

		return result;
	}

	public static int dp2px(float dp)
	{
		// Uses the system display metrics, so 10 dp on a density-2.0 screen gives 20 px; the
		// fraction is cut off.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	public static Node findNode(ScriptContext context, String id)
	{
		return (Node)context.getNodes().get(id);
	}

	/**
	 * One runnable is shared by every postDelay call on this node; it reads delayFunctionName when
	 * it runs, so a later postDelay also changes which function earlier pending posts call.
	 */
	private Runnable delayRunnable = null;
	private String delayFunctionName = "";

	public Node off(String event)
	{
		if( eventMap!=null )
		{
			eventMap.remove(event);
		}

		return this;
	}

	/**
	 * This replaces any handler already set for the event, including one from an onClick or
	 * onLongClick attribute; the view listeners read eventMap when the event fires, so the change
	 * applies at once.
	 */
	public Node on(String event, FunctionSentence function)
	{
		if( eventMap==null )
		{
			eventMap = new HashMap<String, String>();
		}

		eventMap.put(event, function.getName());

		return this;
	}

	public Node setBackgroundColor(String color)
	{
		Integer colorInt = parseColor(color);
		if( colorInt!=null )
		{
			view.setBackgroundColor(colorInt);
		}

		return this;
	}

	public Node setBackgroundImage(String src)
	{
		setBackgroundImageImpl(src);

		return this;
	}

	// Counts the background images set. A load shows its image only if no later one was set meanwhile.
	private final AtomicInteger backgroundLoads = new AtomicInteger();

	private void setBackgroundImageImpl(final String src)
	{
		// backgroundImage属性
		if( StringUtils.isNotEmpty(src) )
		{
			// Each call takes a new number; a load that finishes after a newer call has begun
			// finds a different number and is dropped.
			final int load = backgroundLoads.incrementAndGet();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;

					// Anything without the "asset:" prefix is treated as a web address; file paths
					// are not read here, unlike Image.getBitmap.
					if( src.startsWith("asset:") )
					{
						bitmap = getBitmapFromAsset(src);
					}
					else
					{
						bitmap = getBitmapFromUrl(src);
					}

					if( bitmap!=null )
					{
						final Bitmap bmp = bitmap;
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								if( load==backgroundLoads.get() )
								{
									BitmapDrawable newBitmapDrawable = new BitmapDrawable(AppInfoUtils.getAppContext().getResources(), bmp);
									view.setBackground(newBitmapDrawable);
								}
							}
						});
					}
					else
					{
						AppLogger.debug(TAG, "bitmap is null");
					}
				}
			}).start();
		}
	}

	public void postDelay(FunctionSentence function, long delayMillis)
	{
		if( delayRunnable==null )
		{
			delayRunnable = new Runnable() {
				@Override
				public void run() {
					SAR.getInstance().runUIFunction(context, delayFunctionName, null);
				}
			};
		}

		delayFunctionName = function.getName();

		// Calling postDelay twice before the first run schedules the same runnable twice, and both
		// runs call the latest function name.
		view.postDelayed(delayRunnable, delayMillis);
	}
	
	public void cancelDelay()
	{
		if( delayRunnable != null )
		{
			view.removeCallbacks(delayRunnable);
			// Clearing the field makes the next postDelay build a new runnable.
			delayRunnable = null;
		}
	}

	public void remove()
	{
		if( parent!=null )
		{
			parent.remove(this);
		}
	}

	public Node setMargin(JSObject margin)
	{
		ViewGroup.LayoutParams returnParams = view.getLayoutParams();
		// Margins apply only once the view has layout params that carry margins, which happens
		// after a parent has laid it out; otherwise the call changes nothing.
		if( returnParams!=null && returnParams instanceof ViewGroup.MarginLayoutParams )
		{
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)returnParams;

			// A missing or negative value leaves that side's margin unchanged; other values are
			// dp.
			double left = margin.getFloat("left", -1.0f);
			if( left>=0 )
			{
				params.leftMargin = dp2px((float)left);
			}

			double right = margin.getFloat("right", -1.0f);
			if( right>=0 )
			{
				params.rightMargin = dp2px((float)right);
			}

			double top = margin.getFloat("top", -1.0f);
			if( top>=0 )
			{
				params.topMargin = dp2px((float)top);
			}

			double bottom = margin.getFloat("bottom", -1.0f);
			if( bottom>=0 )
			{
				params.bottomMargin = dp2px((float)bottom);
			}

			view.setLayoutParams(params);
		}

		return this;
	}

	public Node setPadding(JSObject padding)
	{
		// A missing or negative value keeps that side's current padding, which is already in px,
		// so only new values go through dp2px.
		double left = padding.getFloat("left", -1.0f);
		if( left<0 )
		{
			left = view.getPaddingLeft();
		}
		else
		{
			left = dp2px((float)left);
		}

		double right = padding.getFloat("right", -1.0f);
		if( right<0 )
		{
			right = view.getPaddingRight();
		}
		else
		{
			right = dp2px((float)right);
		}

		double top = padding.getFloat("top", -1.0f);
		if( top<0 )
		{
			top = view.getPaddingTop();
		}
		else
		{
			top = dp2px((float)top);
		}

		double bottom = padding.getFloat("bottom", -1.0f);
		if( bottom<0 )
		{
			bottom = view.getPaddingBottom();
		}
		else
		{
			bottom = dp2px((float)bottom);
		}

		view.setPadding((int)left, (int)top, (int)right, (int)bottom);

		return this;
	}

	public void setParent(Group parent)
	{
		this.parent = parent;
	}

	/**
	 * The attribute key is "on" and the event name with its first letter upper-cased, e.g.
	 * "pageStarted" reads "onPageStarted". The trimmed value is the handler name.
	 */
	public void setEvent(Attributes attributes, String eventName)
	{
		// An empty eventName is ignored, and a later value for the same event replaces the earlier
		// one.
		if( StringUtils.isNotEmpty(eventName) )
		{
			String firstChar = String.valueOf(Character.toUpperCase(eventName.charAt(0)));

			String remain = eventName.substring(1);

			String eventKey = "on" + firstChar + remain;
			String eventValue = attributes.getValue(eventKey);
			if( StringUtils.isNotEmpty(eventValue) )
			{
				eventValue = eventValue.trim();
				if( eventMap==null )
				{
					eventMap = new HashMap<String, String>();
				}
				eventMap.put(eventName, eventValue);
			}
		}
	}

	public Node setVisibility(String visibility)
	{
		if( view!=null && StringUtils.isNotEmpty(visibility) )
		{
			if( visibility.equals("visible") )
			{
				view.setVisibility(View.VISIBLE);
			}
			else if( visibility.equals("invisible") )
			{
				view.setVisibility(View.INVISIBLE);
			}
			else if( visibility.equals("gone") )
			{
				view.setVisibility(View.GONE);
			}
		}

		return this;
	}

	public Object value()
	{
		// Nodes that hold no user value report the script null; subclasses with a value return
		// something else.
		return JsNull.getInstance();
	}

	public void close()
	{
		// Cancels a pending postDelay call in the same way as cancelDelay, so no script function
		// runs after the node is closed.
		if( delayRunnable != null )
		{
			view.removeCallbacks(delayRunnable);
			delayRunnable = null;
		}
	}

	public void removeNodeCache()
	{
		// Nodes without an id were never registered, so there is nothing to remove.
		if( StringUtils.isNotEmpty(id) )
		{
			context.getNodes().remove(id);
		}
	}
}
