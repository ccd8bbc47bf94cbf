/*
 * Each shot passes through this class in a fixed order. shotStarted records the file name, date
 * and compass heading. pictureTaken packs them with the matching frame helper into a PictureJob
 * and either asks for a caption or goes straight to save. save adds the GPS fix and starts
 * SavePictoFile, which composes, writes and registers the picture off the main thread and reports
 * back in onPostExecute. Between shotStarted and the next pictureTaken, the pending shot lives
 * only in fname, captureDate and orientation, which are shared across shots. The GPS tracker is
 * replaced after every fix that is read.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.gallery.objects.PictureObject;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormatSimulationInfo;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;
import com.jalmeto.cadrage.viewfinder.util.GPSHelper;
import com.jalmeto.cadrage.viewfinder.util.GPSTracker;
import com.jalmeto.cadrage.viewfinder.util.OrientationCalculator;
import com.jalmeto.cadrage.viewfinder.util.PictureSaverHelper;
import com.jalmeto.cadrage.viewfinder.util.PictureSaverHelperOverview;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Saves the shots of the simulation views, as the GL previews of the openglSTX package do it:
 * caption dialog (unless skipped), framed picture from PictureSaverHelper (one frame) or
 * PictureSaverHelperOverview (all prime frames, when fixed data is given), JPEG file, thumbnail
 * row in the gallery database of the current project, EXIF, media scan and toast. It keeps the
 * compass and GPS listeners from construction until release. Every shot ends with
 * pictureSavingDone on the delegate, on the main thread.
 */
public class SimulationPictureSaver {

	/**
	 * Every path through pictureTaken (no picture, failed preparation, cancel, finished or failed
	 * save) ends with one call of pictureSavingDone.
	 */
	public interface IPictureSaverDelegate {
		void pictureSavingDone();
	}

	private static final String TAG = "PictureSaver";

	private Context myContext;
	private IPictureSaverDelegate mDelegate;

	/**
	 * release sets both of these to null, so a second release does nothing, and a save after
	 * release records no GPS position.
	 */
	private SensorManager mySensorManager;
	private OrientationCalculator mOrientationCalc;
	private GPSTracker gps;

	// data of the current shot
	private String fname;
	/**
	 * Set by shotStarted and copied into the job by pictureTaken. fname is cleared after each
	 * preparation, so a pending name is used by only one shot.
	 */
	private String captureDate;
	private float orientation;

	/**
	 * The sensor listener and the GPS tracker run from here until release, so an owner that never
	 * calls release leaves them registered.
	 */
	public SimulationPictureSaver(Context context, IPictureSaverDelegate delegate) {
		this.myContext = context;
		this.mDelegate = delegate;
		this.mOrientationCalc = new OrientationCalculator();
		this.mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (mySensorManager != null) {
			Sensor accelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor field = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (accelerometer != null)
				mySensorManager.registerListener(mySensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			if (field != null)
				mySensorManager.registerListener(mySensorEventListener, field, SensorManager.SENSOR_DELAY_NORMAL);
		}
		this.gps = new GPSTracker(context);
	}

	/**
	 * Called when the shutter is triggered: keeps the file name, the capture date and the compass
	 * heading of this moment for the picture.
	 */
	public void shotStarted(ShootingSettings shootingSettings) {
		// The name pattern stops at seconds, so two shots taken in the same second get the same
		// file name; the save below then overwrites the earlier file.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'-'mm'-'ss");
		captureDate = c.getTime().toLocaleString();
		fname = shootingSettings.getFileNamePrefix() + "_" + df.format(c.getTime()) + ".jpg";
		orientation = mOrientationCalc.getOrientation();
	}

	/**
	 * Saves the JPEG of the shot started last. fixedData is given in modus 1 (one frame per prime
	 * lens) and null for a single frame. A missing or empty JPEG ends the shot at once.
	 */
	public void pictureTaken(byte[] jpeg, final SimulatedPictureData picData, final ShootingSettings shootingSettings, SimulationDataFixed fixedData) {
		if (jpeg == null || jpeg.length == 0 || picData == null) {
			mDelegate.pictureSavingDone();
			return;
		}
		// If a picture arrives without shotStarted, the name, date and heading are taken now
		// instead.
		if (fname == null)
			shotStarted(shootingSettings);

		// The heading is shifted by 90 degrees and rounded to whole degrees, e.g. 123.4 gives
		// 213.4 and then 213.
		float shotOrientation = Math.round(orientation + 90f);
		final PictureJob job = new PictureJob();
		job.picData = picData;
		job.shootingSettings = shootingSettings;
		job.fname = fname;
		job.captureDate = captureDate;
		job.orientation = shotOrientation;
		// The job keeps its own copies, so a shotStarted for the next shot cannot change what this
		// shot saves.
		job.imageCaption = shootingSettings.getStandardCaption();

		try {
			// Without fixed data, one frame is drawn; with it, the overview draws one frame per
			// prime lens.
			if (fixedData == null) {
				job.helper = new PictureSaverHelper(myContext, picData, jpeg, shotOrientation, shootingSettings.getFillColor(),
						shootingSettings.getLensAdapter().String4Adapter(shootingSettings.getLensAdapter().getCurrentAdapter()));
			} else {
				// One entry per prime lens; all share the real picture size, parameters and
				// orientation, only format, focal length and adapter differ.
				ArrayList<SimulatedPictureData> mergelist = new ArrayList<SimulatedPictureData>();
				for (SimulationDataMax sd : fixedData.getSimulationData()) {
					CameraFormatSimulationInfo x = new CameraFormatSimulationInfo(sd.getCameraFormat(), sd.getFocalLength().floatValue(), shootingSettings.getLensAdapter().getCurrentAdapter());
					mergelist.add(new SimulatedPictureData(picData.getPictureSize(), x, picData.getParameters(), 0, 100, picData.getProjectName(), picData.getWideAdapter(), picData.getCamDisplayOrientation()));
				}
				// The caption lens range joins the focal strings of the first and the last entry
				// with a hyphen and adds mm. An empty list fails at get(0) and ends in the catch
				// below.
				String minFocal = FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption(fixedData.getSimulationData().get(0).getFocalLength());
				String maxFocal = FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption(fixedData.getSimulationData().get(fixedData.getSimulationData().size() - 1).getFocalLength());
				job.lensString = minFocal + "-" + maxFocal + "mm";
				job.overviewHelper = new PictureSaverHelperOverview(myContext, mergelist.get(0), jpeg, shotOrientation, shootingSettings.getFillColor(), mergelist,
						shootingSettings.getLensAdapter().String4AdapterShort(shootingSettings.getLensAdapter().getCurrentAdapter()));
			}
		} catch (Exception e) {
			// If preparation fails (for example, the helper cannot get memory), the error dialog
			// is shown and the shot ends without a save.
			Log.e(TAG, "picture could not be prepared", e);
			showMemoryErrorDlg();
			mDelegate.pictureSavingDone();
			return;
		} finally {
			// This runs on the normal path and on the catch's return alike, so fname never
			// outlives this call.
			fname = null;
		}

		if (!shootingSettings.isSkipCaptionInput()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
			alert.setTitle(R.string.main_pictureDialog_title);
			alert.setMessage(myContext.getString(R.string.main_pictureDialog_msg_part2));
			final EditText input = new EditText(myContext);
			input.setText(job.imageCaption);
			// The whole standard caption is selected, so typing replaces it.
			input.setSelection(0, input.getText().length());
			alert.setView(input);
			alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// An empty input keeps the standard caption.
					if (input.getText().toString().length() > 0)
						job.imageCaption = input.getText().toString();
					save(job);
				}
			});
			alert.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelling frees the helpers' bitmaps, and nothing is written.
					job.releaseHelpers();
					mDelegate.pictureSavingDone();
				}
			});
			// One of the two buttons must end the shot.
			alert.setCancelable(false);
			alert.create().show();
		} else {
			save(job);
		}
	}

	/**
	 * Reads the last GPS fix (a fresh tracker takes over for the next shot), then saves in the
	 * background.
	 */
	private void save(PictureJob job) {
		// Stays false when there is no tracker or no fix, and the EXIF GPS tags are then left out.
		job.gpsConnected = false;
		if (gps != null && gps.canGetLocation()) {
			job.gpsConnected = true;
			gps.stopUsingGPS();
			job.latitude = gps.getLatitude();
			job.longitude = gps.getLongitude();
			// A new tracker is started for the next shot after the one just read is stopped.
			gps = new GPSTracker(myContext);
		}
		// The string argument is not read by doInBackground.
		new SavePictoFile(job).execute("");
	}

	/**
	 * Stops the compass and GPS listeners.
	 */
	public void release() {
		if (mySensorManager != null) {
			mySensorManager.unregisterListener(mySensorEventListener);
			mySensorManager = null;
		}
		if (gps != null) {
			gps.stopUsingGPS();
			gps = null;
		}
	}

	private SensorEventListener mySensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// Each accelerometer or magnetic-field reading updates the calculator whose heading
			// shotStarted samples.
			mOrientationCalc.updateValues(event);
		}
	};

	private void showMemoryErrorDlg() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(myContext);
		dlg.setTitle(R.string.picturemaker_error_title);
		dlg.setMessage(R.string.picturemaker_error_msg);
		dlg.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dlg.create().show();
	}

	/**
	 * Everything one shot needs, so a save still running does not mix with the next shot.
	 */
	private static class PictureJob {
		SimulatedPictureData picData;
		ShootingSettings shootingSettings;
		PictureSaverHelper helper;
		PictureSaverHelperOverview overviewHelper;
		String lensString;
		String fname;
		String captureDate;
		String imageCaption;
		float orientation;
		boolean gpsConnected;
		double latitude;
		double longitude;

		/**
		 * pictureTaken sets exactly one of the two helpers; the caption is applied just before
		 * composing, so an edit made in the dialog is included.
		 */
		Bitmap composeBitmap() {
			if (helper != null) {
				helper.setImageCaption(imageCaption);
				return helper.composeBitmap();
			}
			overviewHelper.setImageCaption(imageCaption);
			return overviewHelper.composeBitmap();
		}

		/**
		 * Both fields are nulled, so later calls from the error paths do nothing more.
		 */
		void releaseHelpers() {
			if (helper != null)
				helper.release();
			if (overviewHelper != null)
				overviewHelper.release();
			helper = null;
			overviewHelper = null;
		}
	}

	private class SavePictoFile extends AsyncTask<String, Void, String> {

		private PictureJob job;
		private File file;
		private boolean error;
		private ProgressDialog progressDialog;
		private int thumbH;

		SavePictoFile(PictureJob job) {
			this.job = job;
		}

		@Override
		protected void onPreExecute() {
			// Display metrics and the progress dialog are taken here on the main thread, before
			// the background work starts.
			thumbH = SimulationGalleryEntry.thumbnailHeight(myContext);
			progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.main_picsaverprogressdialog_caption));
			progressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {
			Bitmap bmptosave = null;
			try {
				SimulatedPictureData picData = job.picData;
				// The result of mkdirs is not checked; if the folder is missing, the
				// FileOutputStream below throws and the catch marks an error.
				File dir = new File(picData.getSavingLocation());
				dir.mkdirs();
				bmptosave = job.composeBitmap();
				// A helper that yields no bitmap counts as an error, and onPostExecute then shows
				// the error dialog.
				if (bmptosave == null) {
					error = true;
					job.releaseHelpers();
					return null;
				}
				File f = new File(dir, job.fname);
				// the later of two shots in the same second replaces the earlier one
				if (f.exists())
					f.delete();
				// The stream is closed in finally, even when compress throws.
				FileOutputStream out = new FileOutputStream(f);
				try {
					bmptosave.compress(Bitmap.CompressFormat.JPEG, picData.getCompressRate(), out);
					out.flush();
				} finally {
					out.close();
				}

				String focal;
				String model;
				// lensString is set only in the overview branch, so the EXIF model shows the lens
				// range there and the single focal length otherwise.
				if (job.lensString != null) {
					focal = job.lensString;
					model = picData.getCameraFormat().getFormatName() + " - " + job.lensString;
				} else {
					focal = FocalLengthStringBuilder.getFocalLengthStringFromString(
							FocalLengthStringBuilder.getFocalLengthStringWithValue((float) picData.getFocalLength()));
					model = picData.getCameraFormat().getFormatName() + " - "
							+ String.format("%.1f", picData.getFocalLength()).replaceAll(",", ".") + "mm";
				}
				String modeSelected = picData.getCameraFormat().getFormatName() + " - " + picData.getCameraFormat().getFormatAspectRatio();
				// aspect ratio of the simulated format, anamorphic stretch included
				float fw = (float) picData.getCameraFormat().getFormatWidth() * (float) picData.getCameraFormat().getFormatAnamorphic()
						/ (float) picData.getCameraFormat().getFormatHeight();
				// Example: a format 36 wide and 24 high with anamorphic factor 1 gives fw 1.5. A
				// picture 4000 wide then gives picH = round(4000 / 1.5) = 2667.
				int picH = Math.round(picData.getPictureSize().width / fw);

				PictureInfos pi = new PictureInfos(modeSelected, focal, picData.getProjectName(),
						String.format("%.1f", picData.getCameraSimulationInfo().getHorangle()),
						String.format("%.1f", picData.getCameraSimulationInfo().getVertangle()),
						Double.valueOf(job.longitude).toString(), Double.valueOf(job.latitude).toString(),
						String.format("%d", (int) job.orientation), job.captureDate, job.imageCaption,
						picData.getPictureSize().width, picH, 0L, "",
						job.shootingSettings.getLensAdapter().String4AdapterShort(job.shootingSettings.getLensAdapter().getCurrentAdapter()),
						false, "-");
				PictureObject pico = new PictureObject(null, pi, f.getAbsolutePath(), false, "-");
				// The gallery thumbnail keeps the format ratio; with thumbH 240 and fw 1.5, its
				// width is 360.
				pico.setPicH(thumbH);
				pico.setPicW(Math.round(thumbH * fw));
				// the thumbnail leaves out the info panel at the bottom (50/384 of the picture)
				Bitmap temp = Bitmap.createBitmap(bmptosave, 0, 0, bmptosave.getWidth(),
						bmptosave.getHeight() - (int) Math.round(picH * (50 / 384.0)));
				createThump(temp, pico, picData.getProjectName());
				temp.recycle();
				bmptosave.recycle();
				bmptosave = null;
				job.releaseHelpers();

				// The EXIF tags are written into the JPEG only after it is closed, by reopening it
				// from its path.
				ExifInterface ei = new ExifInterface(f.getAbsolutePath());
				ei.setAttribute(ExifInterface.TAG_MAKE, "Cadrage Director's Viewfinder");
				ei.setAttribute(ExifInterface.TAG_MODEL, model);
				if (job.gpsConnected) {
					ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPSHelper.decimalToDMS(job.latitude));
					ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPSHelper.decimalToDMS(job.longitude));
					// A latitude of exactly 0 is marked S, and a longitude of exactly 0 is marked
					// W.
					ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, job.latitude > 0 ? "N" : "S");
					ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, job.longitude > 0 ? "E" : "W");
				}
				ei.saveAttributes();
				MediaScannerConnection.scanFile(myContext, new String[]{f.getAbsolutePath()}, null, null);
				// file is set only when every step succeeded, so the toast with the path appears
				// only then.
				file = f;
			} catch (Throwable e) {
				// errors and out of memory alike: the user is told, the preview goes on
				Log.e(TAG, "picture could not be saved", e);
				error = true;
				if (bmptosave != null)
					bmptosave.recycle();
				job.releaseHelpers();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread after the background work, whether or not it failed.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (error) {
				showMemoryErrorDlg();
			} else if (file != null) {
				Toast.makeText(myContext, myContext.getResources().getString(R.string.main_picturesavedtoastmsg_msg) + file.getAbsolutePath(),
						Toast.LENGTH_LONG).show();
			}
			// The shot ends here in every case, so the view restarts its preview even after an
			// error.
			mDelegate.pictureSavingDone();
		}
	}

	private void createThump(Bitmap image, PictureObject pico, String projectName) {
		// The cropped picture is scaled to the thumbnail size stored in pico. thumbnailPng
		// recycles the scaled copy, and the caller recycles the crop.
		pico.setThump(SimulationGalleryEntry.thumbnailPng(Bitmap.createScaledBitmap(image, pico.getPicW(), pico.getPicH(), true)));
		SimulationGalleryEntry.insert(myContext, pico, projectName);
	}
}
