/*
 * Called on cameraInput's worker thread with each frame of 16-bit samples.
 */
package com.example.hiddencameradetector.helper;

public interface cameraInputListener {
	void processAudioFrame(short[] audioFrame);
}
