/*
 * Builds a VScroll node for a script context, its parent group and XML attributes; it is
 * registered under the "vScroll" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.VScroll;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class VScrollNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new VScroll(context, group, attrs);
    }
}
