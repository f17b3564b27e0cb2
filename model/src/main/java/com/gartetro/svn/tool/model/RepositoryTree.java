package com.gartetro.svn.tool.model;

/**
 * The repository history, held both in the old {@link RepoNode} model and in the new
 * {@link Node} model. Paths are absolute, "/" being the root.
 */
public class RepositoryTree {
	private final RepoNode root = new RepoNode("", NodeKind.ROOT);
	private final Node newRoot = new RealNode("", NodeKind.ROOT);

	public RepoNode getRoot() {
		return root;
	}

	public Node getNewRoot() {
		return newRoot;
	}

	/**
	 * Copies the subtree at fromPath, as it was at fromRevision, to toPath on toRevision
	 */
	public void copy(String fromPath, long fromRevision, String toPath, long toRevision) {
		RepoNode source = root;
		for (String name : namesOf(fromPath)) {
			source = source.getChildAt(name, fromRevision);
		}
		getNode(parentOf(toPath)).addChild(source.copyAt(nameOf(toPath), fromRevision, toRevision), toRevision);
	}

	public void delete(String path, long revision) {
		getNode(parentOf(path)).deleteChild(nameOf(path), revision);
	}

	public void create(String path, NodeKind kind, long revision) {
		getNode(parentOf(path)).addChild(new RepoNode(nameOf(path), kind), revision);
	}

	/**
	 * @return the node at the path that is not deleted, or null
	 */
	public RepoNode getNode(String path) {
		RepoNode node = root;
		for (String name : namesOf(path)) {
			if (node == null) {
				return null;
			}
			node = node.getChild(name);
		}
		return node;
	}

	/**
	 * Places a {@link NodeCopy} of the node at fromPath, as it was at fromRevision, on toPath.
	 * Nothing under the copy is built. Every copy on the source's path is first made real, so the
	 * copy is listed among the clones of a source that the tree holds.
	 */
	public void copyNew(String fromPath, long fromRevision, String toPath, long toRevision) {
		Node parent = getNewNode(parentOf(toPath));
		Node source = getNewNodeAt(fromPath, fromRevision);
		CopyInfo copyInfo = new CopyInfo(source);
		NodeCopy copy = new NodeCopy(source, nameOf(toPath), fromRevision, toRevision, copyInfo);
		copyInfo.setCopyToNode(copy);
		source.addClone(copy);
		parent.addChild(copy, toRevision);
	}

	public void deleteNew(String path, long revision) {
		getNewNode(parentOf(path)).deleteChild(nameOf(path), revision);
	}

	public void createNew(String path, NodeKind kind, long revision) {
		getNewNode(parentOf(path)).addChild(new RealNode(nameOf(path), kind), revision);
	}

	/**
	 * Returns the node at the path that is not deleted, or null. Every copy on the way is
	 * replaced in its parent by its proper clone, so the node returned can be changed.
	 */
	public Node getNewNode(String path) {
		return getNewNodeAt(path, Long.MAX_VALUE);
	}

	private Node getNewNodeAt(String path, long revision) {
		Node node = newRoot;
		for (String name : namesOf(path)) {
			Node child = node.getChildAt(name, revision);
			if (child instanceof NodeCopy) {
				Node clone = ((NodeCopy) child).createProperClone2();
				node.replaceChild(child, clone);
				child = clone;
			}
			if (child == null) {
				return null;
			}
			node = child;
		}
		return node;
	}

	private static String[] namesOf(String path) {
		String trimmed = path.replaceAll("^/+|/+$", "");
		return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
	}

	private static String parentOf(String path) {
		return path.substring(0, path.lastIndexOf('/'));
	}

	private static String nameOf(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
