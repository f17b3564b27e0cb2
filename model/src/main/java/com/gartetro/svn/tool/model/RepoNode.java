package com.gartetro.svn.tool.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

/**
 * A node of the old repository model. A copy is a deep copy of the source subtree.
 * A node is alive at a revision when it was added at or before it and not deleted at or before it.
 */
public class RepoNode {
	private static int nextId = 1;

	private final int id;
	private final String name;
	private final NodeKind kind;
	private long revisionAdded;
	private long revisionDeleted = -1L;
	/** Every child over the history, by name. A name that was deleted and added again has several. */
	private final TreeMap<String, ArrayList<RepoNode>> children = new TreeMap<String, ArrayList<RepoNode>>();

	public RepoNode(String name, NodeKind kind) {
		this.id = nextId++;
		this.name = name;
		this.kind = kind;
	}

	/**
	 * Starts the ids from 1 again
	 */
	public static void reset() {
		nextId = 1;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void addChild(RepoNode child, long revision) {
		child.revisionAdded = revision;
		children.computeIfAbsent(child.name, k -> new ArrayList<RepoNode>()).add(child);
	}

	/**
	 * Marks the child that is not deleted yet as deleted on the given revision
	 */
	public void deleteChild(String name, long revision) {
		getChild(name).revisionDeleted = revision;
	}

	/**
	 * @return the child with the given name that is not deleted, or null
	 */
	public RepoNode getChild(String name) {
		return getChildAt(name, Long.MAX_VALUE);
	}

	public RepoNode getChildAt(String name, long atRevision) {
		for (RepoNode child : children.getOrDefault(name, new ArrayList<RepoNode>())) {
			if (child.revisionAdded <= atRevision && (child.revisionDeleted < 0 || atRevision < child.revisionDeleted)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the children alive at the revision, by name
	 */
	public Collection<RepoNode> getChildrenAt(long atRevision) {
		ArrayList<RepoNode> alive = new ArrayList<RepoNode>();
		for (String childName : children.keySet()) {
			RepoNode child = getChildAt(childName, atRevision);
			if (child != null) {
				alive.add(child);
			}
		}
		return alive;
	}

	/**
	 * Copies the subtree alive at fromRevision. The copy of a root is a directory.
	 */
	RepoNode copyAt(String copyName, long fromRevision, long toRevision) {
		RepoNode copy = new RepoNode(copyName, kind == NodeKind.ROOT ? NodeKind.DIRECTORY : kind);
		for (RepoNode child : getChildrenAt(fromRevision)) {
			copy.addChild(child.copyAt(child.name, fromRevision, toRevision), toRevision);
		}
		return copy;
	}
}
