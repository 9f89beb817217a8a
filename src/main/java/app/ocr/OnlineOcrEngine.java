/*
 * Sends a bitmap to a remote recognition service and returns its results: the image is
 * PNG-encoded, Base64-encoded and posted with the configured key and secret to url through an
 * HttpPostFunction, and the reply's data string is parsed as JSON whose ret array is returned.
 * loadConfig sets the endpoint fields, and init must run before recognize because it creates the
 * client.
 */
package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSON;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.io.ByteArrayOutputStream;

import app.context.ScriptContext;
import app.jsapi.HttpPostFunction;
import app.util.StringUtils;

public class OnlineOcrEngine implements OcrEngine {
    public HttpPostFunction client = null;

    public String url = "";
    public String apiKey = "";
    public String secretKey = "";

    @Override
    public JSArray recognize(ScriptContext ctx, Bitmap image, double threshold, int count) {
        JSArray r = new JSArray<>();
        if(image != null){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the bytes; NO_WRAP
            // keeps the Base64 text on one line.
            image.compress(Bitmap.CompressFormat.PNG,100,bos);
            String imagestr = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            JSObject obj = new JSObject();
            obj.put("image",imagestr);
            // Empty key or secret fields are left out of the request body.
            if(StringUtils.isNotEmpty(apiKey))
                obj.put("key",apiKey);
            if(StringUtils.isNotEmpty(secretKey))
                obj.put("secret",secretKey);
            // arguments: target url, request body
            Object ret = client.invoke(ctx,new Object[]{url,obj});
            if(ret != null){
                String str = ((JSObject)ret).getString("data");
                if(StringUtils.isNotEmpty(str)){
                    Object o = JSON.getInstance().parse(str);
                    if(o instanceof JSObject){
                        JSArray arr = ((JSObject)o).getArray("ret");
                        AppLogger.debug("OnlineOCR","arr"+arr);
                        return arr;
                    }
                }
            }
            // A reply without a JSON object in its data falls through to an empty array, and a
            // null image gives an empty array without any request.
            AppLogger.debug("OnlineOCR","ret"+ret);
        }
        return r;
    }

    public void loadConfig(JSObject config){
        if(config != null){
            url = config.getString("url");
            apiKey = config.getString("key");
            secretKey = config.getString("secret");
        }
    }

    @Override
    public boolean init(Context ctx) {
        client = new HttpPostFunction();
        return true;
    }

    @Override
    public void destroy() {

    }
}
