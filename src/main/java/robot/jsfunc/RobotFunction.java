/*
 * Script function that ignores its arguments and returns RobotService.isJsRunning().
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import com.draroro.sar.robot.RobotService;

public class RobotFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        return RobotService.isJsRunning();
    }
}
