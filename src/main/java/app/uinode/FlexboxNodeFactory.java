/*
 * Builds a Flexbox node from the script context, parent group and XML attributes; NodeFactory
 * registers it under the "flexbox" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Flexbox;
import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

/**
 * Flex布局控件
 */
public class FlexboxNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new Flexbox(context, group, attrs);
    }
}
