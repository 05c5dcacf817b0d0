/*
 * Lets a launch list type say whether its entries are sorted by title.
 */
package com.ralvaria.gc.launch;

public interface LaunchListType {

	boolean isSortable();
}
