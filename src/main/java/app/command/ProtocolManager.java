package app.command;

import android.os.Handler;
import android.os.Looper;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import io.netty.channel.ChannelHandlerContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

/**
 * Text protocol of the control link: each frame is one JSON object whose "cmd" names it.
 * The app sends login and ping; the server answers login and pong, and sends message (handed to
 * the running script's cbMessage) and logout.
 */
public class ProtocolManager {
    private static final String TAG = "ProtocolManager";

    private static volatile ProtocolManager instance;

    private volatile ChannelHandlerContext context;

    public static ProtocolManager getInstance() {
        if (instance == null) {
            synchronized (ProtocolManager.class) {
                if (instance == null) {
                    instance = new ProtocolManager();
                }
            }
        }
        return instance;
    }

    public void setContext(ChannelHandlerContext ctx) {
        this.context = ctx;
    }

    public void sendLogin() {
        JSONObject frame = new JSONObject();
        try {
            frame.put("cmd", "login");
            frame.put("token", AppInfoUtils.getToken());
            frame.put("username", SAR.getUsername(SAR.getInstance().context));
            frame.put("deviceName", SAR.getDeviceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(frame);
    }

    public void sendPing() {
        JSONObject frame = new JSONObject();
        try {
            frame.put("cmd", "ping");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(frame);
    }

    public void send(JSONObject frame) {
        ChannelHandlerContext ctx = context;
        if (ctx != null) {
            ctx.writeAndFlush(frame.toString());
        }
    }

    public void dispatch(ChannelHandlerContext ctx, String text) {
        try {
            JSONObject frame = new JSONObject(text);
            String cmd = frame.optString("cmd");
            if ("message".equals(cmd)) {
                JSONArray args = frame.optJSONArray("args");
                SAR.getInstance().postMessage(args != null ? JSArray.fromJSONArray(args).toArray() : null);
            } else if ("logout".equals(cmd)) {
                final SAR.DoLogoutListener listener = SAR.getInstance().doLogoutListener;
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLogoutRequest();
                        }
                    });
                }
            } else if ("login".equals(cmd) && frame.optInt("code") != 0) {
                Logger.error(TAG, "login refused:" + frame.optInt("code"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "bad frame:" + text);
        }
    }
}
