/*
 * Captures 16-bit mono audio from the microphone at 8000 Hz. start() sets the flag and starts a
 * worker thread on run(). run() reads each frame into one reused array and passes it on. stop()
 * clears the flag and joins that thread, and the worker then stops and releases the recorder. Call
 * start() before stop(). A listener must copy a frame it wants to keep, since the next read
 * overwrites the same array.
 */
package com.example.hiddencameradetector.helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

// Reads the microphone on its own thread and hands each frame to the listener.
public class cameraInput implements Runnable {
	static final int SAMPLE_RATE = 8000;

	cameraInputListener listener;
	Thread thread;
	/**
	 * Volatile, so the worker thread sees the false written by stop() and leaves its loop.
	 */
	volatile boolean isRunning;

	public cameraInput(cameraInputListener listener) {
		this.listener = listener;
	}

	public void start() {
		isRunning = true;
		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		isRunning = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// PCM 16-bit uses two bytes a sample, so a minimum buffer of, say, 640 bytes gives a frame
		// of 320 shorts.
		short[] audioFrame = new short[bufferSize / 2];
		recorder.startRecording();
		while (isRunning) {
			// read returns the number of shorts read or a negative error code; only positive reads
			// reach the listener, and it is always given the whole array.
			if (recorder.read(audioFrame, 0, audioFrame.length) > 0)
				listener.processAudioFrame(audioFrame);
		}
		recorder.stop();
		recorder.release();
	}
}
