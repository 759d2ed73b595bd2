/*
 * Each race value is a distinct single bit from 1 through 32768, so races combine into one mask.
 * races[i] pairs with raceName[i], e.g. index 3 is 512 with "OGR", so reordering either array
 * breaks the pairing.
 */
package com;

public class EqRaces {
	final static int BAR = 2;
	final static int DWF = 128;
	final static int TRL = 256;
	final static int OGR = 512;
	final static int VAH = 8192;
	final static int ERU = 4;
	final static int HIE = 16;
	final static int HUM = 1;
	final static int ELF = 8;
	final static int HEF = 64;
	final static int HFL = 1024;
	final static int DRK = 32768;
	final static int IKS = 4096;
	final static int DEF = 32;
	final static int GNM = 2048;
	final static int FRG = 16384;
	final static int races[] = {BAR,DWF,TRL,OGR,VAH,ERU,HIE,HUM,ELF,HEF,HFL,DRK,IKS,DEF,GNM,FRG};
	final static String raceName[] = { "BAR","DWF","TRL","OGR","VAH","ERU","HIE","HUM",
									   "ELF","HEF","HFL","DRK","IKS","DEF","GNM","FRG" };

}
