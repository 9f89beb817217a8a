/*
 * Builds a CheckBox node from the script context, parent group and XML attributes; NodeFactory
 * registers it under the "checkbox" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.CheckBox;
import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class CheckBoxNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new CheckBox(context, group, attrs);
    }
}
