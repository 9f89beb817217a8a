/*
 * Embeds a WebView as a script node and lets the loaded page start and stop app scripts through a
 * JavaScript bridge. setUrl records the page the script asked for in scriptUrl, and onPageStarted
 * records the page actually shown in pageUrl. The bridge's exeScript and stop run only while those
 * two pages share an origin. Page start, page finish and console messages are forwarded to script
 * handlers looked up in eventMap. A page's file chooser launches a gallery-or-camera chooser, and
 * onActivityResult hands the result to chooseAbove, which answers the stored WebView callback once
 * and clears it.
 */
package com.draroro.sar.robot.jsengine.ui.node;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draroro.sar.SAR;
import com.draroro.sar.UICustomBaseActivity;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSON;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.Attributes;

import app.context.ScriptContext;

import app.util.StringUtils;

import app.js.FunctionSentence;

/**
 * 标签VWebView（网络页面）
 * @name VWebView
 *
 */
public class VWebView extends Node {
	private static final String TAG = "VWebView";
	private UICustomBaseActivity activity;
	/**
	 * File the camera is told to write to; it is delivered to the page when the picker result
	 * carries no data URI.
	 */
	private Uri imageUri;
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Callback that WebView passed to onShowFileChooser; chooseAbove answers it once and then
	 * clears it.
	 */
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	// The page the script loaded and the page shown: the bridge starts and stops scripts only while
	// the page shown has the loaded page's origin.
	private volatile String scriptUrl;
	private volatile String pageUrl;
	
	public VWebView(ScriptContext context, Group parent, Attributes attributes){
		super(context, parent, attributes);
		
		this.activity = (UICustomBaseActivity) context.getActivity();
		
		WebView webView = (WebView) view;
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);// Window的宽度
		webSettings.setLoadWithOverviewMode(true);// 缩放到全屏
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setJavaScriptEnabled(true);//允许执行javascript
		webSettings.setSupportZoom(true);//支持缩放
		
		// Page JavaScript sees the bridge object under this name. Its methods are called on a
		// WebView background thread, not on the UI thread.
		webView.addJavascriptInterface(new JavascriptInterfaceImpl(), "aznfzObject");
		
		webView.setWebViewClient(new WebViewClient() {
			// 控制页面中的链接用WebView直接打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning false lets the WebView follow links itself, so onPageStarted then
				// updates pageUrl, and a link to another origin turns the bridge off.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// pageUrl is set before the handler runs, so the origin check sees the new page
				// even if the handler throws. Handler errors are swallowed so the callback still
				// reaches super.
				pageUrl = url;
				try{
					final String eventHandler = eventMap.get("pageStarted");
					if(StringUtils.isNotEmpty(eventHandler)){
						final JSArray args = new JSArray();
						args.push(url);
						
						SAR.getInstance().runUIFunction(context, eventHandler, args);
					}
				}catch(Exception e){
					
				}
				
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try{
					final String eventHandler = eventMap.get("pageFinished");
					if(StringUtils.isNotEmpty(eventHandler)){
						final JSArray args = new JSArray();
						args.push(url);
						
						SAR.getInstance().runUIFunction(context, eventHandler, args);
					}
				}catch(Exception e){
					
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm, String account,
					String args) {
				super.onReceivedLoginRequest(view, realm, account, args);
			}
		});
		
		activity.addWebView(this);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				try{
					final String eventHandler = eventMap.get("consoleMessage");
					if(StringUtils.isNotEmpty(eventHandler)){
						final JSArray args = new JSArray();
						args.push(consoleMessage.message());
						
						SAR.getInstance().runUIFunction(context, eventHandler, args);
					}
				}catch(Exception e){
					
				}
				
				return super.onConsoleMessage(consoleMessage);
			}
			
			/**
			 * @name onShowFileChooser
			 */
			@Override
			public boolean onShowFileChooser(
		            WebView webView, ValueCallback<Uri[]> filePathCallback,
		            WebChromeClient.FileChooserParams fileChooserParams) {
				// The callback is kept until chooseAbove replies; returning true tells the WebView
				// that this code will answer it.
				mUploadCallbackAboveL = filePathCallback;
				takePhoto();
		        return true;
		    }
		});
		
		String url = attributes.getValue("url");
		if(StringUtils.isNotEmpty(url)){
			setUrl(url);
		}

		// These three event names match the keys that the client callbacks above look up in
		// eventMap.
		setEvent(attributes, "consoleMessage");
		setEvent(attributes, "pageStarted");
		setEvent(attributes, "pageFinished");
	}
	
	private void takePhoto() {
		String picturePath = Environment.getExternalStorageDirectory() + File.separator;
		String fileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
		
		File file = new File(picturePath + fileName);//保存图片
		imageUri = Uri.fromFile(file);
		
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		final Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择上传方式");
		// The gallery pick is the chooser's main choice, and camera capture is offered as an extra
		// option.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{ captureIntent });
		
		// onActivityResult below passes every result to chooseAbove without checking this request
		// code.
		activity.startActivityForResult(chooserIntent, 1);
	}
	
	private void updatePhotos() {  
	    //通知图库更新  
	    Intent scannerIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    
	    // Asks the media scanner to index the captured file so it appears in the gallery.
	    scannerIntent.setData(imageUri);  
	    activity.sendBroadcast(scannerIntent);  
	}
	
	/**
	 * 上传
	 * @name chooseAbove
	 */
	public void chooseAbove(int resultCode, Intent intent) {
		// A gallery pick returns its URI in the intent's data. A camera capture that writes to
		// EXTRA_OUTPUT usually returns none, so imageUri is sent instead.
		if (Activity.RESULT_OK == resultCode) {
			
			updatePhotos();
			
			if (intent != null) {
				Uri result = intent.getData();
				
				if (result != null) {
					Uri[] results = { result };
					
					if (mUploadCallbackAboveL != null) {
						mUploadCallbackAboveL.onReceiveValue(results);
					}
				} else {
					// the camera saved the photo to imageUri and returned no data
					if (mUploadCallbackAboveL != null) {
						Uri[] results = { imageUri };
						mUploadCallbackAboveL.onReceiveValue(results);
					}
				}
				
			} else {
				if (mUploadCallbackAboveL != null) {
					Uri[] results = { imageUri };
					mUploadCallbackAboveL.onReceiveValue(results);
				}
			}
			
		} else {
			// Any result other than RESULT_OK answers null, which the WebView treats as no file
			// chosen.
			if (mUploadCallbackAboveL != null) {
				mUploadCallbackAboveL.onReceiveValue(null);
			}
		}
		// Cleared so that a later activity result cannot answer a callback that was already used.
		mUploadCallbackAboveL = null;
	}
	
	public void exe(String script, JSArray params){
		AppLogger.debug(TAG, "webView exe script");
		SAR.getInstance().exeScript(script, null, false, params, new SAR.ExecuteScriptResultListener() {

			@Override
			public void onExecuteScriptResult(int ret, Object data) {
				// A positive code means the task started. -7 shows the script-not-found message
				// with the script name, other negatives show a general failure, and zero shows
				// nothing.
				if(ret>0){
					Toast.makeText(AppInfoUtils.getAppContext(), "启动任务成功！", Toast.LENGTH_LONG).show();
				}else if(ret<0){
					if(-7==ret)
						Toast.makeText(AppInfoUtils.getAppContext(), "您运行的脚本不存在！:" + script, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(AppInfoUtils.getAppContext(), "运行脚本失败！", Toast.LENGTH_LONG).show();
				}
			}
		
		}, false, false);
	}
	
	public VWebView exeJS(String jsFunction, final FunctionSentence cb) {
		if (StringUtils.isNotEmpty(jsFunction)) {
			String js = jsFunction.trim();
			// Adds the scheme if it is missing, so "document.title" becomes
			// "javascript:document.title".
			if (!js.startsWith("javascript:"))
				js = "javascript:" + js;

			if (this.view != null) {
				((WebView) this.view).evaluateJavascript(js, new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
						if(cb!=null){
							JSArray args = new JSArray();
							// The callback is called by name with the result as its one argument,
							// or with no arguments when the result is null. The result is the JSON
							// text of the expression's value, so a string arrives quoted.
							if(value!=null){
								args.push(value);
							}
							
							SAR.getInstance().runUIFunction(context, cb.getName(), args);
						}
					}
				});
			}
		}

		return this;
	}

	public VWebView goBack() {
		if (this.view != null) {
			((WebView) this.view).goBack();
		}

		return this;
	}

	public VWebView goForward() {
		if (this.view != null) {
			((WebView) this.view).goForward();
		}

		return this;
	}
	
	public VWebView refresh() {
		if (this.view != null) {
			((WebView) this.view).reload();
		}

		return this;
	}
	
	public void reset(boolean forceStop){
		AppLogger.debug(TAG, "VWebView reset");
		SAR.getInstance().reset(forceStop);
	}

	public VWebView setUrl(JSString url) {
		if(url!=null){
			return setUrl(url.getStr());
		}else
			return this;
	}
	
	public VWebView setUrl(String url) {
		// The prefix test ignores case, so "JAVASCRIPT:..." also leaves scriptUrl alone, while
		// loading any other URL makes it the new script page.
		if (this.view != null) {
			// a "javascript:" url runs in the page shown and loads no page
			if (url != null && !url.regionMatches(true, 0, "javascript:", 0, 11))
				scriptUrl = url;
			((WebView) this.view).loadUrl(url);
		}

		return this;
	}

	@Override
	public View createView() {
		return new WebView(AppInfoUtils.getAppContext());
	}
	
	private static String origin(String url) {
		Uri uri = Uri.parse(url);
		return (uri.getScheme() + "://" + uri.getAuthority()).toLowerCase(Locale.ROOT);
	}
	
	private boolean isScriptPage() {
		// Both volatile fields are read once into locals because the bridge calls this off the UI
		// thread while the WebView client writes pageUrl. The result is false until both setUrl
		// and a page start have happened.
		String loaded = scriptUrl, shown = pageUrl;
		return loaded != null && shown != null && origin(loaded).equals(origin(shown));
	}
	
	public class JavascriptInterfaceImpl {
		@JavascriptInterface
		public void exeScript(String script, String params){
			if(!isScriptPage()) return;
			// params must parse as JSON; a value that parses to anything other than an array, such
			// as an object, runs the script with no arguments.
			Object jsParams = JSON.getInstance().parse(params);
			JSArray args = jsParams instanceof JSArray ? (JSArray)jsParams : null;
			
			exe(script, args);
		}

		@JavascriptInterface
		public void exeScript(String script){
			if(!isScriptPage()) return;
			exe(script, null);
		}
		
		@JavascriptInterface
		public void stop(){
			if(!isScriptPage()) return;
			AppLogger.debug(TAG, "java interface reset");
			// Stops without forcing, unlike a script calling reset(true) directly.
			reset(false);
		}
		
		@JavascriptInterface
		public void toast(String value){
			AppLogger.debug(TAG, "java interface test:" + value);
			Toast.makeText(AppInfoUtils.getAppContext(), value, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent){
		chooseAbove(resultCode, intent);
	}
}
