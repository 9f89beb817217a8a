/*
 * Builds a UI node tree from SAX events. Each element that NodeFactory can create is attached
 * under the node on top of a stack and then pushed, and its end tag pops it, so the top is the
 * current parent. The first node created while the stack is empty becomes the root returned by
 * getRootNode.
 */
package app.ui;

import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.ui.node.Group;
import com.draroro.sar.robot.jsengine.ui.node.Node;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.context.ScriptContext;
import app.uinode.NodeFactory;

public class UiXmlHandler extends DefaultHandler {

	public Node		rootNode;	// 根节点
	public Stack<Node>	nodeStack;	// 节点栈
	public ScriptContext context;

	public UiXmlHandler(ScriptContext ctx) {
		rootNode = null;
		nodeStack = new Stack<Node>();
		context = ctx;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Only supported tags were pushed, so only they are popped; unsupported tags leave the
		// stack as it is.
		if (NodeFactory.isSupported(localName)) {
			nodeStack.pop();
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// Resets the root so a reused handler does not return an old tree; the stack is not
		// cleared here.
		rootNode = null;
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {
		// When the top node is not a Group, the child is still created, with a null parent.
		Group parentNode = null;
		int stackSize = nodeStack.size();
		if (stackSize > 0) {
			Node node = nodeStack.peek();
			if (node instanceof Group) {
				parentNode = (Group) node;
			} else {
				parentNode = null;
				AppLogger.error("XmlHandler", "parent is not group:" + localName);
			}
		}

		Node node = NodeFactory.createNode(context, parentNode, localName, attributes);
		if (node != null) {
			// 根节点
			if (stackSize <= 0) {
				rootNode = node;
			}
			nodeStack.push(node);
		} else {//无法支持此节点
			AppLogger.warning("XmlHandler", "不能识别的元素;" + localName);
		}
	}

	public Node getRootNode() {
		return rootNode;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
