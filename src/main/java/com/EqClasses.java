package com;

public class EqClasses {
	final static int ENCHANTER = 8192;
	final static int BARD = 128;
	final static int BERSERKER = 32768;
	final static int DRUID = 256;
	final static int MAGICIAN = 8192;
	final static int NECROMANCER = 2048;
	final static int RANGER = 1536;
	final static int SK = 524288;
	final static int WIZARD = 262144;
	final static int BEASTLORD = 16384;
	final static int CLERIC = 4096;
	final static int MONK = 131072;
	final static int PALADIN = 4;
	final static int ROGUE = 256;
	final static int SHAMAN = 32;
	final static int WARRIOR = 1;
	/**
	 * classes[i] pairs with classNames[i] and follows the order of the constants above, e.g. index
	 * 7 is 524288 with "SHD". Reordering either array breaks the pairing.
	 */
	final static int classes[] = {8192,128,32768,256,8192,2048,1536,524288,262144,
		                          16384,4096,131072,4,256,32,1};
	
	final static String classNames[] = { "ENC","BRD","BER","DRU","MAG","NEC","RNG","SHD","WIZ","BST","CLR","MNK",
										 "PAL","ROG","SHM","WAR" };

}
