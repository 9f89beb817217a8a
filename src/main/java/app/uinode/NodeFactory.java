/*
 * Maps layout tag names to the factories that build UI nodes from parsed XML attributes. Each tag
 * is registered once in the static block. createNode looks the tag up and delegates to that
 * factory's build, and isSupported checks the same map, so a caller can test a tag before
 * building.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import app.context.ScriptContext;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class NodeFactory {

    /**
     * Keys are case-sensitive tag names, so "vscroll" does not match "vScroll" and "webView" maps
     * to the VWebView factory.
     */
    public static Map<String, NodeFactory> factories = new HashMap<String, NodeFactory>();

    static {
        factories.put("template", new TemplateNodeFactory());
        factories.put("linear", new LinearNodeFactory());
        factories.put("frame", new FrameNodeFactory());
        factories.put("vScroll", new VScrollNodeFactory());
        factories.put("hScroll", new HScrollNodeFactory());
        factories.put("text", new TextNodeFactory());
        factories.put("edit", new EditNodeFactory());
        factories.put("button", new ButtonNodeFactory());
        factories.put("image", new ImageNodeFactory());
        factories.put("checkbox", new CheckBoxNodeFactory());
        factories.put("radio", new RadioButtonNodeFactory());
        factories.put("radioGroup", new RadioGroupNodeFactory());
        factories.put("spinner", new SpinnerNodeFactory());
        factories.put("webView", new VWebViewNodeFactory());
        factories.put("listView", new ListViewNodeFactory());
        factories.put("flexbox", new FlexboxNodeFactory());
    }

    public static Node createNode(ScriptContext context, Group group, String nodeName, Attributes attrs)  {
        // Example: "text" finds the TextNodeFactory and returns a new Text node under the given
        // group.
        NodeFactory factory = factories.get(nodeName);
        if (factory != null) {
            return factory.build(context, group, attrs);
        }
        // An unknown tag yields null rather than an exception, so callers must check the result or
        // call isSupported first.
        return null;
    }

    public abstract Node build(ScriptContext context, com.draroro.sar.robot.jsengine.ui.node.Group group, Attributes attrs);

    public static boolean isSupported(String name) {
        return factories.get(name) != null;
    }
}
