/*
 * Rewrites svn:mergeinfo property values: adjustMergeInfo parses the value into per-path range
 * lists, lets a caller-supplied filter drop whole paths, optionally maps each range's revisions
 * through a renumber history, then formats the result and parses it again as a check.
 * parseMergeInfo consumes its StringBuffer line by line, handing each line's revision text to
 * parseRangeList, which calls parseRevision; each removes what it read from the shared buffer, so
 * the buffer's contents are the parse position. formatMergeInfo turns the map back into property
 * text. Any MergeInfoException can, when the caller asks, be turned into an empty result instead
 * of propagating.
 */
package com.gartetro.svn.tool.model.utils;

import com.gartetro.svn.tool.model.MergeRange;
import com.gartetro.svn.tool.model.MergeRangeList;
import com.gartetro.svn.tool.model.dumpfiles.MergeInfoException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class MergeInfoAdjuster {
	private static final Logger logger = Logger.getLogger(MergeInfoAdjuster.class);
	
	/**
	 * Returning true drops that source path from the adjusted result before any renumbering; the
	 * filter may also throw MergeInfoException, which is handled like any other failure in
	 * adjustMergeInfo.
	 */
	public interface MergeRangeFilter {
		boolean shouldSkipRange(String mergeSource, MergeRangeList rangeList) throws MergeInfoException;
	}
	
	public static Map<String,MergeRangeList> adjustMergeInfo(String mergeInfoValue, HashMap<Long, Long> renumberHistory,
			MergeRangeFilter skipMergeRangeCalculator, long originalRevision, boolean renumberRevisions,
			boolean dropAllSvnMergeinfoProperties, boolean dropAnyProblematicSvnMergeinfoProperties) throws MergeInfoException {
		try {
			// Insertion order follows the path order of the TreeMap built by parseMergeInfo, so
			// output paths stay sorted.
			Map<String,MergeRangeList> finalMergeInfo = new LinkedHashMap<String,MergeRangeList>();
			// A fresh buffer is passed because parsing deletes characters from it as it goes.
			Map<String,MergeRangeList> mergeInfo = MergeInfoAdjuster.parseMergeInfo(new StringBuffer(mergeInfoValue));
			Iterator<Entry<String, MergeRangeList>> mergeInfoIterator = mergeInfo.entrySet().iterator();

			while (mergeInfoIterator.hasNext()) {
				Map.Entry<String,MergeRangeList> entry = mergeInfoIterator.next();
				String mergeSource = entry.getKey();
				MergeRangeList rangeList = entry.getValue();

				if (skipMergeRangeCalculator.shouldSkipRange(mergeSource, rangeList)) {
					continue;
				}

				if (renumberRevisions) {
					ArrayList<MergeRange> rangesList = rangeList.getRanges();
					Iterator<MergeRange> rangeListIterator = rangesList.iterator();
					while (rangeListIterator.hasNext()) {
						MergeRange range = rangeListIterator.next();
						// Parsed ranges store the revision before the first merged one as the
						// start, so "5-7" arrives here as start 4, end 7; with history 4→2 and 7→3
						// it becomes start 2, end 3. Both ends must map to a non-negative number
						// or the whole property fails.
						Long renumberedStart = renumberHistory.get(range.getStart());

						if (renumberedStart == null || renumberedStart < 0) {
							MergeInfoAdjuster.logRenumberHistory(renumberHistory);
							throw new MergeInfoException("No valid revision range 'start' in filtered stream. While processing "
								+ mergeInfoValue + ", On file: " + mergeSource + ", Requested start range: " + range.getStart());
						}

						Long endRevision = range.getEnd();
						Long renumberedEnd = renumberHistory.get(endRevision);

						// An end revision later than the one being processed, for example 12 while
						// at revision 10, has no entry yet, so the end is clamped to the current
						// revision and looked up again.
						if (renumberedEnd == null && endRevision > originalRevision) {
							logger.warn("While processing " + mergeInfoValue + ", On file: " + mergeSource + ", Requested end range: "
								+ range.getEnd() + ", we attempted to lookup a revision in the future. This is not allowed so we will use "
								+ "the latest available revision to lookup the new number");
							endRevision = originalRevision;
							renumberedEnd = renumberHistory.get(endRevision);
							logger.warn("The looked up end range was from " + endRevision + " to " + renumberedEnd);
						}

						if (renumberedEnd == null || renumberedEnd < 0) {
							MergeInfoAdjuster.logRenumberHistory(renumberHistory);
							throw new MergeInfoException("No valid revision range 'end' in filtered stream. While processing "
								+ mergeInfoValue + ", On file: " + mergeSource + ", Requested end range: " + range.getEnd());
						}

						// Equal ends leave an empty range, e.g. starts 4→2 and 7→2; it is removed
						// through the iterator, the only way to delete during this iteration
						// without a ConcurrentModificationException.
						if (renumberedStart.equals(renumberedEnd)) {
							logger.info("Starting and ending values in the range " + range.toString() + " (" + range.getStart()
								+ "-" + range.getEnd() + ") have been adjusted to the same value of " + renumberedEnd
								+ ". Removing merge range '" + range + "' from file '" + mergeSource + "'");
							rangeListIterator.remove();
						} else {
							range.setStart(renumberedStart);
							range.setEnd(renumberedEnd);
						}
					}

					rangeList.compact();
				}

				// Paths whose ranges were all removed are left out, since "path:" with no ranges
				// would fail the re-parse below as an empty revision range.
				if (rangeList.size() > 0) {
					finalMergeInfo.put(mergeSource, rangeList);
				} else {
					logger.info("The merge range on file " + mergeSource + " has been emptied and thus removed.");
				}
			}
			
			String returnString = formatMergeInfo(finalMergeInfo);

			// Validate the adjusted merge info by parsing it again.
			try {
				// Re-parsing catches output the parser would reject, such as a renumbering that
				// makes ranges with different inheritance overlap.
				parseMergeInfo(new StringBuffer(returnString));
			} catch (MergeInfoException e) {
				logger.error("Failed to correctly adjust merge range.");
				logger.error("Input merge info: \n" + mergeInfoValue);
				logger.error("Output merge info: \n" + returnString);
				logger.error("Renumber History follows:");

				logRenumberHistory(renumberHistory);

				throw new MergeInfoException("Failed to validate the adjusted mergeinfo. " +
					"Please report this to Subdivision support. You may also select the option to drop all mergeinfo " +
					"or the option to drop problematic merge info", e);
			}

			return finalMergeInfo;
		} catch (MergeInfoException e) {
			// Any MergeInfoException from parsing, the filter, renumbering or validation lands
			// here; with the option set an empty map is returned in place of the ranges, otherwise
			// the exception is rethrown.
			if (dropAnyProblematicSvnMergeinfoProperties) {
				logger.info("Caught a problem while adjusting the mergeranges. Since the option " +
					"'Drop andy problematic svn:mergeinfo properties' is selected, we will just log this error here " +
					"and drop this mergeinfo property from the output.", e);

				return new LinkedHashMap<String,MergeRangeList>();
			}

			throw e;
		}
	}
	
	/**
	 * Parse merge info property values into MergeRange arrays indexed by property paths
	 *
	 * The merge info property is formatted as:
	 * <pathname>:<rangeinfo>[,<rangeinfo>,...]\n
	 *
	 * But after a 'pathname', each 'rangeinfo' needs only to be separated by a ','
	 *
	 * @param mergeInfo StringBuffer Value of the merge range property
	 * @return Map&lt;String,MergeRangeList&gt; Map of MergeRangeLists with property paths as keys
	 */
	private static Map<String,MergeRangeList> parseMergeInfo(StringBuffer mergeInfo) throws MergeInfoException {
		// The TreeMap keeps source paths sorted, which also fixes the order adjustMergeInfo writes
		// them in.
		Map<String,MergeRangeList> srcPathsToRangeLists =
			new TreeMap<String,MergeRangeList>();
		
		if (mergeInfo.length() == 0) {
			return srcPathsToRangeLists;
		}
		
		while (mergeInfo.length() > 0) {			
			// Parse the path
			int eolInd = mergeInfo.indexOf("\n");
			// Without a newline the line runs to the end of the buffer. Searching backwards for
			// the last ':' at or before the line end lets paths contain colons: "/a:b:3" yields
			// path "/a:b".
			eolInd = eolInd < 0 ? mergeInfo.length()-1 : eolInd;
			int ind = mergeInfo.lastIndexOf(":", eolInd);
			
			if (ind == -1)
				throw new MergeInfoException("Could not parse mergeinfo string '"+mergeInfo.toString()+"': " +
					"Pathname not terminated by ':'");
			else if (ind == 0)
				throw new MergeInfoException("Could not parse mergeinfo string '"+mergeInfo.toString()+"': " +
					"No pathname preceding ':'");
			
			String path = null;
			
			// Relative paths are stored with a leading '/', so "trunk:5" and "/trunk:5" name the
			// same key.
			if (mergeInfo.charAt(0) == '/') {
				path = mergeInfo.substring(0, ind);
			} else {
				String relativePath = mergeInfo.substring(0, ind);
				path = "/" + relativePath;
			}
			
			// Deleting the path and ':' leaves the buffer at the range text for parseRangeList.
			mergeInfo = mergeInfo.delete(0, ind+1);
			
			// Parse the ranges
			MergeRange[] ranges = parseRangeList(mergeInfo, path);
			// parseRangeList stops at a newline or the buffer end; anything else left means
			// trailing text, and the newline itself is consumed so the next pass starts on the
			// next path.
			if (mergeInfo.length() != 0 && mergeInfo.charAt(0) != '\n')
				throw new MergeInfoException("Could not parse mergeinfo string '"+mergeInfo.toString()+"': " +
					"Could not find end of line in range list line in '"+
					mergeInfo+"'");
			if (mergeInfo.length() > 0)
				mergeInfo = mergeInfo.deleteCharAt(0);
			
			// Combine overlapping ranges, if necessary.			
			if (ranges.length > 1) {				
				// After sorting, ranges that overlap or touch are combined when their inheritance
				// matches: "3-5,6-8" parses to (2,5) and (5,8), and since 5 is not greater than 5
				// they merge into (2,8).
				Arrays.sort(ranges);
				MergeRange lastRange = ranges[0];
				Collection<MergeRange> newRanges = new ArrayList<MergeRange>();
				newRanges.add(lastRange);
				
				for (int i = 1; i < ranges.length; i++) {
					MergeRange range = ranges[i];
					
					// No changes necessary if non-overlapping
					if (lastRange.getStart() > range.getEnd() || range.getStart() > lastRange.getEnd()) {
						newRanges.add(ranges[i]);
						lastRange = ranges[i];
						continue;
					}
				
					// Merge is not allowed if the overlapping ranges have different
					// inheritance types
					if (range.getStart() < lastRange.getEnd() &&
						range.isInheritable() != lastRange.isInheritable() ) {
						// Only a true overlap with mixed inheritance fails here; ranges that
						// merely touch, like (2,5) and a non-inheritable (5,8), pass the strict
						// '<' test and are kept apart below.
						throw new MergeInfoException("Could not parse mergeinfo string '"+mergeInfo.toString()+"': " +
							"Unable to parse overlapping revision ranges '"+lastRange+"' and '"+range+"' with different inheritance types");
					}
					
					// Simplest case: ranges have the same inheritance type
					if (lastRange.isInheritable() == range.isInheritable()) {
						// Merge it
						lastRange.setEnd(Math.max(range.getEnd(), lastRange.getEnd()));
						continue;
					}
					// Add current range; move onto the next one
					newRanges.add(ranges[i]);
					lastRange = ranges[i];
				}
				ranges = newRanges.toArray(new MergeRange[newRanges.size()]);
			}
			MergeRangeList existingRange = srcPathsToRangeLists.get(path);
			if (null != existingRange) {
				// A repeated path, including "trunk" and "/trunk" after normalisation, rejects the
				// whole value rather than merging the lists.
				throw new MergeInfoException("Found the same path twice in the merge info? "+path);
			}
			srcPathsToRangeLists.put(path, new MergeRangeList(ranges));
		}
		return srcPathsToRangeLists;
	}
	
	/**
	 * Read a MergeRange String and return a list of MergeRange objects
	 * 
	 * Remove processed content from the input string, returning only the
	 * unprocessed portion of the string
	 *
	 */
	public static MergeRange[] parseRangeList(StringBuffer mergeInfo, String path) throws MergeInfoException {
		// Ranges are collected in input order; parseMergeInfo sorts and combines them afterwards.
		Collection<MergeRange> ranges = new LinkedList<MergeRange>();
		
		// Leading spaces or tabs are skipped but a newline is not, so a path followed directly by
		// a line end is reported as an empty range.
		while (mergeInfo.length() > 0 && mergeInfo.charAt(0) != '\n' &&
			Character.isWhitespace(mergeInfo.charAt(0))) {
			mergeInfo = mergeInfo.deleteCharAt(0);
		}
		
		if (mergeInfo.length() == 0 || mergeInfo.charAt(0) == '\n') {			
			throw new MergeInfoException("Mergeinfo for '"+path+"' maps to an empty revision range");
		}
		
		while (mergeInfo.length() > 0 && mergeInfo.charAt(0) != '\n') {
			// Parse the revision
			long firstRev = parseRevision(mergeInfo);
			if (mergeInfo.length() > 0 && mergeInfo.charAt(0) != '\n' &&
				mergeInfo.charAt(0) != '-' && mergeInfo.charAt(0) != ',' && mergeInfo.charAt(0) != '*') {
				throw new MergeInfoException("Invalid character '"+mergeInfo.charAt(0)+"' found in revision list");
			}
			
			// Create a new MergeRange
			MergeRange range = new MergeRange(firstRev - 1, firstRev, true);
			
			// Parse a revision range
			if (mergeInfo.length() > 0 && mergeInfo.charAt(0) == '-') {
				// Strip out the - delimiter
				mergeInfo = mergeInfo.deleteCharAt(0);
				
				// Parse the range end
				long secondRev = parseRevision(mergeInfo);
				
				// Reversed or one-revision spans like "7-5" or "5-5" are rejected; a lone revision
				// must be written without '-'.
				if (firstRev > secondRev) {
					throw new MergeInfoException("Unable to parse reversed revision range '"
						+firstRev+"-"+secondRev+"'");
				} else if (firstRev == secondRev) {
					throw new MergeInfoException("Unable to parse revision range '"
						+firstRev+"-"+secondRev+"' with same start and end revisions");
				}
				
				// Add the start and end to the current range
				range.setEnd(secondRev);
			}

			// End of stream
			if (mergeInfo.length() == 0 || mergeInfo.charAt(0) == '\n') {
				ranges.add(range);
				return ranges.toArray(new MergeRange[ranges.size()]);
			// Next rangeinfo
			} else if (mergeInfo.length() > 0 && mergeInfo.charAt(0) == ',') {
				// After a ',' the loop goes on; if the buffer then ends or reaches a newline,
				// control falls out to the check after the loop.
				ranges.add(range);
				mergeInfo = mergeInfo.deleteCharAt(0);
			// Set inheritance to false and strip off * delimiter
			} else if (mergeInfo.length() > 0 && mergeInfo.charAt(0) == '*') {
				// A '*' marks the preceding revision or range as non-inheritable and must be
				// followed by ',', a newline or the end.
				range.setInheritable(false);
				mergeInfo = mergeInfo.deleteCharAt(0);
					
				// Check for end of stream or a range delimiter
				if (mergeInfo.length() != 0 && mergeInfo.charAt(0) != ',' && mergeInfo.charAt(0) != '\n') {
					throw new MergeInfoException("Invalid character '"+ (mergeInfo.length() > 0 ? mergeInfo.charAt(0) : "") +
						"' found in range list");
				}
					
				ranges.add(range);
					
				if (mergeInfo.length() > 0 && mergeInfo.charAt(0) == ',') {
					mergeInfo = mergeInfo.deleteCharAt(0);
				} else {
					return ranges.toArray(new MergeRange[ranges.size()]);
				}
			} else {
				throw new MergeInfoException("Invalid character '"+ (mergeInfo.length() > 0 ? mergeInfo.charAt(0) : "") +
					"' found in range list");
			}
		}
		
		// Reached after a trailing ',': only a following newline is accepted
		if (mergeInfo.length() != 0 && mergeInfo.charAt(0) == '\n') {
			return ranges.toArray(new MergeRange[ranges.size()]);
		} else {
			throw new MergeInfoException("Range list parsing ended before hitting newline");
		}
	}
	
	/**
	 * Reads a revision number at the beginning of a String and removes it
	 *
	 */
	private static long parseRevision(StringBuffer mergeInfo) throws MergeInfoException {
		int ind = 0;
		// Counts the leading digits; any other first character, such as '-', ',' or a letter,
		// leaves ind at 0 and fails.
		while (ind < mergeInfo.length() && Character.isDigit(mergeInfo.charAt(ind))) {
			ind++;
		}
		
		if (ind == 0) {
			throw new MergeInfoException("Invalid revision number found parsing '" +
				mergeInfo.toString() + "'");
		}
		
		String numberStr = mergeInfo.substring(0, ind);
		long rev = -1;
		
		try {
			// Digit runs too long for a long, e.g. twenty nines, throw NumberFormatException and
			// are reported the same way as a missing number.
			rev = Long.parseLong(numberStr);
		} catch (NumberFormatException e) {
			throw new MergeInfoException("Invalid revision number found parsing '"+
				mergeInfo.toString() + "'");
		}
		
		if (rev < 0)
			throw new MergeInfoException("Negative revision number found parsing '"+
				mergeInfo.toString() + "'");
		
		// Deleting from the shared buffer is what advances the caller's parse position;
		// reassigning the parameter has no effect on the caller.
		mergeInfo = mergeInfo.delete(0, ind);
		
		return rev;
	}
	
	/**
	 * Format a Map of MergeRangeLists into a svn:mergeinfo property value
	 *
	 * Lines are separated by '\n'; no '\n' is left at the end
	 * of the string.
	 *
	 */
	public static String formatMergeInfo(Map<String,MergeRangeList> srcsToRangeLists) {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, MergeRangeList>> srcIterator = srcsToRangeLists.entrySet().iterator();

		while (srcIterator.hasNext()) {
			Map.Entry<String,MergeRangeList> entry = srcIterator.next();
			String path = entry.getKey();
			MergeRangeList rangeList = entry.getValue();
			
			// Range text comes from MergeRangeList.toString; paths without a leading '/' get one,
			// matching how parseMergeInfo stores them.
			sb.append((path.startsWith("/") ? "" : "/") + path + ':' + rangeList);
			sb.append('\n');
		}
		// Strip final newline
		if (sb.length() > 0 && sb.charAt(sb.length()-1) == '\n') {
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}

	public static void logRenumberHistory(HashMap<Long, Long> renumberHistory) {
		// log the renumber history sorted by original revision
		TreeMap<Long, Long> treemap = new TreeMap<Long, Long>();
		Iterator<Entry<Long, Long>> iter = renumberHistory.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Long, Long> entry = iter.next();
			treemap.put(entry.getKey(), entry.getValue());
		}
		Iterator<Entry<Long, Long>> treeIter = treemap.entrySet().iterator();
		while (treeIter.hasNext()) {
			Entry<Long, Long> entry = treeIter.next();
			// Diff is original minus new, e.g. revision 10 mapped to 7 logs "Diff: 3".
			logger.info("Renumber: " + (entry.getKey()) + " to " + (entry.getValue()) + ". Diff: " + (entry.getKey() - entry.getValue()));
		}
	}
}
