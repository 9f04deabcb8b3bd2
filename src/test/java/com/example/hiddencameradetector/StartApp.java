package com.example.hiddencameradetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import hidden.camera.detector.hiddencamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

// Starts the app with Robolectric as Android's host: the launcher activity that the manifest names,
// with the microphone hearing a tone that swells and fades, and prints what the screen shows as it changes.
// Not part of the test run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Each amplitude lasts STEP_MS, so 11 steps make a run of 6.6 s.
	 */
	static final int[] TONE = { 0, 300, 1000, 3000, 10000, 30000, 10000, 3000, 1000, 300, 0 };
	static final long STEP_MS = 600;

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package limit makes it resolve this app's own launcher activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		System.out.println("starting " + info.activityInfo.name);
		final long started = System.currentTimeMillis();
		// Clamped to the last step, so reads after the run hear silence instead of overrunning the
		// array.
		ActivityGraphTest.feed(() -> TONE[(int) Math.min(TONE.length - 1, (System.currentTimeMillis() - started) / STEP_MS)]);
		Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launcher.setClassName(context, info.activityInfo.name)).setup().get();
		TextView shown = activity.findViewById(R.id.textViewDBVal);
		String last = "";
		// Every 20 ms the main looper runs posted updates, and only changed text is printed.
		for (long t; (t = System.currentTimeMillis() - started) < STEP_MS * TONE.length; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!shown.getText().toString().equals(last)) {
				last = shown.getText().toString();
				// t stays below STEP_MS * TONE.length, so this index is in range.
				System.out.println(String.format("%5d ms  tone amplitude %5d  screen shows %s", t, TONE[(int) (t / STEP_MS)], last));
			}
		}
		activity.findViewById(R.id.imgViewMeter).performClick();
		System.out.println("closed: " + activity.isFinishing());
		// The source is static, so it would feed later tests in the same JVM.
		ShadowAudioRecord.clearSource();
	}
}
