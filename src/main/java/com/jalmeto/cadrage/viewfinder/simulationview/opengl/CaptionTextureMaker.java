package com.jalmeto.cadrage.viewfinder.simulationview.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one caption texture per simulated lens: the focal length label ("35mm") in white on a
 * transparent bitmap a thirteenth of the screen height high. The overlays draw the coloured box
 * behind it. Construction and deleteTextures need the GL context current on the calling thread.
 */
public class CaptionTextureMaker {

	private List<Texture2d> textures;

	/**
	 * @param data the lenses, in the sorted order of data.getSimulationData()
	 * @param screenH height of the GL surface in pixels
	 */
	public CaptionTextureMaker(SimulationDataFixed data, int screenH) {
		textures = new ArrayList<Texture2d>();
		// A surface that is not yet measured still gets usable textures.
		int capH = Math.max(Math.round(screenH / 13f), 8);
		for (SimulationDataMax sd : data.getSimulationData()) {
			String label = FocalLengthStringBuilder.getFocalLengthStringWithValue(sd.getFocalLength());
			textures.add(createTexture(label, capH));
		}
	}

	/**
	 * @param index position of the lens in data.getSimulationData()
	 */
	public Texture2d getTexture(int index) {
		return textures.get(index);
	}

	/**
	 * Deletes every GL texture. The maker must not be used afterwards.
	 */
	public void deleteTextures() {
		for (Texture2d t : textures) {
			GLES20.glDeleteTextures(1, t.getTextureName(), 0);
		}
		textures.clear();
	}

	private Texture2d createTexture(String label, int capH) {
		// Clears any pending GL error, so the checks below report only this upload.
		GLES20.glGetError();
		Bitmap bmp = getCaptionBitmap(label, capH);

		int[] textureNames = new int[1];
		GLES20.glGenTextures(1, textureNames, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

		int errorCheck = GLES20.glGetError();
		if (errorCheck != GLES20.GL_NO_ERROR) {
			Log.d("CaptionMaker:", "Error while generating caption " + label + " - " + errorCheck);
		}

		Texture2d texture = new Texture2d(bmp.getHeight(), bmp.getWidth(), textureNames);
		// texImage2D has copied the pixels into GL.
		bmp.recycle();
		return texture;
	}

	/**
	 * The text is 60% of the bitmap height and centred, with half a height of margin left and
	 * right.
	 */
	private Bitmap getCaptionBitmap(String label, int capH) {
		Paint paint = new Paint();
		paint.setTextSize(capH * 0.6f);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		Rect bounds = new Rect();
		paint.getTextBounds(label, 0, label.length(), bounds);
		int capW = Math.max(Math.round(paint.measureText(label) + capH), capH);

		Bitmap bmp = Bitmap.createBitmap(capW, capH, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bmp);
		float x = (capW - paint.measureText(label)) / 2f;
		// The baseline puts the measured glyphs in the vertical middle.
		float y = (capH - bounds.height()) / 2f - bounds.top;
		canvas.drawText(label, x, y, paint);
		return bmp;
	}
}
