/*
 * Builds an Edit node for a script context, its parent group and the XML attributes; it is
 * registered under the "edit" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Edit;
import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class EditNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new Edit(context, group, attrs);
    }
}
