/*
 * Small stand-in for the outside Z39.50 client library, written from its callers in JSuchen and
 * JImport. No package registry serves that library. A MARCRecord holds one record node; only the
 * debug branch of JImport.setData uses it.
 */
package org.jafer.record;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * One catalogue record as XML.
 */
public class MARCRecord {

	private final Node record;

	/**
	 * database names the database the record came from; the stand-in does not keep it.
	 */
	public MARCRecord(String database, Node record) {
		this.record = record;
	}

	/**
	 * Returns a deep copy of the record that belongs to the given document.
	 */
	public Node getXML(Document document) {
		return document.importNode(record, true);
	}
}
