/*
 * Builds a ListView node from the script context, parent group and XML attributes; NodeFactory
 * registers it under the "listView" tag.
 */
package app.uinode;

import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.list.ListView;

import app.context.ScriptContext;

import org.xml.sax.Attributes;

public class ListViewNodeFactory extends NodeFactory {
    @Override
    public Node build(ScriptContext context, Group group, Attributes attrs) {
        return new ListView(context, group, attrs);
    }
}
