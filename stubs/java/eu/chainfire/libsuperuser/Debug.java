/*
 * Stand-in for libsuperuser's Debug (eu.chainfire:libsuperuser is served by no registry here):
 * only the member the app calls. The stand-in keeps no log, so the flag only records the wish.
 */
package eu.chainfire.libsuperuser;

public class Debug {

	private static boolean debug;

	public static void setDebug(boolean enable) {
		debug = enable;
	}
}
