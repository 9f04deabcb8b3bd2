// Stand-in for the Taldavia promo service, which can't be reached here: it answers "not unlockable".
// Only a test's own call to setUnlockable may change that.
package com.taldavia;

import android.app.Activity;

public class TaldaviaUnlockTools {
	static boolean unlockable = false;

	public static boolean isTaldaviaUnlockable(Activity activity) {
		return unlockable;
	}

	public static void setUnlockable(boolean value) {
		unlockable = value;
	}
}
