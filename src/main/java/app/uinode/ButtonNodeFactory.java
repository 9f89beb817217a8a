/*
 * Builds a Button node for a script context, its parent group and the XML attributes; it is
 * registered under the "button" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Button;
import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class ButtonNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new Button(context, group, attrs);
    }
}
