package com.ixlato.lib.component.exceptions;

/**
 * DeprecatedException is an Exception that is thrown for methods that are deprecated and thus should
 * no longer be implemented.
 *
 */
public class DeprecatedException extends Exception {
	
	/* Constructors */
	public DeprecatedException(String message) {
		// This is a checked exception, so callers must catch or declare it.
		super(message);
	}
	
}
