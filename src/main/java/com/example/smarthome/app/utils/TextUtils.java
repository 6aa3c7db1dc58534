package com.example.smarthome.app.utils;

/**
 * First letters for sorting and indexing: a Chinese character gives the initial of its pinyin,
 * found from its GB2312 code, which orders the common characters by pinyin.
 */
public class TextUtils {
	/**
	 * Ascending. LETTERS[i] covers codes from AREA_START[i] up to, but not including, AREA_START[i
	 * + 1], so this array has one more entry than LETTERS.
	 */
	private static final int[] AREA_START = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
	/**
	 * No i, u or v: no pinyin syllable starts with them.
	 */
	private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

	/** The first letter of str's first character, lower case ("" for an empty text). */
	public static String getFirstLetter(String str) {
		// null is treated like an empty text.
		if (str == null || str.length() == 0) {
			return "";
		}
		return String.valueOf(letterOf(str.charAt(0)));
	}

	/** The first letters of every character of str, lower case. */
	public static String getAllFirstLetter(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				sb.append(letterOf(str.charAt(i)));
			}
		}
		return sb.toString();
	}

	private static char letterOf(char c) {
		// ASCII letters are lower-cased; digits and punctuation pass through.
		if (c < 128) {
			return Character.toLowerCase(c);
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
				for (int i = 0; i < LETTERS.length; i++) {
					if (code >= AREA_START[i] && code < AREA_START[i + 1]) {
						return LETTERS[i];
					}
				}
			}
		} catch (Exception e) {
			// not representable in GB2312: keep the character itself
		}
		// Codes outside every range come back as the character itself.
		return c;
	}
}
