/*
 * Runs the selection analysis on the sample tree and compares the chosen nodes as sorted path
 * sets. The inclusion tests check that history, ancestors and copies come along. The deletion
 * tests check which clones go with a deleted folder, and which folders must stay because a copy of
 * them gained files.
 */
package com.gartetro.svn.tool.model.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartetro.svn.tool.model.Node;
import com.gartetro.svn.tool.model.RepositoryTree;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class SelectionAnalyzerTest {
	private final RepositoryTree tree = TreeFixtures.createSampleTree();

	/** Looks the node up without turning copies into real nodes */
	private Node node(String path) {
		Node node = tree.getNewRoot();
		for (String name : path.substring(1).split("/")) {
			node = node.getChild(name);
		}
		return node;
	}

	/**
	 * Builds the id-keyed map the analyzer takes as its checked nodes; a path given twice just
	 * puts the same entry again.
	 */
	private TIntObjectHashMap<Node> nodes(String... paths) {
		TIntObjectHashMap<Node> nodes = new TIntObjectHashMap<Node>();
		for (String path : paths) {
			nodes.put(node(path).getId(), node(path));
		}
		return nodes;
	}

	/**
	 * A sorted set, so comparisons ignore map order and each path counts once.
	 */
	private static Set<String> paths(TIntObjectHashMap<Node> nodes) {
		Set<String> paths = new TreeSet<String>();
		for (Node node : nodes.valueCollection()) {
			paths.add(node.getPath());
		}
		return paths;
	}

	@Test
	public void inclusionBringsHistoryAncestorsAndCopiedChildren() {
		Set<String> all = Set.of("/", "/branches", "/branches/folder9", "/branches/folder9/child9", "/branches/folder9/child9b",
				"/branches/folder9copy", "/branches/folder9copy/child9", "/branches/folder9copy/child9b", "/folder9", "/folder9/child9",
				"/folder9/child9b");
		assertEquals(all, paths(SelectionAnalyzer.collectIncludedNodes(nodes("/branches/folder9copy"))));
		// Checking a file plus a child of the copy reaches the same eleven paths as checking the
		// whole copy. History links /branches/folder9copy/child9 back to /folder9/child9, each
		// node's ancestors come along, and the copies of the included /folder9/child9b come with
		// it.
		assertEquals(all, paths(SelectionAnalyzer.collectIncludedNodes(nodes("/folder9/child9b", "/branches/folder9copy/child9"))));

		TIntObjectHashMap<Node> checked = nodes("/folder9/child9b");
		Node extra = node("/branches/folder9copy/child9");
		// analyzeAddition returns only what extra adds, so the paths the checked file already
		// brings (the root, /folder9 and the file itself) are removed from the expected set.
		SelectionResult added = SelectionAnalyzer.analyzeAddition(checked, extra);
		Set<String> addedByExtra = new TreeSet<String>(all);
		addedByExtra.removeAll(Set.of("/", "/folder9", "/folder9/child9b"));
		assertEquals(addedByExtra, paths(added.getNodesToInclude()));
		// The call also puts extra into the caller's checked map.
		assertTrue(checked.containsKey(extra.getId()));
	}

	@Test
	public void copiedChildComesOnlyWithItsIncludedSource() {
		// /folder9/child9b is not included, so neither copy of it is
		assertEquals(Set.of("/", "/branches", "/branches/folder9", "/branches/folder9/child9", "/branches/folder9copy",
				"/branches/folder9copy/child9", "/folder9", "/folder9/child9"),
				paths(SelectionAnalyzer.collectIncludedNodes(nodes("/branches/folder9copy/child9"))));
	}

	@Test
	public void deletionTakesClonesAndKeepsFoldersWithNewFiles() {
		// folder5_copy holds child5c, which is not a copy, so it and its source /folder5 stay;
		// folder5_copy2 is a plain copy
		Set<String> deleted = Set.of("/folder5/child5", "/folder5/child5b", "/folder6_copy/folder5_copy/child5",
				"/folder6_copy/folder5_copy/child5b", "/folder6_copy/folder5_copy2", "/folder6_copy/folder5_copy2/child5",
				"/folder6_copy/folder5_copy2/child5b");
		assertEquals(deleted, paths(SelectionAnalyzer.analyzeDeletion(nodes("/folder5"), false).getNodesToInclude()));

		// Adding child5c lifts what kept its folder and source alive, so the result holds only
		// what that one node adds: the file itself, folder5_copy and /folder5.
		SelectionResult extra = SelectionAnalyzer.analyzeDeletionOfNode(nodes("/folder5"), node("/folder6_copy/folder5_copy/child5c"));
		assertEquals(Set.of("/folder5", "/folder6_copy/folder5_copy", "/folder6_copy/folder5_copy/child5c"), paths(extra.getNodesToInclude()));

		// /folder8copy gained folder7copy, so its source /folder8prntCpy/folder8 stays, and with it its folder
		assertEquals(Set.of("/folder8copy/file8", "/folder8copy3/folder8prntCpy_folder8", "/folder8copy3/folder8prntCpy_folder8/file8",
				"/folder8prntCpy/child8", "/folder8prntCpy/folder8/file8", "/folder8prntCpy_folder8_copy", "/folder8prntCpy_folder8_copy/file8"),
				paths(SelectionAnalyzer.analyzeDeletion(nodes("/folder8prntCpy"), false).getNodesToInclude()));
	}

	@Test
	public void deletionTakesCopiesMadeFromInsideAnUnchangedCopy() {
		// /folder17/child1 was copied from /folder18/folder1/child1, which lies in an unchanged copy
		assertEquals(Set.of("/folder18", "/folder18/folder1", "/folder18/folder1/child1", "/folder18/folder1/child2", "/folder17/child1"),
				paths(SelectionAnalyzer.analyzeDeletion(nodes("/folder18"), false).getNodesToInclude()));
	}

	@Test
	public void selectedAncestorOfAKeptFolderIsKept() {
		// /folder6_copy is a clone of /folder6, but it holds folder5_copy, which is kept
		Set<String> deleted = paths(SelectionAnalyzer.analyzeDeletion(nodes("/folder5", "/folder6"), true).getNodesToInclude());
		assertTrue(deleted.containsAll(Set.of("/folder6", "/folder6/child6", "/folder6_copy/child6")));
		assertTrue(!deleted.contains("/folder6_copy") && !deleted.contains("/folder6_copy/folder5_copy"));
	}
}
