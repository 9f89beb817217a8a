/*
 * Shows a picture in an ImageView built from markup attributes and script calls. The src attribute
 * or setSrc(String) starts a background thread that reads the picture from an app asset, a web
 * address or a file, then posts it to the main thread. The loads counter lets only the most recent
 * request reach the view, and setSrc(Bitmap) also outdates pending loads. The scaleType attribute
 * picks one of the ImageView scale modes.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JSString;

import java.util.concurrent.atomic.AtomicInteger;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

import app.util.StringUtils;

public class Image extends Node
{
	private static final String TAG = "Image";

	// Counts the pictures set. A load shows its picture only if no later one was set meanwhile.
	private final AtomicInteger loads = new AtomicInteger();

	public Image(ScriptContext context, Group parent, Attributes attributes)
	{
		// The base constructor has already built the ImageView through createView and attached
		// this node to its parent before the cast below.
		super(context, parent, attributes);

		ImageView imageView = (ImageView)view;

		String src = attributes.getValue("src");
		setSrcImpl(src);

		// scaleType 属性
		String scaleTypeStr = attributes.getValue("scaleType");
		// The value is trimmed but matched case-sensitively, so an unknown name such as "CENTER"
		// leaves the ImageView's default scale type.
		if( StringUtils.isNotEmpty(scaleTypeStr) )
		{
			scaleTypeStr = scaleTypeStr.trim();

			if( scaleTypeStr.equals("center") )
			{
				imageView.setScaleType(ImageView.ScaleType.CENTER);
			}
			else if( scaleTypeStr.equals("centerCrop") )
			{
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else if( scaleTypeStr.equals("centerInside") )
			{
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			else if( scaleTypeStr.equals("fitCenter") )
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			else if( scaleTypeStr.equals("fitEnd") )
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_END);
			}
			else if( scaleTypeStr.equals("fitStart") )
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
			}
			else if( scaleTypeStr.equals("fitXY") )
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			else if( scaleTypeStr.equals("matrix") )
			{
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
			}
		}
	}

	@Override
	public View createView()
	{
		return new ImageView(AppInfoUtils.getAppContext());
	}

	/**
	 * src must not be null, since startsWith is called on it directly.
	 */
	public static Bitmap getBitmap(String src)
	{
		Bitmap bitmap = null;

		if( src.startsWith("asset:") )
		{
			bitmap = getBitmapFromAsset(src);
		}
		else if( src.startsWith("http") )
		{
			bitmap = getBitmapFromUrl(src);
		}
		else
		{
			// A relative path is resolved against external storage, so "pics/a.png" becomes the
			// storage root plus "/pics/a.png".
			if( !src.startsWith("/") )
			{
				src = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + src;
			}
			bitmap = BitmapFactory.decodeFile(src);
		}

		return bitmap;
	}

	private void setSrcImpl(String src)
	{
		// src属性
		if( StringUtils.isNotEmpty(src) )
		{
			// For example, setSrc("a") takes load 1 and setSrc("b") takes load 2; if "a" finishes
			// last, 1 differs from 2 and its bitmap is dropped.
			final int load = loads.incrementAndGet();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = getBitmap(src);
					if( bitmap!=null )
					{
						// Decoding happens off the main thread, but the ImageView may only be
						// changed on the main thread.
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								if( load==loads.get() )
								{
									((ImageView)view).setImageBitmap(bitmap);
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

	public Node setSrc(JSString src)
	{
		if( src!=null )
		{
			setSrc(src.getStr());
		}

		return this;
	}

	public Node setSrc(String src)
	{
		setSrcImpl(src);

		return this;
	}

	public Node setSrc(final Bitmap bitmap)
	{
		// Bumping the counter makes any file or web load still in flight see a newer number and
		// skip its bitmap.
		loads.incrementAndGet();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				((ImageView)view).setImageBitmap(bitmap);
			}
		});

		return this;
	}
}
