package com.gartetro.svn.tool.model;

/**
 * A node with its offset from the node it was looked up in
 */
public class NodeOffset<N, O> {
	private final N node;
	private final O offset;

	public NodeOffset(N node, O offset) {
		this.node = node;
		this.offset = offset;
	}

	public N getNode() {
		return node;
	}

	public O getOffset() {
		return offset;
	}
}
