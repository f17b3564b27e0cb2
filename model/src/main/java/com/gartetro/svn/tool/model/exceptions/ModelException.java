package com.gartetro.svn.tool.model.exceptions;

/**
 * Raised when the repository model is found inconsistent
 */
public class ModelException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ModelException(String message) {
		super(message);
	}
}
