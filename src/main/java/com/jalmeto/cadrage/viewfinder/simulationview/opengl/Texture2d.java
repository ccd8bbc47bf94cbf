package com.jalmeto.cadrage.viewfinder.simulationview.opengl;

/**
 * A GL_TEXTURE_2D made from a bitmap: its GL name and the bitmap's size. The size is kept as
 * float, because the callers divide width by height to get the aspect of a caption.
 */
public class Texture2d {

	private int[] textureName;
	private float bmpW;
	private float bmpH;

	/**
	 * Height comes first.
	 * @param bmpHeight height of the uploaded bitmap in pixels
	 * @param bmpWidth width of the uploaded bitmap in pixels
	 * @param textureName the array filled by glGenTextures, name at index 0
	 */
	public Texture2d(int bmpHeight, int bmpWidth, int[] textureName) {
		this.bmpH = bmpHeight;
		this.bmpW = bmpWidth;
		this.textureName = textureName;
	}

	/**
	 * The array itself, so that it can be passed to glDeleteTextures(1, names, 0).
	 */
	public int[] getTextureName() {
		return textureName;
	}

	public float getBmpW() {
		return bmpW;
	}

	public float getBmpH() {
		return bmpH;
	}
}
