package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.PictureObject;

import java.io.ByteArrayOutputStream;

/**
 * The gallery side that the photos (SimulationPictureSaver) and the videos
 * (SimulationVideoRecorder) of the simulation views share: the thumbnail's height, its PNG and the
 * row in the project.
 */
final class SimulationGalleryEntry {

	private SimulationGalleryEntry() {
	}

	/**
	 * An eighth of the longer display side; read on the main thread, before the background save.
	 */
	static int thumbnailHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels) / 8;
	}

	/**
	 * The thumbnail as PNG for the gallery row; the bitmap is recycled.
	 */
	static byte[] thumbnailPng(Bitmap thumb) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 70, bos);
		thumb.recycle();
		return bos.toByteArray();
	}

	/**
	 * Enters the photo or video in the gallery database, in the project of that name.
	 */
	static void insert(Context context, PictureObject pico, String projectName) {
		dbaseGalleryConnection dbCon = dbaseGalleryConnection.getInstance(context.getApplicationContext());
		dbCon.insertImageRef(dbCon.insertImage(pico), dbCon.getProject(projectName).getId());
		dbCon.close();
	}
}
