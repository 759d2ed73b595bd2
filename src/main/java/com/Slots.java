/*
 * Holds slot bitmask constants and two parallel 18-entry arrays, where slotNames[i] labels
 * slot[i].
 */
package com;

public class Slots {
	static final int FINGER=0x18000;
	/**
	 * 02 is an octal literal equal to 2, so EAR is 0x12. FINGER, EAR and WRIST each have two bits
	 * set instead of one.
	 */
	static final int EAR=0x10+02;
	static final int SECONDARY=0x4000;
	static final int BACK=0x100;
	static final int PRIMARY=0x2000;
	static final int RANGE=0x0800;
	static final int WRIST=0x0400+0x0200;
	static final int FEET=0x080000;
	static final int LEGS=0x040000;
	static final int HEAD=4;
	static final int HANDS=0x01000;
	static final int CHEST=0x20000;
	static final int ARMS=0x80;
	static final int NECK=0x20;
	static final int CHARM=0x1;
	static final int FACE=0x8;
	static final int WAIST=0x100000;
	static final int AMMO=0x400000;
	/**
	 * Index i here must stay in step with the same index in slotNames.
	 */
	static final int[] slot={FINGER, EAR, SECONDARY, BACK, PRIMARY, RANGE, WRIST, FEET, LEGS, HEAD, HANDS, CHEST, ARMS, NECK, CHARM, FACE, WAIST, AMMO};
	static final String[] slotNames={"FINGER", "EAR", "SECONDARY", "BACK", "PRIMARY", "RANGE", "WRIST", "FEET", "LEGS", "HEAD", "HANDS", "CHEST", "ARMS", "NECK", "CHARM", "FACE", "WAIST", "AMMO"};
}
