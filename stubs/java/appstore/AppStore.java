/*
 * Stand-in for the app store's purchase check: no billing library is in the code or served here.
 * It answers that the full version is not bought; only a test's own call may change that answer.
 */
package appstore;

public class AppStore {

	private static volatile boolean bought;

	/**
	 * @return whether the full version of the package is bought
	 */
	public static boolean isBought(String packageName) {
		return bought;
	}

	/** For tests only. */
	public static void setBoughtForTest(boolean value) {
		bought = value;
	}
}
