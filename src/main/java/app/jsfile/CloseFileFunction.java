/*
 * Script function that closes the input stream held by the FileHandle passed as its only argument,
 * then clears that stream so a second close does nothing; a wrong argument is logged, and the
 * function returns Java null.
 */
package app.jsfile;

import java.io.IOException;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

public class CloseFileFunction extends JsFunction {
	@Override
	public Object invoke(ScriptContext context, Object[] param) {
		// The do-while(false) lets each failed check break straight to the single return.
		do {
			if(param == null || param.length != 1) {
				Logger.error("CloseFile", "param failed:"+param);
				break;
			}
			Object obj = param[0];
			if(obj instanceof FileHandle) {
				FileHandle handle = (FileHandle)obj;
				if(handle.fileInputStream != null) {
					try {
						handle.fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					handle.fileInputStream = null;
				}
			} else {
				Logger.error("CloseFile", "invalidate obj:"+obj);
			}
		}while(false);
		return null;
	}

}
