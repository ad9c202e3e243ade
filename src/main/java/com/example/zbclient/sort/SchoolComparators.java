package com.example.zbclient.sort;

import com.example.zbclient.data.SchoolInfo;

import java.util.Comparator;

public class SchoolComparators implements Comparator<SchoolInfo> {

	@Override
	public int compare(SchoolInfo o1, SchoolInfo o2) {
		// Pinyin "@" sorts before every other entry, "#" after every other; the rest sort by
		// string order. Equal pinyins, markers included, are equal.
		if(o1.getPinYin().equals(o2.getPinYin())){
			return 0;
		}
		if(!o1.getPinYin().equals("@") && !o2.getPinYin().equals("#")){
			if(!o1.getPinYin().equals("#") && !o2.getPinYin().equals("@")){
				return o1.getPinYin().compareTo(o2.getPinYin());
			}else {
				return 1;
			}
		}else {
			return -1;
		}

	}
}
