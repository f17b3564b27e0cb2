/*
 * Removes JavaHL ClientException prefixes, two whole session and repository-open lines first, and
 * every "svn: " from an error message.
 */
package com.gartetro.svn.tool.model.utils;

public class SvnErrorCleaner {
	public static String cleanMessage(String message) {
		message = message.replace("org.apache.subversion.javahl.ClientException: Can't create session\n", "");
		message = message.replace("org.apache.subversion.javahl.ClientException: Couldn't open a repository\n", "");
		message = message.replace("org.apache.subversion.javahl.ClientException: ", "");
		message = message.replaceAll("svn: ", "");
		return message;
	}
}
