/*
 * Tests AppPromoManager's promo check. Pro is granted only when TaldaviaUnlockTools reports
 * unlockable and now falls inside the promo period, and two checks in a row show just one toast.
 * The unlockable flag is a static field changed through setUnlockable, so tearDown sets it back to
 * false for later tests.
 */
package com.taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppPromoManagerTest {
	@After
	public void tearDown() {
		TaldaviaUnlockTools.setUnlockable(false);
	}

	@Test
	public void proIsGrantedOnceOnlyInsideThePromoPeriodWhereUnlockable() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppPromoManager promo = AppPromoManager.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MM dd HH:mm:ss z yyyy");
		// One day, 86,400,000 ms, before and after now, in the format handed to the two-date
		// overload.
		String yesterday = sdf.format(new Date(System.currentTimeMillis() - 86400000L));
		String tomorrow = sdf.format(new Date(System.currentTimeMillis() + 86400000L));

		TaldaviaUnlockTools.setUnlockable(true);
		promo.CheckPromoPeriod(activity);
		assertFalse("the default 2015 period is over", promo.hasPromo());

		TaldaviaUnlockTools.setUnlockable(false);
		promo.CheckPromoPeriod(activity, yesterday, tomorrow);
		assertFalse("the promo service says not unlockable", promo.hasPromo());

		TaldaviaUnlockTools.setUnlockable(true);
		// The one-argument form now passes though it failed at the start, so the period given in
		// the earlier call stays in effect; the second call must not toast again.
		promo.CheckPromoPeriod(activity);
		promo.CheckPromoPeriod(activity);
		// Runs anything posted to the main looper before the toast is counted.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(promo.hasPromo());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("You have now the Pro version, thanks to App of the Day", ShadowToast.getTextOfLatestToast());
	}
}
