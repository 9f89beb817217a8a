/*
 * Builds an HScroll node for a script context, its parent group and XML attributes; it is
 * registered under the "hScroll" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.HScroll;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class HScrollNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new HScroll(context, group, attrs);
    }
}
