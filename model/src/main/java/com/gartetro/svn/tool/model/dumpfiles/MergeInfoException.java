package com.gartetro.svn.tool.model.dumpfiles;

/**
 * Raised when an svn:mergeinfo value cannot be parsed or renumbered.
 */
public class MergeInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	public MergeInfoException(String message) {
		super(message);
	}

	public MergeInfoException(String message, Throwable cause) {
		super(message, cause);
	}
}
