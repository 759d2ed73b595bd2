package com;

public class EqClasses {
	final static int ENCHANTER = 8192;
	final static int BARD = 128;
	final static int BERSERKER = 32768;
	final static int DRUID = 32;
	final static int MAGICIAN = 4096;
	final static int NECROMANCER = 1024;
	final static int RANGER = 8;
	final static int SK = 16;
	final static int WIZARD = 2048;
	final static int BEASTLORD = 16384;
	final static int CLERIC = 2;
	final static int MONK = 64;
	final static int PALADIN = 4;
	final static int ROGUE = 256;
	final static int SHAMAN = 512;
	final static int WARRIOR = 1;
	/**
	 * Each value is a distinct single bit, 1 through 32768, so classes combine into one mask.
	 * classes[i] pairs with classNames[i] and follows the order of the constants above, e.g. index
	 * 7 is 16 with "SHD". Reordering either array breaks the pairing.
	 */
	final static int classes[] = {ENCHANTER,BARD,BERSERKER,DRUID,MAGICIAN,NECROMANCER,RANGER,SK,WIZARD,
		                          BEASTLORD,CLERIC,MONK,PALADIN,ROGUE,SHAMAN,WARRIOR};
	
	final static String classNames[] = { "ENC","BRD","BER","DRU","MAG","NEC","RNG","SHD","WIZ","BST","CLR","MNK",
										 "PAL","ROG","SHM","WAR" };

}
