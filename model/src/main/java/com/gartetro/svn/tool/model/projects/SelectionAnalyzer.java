/*
 * Works out, from checked nodes keyed by id, the whole set of nodes an inclusion or a deletion
 * would touch, and records for each extra node why it was pulled in and from which node. Inclusion
 * expands the checked nodes to all children, then to their addition histories, then to their
 * ancestors, then to copy sources under copied folders, and finally flags selected nodes whose
 * clones stay out. Deletion expands the checked nodes to children and clones, then takes back any
 * folder that must survive. analyzeAddition and analyzeDeletionOfNode run an analysis without and
 * with one extra node and compare the two results, and they change the caller's map as they do so.
 */
package com.gartetro.svn.tool.model.projects;

import com.gartetro.svn.tool.model.Node;
import com.gartetro.svn.tool.model.NodeKind;
import com.gartetro.svn.tool.model.SelectionReason;
import com.gartetro.svn.tool.model.exceptions.ModelException;

import gnu.trove.iterator.TIntObjectIterator;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Holds no state: every method is static and builds its own maps on each call.
 */
public class SelectionAnalyzer {

	/**
	 * Given a list of nodes selected for inclusion, determines the required selection so that
	 * the given selection can be successfully included into target location.
	 * 
	 * @param checkedNodes a list of nodes selected for inclusion, may include nodes that not exist in the target location
	 * @return required selection
	 */
	public static TIntObjectHashMap<Node> collectIncludedNodes(TIntObjectHashMap<Node> checkedNodes) {
		// Passes getAnalysis false, so the category trees stay null and only the map of nodes to
		// include is used.
		return analyzeSelection(checkedNodes, false).getNodesToInclude();
	}

	public static SelectionResult analyzeAddition(TIntObjectHashMap<Node> checkedNodes, Node extraNode) {

		// The extra node is removed first so that the baseline leaves it out even if it was
		// already checked; when the method returns, the caller's map always contains extraNode.
		checkedNodes.remove(extraNode.getId());
		SelectionResult selectionBeforeAddingNode = analyzeSelection(checkedNodes, true);
		checkedNodes.put(extraNode.getId(), extraNode);
		SelectionResult selectionAfterAddingNode = analyzeSelection(checkedNodes, true);

		// diffFrom is called on the result that includes the extra node, with the baseline as its
		// argument, and that same object is returned.
		selectionAfterAddingNode.diffFrom(selectionBeforeAddingNode);

		return selectionAfterAddingNode;
	}

	/**
	 * Given a list of nodes selected for inclusion, determines the required selection so that
	 * the given selection can be successfully included into target location.
	 * 
	 * @param checkedNodes a list of nodes selected for inclusion, may include nodes that not exist in the target location
	 * @return required selection
	 */
	public static SelectionResult analyzeSelection(TIntObjectHashMap<Node> checkedNodes,
			boolean getAnalysis) {

		// Holds each checked node plus all its children; nodesToInclude starts from this set and
		// then grows through history, ancestors and copy sources.
		TIntObjectHashMap<Node> selectedNodesWithAllChildren = new TIntObjectHashMap<Node>();
		TIntObjectHashMap<Node> nodesToInclude = new TIntObjectHashMap<Node>();
		TreeSet<Node> childrenSelected = null;
		TreeSet<Node> ancestorsSelected = null;
		TreeSet<Node> requiredFoldersSelected = null;
		TIntObjectHashMap<SelectionReason> selectFromReason = new TIntObjectHashMap<SelectionReason>();
		TIntObjectHashMap<Node> selectedFromNode = new TIntObjectHashMap<Node>();
		TreeSet<Node> parentsOfNodesWithUnselectedClones = new TreeSet<Node>(new Node.IdComparator());

		// The three category trees exist only when getAnalysis is true; when they are null,
		// putNewNodes adds to the map but records nothing.
		if (getAnalysis) {
			childrenSelected = new TreeSet<Node>(new Node.NodeComparator());
			ancestorsSelected = new TreeSet<Node>(new Node.NodeComparator());
			requiredFoldersSelected = new TreeSet<Node>(new Node.NodeComparator());
		}

		for (Node checkedNode: checkedNodes.valueCollection()) {
			selectedNodesWithAllChildren.put(checkedNode.getId(), checkedNode);
			Collection<Node> allChildNodes = checkedNode.getAllChildren();
			putNewNodes(selectedNodesWithAllChildren, allChildNodes, childrenSelected, checkedNodes);
			for (Node child : allChildNodes) {
				if (!checkedNodes.containsKey(child.getId())) {
					// A child reached from two checked nodes ends up with the source of whichever
					// checked node is iterated last, because put overwrites.
					selectFromReason.put(child.getId(), SelectionReason.CHILD_OF_CHECKED_NODE);
					selectedFromNode.put(child.getId(), checkedNode);
				}
			}
		}
		for (Node selectedNode : selectedNodesWithAllChildren.valueCollection()) {
			nodesToInclude.put(selectedNode.getId(), selectedNode);
			List<Node> additionHistory = selectedNode.getAdditionHistory();

			putNewNodes(nodesToInclude, additionHistory, ancestorsSelected, checkedNodes);
			for (Node ancestor : additionHistory) {
				// Unlike the child loop, an existing entry is kept here, so a node first recorded
				// as a child keeps CHILD_OF_CHECKED_NODE even if it also appears in another node's
				// addition history.
				if (!selectedFromNode.containsKey(ancestor.getId()) && !checkedNodes.containsKey(ancestor.getId())) {
					selectFromReason.put(ancestor.getId(), SelectionReason.NODE_IN_HISTORY);
					selectedFromNode.put(ancestor.getId(), selectedNode);
				}
			}
		}

		// The loop runs over a copy because putNewNodes grows nodesToInclude inside it; ancestors
		// added here are not themselves revisited in this loop.
		TIntObjectHashMap<Node> nodesToIncludeCopy = new TIntObjectHashMap<Node>(nodesToInclude);
		for (Node nodeToInclude : nodesToIncludeCopy.valueCollection()) {
			Collection<Node> allAncestors = nodeToInclude.getAllAncestors();
			putNewNodes(nodesToInclude, allAncestors, requiredFoldersSelected, checkedNodes);
			for (Node ancestor : allAncestors) {
				if (!selectedFromNode.containsKey(ancestor.getId()) && !checkedNodes.containsKey(ancestor.getId())) {
					selectFromReason.put(ancestor.getId(), SelectionReason.REQUIRED_ANCESTOR);
					selectedFromNode.put(ancestor.getId(), nodeToInclude);
				}
			}
		}

		// Runs after the ancestor step so that folders pulled in only as ancestors are checked for
		// copy sources too; it writes its reasons into the same maps.
		Collection<Node> nodesAddedOnSelectionVerification = collectCopySources(nodesToInclude, checkedNodes, selectFromReason, selectedFromNode);

		putNodes(nodesToInclude, nodesAddedOnSelectionVerification);

		TreeSet<Node> nodesWithUnselectedClones = new TreeSet<Node>(new Node.NodeComparator());
		// Only checked nodes and their children are tested. A node is flagged as soon as one clone
		// is missing from nodesToInclude: with clones A and B and only A included, it is flagged
		// at B and the loop stops. A node with no clones is never flagged.
		for (Node includedNode : selectedNodesWithAllChildren.valueCollection()) {
			ArrayList<Node> allClones = includedNode.getClones();
			boolean clonesIncluded = true;
			for (Node clone : allClones) {
				clonesIncluded &= nodesToInclude.containsKey(clone.getId());
				if (!clonesIncluded) {
					nodesWithUnselectedClones.add(includedNode);
					break;
				}
			}
		}
		// A parent is listed only when it is in the children-expanded selection and is not itself
		// flagged.
		for (Node node : nodesWithUnselectedClones) {
			List<Node> parents = node.getParents();
			for (Node ancestor : parents) {
				if (!nodesWithUnselectedClones.contains(ancestor)) {
					if (selectedNodesWithAllChildren.containsKey(ancestor.getId())) {
						parentsOfNodesWithUnselectedClones.add(ancestor);
					}
				}
			}
		}

		// The null slots belong to deletion results; the inclusion set goes in the slot that
		// deletion fills with nodesToDelete.
		return new SelectionResult(checkedNodes, nodesToInclude, null, childrenSelected, ancestorsSelected,
				null, requiredFoldersSelected, null, null, null, nodesWithUnselectedClones, selectFromReason, selectedFromNode, null, parentsOfNodesWithUnselectedClones);
	}

	private static Collection<Node> collectCopySources(TIntObjectHashMap<Node> nodesToInclude,
			TIntObjectHashMap<Node> checkedNodes,
			TIntObjectHashMap<SelectionReason> selectFromReason,
			TIntObjectHashMap<Node> selectedFromNode) {
		TIntObjectHashMap<Node> nodesToAdd = new TIntObjectHashMap<Node>();
		// add returns false when FolderComparator finds an equal folder already present, which is
		// treated as a duplicate and aborts with ModelException.
		TreeSet<Node> foldersToProcess = new TreeSet<Node>(new Node.FolderComparator());
		for (Node node : nodesToInclude.valueCollection()) {
			if (node.isFolder()) {
				boolean add = foldersToProcess.add(node);
				if (!add) {
					throw new ModelException("Duplicate added?! " + node);
				}
			}
		}
		for (Node folder : foldersToProcess) {
			// Only copied folders are examined. Example: folder F is copied with child c, and c
			// was itself copied from e. If e is included and c is not, c is queued with reason
			// SOURCE_SELECTED_AS_WELL_AS_PARENT_FOLDER and e as its source.
			if (folder.getCopiedFrom() != null) {
				Collection<Node> allNodesAtTimeOfCopy = folder.getNodesAtCopy();
				for (Node childNodeAtTimeOfCopy : allNodesAtTimeOfCopy) {
					// Every node returned by getNodesAtCopy must share the folder's revisionAdded;
					// any other node aborts the analysis.
					if (childNodeAtTimeOfCopy.getRevisionAdded() != folder.getRevisionAdded()) {
						throw new ModelException("Got unexpected node?");
					}
					if (!nodesToInclude.containsKey(childNodeAtTimeOfCopy.getId())) {
						Node childNodeCopiedFrom = childNodeAtTimeOfCopy.getCopiedFrom();
						if (childNodeCopiedFrom != null) {
							// A source already queued in nodesToAdd counts too, so a chain
							// resolves when its source's folder was processed earlier in
							// FolderComparator order.
							if (nodesToInclude.containsKey(childNodeCopiedFrom.getId()) || nodesToAdd.containsKey(childNodeCopiedFrom.getId())) {
								nodesToAdd.put(childNodeAtTimeOfCopy.getId(), childNodeAtTimeOfCopy);
								selectFromReason.put(childNodeAtTimeOfCopy.getId(), SelectionReason.SOURCE_SELECTED_AS_WELL_AS_PARENT_FOLDER);
								selectedFromNode.put(childNodeAtTimeOfCopy.getId(), childNodeCopiedFrom);
							}
						}
					}
				}
			}
		}

		// The caller merges these values into nodesToInclude.
		return nodesToAdd.valueCollection();
	}

	/**
	 * Same pattern as analyzeAddition, including leaving extraNode in the caller's map.
	 */
	public static SelectionResult analyzeDeletionOfNode(TIntObjectHashMap<Node> checkedNodes, Node extraNode) {
		checkedNodes.remove(extraNode.getId());
		SelectionResult selectionBeforeAddingNode = analyzeDeletion(checkedNodes, true);
		checkedNodes.put(extraNode.getId(), extraNode);
		SelectionResult selectionAfterAddingNode = analyzeDeletion(checkedNodes, true);

		selectionAfterAddingNode.diffFrom(selectionBeforeAddingNode);

		return selectionAfterAddingNode;
	}

	public static SelectionResult analyzeDeletion(TIntObjectHashMap<Node> checkedNodes, boolean getAnalysis) {

		TIntObjectHashMap<Node> selectedNodesWithAllChildren = new TIntObjectHashMap<Node>();
		TIntObjectHashMap<Node> nodesToDelete = new TIntObjectHashMap<Node>();

		TreeSet<Node> preventFolderDeletion = new TreeSet<Node>(new Node.NodeComparator());
		TreeSet<Node> foldersRequiredToContainRequiredFolders = new TreeSet<Node>(new Node.NodeComparator());
		TreeSet<Node> deletionProhibitedDueToHavingCopyWithNewFiles = new TreeSet<Node>(new Node.NodeComparator());
		TreeSet<Node> deletionProhibitedDueToHavingAChildThatCannotBeDeleted = new TreeSet<Node>(new Node.NodeComparator());
		TreeSet<Node> deletionProhibitedDueToBeingACopyHavingNewFiles = new TreeSet<Node>(new Node.NodeComparator());
		TreeSet<Node> nodesWithAncestorsAlive = new TreeSet<Node>(new Node.IdComparator());
		TreeSet<Node> parentsOfNodesWithAncestorsAlive = new TreeSet<Node>(new Node.IdComparator());

		TreeSet<Node> childrenSelected = null;
		TreeSet<Node> ancestorsSelected = null;
		TreeSet<Node> clonesSelected = null;

		TIntObjectHashMap<SelectionReason> selectFromReason = new TIntObjectHashMap<SelectionReason>();
		TIntObjectHashMap<Node> selectedFromNode = new TIntObjectHashMap<Node>();

		if (getAnalysis) {
			childrenSelected = new TreeSet<Node>(new Node.NodeComparator());
			ancestorsSelected = new TreeSet<Node>(new Node.NodeComparator());
			clonesSelected = new TreeSet<Node>(new Node.NodeComparator());
		}

		for (Node node : checkedNodes.valueCollection()) {
			selectedNodesWithAllChildren.put(node.getId(), node);
			Collection<Node> allChildNodes = node.getAllChildren();
			putNodes(selectedNodesWithAllChildren, allChildNodes);
			// Checked nodes themselves are left out of childrenSelected, and each checked node is
			// put into nodesToDelete after its children.
			putNewNodes(nodesToDelete, allChildNodes, childrenSelected, checkedNodes);
			for (Node child : allChildNodes) {
				if (!checkedNodes.containsKey(child.getId())) {
					selectFromReason.put(child.getId(), SelectionReason.CHILD_OF_CHECKED_NODE);
					selectedFromNode.put(child.getId(), node);
				}
			}
			nodesToDelete.put(node.getId(), node);
		}
		// Clones of every checked node and child are scheduled, but the clones are not expanded
		// further to their own children or clones.
		for (Node nodeToGetClonesOff : selectedNodesWithAllChildren.valueCollection()) {
			nodesToDelete.put(nodeToGetClonesOff.getId(), nodeToGetClonesOff);
			List<Node> allClonesOfNodeToGetClonesOff = nodeToGetClonesOff.getClones();
			putNewNodes(nodesToDelete, allClonesOfNodeToGetClonesOff, clonesSelected, checkedNodes);
			for (Node clone : allClonesOfNodeToGetClonesOff) {
				if (!selectedFromNode.containsKey(clone.getId()) && !checkedNodes.containsKey(clone.getId())) {
					selectFromReason.put(clone.getId(), SelectionReason.CLONE_OF_OTHER_SELECTION);
					selectedFromNode.put(clone.getId(), nodeToGetClonesOff);
				}
			}
		}

		//Find folders that have children that will not be deleted
		for (TIntObjectIterator<Node> iterator = nodesToDelete.iterator(); iterator.hasNext();) {
			iterator.advance();
			Node node = iterator.value();
			if (node.isFolder()) {
				for (Node child : node.getChildArray()) {
					if (!nodesToDelete.containsKey(child.getId())) {
						// Any folder that keeps at least one child outside nodesToDelete lands in
						// this set, and all its ancestors must survive to hold it; the break
						// records the folder once.
						deletionProhibitedDueToBeingACopyHavingNewFiles.add(node);
						foldersRequiredToContainRequiredFolders.addAll(node.getAllAncestors());
						break;
					}
				}
			}
		}

		// A folder that keeps a child of its own stays in that category and is not also listed as
		// a container.
		foldersRequiredToContainRequiredFolders.removeAll(deletionProhibitedDueToBeingACopyHavingNewFiles);

		preventFolderDeletion.addAll(deletionProhibitedDueToBeingACopyHavingNewFiles);
		preventFolderDeletion.addAll(foldersRequiredToContainRequiredFolders);

		// Only containers that were actually scheduled for deletion are reported as blocked by a
		// child; the others are still in preventFolderDeletion, where removing them later does
		// nothing.
		for (Node requiredNode : foldersRequiredToContainRequiredFolders) {
			if (nodesToDelete.containsKey(requiredNode.getId())) {
				deletionProhibitedDueToHavingAChildThatCannotBeDeleted.add(requiredNode);
			}
		}

		for (Node node : deletionProhibitedDueToBeingACopyHavingNewFiles) {
			List<Node> additionHistory = node.getAdditionHistory();
			for (Node source : additionHistory) {
				// Every earlier entry in a kept folder's addition history that is scheduled for
				// deletion is blocked as well, with its ancestors; the folder itself is skipped.
				if (!node.equals(source)) {
					if (nodesToDelete.containsKey(source.getId())) {
						deletionProhibitedDueToHavingCopyWithNewFiles.add(source);
						// Ancestors of a blocked history entry are blocked too, but only those
						// scheduled for deletion.
						for (Node ancestor : source.getAllAncestors()) {
							if (nodesToDelete.containsKey(ancestor.getId())) {
								deletionProhibitedDueToHavingAChildThatCannotBeDeleted.add(ancestor);
							}
						}
					}
				}
			}
		}
		preventFolderDeletion.addAll(deletionProhibitedDueToHavingCopyWithNewFiles);
		preventFolderDeletion.addAll(deletionProhibitedDueToHavingAChildThatCannotBeDeleted);

		// A node blocked both as a history entry and as a container is reported only under the
		// history reason; it was already added to preventFolderDeletion above.
		deletionProhibitedDueToHavingAChildThatCannotBeDeleted.removeAll(deletionProhibitedDueToHavingCopyWithNewFiles);

		// Blocked folders are removed from nodesToDelete and, in analysis mode, from
		// clonesSelected as well, so the reported clones match what will really be deleted.
		for (Node preventedDeleteFolderNode : preventFolderDeletion) {
			nodesToDelete.remove(preventedDeleteFolderNode.getId());
			if (getAnalysis) {
				clonesSelected.remove(preventedDeleteFolderNode);
			}
		}
		if (getAnalysis) {
			childrenSelected.removeAll(deletionProhibitedDueToHavingCopyWithNewFiles);
			ancestorsSelected.removeAll(deletionProhibitedDueToHavingCopyWithNewFiles);
			clonesSelected.removeAll(deletionProhibitedDueToHavingCopyWithNewFiles);
			clonesSelected.removeAll(deletionProhibitedDueToHavingAChildThatCannotBeDeleted);
		}

		// Flags a selected node whose original addition survives, when that addition is a
		// different node and not ROOT. Example: n was added by copying o; if o stays outside
		// nodesToDelete, n is flagged.
		for (Node node : selectedNodesWithAllChildren.valueCollection()) {
			Node originalAddition = node.getOriginalAddition();
			if (!nodesToDelete.containsKey(originalAddition.getId())) {
				if (node.getId() != originalAddition.getId() &&
						originalAddition.getKind() != NodeKind.ROOT) {
					nodesWithAncestorsAlive.add(node);
				}
			}
		}

		// Lists deletion-scheduled parents of flagged nodes that are not flagged themselves.
		for (Node node : nodesWithAncestorsAlive) {
			List<Node> parents = node.getParents();
			for (Node ancestor : parents) {
				if (!nodesWithAncestorsAlive.contains(ancestor)) {
					if (nodesToDelete.containsKey(ancestor.getId())) {
						parentsOfNodesWithAncestorsAlive.add(ancestor);
					}
				}
			}
		}

		// Only the deletion result carries selectedNodesWithAllChildren; the inclusion-only slots
		// are null.
		return new SelectionResult(checkedNodes, nodesToDelete, selectedNodesWithAllChildren, childrenSelected, ancestorsSelected,
				clonesSelected, null, deletionProhibitedDueToHavingCopyWithNewFiles, deletionProhibitedDueToHavingAChildThatCannotBeDeleted, deletionProhibitedDueToBeingACopyHavingNewFiles,
				null, selectFromReason, selectedFromNode, nodesWithAncestorsAlive, parentsOfNodesWithAncestorsAlive);
	}

	/**
	 * Overwrites existing entries by id and records nothing.
	 */
	private static void putNodes(TIntObjectHashMap<Node> nodes, Collection<Node> nodesToAdd) {
		for (Node node : nodesToAdd) {
			nodes.put(node.getId(), node);
		}
	}

	// Adds the nodes to the map and records in nodesAddedToMap those that were new and not checked.
	private static void putNewNodes(TIntObjectHashMap<Node> nodes, Collection<Node> nodesToAdd, TreeSet<Node> nodesAddedToMap, TIntObjectHashMap<Node> nodesAlreadyContained) {
		for (Node node : nodesToAdd) {
			// Trove's put returns the previous value, so a null return means the id was new; only
			// such new, unchecked nodes are recorded.
			Node put = nodes.put(node.getId(), node);
			if (nodesAddedToMap != null) {
				if (put == null) {
					if (!nodesAlreadyContained.containsKey(node.getId())) {
						nodesAddedToMap.add(node);
					}
				}
			}
		}
	}

}
