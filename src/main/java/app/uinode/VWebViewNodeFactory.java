/*
 * Builds a VWebView node from the script context, parent group and XML attributes; NodeFactory
 * registers it under the "webView" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.VWebView;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class VWebViewNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new VWebView(context, group, attrs);
    }
}
