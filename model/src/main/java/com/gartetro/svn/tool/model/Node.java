package com.gartetro.svn.tool.model;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import com.gartetro.svn.tool.model.projects.Project;

/**
 * A node of the repository history, a {@link RealNode} or a lazy {@link NodeCopy}.
 * A node is alive at a revision when it was added at or before it and not deleted at or before it.
 * Ids come from a static counter. A node that stands for a subtree reserves one id for every node
 * in it: the node itself first, then its children by name, each followed by its own subtree.
 */
public abstract class Node {
	private static int nextId = 1;
	private static final TIntObjectHashMap<Node> nodesById = new TIntObjectHashMap<Node>();

	private int id;
	private String location;
	private Node parent;
	/** Every child over the history, by name. A name that was deleted and added again has several. */
	private HashMap<String, ArrayList<Node>> children = new HashMap<String, ArrayList<Node>>();
	private long lastModifiedOnRevision;
	private NodeKind kind;
	private long revisionAdded;
	private long revisionDeleted = -1L;
	private Node copiedFrom;
	private long copiedFromRevision = -1L;
	private CopyInfo copyInfo;
	/** The copies made of this node */
	private ArrayList<Node> clones = new ArrayList<Node>();

	Node() {
	}

	/**
	 * @param newId true takes new ids from the counter and registers the node
	 */
	Node(String location, NodeKind kind, boolean newId) {
		this.location = location;
		this.kind = kind;
		if (newId) {
			takeNewIds();
		}
	}

	Node(String location, Node parent, HashMap<String, ArrayList<Node>> children, long lastModifiedOnRevision, NodeKind kind,
			long revisionAdded, long revisionDeleted, Node copiedFrom, long copiedFromRevision, CopyInfo copyInfo, ArrayList<Node> clones, boolean newId) {
		this(location, parent, children, lastModifiedOnRevision, kind, revisionAdded, revisionDeleted, copiedFrom, copiedFromRevision, copyInfo, clones, 0);
		if (newId) {
			takeNewIds();
		}
	}

	/**
	 * The node is not registered: a copy built on the fly under a {@link NodeCopy} uses this.
	 */
	Node(String location, Node parent, HashMap<String, ArrayList<Node>> children, long lastModifiedOnRevision, NodeKind kind,
			long revisionAdded, long revisionDeleted, Node copiedFrom, long copiedFromRevision, CopyInfo copyInfo, ArrayList<Node> clones, int nodeId) {
		this.id = nodeId;
		this.location = location;
		this.parent = parent;
		if (children != null) {
			this.children = children;
		}
		this.lastModifiedOnRevision = lastModifiedOnRevision;
		this.kind = kind;
		this.revisionAdded = revisionAdded;
		this.revisionDeleted = revisionDeleted;
		this.copiedFrom = copiedFrom;
		this.copiedFromRevision = copiedFromRevision;
		this.copyInfo = copyInfo;
		if (clones != null) {
			this.clones = clones;
		}
	}

	/**
	 * The node is registered under the given id, in place of any node registered there before.
	 */
	Node(int nodeId, String location, Node parent, long lastModifiedOnRevision, long revisionAdded, long revisionDeleted, Node copiedFrom,
			long copiedFromRevision, CopyInfo copyInfo, NodeKind kind) {
		this(location, parent, null, lastModifiedOnRevision, kind, revisionAdded, revisionDeleted, copiedFrom, copiedFromRevision, copyInfo, null, nodeId);
		nodesById.put(nodeId, this);
	}

	private void takeNewIds() {
		id = nextId;
		nextId += getNodeCountAt(copiedFromRevision);
		nodesById.put(id, this);
	}

	/**
	 * Starts the ids from 1 again and forgets every registered node
	 */
	public static void reset() {
		nextId = 1;
		nodesById.clear();
		NodeCopy.clearCache();
	}

	public static Node findById(int nodeId) {
		return nodesById.get(nodeId);
	}

	private static boolean isAliveAt(Node node, long atRevision) {
		return node.getRevisionAdded() <= atRevision && (node.getRevisionDeleted() < 0 || atRevision < node.getRevisionDeleted());
	}

	public int getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return location;
	}

	public String getPath() {
		if (parent == null) {
			return "/";
		}
		String parentPath = parent.getPath();
		return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + location;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public NodeKind getKind() {
		return kind;
	}

	public boolean isFolder() {
		return kind != NodeKind.FILE;
	}

	public long getLastModifiedOnRevision() {
		return lastModifiedOnRevision;
	}

	public long getRevisionAdded() {
		return revisionAdded;
	}

	public long getRevisionDeleted() {
		return revisionDeleted;
	}

	public Node getCopiedFrom() {
		return copiedFrom;
	}

	public void setCopiedFrom(Node copiedFrom) {
		this.copiedFrom = copiedFrom;
	}

	public long getCopiedFromRevision() {
		return copiedFromRevision;
	}

	public CopyInfo getCopyInfo() {
		return copyInfo;
	}

	/**
	 * @return the copies made of this node, with the copies of it that stand under a copy of one of
	 *         its ancestors
	 */
	public ArrayList<Node> getClones() {
		ArrayList<Node> allClones = new ArrayList<Node>(clones);
		for (Node ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
			for (Node copy : ancestor.clones) {
				if (copy instanceof NodeCopy && !((NodeCopy) copy).disabled && isAliveBelowAt(ancestor, copy.getCopiedFromRevision())) {
					allClones.add(((NodeCopy) copy).copyNodeHierarchy(this));
				}
			}
		}
		return allClones;
	}

	void addClone(Node clone) {
		clones.add(clone);
	}

	private boolean isAliveBelowAt(Node ancestor, long atRevision) {
		for (Node node = this; node != ancestor; node = node.getParent()) {
			if (!isAliveAt(node, atRevision)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the direct parent in a list, empty for the root
	 */
	public List<Node> getParents() {
		List<Node> parents = new ArrayList<Node>();
		if (parent != null) {
			parents.add(parent);
		}
		return parents;
	}

	/**
	 * @return the parent, its parent and so on up to the root
	 */
	public List<Node> getAllAncestors() {
		List<Node> ancestors = new ArrayList<Node>();
		for (Node ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
			ancestors.add(ancestor);
		}
		return ancestors;
	}

	/**
	 * @return this node, then what it was copied from, back to the original addition
	 */
	public List<Node> getAdditionHistory() {
		List<Node> history = new ArrayList<Node>();
		for (Node node = this; node != null; node = node.getCopiedFrom()) {
			history.add(node);
		}
		return history;
	}

	public Node getOriginalAddition() {
		List<Node> history = getAdditionHistory();
		return history.get(history.size() - 1);
	}

	public void addChild(Node child, long revision) {
		child.revisionAdded = revision;
		child.lastModifiedOnRevision = revision;
		putChild(child);
	}

	private void putChild(Node child) {
		child.setParent(this);
		children.computeIfAbsent(child.getName(), k -> new ArrayList<Node>()).add(child);
	}

	/**
	 * Marks the child that is not deleted yet as deleted on the given revision
	 */
	public void deleteChild(String location, long revision) {
		Node child = getChild(location);
		child.revisionDeleted = revision;
		child.lastModifiedOnRevision = revision;
	}

	/**
	 * Puts newChild in the place of oldChild. A copy holds no children of its own, so nothing is
	 * replaced in it.
	 */
	public void replaceChild(Node oldChild, Node newChild) {
		ArrayList<Node> named = children.get(oldChild.getName());
		if (named != null && named.indexOf(oldChild) >= 0) {
			named.set(named.indexOf(oldChild), newChild);
		}
	}

	/**
	 * @return every child with the given location over the history
	 */
	List<Node> findChildren(String location) {
		return new ArrayList<Node>(children.getOrDefault(location, new ArrayList<Node>()));
	}

	/**
	 * @return the child that is not deleted, or null
	 */
	public Node getChild(String location) {
		return getChildAt(location, Long.MAX_VALUE);
	}

	public Node getChildAt(String location, long atRevision) {
		for (Node child : children.getOrDefault(location, new ArrayList<Node>())) {
			if (isAliveAt(child, atRevision)) {
				return child;
			}
		}
		return null;
	}

	public NodeOffset<Node, Integer> getChildWithOffset(String location) {
		return getChildWithOffsetAt(location, Long.MAX_VALUE);
	}

	public NodeOffset<Node, Integer> getChildWithOffsetAt(String location, long atRevision) {
		for (NodeOffset<Node, Integer> child : getNodeOffsetsAt(atRevision)) {
			if (child.getNode().getName().equals(location)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the children alive at the revision, by name
	 */
	public Collection<Node> getNodesAt(long atRevision) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (String name : new TreeSet<String>(children.keySet())) {
			Node child = getChildAt(name, atRevision);
			if (child != null) {
				nodes.add(child);
			}
		}
		return nodes;
	}

	/**
	 * The first child has offset 1, and each next child comes after the whole subtree of the one
	 * before it.
	 */
	public Collection<NodeOffset<Node, Integer>> getNodeOffsetsAt(long atRevision) {
		ArrayList<NodeOffset<Node, Integer>> offsets = new ArrayList<NodeOffset<Node, Integer>>();
		int offset = 1;
		for (Node child : getNodesAt(atRevision)) {
			offsets.add(new NodeOffset<Node, Integer>(child, offset));
			offset += child.getNodeCountAt(atRevision);
		}
		return offsets;
	}

	/**
	 * @return the children that this node had when it was added
	 */
	public Collection<Node> getNodesAtCopy() {
		return getNodesAt(getRevisionAdded());
	}

	public Collection<NodeOffset<Node, Integer>> getNodeOffsetsAtCopy() {
		return getNodeOffsetsAt(getRevisionAdded());
	}

	/**
	 * @return every child over the history
	 */
	public Collection<Node> getAllNodes() {
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (ArrayList<Node> named : children.values()) {
			nodes.addAll(named);
		}
		return nodes;
	}

	protected Node[] getNodeArray() {
		return getAllNodes().toArray(new Node[0]);
	}

	public Node[] getChildArray() {
		return getNodeArray();
	}

	public Node[] getChildArrayAt(long atRevision) {
		return getNodesAt(atRevision).toArray(new Node[0]);
	}

	/**
	 * @return every node below this one over the history
	 */
	public List<Node> getAllChildren() {
		List<Node> nodes = new ArrayList<Node>();
		collectNodes(nodes);
		return nodes;
	}

	protected void collectNodes(List<Node> retNodes) {
		for (Node node : getAllNodes()) {
			retNodes.add(node);
			node.collectNodes(retNodes);
		}
	}

	/**
	 * Collects the nodes below this one, alive at the revision, that the given copy brought in
	 */
	protected void collectNodesAt(ArrayList<Node> retNodes, long atRevision, CopyInfo copyInfo) {
		for (Node node : getNodesAt(atRevision)) {
			if (node.getCopyInfo() == copyInfo) {
				retNodes.add(node);
				node.collectNodesAt(retNodes, atRevision, copyInfo);
			}
		}
	}

	protected void addNodes(List<Node> retNodes) {
		addNodesAt(retNodes, Long.MAX_VALUE);
	}

	/**
	 * Adds the nodes below this one alive at the revision. Under a copy, the nodes it was copied
	 * from are added.
	 */
	protected void addNodesAt(List<Node> retNodes, long atRevision) {
		for (Node node : getNodesAt(atRevision)) {
			retNodes.add(node);
			node.addNodesAt(retNodes, atRevision);
		}
	}

	/**
	 * @return this node and the nodes alive below it now
	 */
	public int getNodeCount() {
		return getNodeCountAt(Long.MAX_VALUE);
	}

	/**
	 * @return this node and every node below it over the history
	 */
	public int getTotalNodeCount() {
		int count = 1;
		for (Node node : getAllNodes()) {
			count += node.getTotalNodeCount();
		}
		return count;
	}

	/**
	 * @return this node and the nodes alive below it at the revision
	 */
	public int getNodeCountAt(long atRevision) {
		int count = 1;
		for (Node node : getNodesAt(atRevision)) {
			count += node.getNodeCountAt(atRevision);
		}
		return count;
	}

	/**
	 * @return the offset of a node below this one, as the subtree was at the revision
	 */
	public int offsetOf(Node nodeToGetOffsetOf, long copiedFromRev) {
		LinkedList<Node> path = new LinkedList<Node>();
		for (Node node = nodeToGetOffsetOf; node != this; node = node.getParent()) {
			path.addFirst(node);
		}
		int offset = 0;
		Node current = this;
		for (Node node : path) {
			NodeOffset<Node, Integer> child = current.getChildWithOffsetAt(node.getName(), copiedFromRev);
			offset += child.getOffset();
			current = child.getNode();
		}
		return offset;
	}

	public boolean isDeletedAt(long atRevision) {
		return revisionDeleted >= 0 && revisionDeleted <= atRevision;
	}

	/**
	 * @return true when the node this was copied from was deleted at the revision it was copied from
	 */
	public boolean isCopyDeleted() {
		return copiedFrom != null && copiedFrom.isDeletedAt(copiedFromRevision);
	}

	/**
	 * Builds a real copy of this node's subtree alive at fromRevision, with ids taken from ids in
	 * the order of the offsets. A copy found in the subtree stays a copy and keeps its range of
	 * ids. The clone is listed among the clones of this node; when it is not a child of another
	 * clone, it takes the place of the copy with its id and takes over that copy's clones.
	 */
	public Node createClone(String location, long fromRevision, long revisionAdded, long revisionDeleted, long lastModifiedOnRevision,
			CopyInfo copyInfo, boolean isChildOfClone, AtomicInteger ids) {
		Node clone = new RealNode(ids.getAndIncrement(), location, null, lastModifiedOnRevision, revisionAdded, revisionDeleted, this,
				fromRevision, copyInfo, kind == NodeKind.ROOT ? NodeKind.DIRECTORY : kind);
		int copyIndex = -1;
		for (int i = 0; !isChildOfClone && i < clones.size(); i++) {
			if (clones.get(i).getId() == clone.getId()) {
				copyIndex = i;
			}
		}
		if (copyIndex >= 0) {
			clone.clones = clones.get(copyIndex).clones;
			clones.set(copyIndex, clone);
		} else {
			clones.add(clone);
		}
		for (Node child : getNodesAt(fromRevision)) {
			Node childClone;
			if (child instanceof NodeCopy) {
				childClone = new NodeCopy(child, child.getName(), fromRevision, revisionAdded, revisionDeleted, copyInfo,
						ids.getAndAdd(child.getNodeCountAt(fromRevision)));
				child.addClone(childClone);
				nodesById.put(childClone.getId(), childClone);
			} else {
				childClone = child.createClone(child.getName(), fromRevision, revisionAdded, revisionDeleted, lastModifiedOnRevision, copyInfo, true, ids);
			}
			clone.putChild(childClone);
		}
		return clone;
	}

	/**
	 * Answers from the project's deleted nodes
	 * 
	 * @return true when every file alive in this subtree at the revision is deleted by the project
	 */
	public boolean canDeleteFiles(Project deleteFilesFromRepoProjectNew, long atRevision) {
		if (kind == NodeKind.FILE && !deleteFilesFromRepoProjectNew.getDeletedNodes().contains(id)) {
			return false;
		}
		for (Node node : getNodesAt(atRevision)) {
			if (!node.canDeleteFiles(deleteFilesFromRepoProjectNew, atRevision)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds every file alive in this subtree at the revision to the project's deleted nodes
	 * 
	 * @return true when a file was added
	 */
	public boolean deleteFiles(Project deleteFilesFromRepoProjectNew, long atRevision) {
		boolean deleted = kind == NodeKind.FILE && deleteFilesFromRepoProjectNew.getDeletedNodes().add(id);
		for (Node node : getNodesAt(atRevision)) {
			deleted |= node.deleteFiles(deleteFilesFromRepoProjectNew, atRevision);
		}
		return deleted;
	}

	/**
	 * @return true when this node or a node alive below it at the revision is among the deleted nodes
	 */
	public boolean containsDeleted(TIntHashSet deletedNodes, long atRevision) {
		if (deletedNodes.contains(id)) {
			return true;
		}
		for (Node node : getNodesAt(atRevision)) {
			if (node.containsDeleted(deletedNodes, atRevision)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects this node and the nodes alive below it now
	 */
	public void markSelected(TIntObjectHashMap<Node> allSelectedNodes, HashMap<Node, Node> selectedBecauseOf) {
		markSelectedNode(this, allSelectedNodes, selectedBecauseOf);
		for (Node node : getNodesAt(Long.MAX_VALUE)) {
			node.markSelectedFrom(this, allSelectedNodes, selectedBecauseOf);
		}
	}

	/**
	 * Selects node, recording that this node is why, unless it is this node itself
	 */
	protected void markSelectedNode(Node node, TIntObjectHashMap<Node> allSelectedNodes, HashMap<Node, Node> selectedBecauseOf) {
		allSelectedNodes.put(node.getId(), node);
		if (node != this) {
			selectedBecauseOf.put(node, this);
		}
	}

	protected void markSelectedFrom(Node parentNode, TIntObjectHashMap<Node> allSelectedNodes, HashMap<Node, Node> selectedBecauseOf) {
		markSelectedAt(parentNode, allSelectedNodes, selectedBecauseOf, Long.MAX_VALUE);
	}

	/**
	 * Selects this node because of parentNode, and the nodes alive below it at the revision
	 * because of their parents
	 */
	protected void markSelectedAt(Node parentNode, TIntObjectHashMap<Node> allSelectedNodes, HashMap<Node, Node> selectedBecauseOf,
			long atRevision) {
		parentNode.markSelectedNode(this, allSelectedNodes, selectedBecauseOf);
		for (Node node : getNodesAt(atRevision)) {
			node.markSelectedAt(this, allSelectedNodes, selectedBecauseOf, atRevision);
		}
	}

	public String toDebugString() {
		return getClass().getSimpleName() + " [path=" + getPath() + ", id=" + id + ", kind=" + kind + ", revisionAdded=" + revisionAdded +
				", revisionDeleted=" + revisionDeleted + ", copiedFrom=" + (copiedFrom == null ? "null" : copiedFrom.getPath()) +
				", copiedFromRevision=" + copiedFromRevision + ", cloneCount=" + getClones().size() + ", lastModifiedOnRevision=" +
				lastModifiedOnRevision + "]";
	}

	public String toInfoString() {
		return getClass().getSimpleName() + " " + getPath() + " (id " + getId() + ")";
	}

	@Override
	public String toString() {
		return toInfoString();
	}

	/**
	 * Orders by id
	 */
	public static class IdComparator implements Comparator<Node> {
		@Override
		public int compare(Node node1, Node node2) {
			return Integer.compare(node1.getId(), node2.getId());
		}
	}

	/**
	 * Orders by path, then by id
	 */
	public static class NodeComparator implements Comparator<Node> {
		@Override
		public int compare(Node node1, Node node2) {
			int result = node1.getPath().compareTo(node2.getPath());
			return result != 0 ? result : Integer.compare(node1.getId(), node2.getId());
		}
	}

	/**
	 * Orders by the revision the node was added in, then by id, so a copied folder comes after
	 * the folder it was copied from
	 */
	public static class FolderComparator implements Comparator<Node> {
		@Override
		public int compare(Node node1, Node node2) {
			int result = Long.compare(node1.getRevisionAdded(), node2.getRevisionAdded());
			return result != 0 ? result : Integer.compare(node1.getId(), node2.getId());
		}
	}
}
