/*
 * Fills a lookup table in which augSlot[n] holds the single bit n-1 for n from 1 to 20, e.g.
 * augSlot[3] is 4; index 0 stays 0.
 */
package com;

public class EqAugSlot {
	final static int[] augSlot = new int[21];
	
	static {
		augSlot[1] = 1;
		augSlot[2] = 2;
		augSlot[3] = 4;
		augSlot[4] = 8;
		augSlot[5] = 16;
		
		augSlot[6] = 32;
		augSlot[7] = 64;
		augSlot[8] = 128;
		augSlot[9] = 256;
		augSlot[10] = 512;

		augSlot[11] = 1024;
		augSlot[12] = 2048;
		augSlot[13] = 4096;
		augSlot[14] = 8192;
		augSlot[15] = 16384;

		augSlot[16] = 32768;
		augSlot[17] = 65536;
		augSlot[18] = 131072;
		augSlot[19] = 262144;
		augSlot[20] = 524288;
	}
}
