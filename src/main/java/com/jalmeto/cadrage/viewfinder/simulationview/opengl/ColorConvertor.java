package com.jalmeto.cadrage.viewfinder.simulationview.opengl;

/**
 * Converts Camera1 preview frames (NV21: a full Y plane, then one V,U byte pair per 2x2 block) to
 * opaque ARGB ints, with the BT.601 video-range coefficients.
 */
public class ColorConvertor {

	private int width;
	private int height;

	public ColorConvertor(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @param argbOut at least width*height ints, written row by row
	 * @param nv21In one NV21 frame of width x height; a shorter array leaves argbOut unchanged
	 */
	public void processframe(int[] argbOut, byte[] nv21In) {
		int frameSize = width * height;
		if (nv21In == null || argbOut == null || nv21In.length < frameSize + frameSize / 2
				|| argbOut.length < frameSize) {
			return;
		}
		for (int row = 0; row < height; row++) {
			int uvRow = frameSize + (row >> 1) * width;
			int out = row * width;
			for (int col = 0; col < width; col++) {
				int y = (nv21In[out + col] & 0xff) - 16;
				if (y < 0) {
					y = 0;
				}
				int uvIndex = uvRow + (col & ~1);
				int v = (nv21In[uvIndex] & 0xff) - 128;
				int u = (nv21In[uvIndex + 1] & 0xff) - 128;

				// Fixed point with 10 fractional bits: 1.164, 1.596, 0.813, 0.391, 2.018.
				int y1192 = 1192 * y;
				int r = y1192 + 1634 * v;
				int g = y1192 - 833 * v - 400 * u;
				int b = y1192 + 2066 * u;

				r = clamp(r >> 10);
				g = clamp(g >> 10);
				b = clamp(b >> 10);
				argbOut[out + col] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
	}

	private static int clamp(int c) {
		if (c < 0) {
			return 0;
		}
		if (c > 255) {
			return 255;
		}
		return c;
	}
}
