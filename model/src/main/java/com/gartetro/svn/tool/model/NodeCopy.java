/*
 * Stands in for a node copied in repository history: instead of holding its own children, it
 * answers child, count, deletion and selection queries by asking the node it was copied from at
 * the copied-from revision. Each child it hands out is wrapped in a fresh NodeCopy whose id is
 * this copy's id plus the child's offset, so ids act as ranges and offsetOf is a subtraction.
 * copyNodeHierarchy builds the chain of copies down to a given source node and memoises each step
 * in a static least-recently-used map. createProperClone2 turns a copy into a real clone and marks
 * it disabled, after which child lookups either throw or fall back to Node.findById.
 */
package com.gartetro.svn.tool.model;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import com.gartetro.svn.tool.model.projects.Project;
import com.gartetro.svn.tool.model.service.SettingsService;

public class NodeCopy extends Node {
	
	private static final Logger log = Logger.getLogger(NodeCopy.class);
	
	/** If this node gets disconnected from the main tree this value must be set to true to enable catching errors */
	boolean disabled = false;
	
	/** The clone made by createProperClone2(), returned again once this node is disabled */
	private Node cloneNode;
	
	/**
	 * We store the current number of nodes under this copy in this variable
	 * It is set by setNodeCount()
	 */
	private Integer nodeCount;
	
	/**
	 * Maps a parent copy's id to its child copies, keyed by the id of the source node each one
	 * copies. Being static, it is shared by every NodeCopy; it is only read and filled by
	 * copyNodeHierarchy and emptied by clearCache.
	 */
	private static Map<Integer, TIntObjectHashMap<NodeCopy>> copyCache = createCache();
	/**
	 * Hit and miss counters are only updated when printCacheHitRatio is set, and clearCache resets
	 * them.
	 */
	private static long cacheHits = 0L;
	private static long cacheMisses = 0L;
	/**
	 * Read once when the class loads; when true, copyNodeHierarchy counts hits and misses and
	 * prints the ratio as the total passes multiples of 10000.
	 */
	private static final boolean printCacheHitRatio = SettingsService.getBoolean("com.gartetro.svn.tool.subdivision.general",
			"NodeCopyCachePrintCacheHitRatio", false);

	/**
	 * Builds a copy added on copiedOnRevision and not deleted (-1). A ROOT source is given kind
	 * DIRECTORY, so a copied root is treated as a directory.
	 */
	public NodeCopy(Node copiedFromNode, String location, long copyFromRev, long copiedOnRevision, CopyInfo newCopyInfo) {
		super(location, null, null, copiedOnRevision, copiedFromNode.getKind() == NodeKind.ROOT ? NodeKind.DIRECTORY : copiedFromNode.getKind(),
				copiedOnRevision, -1L, copiedFromNode, copyFromRev, newCopyInfo, null, true);
	}
	
	/**
	 * Used for child copies: the caller supplies the id (parent id plus offset), and last-modified
	 * is the later of the added and deleted revisions. For example, added 10 and deleted 15 gives
	 * 15, while deleted -1 gives 10.
	 */
	public NodeCopy(Node copiedFromNode, String location, long copyFromRev, long copiedOnRevision, long revisionDeleted, CopyInfo newCopyInfo, int nodeId) {
		super(location, null, null, Long.max(copiedOnRevision, revisionDeleted), copiedFromNode.getKind(),
				copiedOnRevision, revisionDeleted, copiedFromNode, copyFromRev, newCopyInfo, null, nodeId);
	}
	
	/**
	 * @return The ID of this node
	 */
	@Override
	public int getId() {
		return super.getId();
	}
	
	/**
	 * After this, later copyNodeHierarchy calls build fresh NodeCopy objects instead of reusing
	 * earlier ones.
	 */
	public static void clearCache() {
		copyCache.clear();
		cacheMisses = 0;
		cacheHits = 0;
	}
	
	/**
	 * Creates a proper clone from this NodeCopy. If the copiedFrom node is itself a NodeCopy, a proper clone of it
	 * (or, when it is already disabled, the real node looked up by id) replaces this copiedFrom first.
	 */
	public Node createProperClone2() {
		// A repeat call returns the clone built on the first call instead of building another.
		if(disabled) {
			log.warn("Attempted to use disabled node while creating proper clone " + toDebugString());
			return cloneNode;
		}
		
		Node copiedFrom = getCopiedFrom();
		// A source that is itself a NodeCopy is swapped for a real node before cloning, so
		// createClone below is never called on the copied-from NodeCopy itself.
		if(copiedFrom instanceof NodeCopy) {
			if(((NodeCopy) copiedFrom).disabled) { // The copiedFrom NodeCopy has already been replaced, use the real node instead
				log.warn("Attempted copying disabled NodeCopy:" + copiedFrom);
				// The id lookup should give the node that replaced the disabled copy. The paths
				// are compared, and a mismatch aborts with a RuntimeException instead of linking a
				// wrong source.
				Node realCopiedFrom = Node.findById(copiedFrom.getId());
				if(!copiedFrom.getPath().equals(realCopiedFrom.getPath())) {
					log.error("Looked up copiedFrom in createProperClone() did not match with looked up real node. NodeCopy: " + copiedFrom.toDebugString() + ", NodeReal: " +
							realCopiedFrom.toDebugString());
					throw new RuntimeException("There is a serious error in the new datamodel. Please contact Subdivision Support");
				}
				setCopiedFrom(realCopiedFrom);
			} else {
				// Recurses down a chain of copies; the resulting clone also takes the source
				// copy's place in its parent, so the tree and this copy point at the same node.
				Node properClone = ((NodeCopy) copiedFrom).createProperClone2();
				copiedFrom.getParent().replaceChild(copiedFrom, properClone);
				setCopiedFrom(properClone);
			}
		}
		
		// From here on, getChild and getChildWithOffset throw, the two ...At lookups defer to
		// Node.findById, and a repeat call returns cloneNode.
		disabled = true;
		// Clones the source under this copy's name, revisions and copy info rather than the
		// source's own, passing an AtomicInteger that starts at this copy's id.
		Node clone = getCopiedFrom().createClone(getName(), getCopiedFromRevision(), getRevisionAdded(),
				getRevisionDeleted(), getLastModifiedOnRevision(), getCopyInfo(), false, new AtomicInteger(getId()));
		clone.setParent(getParent());
		cloneNode = clone;
		
		// If the copy info names this id as its target, it is repointed at the clone so it does
		// not keep referring to the disabled copy; otherwise it is only logged at debug level.
		if(clone.getCopyInfo().getCopyToNode().getId() == clone.getId()) {
			clone.getCopyInfo().setCopyToNode(clone);
		} else {
			if(log.isDebugEnabled())
				log.debug("Cloning node but did not update copyinfo.copyToNode:" + clone.toDebugString());
		}
		
		// The path and last-modified checks only log errors; the clone is returned either way.
		if(!getPath().equals(clone.getPath())) {
			log.error("Copy from node location did not match with clone. CopyFrom: " + getCopiedFrom().toDebugString() +
					", Clone: " + clone.toDebugString());
		}
		
		if(getLastModifiedOnRevision() != clone.getLastModifiedOnRevision()) {
			log.error("Copy from last modified rev did not match with clone. CopyFrom: " + getCopiedFrom().toDebugString() +
					", Clone: " + clone.toDebugString());
		}
		
		return clone;
	}
	
	@Override
	public Node[] getChildArray() {
		return getNodeArray();
	}
	
	/**
	 * Returns the number of nodes
	 * @return
	 */
	@Override
	public int getNodeCount() {
		// A count set through setNodeCount wins; otherwise the source's count at the copied-from
		// revision is used. The next two methods apply the same rule and ignore atRevision.
		if(nodeCount != null) {
			return nodeCount;
		}
		return getCopiedFrom().getNodeCountAt(getCopiedFromRevision());
	}

	@Override
	public int getTotalNodeCount() {
		if(nodeCount != null) {
			return nodeCount;
		}
		return getCopiedFrom().getNodeCountAt(getCopiedFromRevision());
	}
	
	@Override
	public int getNodeCountAt(long atRevision) {
		if(nodeCount != null) {
			return nodeCount;
		}
		return getCopiedFrom().getNodeCountAt(getCopiedFromRevision());
	}
	
	/**
	 * Uses copiedFromRevs
	 */
	@Override
	public Collection<Node> getNodesAtCopy() {
		// Each source child visible at the copied-from revision is wrapped in a new NodeCopy whose
		// id is this id plus the child's offset. For example, id 1000 with offsets 1 and 4 gives
		// copies 1001 and 1004. New objects are built on every call, not taken from copyCache.
		Collection<NodeOffset<Node, Integer>> nodesAtTimeOfCopy = getCopiedFrom().getNodeOffsetsAt(getCopiedFromRevision());
		
		ArrayList<Node> retNodes = new ArrayList<Node> ();
		
		for(NodeOffset<Node, Integer> sourceNode : nodesAtTimeOfCopy) {
			NodeCopy nodeCopy = createCopy(sourceNode.getNode(), sourceNode.getOffset());
			nodeCopy.setParent(this);
			retNodes.add(nodeCopy);
		}
		
		return retNodes;
	}
	
	/**
	 * Uses copiedFromRevs
	 */
	@Override
	public Collection<NodeOffset<Node, Integer>> getNodeOffsetsAtCopy() {
		// Same as getNodesAtCopy, but keeps each source offset next to its copy.
		Collection<NodeOffset<Node, Integer>> nodesAtTimeOfCopy = getCopiedFrom().getNodeOffsetsAt(getCopiedFromRevision());
		
		ArrayList<NodeOffset<Node, Integer>> retNodes = new ArrayList<NodeOffset<Node, Integer>> ();
		
		for(NodeOffset<Node, Integer> sourceNode : nodesAtTimeOfCopy) {
			NodeCopy nodeCopy = createCopy(sourceNode.getNode(), sourceNode.getOffset());
			nodeCopy.setParent(this);
			retNodes.add(new NodeOffset<Node, Integer>(nodeCopy, sourceNode.getOffset()));
		}
		
		return retNodes;
	}

	/**
	 * Uses copiedFromRevs
	 */
	@Override
	public Collection<Node> getNodesAt(long atRevision) {
		// atRevision is ignored, because a copy's children are those of its source at the
		// copied-from revision.
		return getNodesAtCopy();
	}
	
	/**
	 * Uses copiedFromRevs
	 */
	@Override
	public Collection<NodeOffset<Node, Integer>> getNodeOffsetsAt(long atRevision) {
		return getNodeOffsetsAtCopy();
	}
	
	@Override
	public Node[] getChildArrayAt(long atRevision) {
		return getNodeArray();
	}
	
	/**
	 * Returns a list holding the active child with the given location, if there is one
	 */
	@Override
	List<Node> findChildren(String location) {
		// At most one node is returned, since getChild yields only the child active at the
		// copied-from revision.
		Node activeChildNode = getChild(location);
		List<Node> nodes = new ArrayList<Node> ();
		if(activeChildNode != null) {
			nodes.add(activeChildNode);
		}
		return nodes;
	}
	
	/**
	 * Returns a list of nodes using copiedFromRevisions
	 */
	@Override
	public Collection<Node> getAllNodes() {
		return getNodesAtCopy();
	}
	
	@Override
	protected void collectNodes(List<Node> retNodes) {
		// All direct child copies are added before any grandchild, and each child then collects
		// its own subtree from its source.
		Collection<Node> allNodes = getAllNodes();
		retNodes.addAll(allNodes);
		for(Node node : allNodes) {
			node.collectNodes(retNodes);
		}
	}

	@Override
	public Node getChild(String location) {
		// Unlike getChildAt, this throws once the copy is disabled instead of falling back to the
		// real node.
		if(disabled) {
			throw new RuntimeException("Using disabled NodeCopy");
		}
		
		// The source is searched at the copied-from revision, whatever revision the caller is
		// working at.
		NodeOffset<Node, Integer> activeChildNode = getCopiedFrom().getChildWithOffsetAt(location, getCopiedFromRevision());
		
		if(activeChildNode == null) {
			return null;
		}
		
		return createCopy(activeChildNode.getNode(), activeChildNode.getOffset());
	}
	
	@Override
	public NodeOffset<Node, Integer> getChildWithOffset(String location) {
		if(disabled) {
			throw new RuntimeException("Using disabled NodeCopy");
		}
		
		NodeOffset<Node, Integer> activeChildNode = getCopiedFrom().getChildWithOffsetAt(location, getCopiedFromRevision());
		
		if(activeChildNode == null) {
			return null;
		}
		
		NodeCopy nodeCopy = createCopy(activeChildNode.getNode(), activeChildNode.getOffset());
		
		return new NodeOffset<Node, Integer>(nodeCopy, activeChildNode.getOffset());
	}

	/**
	 * Uses copiedFromRevs
	 */
	@Override
	public Node getChildAt(String location, long atRevision) {
		// A disabled copy defers to the node registered under its id and returns that node's child
		// as is, without wrapping it in a copy.
		if(disabled) {
			log.warn("Attempted to use disabled node " + toDebugString());
			
			Node realNode = Node.findById(getId());
			
			NodeOffset<Node, Integer> activeChildNode = realNode.getChildWithOffsetAt(location, atRevision);
			
			if(activeChildNode == null) {
				return null;
			}
			
			return activeChildNode.getNode();
		}
		
		// The revision is clamped: before the copy was added there is nothing, and later revisions
		// are capped at revisionAdded and then at the copied-from revision. For example, added 50,
		// copied from 40, asked at 60 becomes 50 and then 40; asked at 45 returns null.
		if(atRevision < getRevisionAdded()) {
			return null;
		}
		
		if(atRevision > getRevisionAdded()) {
			atRevision = getRevisionAdded();
		}
		
		if(atRevision > getCopiedFromRevision()) {
			atRevision = getCopiedFromRevision();
		}
		
		NodeOffset<Node, Integer> activeChildNode = getCopiedFrom().getChildWithOffsetAt(location, atRevision);
		
		if(activeChildNode == null) {
			return null;
		}
		
		return createCopy(activeChildNode.getNode(), activeChildNode.getOffset());
	}
	
	@Override
	public NodeOffset<Node, Integer> getChildWithOffsetAt(String location, long atRevision) {
		// Same disabled fallback and revision clamping as getChildAt, but the source offset is
		// kept next to the returned copy.
		if(disabled) {
			log.warn("Attempted to use disabled node " + toDebugString());
			
			Node realNode = Node.findById(getId());
			
			NodeOffset<Node, Integer> activeChildNode = realNode.getChildWithOffsetAt(location, atRevision);
			
			if(activeChildNode == null) {
				return null;
			}
			
			return activeChildNode;
		}
		
		if(atRevision < getRevisionAdded()) {
			return null;
		}
		
		if(atRevision > getRevisionAdded()) {
			atRevision = getRevisionAdded();
		}
		
		if(atRevision > getCopiedFromRevision()) {
			atRevision = getCopiedFromRevision();
		}
		
		NodeOffset<Node, Integer> activeChildNode = getCopiedFrom().getChildWithOffsetAt(location, atRevision);
		
		if(activeChildNode == null) {
			return null;
		}
		
		NodeCopy newNode = createCopy(activeChildNode.getNode(), activeChildNode.getOffset());
		
		return new NodeOffset<Node, Integer>(newNode, activeChildNode.getOffset());
	}
	
	/**
	 * The child id is this id plus the offset, so id 200 with offset 7 gives 207. Finding an
	 * existing node under that id only logs a warning, and a new copy is built anyway. The child
	 * inherits this copy's copied-from revision, added and deleted revisions, and copy info.
	 */
	private NodeCopy createCopy(Node nodeToCopy, int offsetFromParent) {
		int nodeToGet = getId() + offsetFromParent;
		Node nodeFound = Node.findById(nodeToGet);
		if(nodeFound != null) {
			log.warn("Creating a copy of an already converted to real node: " + nodeFound.toInfoString());
		}
		NodeCopy nodeCopy = new NodeCopy(nodeToCopy, nodeToCopy.getName(), getCopiedFromRevision(), getRevisionAdded(), getRevisionDeleted(), getCopyInfo(), getId() + offsetFromParent);
		nodeCopy.setParent(this);
		return nodeCopy;
	}
	
	@Override
	public String toDebugString() {
		return getClass().getSimpleName() + " [location=" + getLocation() + ", id=" + getId() + ", kind=" + getKind() + ", revisionAdded=" + getRevisionAdded() +
				", revisionDeleted=" + getRevisionDeleted() + ", copiedFrom=" + (getCopiedFrom() == null ? "null" : getCopiedFrom().getLocation()) + ", copiedFromRevision=" +
				getCopiedFromRevision() + ", cloneCount=" + (getClones() == null ? "0" : getClones().size()) + ", lastModifiedOnRevision=" + getLastModifiedOnRevision() +
				", copyInfo=" + (getCopyInfo() == null ? "null" : getCopyInfo()) + "]";
	}

	@Override
	public boolean isCopyDeleted() {
		// Deletion is judged on the source at the copied-from revision; isDeletedAt below does the
		// same and ignores its argument.
		return getCopiedFrom().isDeletedAt(getCopiedFromRevision());
	}
	
	@Override
	public boolean isDeletedAt(long atRevision) {
		// Evaluated on the copied from node at the revision it was copied from
		return getCopiedFrom().isDeletedAt(getCopiedFromRevision());
	}

	/**
	 * The replacement must match the current source by name and revisionAdded; otherwise a
	 * RuntimeException is thrown and the source is left unchanged.
	 */
	public void replaceCopiedFrom(Node properClone) {
		if(getCopiedFrom().getName().equals(properClone.getName()) && getCopiedFrom().getRevisionAdded() == properClone.getRevisionAdded()) {
			setCopiedFrom(properClone);
		} else {
			throw new RuntimeException("Replacing copied from node did not match. Actual: " + getCopiedFrom() + ", Proper: " + properClone);
		}
	}

	/**
	 * The id of a nodecopy holds a range and the offset of a node under it is the difference between the ids.
	 */
	@Override
	public int offsetOf(Node nodeToGetOffsetOf, long copiedFromRev) {
		// For example, copy id 100 and child id 107 give offset 7; copiedFromRev plays no part.
		return nodeToGetOffsetOf.getId() - getId();
	}
	
	/**
	 * Walks up from nodeToCopy collecting names until a parent equals the source, so the source
	 * must be an ancestor. It then walks down through the source at the copied-from revision,
	 * summing each step's offset; for example, a path a/b with offsets 3 and 2 gives 5. A name
	 * missing on the way down throws.
	 */
	protected int findOffsetInHierarchy(Node nodeToCopy) {
		Node sourceNode = getCopiedFrom();
		long copiedFromRevision = getCopiedFromRevision();
		
		boolean found = false;
		
		// Create list of location from node to copy
		LinkedList<String> listOfLocationsOfFoldersStartingAfterSourceNodeAndEndingOnNodeToCopy = new LinkedList<String> ();
		
		Node currentNode = nodeToCopy;
		while(!found) {
			listOfLocationsOfFoldersStartingAfterSourceNodeAndEndingOnNodeToCopy.addFirst(currentNode.getName());
			currentNode = currentNode.getParent();
			if(currentNode.equals(sourceNode)) {
				found = true;
			}
		}
		
		Node currentSourceNode = sourceNode;
		int currentOffset = 0;
		found = false;
		while(true) {
			if(listOfLocationsOfFoldersStartingAfterSourceNodeAndEndingOnNodeToCopy.isEmpty()) {
				if(found) {
					return currentOffset;
				} else {
					throw new RuntimeException("Node not found Exception? While processing createNodeCopy() with arg: " + nodeToCopy.toDebugString() + " called on node " + toDebugString());
				}
			}
			String location = listOfLocationsOfFoldersStartingAfterSourceNodeAndEndingOnNodeToCopy.pollFirst();
			
			NodeOffset<Node, Integer> activeNodeWithOffset = currentSourceNode.getChildWithOffsetAt(location, copiedFromRevision);
			
			if(activeNodeWithOffset == null) {
				throw new RuntimeException("Node not found Exception (2)? While processing createNodeCopy() with arg: " + nodeToCopy.toDebugString() + " called on node " + toDebugString());
			}
			
			currentSourceNode = activeNodeWithOffset.getNode();
			currentOffset += activeNodeWithOffset.getOffset();
			found = true;
		}
	}
	
	/**
	 * Copy all nodes under nodeToCopy and create copies in the new location, including connecting parents and children to each other
	 * @param nodeToCopy
	 * @return The copy of the 'end' node.
	 */
	protected NodeCopy copyNodeHierarchy(Node nodeToCopy) {
		// Every copy created along the path inherits this copy's revisions and copy info.
		Node sourceNode = getCopiedFrom();
		long copiedFromRevision = getCopiedFromRevision();
		long addedOnRevision = getRevisionAdded();
		long deletedOnRevision = getRevisionDeleted();
		CopyInfo copyInfo = getCopyInfo();
		
		boolean found = false;
		
		// Create list of nodes from node to copy
		LinkedList<Node> listOfNodesStartingAfterSourceNodeAndEndingOnNodeToCopy = new LinkedList<Node> ();
		
		// Collects ancestors of nodeToCopy until a parent's id matches the source. The list then
		// runs from the source's child down to nodeToCopy, and reaching a null parent throws.
		Node currentNode = nodeToCopy;
		while(!found) {
			listOfNodesStartingAfterSourceNodeAndEndingOnNodeToCopy.addFirst(currentNode);
			currentNode = currentNode.getParent();
			if(currentNode == null) {
				throw new RuntimeException("Reached a null parent node which means we failed to find the node we were looking for in parent hierarchy while processing createNodeCopy() with arg: "
						+ nodeToCopy.toDebugString() + " called on node " + toDebugString());
			}
			if(currentNode.getId() == sourceNode.getId()) {
				found = true;
			}
		}
		
		Node currentSourceNode = sourceNode;
		NodeCopy currentTargetNode = this;
		found = false;
		// Extends the chain of copies one level per list entry; found only records that at least
		// one step ran, and the last copy is returned.
		while(true) {
			if(listOfNodesStartingAfterSourceNodeAndEndingOnNodeToCopy.isEmpty()) {
				if(found) {
					return currentTargetNode;
				} else {
					throw new RuntimeException("Node not found Exception? While processing createNodeCopy() with arg: " + nodeToCopy.toDebugString() + " called on node " + toDebugString());
				}
			}
			Node nodeOnPath = listOfNodesStartingAfterSourceNodeAndEndingOnNodeToCopy.pollFirst();
			
			boolean cacheHit = false;
			NodeCopy cachedNode = null;
			// Look up cached copies
			TIntObjectHashMap<NodeCopy> currentNodeSourceCopies = copyCache.get(currentTargetNode.getId());
			if(currentNodeSourceCopies != null) {
				cachedNode = currentNodeSourceCopies.get(nodeOnPath.getId());
				if(cachedNode != null) {
					cacheHit = true;
					if(printCacheHitRatio) cacheHits++;
				}
			}
			
			// On a hit no source lookup is made; the cached copy becomes the next parent.
			if(cacheHit) {
				// On a hit, the walk goes on from the source of the cached copy, as on a miss.
				currentSourceNode = cachedNode.getCopiedFrom();
				currentTargetNode = cachedNode;
				found = true;
				continue;
			} else {
				if(printCacheHitRatio) {
					cacheMisses++;
					// The print is tested only on a miss, so it appears when the hit-plus-miss
					// total lands on a multiple of 10000 at a miss.
					if((cacheMisses+cacheHits) % 10000 == 0) {
						System.out.println("Cache hit " + cacheHits + " Cache miss " + cacheMisses + " Percent " + (float) cacheHits / (cacheHits + cacheMisses) + " cache size " +
								copyCache.size());
					}
				}
			}
			
			// The source child is found by name at the copied-from revision, so whichever child of
			// that name was active then is used.
			NodeOffset<Node, Integer> activeNodeWithOffset = currentSourceNode.getChildWithOffsetAt(nodeOnPath.getName(), copiedFromRevision);
			
			if(activeNodeWithOffset == null) {
				throw new RuntimeException("Node not found Exception (2)? While looking up node called '" + nodeOnPath + "' in folder " + currentSourceNode.toDebugString() + " while processing createNodeCopy() with arg: " + nodeToCopy.toDebugString() +
						" called on node " + toDebugString() + ". Location '" + nodeOnPath + " copied from rev " + copiedFromRevision + " was not found");
			}
			
			Node sourceChild = activeNodeWithOffset.getNode();
			int offset = activeNodeWithOffset.getOffset();
			
			// The id is the parent copy's id plus the source offset, matching offsetOf; for
			// example, parent 500 and offset 3 give 503.
			NodeCopy nodeCopy = new NodeCopy(sourceChild, sourceChild.getName(), copiedFromRevision, addedOnRevision, deletedOnRevision, copyInfo, currentTargetNode.getId() + offset);
			nodeCopy.setParent(currentTargetNode);
			
			// Records the new copy so a later walk over the same path reuses it, until the
			// least-recently-used map evicts that parent's entry.
			TIntObjectHashMap<NodeCopy> currentNodeSourceCopies2 = copyCache.get(currentTargetNode.getId());
			if(currentNodeSourceCopies2 == null) {
				currentNodeSourceCopies2 = new TIntObjectHashMap<NodeCopy>();
				copyCache.put(currentTargetNode.getId(), currentNodeSourceCopies2);
			}
			currentNodeSourceCopies2.put(nodeOnPath.getId(), nodeCopy);
			
			currentSourceNode = sourceChild;
			currentTargetNode = nodeCopy;
			found = true;
		}
	}

	@Override
	protected void collectNodesAt(ArrayList<Node> retNodes, long atRevision, CopyInfo copyInfo) {
		// Revision and copy info are ignored; the subtree is always the one at the copied-from
		// revision.
		collectNodes(retNodes);
	}

	public boolean isCopyOfSource() {
		// True if the copy info's source node is the node this was copied from
		if(getCopyInfo().getCopyFromNode().getId() == getCopiedFrom().getId()) {
			return true;
		}
		return false;
	}

	@Override
	protected void addNodes(List<Node> retNodes) {
		// Both add methods delegate to the source at the copied-from revision, ignoring any
		// revision passed in.
		getCopiedFrom().addNodesAt(retNodes, getCopiedFromRevision());
	}

	@Override
	protected void addNodesAt(List<Node> retNodes, long atRevision) {
		getCopiedFrom().addNodesAt(retNodes, getCopiedFromRevision());
	}

	/**
	 * Once set, this value is returned by all three count getters instead of asking the source.
	 */
	public void setNodeCount(int countOfNodesUnderThisCopy) {
		this.nodeCount = countOfNodesUnderThisCopy;
	}
	
	@Override
	public boolean canDeleteFiles(Project deleteFilesFromRepoProjectNew, long atRevision) {
		// Both checks run on the source at the copied-from revision instead of atRevision.
		return getCopiedFrom().canDeleteFiles(deleteFilesFromRepoProjectNew, getCopiedFromRevision());
	}

	@Override
	public boolean deleteFiles(Project deleteFilesFromRepoProjectNew, long atRevision) {
		return getCopiedFrom().deleteFiles(deleteFilesFromRepoProjectNew, getCopiedFromRevision());
	}

	@Override
	public void markSelected(TIntObjectHashMap<Node> allSelectedNodes, HashMap<Node, Node> selectedBecauseOf) {
		// Marks this copy itself, then marks the source's subtree at the copied-from revision with
		// this copy passed as the parent.
		markSelectedNode(this, allSelectedNodes, selectedBecauseOf);
		getCopiedFrom().markSelectedAt(this, allSelectedNodes, selectedBecauseOf, getCopiedFromRevision());
	}

	@Override
	protected void markSelectedFrom(Node parentNode, TIntObjectHashMap<Node> allSelectedNodes, HashMap<Node, Node> selectedBecauseOf) {
		// Passes the caller's parent on rather than this copy, and uses the copied-from revision.
		getCopiedFrom().markSelectedAt(parentNode, allSelectedNodes, selectedBecauseOf, getCopiedFromRevision());
	}

	@Override
	protected void markSelectedAt(Node parentNode, TIntObjectHashMap<Node> allSelectedNodes, HashMap<Node, Node> selectedBecauseOf,
			long atRevision) {
		getCopiedFrom().markSelectedAt(parentNode, allSelectedNodes, selectedBecauseOf, getCopiedFromRevision());
	}

	@Override
	public boolean containsDeleted(TIntHashSet deletedNodes, long atRevision) {
		// Looks for deleted nodes in the source at the copied-from revision, not at atRevision.
		return getCopiedFrom().containsDeleted(deletedNodes, getCopiedFromRevision());
	}
	
	/**
	 * Based on a last recently used cache, the maximum amount of items
	 */
	public static <K, V> Map<K, V> createCache() {
		// Size comes from settings, with a default of 500000. A capacity of cacheSize*10/7 at load
		// factor 0.7 (714285 for the default) lets the map reach cacheSize entries without
		// rehashing. Access order makes get count as a use, and removeEldestEntry drops the least
		// recently used entry once size exceeds cacheSize.
		final int cacheSize = SettingsService.getInt("com.gartetro.svn.tool.subdivision.general",
				"NodeCopyCacheSize", 500000);
	
		return new LinkedHashMap<K, V>(cacheSize * 10 / 7, 0.7f, true) {
			
			private static final long serialVersionUID = 7038367498928510117L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
		        return size() > cacheSize;
		    }
		};
	}
}
