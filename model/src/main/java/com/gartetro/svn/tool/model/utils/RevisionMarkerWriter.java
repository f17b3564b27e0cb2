/*
 * Overwrites a caller's byte array in place with a text marker naming a revision, followed by
 * filler text repeated as often as needed to reach the array's end. The one static method reads
 * the array's current start to pick one of two marker spellings, then writes through a ByteBuffer
 * wrapping the same array, so nothing is returned and the caller's array holds the result.
 */
package com.gartetro.svn.tool.model.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RevisionMarkerWriter {
	/**
	 * Overwrites the buffer with a revision marker followed by filler text.
	 * If the buffer already starts with the marker, an alternative marker is used
	 * so that the content still changes. Buffers shorter than the marker are left untouched.
	 */
	public static void writeRevisionMarker(byte[] buffer, long currentRevision) {
		// The marker is ASCII text, so its UTF-8 byte count equals its character count: revision
		// 42 gives 23 bytes.
		byte[] beginning = ("Modified on revision " + currentRevision).getBytes(StandardCharsets.UTF_8);
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		// Reads at most marker-length bytes; a shorter buffer yields a shorter array, which
		// Arrays.equals never matches, and the length check below then skips writing.
		byte[] startOfBuffer = new byte[Math.min(buffer.length, beginning.length)];
		bb.get(startOfBuffer);
		// bb.get advanced the position; resetting it makes the writes start at byte 0.
		bb.position(0);
		if (Arrays.equals(startOfBuffer, beginning)) {
			// The alternative has the same length, with underscores for spaces, so the size check
			// is unaffected. A buffer already holding the alternative does not match above and
			// gets the plain marker, so repeated calls for one revision alternate between the two
			// spellings.
			beginning = ("Modified_on_revision_" + currentRevision).getBytes(StandardCharsets.UTF_8);
		}
		if (buffer.length >= beginning.length) {
			bb.put(beginning);
			int index = beginning.length;
			// Each pass writes filler from its first byte, capped by the space left, so bb.put
			// never overflows; e.g. a 100-byte buffer with a 23-byte marker gets the first 77
			// filler bytes, and a buffer longer than marker plus filler gets the filler again from
			// its start.
			while (index < buffer.length) {
				int writeLength = Math.min(loremIpsumBytes.length, buffer.length - index);
				bb.put(loremIpsumBytes, 0, writeLength);
				index += writeLength;
			}
		}
	}

	/**
	 * Must stay non-empty: with zero length each pass would write nothing and the filling loop
	 * would never end.
	 */
	private static final byte[] loremIpsumBytes = ("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Etiam auctor augue sed fermentum sodales. "
			+ "Duis libero tortor, tincidunt ut leo non, commodo eleifend diam. Cum sociis natoque penatibus et "
			+ "magnis dis parturient montes, nascetur ridiculus mus. Praesent imperdiet laoreet ipsum, eget ultricies "
			+ "turpis sodales non. Donec pharetra pharetra aliquam. Integer mattis condimentum dui ac commodo. "
			+ "Suspendisse turpis neque, pharetra at magna sit amet, porttitor rhoncus libero. Nam quis facilisis urna. "
			+ "Pellentesque eget interdum libero, a feugiat arcu. Vestibulum fermentum sagittis gravida. In hac "
			+ "habitasse platea dictumst. Ut a posuere justo. Quisque congue pretium metus, at suscipit sem dictum a. "
			+ "Praesent in condimentum purus.\n"
			+ "Nam erat libero, lobortis et convallis sit amet, cursus ut velit. Duis aliquam odio rutrum ipsum "
			+ "posuere, eget tincidunt massa lobortis. Nullam ac est non lectus aliquet mollis. Suspendisse pharetra "
			+ "nisl id nunc efficitur, sit amet tincidunt eros bibendum. Maecenas maximus eu urna nec maximus. Donec "
			+ "convallis convallis felis, et porttitor orci eleifend non. Etiam eget arcu eros. Maecenas lectus dolor, "
			+ "maximus quis nisi a, auctor malesuada diam.\n"
			+ "Pellentesque efficitur tortor diam, ut facilisis mauris efficitur vitae. Aliquam tortor leo, porta et "
			+ "erat at, tempus lobortis lectus. In eu ultrices quam, sed fermentum libero. Nunc cursus nulla ac "
			+ "tincidunt maximus. Vivamus aliquam odio id lorem consequat tincidunt. Vestibulum a nisl at eros "
			+ "sollicitudin lobortis. Donec porttitor id sapien in interdum. Aliquam faucibus, velit in mattis varius, "
			+ "justo ex volutpat neque, non venenatis metus ligula ut erat. Sed eget quam sit amet elit vestibulum "
			+ "tristique vel fringilla sem. Mauris sollicitudin placerat dignissim. Proin quis consequat sem, vel "
			+ "aliquam magna. Nullam tempus laoreet leo vel luctus. Duis at libero lorem. Nam massa neque, imperdiet "
			+ "sit amet scelerisque eget, hendrerit vitae ex.\n"
			+ "Nulla quis nibh porttitor, varius ante eu, lacinia elit. Phasellus nibh ipsum, lobortis eget mattis "
			+ "eu, sodales vel dui. Integer sagittis ligula sagittis diam rhoncus, vel rutrum dui consectetur. "
			+ "Nullam malesuada bibendum leo, eu porta dui maximus vitae. Maecenas magna ex, scelerisque ut "
			+ "condimentum in, ullamcorper at turpis. Duis nec ante rhoncus, ullamcorper lorem vel, volutpat est. Ut "
			+ "congue, orci pharetra tempor pretium, dui nisl tincidunt eros, quis cursus elit tellus ac dui. Integer "
			+ "consequat magna vitae turpis rutrum commodo. Integer diam arcu, mollis id eleifend et, mattis vitae "
			+ "neque. Aliquam congue et massa ut sagittis. Maecenas efficitur sed tortor id facilisis. Suspendisse "
			+ "lorem nisl, porttitor sit amet purus eu, dapibus dictum velit. Donec ut imperdiet elit, quis "
			+ "fermentum sem. Curabitur dolor nisl, porta quis lobortis eget, auctor eget neque. Proin ultricies "
			+ "diam non interdum aliquam.\n"
			+ "Morbi ut velit et ex molestie euismod ac nec quam. Morbi sed consectetur ligula. Etiam congue lorem "
			+ "nec molestie mollis. Maecenas scelerisque massa iaculis, condimentum mauris in, vestibulum erat. "
			+ "Phasellus libero ex, fringilla sed laoreet eget, egestas nec dui. Curabitur lacinia quam vel libero "
			+ "scelerisque, rhoncus malesuada lacus accumsan. Suspendisse eu quam lacus. Vivamus vel viverra lorem. "
			+ "Vivamus at nunc ut justo viverra mollis. Sed venenatis sem ligula, vitae ultricies purus dapibus "
			+ "non. Vivamus sit amet urna sodales, mollis risus eget, lacinia neque. Aenean dictum posuere sapien "
			+ "sed facilisis. Proin a auctor dui.\n"
			+ "Vivamus ut nibh enim. Quisque mollis lorem vitae efficitur lacinia. Donec hendrerit nisi in massa "
			+ "tristique, eget porta mauris pulvinar. Duis pellentesque sem ut ornare efficitur. Nam mauris tortor, "
			+ "sed interdum quam tincidunt ut. Sed cursus orci a elit vehicula, quis aliquam nulla aliquam. Aenean "
			+ "porta tellus sed consectetur consequat. Nulla facilisi.\n"
			+ "Vivamus porta, diam et luctus tincidunt, turpis mauris sodales enim, ut vestibulum justo est sed nibh. "
			+ "Quisque auctor felis non arcu euismod gravida. Mauris lacinia accumsan luctus. Vivamus luctus massa "
			+ "risus, sed tincidunt mi ornare eget. Proin non dui lorem. Donec in enim varius, ornare est vitae, "
			+ "euismod mauris. Quisque at lacus erat. Suspendisse bibendum ornare mi, id lobortis orci ultricies eu. "
			+ "Aenean cursus nec odio ut tempor. Aliquam sit amet tempor ante. Nulla facilisi. Cras elementum urna "
			+ "scelerisque erat eleifend, nec accumsan quam consequat.\n"
			+ "Fusce id enim sit amet risus porttitor tempor. Etiam libero enim, eleifend sit amet lobortis eu, "
			+ "dapibus et nisl. Fusce luctus elementum quam, in aliquam libero luctus vel. Donec vel facilisis nisi, "
			+ "quis posuere ante. In hac habitasse platea dictumst. Aenean semper nisi erat, eget iaculis augue "
			+ "viverra non. Suspendisse vehicula quam quis ex bibendum fringilla. Ut vitae nulla eget sem mattis "
			+ "interdum. Phasellus pellentesque diam id diam porta, ac luctus justo tempus.\n"
			+ "Aenean gravida metus in lobortis dapibus. Vestibulum fermentum nec velit a euismod. Aliquam a erat "
			+ "eleifend, rutrum ex quis, ultricies lacus amet.\n").getBytes(StandardCharsets.UTF_8);
}
