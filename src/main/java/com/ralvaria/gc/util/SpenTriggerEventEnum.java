/*
 * Names the two S Pen events, attach and detach.
 */
package com.ralvaria.gc.util;

public enum SpenTriggerEventEnum {

	ATTACH,
	DETACH
}
