/*
 * Builds a Frame node for a script context, its parent group and the XML attributes; it is
 * registered under the "frame" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Frame;
import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class FrameNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new Frame(context, group, attrs);
    }
}
