/*
 * Small stand-in for the outside Z39.50 client library, written from its callers in JSuchen and
 * JImport. No package registry serves that library. This class parses XML text into a DOM
 * document: JSuchen uses it for its queries, ZClient for the local records file.
 */
package org.jafer.util.xml;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jafer.exception.JaferException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds namespace-aware DOM documents.
 */
public class DOMFactory {

	/**
	 * Parses the XML text. Text that is not well-formed, such as the query root "AND NOT", gives a
	 * JaferException.
	 */
	public static Document parse(String xml) throws JaferException {
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new JaferException("Cannot parse XML: " + e.getMessage(), e);
		}
	}

	/**
	 * Parses the XML file.
	 */
	public static Document parse(File file) throws JaferException {
		try {
			return newBuilder().parse(file);
		} catch (Exception e) {
			throw new JaferException("Cannot parse " + file + ": " + e.getMessage(), e);
		}
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Errors reach the caller as JaferException only, not also printed by the parser.
		builder.setErrorHandler(new DefaultHandler() {
			@Override
			public void error(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return builder;
	}
}
