/*
 * Sends each log call to logging.Logger with a "---logger---:" prefix and, in production mode,
 * also to RemoteLogger when the shared level allows it. The remote thresholds are level 1 or more
 * for error and fatal, 2 for warning, 3 for info and 4 for debug. The error variants that take a
 * context also append the message to that context's log.
 */
package app.util;

import com.draroro.sar.common.HttpUtils;
import com.draroro.sar.common.RemoteLogger;

import app.context.ScriptContext;

public class Logger {
    /**
     * The default of 3 sends info, warnings and errors to the remote log but not debug. A level of
     * 0 or less stops remote logging, while local output goes on.
     */
    public static volatile int level = 3;

    public static void info(String tag, String message) {
        if(HttpUtils.isProdMode()){
            if(level>=3) {
                // Remote info lines carry the word "debug" as their prefix.
                RemoteLogger.log(String.format("debug %s %s",tag,message));
            }
        }
        logging.Logger.debug(tag,"---logger---:"+message);
    }

    /**
     * ctx may be null, and then only the remote and local logs receive the message.
     */
    public static void logError(final ScriptContext ctx,String tag, String message) {
        if(HttpUtils.isProdMode()){
            if(level>=1){
                RemoteLogger.log(String.format("error %s %s",tag,message));
            }
        }
        logging.Logger.error(tag,"---logger---:"+message);
        if(null!=ctx){
            ctx.appendLog(message);
        }
    }

    public static void errorWithLine(final ScriptContext ctx, String tag, String message) {
        if(HttpUtils.isProdMode()){
            if(level>=1){
                // Without a context the line is 0.
                RemoteLogger.log(String.format("line:%d error %s %s",null != ctx ? ctx.getCounter() : 0,tag,message));
            }
        }
        logging.Logger.error(tag,"---logger---:"+message);
        if(null!=ctx){
            ctx.appendLog(message);
        }
    }

    public static void fatal(String tag, String message) {
        if(HttpUtils.isProdMode()){
            if(level>=1){
                RemoteLogger.log(String.format("FATAL ERROR %s %s",tag,message));
            }
        }
        logging.Logger.error(tag,"---logger---:"+message);
    }

    public static void debug(String tag, String message) {
        if(HttpUtils.isProdMode()){
            if(level>=4) {
                RemoteLogger.log(String.format("%s %s",tag,message));
            }
        }
        logging.Logger.verbose(tag,"---logger---:"+message);
    }

    public static void warning(String tag, String message) {
        if(HttpUtils.isProdMode()){
            if(level>=2) {
                RemoteLogger.log(String.format("warning %s %s",tag,message));
            }
        }
        logging.Logger.warn(tag,"---logger---:"+message);
    }

    public static void error(String tag, String message) {
        // Passes a null context, so nothing is appended to a script log.
        Logger.logError(null,tag,message);
    }

    public static void setLevel(int l) {
        level = l;
    }
}
