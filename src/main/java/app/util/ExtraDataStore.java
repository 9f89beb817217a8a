/*
 * Stores string key–value pairs in the private shared-preferences file "device_extra_data" and
 * reads them back. All three methods open that same file through the app context, so a value
 * written by saveJsonData or putExtraData is what getExtraData returns for its key.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroro.sar.common.AppInfoUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraDataStore {
    /**
     * Returns "" both for an empty key and for a key that was never stored, so callers cannot tell
     * the two cases apart.
     */
    public static String getExtraData(String key){
        if(StringUtils.isNotEmpty(key)) {
            SharedPreferences spf = AppInfoUtils.getAppContext().getSharedPreferences("device_extra_data", Context.MODE_PRIVATE);
            if (null != spf) {
                return spf.getString(key, "");
            }
        }
        return "";
    }

    /**
     * Writes each top-level JSON member as a string: {"a":1,"b":{"c":2}} stores "1" under a and
     * {"c":2} as text under b, and keys absent from the JSON stay untouched. commit writes
     * synchronously and its result is returned. Malformed JSON is rethrown unchecked, and empty
     * input returns false.
     */
    public static boolean saveJsonData(String jsonData){
        if(StringUtils.isNotEmpty(jsonData)) {
            SharedPreferences spf = AppInfoUtils.getAppContext().getSharedPreferences("device_extra_data", Context.MODE_PRIVATE);
            if (null != spf) {
                SharedPreferences.Editor editor = spf.edit();
                try {
                    JSONObject dataJson = new JSONObject(jsonData);
                    Iterator<String> keys = dataJson.keys();
                    while (keys.hasNext()){
                        String key = keys.next();
                        editor.putString(key,dataJson.get(key).toString());
                    }
                    return editor.commit();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return false;
    }

    public static boolean putExtraData(String key, String val){
        // An empty value is refused along with an empty key, so this method cannot store "" over
        // an existing value.
        if(StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(val)) {
            SharedPreferences spf = AppInfoUtils.getAppContext().getSharedPreferences("device_extra_data", Context.MODE_PRIVATE);
            if (null != spf) {
                SharedPreferences.Editor editor = spf.edit();
                editor.putString(key,val);
                return editor.commit();
            }
        }
        return false;
    }
}
