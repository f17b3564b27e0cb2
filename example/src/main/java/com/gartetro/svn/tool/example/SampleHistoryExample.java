/*
 * Runs four separate demonstrations on the library and prints each result to standard output. It
 * lists what lies under a copied folder at two revisions, collects the nodes included with one
 * checked folder, renumbers a mergeinfo value, and finally builds an extension registry from a
 * plugin.xml resource so an E4 context can inject the edition provider. Only the first two steps
 * read the tree built at the start.
 */
package com.gartetro.svn.tool.example;

import com.gartetro.svn.tool.model.Node;
import com.gartetro.svn.tool.model.RepositoryTree;
import com.gartetro.svn.tool.model.projects.SelectionAnalyzer;
import com.gartetro.svn.tool.model.projects.TreeFixtures;
import com.gartetro.svn.tool.model.utils.EditionSpecificsProvider;
import com.gartetro.svn.tool.model.utils.MergeInfoAdjuster;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Runs the library on its sample history: browses a copied folder, analyses an inclusion,
 * renumbers a mergeinfo value and creates the edition provider in an E4 host.
 */
public class SampleHistoryExample {
	public static void main(String[] args) throws Exception {
		RepositoryTree tree = TreeFixtures.createSampleTree();

		// /folder12copy was copied in 73; childDir1 was added to it in 74
		for (long revision : new long[] { 73, 74 }) {
			// getChildAt picks the folder alive at each revision, and pathsBelow lists only nodes
			// alive at that same revision, so the two lines differ by what revision 74 added.
			Node copied = tree.getNewRoot().getChildAt("folder12copy", revision);
			System.out.println("/folder12copy at revision " + revision + ": " + pathsBelow(copied, "", revision, new ArrayList<String>()));
		}

		Node checked = tree.getNewRoot().getChild("branches").getChild("folder9copy");
		TIntObjectHashMap<Node> checkedNodes = new TIntObjectHashMap<Node>();
		checkedNodes.put(checked.getId(), checked);
		TreeSet<String> included = new TreeSet<String>();
		// The TreeSet sorts the included paths and drops repeats before printing.
		for (Node node : SelectionAnalyzer.collectIncludedNodes(checkedNodes).valueCollection()) {
			included.add(node.getPath());
		}
		System.out.println("Included with " + checked.getPath() + ": " + included);

		// Revisions 4 and 8 were filtered out, so the later ones move down
		HashMap<Long, Long> renumbered = new HashMap<Long, Long>();
		for (long revision = 0; revision <= 10; revision++) {
			// Revision 3 stays 3, 5 becomes 4 and 9 becomes 7; the removed 4 and 8 still get
			// entries, mapping to 3 and 6.
			renumbered.put(revision, revision - (revision >= 8 ? 2 : revision >= 4 ? 1 : 0));
		}
		String mergeInfo = "/trunk:3-7,9*\n/branches/b:5";
		// The lambda answers false for every call; newlines become spaces so both mergeinfo lines
		// print on one output line.
		System.out.println("Renumbered mergeinfo: " + MergeInfoAdjuster.formatMergeInfo(MergeInfoAdjuster.adjustMergeInfo(mergeInfo,
				renumbered, (source, ranges) -> false, 10, true, false, false)).replace("\n", " "));

		Object masterToken = new Object();
		// addContribution below is given this same masterToken.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, masterToken, new Object());
		try (InputStream pluginXml = SampleHistoryExample.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(pluginXml, ContributorFactorySimple.createContributor("com.gartetro.svn.tool.subdivision"), false,
					"example", null, masterToken);
		}
		IEclipseContext context = EclipseContextFactory.create();
		// make resolves its injections from this context, so the registry must be set before it is
		// called.
		context.set(IExtensionRegistry.class, registry);
		EditionSpecificsProvider edition = ContextInjectionFactory.make(EditionSpecificsProvider.class, context);
		System.out.println("Edition: " + edition.getEditionName() + (edition.isLimitedEdition() ? " (limited)" : ""));
	}

	private static List<String> pathsBelow(Node folder, String path, long revision, List<String> paths) {
		// Each child is added before its own subtree, with path carrying the names above it, so a
		// child x of childDir1 appears as childDir1/x.
		for (Node child : folder.getNodesAt(revision)) {
			paths.add(path + child.getName());
			pathsBelow(child, path + child.getName() + "/", revision, paths);
		}
		return paths;
	}
}
