/*
 * Logs a user in and out against the server through SmartHttpRequest and keeps the credentials in
 * the "sar_data" shared preferences. loginToPath builds a JSON body from the credentials, the
 * device description and the app version, then sends it. On success it copies the token and
 * account fields from the reply into AppInfoUtils and saves the credentials; on failure it maps
 * the error code to a dialog or toast. loginWithSavedCredentials replays the stored values with a
 * single try, and logout removes the stored name and password and clears the token. Callbacks are
 * invoked at most once per call; code -17 and empty input never reach them.
 */
package com.draroro.sar.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draroro.sar.R;
import com.draroro.sar.SAR;

import app.context.ScriptContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    /**
     * error carries the server code on a failed request, 0 on success or when an exception stopped
     * the request before it was sent.
     */
    static public interface LoginCallback {
        void onLoginResult(boolean success, int error);
    }

    static public interface LogoutCallback {
        void onLogoutResult(boolean success);
    }

    /**
     * Replaced on every login attempt, so it always refers to the latest one.
     */
    static public SmartHttpRequest loginRequest = null;

    /**
     * Returns whatever cancelRequest gives for the latest login request, or false if no login has
     * been started.
     */
    static public boolean isLoginPending() {
        return loginRequest != null ? loginRequest.cancelRequest() : false;
    }

    /**
     * Uses "/mobile/login" as the path; maxTryNum goes straight to SmartHttpRequest.
     */
    static public void login(Context context, String username, String password, String parentName, LoginCallback callback, int maxTryNum) {
        loginToPath(context, username, password, parentName, "/mobile/login", callback, maxTryNum);
    }

    /**
     * With a null or empty username or password nothing is sent and the callback is never called.
     */
    static public void loginToPath(final Context context, final String username, final String password, final String parentName, String path, LoginCallback callback, int maxTryNum) {

        if (TextUtils.isEmpty(username) == false && TextUtils.isEmpty(password) == false) {

            JSONObject postObject = new JSONObject();
            final LoginCallback finalCallback = callback;
            try {
                if (context != null) {
                    // AppInfoUtils.init is skipped for a null context, but the dialog and toast
                    // code below still uses that context.
                    AppInfoUtils.init(context);
                }
                postObject.put("username", username);
                postObject.put("password", password);
                postObject.put("parentName", parentName);
                // Brand, model and OS release joined by dashes: brand B, model M and release 13
                // give "B-M-13".
                postObject.put("mode", String.format("%s-%s-%s", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE));
                postObject.put("appVersion", SAR.getAppVersion(context));

                // Kept in the static field so isLoginPending can reach it.
                loginRequest = new SmartHttpRequest(maxTryNum);
                loginRequest.sendJson(path, postObject, new HttpUtils.ResponseCallback() {
                    @Override
                    public void onError(ScriptContext sc, int errorCode, Object data) {
                        // Code -10 shows a dialog whose underlined line opens a help page in the
                        // browser, with a close button.
                        if (-10 == errorCode) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setTitle("提示");

                            View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
                            TextView button = dialogView.findViewById(R.id.button);

                            String htmlText = "<u>超过最大在线设备数,点击查看解决方案</u>";
                            button.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
                            button.setOnClickListener(v -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document/how_use_more_device"));
                                context.startActivity(intent);
                            });

                            alertDialogBuilder.setView(dialogView);
                            alertDialogBuilder.setPositiveButton("关闭", (dialog, which) -> {
                                dialog.dismiss();
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();

                            AppInfoUtils.isReady();
                        } else if (-17 == errorCode) {
                            // Code -17 ends here with no message and no callback.
                            return;
                        } else if (-15 == errorCode) {
                            // The toasts for -15, -16, -20, -21 and unknown codes appear only when
                            // AppInfoUtils.isReady is true; the callback below runs either way.
                            if (AppInfoUtils.isReady()) {
                                Toast.makeText(context, "用户名或者密码错误（请不要使用邮箱登录）", Toast.LENGTH_SHORT).show();
                            }
                        } else if (-16 == errorCode) {
                            if (AppInfoUtils.isReady()) {
                                Toast.makeText(context, "账户未激活", Toast.LENGTH_SHORT).show();
                            }
                        } else if (-20 == errorCode) {
                            if (AppInfoUtils.isReady()) {
                                Toast.makeText(context, "访问网络失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (-21 == errorCode) {
                            if (AppInfoUtils.isReady()) {
                                Toast.makeText(context, "参数鉴权失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            AppLogger.error("LoginUtils", "登录失败" + "  errorCode:" + errorCode + "  data:" + data);
                            if (AppInfoUtils.isReady()) {
                                String msg = "登录失败... code:" + errorCode + " d:" + data;
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Every error code except -17 reaches this point and reports false with
                        // that code.
                        if (finalCallback != null) {
                            finalCallback.onLoginResult(false, errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(ScriptContext ctx, Object data) {
                        JSONObject response = (JSONObject) data;
                        try {
                            // devState defaults to -1 when absent, so checkOnline runs only when
                            // the reply carries it, with 0 passed as true.
                            int state = response.optInt("devState", -1);
                            if (state > -1) {
                                AppInfoUtils.checkOnline(state == 0, context);
                            }
                            // getString and getBoolean throw on a missing key, which skips the
                            // remaining setters; earlier fields keep their new values, and the
                            // credentials are still saved and success still reported.
                            AppInfoUtils.setToken(response.getString("token"));
                            AppInfoUtils.setChannel(username);
                            AppInfoUtils.setDeviceId(response.getString("deviceName"));
                            AppInfoUtils.setUserId(response.getString("phoneNumber"));
                            AppInfoUtils.setWx(response.getString("wx"));
                            AppInfoUtils.setDebugMode(response.getBoolean("showAllScript"));
                            AppInfoUtils.setSessionKey(response.getString("uiScriptName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 保存一下用户的密码
                        SharedPreferences share = context.getSharedPreferences("sar_data", Context.MODE_PRIVATE);
                        // These three keys are what loginWithSavedCredentials reads back.
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.putString("parentName", parentName);
                        // commit writes synchronously, so the values are stored before the
                        // callback runs.
                        editor.commit();

                        if (finalCallback != null) {
                            finalCallback.onLoginResult(true, 0);
                        }
                    }
                });
            } catch (Exception e) {
                // An exception while building or sending the request reports false with code 0.
                e.printStackTrace();
                if (AppInfoUtils.isReady()) {
                    Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
                }
                if (finalCallback != null) {
                    finalCallback.onLoginResult(false, 0);
                }
            }
        }
    }

    /**
     * Does nothing without an app context; missing keys read as "", which loginToPath then
     * ignores, so the callback is not called either.
     */
    static public void loginWithSavedCredentials(LoginCallback callback) {
        Context context = AppInfoUtils.getAppContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("sar_data", Context.MODE_PRIVATE);
            String name = preferences.getString("username", "");
            String password = preferences.getString("password", "");
            String parentName = preferences.getString("parentName", "");
            loginWithDefaults(context, name, password, parentName, callback);
        }
    }

    /**
     * The name is only checked for emptiness; the request body is an empty JSON object.
     */
    static public void logout(final Context context, final String userName, LogoutCallback callback) {
        if (TextUtils.isEmpty(userName) == false) {
            final LogoutCallback finalCallback = callback;
            JSONObject postObject = new JSONObject();
            try {
                new SmartHttpRequest().sendJson("/mobile/logout", postObject, new HttpUtils.ResponseCallback() {

                    @Override
                    public void onSuccess(ScriptContext ctx, Object data) {
                        SharedPreferences share = context.getSharedPreferences("sar_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = share.edit();
                        // Only username and password are removed; parentName stays in the
                        // preferences.
                        editor.remove("username");
                        editor.remove("password");
                        AppInfoUtils.setToken("");
                        editor.commit();

                        if (finalCallback != null) {
                            finalCallback.onLogoutResult(true);
                        }

                    }

                    @Override
                    public void onError(ScriptContext sc, int d, Object o) {
                        if (AppInfoUtils.isReady()) {
                            Toast.makeText(context, "退出登录失败...", Toast.LENGTH_LONG).show();
                        }
                        if (finalCallback != null) {
                            finalCallback.onLogoutResult(false);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (AppInfoUtils.isReady()) {
                    Toast.makeText(context, "退出登录失败", Toast.LENGTH_LONG).show();
                }
                if (finalCallback != null) {
                    finalCallback.onLogoutResult(false);
                }
            }
        }
    }

    /**
     * A single try for the request.
     */
    static public void loginWithDefaults(Context context, String username, String password, String parentName, LoginCallback callback) {
        login(context, username, password, parentName, callback, 1);
    }
}
