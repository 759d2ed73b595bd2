/*
 * Size codes 0 to 4, where sizeTxt[code] gives each code's label, e.g. sizeTxt[MEDIUM] is
 * "MEDIUM".
 */
package com;

public class EqItemSize {
	final static int TINY = 0;
	final static int SMALL = 1;
	final static int MEDIUM = 2;
	final static int LARGE = 3;
	final static int GAINT = 4;
	final static String[] sizeTxt = { "TINY","SMALL","MEDIUM","LARGE","GAINT" };

}
