/*
 * Sorts SchoolSelInfo items by sort letter through PinyinComparator.rank, so schools and express
 * companies follow one ordering rule.
 */
package com.example.zbclient.sort;

import com.example.zbclient.data.SchoolSelInfo;

import java.util.Comparator;

/**
 * Orders schools by their sort letter with PinyinComparator's rank: "@" first, "#" (no letter) last.
 */
public class PinYinComparators implements Comparator<SchoolSelInfo> {

	@Override
	public int compare(SchoolSelInfo o1, SchoolSelInfo o2) {
		return PinyinComparator.rank(o1.getSortLetters()).compareTo(PinyinComparator.rank(o2.getSortLetters()));
	}
}
