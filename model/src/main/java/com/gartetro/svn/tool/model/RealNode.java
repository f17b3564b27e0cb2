/*
 * A Node subclass for nodes that are not copies; it adds no behaviour of its own, and its
 * constructors only forward to Node's. They cover an empty node, a new node from location and
 * kind, a clone with given children and clone list, and a node rebuilt with a known id.
 */
package com.gartetro.svn.tool.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A non copy node
 *
 */
public class RealNode extends Node implements Cloneable {
	
	RealNode() {
		
	}
	
	public RealNode(String location, NodeKind kind) {
		super(location, kind, true);
	}

	/**
	 * Create clone constructor
	 */
	RealNode(String location, Node parent, HashMap<String, ArrayList<Node>> children, long lastModifiedOnRevision, NodeKind kind,
			long revisionAdded, long revisionDeleted, Node copiedFrom, long copiedFromRevision, CopyInfo copyInfo, ArrayList<Node> clones) {
		super(location, parent, children, lastModifiedOnRevision, kind, revisionAdded, revisionDeleted, copiedFrom, copiedFromRevision, copyInfo, clones, true);
	}

	public RealNode(int nodeId, String location, Node parent, long lastModifiedOnRevision, long revisionAdded, long revisionDeleted, Node copiedFrom,
			long copiedFromRevision, CopyInfo copyInfo, NodeKind kind) {
		super(nodeId, location, parent, lastModifiedOnRevision, revisionAdded, revisionDeleted, copiedFrom, copiedFromRevision, copyInfo, kind);
	}
}
