package app.ui;

import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.Template;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import app.context.ScriptContext;
import app.jsengine.vars.VarLayer;
import app.script.JsRoot;
import app.scripting.JsFunction;
import app.util.Logger;

public class UiMaker {

	/**
	 * This process-wide flag is set from the last parsed Template root. A parse whose root is not
	 * a Template leaves the previous value.
	 */
	public static boolean fullscreen = false;

	/**
	 * @Description: 解析XML生成节点对象
	 */

	public static Node parseXmlNode(ScriptContext context, String str) {
		// Returns null on any parse error or when no supported root element is found.
		AppLogger.debug("UIMaker", "str:" + str);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// UiXmlHandler reads the tag names from localName, which only a namespace-aware parser fills
		factory.setNamespaceAware(true);
		try {
			// Do not resolve external entities
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e) {
				// parser does not support these features
			}
			SAXParser parser = factory.newSAXParser();
			// getBytes uses the platform default charset, so characters outside it may not
			// survive.
			InputStream inputStream = new ByteArrayInputStream(str.getBytes());
			UiXmlHandler xmlHandler = new UiXmlHandler(context);
			parser.parse(inputStream, xmlHandler);
			inputStream.close();
			Node rootNode = xmlHandler.getRootNode();
			if (rootNode == null) {
				AppLogger.error("UIMaker", "ui root is null");
				return null;
			}

			if (rootNode instanceof Template) {// 设置是否全屏
				Template tm = (Template) rootNode;
				fullscreen = tm.isFullscreen();
			}

			return rootNode;
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (SAXException e) {
			// a malformed layout is refused with the parser's message in the script's log
			Logger.logError(context, "UIMaker", "ui parse failed:" + e.getMessage());
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static boolean isFullscreen() {
		return fullscreen;
	}

	public static Node parseUi(ScriptContext context, String str) {
		return parseXmlNode(context, str);
	}

	/**
	 * Runs a UI script's main in context and builds the layout XML that it returns; the root's
	 * view goes into the context's container when it has one. The script stays entered in the
	 * context, so that the UI's events call its functions with its variables (recycle leaves it).
	 */
	public static Node makeUi(ScriptContext context, String script, Object[] args) {
		JsRoot root = context.getScript(script);
		if (root == null) {
			return null;
		}
		context.getBridge().pushLayer(VarLayer.SCRIPT);
		context.pushScript(root);
		context.setData(null);
		if (root.invoke(context, null, args) != 1) {
			return null;
		}
		String ui = JsFunction.toStr(context.getData());
		if (ui == null) {
			Logger.logError(context, "UIMaker", "no ui:" + script);
			return null;
		}
		Node node = parseUi(context, ui);
		if (node != null && node.getView() != null && context.getContainer() != null) {
			context.getContainer().addView(node.getView());
		}
		return node;
	}

}
