/*
 * Declares a string search plus accessors for a section and a key.
 */
package com;

public interface TabInterface {
	public String doSearch(String item);
	public String getSection();
	public String getKey();
}
