/*
 * Checks that the revision marker is written into a byte buffer only when it fits, followed by
 * repeated filler text. It also checks that the writer keeps state between calls: the same buffer
 * gets the marker with underscores on one call and with spaces on the next.
 */
package com.gartetro.svn.tool.model.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class RevisionMarkerWriterTest {
	private static final String MARKER = "Modified on revision 42";

	private static String write(byte[] buffer) {
		RevisionMarkerWriter.writeRevisionMarker(buffer, 42);
		return new String(buffer, StandardCharsets.UTF_8);
	}

	@Test
	public void writesAlternatingMarkerAndFiller() {
		byte[] shorter = new byte[MARKER.length() - 1];
		Arrays.fill(shorter, (byte) 'x');
		byte[] untouched = shorter.clone();
		write(shorter);
		// A buffer one byte short of the marker is left as it was.
		assertArrayEquals(untouched, shorter);

		assertEquals(MARKER, write(new byte[MARKER.length()]));

		// Longer than the filler too, so the filler is repeated.
		byte[] longer = new byte[20000];
		String text = write(longer);
		assertTrue(text.startsWith(MARKER + "Lorem ipsum"));
		assertTrue(text.indexOf("Lorem ipsum", MARKER.length() + 1) > 0);

		assertTrue(write(longer).startsWith("Modified_on_revision_42Lorem ipsum"));
		assertTrue(write(longer).startsWith(MARKER + "Lorem ipsum"));
	}
}
