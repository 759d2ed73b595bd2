/*
 * Named int constants rising from 5 to 85, with no methods and no name or lookup arrays.
 */
package com;

public class EqItemTypes {
	final static int WHISTLE_WETTER = 5;
	final static int DRINK = 15;
	final static int REFRESHING_DRINK = 30;
	final static int LASTING_DRINK = 40;
	final static int FLOWING_DRINK = 45;
	final static int ENDURING_DRINK = 60;
	final static int MIRACULOUS_DRINK = 85;

}
