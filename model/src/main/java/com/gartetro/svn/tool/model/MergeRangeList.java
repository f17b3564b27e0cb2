package com.gartetro.svn.tool.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The revision ranges of one merge source in an svn:mergeinfo value.
 */
public class MergeRangeList {
	private final ArrayList<MergeRange> ranges;

	public MergeRangeList(MergeRange[] ranges) {
		this.ranges = new ArrayList<MergeRange>(Arrays.asList(ranges));
	}

	/**
	 * Returns the live list, so callers may change or remove ranges in place.
	 */
	public ArrayList<MergeRange> getRanges() {
		return ranges;
	}

	public int size() {
		return ranges.size();
	}

	/**
	 * Sorts the ranges and joins touching or overlapping ones of the same inheritance: 2-5 and
	 * 5-7 become 2-7. Ranges of different inheritance are left apart.
	 */
	public void compact() {
		Collections.sort(ranges);
		ArrayList<MergeRange> compacted = new ArrayList<MergeRange>();
		MergeRange last = null;
		for (MergeRange range : ranges) {
			if (last != null && last.isInheritable() == range.isInheritable() && range.getStart() <= last.getEnd()) {
				last.setEnd(Math.max(last.getEnd(), range.getEnd()));
			} else {
				compacted.add(range);
				last = range;
			}
		}
		ranges.clear();
		ranges.addAll(compacted);
	}

	/**
	 * Gives the ranges joined by ',', as in an svn:mergeinfo line: "3-7,9*".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (MergeRange range : ranges) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(range);
		}
		return sb.toString();
	}
}
