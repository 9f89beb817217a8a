/*
 * Builds a Spinner node for a script context, its parent group and the XML attributes; it is
 * registered under the "spinner" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.Spinner;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class SpinnerNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new Spinner(context, group, attrs);
    }
}
