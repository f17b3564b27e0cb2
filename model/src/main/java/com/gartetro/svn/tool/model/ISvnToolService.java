/*
 * Declares a service contract with no behaviour of its own. Three commit operations share one
 * parameter shape (message, timestamp, CommitInfo, revision number) and differ in the checked
 * exceptions they declare, while the other methods expose files, counts and revision data by path,
 * index or date.
 */
package com.gartetro.svn.tool.model;

import com.gartetro.svn.tool.subdivision.javahl.GartetroNativeFunctions;
import com.gartetro.svn.tool.model.dumpfiles.DumpFileException;

import gnu.trove.map.hash.TIntLongHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.joda.time.DateTime;

public interface ISvnToolService {
	/**
	 * Info for the current revision
	 */
	RevisionInfo getRevisionInfo();

	/**
	 * Dump committed data.
	 */
	void dumpCommit(String comment, DateTime dateTime, CommitInfo mergeInfo, long revisionNumber)
			throws SvnException, ConnectionException, DumpFileException,
			AuthException, RepositoryException, UrlException, ParseException,
			IoFailureException;

	void reset();

	/**
	 * The Pair couples a Boolean with a String.
	 */
	Pair<Boolean, String> validatePath(String absPath) throws SvnException,
			UrlException, RepositoryException, ParseException,
			DumpFileException, ConnectionException, IoFailureException;

	int getFileCount();

	int getErrorCount();

	/**
	 * Unlike dumpCommit and replayCommit, this declares none of UrlException, RepositoryException
	 * or ParseException, so callers catch a different set.
	 */
	void uploadCommit(String comment, DateTime dateTime, CommitInfo mergeInfo,
			long revisionNumber) throws SvnException, ConnectionException,
			DumpFileException, StorageException;

	/**
	 * Declares every exception of uploadCommit and dumpCommit together, except AuthException.
	 */
	void replayCommit(String comment, DateTime dateTime, CommitInfo mergeInfo,
			long revisionNumber) throws SvnException, ConnectionException,
			DumpFileException, StorageException, UrlException,
			RepositoryException, ParseException, IoFailureException;

	String readFile(String revisionNmberPath) throws FileNotFoundException,
			IOException;

	void removeFile(String absPath) throws SvnException;

	void deleteDump(String absPath) throws SvnException;

	void flush() throws LockException;

	/**
	 * Returns a primitive long, so a result can never be null.
	 */
	long getRevisionNumber(String absPath) throws MalformedURLException,
			UrlException, RepositoryException, ParseException,
			IoFailureException, DumpFileException, SvnException,
			ConnectionException;

	/**
	 * Trove's primitive map keeps int keys and long values without boxing.
	 */
	TIntLongHashMap getRevisionMap();

	GartetroNativeFunctions getNativeFunctions();

	int[] getIds();

	TIntHashSet getIdSet();

	/**
	 * find the index of revision whose date is nearest
	 */
	int findRevision(DateTime date);

	/**
	 * Takes a boxed Integer, so the int that findRevision returns auto-boxes when passed here.
	 */
	DateTime getRevisionDate(Integer index);

	/**
	 * If we have connection
	 * If the required native libs are loaded
	 */
	boolean isReady();
}
