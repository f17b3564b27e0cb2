/*
 * Checks how a copied folder in the sample tree can be browsed without being expanded. Looking it
 * up by path turns the copy and its ancestors into real nodes that keep the ids the copy handed
 * out. A copy of a copy reads its source at the copied revision. The helpers flatten child lists
 * into strings or paths, so each check is one list comparison.
 */
package com.gartetro.svn.tool.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gartetro.svn.tool.model.projects.TreeFixtures;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NodeCopyTest {
	/**
	 * Describes each child alive at the revision as name@offset#delta, where delta is the child's
	 * id minus the parent's id, so offsets and id layout are checked together.
	 */
	private static List<String> offsets(Node node, long atRevision) {
		List<String> offsets = new ArrayList<String>();
		for (NodeOffset<Node, Integer> child : node.getNodeOffsetsAt(atRevision)) {
			offsets.add(child.getNode().getName() + "@" + child.getOffset() + "#" + (child.getNode().getId() - node.getId()));
		}
		return offsets;
	}

	@Test
	public void copyIsBrowsedLazilyAndMaterialisedWithItsIds() {
		RepositoryTree tree = TreeFixtures.createSampleTree();
		// /folder11copy was copied in 68 from /folder11 at 67: folder11under holds child11, child11b
		// and child11c, which holds grandchild
		NodeCopy copy = (NodeCopy) tree.getNewRoot().getChild("folder11copy");
		// Six is the span of ids used below: the copy takes its own id, folder11under takes plus
		// one, child11 to child11c take plus two to four, and grandchild takes plus five.
		assertEquals(6, copy.getNodeCountAt(67));
		assertNull(copy.getChildAt("folder11under", 67));
		Node under = copy.getChildAt("folder11under", 100);
		assertEquals("/folder11copy/folder11under", under.getPath());
		assertEquals(List.of("child11@1#1", "child11b@2#2", "child11c@3#3"), offsets(under, 68));
		assertEquals(5, under.getNodeCountAt(68));
		int grandchildId = under.getChild("child11c").getChild("grandchild").getId();
		assertEquals(copy.getId() + 5, grandchildId);

		Node child11c = tree.getNewNode("/folder11copy/folder11under/child11c");
		// Unlike getChild, getNewNode replaces the lazy nodes on its way with RealNode instances.
		// The checks below show the replacement keeps every id and reaches up to folder11copy.
		assertTrue(child11c instanceof RealNode);
		assertEquals(grandchildId, child11c.getChild("grandchild").getId());
		assertSame(child11c, Node.findById(copy.getId() + 4));
		assertTrue(tree.getNewRoot().getChild("folder11copy") instanceof RealNode);
		child11c.addChild(new RealNode("added", NodeKind.FILE), 70);

		assertEquals(List.of("/folder11copy/folder11under/child11c/added", "/folder11copy/folder11under/child11c/grandchild"),
				pathsOf(child11c.getNodesAt(70)));
		Node source = tree.getNewNode("/folder11/folder11under/child11c");
		assertEquals(List.of("/folder11/folder11under/child11c/grandchild"), pathsOf(source.getNodesAt(70)));
		assertTrue(source.getClones().contains(child11c));
	}

	@Test
	public void copyOfACopyReadsItsSourceAtTheCopiedRevision() {
		RepositoryTree tree = TreeFixtures.createSampleTree();
		Node folder9copy = tree.getNewRoot().getChild("branches").getChild("folder9copy");
		assertEquals(List.of("/branches/folder9copy/child9", "/branches/folder9copy/child9b"), pathsOf(folder9copy.getNodesAt(63)));
		Node child9b = folder9copy.getChild("child9b");
		assertEquals(List.of("/branches/folder9copy/child9b", "/branches/folder9/child9b", "/folder9/child9b"), pathsOf(child9b.getAdditionHistory()));
		assertEquals(folder9copy.getId() + 2, child9b.getId());
		// The copies of a node under a copy of its folder are its clones
		List<Node> clones = tree.getNewNode("/folder9/child9b").getClones();
		// Clones go one step only: the source lists the first copy, and the copy of that copy is
		// listed by the first copy, not by the source.
		assertEquals(List.of("/branches/folder9/child9b"), pathsOf(clones));
		assertEquals(List.of("/branches/folder9copy/child9b"), pathsOf(clones.get(0).getClones()));
	}

	private static List<String> pathsOf(Iterable<Node> nodes) {
		List<String> paths = new ArrayList<String>();
		for (Node node : nodes) {
			paths.add(node.getPath());
		}
		return paths;
	}
}
