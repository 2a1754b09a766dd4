/*
 * Small stand-in for the outside Z39.50 client library, written from its callers in JSuchen and
 * JImport. No package registry serves that library. A Field wraps one DOM element of an OAI-MARC
 * record (the record, a fixfield, a varfield or a subfield) and finds its child elements by name
 * and attribute.
 */
package org.jafer.record;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of a record. A search that finds nothing gives an empty Field, whose value is ""
 * and whose children are empty too, so chains like
 * rec.getFirst("varfield", "id", "773").getFirst("subfield", "label", "t").getValue() never fail.
 */
public class Field {

	private final Node node;

	/**
	 * node may be null for the empty Field.
	 */
	public Field(Node node) {
		this.node = node;
	}

	/**
	 * Returns the first child element with this name, or an empty Field.
	 */
	public Field getFirst(String element) {
		return getFirst(element, null, null);
	}

	/**
	 * Returns the first child element with this name whose attribute has this value, or an empty
	 * Field.
	 */
	public Field getFirst(String element, String attribute, String value) {
		Field[] found = get(element, attribute, value);
		return found.length == 0 ? new Field(null) : found[0];
	}

	/**
	 * Returns all child elements with this name whose attribute has this value, in document order.
	 * A null attribute matches every element of that name.
	 */
	public Field[] get(String element, String attribute, String value) {
		List<Field> found = new ArrayList<Field>();
		if (node != null) {
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && element.equals(localName(n))
						&& (attribute == null || value.equals(((Element) n).getAttribute(attribute)))) {
					found.add(new Field(n));
				}
			}
		}
		return found.toArray(new Field[found.size()]);
	}

	/**
	 * Returns the text of the element, or "" for the empty Field.
	 */
	public String getValue() {
		return node == null ? "" : node.getTextContent();
	}

	/**
	 * Returns the wrapped DOM node, or null for the empty Field.
	 */
	public Node getXML() {
		return node;
	}

	/**
	 * The element name without a namespace prefix.
	 */
	static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
