package com.gartetro.svn.tool.model;

/**
 * The kind of a node in the repository history
 */
public enum NodeKind {
	ROOT, DIRECTORY, FILE
}
