/*
 * Converts XML into nested JSONObjects by walking the DOM recursively, and offers small DOM
 * helpers for parsing files or streams and reading an element's text. xmlToJson parses the string
 * and passes the document's first child to nodeToJson, which starts the recursion at depth 0. The
 * depth-0 call wraps its result under the root tag's name. All methods are static, and parse
 * failures are printed rather than thrown.
 */
package info.bralenor.files.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtils {
	private static final String TAG = "XMLUtils";
	private static final int MAX_DEPTH = 25;
	private static final boolean VERBOSE = true;
	private static final String EMPTY_VALUE = "";
	private static final String ATTRIBUTES_KEY = "@attributes";

	public static JSONObject xmlToJson(String xml) {
		// Whitespace between tags is removed first. Otherwise a whitespace text node could be the
		// first text child that nodeToJsonAtDepth returns in place of an element's children.
		xml = xml.trim().replaceAll(">\\s*<", "><");
		JSONObject j = new JSONObject();
		try {
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			domFactory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder;
			builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
			Element el = doc.getDocumentElement();
			String rootName = el.getTagName();
			// This is the document's first child, which is the root element only when no comment,
			// processing instruction or doctype comes before it.
			Node topNode = el.getParentNode().getFirstChild();
			Logger.info(TAG, "Root tag = " + rootName);
			j = (JSONObject) XmlUtils.nodeToJson(topNode);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a parse failure the empty JSONObject created above is returned.
		return j;
	}


	public static Object nodeToJson(Node node) {
		return nodeToJsonAtDepth(node, 0);
	}


	/**
	 * Returns the text of the first text or CDATA child as a plain string. Otherwise it returns an
	 * object keyed by lower-cased child names with any "d:" prefix removed. Past MAX_DEPTH it
	 * returns null.
	 */
	public static Object nodeToJsonAtDepth(Node node, int depth) {

		Object jNode = null;
		JSONObject parentJsonObj = new JSONObject();
		if (depth > MAX_DEPTH) {


			return jNode;
		}
		Node topNode = null;

		if (depth == 0) {
			topNode = node;
		}

		NodeList nList = node.getChildNodes();
		for (int cI = 0; cI < nList.getLength(); cI++) {
			Node currentNode = nList.item(cI);
			String currentNodeName = currentNode.getNodeName().toLowerCase();
			if (VERBOSE) {
				// VERBOSE is constant true, so text always short-circuits the loop and element
				// children read before it are dropped.
				if (currentNodeName.compareTo("#text") == 0 || currentNodeName.compareTo("#cdata-section") == 0) {
					return currentNode.getNodeValue();
				}
				if (currentNodeName.startsWith("d:")) {
					currentNodeName = currentNodeName.replace("d:", "");
				}
			}
			// comments and processing instructions carry no attributes and no data
			if (currentNode.getAttributes() == null) {
				continue;
			}
			try {
				Object jChild;
				jChild = nodeToJsonAtDepth(currentNode, depth + 1);
				// An element with attributes replaces any earlier sibling of the same name rather
				// than joining an array.
				if (currentNode.getAttributes().getLength() != 0) {
					// an element whose only content is text keeps that text under "#text"
					if (!(jChild instanceof JSONObject)) {
						jChild = new JSONObject().put("#text", jChild);
					}
					JSONObject j = (JSONObject) jChild;
					for (int ai = 0; ai < currentNode.getAttributes().getLength(); ai++) {
						Node attr = currentNode.getAttributes().item(ai);

						j.put(attr.getNodeName(), attr.getNodeValue());
					}
					parentJsonObj.put(currentNodeName, jChild);
				} else {
					// Repeated names become an array only when the first value is an object. In
					// <r><b>1</b><b>2</b></r> the first b is the string "1", so the result is
					// {"r":{"b":"1"}} and the second value is only logged.
					if (parentJsonObj.has(currentNodeName)) {
						Object jCurrentChild = parentJsonObj.get(currentNodeName);
						if (jCurrentChild instanceof JSONObject) {
							JSONArray arr = new JSONArray();
							arr.put(jCurrentChild);
							arr.put(jChild);
							parentJsonObj.put(currentNodeName, arr);
						} else {
							if (jCurrentChild instanceof JSONArray) {
								JSONArray arr = (JSONArray) jCurrentChild;
								arr.put(jChild);
							} else {
								Logger.warn(TAG, "Dang if I know what to do!");
							}
						}
					} else {

						if (jChild instanceof JSONObject && ((JSONObject) jChild).length() > 0) {
							parentJsonObj.put(currentNodeName, jChild);
						} else {
							// An element with no children gives an empty object, which is stored
							// as "".
							if (jChild instanceof JSONObject) {
								parentJsonObj.put(currentNodeName, "");
							} else {
								parentJsonObj.put(currentNodeName, jChild);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Only the outermost call wraps the result, so a root <R> yields {"r":{…}}.
		if (depth == 0) {

			JSONObject firstJObj = new JSONObject();
			jNode = firstJObj;
			try {
				String rootName = topNode.getNodeName().toLowerCase();
				if (rootName.startsWith("d:")) {
					rootName = rootName.replace("d:", "");
				}

				firstJObj.put(rootName, parentJsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			jNode = parentJsonObj;
		}
		return jNode;
	}


	/**
	 * Reads the first child's value. It returns null for a null element or an element with no
	 * children, and DOM also gives null when that first child is an element.
	 */
	public static String getElementText(Element e) {
		String v = null;
		if (e != null && e.getFirstChild() != null) {
			v = e.getFirstChild().getNodeValue();
		}
		return v;
	}


	/**
	 * Returns the document element, or null if building or parsing fails.
	 */
	public static Element parseXmlFile(String filePath) {
		Element el = null;

		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;

		try {
			builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(filePath);
			el = doc.getDocumentElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return el;
	}


	/**
	 * Same as parseXmlFile, reading from a stream. The stream is not closed here.
	 */
	public static Element parseXmlStream(InputStream is) {
		Element el = null;

		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;

		try {
			builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(is);
			el = doc.getDocumentElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return el;
	}
}
