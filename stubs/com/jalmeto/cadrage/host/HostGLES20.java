/*
 * Stand-in for the GPU's texture names under Robolectric (not part of the app): GL calls do nothing here, but a
 * texture that was generated and not deleted exists, as glIsTexture tells on a device. Without this every
 * texture would look lost at every frame.
 */
package com.jalmeto.cadrage.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.util.HashSet;
import java.util.Set;

@Implements(GLES20.class)
public class HostGLES20 extends ShadowGLES20 {

	private static final Set<Integer> textures = new HashSet<>();

	@Implementation
	protected static void glGenTextures(int n, int[] names, int offset) {
		ShadowGLES20.glGenTextures(n, names, offset);
		for (int i = 0; i < n; i++)
			textures.add(names[offset + i]);
	}

	@Implementation
	protected static boolean glIsTexture(int texture) {
		return textures.contains(texture);
	}

	@Implementation
	protected static void glDeleteTextures(int n, int[] names, int offset) {
		for (int i = 0; i < n; i++)
			textures.remove(names[offset + i]);
	}

	@Resetter
	public static void reset() {
		textures.clear();
	}
}
