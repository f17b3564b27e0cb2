package com.gartetro.svn.tool.model;

/**
 * Names the source and the target of one copy. It is shared by every node that the copy brought
 * in.
 */
public class CopyInfo {
	private final Node copyFromNode;
	private Node copyToNode;

	public CopyInfo(Node copyFromNode) {
		this.copyFromNode = copyFromNode;
	}

	public Node getCopyFromNode() {
		return copyFromNode;
	}

	public Node getCopyToNode() {
		return copyToNode;
	}

	public void setCopyToNode(Node copyToNode) {
		this.copyToNode = copyToNode;
	}

	@Override
	public String toString() {
		return "CopyInfo [from=" + copyFromNode.getPath() + ", to=" + (copyToNode == null ? "null" : copyToNode.getPath()) + "]";
	}
}
