/*
 * Checks that cleanMessage strips the Java client exception prefix, drops a leading summary line
 * when an svn: line follows, and removes each svn: prefix while keeping the error codes.
 */
package com.gartetro.svn.tool.model.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SvnErrorCleanerTest {
	private static final String CLIENT = "org.apache.subversion.javahl.ClientException: ";

	@Test
	public void removesEveryPrefix() {
		assertEquals("Unable to connect", SvnErrorCleaner.cleanMessage(CLIENT + "Can't create session\nsvn: Unable to connect"));
		assertEquals("E180001: No repository", SvnErrorCleaner.cleanMessage(CLIENT + "Couldn't open a repository\nsvn: E180001: No repository"));
		assertEquals("E155007: Not a working copy", SvnErrorCleaner.cleanMessage(CLIENT + "svn: E155007: Not a working copy"));
		assertEquals("First\nSecond", SvnErrorCleaner.cleanMessage("svn: First\nsvn: Second"));
	}
}
