/*
 * Builds a 29-node word graph in memory and checks that FCDawg.lookup tells apart whole words,
 * prefixes of longer words, strings that are both, and strings that are neither.
 */
package com.dalrador.android.fcgeneral;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FCDawgTest {
	/**
	 * A node is a letter code ORed with these flags: WORD marks a node that ends a word, and LAST
	 * marks the final node of a sibling list.
	 */
	private static final int WORD = FCDawg.END_OF_WORD_MASK, LAST = FCDawg.END_OF_LIST_MASK;

	/** The words "a", "at", "b" and "zo": two child lists, then the 26 root letters. */
	private static FCDawg dawg() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0); // index 0 stands for "no children"
		out.writeInt('t' | WORD | LAST);
		out.writeInt('o' | WORD | LAST);
		for (char letter = 'a'; letter <= 'z'; ++letter) {
			int node = letter;
			// Child offsets are node indexes: 'a' points at index 1 ('t') and 'z' at index 2
			// ('o'). Each of those lists holds one node, so each carries LAST, and the root
			// letters start at index 3.
			if ('a' == letter) node |= WORD | (1 << FCDawg.OFFSET_SHIFT);
			if ('b' == letter) node |= WORD;
			if ('z' == letter) node |= LAST | (2 << FCDawg.OFFSET_SHIFT);
			out.writeInt(node);
		}
		// The count is 1 placeholder + 2 child nodes + 26 root letters = 29.
		return new FCDawg(new ByteArrayInputStream(bytes.toByteArray()), 29);
	}

	@Test
	public void lookupTellsWordsFromPrefixes() throws IOException {
		FCDawg dawg = dawg();
		// "a" is a word and also starts "at", so both flags come back together.
		assertEquals(FCDawg.STRING_IS_WORD | FCDawg.STRING_IS_PREFIX, dawg.lookup("a"));
		assertEquals(FCDawg.STRING_IS_WORD, dawg.lookup("at"));
		assertEquals(FCDawg.STRING_IS_WORD, dawg.lookup("b")); // no word goes on from "b"
		assertEquals(FCDawg.STRING_IS_PREFIX, dawg.lookup("z")); // the last root letter starts "zo"
		assertEquals(FCDawg.STRING_IS_WORD, dawg.lookup("zo"));
		// The only child of 'a' is 't', so "ax" matches nothing.
		assertEquals(FCDawg.NO_WORDS_FOUND, dawg.lookup("ax"));
	}
}
