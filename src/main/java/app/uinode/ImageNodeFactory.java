/*
 * Builds an Image node for a script context, its parent group and the XML attributes; it is
 * registered under the "image" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Image;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class ImageNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new Image(context, group, attrs);
    }
}
