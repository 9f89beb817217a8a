/*
 * Scripts use this builder to assemble an android.content.Intent step by step. Each setter changes
 * the one wrapped intent and returns this for chaining, and getIntent hands out that wrapped
 * object itself.
 */
package com.draroro.sar.robot.jsengine.var.object.intent;

import android.net.Uri;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JSString;

import app.util.Logger;
import app.util.StringUtils;

public class Intent {

    private android.content.Intent intent;

    public Intent() {
        intent = new android.content.Intent();
    }

    private static final String TAG = "Intent";

    /**
     * Only Integer, Long, Boolean, String and JSString values are stored. A Long is narrowed to an
     * int extra, so 4294967297L arrives as 1; other types are logged and dropped while chaining
     * continues.
     */
    public Intent putExtraData(String key, Object object) {
        if (object instanceof Integer) {
            intent.putExtra(key, ((Integer) object).intValue());
        } else if (object instanceof Long) {
            intent.putExtra(key, (int) ((Long) object).longValue());
        } else if (object instanceof Boolean) {
            intent.putExtra(key, (Boolean) object);
        } else if (object instanceof String) {
            intent.putExtra(key, (String) object);
        } else if (object instanceof JSString) {
            intent.putExtra(key, ((JSString) object).getStr());
        } else {
            Logger.error(TAG, "invalidate value:" + object);
        }
        return this;
    }

    /**
     * className comes first here, the reverse of Android's argument order; an empty packageName
     * targets a class in this app's own package.
     */
    public Intent setClassName(String className, String packageName) {
        if (StringUtils.isNotEmpty(packageName)) {
            intent.setClassName(packageName, className);
        } else {
            intent.setClassName(AppInfoUtils.getAppContext(), className);
        }
        return this;
    }

    /**
     * Android's setData clears any type set earlier, and setType clears the data, so calling both
     * leaves only the last one.
     */
    public Intent setData(String uriStr) {
        Uri data = Uri.parse(uriStr);
        intent.setData(data);
        return this;
    }

    public Intent addCategory(String category) {
        intent.addCategory(category);
        return this;
    }

    public android.content.Intent getIntent() {
        return intent;
    }

    public Intent setAction(String action) {
        intent.setAction(action);
        return this;
    }

    public Intent setPackageName(String packageName) {
        intent.setPackage(packageName);
        return this;
    }

    public Intent setType(String type) {
        intent.setType(type);
        return this;
    }

}
