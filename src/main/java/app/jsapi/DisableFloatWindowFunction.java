/*
 * Script function that wakes the device screen through LockScreenUtils, using the application
 * context, then always returns true.
 */
package app.jsapi;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.LockScreenUtils;

public class DisableFloatWindowFunction extends JsFunction {
	    @Override
	    public Object invoke(ScriptContext context, Object[]args) {
	    	        LockScreenUtils.wakeScreen(AppInfoUtils.getAppContext());

return true;
	    }
}
