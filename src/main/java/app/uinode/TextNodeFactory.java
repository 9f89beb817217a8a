/*
 * Builds a Text node for a script context, its parent group and the XML attributes; it is
 * registered under the "text" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.Text;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class TextNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new Text(context, group, attrs);
    }
}
