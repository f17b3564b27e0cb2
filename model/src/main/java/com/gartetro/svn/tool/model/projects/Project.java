package com.gartetro.svn.tool.model.projects;

import gnu.trove.set.hash.TIntHashSet;

/**
 * The project a deletion runs for. It holds the ids of the nodes it deletes.
 */
public class Project {
	private final TIntHashSet deletedNodes = new TIntHashSet();

	public TIntHashSet getDeletedNodes() {
		return deletedNodes;
	}
}
