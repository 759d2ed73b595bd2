/*
 * Holds two public int counters, both starting at zero, with no methods.
 */
package com;

public class EqData {
	public int counter = 0;
public int count = 0;

}
