/*
 * Builds a RadioButton node from the script context, parent group and XML attributes; NodeFactory
 * registers it under the "radio" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.RadioButton;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class RadioButtonNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new RadioButton(context, group, attrs);
    }
}
