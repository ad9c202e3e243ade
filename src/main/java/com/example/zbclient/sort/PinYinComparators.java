package com.example.zbclient.sort;

import com.example.zbclient.data.SchoolSelInfo;

import java.util.Comparator;

/**
 * Orders schools by their sort letter like PinyinComparator: "@" first, "#" (no letter) last.
 */
public class PinYinComparators implements Comparator<SchoolSelInfo> {

	@Override
	public int compare(SchoolSelInfo o1, SchoolSelInfo o2) {
		return rank(o1.getSortLetters()).compareTo(rank(o2.getSortLetters()));
	}

	private static String rank(String letters) {
		if (letters == null || letters.equals("#")) {
			return "\uffff";
		}
		if (letters.equals("@")) {
			return "";
		}
		return letters;
	}
}
