package app.action;

import android.accessibilityservice.AccessibilityService;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityNodeInfo;

import com.draroro.sar.robot.RobotService;
import com.draroro.sar.robot.jsengine.var.object.NodeObject;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

/**
 * Accessibility state the script actions share: the package and class of the window they work
 * on, and the search of the window's nodes by the rules of a binding.
 */
public class AccessibilityHelper {

    private static volatile String packageName;
    private static volatile String className;

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getClassName() {
        return className;
    }

    public static void setClassName(String name) {
        className = name;
    }

    /** Node states a search can require (parseFlags), as NodeObject reads them. */
    public static final String[] FLAG_NAMES = {"visible", "enabled", "clickable", "checked", "selected", "focused", "focusable"};

    /**
     * The rules of one binding: a node matches when each of them does. Rules compare the node's
     * text (or description), view id or class name with the given text.
     */
    public static class MatchGroup {
        public final Map<String, String> rules = new HashMap<String, String>();

        public MatchGroup(JSObject binding) {
            for (String key : binding.keySet()) {
                rules.put(key, JsFunction.toStr(binding.get(key)));
            }
        }

        public MatchGroup(String key, String value) {
            rules.put(key, value);
        }

        public boolean matches(AccessibilityNodeInfo node) {
            for (Map.Entry<String, String> rule : rules.entrySet()) {
                String value;
                if ("text".equals(rule.getKey())) {
                    value = NodeObject.getText(node);
                } else if ("id".equals(rule.getKey())) {
                    value = NodeObject.getId(node);
                } else if ("className".equals(rule.getKey())) {
                    value = NodeObject.getClassName(node);
                } else {
                    Logger.error("AccessibilityHelper", "unknown rule:" + rule.getKey());
                    return false;
                }
                if (!value.equals(rule.getValue())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A binding's value as groups: an object of rules is one group, an array of them gives
         * one group each (a node then matches any of them); null for anything else.
         */
        public static MatchGroup[] of(Object binding) {
            if (binding instanceof JSObject) {
                return new MatchGroup[]{new MatchGroup((JSObject) binding)};
            }
            if (binding instanceof JSArray) {
                JSArray array = (JSArray) binding;
                MatchGroup[] groups = new MatchGroup[array.size()];
                for (int i = 0; i < groups.length; i++) {
                    JSObject rules = array.getObject(i);
                    if (rules == null) {
                        return null;
                    }
                    groups[i] = new MatchGroup(rules);
                }
                return groups;
            }
            return null;
        }
    }

    /**
     * Waits ms; a script that is stopped (or its thread interrupted) ends the wait early.
     */
    public static void sleep(ScriptContext context, int ms) {
        try {
            for (long left = ms; left > 0 && (context == null || !context.isCancelled()); left -= 100) {
                Thread.sleep(Math.min(left, 100));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Flag names joined by '|' (FLAG_NAMES) as bits, bit i for name i; 0 for none.
     */
    public static int parseFlags(String text) {
        int flags = 0;
        if (text != null) {
            for (String name : text.split("\\|")) {
                int i = Arrays.asList(FLAG_NAMES).indexOf(name.trim());
                if (i >= 0) {
                    flags |= 1 << i;
                } else if (!name.trim().isEmpty()) {
                    Logger.error("AccessibilityHelper", "unknown flag:" + name);
                }
            }
        }
        return flags;
    }

    public static boolean hasFlags(AccessibilityNodeInfo node, int flags) {
        boolean[] states = {node.isVisibleToUser(), node.isEnabled(), node.isClickable(), node.isChecked(),
                node.isSelected(), node.isFocused(), node.isFocusable()};
        for (int i = 0; i < states.length; i++) {
            if ((flags & (1 << i)) != 0 && !states[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The root of the window in front, as the accessibility service sees it; null while the
     * service is off.
     */
    public static AccessibilityNodeInfo getRootNode() {
        AccessibilityService service = RobotService.instance;
        return service == null ? null : service.getRootInActiveWindow();
    }

    /**
     * The first node of the window in front that matches one of the groups; null when none does.
     */
    public static AccessibilityNodeInfo findNodeByRules(ScriptContext context, MatchGroup[] groups) {
        List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
        findNodes(getRootNode(), groups, 0, null, 1, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Adds to found, in tree order (depth first), the nodes under root (itself included) that
     * match one of the groups, have the flagged states and, when region ({left, top, width,
     * height}, each in pixels or as a fraction of the screen) is given, their centre in it; it stops
     * at max nodes.
     */
    public static void findNodes(AccessibilityNodeInfo root, MatchGroup[] groups, int flags, JSArray region,
                                 int max, List<AccessibilityNodeInfo> found) {
        if (root == null || groups == null || found.size() >= max) {
            return;
        }
        boolean matched = false;
        for (MatchGroup group : groups) {
            matched = matched || group.matches(root);
        }
        if (matched && hasFlags(root, flags) && inRegion(root, region)) {
            found.add(root);
        }
        for (int i = 0; i < root.getChildCount() && found.size() < max; i++) {
            AccessibilityNodeInfo child = root.getChild(i);
            int before = found.size();
            findNodes(child, groups, flags, region, max, found);
            if (child != null && (found.size() == before || found.get(before) != child)) {
                NodeObject.recycle(child);
            }
        }
    }

    public static boolean inRegion(AccessibilityNodeInfo node, JSArray region) {
        if (region == null || region.size() < 4) {
            return true;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int left = JsFunction.toPixels(region.getFloat(0), dm.widthPixels);
        int top = JsFunction.toPixels(region.getFloat(1), dm.heightPixels);
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        return new Rect(left, top, left + JsFunction.toPixels(region.getFloat(2), dm.widthPixels),
                top + JsFunction.toPixels(region.getFloat(3), dm.heightPixels)).contains(rect.centerX(), rect.centerY());
    }
}
