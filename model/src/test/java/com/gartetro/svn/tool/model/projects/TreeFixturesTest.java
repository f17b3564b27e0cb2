/*
 * Builds the fixture trees and walks revisions through both the old RepoNode model and the new
 * Node model, failing as soon as the two list different paths. The helpers turn a revision into an
 * ordered path list and cut it down to what lies under a folder. The tests then check chosen
 * folders at chosen revisions.
 */
package com.gartetro.svn.tool.model.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartetro.svn.tool.model.Node;
import com.gartetro.svn.tool.model.RepoNode;
import com.gartetro.svn.tool.model.RepositoryTree;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TreeFixturesTest {
	/**
	 * Each of these is checked together with the revision just before it.
	 */
	private static final long[] TC_REVISIONS = { 19000, 19001, 19490, 26223, 26717, 28149, 28155, 29471, 29496, 29518, 29519, 29520,
			29606, 30039, 30073, 39861, 39862, 44122, 46297, 46300, 51695, 51696, 86202, 87103, 87105, 92965, 92966, 94065, 94066,
			98178, 98179, 121668, 121669, 123444, 123445, 156359, 156360 };

	/** The paths alive at the revision in the old model, children by name */
	static List<String> oldPaths(RepoNode node, String path, long atRevision, List<String> paths) {
		for (RepoNode child : node.getChildrenAt(atRevision)) {
			paths.add(path + "/" + child.getName());
			oldPaths(child, path + "/" + child.getName(), atRevision, paths);
		}
		return paths;
	}

	/** The paths alive at the revision in the new model, children by name */
	static List<String> newPaths(Node node, String path, long atRevision, List<String> paths) {
		for (Node child : node.getNodesAt(atRevision)) {
			paths.add(path + "/" + child.getName());
			newPaths(child, path + "/" + child.getName(), atRevision, paths);
		}
		return paths;
	}

	static List<String> paths(RepositoryTree tree, long atRevision) {
		List<String> paths = newPaths(tree.getNewRoot(), "", atRevision, new ArrayList<String>());
		// The lists are compared in order, so both models must give children in the same order;
		// the message names the revision that failed.
		assertEquals("revision " + atRevision, oldPaths(tree.getRoot(), "", atRevision, new ArrayList<String>()), paths);
		return paths;
	}

	static List<String> under(RepositoryTree tree, String folder, long atRevision) {
		List<String> paths = new ArrayList<String>();
		for (String path : paths(tree, atRevision)) {
			// The trailing slash keeps the folder itself out, along with siblings that merely
			// share its name as a prefix; for example, folder /folder14 turns
			// /folder14/child1/file1 into child1/file1.
			if (path.startsWith(folder + "/")) {
				paths.add(path.substring(folder.length() + 1));
			}
		}
		return paths;
	}

	@Test
	public void bothModelsHoldTheSampleHistory() {
		RepositoryTree tree = TreeFixtures.createSampleTree();
		// paths asserts on its own, so calling it for each revision is the whole check.
		for (long revision = 0; revision <= 510; revision++) {
			paths(tree, revision);
		}
		for (long revision : TC_REVISIONS) {
			paths(tree, revision - 1);
			paths(tree, revision);
		}
		assertEquals(List.of("child1"), under(tree, "/branches/folder1from7", 31));
		assertEquals(List.of(), under(tree, "/branches/folder1", 30));
		assertEquals(List.of("file12.txt", "file12b.txt", "file12c.txt"), under(tree, "/folder12copy3/folder12child/folder12copy4/folder12child", 78));
		assertEquals(List.of("child5", "child5b", "child5c"), under(tree, "/folder6_copy/folder5_copy", 44));
		assertEquals(List.of("child5", "child5b"), under(tree, "/folder6_copy/folder5_copy2", 44));
		assertEquals(List.of("tags", "tags/tag1", "tags/tag1/tags"), under(tree, "/recursive_copy/tags/tag2", 503));
		// Four branches live at 156359 and only MAGNET_3_3 at 156360, so three are gone one
		// revision later.
		assertEquals(List.of("MAGNET_3_1", "MAGNET_3_2", "MAGNET_3_2_1", "MAGNET_3_3"), directChildren(tree, "/tc/apps/MagnetField/branches", 156359));
		assertEquals(List.of("MAGNET_3_3"), directChildren(tree, "/tc/apps/MagnetField/branches", 156360));
		// getCopiedFrom on a file inside a copied folder points at the matching file in the
		// source, not at the source folder.
		assertEquals("/folder15/child15/file15.txt", tree.getNewNode("/tags/folder15/child15/file15.txt").getCopiedFrom().getPath());
	}

	@Test
	public void bothModelsHoldTheTrunkBranchHistory() {
		RepositoryTree tree = TreeFixtures.createTrunkBranchTree();
		for (long revision = 0; revision <= 17; revision++) {
			paths(tree, revision);
		}
		assertEquals(List.of("folder1"), under(tree, "/trunkbranch", 16));
	}

	@Test
	public void nodesLiveFromTheirAdditionUntilTheirDeletion() {
		RepositoryTree tree = TreeFixtures.createSampleTree();
		assertTrue(paths(tree, 14).contains("/folder2/child2"));
		assertFalse(paths(tree, 15).contains("/folder2"));
		// child1 is alive only at revisions 6 and 7: it appears in 6 and is gone by 8.
		assertEquals(List.of(false, true, true, false), List.of(paths(tree, 5).contains("/folder1/child1"), paths(tree, 6).contains("/folder1/child1"),
				paths(tree, 7).contains("/folder1/child1"), paths(tree, 8).contains("/folder1/child1")));
		// child1 copied in 93 is deleted in 93 and a new child1 is added in 93
		assertEquals(List.of("child1", "child1/file1b"), under(tree, "/branches/folder14copy", 93));
		assertEquals(List.of("child1", "child1/file1"), under(tree, "/folder14", 93));
	}

	/**
	 * Keeps only the entries from under that hold no slash, which are the folder's own children.
	 */
	private static List<String> directChildren(RepositoryTree tree, String folder, long atRevision) {
		List<String> children = new ArrayList<String>();
		for (String path : under(tree, folder, atRevision)) {
			if (!path.contains("/")) {
				children.add(path);
			}
		}
		return children;
	}
}
