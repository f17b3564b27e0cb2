/*
 * Tests MergeInfoAdjuster on svn:mergeinfo text. It covers renumbering ranges through an
 * old-to-new revision map, joining or dropping ranges, skipping sources the filter matches,
 * rejecting malformed or unmappable values, and reading one range list from a buffer.
 */
package com.gartetro.svn.tool.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gartetro.svn.tool.model.MergeRange;
import com.gartetro.svn.tool.model.MergeRangeList;
import com.gartetro.svn.tool.model.dumpfiles.MergeInfoException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MergeInfoAdjusterTest {
	/** Old revisions 0..13 renumbered; dropped revisions take the number of the one kept before them. */
	private static final long[] NEW_NUMBERS = { 0, 1, 1, 2, 3, 3, 3, 4, 4, 5, 5, 5, 5, 6 };

	private static final MergeInfoAdjuster.MergeRangeFilter SKIP_TAGS = (source, ranges) -> source.startsWith("/tags/");

	private static HashMap<Long, Long> renumbering() {
		HashMap<Long, Long> map = new HashMap<Long, Long>();
		for (int i = 0; i < NEW_NUMBERS.length; i++) {
			map.put((long) i, NEW_NUMBERS[i]);
		}
		return map;
	}

	private static Map<String, MergeRangeList> adjust(String value, HashMap<Long, Long> map, boolean renumber,
			boolean dropProblematic) throws MergeInfoException {
		return MergeInfoAdjuster.adjustMergeInfo(value, map, SKIP_TAGS, 13, renumber, false, dropProblematic);
	}

	private static void assertRejected(String value, HashMap<Long, Long> map, String expectedMessagePart) {
		try {
			// Renumbering is on exactly when a map is given, and problem ranges are never dropped
			// here, so each bad value must throw.
			adjust(value, map, map != null, false);
			fail("Accepted " + value);
		} catch (MergeInfoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expectedMessagePart));
		}
	}

	@Test
	public void renumbersCompactsAndDropsRanges() throws MergeInfoException {
		// trunk: 3-7 and 9 meet after renumbering and join; 11 maps both ends to 5 and goes;
		// 13* touches the joined range but keeps apart. b: end 15 is past revision 13 and uses
		// its number. c: emptied. tags: skipped, although revision 29 has no number.
		Map<String, MergeRangeList> result = adjust("/trunk:13*,3-7,9,11\n/branches/b:4-15\n/branches/c:5\n/tags/t:30",
			renumbering(), true, false);

		// A range N-M covers the revisions after N-1 up to M. So trunk 3-7 maps 2 and 7 to 1 and
		// 4, and 9 maps 8 and 9 to 4 and 5, giving 2-5. Range 11 maps 10 and 11 both to 5. 13*
		// maps 12 and 13 to 5 and 6, printed 6*. Range b maps 3 and 15 to 2 and 6, printed 3-6.
		assertEquals("/branches/b:3-6\n/trunk:2-5,6*", MergeInfoAdjuster.formatMergeInfo(result));
	}

	@Test
	public void missingOrNegativeRevisionsFail() throws MergeInfoException {
		HashMap<Long, Long> map = renumbering();
		assertRejected("/trunk:30", map, "'start'");

		map.remove(9L);
		// Start 8 still maps, so only the missing end 9 is reported.
		assertRejected("/trunk:9", map, "'end'");

		map.put(9L, -1L);
		assertRejected("/trunk:9", map, "'end'");

		// With dropping on, the unmappable range goes, and with it the only path.
		assertTrue(adjust("/trunk:9", map, true, true).isEmpty());
	}

	@Test
	public void parsingRules() throws MergeInfoException {
		assertRejected("/a:3-7,5*", null, "different inheritance");
		assertRejected("/a:7-3", null, "reversed");
		assertRejected("/a:5-5", null, "same start and end");
		assertRejected("/a:", null, "empty revision range");

		assertEquals("/trunk:3", MergeInfoAdjuster.formatMergeInfo(adjust("trunk:3", null, false, false)));

		StringBuffer buffer = new StringBuffer("3-5,8*\n/b:1");
		MergeRange[] ranges = MergeInfoAdjuster.parseRangeList(buffer, "/a");
		assertEquals("3-5,8*", new MergeRangeList(ranges).toString());
		// parseRangeList reads up to the line break and leaves the rest in the buffer.
		assertEquals("\n/b:1", buffer.toString());
	}
}
