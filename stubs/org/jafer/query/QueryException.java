/*
 * Small stand-in for the outside Z39.50 client library, written from its callers in JSuchen and
 * JImport. No package registry serves that library. This class is the error for a query the client
 * cannot handle: an unknown operator or an unknown search semantic.
 */
package org.jafer.query;

import org.jafer.exception.JaferException;

/**
 * Thrown by ZClient.submitQuery for a query it cannot evaluate. JSuchen only prints it and
 * reports 0 hits.
 */
public class QueryException extends JaferException {

	private static final long serialVersionUID = 1L;

	public QueryException(String message) {
		super(message);
	}
}
