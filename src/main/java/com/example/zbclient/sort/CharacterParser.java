/*
 * getSelling walks the string one char at a time and sends each non-ASCII char to initial. initial
 * encodes the char as GB2312 and searches CODES from the top for the range that holds its two-byte
 * code. The single shared instance keeps no state.
 */
package com.example.zbclient.sort;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into its pinyin initials for the A-Z index and the search filters:
 * each GB2312 level-1 character (those are ordered by pinyin) becomes the lower-case first
 * letter of its reading, ASCII letters are lower-cased, everything else is kept as it is.
 */
public class CharacterParser {

	// GB2312 codes where each initial starts (i, u and v start no reading); the last entry ends level 1
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static final Charset GB2312 = Charset.forName("GB2312");

	private static CharacterParser s_instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return s_instance;
	}

	/** @return the pinyin initials of chs, one letter for each Chinese character */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (c < 0x80) {
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(initial(c));
			}
		}
		return sb.toString();
	}

	private static char initial(char c) {
		byte[] b = String.valueOf(c).getBytes(GB2312);
		if (b.length == 2) {
			int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
			if (code >= CODES[0] && code < CODES[CODES.length - 1]) {
				// Scans down from the last letter, and the first i with code >= CODES[i] wins. For
				// example, a code between CODES[3] and CODES[4] returns LETTERS.charAt(3), which
				// is 'd'. The range check above keeps i from dropping below 0.
				int i = LETTERS.length() - 1;
				while (code < CODES[i]) {
					i--;
				}
				return LETTERS.charAt(i);
			}
		}
		return c;
	}
}
