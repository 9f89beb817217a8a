package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import com.draroro.sar.robot.jsengine.var.object.encryption.RSAImpl;

public class RsaFunction extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        // The first argument is the cipher mode, such as "RSA/ECB/PKCS1Padding"; keys go to
        // encrypt, decrypt, sign and verify. Extra arguments are ignored, and with no arguments the
        // mode is "RSA".
        if (args != null && args.length >= 1) {
            String mode = asString(args[0]);
            return new RSAImpl(mode);
        } else {
            return new RSAImpl();
        }
    }
}
