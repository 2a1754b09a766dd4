/*
 * Small stand-in for the outside Z39.50 client library, written from its callers in JSuchen and
 * JImport. No package registry serves that library. This class writes a DOM node to a file; only
 * the debug branch of JImport.setData calls it.
 */
package org.jafer.util.xml;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jafer.exception.JaferException;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as text.
 */
public class XMLSerializer {

	/**
	 * Writes the node to the file. method is the output method of XSLT ("xml", "html" or "text").
	 */
	public static void out(Node node, String method, String fileName) throws JaferException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.METHOD, method);
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(node), new StreamResult(new File(fileName)));
		} catch (Exception e) {
			throw new JaferException("Cannot write " + fileName + ": " + e.getMessage(), e);
		}
	}
}
