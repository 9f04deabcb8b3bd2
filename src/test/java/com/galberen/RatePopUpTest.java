/*
 * Robolectric tests of the rating prompt that Utils.ShowRatePopUp shows. The first AlertDialog
 * asks whether to rate: No closes it, calls the listener and raises show_rate_counter in the
 * default shared preferences. Yes opens RateDialogFragment, tagged rateee_dialog, whose star bar
 * decides: 3 stars call the listener and close it, 4 open the market store page and finish the
 * activity. The overload that takes a text shows that text in a second dialog. Its Yes opens the
 * store page, or the web page when no store app resolves; its No calls the listener.
 */
package com.galberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePopUpTest {
	FragmentActivity activity;
	SharedPreferences prefs;
	int listenerCalls;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listenerCalls++;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	static AlertDialog click(int button) {
		// getLatestDialog gives the most recently shown dialog, so after the first Yes it is the
		// second prompt.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Button handlers may post work such as fragment transactions; idling runs it before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	void rate(float stars) {
		Utils.ShowRatePopUp(prefs, activity, listener);
		click(AlertDialog.BUTTON_POSITIVE);
		RateDialogFragment starsDialog = (RateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateee_dialog");
		// Only the rating change follows, with no confirm button pressed, so the bar's change
		// listener is what must act on it.
		starsDialog.rateBar.setRating(stars);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void assertStorePageOpened() {
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noCallsTheListenerAndCountsTheShow() {
		Utils.ShowRatePopUp(prefs, activity, listener);
		// click returns the dialog, so its isShowing can be checked after the press.
		assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertEquals(1, listenerCalls);
		assertEquals(1, prefs.getInt("show_rate_counter", 0));
	}

	@Test
	public void lowStarsCallTheListenerAndClose() {
		rate(3);
		assertEquals(1, listenerCalls);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("rateee_dialog"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void highStarsOpenTheStorePage() {
		rate(4);
		assertEquals(0, listenerCalls);
		assertStorePageOpened();
	}

	@Test
	public void longTextFormRateOpensTheStorePage() {
		Utils.ShowRatePopUp(prefs, activity, listener, "Five stars, please");
		click(AlertDialog.BUTTON_POSITIVE);
		AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Five stars, please", ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertStorePageOpened();
		// The long-text form also counts one show when the user goes on to rate.
		assertEquals(1, prefs.getInt("show_rate_counter", 0));
	}

	@Test
	public void longTextFormRateWithoutAStoreAppOpensTheWebPage() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		Utils.ShowRatePopUp(prefs, activity, listener, "Five stars, please");
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void longTextFormDontRateCallsTheListener() {
		Utils.ShowRatePopUp(prefs, activity, listener, "Five stars, please");
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, listenerCalls);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
