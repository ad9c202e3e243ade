/*
 * Compares the rank keys of two sort letters as plain strings.
 */
package com.example.zbclient.sort;

import com.example.zbclient.data.ExpressInfo;

import java.util.Comparator;

/**
 * Orders express companies by their sort letter: "@" first, "#" (no letter) last, A-Z between.
 */
public class PinyinComparator implements Comparator<ExpressInfo> {

	@Override
	public int compare(ExpressInfo o1, ExpressInfo o2) {
		return rank(o1.getSortLetters()).compareTo(rank(o2.getSortLetters()));
	}

	// "@" becomes the lowest key and "#" (or a missing letter) the highest
	static String rank(String letters) {
		if (letters == null || letters.equals("#")) {
			return "\uffff";
		}
		if (letters.equals("@")) {
			return "";
		}
		return letters;
	}
}
