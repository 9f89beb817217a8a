/*
 * Serves as the main screen that starts and stops script tasks through the SAR singleton and shows
 * its state. onCreate sets up the window, reads nativeRun, builds the UI with initUi, registers
 * this activity as SAR's listener for state, install, message and logout events, and finally fills
 * the script spinner. Script names come from the assets folder plus either a folder on external
 * storage (native mode) or a server request (otherwise). They share one list that backs the
 * spinner adapter. The chosen name is kept as "defaultScript" in the "sar_data" preferences, and
 * startMainTask reads it there.
 */
package com.draroro.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.draroro.sar.BackgroundService;
import com.draroro.sar.FloatButtonView;
import com.draroro.sar.MyBaseActivity;
import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.HttpUtils;
import com.draroro.sar.common.LockScreenUtils;
import com.draroro.sar.common.SmartHttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.context.ScriptContext;

public class MainActivity extends MyBaseActivity implements
		SAR.StateListener, SAR.InstallListener,
		SAR.MessageListener, SAR.DoLogoutListener,
		SAR.TaskStateListener {

	private static final String TAG = "MainActivity";

	public long[] aboutTapTimes = new long[5];

	private void onUpdateClick(View v) {
		updateApp();
	}
	
	
	public View contentView;
	/**
	 * 透明状态栏，内容延伸到状态栏下方
	 * 
	 * @param act
	 */
	public static void setTransparentStatusBar(Activity act) {
		// Clearing the translucent flag and setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
		// needed for setStatusBarColor to take effect. The LAYOUT_FULLSCREEN visibility flag lets
		// content draw under the status bar.
		Window window = act.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}
	
	public void setSystemWindowsFit(boolean fit) {
		// Caches the first child of android.R.id.content, so this must run after setContentView.
		// Before that the child is null and the next line would throw.
		contentView = contentView != null?contentView:((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		contentView.setFitsSystemWindows(fit);
	}
	
	public static void wakeUpDevice(Context ctx) {
		LockScreenUtils.wakeScreen(ctx);
	}

	/**
	 * Created on the thread that builds the activity (the UI thread), so its delayed runnables can
	 * touch views directly.
	 */
	public Handler handler = new Handler();

	/**
	 * Backing list of scriptAdapter: adapter.add writes into this same list, and direct adds here
	 * need notifyDataSetChanged. In non-native mode position 0 holds the "系统默认脚本" placeholder, so
	 * server script i sits at position i + 1.
	 */
	public List<String> scriptNames = new ArrayList<String>();

	public ArrayAdapter<String> scriptAdapter;

	/**
	 * Set in onCreate from SAR.isNativeRun before initUi runs, because initUi, initScriptSpinner
	 * and startMainTask all branch on it.
	 */
	public boolean nativeRun = false;
	
	public final void updateRunStatusView() {
		// Besides updating the run label, clears the main_webtask text whenever no task is
		// running.
		if(SAR.isTaskRunning()) {
			TextView runView = findViewById(R.id.sar_running_status);
			runView.setTextColor(Color.RED);
			runView.setText(R.string.stop_device_task);
		}else {
			TextView runView = findViewById(R.id.sar_running_status);
			runView.setText(R.string.start_device_task);
			runView.setTextColor(getColor(R.color.textColorBlue));
			
			TextView deviceStatus = findViewById(R.id.main_webtask);
			deviceStatus.setText("");
		}
	}

	/**
	 * 加载脚本列表
	 * 
	 * @param showTips
	 *            加载完了是否提示 用户
	 */
	public final void loadScripts(final boolean showTips) {
		// Native mode lists scripts locally and returns early. The other path asks the server and
		// updates the list asynchronously in the callback.
		if(SAR.isNativeRun(this)) {
			scriptNames.clear();
			
			//读取asset中的脚本
			List<String> scripts = getAssetScripts(this);
			// scriptAdapter.add appends to scriptNames itself, so asset entries come first, before
			// the external-storage names.
			for(String script: scripts) {
				scriptAdapter.add(script);
			}
			
			//读取sd卡中的脚本
			String scriptDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aznfz/script";
			// The folder is created on first use, so an empty folder just yields no extra entries.
			File dir = new File(scriptDirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			if (dir.isDirectory()) {
				File[] scriptFiles = dir.listFiles();
				// listFiles returns null on an I/O error. In that case only the asset entries
				// remain.
				if(scriptFiles != null) {
					for (File file : scriptFiles) {
						if (file.isFile()) {
							String scriptName = file.getName();
							int index = scriptName.lastIndexOf(".");
							// index > 0 skips names with no dot and names that start with the dot.
							// Only an exact lowercase "js" extension is accepted, and it is
							// stripped, so "farm.js" becomes "farm" while "farm.JS" is ignored.
							if (index > 0) {
								String ext = scriptName.substring(index + 1);
								if(TextUtils.equals(ext, "js")) {
									scriptName = scriptName.substring(0, index);
									scriptNames.add(scriptName);
								}
							}
						}
					}
				}
				// Needed because scriptNames.add bypassed the adapter's own notification.
				scriptAdapter.notifyDataSetChanged();
			} else {
				AppLogger.debug(TAG, "dir is not directory");
			}
			
			return;
		}

		JSONObject body = new JSONObject();
		new SmartHttpRequest().sendJson("/mobile/getScript", body, new HttpUtils.ResponseCallback() {
			@Override
			public void onSuccess(ScriptContext context, Object data) {
				if (data instanceof JSONArray) {
					JSONArray json = (JSONArray) data;
					int size = json.length();
					// An empty server array leaves the current list and selection untouched and
					// shows no success toast.
					if (size > 0) {
						// 检查脚本列表中是否有默认脚本，有的话，则设置默认选中
						SharedPreferences spf = getSharedPreferences("sar_data", MODE_PRIVATE);
						// Read before the list is rebuilt so the saved choice can be selected
						// again afterwards.
						String defaultScript = spf.getString("defaultScript", "");

						scriptNames.clear();
						scriptNames.add("系统默认脚本");
						int index = 0;
						for (int i = 0; i < size; i++) {
							try {
								String scriptName = json.getString(i);
								scriptNames.add(scriptName);
								if(TextUtils.equals(scriptName, defaultScript)) {
									// The +1 accounts for the placeholder at position 0. If the
									// saved default is the second server name (i = 1), the spinner
									// position is 2. If the name appears more than once, the last
									// match wins. If nothing matches, index stays 0 and the
									// selection is left alone.
									index = i + 1;
								}
							} catch (JSONException e) {
								// A bad element is logged and skipped, and the remaining names are
								// still added.
								e.printStackTrace();
							}
						}

						//读取asset中的脚本
						List<String> scripts = getAssetScripts(MainActivity.this);
						for(String script: scripts) {
							scriptAdapter.add(script);
						}
						
						scriptAdapter.notifyDataSetChanged();
						if (index > 0) {
							Spinner scriptSpinner = findViewById(R.id.sar_spinner);
							scriptSpinner.setSelection(index);
						}
						
						if (showTips)
							Toast.makeText(getApplicationContext(), "更新脚本列表成功！", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onError(ScriptContext context, int code, Object data) {
				// On failure the existing list is kept as it is. Only a short toast is shown, even
				// when showTips is false.
				Toast.makeText(MainActivity.this, "更新脚本列表失败", Toast.LENGTH_SHORT).show();
			}
		});		
	}

	public final void startDeviceTask(boolean prodEnv) {
		TextView runView = findViewById(R.id.sar_running_status);
		runView.setText("正在启动设备...");
		
		// The "starting" label stays until startMainTask's result callback replaces it.
		startMainTask();
	}

	public final boolean initUi() {
		updateDevModeLabel();

		// Starts BackgroundService and wakes the screen before the views are wired up.
		startService(new Intent(this, BackgroundService.class));

		wakeUpDevice(this);

		TextView usernameView = findViewById(R.id.sar_username);
		usernameView.setText(SAR.getUsername(this));

		TextView deviceNameView = findViewById(R.id.sar_device_name);
		deviceNameView.setText(SAR.getDeviceName());
		deviceNameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		deviceNameView.getPaint().setAntiAlias(true);

		TextView renameView = findViewById(R.id.main_rename_btn);
		renameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		renameView.getPaint().setAntiAlias(true);
		
		//  检查登录状态
		boolean isLggoed = nativeRun || SAR.isLogged();

		// 退出登录
		TextView logoutView = findViewById(R.id.main_logout_btn);
		logoutView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		logoutView.getPaint().setAntiAlias(true);

		logoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果当前有脚本在运行，则停止脚本再退出登录
				logout();
			}
		});

		// The label's current text doubles as its state. Clicking it while it reads
		// stop_device_task resets SAR; clicking it while it reads start_device_task starts a task.
		// Any other text, such as "正在启动设备...", makes the click do nothing.
		TextView runView = findViewById(R.id.sar_running_status);
		runView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		runView.getPaint().setAntiAlias(true);
		
		runView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = findViewById(R.id.sar_running_status);
				if(TextUtils.equals(textView.getText(), getString(R.string.stop_device_task))) {
					AppLogger.debug(TAG, "点击主页面停止任务");
					SAR.getInstance().reset(true);
					
					Toast.makeText(MainActivity.this, "复位成功！", Toast.LENGTH_LONG).show();
					
					textView.setText(R.string.start_device_task);
					textView.setTextColor(getColor(R.color.textColorBlue));
				}else if(TextUtils.equals(textView.getText(), getString(R.string.start_device_task))) {
					AppLogger.debug(TAG, "click button start");
					startDeviceTask(false);
				}
			}
		});
		
		TextView errorText = findViewById(R.id.sar_error_status);
		errorText.getPaint().setAntiAlias(true);
		
		TextView updateView = findViewById(R.id.main_update_btn);
		updateView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		updateView.getPaint().setAntiAlias(true);
		updateView.setOnClickListener(this::onUpdateClick);

		// Starts the repeating check that reports whether the accessibility service is running.
		scheduleServiceCheck();

		String parentName = SAR.getParentName(this);

		View costLayout = findViewById(R.id.main_cost_layout);
		if(TextUtils.isEmpty(parentName)) {
			costLayout.setVisibility(View.VISIBLE);
		}else if(AppInfoUtils.isDebugMode()) {
			costLayout.setVisibility(View.VISIBLE);
		}else {
			costLayout.setVisibility(View.VISIBLE);
		}

		// Native mode counts as logged in even without a SAR session. onCreate finishes the
		// activity when this returns false.
		return isLggoed;
	}

	public final void initScriptSpinner() {
		// Adds the placeholder before the adapter and the first selection exist, so in non-native
		// mode position 0 is always the placeholder.
		if(!this.nativeRun)
			scriptNames.add("系统默认脚本");
		scriptAdapter = new ArrayAdapter<String>(this, R.layout.sar_spinner_layout, scriptNames);
		scriptAdapter.setDropDownViewResource(R.layout.sar_spinner_drop_down);

		Spinner s = findViewById(R.id.sar_spinner);
		s.setPrompt("请选择脚本");
		//将adapter 添加到spinner中
		s.setAdapter(scriptAdapter);
		//添加事件Spinner事件监听
		s.setSelection(0);
		// setSelection(0) runs before this listener is attached, so that first selection does not
		// reach it directly.
		s.setOnItemSelectedListener(new ScriptSelectionListener());

		// Loads without a toast. The spinner shows only the placeholder (or nothing, in native
		// mode) until the load finishes.
		loadScriptsQuietly();
	}

	/**
	 * 列出 assets 根目录下后缀为 .js 的文件名
	 */
	public static List<String> getAssetScripts(Context context) {
		AssetManager assetManager = context.getAssets();
		List<String> result = new ArrayList<>();

		AppLogger.debug(TAG, "start getAssetFiles:");

		try {
			// Lists only the asset root, not subfolders. The result is empty when there are no
			// files or listing throws.
			String[] files = assetManager.list("");
			if(files == null || files.length == 0) return result;
			for (String file: files) {
				if(file.endsWith(".js")) {
					// The "asset:" prefix marks these names apart from external-storage and server
					// names, so "main.js" becomes "asset:main.js", which is the same string
					// startMainTask falls back to.
					result.add("asset:" + file);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public final void startMainTask() {
		SharedPreferences spf = getSharedPreferences("task_setting_data", MODE_PRIVATE);
		Map<String, ?> taskNames = spf.getAll();
		Object value = null;
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		// Every preference key whose value is non-null is joined with commas, for example keys a
		// and b give "a,b". This string is sent to the script as "removedTaskNameArr".
		for (String key : taskNames.keySet()) {
			key = key.trim();
			value = taskNames.get(key);
			if(value != null) {
				if (!isFirst)
					sb.append(",");
				sb.append(key);
				isFirst = false;
			}
		}

		String values = sb.toString();
		JSONObject extraData = new JSONObject();
		try {
			extraData.put("removedTaskNameArr", values);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SharedPreferences sarData = getSharedPreferences("sar_data", MODE_PRIVATE);
		String usingScript = "";
		String defaultScript = sarData.getString("defaultScript", "");

		// Native mode runs whatever the spinner shows, falling back to "asset:main.js" when
		// nothing is selected. Otherwise the saved default is used, and the placeholder name is
		// turned into an empty string.
		if(nativeRun) {
			Spinner scriptSpinner = findViewById(R.id.sar_spinner);
			Object object = scriptSpinner.getSelectedItem();
			usingScript = object!=null?object.toString():"";
			
			if(TextUtils.isEmpty(usingScript)) {
				usingScript = "asset:main.js";
			}
		}else {
			if (TextUtils.equals("系统默认脚本", defaultScript)) {
				usingScript = "";
			} else {
				usingScript = defaultScript;
			}
		}
		
		AppLogger.debug(TAG, "realStartMainTask");
		
		// The callback needs an effectively final copy to choose its error message.
		String finalUsingScript = usingScript;
		SAR.getInstance().exeScript(usingScript, extraData, false, null, new SAR.ExecuteScriptResultListener() {
			@Override
			public void onExecuteScriptResult(int ret, Object data) {
				TextView runView = findViewById(R.id.sar_running_status);

				// Any earlier "running" toast is dismissed first, so repeated in-progress results
				// do not stack toasts.
				if(runningToast != null)
					runningToast.cancel();

				// A positive ret means started, zero means still running, and a negative ret means
				// failure. A ret of -7 shows a missing-script message: it asks for a default
				// script when the name was empty, and otherwise names the script that was not
				// found.
				if(ret > 0) {
					runView.setText(R.string.stop_device_task);
					runView.setTextColor(Color.RED);

					Toast.makeText(MainActivity.this, "启动任务成功！", Toast.LENGTH_LONG).show();
				}else if(ret == 0) {
					runningToast = Toast.makeText(MainActivity.this, "正在执行中...", Toast.LENGTH_SHORT);
					runningToast.show();
				}else if(ret < 0) {
					runView.setText(R.string.start_device_task);
					runView.setTextColor(getColor(R.color.textColorGreen));

					if(-7 == ret) {
						if(TextUtils.isEmpty(finalUsingScript))
							Toast.makeText(MainActivity.this, "您还没有设置默认脚本，请先登录官网设置默认脚本！", Toast.LENGTH_LONG).show();
						else
							Toast.makeText(MainActivity.this, "您指定的脚本不存在！：" + finalUsingScript, Toast.LENGTH_LONG).show();
					}else
						Toast.makeText(MainActivity.this, "运行脚本失败！", Toast.LENGTH_LONG).show();
					updateRunStatusView();
				}
			}
		}, false);
	}

	/**
	 * Kept only so the next execute result can cancel the "正在执行中..." toast.
	 */
	public Toast runningToast = null;

	/**
	 * Each array holds the uptime of the last five taps on its hidden trigger, oldest first. A
	 * zeroed array means no recent taps.
	 */
	public long[] prodModeTapTimes = new long[5];
	public long[] logTapTimes = new long[5];
	public long[] updateViewTapTimes = new long[5];


	public final void updateDevModeLabel() {
		TextView view = findViewById(R.id.sar_dev);
		// The "prod-dev" label is shown only while SAR.getProdMode() is true. onDevStateChange
		// also calls this.
		if(SAR.getProdMode()) {
			view.setVisibility(View.VISIBLE);
			view.setText("prod-dev");
		}else{
			view.setVisibility(View.GONE);
		}
	}

	public final void loadScriptsQuietly() {
		loadScripts(false);
	}
	
	/**
	 * Counts completed checks. A check that finds the service running stops the chain, so later
	 * checks never start again from zero.
	 */
	public int serviceCheckRetries = 0;
	
	public final void scheduleServiceCheck() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View errView = findViewById(R.id.sar_not_start_voice);
				if (SAR.isServiceRun() == false) {
					// Each check runs 10 s after the previous one. The one that sees
					// serviceCheckRetries at 0 through 8 schedules another, and the one that sees
					// 9 does not, so at most ten checks run, the last about 100 s after initUi.
					// This path shows the warning view but never hides it; onExceptionStateChange
					// does that.
					if(serviceCheckRetries < 9) {
						scheduleServiceCheck();
					}
					
					errView.setVisibility(View.VISIBLE);
					
				} 
				
				serviceCheckRetries++;
			}
		}, 10000);
	}


	@Override
	public void onResume() {
		// SAR is resumed and the run label refreshed before super.onResume, and AppInfoUtils.init
		// runs after it.
		SAR.getInstance().onResume();
		updateRunStatusView();
		super.onResume();
		AppInfoUtils.init(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
	    
		// Must follow setContentView, because setSystemWindowsFit reads the content view's first
		// child.
		setTransparentStatusBar(this);

		setSystemWindowsFit(false);

		Window window = getWindow();
		// Lets the activity show over a keyguard and keeps the screen on while it is visible.
		window.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		nativeRun = SAR.isNativeRun(this);

		SAR sar = SAR.getInstance();

		// initUi already needs nativeRun, which is why it is read just above. The activity closes
		// here when the user is neither logged in nor in native mode.
		if (!initUi()) {
			AppLogger.error(TAG, "reset failed");
			this.finish();
			return;
		}

		if (sar != null) {
			sar.onCreate(this, nativeRun);
			sar.setStateListener(this);
			sar.setInstallListener(this);
			sar.setMessageListener(this);
			sar.setDoLogoutListener(this);
		} else {
			AppLogger.error(TAG, "启动SAR失败");
			this.finish();
		}

		findViewById(R.id.main_update_tap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUpdateViewTap();
			}
		});

		findViewById(R.id.main_log_tap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleLogToggleTap();
			}
		});

		findViewById(R.id.main_version_tap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleProdModeTap();
			}
		});

		TextView versionView = findViewById(R.id.app_version);
		versionView.setText(SAR.getAppVersion(this));

		findViewById(R.id.main_version_tap).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(MainActivity.this, "长按了版本", Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		findViewById(R.id.sar_device_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenameDialog();
			}
		});
		
		// Despite the id, this button reloads the script list with a success toast instead of
		// renaming.
		findViewById(R.id.main_rename_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.loadScripts(true);
			}
		});
		
		findViewById(R.id.main_accessibility_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SAR.accessibilitySettings(MainActivity.this);
			}
		});

		// 检测是否是重启

		Intent startIntent = getIntent();
		// A "reboot" start only triggers an automatic task run when restart-autorun is enabled in
		// SAR.
		boolean boot = startIntent.getBooleanExtra("reboot", false);

		if (boot == true) {
			if(SAR.getInstance().isRestartAutoRun()) {
				AppLogger.debug(TAG, "reboot auto run task===>");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Clears the flag on the stored intent, so a later getIntent() read sees
						// false and does not restart the task again.
						getIntent().putExtra("reboot", false);
						restartMainTask();
					}
				}, 2000);
			}
		}

		CheckBox showFloatView = findViewById(R.id.sar_show_floatview);
		showFloatView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences spf = getSharedPreferences("main", MODE_PRIVATE);
				SharedPreferences.Editor edit = spf.edit();
				edit.putBoolean("float", isChecked);
				// commit writes synchronously, so the stored flag matches the box before the float
				// view is shown or hidden.
				edit.commit();

				if(isChecked) {
					FloatButtonView.getInstance(MainActivity.this).showFloatView();
				}else {
					FloatButtonView.getInstance(MainActivity.this).hideFloatView();
				}
			}
		});


		SharedPreferences spf =getSharedPreferences("main", MODE_PRIVATE);
		boolean show = spf.getBoolean("float", false);
		// The float view is created from the stored flag first. The listener above is attached
		// before setChecked, so if setChecked changes the box's state the listener fires and
		// writes the same value back.
		FloatButtonView.getInstance(MainActivity.this).createFloatView(show);
		showFloatView.setChecked(show);

		CheckBox capvolcb = findViewById(R.id.sar_record_screen_vol_enable);
		capvolcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SAR.getInstance().setVolumeEnable(isChecked);
			}
		});

		// The listener is attached first, so if setChecked changes the box's state it calls
		// setVolumeEnable with the value just read. The restart box below works the same way.
		capvolcb.setChecked(SAR.getInstance().volumeEnable());

		CheckBox restartCB = findViewById(R.id.sar_restart_enable);
		restartCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SAR.getInstance().setRestartAutoRun(isChecked);
			}
		});

		restartCB.setChecked(SAR.getInstance().isRestartAutoRun());

		// Runs last, after SAR.onCreate, because loading scripts relies on SAR state such as
		// isNativeRun.
		initScriptSpinner();
	}

	public final void showRenameDialog() {
		View dv = getLayoutInflater().inflate(R.layout.sar_dialog_device_name_view, null);

		TextView msgView = dv.findViewById(R.id.msgView);
		msgView.setText("请输入设备名:");

		EditText inputView = dv.findViewById(R.id.inputView);
		// The input is prefilled with the device id, not the current device name.
		inputView.setText(AppInfoUtils.getDeviceId());

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("修改设备名")
				.setIcon(R.mipmap.ic_launcher).setCancelable(false).setView(dv)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).create();

		// The click listener is attached after show() because AlertDialog creates its buttons only
		// then. Using our own listener instead of the builder's also keeps the dialog open on
		// empty input.
		dialog.show();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String deviceName = inputView.getText().toString().trim();

				if(!TextUtils.isEmpty(deviceName)) {
					SAR.getInstance().setDeviceName(deviceName, new SAR.SetDeviceNameListener() {
						@Override
						public void onSetDeviceNameResult(boolean result) {
							// The dialog closes only after SAR reports a result, whether it
							// succeeded or failed.
							dialog.cancel();

							if(result) {
								TextView deviceNameView = findViewById(R.id.sar_device_name);
								deviceNameView.setText(SAR.getDeviceName());

								Toast.makeText(getApplicationContext(), "修改设备名成功！", Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(getApplicationContext(), "修改设备名失败！", Toast.LENGTH_LONG).show();
							}
						}
					});
				}else {
					Toast.makeText(getApplicationContext(), "设备名不能为空", Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	
	public final void logout() {
		// A running task is reset before logging out in either mode.
		if(SAR.isTaskRunning()) {
			AppLogger.debug(TAG, "登出用户时停止脚本");
			SAR.getInstance().reset(false);
		}
		
		if(!nativeRun) {
			SAR.getInstance().logout(new SAR.LogoutListener() {
				@Override
				public void onLogoutResult(boolean result) {
					if(result) {
						Intent intent = null;
						// The next screen depends on SAR.isCustomLoginUI. If logout fails, the
						// activity stays open.
						if(SAR.isCustomLoginUI(MainActivity.this)) {
							intent = new Intent(MainActivity.this, CustomLoginUIActivity.class);
						}else
							intent = new Intent(MainActivity.this, LoginActivity.class);

						startActivity(intent);
						MainActivity.this.finish();
					}else {
						Toast.makeText(MainActivity.this, "退出登录失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else {
			// Native mode has no server logout: it deletes the stored card credentials and opens
			// NativeLoginActivity.
			SharedPreferences.Editor editor = getSharedPreferences("sar_data", MODE_PRIVATE).edit();
			editor.remove("card_name");
			editor.remove("card_password");
			editor.commit();


			startActivity(new Intent(MainActivity.this, NativeLoginActivity.class));
			MainActivity.this.finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwards every activity result to SAR after the normal handling.
		SAR.OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		SAR.getInstance().onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super, so Back never closes this screen. It only shows a toast.
		Toast.makeText(this, "onBack", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			AppLogger.debug(TAG, "onConfigurationChanged:竖屏");
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			AppLogger.debug(TAG, "onConfigurationChanged:横屏");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onDestroy() {
		AppLogger.debug(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onExceptionStateChange(int state) {
		// The state argument is ignored. The display depends only on SAR.isServiceRun() at the
		// moment of the call.
		View errView = findViewById(R.id.sar_not_start_voice);
		TextView errorText = findViewById(R.id.sar_error_status);
		
		if (SAR.isServiceRun() == false) {
			errView.setVisibility(View.VISIBLE);
			errorText.setText("未开启无障碍服务");
			errorText.setTextColor(getColor(R.color.red_error_color));
		} else {
			errView.setVisibility(View.GONE);
			errorText.setText("已开启无障碍服务");
			errorText.setTextColor(getColor(R.color.service_on_color));
		}
	}

	@Override
	public void onSyncStateChange(boolean state) {
	}

	@Override
	public void onOnlineStateChange(int state) {
		TextView onlineView = findViewById(R.id.sar_online_status);
		// Zero means offline. Any other value is shown as online.
		if (state == 0) {
			onlineView.setText("离线");
			onlineView.setTextColor(getColor(R.color.red_error_color));
		} else {
			onlineView.setText("在线");
			onlineView.setTextColor(getColor(R.color.textColorBlue));
		}
	}
	
	@Override
	public void onMessage(final Object[] args) {
		// Null or empty argument arrays are dropped. Otherwise they are passed on the UI thread to
		// the script function "cbMessage".
		if (args != null && args.length > 0) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SAR.getInstance().exeFunction("cbMessage", args);
				}
			});
		}
	}
	
	@Override
	public void onVersionChange(String str, boolean bl) {
		
		View updateView = findViewById(R.id.main_update_layout);
		String appName = getString(R.string.app_name);
		// The update panel appears only when bl is true and the app name resource equals one fixed
		// name. The version text and the button are refreshed only while __isInstallApp() returns
		// false.
		if(bl && TextUtils.equals(appName, "冰狐智能辅助")) {
			updateView.setVisibility(View.VISIBLE);
			
			if(SAR.getInstance().__isInstallApp() == false) {
				TextView textView = findViewById(R.id.main_layout_version);
				textView.setText(str);
				
				TextView updateButton = findViewById(R.id.main_update_btn);
				updateButton.setEnabled(true);
				updateButton.setText("立即更新");
			}
		}else {
			updateView.setVisibility(View.GONE);
		}
	}

	public final void updateApp() {

		TextView updateBtn = findViewById(R.id.main_update_btn);
		// The button is disabled while __update runs and is enabled again only when it returns
		// false. On success the install callbacks below report progress.
		updateBtn.setEnabled(false);
		updateBtn.setText("正在更新...");

		SAR sar = SAR.getInstance();
		boolean ret = sar.__update(this.getPackageName(), this);
		if(!ret) {
			//安装失败
			Toast.makeText(this, "安装失败，请重试！", Toast.LENGTH_SHORT).show();
			updateBtn.setEnabled(true);
			updateBtn.setText("立即更新");
		}
	}

	@Override
	public void onTaskRunStateChange(boolean val) {
		if(val) {
			TextView view = findViewById(R.id.sar_running_status);
			view.setText(R.string.stop_device_task);
			view.setTextColor(Color.RED);
		}else {
			TextView view = findViewById(R.id.sar_running_status);
			view.setText(R.string.start_device_task);
			view.setTextColor(getColor(R.color.textColorGreen));
		}
	}

	@Override
	public void onInstallStart(String title) {
		View updateLayoutView = findViewById(R.id.main_upd_layout);
		updateLayoutView.setVisibility(View.VISIBLE);

		TextView layoutTitleView = findViewById(R.id.main_upd_title);
		layoutTitleView.setText("正在安装:" + title);
	}

	@Override
	public void onInstallProgress(String title, int n) {
		TextView percentView = findViewById(R.id.main_upd_percent);
		// n is shown as a percentage as given, so 42 becomes "42%".
		percentView.setText(n + "%");
	}

	@Override
	public void onInstallSuccess(String title) {
		TextView layoutTitleView = findViewById(R.id.main_upd_title);
		layoutTitleView.setText("安装:" + title + "成功");
	}

	@Override
	public void onInstallCancel() {
		AppLogger.debug(TAG, "取消安装");
		View updateLayoutView = findViewById(R.id.main_upd_layout);
		updateLayoutView.setVisibility(View.GONE);

		// Cancel and dismiss both hide the panel and reset the percentage, so the next install
		// starts from "0%".
		TextView percentView = findViewById(R.id.main_upd_percent);
		percentView.setText("0%");
	}

	@Override
	public void onInstallDismiss() {
		View updateLayoutView = findViewById(R.id.main_upd_layout);
		updateLayoutView.setVisibility(View.GONE);

		TextView percentView = findViewById(R.id.main_upd_percent);
		percentView.setText("0%");
	}

	@Override
	public void onInstallFailed(String title) {
		TextView layoutTitleView = findViewById(R.id.main_upd_title);
		layoutTitleView.setText("安装:" + title + "失败");
	}

	@Override
	public void onLogoutRequest() {
		logout();
	}

	@Override
	public void onDevStateChange(int state) {
		updateDevModeLabel();
	}
	
	public final void restartMainTask() {
		startMainTask();
	}
	
	public final void handleProdModeTap() {
		// Shifts the history left and stores the newest tap at the end. If the oldest of the last
		// five taps was within 3000 ms of now, five taps happened in 3 s. For example, taps at
		// 1000, 1500, 2000, 2500 and 3500 ms fire, because 1000 >= 3500 - 3000.
		System.arraycopy(prodModeTapTimes, 1, prodModeTapTimes, 0, prodModeTapTimes.length - 1);
		prodModeTapTimes[prodModeTapTimes.length - 1] = SystemClock.uptimeMillis();
		if (prodModeTapTimes[0] >= (SystemClock.uptimeMillis() - 3000L)) {
			//3秒内连续点击了5次
			prodModeTapTimes = new long[5];
			// Zeroing the history first means another toggle needs five fresh taps.
			SAR.toggleProdMode(MainActivity.this);
		}
	}
	
	public final void handleLogToggleTap() {
		System.arraycopy(logTapTimes, 1, logTapTimes, 0, logTapTimes.length - 1);
		logTapTimes[logTapTimes.length - 1] = SystemClock.uptimeMillis();
		if (logTapTimes[0] >= (SystemClock.uptimeMillis() - 3000L)) {
			//3秒内连续点击了5次
			logTapTimes = new long[5];
			// Its return value is taken as the new file-logging state and decides which toast is
			// shown.
			if(SAR.__toggleLog(MainActivity.this)) {
				Toast.makeText(this, "已开启写log到文件", Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(this, "已关闭写log到文件", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public final void handleUpdateViewTap() {
		System.arraycopy(updateViewTapTimes, 1, updateViewTapTimes, 0, updateViewTapTimes.length - 1);
		updateViewTapTimes[updateViewTapTimes.length - 1] = SystemClock.uptimeMillis();
		if (updateViewTapTimes[0] >= (SystemClock.uptimeMillis() - 3000L)) {
			//3秒内连续点击了5次
			updateViewTapTimes = new long[5];
			
			// Five quick taps switch the update button between visible and gone.
			View updView = findViewById(R.id.main_update_btn);
			if(updView.getVisibility() == View.GONE) {
				updView.setVisibility(View.VISIBLE);
			}else {
				updView.setVisibility(View.GONE);
			}
		}
	}

	public class ScriptSelectionListener implements Spinner.OnItemSelectedListener {

		public ScriptSelectionListener() {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// 保存所选脚本作为默认脚本
			if(nativeRun || scriptNames.size() > 1) {
				// Not saved in non-native mode while only the placeholder is listed. Saving then
				// would overwrite the stored default with the placeholder before the server list
				// arrives, and loadScripts could no longer reselect it.
				SharedPreferences spf = getSharedPreferences("sar_data", MODE_PRIVATE);
				SharedPreferences.Editor edit = spf.edit();
				edit.putString("defaultScript", scriptNames.get(position));
				edit.commit();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
