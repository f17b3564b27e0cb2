package com.gartetro.svn.tool.model;

/**
 * Why a node that the user did not check was selected
 */
public enum SelectionReason {
	CHILD_OF_CHECKED_NODE, NODE_IN_HISTORY, REQUIRED_ANCESTOR, SOURCE_SELECTED_AS_WELL_AS_PARENT_FOLDER, CLONE_OF_OTHER_SELECTION
}
