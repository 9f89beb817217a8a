package app.action;

import android.view.accessibility.AccessibilityNodeInfo;

import com.draroro.sar.robot.jsengine.var.object.NodeObject;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.util.ArrayList;
import java.util.List;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.js.FunctionSentence;
import app.scripting.JsFunction;
import app.util.StringUtils;

/**
 * Base of the script actions that work on other apps' windows through the accessibility service
 * (RobotService).
 */
public abstract class ActionBase extends JsFunction {

    /**
     * Clicks the node of the window in front whose text (or description) is text: the node itself
     * or, when it can't be clicked, its nearest clickable ancestor. False when there is none.
     */
    public static boolean clickText(ScriptContext context, String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        AccessibilityNodeInfo node = AccessibilityHelper.findNodeByRules(context,
                new AccessibilityHelper.MatchGroup[]{new AccessibilityHelper.MatchGroup("text", text)});
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * The widgetIndex-th node (in tree order) under root, or the window in front, that matches the
     * groups with the flagged states in region, then moved along the family path
     * (NodeObject.family). The search is tried maxStep times over timeoutMs; when it finds nothing
     * failed is called and the result is null. fast, fastCount and the argument callers leave null
     * are not used.
     */
    public static NodeObject findNode(ScriptContext context, AccessibilityHelper.MatchGroup[] groups, NodeObject root,
                                      int flag, int timeoutMs, int maxStep, Object unused, JSArray family, int widgetIndex,
                                      FunctionSentence failed, Boolean fast, int fastCount, JSArray region) {
        for (int step = 1; ; step++) {
            List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
            AccessibilityHelper.findNodes(root != null ? root.getValue() : AccessibilityHelper.getRootNode(), groups,
                    flag, region, widgetIndex + 1, found);
            if (found.size() > widgetIndex) {
                NodeObject node = NodeObject.newNode(found.get(widgetIndex));
                return node == null ? null : node.family(family);
            }
            if (step >= maxStep || context.isCancelled()) {
                break;
            }
            AccessibilityHelper.sleep(context, timeoutMs / Math.max(maxStep - 1, 1));
        }
        if (failed != null) {
            ScriptEngine.getInstance().callFunctionObject(context, failed, new Object[0]);
        }
        return null;
    }
}
