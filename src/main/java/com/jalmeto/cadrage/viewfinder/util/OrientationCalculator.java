package com.jalmeto.cadrage.viewfinder.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to calculate the current Orientation of the device based on the
 * Accelerometer and Magnetometer.
 */
public class OrientationCalculator {

	/**
	 * Float[] which cache the values from the current gravity sensor
	 */
	float[] mGravity;
	/**
	 * Float[] which cache the values from the current magnetic sensor
	 */
	float[] mMagnetic;
	/** Defines the max number of positions which are cached */
	private int mHistoryMaxLength = 20;
	/**
	 * 3x3 row-major rotation matrix filled by getRotationMatrix.
	 */
	float[] mRotationMatrix = new float[9];
	/** Stores the mapped rotation matrix */
	float[] mMapedRotationMatrix = new float[9];
	/** Stores the current facing of the device in degrees */
	private float mFacing = 0.0f;
	/** List which hold e the last cached rotation matrix values */
	private List<float[]> mRotHist = new ArrayList<float[]>();
	/** Index of the position which is selected for next caching */
	private int mRotHistIndex;
	/** Lower threshold below which the averaged facing is not used */
	public static final float TWENTY_FIVE_DEGREE_IN_RADIAN = 0.43633232f;
	/** Upper threshold above which the averaged facing is not used */
	public static final float ONE_FIFTY_FIVE_DEGREE_IN_RADIAN = 2.7052603f;

	/**
	 * Updated the Orientation based on the values given from the received sensorevent
	 * @param se Sensorevent from which we receive data
	 */
	public void updateValues(SensorEvent se) {
		if (se.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// copy new gravity values
			mGravity = se.values.clone();
		}
		if (se.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			// copy new magnetic values
			mMagnetic = se.values.clone();
		}

		// Nothing is computed until both sensors have reported at least once. Each update then
		// reuses the latest reading of the other sensor.
		if (mGravity != null && mMagnetic != null) {
			// If getRotationMatrix returns false, mFacing keeps its previous value.
			if (SensorManager.getRotationMatrix(mRotationMatrix, null, mGravity,
					mMagnetic)) {
				// Tilt between the screen normal and vertical: 0 when flat face up, π when face
				// down.
				float vz = (float) Math.acos(mRotationMatrix[8]);

				// Within 25° of flat, the azimuth comes from getOrientation. Clearing the history
				// makes a later upright phase start a fresh average.
				if (vz < TWENTY_FIVE_DEGREE_IN_RADIAN || vz > ONE_FIFTY_FIVE_DEGREE_IN_RADIAN) {
					clearRotHist();
					float[] orientation = new float[3];
					SensorManager.getOrientation(mRotationMatrix, orientation);
					// getOrientation gives the azimuth in [-π, π]. Shifting it to [0, 2π) yields
					// 0–360 degrees.
					if (orientation[0] < 0) {
						orientation[0] += (2.0f * Math.PI);
					}
					mFacing = (float) Math.toDegrees(orientation[0]);

				} else {
					setRotHist();
					mFacing = (float) Math.toDegrees(findFacing());

					if (mFacing < 0) {
						mFacing = 360 + mFacing;
					}
					// The result ranges from -90 to 270. Example: atan2 gives -30°, which becomes
					// 330, then 240.
					mFacing -= 90;
				}
			}
		}
	}

	private void clearRotHist() {
		mRotHist.clear();
		mRotHistIndex = 0;
	}

	private void setRotHist() {
		float[] mCopy = mRotationMatrix.clone();
		// Ring buffer of at most 20 matrices. Once full, the oldest entry at the write index is
		// replaced, and the index wraps to 0 after 19.
		if (mRotHist.size() == mHistoryMaxLength) {
			mRotHist.remove(mRotHistIndex);
		}
		mRotHist.add(mRotHistIndex++, mCopy);
		mRotHistIndex = mRotHistIndex % mHistoryMaxLength;
	}

	private float findFacing() {
		float[] mAverageValues = average(mRotHist);
		return (float) Math.atan2(-mAverageValues[2], -mAverageValues[5]);
	}

	/**
	 * Called only after setRotHist added an entry, so lf.size() is never zero here.
	 */
	private float[] average(List<float[]> lf) {
		float[] summedUpValues = new float[9];
		for (float[] allf : lf) {
			for (int i = 0; i < summedUpValues.length; i++) {
				summedUpValues[i] += allf[i];
			}
		}

		for (int i = 0; i < summedUpValues.length; i++) {
			summedUpValues[i] = summedUpValues[i] / lf.size();
		}
		return summedUpValues;
	}

	/**
	 * Returns the current cached orientation value 
	 * @return The current Orientation
	 */
	public float getOrientation() {
		return mFacing;
	}
}
