/*
 * Builds sample repository histories as RepositoryTree objects, each recorded twice in the same
 * tree. One copy uses RepoNode objects through addChild and deleteChild and the tree's copy,
 * delete and create calls. The other uses Node objects, created as RealNode, through the parallel
 * copyNew, deleteNew and createNew calls. Each create method resets both node classes, makes a new
 * tree, takes its two roots and hands them to a pair of populate methods that replay the same
 * names, kinds, paths and revision numbers. Call order inside a populate method matters, because
 * later steps look up nodes by path with getNode or getNewNode and add children to what those
 * return, so those paths must come from earlier steps.
 */
package com.gartetro.svn.tool.model.projects;

import com.gartetro.svn.tool.model.Node;
import com.gartetro.svn.tool.model.NodeKind;
import com.gartetro.svn.tool.model.RealNode;
import com.gartetro.svn.tool.model.RepoNode;
import com.gartetro.svn.tool.model.RepositoryTree;

/**
 * Utility class that builds sample repository trees. Any method here that returns a
 * {@link RepositoryTree} returns a fresh instance every time it's called.
 */
public class TreeFixtures {
    /**
     * Creates a sample repository tree. The same history is built both in the
     * {@link RepoNode} model and in the {@link Node} model of the tree.
     * 
     * @return a new sample repository tree
     */
    public static RepositoryTree createSampleTree() {
        // Both static resets come before the new tree and its roots are obtained, so whatever
        // static state they clear is cleared before this fixture creates a single node.
        RepoNode.reset();
        Node.reset();
        // One tree object serves both models. Its RepoNode root is filled through copy, delete,
        // create and getNode, and its Node root through copyNew, deleteNew, createNew and
        // getNewNode.
        RepositoryTree tree = new RepositoryTree();
        RepoNode root = tree.getRoot();
        Node rootNew = tree.getNewRoot();
        // The RepoNode history is built completely before the Node history starts. Each pass
        // creates its own node objects, so the two histories share only the tree they are written
        // into.
        populateSampleTree(tree, root);
        populateSampleTreeEntries(tree, rootNew);
        return tree;
    }

    /**
     * Creates a repository tree with
     * <ul>
     * <li>folder1 added at revision 5, child1 added at 6 and deleted at 8</li>
     * <li>folder2 added at revision 10, child2 added at 12, folder2 deleted at 15</li>
     * <li>the root at revision 15 copied to /trunkbranch at revision 16</li>
     * </ul>
     * The same history is built both in the {@link RepoNode} model and in the
     * {@link Node} model of the tree.
     */
    public static RepositoryTree createTrunkBranchTree() {
        // Same sequence as createSampleTree: reset both node classes, then make the tree and fill
        // both of its roots with the short history, RepoNode model first.
        RepoNode.reset();
        Node.reset();

        RepositoryTree tree = new RepositoryTree();
        RepoNode root = tree.getRoot();
        Node rootNew = tree.getNewRoot();
        populateTrunkBranchTree(tree, root);
        populateTrunkBranchTreeEntries(tree, rootNew);
        return tree;
    }

    /**
     * Builds the sample history of {@link #createSampleTree()} in the {@link RepoNode} model.
     */
    public static void populateSampleTree(RepositoryTree tree, RepoNode root) {
        // By this history child1 exists only at revisions 6 and 7, since it is added at 6 and
        // removed at 8. The branch copies further down depend on that window.
        RepoNode folder1 = new RepoNode("folder1", NodeKind.DIRECTORY);
        root.addChild(folder1, 5);
        folder1.addChild(new RepoNode("child1", NodeKind.FILE), 6);
        folder1.deleteChild("child1", 8);

        // folder2 lives from revision 10 up to 15 and gains child2 at 12. It is removed through
        // its parent with root.deleteChild, by name, rather than through the tree's path-based
        // delete.
        RepoNode folder2 = new RepoNode("folder2", NodeKind.DIRECTORY);
        root.addChild(folder2, 10);
        folder2.addChild(new RepoNode("child2", NodeKind.FILE), 12);
        root.deleteChild("folder2", 15);

        // Both files of folder3 are added in the same revision 22, so any copy taken from revision
        // 22 onward includes both.
        RepoNode folder3 = new RepoNode("folder3", NodeKind.DIRECTORY);
        root.addChild(folder3, 20);
        folder3.addChild(new RepoNode("child3", NodeKind.FILE), 22);
        folder3.addChild(new RepoNode("child3b", NodeKind.FILE), 22);

        // folder4 never gets a child, so its copy at 35 is a copy of an empty directory.
        root.addChild(new RepoNode("folder4", NodeKind.DIRECTORY), 24);

        RepoNode branches = new RepoNode("branches", NodeKind.DIRECTORY);
        // branches is added at 25, which is also the source revision of the first copy below.
        // Every copy target in this group lies under /branches.
        root.addChild(branches, 25);
        // Arguments are source path, source revision, target path and target revision. Here
        // folder1 is taken at 25, after child1 was removed at 8, so the recorded source is an
        // empty folder1.
        tree.copy("/folder1", 25, "/branches/folder1", 30);
        // Same source path, but at revision 7. child1 was added at 6 and not removed until 8, so
        // this copy's source state still holds child1, unlike the copy made at 30.
        tree.copy("/folder1", 7, "/branches/folder1from7", 31);
        // folder2 was removed at 15, yet these copies at 32 and 33 still name it by path with
        // earlier source revisions. At 11 it exists without child2, which arrives at 12. At 13 it
        // exists with child2.
        tree.copy("/folder2", 11, "/branches/folder2from11", 32);
        tree.copy("/folder2", 13, "/branches/folder2from13", 33);
        
        // Source revisions 33 and 34 are later than the last change to folder3 (22) and folder4
        // (24), so these copy the final state of each.
        tree.copy("/folder3", 33, "/branches/folder3", 34);
        tree.copy("/folder4", 34, "/branches/folder4", 35);
        
        // "folder5" is not copied from folder6 yet
        RepoNode folder5 = new RepoNode("folder5", NodeKind.DIRECTORY);
        // child5 and child5b are added together at 41, so folder5 holds two files when it is
        // copied from revision 43.
        root.addChild(folder5, 40);
        RepoNode child5 = new RepoNode("child5", NodeKind.FILE);
        folder5.addChild(child5, 41);
        RepoNode child5b = new RepoNode("child5b", NodeKind.FILE);
        folder5.addChild(child5b, 41);
        
        // "folder6" is not copied from folder5 yet
        RepoNode folder6 = new RepoNode("folder6", NodeKind.DIRECTORY);
        root.addChild(folder6, 42);        
        RepoNode child6 = new RepoNode("child6", NodeKind.FILE);
        // child6 is added in revision 42, the same revision as folder6 itself and the source
        // revision of the copy that follows.
        folder6.addChild(child6, 42);

        // folder6 at 42, with child6, becomes /folder6_copy at 43. The next two copies then put
        // folder5 inside that copy, so their target lies in a directory that is itself a copy.
        tree.copy("/folder6", 42, "/folder6_copy", 43);
        tree.copy("/folder5", 43, "/folder6_copy/folder5_copy", 44);
        // The same source and source revision are copied twice, under different names, in one
        // target revision, 44.
        tree.copy("/folder5", 43, "/folder6_copy/folder5_copy2", 44);
        // getNode fetches the node created at the copy target. child5c is added to it at 44, the
        // copy's own revision. It goes only into folder5_copy, not into folder5_copy2 or the
        // original folder5.
        RepoNode folder5copy = tree.getNode("/folder6_copy/folder5_copy");
        RepoNode child5c = new RepoNode("child5c", NodeKind.FILE);
        folder5copy.addChild(child5c, 44);
        
        // start building folder8copy copies
        RepoNode folder7 = new RepoNode("folder7", NodeKind.DIRECTORY);
        root.addChild(folder7, 50);
        RepoNode child7 = new RepoNode("child7", NodeKind.FILE);
        // folder7 holds child7 from 51. It stays untouched until revision 55, when it is copied
        // into /folder8copy.
        folder7.addChild(child7, 51);
        
        RepoNode folder8prnt = new RepoNode("folder8prnt", NodeKind.DIRECTORY);
        root.addChild(folder8prnt, 52);
        RepoNode folder8prntChild8 = new RepoNode("child8", NodeKind.FILE);
        folder8prnt.addChild(folder8prntChild8, 52);
        
        // folder8prnt is copied at 53 while it holds child8, both added at 52. folder8 is then
        // created inside the copy, not inside folder8prnt, so folder8 exists only under
        // /folder8prntCpy.
        tree.copy("/folder8prnt", 52, "/folder8prntCpy", 53);
        RepoNode folder8prntCpy = tree.getNode("/folder8prntCpy");
        RepoNode folder8 = new RepoNode("folder8", NodeKind.DIRECTORY);
        // folder8 and file8 are both added at 54, which is the source revision of the copy of
        // folder8 to the root.
        folder8prntCpy.addChild(folder8, 54);
        RepoNode folder8_file8 = new RepoNode("file8", NodeKind.FILE);
        folder8.addChild(folder8_file8, 54);
        
        // now, copy folder8 to the root and folder7 into folder8copy
        tree.copy("/folder8prntCpy/folder8", 54, "/folder8copy", 55);
        // The target /folder8copy/folder7copy sits inside /folder8copy, which the previous copy
        // created at 55. Revision 55 is also folder7's source revision here, so the target
        // directory is a copy one revision old.
        tree.copy("/folder7", 55, "/folder8copy/folder7copy", 56);
        
        // end building folder8copy copies
        
        // folder9 is copied to /branches/folder9, which is copied again
        RepoNode folder9 = new RepoNode("folder9", NodeKind.DIRECTORY);
        // folder9 gets two files at 61, the source revision of the first copy in its chain.
        root.addChild(folder9, 60);
        RepoNode child9 = new RepoNode("child9", NodeKind.FILE);
        folder9.addChild(child9, 61);
        RepoNode child9b = new RepoNode("child9b", NodeKind.FILE);
        folder9.addChild(child9b, 61);
        
        // Two chained copies: /branches/folder9 is made at 62 from folder9 at 61. It is then
        // copied at 63 from its own creation revision 62, so the second copy's source is itself a
        // copy.
        tree.copy("/folder9",61, "/branches/folder9", 62);
        tree.copy("/branches/folder9", 62, "/branches/folder9copy", 63);
        
        // folder10copy is a copy of a nested structure
        RepoNode folder10 = new RepoNode("folder10", NodeKind.DIRECTORY);
        // folder10 nests two directory levels: folder10under at 66, then two files and the empty
        // directory child10c at 67. Copying folder10 from 67 therefore copies a subtree three
        // levels deep.
        root.addChild(folder10, 65);
        RepoNode folder10under = new RepoNode("folder10under", NodeKind.DIRECTORY);
        folder10.addChild(folder10under, 66);
        RepoNode child10 = new RepoNode("child10", NodeKind.FILE);
        folder10under.addChild(child10, 67);
        RepoNode child10b = new RepoNode("child10b", NodeKind.FILE);
        folder10under.addChild(child10b, 67);
        RepoNode child10c = new RepoNode("child10c", NodeKind.DIRECTORY);
        folder10under.addChild(child10c, 67);
        
        tree.copy("/folder10", 67, "/folder10copy", 68);
        
        // folder11copy is a copy of a nested structure
        RepoNode folder11 = new RepoNode("folder11", NodeKind.DIRECTORY);
        // folder11 reuses revisions 65 to 68, which folder10 already used, even though
        // folder10copy at 68 was recorded before these calls. It repeats folder10's shape and adds
        // one more level, the file grandchild inside child11c, before the copy at 68.
        root.addChild(folder11, 65);
        RepoNode folder11under = new RepoNode("folder11under", NodeKind.DIRECTORY);
        folder11.addChild(folder11under, 66);
        RepoNode child11 = new RepoNode("child11", NodeKind.FILE);
        folder11under.addChild(child11, 67);
        RepoNode child11b = new RepoNode("child11b", NodeKind.FILE);
        folder11under.addChild(child11b, 67);
        RepoNode child11c = new RepoNode("child11c", NodeKind.DIRECTORY);
        folder11under.addChild(child11c, 67);        
        
        RepoNode child11cChild = new RepoNode("grandchild", NodeKind.FILE);
        child11c.addChild(child11cChild, 67);
        
        tree.copy("/folder11", 67, "/folder11copy", 68);
        
        // folder12
        RepoNode folder12 = new RepoNode("folder12", NodeKind.DIRECTORY);
        // folder12 gets folder12child at 71 and file12.txt inside it at 72, so the copy from 72
        // includes both levels.
        root.addChild(folder12, 70);
        RepoNode folder12child = new RepoNode("folder12child", NodeKind.DIRECTORY);
        folder12.addChild(folder12child, 71);
        RepoNode folder12child_file12 = new RepoNode("file12.txt", NodeKind.FILE);
        folder12child.addChild(folder12child_file12, 72);
        
        // childDir1 is added to the copy at 74, after the copy was made, so only /folder12copy has
        // it, not /folder12.
        tree.copy("/folder12", 72, "/folder12copy", 73);
        RepoNode childDir1 = new RepoNode("childDir1", NodeKind.DIRECTORY);
        tree.getNode("/folder12copy").addChild(childDir1, 74);
        
        
        // begin folder12 multiple copy chain
        tree.copy("/folder12copy", 73, "/folder12copy2", 74);
        RepoNode folder12childCopyFile = new RepoNode("file12b.txt", NodeKind.FILE);
        // The source revision 73 comes before childDir1 was added at 74, so by this history
        // folder12copy2 is built without childDir1. file12b.txt is then added at 75 inside
        // folder12copy2's copied folder12child, and 75 is the source revision of the next copy, so
        // folder12copy3 includes it.
        tree.getNode("/folder12copy2/folder12child").addChild(folder12childCopyFile, 75);
        
        tree.copy("/folder12copy2", 75, "/folder12copy3", 76); 

        // Here the target lies inside the source. folder12copy3 at 76 is copied into its own
        // folder12child as folder12copy4 at 77. The file added at 78 is reached by a path through
        // the outer copy and then through the folder12child carried inside the inner copy.
        tree.copy("/folder12copy3", 76, "/folder12copy3/folder12child/folder12copy4", 77);
        RepoNode folder12childCopyFile2 = new RepoNode("file12c.txt", NodeKind.FILE);
        tree.getNode("/folder12copy3/folder12child/folder12copy4/folder12child").addChild(folder12childCopyFile2, 78);
        // end folder12 multiple copy chain

        // folder 14
        RepoNode folder14 = new RepoNode("folder14", NodeKind.DIRECTORY);
        // folder14 holds child1 from 91 and child1/file1 from 92. The copy is taken from 92, so
        // the copied child1 carries file1.
        root.addChild(folder14, 90);
        RepoNode folder14child1 = new RepoNode("child1", NodeKind.DIRECTORY);
        folder14.addChild(folder14child1, 91);
        RepoNode folder14child1File1 = new RepoNode("file1", NodeKind.FILE);
        folder14child1.addChild(folder14child1File1, 92);

        tree.copy("/folder14", 92, "/branches/folder14copy", 93);
        RepoNode branchesFolder14Copy = tree.getNode("/branches/folder14copy");
        // In the copy's own revision 93, child1 is removed and a new directory with the same name
        // is added, holding file1b. So at 93 the copied child1 is replaced by a new node rather
        // than kept.
        branchesFolder14Copy.deleteChild("child1", 93);
        RepoNode folder14child1b = new RepoNode("child1", NodeKind.DIRECTORY);
        branchesFolder14Copy.addChild(folder14child1b, 93);
        RepoNode folder14child1File1b = new RepoNode("file1b", NodeKind.FILE);
        folder14child1b.addChild(folder14child1File1b, 93);
        // end folder 14

        // folder 15        
        RepoNode tags = new RepoNode("tags", NodeKind.DIRECTORY);
        // tags is added at 100, long before folder15 appears at 147. It is the parent needed by
        // the tag copy at 151.
        root.addChild(tags, 100);

        RepoNode folder15 = new RepoNode("folder15", NodeKind.DIRECTORY);
        root.addChild(folder15, 147);
        RepoNode folder15child15 = new RepoNode("child15", NodeKind.DIRECTORY);
        folder15.addChild(folder15child15, 148);
        RepoNode folder15child15file15 = new RepoNode("file15.txt", NodeKind.FILE);
        folder15child15.addChild(folder15child15file15, 148);
        
        // folder15copy at 149 is taken from 148, when child15 and file15.txt were already present.
        tree.copy("/folder15", 148, "/folder15copy", 149);
        // The tag is assembled in revision 151 in three layers. First all of folder15 is copied
        // from 149. Then its child15 is removed and replaced by a copy from folder15copy. Then
        // that copy's file15.txt is removed and replaced by a copy from the original folder15.
        // Each layer removes by name and then copies to the same path in the same revision, so
        // each level of one path ends up with a different source.
        tree.copy("/folder15", 149, "/tags/folder15", 151);
        RepoNode tagsfolder15 = tree.getNode("/tags/folder15");
        tagsfolder15.deleteChild("child15", 151);
        tree.copy("/folder15copy/child15", 149, "/tags/folder15/child15", 151);
        RepoNode tagsfolder15child15 = tree.getNode("/tags/folder15/child15");
        tagsfolder15child15.deleteChild("file15.txt", 151);
        tree.copy("/folder15/child15/file15.txt", 149, "/tags/folder15/child15/file15.txt", 151);
        // end folder 15
        
        
        // folder 16
        RepoNode folder16 = new RepoNode("folder16", NodeKind.DIRECTORY);
        // folder16 and both of its files share revision 160, which is the source revision of the
        // copy at 161.
        root.addChild(folder16, 160);
        folder16.addChild(new RepoNode("child1.txt", NodeKind.FILE), 160);
        folder16.addChild(new RepoNode("child2.txt", NodeKind.FILE), 160);
        
        tree.copy("/folder16", 160, "/folder16copy", 161);
        RepoNode folder16copy = tree.getNode("/folder16copy");
        // Additions at 162 and 163 go only into /folder16copy. folder2.new and both of its
        // children are added in the same revision 163.
        folder16copy.addChild(new RepoNode("child3.new.txt", NodeKind.FILE), 162);
        RepoNode folder16copyNewFolder = new RepoNode ("folder2.new", NodeKind.DIRECTORY);
        folder16copy.addChild(folder16copyNewFolder, 163);
        folder16copyNewFolder.addChild(new RepoNode("child4.txt", NodeKind.FILE), 163);
        folder16copyNewFolder.addChild(new RepoNode("childfol", NodeKind.DIRECTORY), 163);
        // folder2.new, created inside a copy, is copied out to the root at 164, bringing
        // child4.txt and the empty childfol along.
        tree.copy("/folder16copy/folder2.new", 163, "/folder16copyfolder2", 164);
        RepoNode folder16copyfolder2 = tree.getNode("/folder16copyfolder2");
        folder16copyfolder2.addChild(new RepoNode("child5.new.txt", NodeKind.FILE), 165);
        // childfol is reached through the second copy. newfol is added below it and folfol below
        // newfol at 166, so these changes sit two levels under a copied directory.
        RepoNode childFol = tree.getNode("/folder16copyfolder2/childfol");
        RepoNode newfol = new RepoNode("newfol", NodeKind.DIRECTORY);
        childFol.addChild(newfol, 166);
        newfol.addChild(new RepoNode("folfol", NodeKind.DIRECTORY), 166);
        
        // folder 17
        RepoNode folder17 = new RepoNode("folder17", NodeKind.DIRECTORY);
        root.addChild(folder17, 170);
        

        // folder 18
        RepoNode folder18 = new RepoNode("folder18", NodeKind.DIRECTORY);
        // folder17 and folder18 are both added at 170, before folder17/folder1 is filled at 171
        // and 172.
        root.addChild(folder18, 170);

        RepoNode folder17folder1 = new RepoNode("folder1", NodeKind.DIRECTORY);
        folder17.addChild(folder17folder1, 171);
        folder17folder1.addChild(new RepoNode("child1", NodeKind.FILE), 172);
        folder17folder1.addChild(new RepoNode("child2", NodeKind.FILE), 172);
        
        // folder1, with child1 and child2, is copied from folder17 to folder18 at 173. At 174,
        // child1 of that copy is copied back into folder17 directly, one level above where it
        // started.
        tree.copy("/folder17/folder1", 172, "/folder18/folder1", 173);
        tree.copy("/folder18/folder1/child1", 173, "/folder17/child1", 174);
        // folder 17 and folder 18 are done
        
        RepoNode apps;
        { // tc structure
        	// apps is declared outside this block because the MagnetField block later adds to it.
        	// The other nodes made here are reached later only through tree paths.
        	RepoNode tc = new RepoNode("tc", NodeKind.DIRECTORY);
        	root.addChild(tc, 19000);
        	
        	// creating standard structure folders
        	RepoNode branchestc = new RepoNode("branches", NodeKind.DIRECTORY);
        	tc.addChild(branchestc, 19490);
        	
        	apps = new RepoNode("apps", NodeKind.DIRECTORY);
        	tc.addChild(apps, 26223);
        	
        	RepoNode trunk = new RepoNode("trunk", NodeKind.DIRECTORY);
        	// Calls here are not in ascending revision order: trunk is added at 19001 after
        	// branches (19490) and apps (26223) were already added.
        	tc.addChild(trunk, 19001);        	
        	
        	// tc/trunk/Installation
        	RepoNode trunkInstallation = new RepoNode("Installation", NodeKind.DIRECTORY);
        	// Installation, CabFiles, FC200_CENET, _old, Getac and their entries are all added in
        	// one revision, 26717.
        	trunk.addChild(trunkInstallation, 26717);
        	
        	// tc/trunk/Installation/CabFiles
        	RepoNode trunkInstallationCabFiles = new RepoNode("CabFiles", NodeKind.DIRECTORY);
        	trunkInstallation.addChild(trunkInstallationCabFiles, 26717);
        	
        	// tc/trunk/Installation/CabFiles/FC200_CENET
        	RepoNode trunkInstallationCabfilesFC200Cenet = new RepoNode("FC200_CENET", NodeKind.DIRECTORY);
        	trunkInstallationCabFiles.addChild(trunkInstallationCabfilesFC200Cenet, 26717);

        	// tc/trunk/Installation/CabFiles/_old - dummy folder
        	RepoNode trunkInstallationCabFiles_old = new RepoNode("_old", NodeKind.DIRECTORY);
        	trunkInstallationCabFiles.addChild(trunkInstallationCabFiles_old, 26717);
        	
        	// nodes in tc/trunk/Installation/CabFiles/FC200_CENET
        	RepoNode trunkInstallationFC200Cenet_FC200CENET = new RepoNode("_FC200CENET.bat", NodeKind.FILE);
        	trunkInstallationCabfilesFC200Cenet.addChild(trunkInstallationFC200Cenet_FC200CENET, 26717);
        	
        	RepoNode trunkInstallationCabFilesFC200Cenetcabwizddf = new RepoNode("cabwiz.ddf", NodeKind.FILE);
        	trunkInstallationCabfilesFC200Cenet.addChild(trunkInstallationCabFilesFC200Cenetcabwizddf, 26717);

        	// other nodes in tc/trunk/Installation/CabFiles/...
        	
        	// tc/trunk/Installation/CabFiles/Getac
        	RepoNode trunkInstallationCabfilesGetac = new RepoNode("Getac", NodeKind.DIRECTORY);
        	trunkInstallationCabFiles.addChild(trunkInstallationCabfilesGetac, 26717);
        	
        	// nodes in tc/trunk/Installation/CabFiles/Getac
        	RepoNode trunkInstallationCabfilesGetacSigntoolexer = new RepoNode("signtool.exe", NodeKind.DIRECTORY);
        	trunkInstallationCabfilesGetac.addChild(trunkInstallationCabfilesGetacSigntoolexer, 26717);
        }
        
        {
        	
        	// copy in trunk (28155) from the state before (28149), then delete the original
        	tree.copy("/tc/trunk/Installation/CabFiles/FC200_CENET/_FC200CENET.bat", 28149, "/tc/trunk/Installation/CabFiles/FC200_CENET/_FC200_CENET.bat", 28155);
        	// The copy and delete in revision 28155 together rename _FC200CENET.bat to
        	// _FC200_CENET.bat in the same directory. The source revision 28149 comes before the
        	// rename.
        	tree.delete("/tc/trunk/Installation/CabFiles/FC200_CENET/_FC200CENET.bat", 28155);
        	
        	// branch trunk at 29471 (branch created at 29496)
        	tree.copy("/tc/trunk", 29471, "/tc/branches/jsmith_MF-951", 29496);
        	// The branch was taken from trunk at 29471, before this removal at 29519. So by this
        	// history the branch still holds FC200_CENET, with the _FC200_CENET.bat renamed at
        	// 28155, until its own copy is removed at 29606. Trunk's FC200_CENET is then copied
        	// into _old from 29518, the last revision before the removal.
        	tree.delete("/tc/trunk/Installation/CabFiles/FC200_CENET", 29519);
        	
        	// node deleted in 29519, copied from 29518 into _old in 29520
        	tree.copy("/tc/trunk/Installation/CabFiles/FC200_CENET", 29518, "/tc/trunk/Installation/CabFiles/_old/FC200_CENET", 29520);

        	// delete FC200_CENET in the branch
        	tree.delete("/tc/branches/jsmith_MF-951/Installation/CabFiles/FC200_CENET", 29606);
        }
        {
        	// copy Getac to FC236
        	tree.copy("/tc/trunk/Installation/CabFiles/Getac", 30039, "/tc/trunk/Installation/CabFiles/FC236", 30073);
        }
        {	
        	// MagnetField at revision 39861
        	RepoNode appsMagnetField = new RepoNode("MagnetField", NodeKind.DIRECTORY);
        	// MagnetField is added to the apps node kept from the tc block at 39861. That revision
        	// is also the source revision of the trunk copy, so MagnetField and its branches exist
        	// before trunk moves in. Getac was copied to FC236 at 30073, so the moved trunk
        	// carries FC236 as well.
        	apps.addChild(appsMagnetField, 39861);
        	// branches inside MagnetField (39861)
        	RepoNode appsMagnetFieldBranches = new RepoNode("branches", NodeKind.DIRECTORY);
        	appsMagnetField.addChild(appsMagnetFieldBranches, 39861);
        	// copy the trunk, then delete the original
        	tree.copy("/tc/trunk", 39861, "/tc/apps/MagnetField/trunk", 39862);
        	// After trunk moves at 39862, later steps address trunk content through
        	// /tc/apps/MagnetField/trunk, as the FC236 copy from 46297 into _old at 46300 does.
        	// That copy puts a second entry into _old next to the FC200_CENET copy made at 29520.
        	tree.delete("/tc/trunk", 39862);
        	
        	// 'shelves' inside /tc/apps/MagnetField
        	RepoNode appsMagnetFieldshelves = new RepoNode("shelves", NodeKind.DIRECTORY);
        	appsMagnetField.addChild(appsMagnetFieldshelves, 44122);
        	
        	// copy FC236 into _old
        	tree.copy("/tc/apps/MagnetField/trunk/Installation/CabFiles/FC236", 46297, "/tc/apps/MagnetField/trunk/Installation/CabFiles/_old/FC236", 46300);
        	// copy of branches into shelves, then delete the original
        	tree.copy("/tc/branches", 51695, "/tc/apps/MagnetField/shelves/branches", 51696);
        	// /tc/branches, which holds the jsmith_MF-951 branch, is copied into shelves from
        	// 51695 and removed at 51696, the same move pattern used for trunk.
        	tree.delete("/tc/branches", 51696);
        	
        	// create the file common.miprops
        	tree.create("/tc/apps/MagnetField/trunk/Installation/common.miprops", NodeKind.FILE, 86202);

        	// move CabFiles into the new Legacy folder
        	tree.create("/tc/apps/MagnetField/trunk/Installation/Legacy", NodeKind.DIRECTORY, 87105);
        	// tree.create takes a full path, whereas earlier nodes were attached with addChild.
        	// Legacy is created, CabFiles is copied into it and the original CabFiles is removed,
        	// all at 87105, which moves CabFiles one level down within one revision. The copy's
        	// source revision is 87103, two below the target revision, not one.
        	tree.copy("/tc/apps/MagnetField/trunk/Installation/CabFiles", 87103, "/tc/apps/MagnetField/trunk/Installation/Legacy/CabFiles", 87105);
        	tree.delete("/tc/apps/MagnetField/trunk/Installation/CabFiles", 87105);
        	
        	// branch MAGNET_3_1 from trunk
        	tree.copy("/tc/apps/MagnetField/trunk", 92965, "/tc/apps/MagnetField/branches/MAGNET_3_1", 92966);
        	    		
        	// branch MAGNET_3_2 from MAGNET_3_1
        	tree.copy("/tc/apps/MagnetField/branches/MAGNET_3_1", 94065, "/tc/apps/MagnetField/branches/MAGNET_3_2", 94066);
        	
        	// branch MAGNET_3_3 from MAGNET_3_2
            tree.copy("/tc/apps/MagnetField/branches/MAGNET_3_2", 98178, "/tc/apps/MagnetField/branches/MAGNET_3_3", 98179);
           
            // branch MAGNET_3_2_1 from MAGNET_3_3
            tree.copy("/tc/apps/MagnetField/branches/MAGNET_3_3", 121668, "/tc/apps/MagnetField/branches/MAGNET_3_2_1", 121669);
            
            // Four branches were copied in a chain: trunk to MAGNET_3_1 to MAGNET_3_2 to
            // MAGNET_3_3 to MAGNET_3_2_1, each from the revision one below its creation. All of
            // them were taken before 123445, so by this history they keep their Legacy folder
            // after trunk loses it here.
            tree.delete("/tc/apps/MagnetField/trunk/Installation/Legacy", 123445);
            
            // Three of the four branches are removed in the same revision 156360. MAGNET_3_3 is
            // the only one not removed.
            tree.delete("/tc/apps/MagnetField/branches/MAGNET_3_1", 156360);
            tree.delete("/tc/apps/MagnetField/branches/MAGNET_3_2", 156360);
            tree.delete("/tc/apps/MagnetField/branches/MAGNET_3_2_1", 156360);
        }
        
        { // test for recursive copying of itself
        	RepoNode rec_copy = new RepoNode("recursive_copy", NodeKind.DIRECTORY);
        	RepoNode rec_copy_tags = new RepoNode("tags", NodeKind.DIRECTORY);
        	root.addChild(rec_copy, 500);
        	// tags is added at 501, the source revision of tag1. tag1 is therefore a copy of
        	// recursive_copy with an empty tags, placed inside that same tags folder at 502. tag2
        	// is copied from 502, so its source already includes tags/tag1, and each tag holds a
        	// copy of its own ancestor.
        	rec_copy.addChild(rec_copy_tags, 501);
            
        		
            // tag1
            tree.copy("/recursive_copy", 501, "/recursive_copy/tags/tag1", 502);
            
            // tag2
            tree.copy("/recursive_copy", 502, "/recursive_copy/tags/tag2", 503);
        }
            
        // folder8
        { // recursive folder copying
            
            // a simple copy
            tree.copy("/folder8prntCpy/folder8", 503, "/folder8prntCpy_folder8_copy", 504);            
            
            // copy of the copy
            tree.copy("/folder8prntCpy_folder8_copy", 504, "/folder8prntCpy_folder8_copy2", 505);
            
            // a copy into a newly created folder
            RepoNode shit = new RepoNode("folder8copy3", NodeKind.DIRECTORY);
        	// Before this step, folder8 (only file8, from 54) was copied from 503 to
        	// /folder8prntCpy_folder8_copy at 504, and that copy again from 504 at 505.
        	// folder8copy3 is added at 506, the same revision as the copy placed inside it next.
        	root.addChild(shit, 506);
            // The last step copies folder8copy3 from 506 to /folder8copy4 at 507, so its source
            // directory contains a node that is itself a copy made in that same revision 506.
            tree.copy("/folder8prntCpy/folder8", 505, "/folder8copy3/folder8prntCpy_folder8", 506);
            
            // copy of a folder that contains a copy
            tree.copy("/folder8copy3", 506, "/folder8copy4", 507);
        }
    }

    /**
     * Builds the sample history of {@link #createSampleTree()} in the {@link Node} model.
     */
    public static void populateSampleTreeEntries(RepositoryTree tree, Node root) {
        // Replays populateSampleTree step for step in the Node model, with the same names, kinds,
        // paths and revisions. RealNode takes the place of RepoNode, and copyNew, deleteNew,
        // createNew and getNewNode take the place of copy, delete, create and getNode. A change to
        // one history needs the same change in the other for the two models to describe the same
        // repository.
        Node folder1 = new RealNode("folder1", NodeKind.DIRECTORY);
        root.addChild(folder1, 5);
        folder1.addChild(new RealNode("child1", NodeKind.FILE), 6);
        folder1.deleteChild("child1", 8);

        Node folder2 = new RealNode("folder2", NodeKind.DIRECTORY);
        root.addChild(folder2, 10);
        folder2.addChild(new RealNode("child2", NodeKind.FILE), 12);
        root.deleteChild("folder2", 15);

        Node folder3 = new RealNode("folder3", NodeKind.DIRECTORY);
        root.addChild(folder3, 20);
        folder3.addChild(new RealNode("child3", NodeKind.FILE), 22);
        folder3.addChild(new RealNode("child3b", NodeKind.FILE), 22);

        root.addChild(new RealNode("folder4", NodeKind.DIRECTORY), 24);

        Node branches = new RealNode("branches", NodeKind.DIRECTORY);
        root.addChild(branches, 25);
        // As in the RepoNode pass, the copies from 25 and 7 see folder1 without and with child1,
        // and the copies from 11 and 13 see folder2 without and with child2.
        tree.copyNew("/folder1", 25, "/branches/folder1", 30);
        tree.copyNew("/folder1", 7, "/branches/folder1from7", 31);
        tree.copyNew("/folder2", 11, "/branches/folder2from11", 32);
        tree.copyNew("/folder2", 13, "/branches/folder2from13", 33);
        
        tree.copyNew("/folder3", 33, "/branches/folder3", 34);
        tree.copyNew("/folder4", 34, "/branches/folder4", 35);
        
        // "folder5" is not copied from folder6 yet
        Node folder5 = new RealNode("folder5", NodeKind.DIRECTORY);
        root.addChild(folder5, 40);
        Node child5 = new RealNode("child5", NodeKind.FILE);
        folder5.addChild(child5, 41);
        Node child5b = new RealNode("child5b", NodeKind.FILE);
        folder5.addChild(child5b, 41);
        
        // "folder6" is not copied from folder5 yet
        Node folder6 = new RealNode("folder6", NodeKind.DIRECTORY);
        root.addChild(folder6, 42);        
        Node child6 = new RealNode("child6", NodeKind.FILE);
        folder6.addChild(child6, 42);
        
        tree.copyNew("/folder6", 42, "/folder6_copy", 43);
        tree.copyNew("/folder5", 43, "/folder6_copy/folder5_copy", 44);
        tree.copyNew("/folder5", 43, "/folder6_copy/folder5_copy2", 44);
        // getNewNode fetches the Node at the copy target, so child5c lands only in folder5_copy at
        // 44, mirroring the RepoNode pass.
        Node folder5copy = tree.getNewNode("/folder6_copy/folder5_copy");
        Node child5c = new RealNode("child5c", NodeKind.FILE);
        folder5copy.addChild(child5c, 44);
        
        // folder8copy dir testing
        // START 
        Node folder7 = new RealNode("folder7", NodeKind.DIRECTORY);
        root.addChild(folder7, 50);
        Node child7 = new RealNode("child7", NodeKind.FILE);
        folder7.addChild(child7, 51);
        
        Node folder8prnt = new RealNode("folder8prnt", NodeKind.DIRECTORY);
        root.addChild(folder8prnt, 52);
        Node folder8prntChild8 = new RealNode("child8", NodeKind.FILE);
        folder8prnt.addChild(folder8prntChild8, 52);
        
        // folder8 is created inside the copy of folder8prnt, so its only path is
        // /folder8prntCpy/folder8. The copies at 55 and 56 refer to it and to folder8copy by path.
        tree.copyNew("/folder8prnt", 52, "/folder8prntCpy", 53);
        Node folder8prntCpy = tree.getNewNode("/folder8prntCpy");
        Node folder8 = new RealNode("folder8", NodeKind.DIRECTORY);
        folder8prntCpy.addChild(folder8, 54);
        Node folder8_file8 = new RealNode("file8", NodeKind.FILE);
        folder8.addChild(folder8_file8, 54);

        // now, copy folder8 to the root and folder7 into folder8copy
        tree.copyNew("/folder8prntCpy/folder8", 54, "/folder8copy", 55);
        tree.copyNew("/folder7", 55, "/folder8copy/folder7copy", 56);
        // folder8copy dir testing
        // END 
        
        // folder9 is copied to /branches/folder9, which is copied again
        Node folder9 = new RealNode("folder9", NodeKind.DIRECTORY);
        root.addChild(folder9, 60);
        Node child9 = new RealNode("child9", NodeKind.FILE);
        folder9.addChild(child9, 61);
        Node child9b = new RealNode("child9b", NodeKind.FILE);
        folder9.addChild(child9b, 61);
        
        // Chained copies again: the second one reads /branches/folder9 at 62, its creation
        // revision.
        tree.copyNew("/folder9",61, "/branches/folder9", 62);
        tree.copyNew("/branches/folder9", 62, "/branches/folder9copy", 63);        
        
        // folder10copy is a copy of a nested structure
        Node folder10 = new RealNode("folder10", NodeKind.DIRECTORY);
        root.addChild(folder10, 65);
        Node folder10under = new RealNode("folder10under", NodeKind.DIRECTORY);
        folder10.addChild(folder10under, 66);
        Node child10 = new RealNode("child10", NodeKind.FILE);
        folder10under.addChild(child10, 67);
        Node child10b = new RealNode("child10b", NodeKind.FILE);
        folder10under.addChild(child10b, 67);
        Node child10c = new RealNode("child10c", NodeKind.DIRECTORY);
        folder10under.addChild(child10c, 67);
        
        tree.copyNew("/folder10", 67, "/folder10copy", 68);
        
        // folder11copy is a copy of a nested structure
        Node folder11 = new RealNode("folder11", NodeKind.DIRECTORY);
        root.addChild(folder11, 65);
        Node folder11under = new RealNode("folder11under", NodeKind.DIRECTORY);
        folder11.addChild(folder11under, 66);
        Node child11 = new RealNode("child11", NodeKind.FILE);
        folder11under.addChild(child11, 67);
        Node child11b = new RealNode("child11b", NodeKind.FILE);
        folder11under.addChild(child11b, 67);
        Node child11c = new RealNode("child11c", NodeKind.DIRECTORY);
        folder11under.addChild(child11c, 67);
        Node child11cChild = new RealNode("grandchild", NodeKind.FILE);
        child11c.addChild(child11cChild, 67);        
        
        // folder11 is added at 65 after folder10copy at 68 was recorded, matching the call order
        // of the RepoNode pass.
        tree.copyNew("/folder11", 67, "/folder11copy", 68);
        
        // folder12
        Node folder12 = new RealNode("folder12", NodeKind.DIRECTORY);
        root.addChild(folder12, 70);
        Node folder12child = new RealNode("folder12child", NodeKind.DIRECTORY);
        folder12.addChild(folder12child, 71);
        Node folder12child_file12 = new RealNode("file12.txt", NodeKind.FILE);
        folder12child.addChild(folder12child_file12, 72);
        
        tree.copyNew("/folder12", 72, "/folder12copy", 73);
        Node childDir1 = new RealNode("childDir1", NodeKind.DIRECTORY);
        tree.getNewNode("/folder12copy").addChild(childDir1, 74);

        // begin folder12 multiple copy chain
        tree.copyNew("/folder12copy", 73, "/folder12copy2", 74);
        Node folder12childCopyFile = new RealNode("file12b.txt", NodeKind.FILE);
        tree.getNewNode("/folder12copy2/folder12child").addChild(folder12childCopyFile, 75);

        tree.copyNew("/folder12copy2", 75, "/folder12copy3", 76);
        
        tree.copyNew("/folder12copy3", 76, "/folder12copy3/folder12child/folder12copy4", 77);
        Node folder12childCopyFile2 = new RealNode("file12c.txt", NodeKind.FILE);
        // The lookup runs through folder12copy3 and then through the folder12child inside
        // folder12copy4. The result is kept in a variable here, where the RepoNode pass chains the
        // call, but the added file and revision 78 are the same.
        Node fol12child = tree.getNewNode("/folder12copy3/folder12child/folder12copy4/folder12child");
        fol12child.addChild(folder12childCopyFile2, 78);
        // end folder12 multiple copy chain

        // folder 14
        Node folder14 = new RealNode("folder14", NodeKind.DIRECTORY);
        root.addChild(folder14, 90);
        Node folder14child1 = new RealNode("child1", NodeKind.DIRECTORY);
        folder14.addChild(folder14child1, 91);
        Node folder14child1File1 = new RealNode("file1", NodeKind.FILE);
        folder14child1.addChild(folder14child1File1, 92);

        tree.copyNew("/folder14", 92, "/branches/folder14copy", 93);
        Node branchesFolder14Copy = tree.getNewNode("/branches/folder14copy");
        // Same replacement inside the copy's revision 93: the copied child1 is removed and a new
        // child1 with file1b is added.
        branchesFolder14Copy.deleteChild("child1", 93);
        Node folder14child1b = new RealNode("child1", NodeKind.DIRECTORY);
        branchesFolder14Copy.addChild(folder14child1b, 93);
        Node folder14child1File1b = new RealNode("file1b", NodeKind.FILE);
        folder14child1b.addChild(folder14child1File1b, 93);
        // end folder 14

        // folder 15        
        Node tags = new RealNode("tags", NodeKind.DIRECTORY);
        root.addChild(tags, 100);

        Node folder15 = new RealNode("folder15", NodeKind.DIRECTORY);
        root.addChild(folder15, 147);
        Node folder15child15 = new RealNode("child15", NodeKind.DIRECTORY);
        folder15.addChild(folder15child15, 148);
        Node folder15child15file15 = new RealNode("file15.txt", NodeKind.FILE);
        folder15child15.addChild(folder15child15file15, 148);
        
        tree.copyNew("/folder15", 148, "/folder15copy", 149);
        // The tag at 151 is assembled as in the RepoNode pass: whole folder, then child15 from
        // folder15copy, then file15.txt from folder15, each at source revision 149.
        tree.copyNew("/folder15", 149, "/tags/folder15", 151);
        Node tagsfolder15 = tree.getNewNode("/tags/folder15");
        tagsfolder15.deleteChild("child15", 151);
        tree.copyNew("/folder15copy/child15", 149, "/tags/folder15/child15", 151);
        Node tagsfolder15child15 = tree.getNewNode("/tags/folder15/child15");
        tagsfolder15child15.deleteChild("file15.txt", 151);
        tree.copyNew("/folder15/child15/file15.txt", 149, "/tags/folder15/child15/file15.txt", 151);
        // end folder 15

        
        // folder 16
        Node folder16 = new RealNode("folder16", NodeKind.DIRECTORY);
        root.addChild(folder16, 160);
        folder16.addChild(new RealNode("child1.txt", NodeKind.FILE), 160);
        folder16.addChild(new RealNode("child2.txt", NodeKind.FILE), 160);
        
        tree.copyNew("/folder16", 160, "/folder16copy", 161);
        Node folder16copy = tree.getNewNode("/folder16copy");
        folder16copy.addChild(new RealNode("child3.new.txt", NodeKind.FILE), 162);
        Node folder16copyNewFolder = new RealNode ("folder2.new", NodeKind.DIRECTORY);
        folder16copy.addChild(folder16copyNewFolder, 163);
        folder16copyNewFolder.addChild(new RealNode("child4.txt", NodeKind.FILE), 163);
        folder16copyNewFolder.addChild(new RealNode("childfol", NodeKind.DIRECTORY), 163);
        // folder2.new is copied out of the copy at 164. Later additions at 165 and 166 go only
        // into /folder16copyfolder2.
        tree.copyNew("/folder16copy/folder2.new", 163, "/folder16copyfolder2", 164);
        Node folder16copyfolder2 = tree.getNewNode("/folder16copyfolder2");
        folder16copyfolder2.addChild(new RealNode("child5.new.txt", NodeKind.FILE), 165);
        Node childFol = tree.getNewNode("/folder16copyfolder2/childfol");
        Node newfol = new RealNode("newfol", NodeKind.DIRECTORY);
        childFol.addChild(newfol, 166);
        newfol.addChild(new RealNode("folfol", NodeKind.DIRECTORY), 166);
        
        // folder 17
        Node folder17 = new RealNode("folder17", NodeKind.DIRECTORY);
        root.addChild(folder17, 170);

        Node folder18 = new RealNode("folder18", NodeKind.DIRECTORY);
        root.addChild(folder18, 170);
        
        Node folder17folder1 = new RealNode("folder1", NodeKind.DIRECTORY);
        folder17.addChild(folder17folder1, 171);
        folder17folder1.addChild(new RealNode("child1", NodeKind.FILE), 172);
        folder17folder1.addChild(new RealNode("child2", NodeKind.FILE), 172);
        
        tree.copyNew("/folder17/folder1", 172, "/folder18/folder1", 173);
        // child1 is copied from folder18's copy back into folder17 at 174, as in the RepoNode
        // pass.
        tree.copyNew("/folder18/folder1/child1", 173, "/folder17/child1", 174);
        // folder 17 and folder 18 are done
        
        Node apps;
        { // tc structure
        	Node tc = new RealNode("tc", NodeKind.DIRECTORY);
        	// Same out-of-order revisions as before: tc at 19000, branches at 19490, apps at
        	// 26223, then trunk at 19001.
        	root.addChild(tc, 19000);
        	
        	// creating standard structure folders
        	Node branchestc = new RealNode("branches", NodeKind.DIRECTORY);
        	tc.addChild(branchestc, 19490);
        	
        	apps = new RealNode("apps", NodeKind.DIRECTORY);
        	tc.addChild(apps, 26223);
        	
        	Node trunk = new RealNode("trunk", NodeKind.DIRECTORY);
        	tc.addChild(trunk, 19001);        	
        	
        	// tc/trunk/Installation
        	Node trunkInstallation = new RealNode("Installation", NodeKind.DIRECTORY);
        	trunk.addChild(trunkInstallation, 26717);
        	
        	// tc/trunk/Installation/CabFiles
        	Node trunkInstallationCabFiles = new RealNode("CabFiles", NodeKind.DIRECTORY);
        	trunkInstallation.addChild(trunkInstallationCabFiles, 26717);
        	
        	// tc/trunk/Installation/CabFiles/FC200_CENET
        	Node trunkInstallationCabfilesFC200Cenet = new RealNode("FC200_CENET", NodeKind.DIRECTORY);
        	trunkInstallationCabFiles.addChild(trunkInstallationCabfilesFC200Cenet, 26717);
        	// tc/trunk/Installation/CabFiles/_old - dummy folder
        	Node trunkInstallationCabFiles_old = new RealNode("_old", NodeKind.DIRECTORY);
        	trunkInstallationCabFiles.addChild(trunkInstallationCabFiles_old, 26717);
        	
        	// nodes in tc/trunk/Installation/CabFiles/FC200_CENET
        	Node trunkInstallationFC200Cenet_FC200CENET = new RealNode("_FC200CENET.bat", NodeKind.FILE);
        	trunkInstallationCabfilesFC200Cenet.addChild(trunkInstallationFC200Cenet_FC200CENET, 26717);
        	
        	Node trunkInstallationCabFilesFC200Cenetcabwizddf = new RealNode("cabwiz.ddf", NodeKind.FILE);
        	trunkInstallationCabfilesFC200Cenet.addChild(trunkInstallationCabFilesFC200Cenetcabwizddf, 26717);

        	// other nodes in tc/trunk/Installation/CabFiles/...
        	
        	// tc/trunk/Installation/CabFiles/Getac
        	Node trunkInstallationCabfilesGetac = new RealNode("Getac", NodeKind.DIRECTORY);
        	trunkInstallationCabFiles.addChild(trunkInstallationCabfilesGetac, 26717);
        	
        	// nodes in tc/trunk/Installation/CabFiles/Getac
        	Node trunkInstallationCabfilesGetacSigntoolexer = new RealNode("signtool.exe", NodeKind.DIRECTORY);
        	trunkInstallationCabfilesGetac.addChild(trunkInstallationCabfilesGetacSigntoolexer, 26717);
        }
        
        {
        	
        	// copy in trunk (28155) from the state before (28149), then delete the original
        	tree.copyNew("/tc/trunk/Installation/CabFiles/FC200_CENET/_FC200CENET.bat", 28149, "/tc/trunk/Installation/CabFiles/FC200_CENET/_FC200_CENET.bat", 28155);
        	// Rename of the .bat file by copy from 28149 and delete, both at 28155.
        	tree.deleteNew("/tc/trunk/Installation/CabFiles/FC200_CENET/_FC200CENET.bat", 28155);
        	
        	// branch trunk at 29471 (branch created at 29496)
        	tree.copyNew("/tc/trunk", 29471, "/tc/branches/jsmith_MF-951", 29496);
        	// The branch copied from 29471 predates this removal at 29519, so it keeps FC200_CENET
        	// until 29606.
        	tree.deleteNew("/tc/trunk/Installation/CabFiles/FC200_CENET", 29519);
        	
        	// node deleted in 29519, copied from 29518 into _old in 29520
        	tree.copyNew("/tc/trunk/Installation/CabFiles/FC200_CENET", 29518, "/tc/trunk/Installation/CabFiles/_old/FC200_CENET", 29520);

        	// delete FC200_CENET in the branch
        	tree.deleteNew("/tc/branches/jsmith_MF-951/Installation/CabFiles/FC200_CENET", 29606);
        }
        {
        	// copy Getac to FC236
        	tree.copyNew("/tc/trunk/Installation/CabFiles/Getac", 30039, "/tc/trunk/Installation/CabFiles/FC236", 30073);
        }
        {	
        	// MagnetField at revision 39861
        	Node appsMagnetField = new RealNode("MagnetField", NodeKind.DIRECTORY);
        	apps.addChild(appsMagnetField, 39861);
        	// branches inside MagnetField (39861)
        	Node appsMagnetFieldBranches = new RealNode("branches", NodeKind.DIRECTORY);
        	appsMagnetField.addChild(appsMagnetFieldBranches, 39861);
        	// copy the trunk, then delete the original
        	tree.copyNew("/tc/trunk", 39861, "/tc/apps/MagnetField/trunk", 39862);
        	// trunk moves under MagnetField at 39862, so every later trunk path begins with
        	// /tc/apps/MagnetField/trunk.
        	tree.deleteNew("/tc/trunk", 39862);
        	
        	// 'shelves' inside /tc/apps/MagnetField
        	Node appsMagnetFieldshelves = new RealNode("shelves", NodeKind.DIRECTORY);
        	appsMagnetField.addChild(appsMagnetFieldshelves, 44122);

        	// copy FC236 into _old
        	tree.copyNew("/tc/apps/MagnetField/trunk/Installation/CabFiles/FC236", 46297, "/tc/apps/MagnetField/trunk/Installation/CabFiles/_old/FC236", 46300);
        	// copy of branches into shelves, then delete the original
        	tree.copyNew("/tc/branches", 51695, "/tc/apps/MagnetField/shelves/branches", 51696);
        	// The branches directory, holding jsmith_MF-951, moves into shelves at 51696.
        	tree.deleteNew("/tc/branches", 51696);

        	// create the file common.miprops
        	tree.createNew("/tc/apps/MagnetField/trunk/Installation/common.miprops", NodeKind.FILE, 86202);

        	// move CabFiles into the new Legacy folder
        	tree.createNew("/tc/apps/MagnetField/trunk/Installation/Legacy", NodeKind.DIRECTORY, 87105);
        	// Legacy is created and CabFiles is copied from 87103 into it at 87105. The delete on
        	// the next line completes the move in that same revision.
        	tree.copyNew("/tc/apps/MagnetField/trunk/Installation/CabFiles", 87103, "/tc/apps/MagnetField/trunk/Installation/Legacy/CabFiles", 87105);
        	tree.deleteNew("/tc/apps/MagnetField/trunk/Installation/CabFiles", 87105);
        	
        	// branch MAGNET_3_1 from trunk
        	tree.copyNew("/tc/apps/MagnetField/trunk", 92965, "/tc/apps/MagnetField/branches/MAGNET_3_1", 92966);
        	    		
        	// branch MAGNET_3_2 from MAGNET_3_1
        	tree.copyNew("/tc/apps/MagnetField/branches/MAGNET_3_1", 94065, "/tc/apps/MagnetField/branches/MAGNET_3_2", 94066);
        	
        	// branch MAGNET_3_3 from MAGNET_3_2
            tree.copyNew("/tc/apps/MagnetField/branches/MAGNET_3_2", 98178, "/tc/apps/MagnetField/branches/MAGNET_3_3", 98179);
           
            // branch MAGNET_3_2_1 from MAGNET_3_3
            tree.copyNew("/tc/apps/MagnetField/branches/MAGNET_3_3", 121668, "/tc/apps/MagnetField/branches/MAGNET_3_2_1", 121669);
            
            // The four branches were copied before 123445, so only trunk loses Legacy here.
            tree.deleteNew("/tc/apps/MagnetField/trunk/Installation/Legacy", 123445);
            
            // MAGNET_3_1, MAGNET_3_2 and MAGNET_3_2_1 are removed at 156360, and MAGNET_3_3 stays.
            tree.deleteNew("/tc/apps/MagnetField/branches/MAGNET_3_1", 156360);
            tree.deleteNew("/tc/apps/MagnetField/branches/MAGNET_3_2", 156360);
            tree.deleteNew("/tc/apps/MagnetField/branches/MAGNET_3_2_1", 156360);
        }
        
        { // test for recursive copying of itself
        	Node rec_copy = new RealNode("recursive_copy", NodeKind.DIRECTORY);
        	Node rec_copy_tags = new RealNode("tags", NodeKind.DIRECTORY);
        	root.addChild(rec_copy, 500);
        	// tags is added at 501, so tag1 copies recursive_copy with an empty tags into that
        	// tags folder. tag2, copied from 502, also carries tag1.
        	rec_copy.addChild(rec_copy_tags, 501);

            // tag1
            tree.copyNew("/recursive_copy", 501, "/recursive_copy/tags/tag1", 502);
            
            // tag2
            tree.copyNew("/recursive_copy", 502, "/recursive_copy/tags/tag2", 503);

        }
        
        // folder8
        { // recursive folder copying
            
            // a simple copy
            tree.copyNew("/folder8prntCpy/folder8", 503, "/folder8prntCpy_folder8_copy", 504);            
            
            // copy of the copy
            tree.copyNew("/folder8prntCpy_folder8_copy", 504, "/folder8prntCpy_folder8_copy2", 505);
            
            // a copy into a newly created folder
            RealNode shit = new RealNode("folder8copy3", NodeKind.DIRECTORY);
        	// The variable is typed RealNode here instead of Node. folder8copy3 is added at 506,
        	// the revision of the copy placed inside it.
        	root.addChild(shit, 506);
            // folder8 is read at 505; the final copy from 506 to 507 then takes folder8copy3
            // together with this nested copy.
            tree.copyNew("/folder8prntCpy/folder8", 505, "/folder8copy3/folder8prntCpy_folder8", 506);
            
            // copy of a folder that contains a copy
            tree.copyNew("/folder8copy3", 506, "/folder8copy4", 507);
        }
    }

    /**
     * Builds the history of {@link #createTrunkBranchTree()} in the {@link RepoNode} model.
     */
    public static void populateTrunkBranchTree(RepositoryTree tree, RepoNode root) {
        // The same first fifteen revisions as the sample tree: folder1 with child1 only at 6 and
        // 7, and folder2 from 10 until its removal at 15.
        RepoNode folder1 = new RepoNode("folder1", NodeKind.DIRECTORY);
        root.addChild(folder1, 5);
        folder1.addChild(new RepoNode("child1", NodeKind.FILE), 6);
        folder1.deleteChild("child1", 8);

        RepoNode folder2 = new RepoNode("folder2", NodeKind.DIRECTORY);
        root.addChild(folder2, 10);
        folder2.addChild(new RepoNode("child2", NodeKind.FILE), 12);
        root.deleteChild("folder2", 15);

        // The root itself is copied, at source revision 15, into a new child of the root at 16.
        // The source revision is the same one at which folder2 is removed, so the copied root
        // state is the one right at that removal.
        tree.copy("/", 15, "/trunkbranch", 16);
    }

    /**
     * Builds the history of {@link #createTrunkBranchTree()} in the {@link Node} model.
     */
    public static void populateTrunkBranchTreeEntries(RepositoryTree tree, Node root) {
        // Mirrors populateTrunkBranchTree in the Node model with RealNode and the same revisions.
        Node folder1 = new RealNode("folder1", NodeKind.DIRECTORY);
        root.addChild(folder1, 5);
        folder1.addChild(new RealNode("child1", NodeKind.FILE), 6);
        folder1.deleteChild("child1", 8);

        Node folder2 = new RealNode("folder2", NodeKind.DIRECTORY);
        root.addChild(folder2, 10);
        folder2.addChild(new RealNode("child2", NodeKind.FILE), 12);
        root.deleteChild("folder2", 15);

        // Root copy in the Node model: "/" at 15 into /trunkbranch at 16, matching the RepoNode
        // copy.
        tree.copyNew("/", 15, "/trunkbranch", 16);
    }
}
