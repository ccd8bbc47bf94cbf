package com.jalmeto.cadrage.viewfinder.simulationview.opengl;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Receiver of the converted preview frames: the preview's conversion thread hands each ARGB frame
 * to it while holding its frame lock, and stops or restarts its drawing around a capture.
 */
public interface IFrameSink {

	/**
	 * @param iPixels one ARGB int per preview pixel, rows of the preview width
	 */
	void putnextFrame(int[] iPixels);

	/**
	 * The lock that the caller holds while putnextFrame runs and the sink holds while it reads.
	 */
	ReentrantLock getFrameLock();

	void stopDrawind();

	void restartDrawing();
}
