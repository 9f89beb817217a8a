/*
 * Script function that turns a file name string into a FileHandle under the script's directory;
 * any other argument is logged and gives JsNull.
 */
package app.jsfile;

import java.io.File;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

import com.draroro.sar.robot.jsengine.var.object.JsNull;

public class NewFileFunction extends JsFunction {

	@Override
	public Object invoke(ScriptContext context, Object[] param) {
		do {
			if(param == null || param.length != 1) {
				Logger.error("NewFile", "param failed:"+param);
				break;
			}
			Object obj = param[0];
			if(obj instanceof String) {
				String fileName = (String)obj;
				Logger.info("NewFile", "fileName:"+fileName+"  obj:"+getBasePath(context));
                // Names containing ".." are refused before the path is built. The name is joined
                // to the base path with a separator.
                if (fileName.contains("..")) {
                    Logger.error("NewFile", "文件名不能包含'..':" + obj);
                    break;
                }
				// The handle is returned even when the file does not exist; its stream is then
				// null.
				return new FileHandle(getBasePath(context)+File.separator+obj);
			} else {
				Logger.error("NewFile", "invalidate obj:"+obj);
			}
		}while(false);
		return JsNull.getInstance();
	}
	
	/**
	 * File drops the slash appended here, so the result is the absolute script directory with no
	 * trailing separator; the caller adds one, e.g. scripts and a.txt give
	 * <absolute>/scripts/a.txt.
	 */
	public static String getBasePath(ScriptContext context) {
		File dir = new File(context.getScriptDir()+"/");
		return dir.getAbsolutePath();
	}
}
