package com.gartetro.svn.tool.model;

/**
 * One revision range of an svn:mergeinfo value. The start is held one below the first merged
 * revision, so "5" is held as 4-5 and "3-7" as 2-7.
 */
public class MergeRange implements Comparable<MergeRange> {
	private long start;
	private long end;
	private boolean inheritable;

	public MergeRange(long start, long end, boolean inheritable) {
		this.start = start;
		this.end = end;
		this.inheritable = inheritable;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public boolean isInheritable() {
		return inheritable;
	}

	public void setInheritable(boolean inheritable) {
		this.inheritable = inheritable;
	}

	/**
	 * Orders by start, then by end.
	 */
	@Override
	public int compareTo(MergeRange other) {
		int result = Long.compare(start, other.start);
		return result != 0 ? result : Long.compare(end, other.end);
	}

	/**
	 * Gives the text the parser reads: "5" for 4-5, "3-7" for 2-7, with a trailing '*' when not
	 * inheritable.
	 */
	@Override
	public String toString() {
		String text = (end == start + 1) ? String.valueOf(end) : (start + 1) + "-" + end;
		return inheritable ? text : text + "*";
	}
}
