/*
 * Small stand-in for the outside Z39.50 client library, written from its callers in JSuchen and
 * JImport. No package registry serves that library, and the catalogues cannot be reached here.
 * This client answers every host from OAI-MARC XML records on this machine: the file named by the
 * system property syn.z3950.records (unset or missing file: zero hits). Each child element of the
 * file's root element is one record, for example
 *   <collection>
 *     <record>
 *       <fixfield id="008">...</fixfield>
 *       <varfield id="100" i1="1" i2=" "><subfield label="a">Goethe, Johann Wolfgang von</subfield></varfield>
 *       <varfield id="245" i1="1" i2="0"><subfield label="a">Faust</subfield></varfield>
 *     </record>
 *   </collection>
 * For the host z3950.bnf.fr the records are read as UNIMARC, for all other hosts as MARC21.
 */
package org.jafer.zclient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jafer.exception.JaferException;
import org.jafer.query.QueryException;
import org.jafer.record.Field;
import org.jafer.util.xml.DOMFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Searches the local records with the queries JSuchen builds and hands the hits to JImport one at
 * a time through a 1-based record cursor.
 */
public class ZClient {

	/** System property naming the records file. */
	public static final String RECORDS_PROPERTY = "syn.z3950.records";

	private String host;
	private int port;
	private String databases;
	private String username;
	private String password;
	private String recordSchema;
	private Document document;
	private final List<Element> results = new ArrayList<Element>();
	private int cursor = 0;

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Returns null until setHost is called.
	 */
	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setDatabases(String databases) {
		this.databases = databases;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRecordSchema(String recordSchema) {
		this.recordSchema = recordSchema;
	}

	/**
	 * query is the root element of a query document: "AND" or "OR" around constraintModel
	 * elements, or one constraintModel. Each constraintModel holds constraint/semantic (1004 =
	 * personal author, 4 = title) and model (the search term). A record matches a constraint when
	 * the folded term is contained in the folded field text. Returns the number of hits and sets
	 * the cursor to 1 when there are any.
	 */
	public int submitQuery(Object query) throws JaferException {
		results.clear();
		cursor = 0;
		String name = System.getProperty(RECORDS_PROPERTY);
		if (name == null || !new File(name).isFile()) {
			return 0;
		}
		document = DOMFactory.parse(new File(name));
		Element root = (Element) query;
		for (Node n = document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && matches(root, new Field(n))) {
				results.add((Element) n);
			}
		}
		if (!results.isEmpty()) {
			cursor = 1;
		}
		return results.size();
	}

	private boolean matches(Element query, Field rec) throws QueryException {
		String op = localName(query);
		if (op.equals("constraintModel")) {
			return matchesConstraint(query, rec);
		}
		if (!op.equals("AND") && !op.equals("OR")) {
			throw new QueryException("Unsupported query operator: " + op);
		}
		boolean and = op.equals("AND");
		for (Node n = query.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				boolean m = matches((Element) n, rec);
				if (and && !m) {
					return false;
				}
				if (!and && m) {
					return true;
				}
			}
		}
		return and;
	}

	private boolean matchesConstraint(Element constraintModel, Field rec) throws QueryException {
		Field cm = new Field(constraintModel);
		String semantic = cm.getFirst("constraint").getFirst("semantic").getValue().trim();
		String term = fold(cm.getFirst("model").getValue()).trim();
		List<String> texts = new ArrayList<String>();
		boolean unimarc = isUnimarc();
		if (semantic.equals("1004")) {
			for (String tag : unimarc ? new String[] {"700", "702"} : new String[] {"100", "700"}) {
				for (Field f : rec.get("varfield", "id", tag)) {
					String text = f.getFirst("subfield", "label", "a").getValue();
					if (unimarc) {
						text = text + ", " + f.getFirst("subfield", "label", "b").getValue();
					}
					texts.add(text);
				}
			}
		} else if (semantic.equals("4")) {
			for (Field f : rec.get("varfield", "id", unimarc ? "200" : "245")) {
				texts.add(f.getFirst("subfield", "label", "a").getValue() + " "
						+ f.getFirst("subfield", "label", unimarc ? "e" : "b").getValue());
			}
		} else {
			throw new QueryException("Unsupported semantic: " + semantic);
		}
		for (String text : texts) {
			if (fold(text).indexOf(term) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Folds text the way JSuchen.filterUmlaute folds the search terms: lower case, umlauts without
	 * the dots, ß as "ss".
	 */
	private static String fold(String s) {
		s = s.toLowerCase();
		s = s.replace('\u00fc', 'u');
		s = s.replace('\u00e4', 'a');
		s = s.replace('\u00f6', 'o');
		return s.replace("\u00df", "ss");
	}

	private boolean isUnimarc() {
		return host != null && host.toLowerCase().endsWith("bnf.fr");
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	/**
	 * Moves to hit i, counted from 1.
	 */
	public void setRecordCursor(int i) throws JaferException {
		if (i < 1 || i > results.size()) {
			throw new JaferException("Record cursor " + i + " outside 1.." + results.size());
		}
		cursor = i;
	}

	public int getRecordCursor() {
		return cursor;
	}

	public int getNumberOfResults() {
		return results.size();
	}

	/**
	 * Returns the record at the cursor.
	 */
	public Field getCurrentRecord() throws JaferException {
		return new Field(currentElement());
	}

	private Element currentElement() throws JaferException {
		if (cursor < 1 || cursor > results.size()) {
			throw new JaferException("No current record");
		}
		return results.get(cursor - 1);
	}

	/**
	 * Returns the DOM element of the record at the cursor.
	 */
	public Object getCurrentDataObject() throws JaferException {
		return currentElement();
	}

	/**
	 * Returns the object identifier of the record syntax: UNIMARC for bnf.fr, USMARC otherwise.
	 */
	public String getCurrentRecordSyntax() throws JaferException {
		return isUnimarc() ? "1.2.840.10003.5.1" : "1.2.840.10003.5.10";
	}

	public String getCurrentRecordSyntaxName() throws JaferException {
		return isUnimarc() ? "UNIMARC" : "USMARC";
	}

	public String getCurrentDatabase() throws JaferException {
		return databases;
	}

	/**
	 * Returns the document of the records file read by the last query, or null before any.
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * Ends the session and forgets the hits.
	 */
	public void close() throws JaferException {
		results.clear();
		cursor = 0;
	}
}
