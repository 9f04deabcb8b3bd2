/*
 * Robolectric tests for the decibel chart screen, driven by a made-up microphone: the AudioRecord
 * shadow source writes a sine wave of a chosen amplitude and sleeps 5 ms on each read. start()
 * builds the activity. nextReading advances the main looper one simulated second at a time until
 * lastCall changes. The tests then check the shown dB text, the time series and axis window, or
 * the pause, play and meter buttons. tearDown stops recording and clears the source so that
 * neither the recorder thread nor the shared shadow state reaches the next test.
 */
package com.example.hiddencameradetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.hiddencameradetector.helper.AppPreferences;

import hidden.camera.detector.hiddencamera.R;

import java.time.Duration;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class ActivityGraphTest {
	ActivityGraph activity;

	@After
	public void tearDown() {
		activity.stopRecording();
		ShadowAudioRecord.clearSource();
	}

	// The microphone hears a sine tone of the amplitude given at each frame, a frame every few milliseconds.
	static void feed(final IntSupplier amplitude) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				int level = amplitude.getAsInt();
				for (int i = 0; i < sizeInShorts; i++)
					audioData[offsetInShorts + i] = (short) (level * Math.sin(i * 0.3));
				try {
					// The pause keeps the recorder thread from spinning and gives at most one
					// frame every 5 ms or so.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return sizeInShorts;
			}
		});
	}

	ActivityGraph start(final int amplitude) {
		feed(() -> amplitude);
		return activity = Robolectric.buildActivity(ActivityGraph.class).setup().get();
	}

	// Lets the screen take the next reading, a second after the last one.
	static void nextReading(ActivityGraph a) throws InterruptedException {
		long last = a.lastCall;
		// Up to 1000 rounds of 2 ms of real sleep and one simulated second each; the real sleep
		// lets the recorder thread produce frames between looper advances.
		for (int i = 0; i < 1000 && a.lastCall == last; i++) {
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue("no reading taken", a.lastCall != last);
	}

	static int shownDb(ActivityGraph a) {
		String text = a.textViewDBVal.getText().toString();
		// On failure the message is the actual text, which must be digits followed by " dB".
		assertTrue(text, text.matches("\\d+ dB"));
		return Integer.parseInt(text.replace(" dB", ""));
	}

	@Test
	public void loudToneShowsItsLevelAndScrollsTheChart() throws Exception {
		start(12000);
		activity.renderer.setXAxisMax(100); // a 100 ms window fills within the test
		int readings = 0;
		do {
			nextReading(activity);
			readings++;
		} while (activity.timeSpan < 300);
		int db = shownDb(activity);
		assertTrue("reading " + db, db > AppPreferences.T_MIN && db <= AppPreferences.T_MAX);
		assertTrue(activity.timeSeries.getItemCount() > 0);
		// past the window's right edge the oldest points drop out and the window moves on
		assertTrue(activity.timeSeries.getItemCount() < readings);
		assertTrue(activity.renderer.getXAxisMin() > 0);
		assertTrue(activity.renderer.getXAxisMax() >= activity.timeSpan);
	}

	@Test
	public void silenceShowsTheLowestLevel() throws Exception {
		start(0);
		nextReading(activity);
		nextReading(activity);
		assertEquals(AppPreferences.T_MIN, shownDb(activity));
	}

	@Test
	public void switchStatePausesAndResumesRecording() throws Exception {
		start(12000);
		nextReading(activity);
		activity.imgSwitchState.performClick();
		assertFalse(activity.running);
		assertEquals(R.drawable.play, shadowOf(activity.imgSwitchState.getDrawable()).getCreatedFromResId());
		// Runs anything posted before the pause, so last holds the final reading taken while
		// recording.
		shadowOf(Looper.getMainLooper()).idle();
		long last = activity.lastCall;
		// 50 ms of real time would let a still-running recorder deliver frames before the looper
		// advances a second.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(last, (long) activity.lastCall);

		activity.imgSwitchState.performClick();
		assertTrue(activity.running);
		assertEquals(R.drawable.pause, shadowOf(activity.imgSwitchState.getDrawable()).getCreatedFromResId());
		nextReading(activity);
	}

	@Test
	public void meterClosesTheScreen() throws Exception {
		start(12000);
		activity.imgViewMeter.performClick();
		assertFalse(activity.running);
		assertTrue(activity.isFinishing());
	}
}
