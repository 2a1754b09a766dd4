/*
 * Small stand-in for the outside Z39.50 client library, written from its callers in JSuchen and
 * JImport. No package registry serves that library. This class is the general error of the client:
 * a query or record that cannot be read, a cursor outside the result set.
 */
package org.jafer.exception;

/**
 * General error of the Z39.50 client. JSuchen shows it as a failed connection.
 */
public class JaferException extends Exception {

	private static final long serialVersionUID = 1L;

	public JaferException(String message) {
		super(message);
	}

	public JaferException(String message, Throwable cause) {
		super(message, cause);
	}
}
