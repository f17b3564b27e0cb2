package com.gartetro.svn.tool.model.projects;

import com.gartetro.svn.tool.model.Node;
import com.gartetro.svn.tool.model.SelectionReason;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The outcome of a selection analysis: the nodes to include, or to delete, and, when the analysis
 * was asked for, which nodes were selected for which reason. Sets that were not asked for are null.
 */
public class SelectionResult {
	private final TIntObjectHashMap<Node> nodesToInclude;
	private final TIntObjectHashMap<SelectionReason> selectFromReason;
	private final TIntObjectHashMap<Node> selectedFromNode;
	private final List<TreeSet<Node>> analysisSets;

	public SelectionResult(TIntObjectHashMap<Node> checkedNodes, TIntObjectHashMap<Node> nodesToInclude, TIntObjectHashMap<Node> selectedNodesWithAllChildren,
			TreeSet<Node> childrenSelected, TreeSet<Node> ancestorsSelected, TreeSet<Node> clonesSelected, TreeSet<Node> requiredFoldersSelected,
			TreeSet<Node> deletionProhibitedDueToHavingCopyWithNewFiles, TreeSet<Node> deletionProhibitedDueToHavingAChildThatCannotBeDeleted,
			TreeSet<Node> deletionProhibitedDueToBeingACopyHavingNewFiles, TreeSet<Node> nodesWithUnselectedClones,
			TIntObjectHashMap<SelectionReason> selectFromReason, TIntObjectHashMap<Node> selectedFromNode, TreeSet<Node> nodesWithAncestorsAlive,
			TreeSet<Node> parentsOfNodes) {
		this.nodesToInclude = nodesToInclude;
		this.selectFromReason = selectFromReason;
		this.selectedFromNode = selectedFromNode;
		this.analysisSets = Arrays.asList(childrenSelected, ancestorsSelected, clonesSelected, requiredFoldersSelected,
				deletionProhibitedDueToHavingCopyWithNewFiles, deletionProhibitedDueToHavingAChildThatCannotBeDeleted,
				deletionProhibitedDueToBeingACopyHavingNewFiles, nodesWithUnselectedClones, nodesWithAncestorsAlive, parentsOfNodes);
	}

	/**
	 * @return the nodes to include, or to delete, by id
	 */
	public TIntObjectHashMap<Node> getNodesToInclude() {
		return nodesToInclude;
	}

	/**
	 * Leaves in this result only what is not in the result before it
	 */
	public void diffFrom(SelectionResult before) {
		for (int id : before.nodesToInclude.keys()) {
			nodesToInclude.remove(id);
			selectFromReason.remove(id);
			selectedFromNode.remove(id);
		}
		for (int i = 0; i < analysisSets.size(); i++) {
			if (analysisSets.get(i) != null && before.analysisSets.get(i) != null) {
				analysisSets.get(i).removeAll(before.analysisSets.get(i));
			}
		}
	}
}
