package com;

import java.util.Comparator;

// Orders tab-separated lines by the number in their first field.
public class Comparer implements Comparator<String> {
	@Override
	public int compare(String o1, String o2) {
		String[] s1 = o1.split("\t");
		String[] s2 = o2.split("\t");
		int i1 = Integer.parseInt(s1[0]);
		int i2 = Integer.parseInt(s2[0]);
		// Compares as integers, so "10" sorts after "9"; equal first fields give 0. A non-numeric
		// first field throws NumberFormatException.
		if( i1 <= i2 ) return i1 == i2 ? 0 : -1;
		
		return 1;
	}
}
